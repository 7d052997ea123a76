/**
 * Builds the scene's procedural sprites: a scrolling field of 20 wave streaks, a subdivided track
 * ribbon with a matching edge sprite of whole track triangles, and several small fixed sprites.
 * createWaveLayer allocates the shared waveBuffer that computeWaveVertices overwrites on every
 * applyWave call. initRibbonBuffers must run before buildRibbon, because it sizes ribbonVertices
 * and uvCache and creates edgeSprite, all of which buildRibbon refills and then copies into the
 * ribbon's chunks. Colors come from small tables indexed by GameState2.trackIndex - 1 and raceType
 * - 1, so both values must be 1 or 2. release drops the shared buffers, so they must be rebuilt
 * before the next wave or ribbon update.
 */
public final class WaveSpriteFactory {
	// Edge triangles of the ribbon; recolored per segment in buildRibbon
	static AnimatedImage edgeSprite;
	// Sun colors, indexed ((trackIndex - 1) << 1) + raceType - 1
	private static int[] sunColors = {-10526976, -14403011, -12172288, -13421773};
	// Per-segment vertical offsets of the 20 wave streaks
	private static short[] waveOffsets = {9, 376, 250, 355, 319, 146, 363, 17, 154, 285, 324, 298, 199, 397, 3, 239, 338, 261, 117, 188};
	/**
	 * Holds 180 ints: 20 triangles of 3 vertices with x, y and z each. It is allocated once in
	 * createWaveLayer and reused, so every wave update overwrites the array the sprite already
	 * holds.
	 */
	private static int[] waveBuffer;
	/**
	 * Holds x, y and z for every ribbon vertex, sized by initRibbonBuffers and refilled by
	 * buildRibbon.
	 */
	private static int[] ribbonVertices;
	/**
	 * Holds u and v for every ribbon vertex, in the same order as ribbonVertices.
	 */
	private static int[] uvCache;

	/**
	 * Releases the edge sprite and the static vertex and texture coordinate buffers.
	 */
	static void release() {
		// edgeSprite is used without a null check, so initRibbonBuffers must have run since the
		// last release.
		edgeSprite.dispose(true);
		edgeSprite = null;
		ribbonVertices = null;
		uvCache = null;
		waveBuffer = null;
	}

