public final class WaveSpriteFactory {
	// Edge triangles of the ribbon; recolored per segment in buildRibbon
	static AnimatedImage waveSprite;
	// Cursor colors, indexed ((colorScheme - 1) << 1) + layoutMode - 1
	private static int[] spriteColors = {-10526976, -14403011, -12172288, -13421773};
	// Per-segment vertical offsets of the 20 wave streaks
	private static short[] waveOffsets = {9, 376, 250, 355, 319, 146, 363, 17, 154, 285, 324, 298, 199, 397, 3, 239, 338, 261, 117, 188};
	private static int[] waveBuffer;
	private static int[] ribbonVertices;
	private static int[] uvCache;

	/**
	 * Releases the edge sprite and the static vertex and texture coordinate buffers.
	 */
	static void release() {
		waveSprite.dispose(true);
		waveSprite = null;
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
	private static int[] computeWaveVertices(float _pMid) {
		int x=0;
		int i = 0;
		int y=0;
		for(i=0; i<20; i++) {
			x = -150 + (i * 300) / 20;
			x += (GameState2.scrollDirection == 2 ? -(int)(CameraController.angle * 1.7f) : (int)(CameraController.angle * 1.7f));
			for (; x < -150; x += 300);
			for (; x > 150; x -= 300);

			y = (int)(180.0f - 365.0f * _pMid - waveOffsets[i]);
			for(; y < -185; y += 365);
			if (y < 0) {
				x = (int)(x * (1.0f - GameState.speed * (y / 180.0f) / 30.0f));
			}

			int shape = (y + 180) / 2 % 10;
			if (shape < 3) {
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
		return waveBuffer;
	}

	// Updates the wave sprite's vertices for the given phase.
	static final void applyWave(AnimatedImage _src, float _pMid) {
		_src.vertices[0] = computeWaveVertices(_pMid);

	}

	// Creates the wave sprite: 20 triangles, initially placed at phase 0.
	static final AnimatedImage createWaveLayer() {
		int _worldL=0;

		{
			int[] prims = new int[180];
			waveBuffer = prims;
		}
		_worldL = 50333696;
		{
			int[] _vtxR = new int[20];
			for (int _i5 = 0; _i5 < _vtxR.length; ++_i5) _vtxR[_i5] = 0xFFCCCCCC;
			return new AnimatedImage(0, _worldL, 20, computeWaveVertices(0.0f), new int[0], _vtxR, new int[0], 0);
		}
	}

	// Number of subdivision rows per ribbon triangle pair
	private static final byte[] ACCEL_STEP=new byte[]{1,4,20,8,2,1};
	private static short ACCEL_TOTAL=0;

	// Allocates the ribbon buffers and the ribbon sprite, and creates the edge sprite.
	static AnimatedImage initRibbonBuffers() {
		int _thr=0;

		ACCEL_TOTAL = 0;
		{
			int _idx=0;
			for (_idx=0; _idx<ACCEL_STEP.length; _idx++) {
				for (int i=1; i<=ACCEL_STEP[_idx]; ++i) {
					ACCEL_TOTAL += ((i << 1) - 1)* 3;
				}
			}
			ACCEL_TOTAL <<= 1;
			ribbonVertices = new int[ACCEL_TOTAL*3];
			uvCache = new int[ACCEL_TOTAL << 1];
		}

		AnimatedImage _sub0;
		_sub0 = new AnimatedImage(0, 50343936, ACCEL_TOTAL / 3, null, null, new int[0], new int[0], 0);
		_sub0.vertices = new int[_sub0.triangleCounts.length][];
		for(_thr=0; _thr<_sub0.triangleCounts.length; _thr++) {
			_sub0.vertices[_thr] = new int[_sub0.triangleCounts[_thr] * 3 * 3];
		}
		_sub0.texCoords = new int[_sub0.triangleCounts.length][];
		for(_thr=0; _thr<_sub0.triangleCounts.length; _thr++) {
			_sub0.texCoords[_thr] = new int[ (_sub0.triangleCounts[_thr] * 3) << 1];
		}

		{
			int[] _palR = new int[ACCEL_STEP.length << 1];
			for (int _i4 = 0; _i4 < _palR.length; ++_i4) _palR[_i4] = palette[0][GameState2.colorScheme - 1][GameState2.layoutMode - 1];
			waveSprite = new AnimatedImage(0, 50333696, ACCEL_STEP.length << 1, null, new int[0], _palR, new int[0], 0);
		}
		waveSprite.vertices[0] = new int[6*ACCEL_STEP.length*3];
		return _sub0;
	}

	/** Edge sprite colors, indexed [flagged][colorScheme - 1][layoutMode - 1]. */
	private static int[][][] palette = {
		{{10391421, 6842472},{8618890, 4605010}},
		{{9794911, 12505562},{16704918, 8613437}},
	};
	/** Shade colors, indexed [colorScheme - 1][layoutMode - 1][shade]. */
	private static final int[][][] shadeTable={
		{{-14798569, -13093841},{-11381148, -12501189}},
		{{-13025506, -12698047},{-15327216, -15461355}},
	};

	static AnimatedImage createTriangleSprite() {
		AnimatedImage sn;
		int h=0;

		{
			h=67121216;
			sn = new AnimatedImage(3, h, 1, null, null, new int[0], new int[0], 0);
		}
		if(GameState2.layoutMode == 1) {
			sn.vertices[0] = new int[]{
				-10*7, 10*7,  0,
				10*7,  10*7,  0,
				10*7,  -10*7, 0,
				-10*7, -10*7, 0
			};
			sn.texCoords[0] = new int[]{ 0,0, 15,0, 15,15, 0,15 };
		} else {
			sn.vertices[0] = new int[]{
				-4*7, 4*7,  0,
				4*7,  4*7,  0,
				4*7,  -14*7, 0,
				-4*7, -14*7, 0
			};
			sn.texCoords[0] = new int[]{ 0,0, 15,0, 15,31, 0,31 };
		}
		return sn;
	}

	// Flat hexagonal bar in the Y=0 plane, made of 4 triangles.
	static AnimatedImage createBarSprite() {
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

		int _mdlH2=50333792;
		int[] _vtxW = new int[4];
		_vtxW[0] = 0xFF777777;
		_vtxW[1] = _vtxW[0];
		_vtxW[2] = _vtxW[0];
		_vtxW[3] = _vtxW[0];
		return new AnimatedImage(1, _mdlH2, 4, coords, new int[0], _vtxW, new int[0], 0);
	}

	// Quad whose color depends on colorScheme and layoutMode.
	static AnimatedImage createCursorSprite() {
		AnimatedImage pl;
		int h=0;
		{
			h=67110976;
			int[] vtxcol = {spriteColors[((GameState2.colorScheme-1)<<1)+GameState2.layoutMode-1]};
			pl = new AnimatedImage(3, h, 1, null, new int[0], vtxcol, new int[0], vtxcol[0]);
		}
		pl.vertices[0] = new int[]{
			20*14, 20*14, -10*7,
			-20*14, 20*14, -10*7,
			-20*14, -20*14, -10*7,
			20*14, -20*14, -10*7
		};
		return pl;
	}

	// Single triangle in the X=0 plane.
	static AnimatedImage createSignSprite() {
		AnimatedImage pl;
		int h=0;

		{
			h = 50333760;
			int[] _vtxG1 = new int[1];
			int _vtxR1[] = _vtxG1;
			_vtxR1[0] = 0xFF936800;
			pl = new AnimatedImage(5, h, 1, new int[]{
				0, 0, 0,
				0, -46, -70,
				0, 46, -70,
			}, new int[0], _vtxR1, new int[0], 0);
		}
		return pl;
	}

	// Single triangle in the Y=0 plane.
	static AnimatedImage createPlaneSprite() {
		AnimatedImage pl;
		int h;
		{
			h=50333760;
			int[] _vtxG2 = new int[1];
			int _vtxR2[]=_vtxG2;
			_vtxR2[0]=0xFF444444;

			pl=new AnimatedImage(7, h, 1, new int[]{
				0, 0, 70,
				-46, 0, 0,
				46, 0, 0
			}, new int[0], _vtxR2, new int[0], _vtxR2[0]);
		}
		return pl;
	}

	// Four triangles, coordinates scaled by 7.
	static AnimatedImage createScaledSprite() {
		int i;
		{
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
			for(int _vg=0; _vg<verts.length; _vg++) {
				verts[_vg] *= 7;
			}
			i = 50333760;
			int[] colors = new int[]{-4390747, -4390747, -4390747, -4390747};
			return new AnimatedImage(5, i, 4, verts, new int[0], colors, new int[0], colors[0]);
		}
	}

	// Sets the first color of the sprite from shadeTable.
	static void applyShadeColor(AnimatedImage _src, int _pMid) {
		_src.colors[0][0] = shadeTable[GameState2.colorScheme-1][GameState2.layoutMode-1][_pMid];
	}

	// Flat quad in the Y=0 plane.
	static AnimatedImage createSquareSprite() {
		int h;
		AnimatedImage sn;

		{
			h=67111008;
			int[] _tC=new int[1];
			_tC[0] = 0xFF333333;
			sn=new AnimatedImage(1, h, 1, null, new int[0], _tC, new int[0], 0);
		}
		sn.vertices[0] = new int[] {
				-70,0,0,
				70,0,0,
				70,0,70,
				-70,0,70,
		};
		return sn;
	}

	static final void loadVertexBytes(AnimatedImage obj, byte[] _src) {
		convertVertexBytes(obj.vertices[0], _src);
	}

	// Converts byte coordinates (1/16 units) into scaled vertex coordinates;
	// triangles 0-3 and 6-7 of the source fill triangles 0-5 of the target.
	static final int[] convertVertexBytes(int[] r,byte[] _src) {
		for(int i=0; i<4; i++) {
			r[i*9]=(int)(_src[i*3]*70/16.0F);
			r[i*9+1]=(int)(_src[i*3+1]*70/16.0F);
			r[i*9+2]=(int)(_src[i*3+2]*70/16.0F);
			r[i*9+3]=(int)(_src[i*3+3]*70/16.0F);
			r[i*9+4]=(int)(_src[i*3+4]*70/16.0F);
			r[i*9+5]=(int)(_src[i*3+5]*70/16.0F);
			r[i*9+6]=(int)(_src[i*3+6]*70/16.0F);
			r[i*9+7]=(int)(_src[i*3+7]*70/16.0F);
			r[i*9+8]=(int)(_src[i*3+8]*70/16.0F);
		}
		for(int i=4,j=6; j<8; i++,j++) {
			r[i*9]=(int)(_src[j*3]*70/16.0F);
			r[i*9+1]=(int)(_src[j*3+1]*70/16.0F);
			r[i*9+2]=(int)(_src[j*3+2]*70/16.0F);
			r[i*9+3]=(int)(_src[j*3+3]*70/16.0F);
			r[i*9+4]=(int)(_src[j*3+4]*70/16.0F);
			r[i*9+5]=(int)(_src[j*3+5]*70/16.0F);
			r[i*9+6]=(int)(_src[j*3+6]*70/16.0F);
			r[i*9+7]=(int)(_src[j*3+7]*70/16.0F);
			r[i*9+8]=(int)(_src[j*3+8]*70/16.0F);
		}
		return r;
	}

	// Creates a textured sprite of 6 triangles from byte coordinates.
	static final AnimatedImage createFromBytes(byte[] coords) {
		int[] verts;
		AnimatedImage pSprite;

		int[] uvs = new int[]{
			2, 0, 2, 31, 0, 0, 2, 31, 0, 0, 0, 31, 0, 0, 0, 31, 15, 0, 0, 31, 15, 0, 15, 31,
			16, 31, 31, 31, 16, 0, 31, 31, 16, 0, 31, 0
		};
		int h=50344032;
		convertVertexBytes(verts = new int[54], coords);
		pSprite = new AnimatedImage(3, h, 6, verts, uvs, new int[0], new int[0], 0);
		return pSprite;
	}

	// ---------------------------------------------------------------------------
	// buildRibbon -- rebuilds the ribbon mesh around the given track segment.
	//
	// Takes 2 * ACCEL_STEP.length track triangles starting before the segment,
	// moves them so that their minimum corner is the origin, and subdivides each
	// triangle into ACCEL_STEP[c] rows of smaller triangles. The unsubdivided
	// triangles go to the edge sprite, which is then colored by the segment's flags.
	// ---------------------------------------------------------------------------
	static void buildRibbon(AnimatedImage _src, int _pMid, boolean _offset) {
		int i=0,j=0;
		float mnX=999999f,mnY=999999f,mnZ=999999f;
		if (_offset) {
			_pMid -= 4;
		} else {
			_pMid -= 2;
		}

		// Find bounding box minimum for offset
		for (i=0; i < 6*ACCEL_STEP.length; ++i) {
			j = _pMid*6+i;

			if(j < 0) j += GameState2.trackSegments*6;
			else if(j >= GameState2.trackSegments*6) j -= GameState2.trackSegments*6;
			if(GameState2.trackPoints[0][GameState2.trackIndices[j]] < mnX) mnX = GameState2.trackPoints[0][GameState2.trackIndices[j]];
			if(GameState2.trackPoints[1][GameState2.trackIndices[j]] < mnY) mnY = GameState2.trackPoints[1][GameState2.trackIndices[j]];
			if(GameState2.trackPoints[2][GameState2.trackIndices[j]] < mnZ) mnZ = GameState2.trackPoints[2][GameState2.trackIndices[j]];
		}
		GameState2.trackTransform.loadIdentity();
		GameState2.trackTransform.translate(mnX,mnY,mnZ);

		// Corners of the current triangle; rows run from the apex towards the other two corners
		float otX, otY, otZ; // first corner
		float inX, inY, inZ; // second corner
		float apX, apY, apZ; // apex
		short otU, otV, inU, inV, apU, apV; // texture coords of the corners
		int ii=0, cell=0;              // edge sprite vertex index, triangle counter
		int vi=0, ui=0;                // ribbon vertex and texture coord indices

		for(int c=0; c < ACCEL_STEP.length; ++c) {
			for(int sk=0; sk < 2; ++sk) {
				int _cellIdx = _pMid*6 + cell*3;
				if(_cellIdx < 0) _cellIdx += GameState2.trackSegments*6;
				else if(_cellIdx >= GameState2.trackSegments*6) _cellIdx -= GameState2.trackSegments*6;
				j = _cellIdx;

				int uvOff = _pMid*12 + cell*6;
				if(uvOff < 0) uvOff += GameState2.trackSegments*12;
				else if(uvOff >= GameState2.trackSegments*12) uvOff -= GameState2.trackSegments*12;
				cell++;

				// The second triangle of each pair is read in reverse corner order
				if (sk==0) {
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

				waveSprite.vertices[0][ii++] = (int)((otX - mnX)*70.0f);
				waveSprite.vertices[0][ii++] = (int)((otY - mnY)*70.0f);
				waveSprite.vertices[0][ii++] = (int)((otZ - mnZ)*70.0f);

				waveSprite.vertices[0][ii++] = (int)((inX - mnX)*70.0f);
				waveSprite.vertices[0][ii++] = (int)((inY - mnY)*70.0f);
				waveSprite.vertices[0][ii++] = (int)((inZ - mnZ)*70.0f);

				waveSprite.vertices[0][ii++] = (int)((apX - mnX)*70.0f);
				waveSprite.vertices[0][ii++] = (int)((apY - mnY)*70.0f);
				waveSprite.vertices[0][ii++] = (int)((apZ - mnZ)*70.0f);

				for(i=1; i <= ACCEL_STEP[c]; ++i) {
					int x = ribbonVertices[vi++] = (int)((apX + (otX - apX)*i/ACCEL_STEP[c] - mnX)*70.0f);
					int y = ribbonVertices[vi++] = (int)((apY + (otY - apY)*i/ACCEL_STEP[c] - mnY)*70.0f);
					int z = ribbonVertices[vi++] = (int)((apZ + (otZ - apZ)*i/ACCEL_STEP[c] - mnZ)*70.0f);

					int u = uvCache[ui++] = apU + (otU - apU)*i/ACCEL_STEP[c];
					int v = uvCache[ui++] = apV + (otV - apV)*i/ACCEL_STEP[c];

					if(i==1) {
						ribbonVertices[vi++] = (int)((apX - mnX)*70.0f);
						ribbonVertices[vi++] = (int)((apY - mnY)*70.0f);
						ribbonVertices[vi++] = (int)((apZ - mnZ)*70.0f);
						uvCache[ui++] = apU;
						uvCache[ui++] = apV;

						ribbonVertices[vi++] = (int)((apX + (inX - apX)/ACCEL_STEP[c] - mnX)*70.0f);
						ribbonVertices[vi++] = (int)((apY + (inY - apY)/ACCEL_STEP[c] - mnY)*70.0f);
						ribbonVertices[vi++] = (int)((apZ + (inZ - apZ)/ACCEL_STEP[c] - mnZ)*70.0f);
						uvCache[ui++] = apU + (inU - apU)/ACCEL_STEP[c];
						uvCache[ui++] = apV + (inV - apV)/ACCEL_STEP[c];
					} else {
						// Previous row on the first edge
						int prevX = (int)((apX + (otX - apX)*(i-1)/ACCEL_STEP[c] - mnX)*70.0f);
						int prevY = (int)((apY + (otY - apY)*(i-1)/ACCEL_STEP[c] - mnY)*70.0f);
						int prevZ = (int)((apZ + (otZ - apZ)*(i-1)/ACCEL_STEP[c] - mnZ)*70.0f);
						int prevU = apU + (otU - apU)*(i-1)/ACCEL_STEP[c];
						int prevV = apV + (otV - apV)*(i-1)/ACCEL_STEP[c];

						// Current row on the second edge
						int endX = (int)((apX + (inX - apX)*i/ACCEL_STEP[c] - mnX)*70.0f);
						int endY = (int)((apY + (inY - apY)*i/ACCEL_STEP[c] - mnY)*70.0f);
						int endZ = (int)((apZ + (inZ - apZ)*i/ACCEL_STEP[c] - mnZ)*70.0f);
						int endU = apU + (inU - apU)*i/ACCEL_STEP[c];
						int endV = apV + (inV - apV)*i/ACCEL_STEP[c];

						// Previous row on the second edge
						int prevEndX = (int)((apX + (inX - apX)*(i-1)/ACCEL_STEP[c] - mnX)*70.0f);
						int prevEndY = (int)((apY + (inY - apY)*(i-1)/ACCEL_STEP[c] - mnY)*70.0f);
						int prevEndZ = (int)((apZ + (inZ - apZ)*(i-1)/ACCEL_STEP[c] - mnZ)*70.0f);
						int prevEndU = apU + (inU - apU)*(i-1)/ACCEL_STEP[c];
						int prevEndV = apV + (inV - apV)*(i-1)/ACCEL_STEP[c];

						// Strip between the two rows; after the first vertex each new one
						// starts a triangle from the two before it
						for(int k=0; k < i; ++k) {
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

		if (_src.triangleCounts.length == 1) {
			_src.vertices[0] = ribbonVertices;
			_src.texCoords[0] = uvCache;
		} else {
			for(vi=0; vi < _src.triangleCounts.length; ++vi) {
				System.arraycopy(ribbonVertices, vi*2295, _src.vertices[vi], 0, _src.vertices[vi].length);
			}
			for(vi=0; vi < _src.triangleCounts.length; ++vi) {
				System.arraycopy(uvCache, vi*1530, _src.texCoords[vi], 0, _src.texCoords[vi].length);
			}
		}

		// Color the edge sprite with the second palette row when the segment has flag bit 2.
		if (_offset) {
			_pMid += 4;
		} else {
			_pMid += 2;
		}
		if((GameState2.segmentFlags[_pMid < 0 ? _pMid + GameState2.trackSegments : _pMid] & 2) == 2) {
			for (j = 0; j < waveSprite.colors[0].length; j++) {
				waveSprite.colors[0][j] = palette[1][GameState2.colorScheme - 1][GameState2.layoutMode - 1];
			}
		} else {
			for (j = 0; j < waveSprite.colors[0].length; j++) {
				waveSprite.colors[0][j] = palette[0][GameState2.colorScheme - 1][GameState2.layoutMode - 1];
			}
		}
	}
}