	/**
	 * Computes the 20 wave triangles for the given animation phase.
	 * X positions are spread over [-150, 150] and shifted by CameraController.angle,
	 * Y positions scroll with the phase and wrap below -185.
	 * Rows below 0 are scaled horizontally by GameState.speed.
	 * The triangle shape depends on the row ((y + 180) / 2 % 10).
	 */
	private static int[] computeWaveVertices(float phase) {
		int x=0;
		int i = 0;
		int y=0;
		for(i=0; i<20; i++) {
			// Spaces the streaks 15 units apart: streak 0 starts at -150 and streak 19 at 135.
			x = -150 + (i * 300) / 20;
			// Shifts every streak sideways by 1.7 times the camera angle, with the sign flipped
			// when scrollDirection is 2.
			x += (GameState2.scrollDirection == 2 ? -(int)(CameraController.angle * 1.7f) : (int)(CameraController.angle * 1.7f));
			// These two loops wrap x back into [-150, 150] in steps of 300, whatever the size of
			// the shift.
			for (; x < -150; x += 300);
			for (; x > 150; x -= 300);

			// Each streak falls 365 units per unit of phase from its own start. For example, at
			// phase 0 streak 1 gets 180 - 376 = -196, which the next loop wraps to 169.
			y = (int)(180.0f - 365.0f * phase - waveOffsets[i]);
			for(; y < -185; y += 365);
			if (y < 0) {
				// y is negative here, so the factor is above 1 and widens the lower rows. For
				// example, speed 30 at y = -90 gives 1 + 0.5, so x grows by half.
				x = (int)(x * (1.0f - GameState.speed * (y / 180.0f) / 30.0f));
			}

			// Picks one of four streak shapes by row: 0-2 points up, 3-4 points left, 5-7 points
			// down and 8-9 points right. For y = 50, (230 / 2) % 10 = 5. For y below -180, the
			// integer division and remainder are negative, so those rows take the first branch.
			int shape = (y + 180) / 2 % 10;
			if (shape < 3) {
				// Triangle i fills waveBuffer[9i .. 9i+8] as three x, y, z triples with z always
				// 0. Every coordinate is scaled by 0.004 * 70 = 0.28 and truncated.
				waveBuffer[(i * 3) * 3] = (int)(x * 0.004f * 70.0f);
				waveBuffer[(i * 3) * 3 + 1] = (int)((y + 5) * 0.004f * 70.0f);
				waveBuffer[(i * 3) * 3 + 2] = 0;
				waveBuffer[(i * 3 + 1) * 3] = (int)((x - 2) * 0.004f * 70.0f);
				waveBuffer[(i * 3 + 1) * 3 + 1] = (int)(y * 0.004f * 70.0f);
				waveBuffer[(i * 3 + 1) * 3 + 2] = 0;
				waveBuffer[(i * 3 + 2) * 3] = (int)((x + 2) * 0.004f * 70.0f);
				waveBuffer[(i * 3 + 2) * 3 + 1] = (int)(y * 0.004f * 70.0f);
				waveBuffer[(i * 3 + 2) * 3 + 2] = 0;
			} else if (shape < 5) {
				waveBuffer[(i * 3) * 3] = (int)((x - 5) * 0.004f * 70.0f);
				waveBuffer[(i * 3) * 3 + 1] = (int)(y * 0.004f * 70.0f);
				waveBuffer[(i * 3) * 3 + 2] = 0;
				waveBuffer[(i * 3 + 1) * 3] = (int)(x * 0.004f * 70.0f);
				waveBuffer[(i * 3 + 1) * 3 + 1] = (int)((y - 2) * 0.004f * 70.0f);
				waveBuffer[(i * 3 + 1) * 3 + 2] = 0;
				waveBuffer[(i * 3 + 2) * 3] = (int)(x * 0.004f * 70.0f);
				waveBuffer[(i * 3 + 2) * 3 + 1] = (int)((y + 2) * 0.004f * 70.0f);
				waveBuffer[(i * 3 + 2) * 3 + 2] = 0;
			} else if (shape < 8) {
				waveBuffer[(i * 3) * 3] = (int)((x - 2) * 0.004f * 70.0f);
				waveBuffer[(i * 3) * 3 + 1] = (int)(y * 0.004f * 70.0f);
				waveBuffer[(i * 3) * 3 + 2] = 0;
				waveBuffer[(i * 3 + 1) * 3] = (int)(x * 0.004f * 70.0f);
				waveBuffer[(i * 3 + 1) * 3 + 1] = (int)((y - 5) * 0.004f * 70.0f);
				waveBuffer[(i * 3 + 1) * 3 + 2] = 0;
				waveBuffer[(i * 3 + 2) * 3] = (int)((x + 2) * 0.004f * 70.0f);
				waveBuffer[(i * 3 + 2) * 3 + 1] = (int)(y * 0.004f * 70.0f);
				waveBuffer[(i * 3 + 2) * 3 + 2] = 0;
			} else {
				waveBuffer[(i * 3) * 3] = (int)(x * 0.004f * 70.0f);
				waveBuffer[(i * 3) * 3 + 1] = (int)((y + 2) * 0.004f * 70.0f);
				waveBuffer[(i * 3) * 3 + 2] = 0;
				waveBuffer[(i * 3 + 1) * 3] = (int)(x * 0.004f * 70.0f);
				waveBuffer[(i * 3 + 1) * 3 + 1] = (int)((y - 2) * 0.004f * 70.0f);
				waveBuffer[(i * 3 + 1) * 3 + 2] = 0;
				waveBuffer[(i * 3 + 2) * 3] = (int)((x + 5) * 0.004f * 70.0f);
				waveBuffer[(i * 3 + 2) * 3 + 1] = (int)(y * 0.004f * 70.0f);
				waveBuffer[(i * 3 + 2) * 3 + 2] = 0;
			}
		}
		// Returns the shared buffer itself, not a copy.
		return waveBuffer;
	}

	// Updates the wave sprite's vertices for the given phase.
	static final void applyWave(AnimatedImage wave, float phase) {
		// Reassigns the same shared array, so the sprite sees the recomputed positions through
		// chunk 0.
		wave.vertices[0] = computeWaveVertices(phase);

	}

	// Creates the wave sprite: 20 triangles, initially placed at phase 0.
	static final AnimatedImage createWaveLayer() {
		// Must be allocated before computeWaveVertices is called below, because that method only
		// writes into this buffer.
		waveBuffer = new int[180];
		int[] colors = new int[20];
		// All 20 streaks share one opaque light grey.
		for (int i = 0; i < colors.length; ++i) colors[i] = 0xFFCCCCCC;
		return new AnimatedImage(0, 50333696, 20, computeWaveVertices(0.0f), new int[0], colors, new int[0], 0);
	}

	// Number of subdivision rows per ribbon triangle pair
	private static final byte[] SUBDIVISIONS=new byte[]{1,4,20,8,2,1};
	/**
	 * Total number of ribbon vertices. A triangle cut into n rows holds 3n² vertices, so the table
	 * gives 3 * 486 * 2 = 2916.
	 */
	private static short ribbonVertexCount=0;

	// Allocates the ribbon buffers and the ribbon sprite, and creates the edge sprite.
	static AnimatedImage initRibbonBuffers() {
		int chunk=0;

		ribbonVertexCount = 0;
		{
			int c=0;
			for (c=0; c<SUBDIVISIONS.length; c++) {
				for (int i=1; i<=SUBDIVISIONS[c]; ++i) {
					// Row i holds 2i - 1 triangles of 3 vertices each, which is exactly how many
					// buildRibbon writes per row.
					ribbonVertexCount += ((i << 1) - 1)* 3;
				}
			}
			// Doubled because each SUBDIVISIONS entry covers a pair of track triangles.
			ribbonVertexCount <<= 1;
			ribbonVertices = new int[ribbonVertexCount*3];
			uvCache = new int[ribbonVertexCount << 1];
		}

		AnimatedImage ribbon = new AnimatedImage(0, 50343936, ribbonVertexCount / 3, null, null, new int[0], new int[0], 0);
		// buildRibbon copies into these chunks at strides of 2295 vertex ints and 1530 texture
		// ints (255 triangles), so each chunk but the last must start 255 triangles after the
		// previous one.
		ribbon.vertices = new int[ribbon.triangleCounts.length][];
		for(chunk=0; chunk<ribbon.triangleCounts.length; chunk++) {
			ribbon.vertices[chunk] = new int[ribbon.triangleCounts[chunk] * 3 * 3];
		}
		ribbon.texCoords = new int[ribbon.triangleCounts.length][];
		for(chunk=0; chunk<ribbon.triangleCounts.length; chunk++) {
			ribbon.texCoords[chunk] = new int[ (ribbon.triangleCounts[chunk] * 3) << 1];
		}

		{
			// One edge triangle per track triangle read by buildRibbon, which gives 12 in all.
			int[] colors = new int[SUBDIVISIONS.length << 1];
			// Starts with the unflagged palette color. buildRibbon recolors these triangles on
			// every rebuild.
			for (int i = 0; i < colors.length; ++i) colors[i] = palette[0][GameState2.trackIndex - 1][GameState2.raceType - 1];
			edgeSprite = new AnimatedImage(0, 50333696, SUBDIVISIONS.length << 1, null, new int[0], colors, new int[0], 0);
		}
		// Gives 12 triangles * 9 ints = 108, the exact number buildRibbon writes through its index
		// ii.
		edgeSprite.vertices[0] = new int[6*SUBDIVISIONS.length*3];
		return ribbon;
	}

	/** Edge sprite colors, indexed [flagged][trackIndex - 1][raceType - 1]. */
	private static int[][][] palette = {
		{{10391421, 6842472},{8618890, 4605010}},
		{{9794911, 12505562},{16704918, 8613437}},
	};
	/** Shade colors, indexed [trackIndex - 1][raceType - 1][shade]. */
	private static final int[][][] shadeTable={
		{{-14798569, -13093841},{-11381148, -12501189}},
		{{-13025506, -12698047},{-15327216, -15461355}},
	};

	/**
	 * With raceType 1 it builds a centred 140-unit square with a 16x16 texture area. Otherwise it
	 * builds a narrower quad reaching from 28 down to -98 with a 16x32 texture area.
	 */
	static AnimatedImage createFlareSprite() {
		AnimatedImage sprite = new AnimatedImage(3, 67121216, 1, null, null, new int[0], new int[0], 0);
		if(GameState2.raceType == 1) {
			sprite.vertices[0] = new int[]{
				-10*7, 10*7,  0,
				10*7,  10*7,  0,
				10*7,  -10*7, 0,
				-10*7, -10*7, 0
			};
			sprite.texCoords[0] = new int[]{ 0,0, 15,0, 15,15, 0,15 };
		} else {
			sprite.vertices[0] = new int[]{
				-4*7, 4*7,  0,
				4*7,  4*7,  0,
				4*7,  -14*7, 0,
				-4*7, -14*7, 0
			};
			sprite.texCoords[0] = new int[]{ 0,0, 15,0, 15,31, 0,31 };
		}
		return sprite;
	}

	// Flat hexagonal bar in the Y=0 plane, made of 4 triangles.
	static AnimatedImage createBarSprite() {
		// Lays out a left tip, two halves of a 420 by 840 rectangle and a right tip, reaching 420
		// along x on each side.
		int[] coords={
			-3*140, 0, 0,
			-3*70, 0, 3*140,
			-3*70, 0, -3*140,

			-3*70, 0, 3*140,
			-3*70, 0, -3*140,
			3*70, 0, 3*140,
			-3*70, 0, -3*140,
			3*70, 0, 3*140,
			3*70, 0, -3*140,
			3*70, 0, 3*140,
			3*70, 0, -3*140,
			3*140, 0,0
		};

		int[] colors = new int[4];
		colors[0] = 0xFF777777;
		colors[1] = colors[0];
		colors[2] = colors[0];
		colors[3] = colors[0];
		return new AnimatedImage(1, 50333792, 4, coords, new int[0], colors, new int[0], 0);
	}

	// Quad whose color depends on trackIndex and raceType.
	static AnimatedImage createSunSprite() {
		// Both values are 1-based. For example, trackIndex 2 with raceType 1 gives (1 << 1) + 0 =
		// 2, and only 1 or 2 for each keeps the index within 0..3.
		int[] colors = {sunColors[((GameState2.trackIndex-1)<<1)+GameState2.raceType-1]};
		AnimatedImage sprite = new AnimatedImage(3, 67110976, 1, null, new int[0], colors, new int[0], colors[0]);
		// A 560-unit square set back at z = -70.
		sprite.vertices[0] = new int[]{
			20*14, 20*14, -10*7,
			-20*14, 20*14, -10*7,
			-20*14, -20*14, -10*7,
			20*14, -20*14, -10*7
		};
		return sprite;
	}

	// Single triangle in the X=0 plane.
	static AnimatedImage createSparkSprite() {
		int[] colors = new int[1];
		colors[0] = 0xFF936800;
		// The apex sits at the origin and the base at z = -70, spanning y from -46 to 46.
		return new AnimatedImage(5, 50333760, 1, new int[]{
			0, 0, 0,
			0, -46, -70,
			0, 46, -70,
		}, new int[0], colors, new int[0], 0);
	}

	// Single triangle in the Y=0 plane.
	static AnimatedImage createSkidSprite() {
		int[] colors = new int[1];
		colors[0]=0xFF444444;

		// The apex sits at z = 70 and the base runs along x from -46 to 46.
		return new AnimatedImage(7, 50333760, 1, new int[]{
			0, 0, 70,
			-46, 0, 0,
			46, 0, 0
		}, new int[0], colors, new int[0], colors[0]);
	}

	// Four triangles, coordinates scaled by 7.
	static AnimatedImage createScaledSprite() {
		{
			// Describes four upright triangles, two in the plane x = -10 and two at x = 10, at two
			// heights each.
			int[] verts = new int[]{
				-10, -8, 0,
				-10, -6, 0,
				-10, -7, 10,
				10, -8, 0,
				10, -6, 0,
				10, -7, 10,
				-10, 2, 0,
				-10, 0, 0,
				-10, 1, 10,
				10, 2, 0,
				10, 0, 0,
				10, 1, 10
			};
			// Scales every coordinate by 7, so x becomes ±70 and the tips reach z = 70.
			for(int i=0; i<verts.length; i++) {
				verts[i] *= 7;
			}
			int[] colors = new int[]{-4390747, -4390747, -4390747, -4390747};
			return new AnimatedImage(5, 50333760, 4, verts, new int[0], colors, new int[0], colors[0]);
		}
	}

	// Sets the first color of the sprite from shadeTable.
	static void applyShadeColor(AnimatedImage sprite, int shade) {
		// shadeTable has two entries per track and race type, so shade must be 0 or 1. Only the
		// first color of the first chunk changes.
		sprite.colors[0][0] = shadeTable[GameState2.trackIndex-1][GameState2.raceType-1][shade];
	}

	// Flat quad in the Y=0 plane.
	static AnimatedImage createGroundSprite() {
		int[] colors=new int[1];
		colors[0] = 0xFF333333;
		AnimatedImage sprite=new AnimatedImage(1, 67111008, 1, null, new int[0], colors, new int[0], 0);
		// 140 units wide along x and 70 deep along z, starting at z = 0.
		sprite.vertices[0] = new int[] {
				-70,0,0,
				70,0,0,
				70,0,70,
				-70,0,70,
		};
		return sprite;
	}

	static final void loadVertexBytes(AnimatedImage sprite, byte[] coords) {
		// Writes into the sprite's existing chunk-0 array, which must hold at least 54 ints.
		convertVertexBytes(sprite.vertices[0], coords);
	}

	// Converts byte coordinates (1/16 units) into scaled vertex coordinates;
	// triangles 0-3 and 6-7 of the source fill triangles 0-5 of the target.
	static final int[] convertVertexBytes(int[] out,byte[] coords) {
		// Reads coords as a list of x, y, z vertices. Target triangle i takes source vertices i,
		// i+1 and i+2, so this loop expands vertices 0-5 into four triangles. Each value is scaled
		// by 70 / 16 = 4.375 and truncated toward zero: 16 becomes 70 and -5 becomes -21.
		for(int i=0; i<4; i++) {
			out[i*9]=(int)(coords[i*3]*70/16.0F);
			out[i*9+1]=(int)(coords[i*3+1]*70/16.0F);
			out[i*9+2]=(int)(coords[i*3+2]*70/16.0F);
			out[i*9+3]=(int)(coords[i*3+3]*70/16.0F);
			out[i*9+4]=(int)(coords[i*3+4]*70/16.0F);
			out[i*9+5]=(int)(coords[i*3+5]*70/16.0F);
			out[i*9+6]=(int)(coords[i*3+6]*70/16.0F);
			out[i*9+7]=(int)(coords[i*3+7]*70/16.0F);
			out[i*9+8]=(int)(coords[i*3+8]*70/16.0F);
		}
		// Target triangles 4 and 5 take source vertices 6-8 and 7-9, so coords must hold at least
		// 30 bytes and out at least 54 ints.
		for(int i=4,j=6; j<8; i++,j++) {
			out[i*9]=(int)(coords[j*3]*70/16.0F);
			out[i*9+1]=(int)(coords[j*3+1]*70/16.0F);
			out[i*9+2]=(int)(coords[j*3+2]*70/16.0F);
			out[i*9+3]=(int)(coords[j*3+3]*70/16.0F);
			out[i*9+4]=(int)(coords[j*3+4]*70/16.0F);
			out[i*9+5]=(int)(coords[j*3+5]*70/16.0F);
			out[i*9+6]=(int)(coords[j*3+6]*70/16.0F);
			out[i*9+7]=(int)(coords[j*3+7]*70/16.0F);
			out[i*9+8]=(int)(coords[j*3+8]*70/16.0F);
		}
		return out;
	}

	// Creates a textured sprite of 6 triangles from byte coordinates.
	static final AnimatedImage createFromBytes(byte[] coords) {
		int[] verts;

		// Holds 18 u, v pairs, one for each vertex of the 6 triangles.
		int[] uvs = new int[]{
			2, 0, 2, 31, 0, 0, 2, 31, 0, 0, 0, 31, 0, 0, 0, 31, 15, 0, 0, 31, 15, 0, 15, 31,
			16, 31, 31, 31, 16, 0, 31, 31, 16, 0, 31, 0
		};
		// 6 triangles * 9 ints, the full output of convertVertexBytes.
		convertVertexBytes(verts = new int[54], coords);
		return new AnimatedImage(3, 50344032, 6, verts, uvs, new int[0], new int[0], 0);
	}

	// ---------------------------------------------------------------------------
	// buildRibbon -- rebuilds the ribbon mesh around the given track segment.
	//
	// Takes 2 * SUBDIVISIONS.length track triangles starting before the segment,
	// moves them so that their minimum corner is the origin, and subdivides each
	// triangle into SUBDIVISIONS[c] rows of smaller triangles. The unsubdivided
	// triangles go to the edge sprite, which is then colored by the segment's flags.
	// ---------------------------------------------------------------------------
	static void buildRibbon(AnimatedImage ribbon, int segment, boolean fromFurtherBack) {
		int i=0,j=0;
		float mnX=999999f,mnY=999999f,mnZ=999999f;
		// With 2 track triangles per segment, the 12 triangles cover six segments: from segment -
		// 4 or segment - 2 onward.
		if (fromFurtherBack) {
			segment -= 4;
		} else {
			segment -= 2;
		}

		// Find bounding box minimum for offset
		for (i=0; i < 6*SUBDIVISIONS.length; ++i) {
			j = segment*6+i;

			// Wraps only once, so the start segment must lie within one lap of the track.
			if(j < 0) j += GameState2.trackSegments*6;
			else if(j >= GameState2.trackSegments*6) j -= GameState2.trackSegments*6;
			if(GameState2.trackPoints[0][GameState2.trackIndices[j]] < mnX) mnX = GameState2.trackPoints[0][GameState2.trackIndices[j]];
			if(GameState2.trackPoints[1][GameState2.trackIndices[j]] < mnY) mnY = GameState2.trackPoints[1][GameState2.trackIndices[j]];
			if(GameState2.trackPoints[2][GameState2.trackIndices[j]] < mnZ) mnZ = GameState2.trackPoints[2][GameState2.trackIndices[j]];
		}
		// The vertices below are stored relative to the minimum corner. This translation puts them
		// back in place: a point 0.5 above the minimum x is stored as 35.
		GameState2.trackTransform.loadIdentity();
		GameState2.trackTransform.translate(mnX,mnY,mnZ);

		// Corners of the current triangle; rows run from the apex towards the other two corners
		float otX, otY, otZ; // first corner
		float inX, inY, inZ; // second corner
		float apX, apY, apZ; // apex
		short otU, otV, inU, inV, apU, apV; // texture coords of the corners
		int ii=0, cell=0;              // edge sprite vertex index, triangle counter
		int vi=0, ui=0;                // ribbon vertex and texture coord indices

		for(int c=0; c < SUBDIVISIONS.length; ++c) {
			for(int second=0; second < 2; ++second) {
				// Each segment has 6 indices and 12 texture shorts, two triangles' worth, so cell
				// advances one triangle per pass.
				j = segment*6 + cell*3;
				if(j < 0) j += GameState2.trackSegments*6;
				else if(j >= GameState2.trackSegments*6) j -= GameState2.trackSegments*6;

				int uvOff = segment*12 + cell*6;
				if(uvOff < 0) uvOff += GameState2.trackSegments*12;
				else if(uvOff >= GameState2.trackSegments*12) uvOff -= GameState2.trackSegments*12;
				cell++;

				// The second triangle of each pair is read in reverse corner order
				if (second==0) {
					otX = GameState2.trackPoints[0][GameState2.trackIndices[j]];
					otY = GameState2.trackPoints[1][GameState2.trackIndices[j]];
					otZ = GameState2.trackPoints[2][GameState2.trackIndices[j]];
					inX = GameState2.trackPoints[0][GameState2.trackIndices[j+1]];
					inY = GameState2.trackPoints[1][GameState2.trackIndices[j+1]];
					inZ = GameState2.trackPoints[2][GameState2.trackIndices[j+1]];
					apX = GameState2.trackPoints[0][GameState2.trackIndices[j+2]];
					apY = GameState2.trackPoints[1][GameState2.trackIndices[j+2]];
					apZ = GameState2.trackPoints[2][GameState2.trackIndices[j+2]];
					otU = GameState2.trackTexCoords[uvOff];
					otV = GameState2.trackTexCoords[uvOff+1];
					inU = GameState2.trackTexCoords[uvOff+2];
					inV = GameState2.trackTexCoords[uvOff+3];
					apU = GameState2.trackTexCoords[uvOff+4];
					apV = GameState2.trackTexCoords[uvOff+5];
				} else {
					apX = GameState2.trackPoints[0][GameState2.trackIndices[j]];
					apY = GameState2.trackPoints[1][GameState2.trackIndices[j]];
					apZ = GameState2.trackPoints[2][GameState2.trackIndices[j]];
					inX = GameState2.trackPoints[0][GameState2.trackIndices[j+1]];
					inY = GameState2.trackPoints[1][GameState2.trackIndices[j+1]];
					inZ = GameState2.trackPoints[2][GameState2.trackIndices[j+1]];
					otX = GameState2.trackPoints[0][GameState2.trackIndices[j+2]];
					otY = GameState2.trackPoints[1][GameState2.trackIndices[j+2]];
					otZ = GameState2.trackPoints[2][GameState2.trackIndices[j+2]];
					apU = GameState2.trackTexCoords[uvOff];
					apV = GameState2.trackTexCoords[uvOff+1];
					inU = GameState2.trackTexCoords[uvOff+2];
					inV = GameState2.trackTexCoords[uvOff+3];
					otU = GameState2.trackTexCoords[uvOff+4];
					otV = GameState2.trackTexCoords[uvOff+5];
				}

				// The edge sprite receives the whole triangle, scaled by 70 after removing the
				// minimum corner.
				edgeSprite.vertices[0][ii++] = (int)((otX - mnX)*70.0f);
				edgeSprite.vertices[0][ii++] = (int)((otY - mnY)*70.0f);
				edgeSprite.vertices[0][ii++] = (int)((otZ - mnZ)*70.0f);

				edgeSprite.vertices[0][ii++] = (int)((inX - mnX)*70.0f);
				edgeSprite.vertices[0][ii++] = (int)((inY - mnY)*70.0f);
				edgeSprite.vertices[0][ii++] = (int)((inZ - mnZ)*70.0f);

				edgeSprite.vertices[0][ii++] = (int)((apX - mnX)*70.0f);
				edgeSprite.vertices[0][ii++] = (int)((apY - mnY)*70.0f);
				edgeSprite.vertices[0][ii++] = (int)((apZ - mnZ)*70.0f);

				for(i=1; i <= SUBDIVISIONS[c]; ++i) {
					// Point on the apex-to-first-corner edge at fraction i / n, computed in floats
					// before scaling. It is also the first vertex written for row i.
					int x = ribbonVertices[vi++] = (int)((apX + (otX - apX)*i/SUBDIVISIONS[c] - mnX)*70.0f);
					int y = ribbonVertices[vi++] = (int)((apY + (otY - apY)*i/SUBDIVISIONS[c] - mnY)*70.0f);
					int z = ribbonVertices[vi++] = (int)((apZ + (otZ - apZ)*i/SUBDIVISIONS[c] - mnZ)*70.0f);

					// Texture interpolation uses int arithmetic and truncates. For example, apU 0,
					// otU 31, n 4, i 1 gives 7.
					int u = uvCache[ui++] = apU + (otU - apU)*i/SUBDIVISIONS[c];
					int v = uvCache[ui++] = apV + (otV - apV)*i/SUBDIVISIONS[c];

					// Row 1 is a single triangle: the first-edge point, the apex and the
					// second-edge point at fraction 1 / n. With n = 1 this is the whole track
					// triangle.
					if(i==1) {
						ribbonVertices[vi++] = (int)((apX - mnX)*70.0f);
						ribbonVertices[vi++] = (int)((apY - mnY)*70.0f);
						ribbonVertices[vi++] = (int)((apZ - mnZ)*70.0f);
						uvCache[ui++] = apU;
						uvCache[ui++] = apV;

						ribbonVertices[vi++] = (int)((apX + (inX - apX)/SUBDIVISIONS[c] - mnX)*70.0f);
						ribbonVertices[vi++] = (int)((apY + (inY - apY)/SUBDIVISIONS[c] - mnY)*70.0f);
						ribbonVertices[vi++] = (int)((apZ + (inZ - apZ)/SUBDIVISIONS[c] - mnZ)*70.0f);
						uvCache[ui++] = apU + (inU - apU)/SUBDIVISIONS[c];
						uvCache[ui++] = apV + (inV - apV)/SUBDIVISIONS[c];
					} else {
						// Previous row on the first edge
						int prevX = (int)((apX + (otX - apX)*(i-1)/SUBDIVISIONS[c] - mnX)*70.0f);
						int prevY = (int)((apY + (otY - apY)*(i-1)/SUBDIVISIONS[c] - mnY)*70.0f);
						int prevZ = (int)((apZ + (otZ - apZ)*(i-1)/SUBDIVISIONS[c] - mnZ)*70.0f);
						int prevU = apU + (otU - apU)*(i-1)/SUBDIVISIONS[c];
						int prevV = apV + (otV - apV)*(i-1)/SUBDIVISIONS[c];

						// Current row on the second edge
						int endX = (int)((apX + (inX - apX)*i/SUBDIVISIONS[c] - mnX)*70.0f);
						int endY = (int)((apY + (inY - apY)*i/SUBDIVISIONS[c] - mnY)*70.0f);
						int endZ = (int)((apZ + (inZ - apZ)*i/SUBDIVISIONS[c] - mnZ)*70.0f);
						int endU = apU + (inU - apU)*i/SUBDIVISIONS[c];
						int endV = apV + (inV - apV)*i/SUBDIVISIONS[c];

						// Previous row on the second edge
						int prevEndX = (int)((apX + (inX - apX)*(i-1)/SUBDIVISIONS[c] - mnX)*70.0f);
						int prevEndY = (int)((apY + (inY - apY)*(i-1)/SUBDIVISIONS[c] - mnY)*70.0f);
						int prevEndZ = (int)((apZ + (inZ - apZ)*(i-1)/SUBDIVISIONS[c] - mnZ)*70.0f);
						int prevEndU = apU + (inU - apU)*(i-1)/SUBDIVISIONS[c];
						int prevEndV = apV + (inV - apV)*(i-1)/SUBDIVISIONS[c];

						// Strip between the two rows; after the first vertex each new one
						// starts a triangle from the two before it
						for(int k=0; k < i; ++k) {
							if(k!=0) {
								// Copies the two vertices just written, at vi-6 and then vi-3, to
								// start the next triangle.
								ribbonVertices[vi] = ribbonVertices[vi-6];
								ribbonVertices[vi+1] = ribbonVertices[vi-5];
								ribbonVertices[vi+2] = ribbonVertices[vi-4];
								vi += 3;
								ribbonVertices[vi] = ribbonVertices[vi-6];
								ribbonVertices[vi+1] = ribbonVertices[vi-5];
								ribbonVertices[vi+2] = ribbonVertices[vi-4];
								vi += 3;

								// Mirrors the vertex copy for texture coordinates, at 2 ints per
								// vertex instead of 3.
								uvCache[ui] = uvCache[ui-4];
								uvCache[ui+1] = uvCache[ui-3];
								ui += 2;

								uvCache[ui] = uvCache[ui-4];
								uvCache[ui+1] = uvCache[ui-3];
								ui += 2;
							}
							ribbonVertices[vi] = prevX + (prevEndX - prevX)*k/(i-1);
							ribbonVertices[vi+1] = prevY + (prevEndY - prevY)*k/(i-1);
							ribbonVertices[vi+2] = prevZ + (prevEndZ - prevZ)*k/(i-1);
							vi += 3;
							uvCache[ui] = prevU + (prevEndU - prevU)*k/(i-1);
							uvCache[ui+1] = prevV + (prevEndV - prevV)*k/(i-1);
							ui += 2;

							if(k!=0) {
								ribbonVertices[vi] = ribbonVertices[vi-6];
								ribbonVertices[vi+1] = ribbonVertices[vi-5];
								ribbonVertices[vi+2] = ribbonVertices[vi-4];
								vi += 3;
								ribbonVertices[vi] = ribbonVertices[vi-6];
								ribbonVertices[vi+1] = ribbonVertices[vi-5];
								ribbonVertices[vi+2] = ribbonVertices[vi-4];
								vi += 3;

								uvCache[ui] = uvCache[ui-4];
								uvCache[ui+1] = uvCache[ui-3];
								ui += 2;

								uvCache[ui] = uvCache[ui-4];
								uvCache[ui+1] = uvCache[ui-3];
								ui += 2;
							}

							ribbonVertices[vi] = x + (endX - x)*k/(i-1);
							ribbonVertices[vi+1] = y + (endY - y)*k/(i-1);
							ribbonVertices[vi+2] = z + (endZ - z)*k/(i-1);
							vi += 3;
							uvCache[ui] = u + (endU - u)*k/(i-1);
							uvCache[ui+1] = v + (endV - v)*k/(i-1);
							ui += 2;
						}
					}
				}
			}
		}

		// With one chunk, the sprite takes the shared buffers themselves, so later rebuilds update
		// it in place. The arrays allocated in initRibbonBuffers are then dropped.
		if (ribbon.triangleCounts.length == 1) {
			ribbon.vertices[0] = ribbonVertices;
			ribbon.texCoords[0] = uvCache;
		} else {
			for(vi=0; vi < ribbon.triangleCounts.length; ++vi) {
				// Copies chunks at a 2295-int stride (255 triangles * 9 ints). The texture copy
				// below uses 1530 (255 * 6).
				System.arraycopy(ribbonVertices, vi*2295, ribbon.vertices[vi], 0, ribbon.vertices[vi].length);
			}
			for(vi=0; vi < ribbon.triangleCounts.length; ++vi) {
				System.arraycopy(uvCache, vi*1530, ribbon.texCoords[vi], 0, ribbon.texCoords[vi].length);
			}
		}

		// Color the edge sprite with the second palette row when the segment has flag bit 2.
		if (fromFurtherBack) {
			// Undoes the earlier shift, so the flag is read for the segment the caller passed in.
			segment += 4;
		} else {
			segment += 2;
		}
		// Only negative indices are wrapped here. A segment at or past trackSegments is used as it
		// stands.
		if((GameState2.segmentFlags[segment < 0 ? segment + GameState2.trackSegments : segment] & 2) == 2) {
			for (j = 0; j < edgeSprite.colors[0].length; j++) {
				// All 12 edge triangles take the flagged color from palette row 1. The else branch
				// restores row 0, so a previous rebuild's color never carries over.
				edgeSprite.colors[0][j] = palette[1][GameState2.trackIndex - 1][GameState2.raceType - 1];
			}
		} else {
			for (j = 0; j < edgeSprite.colors[0].length; j++) {
				edgeSprite.colors[0][j] = palette[0][GameState2.trackIndex - 1][GameState2.raceType - 1];
			}
		}
	}
}
