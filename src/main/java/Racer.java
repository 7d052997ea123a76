/*
 * Simulates one car on a track made of segments and drives the MascotCapsule 3D pipeline used to
 * draw objects. A car is either traffic (type 0), which is moved around the player while out of
 * view, or a rival (type 1), whose speed follows the player's distance. init fills the per-car
 * arrays and the world matrix. update then runs each frame: it takes the car's count out of
 * GameState2.laneCars, moves the car, projects it onto the track to advance segments, steers
 * toward a lane target and rebuilds worldMatrix, and it adds the count back at the end on its main
 * path. Drawing needs begin to bind Graphics3D and set the camera, then render for each object,
 * then end to flush, release and restore the clip. The static matrices and the affine are scratch
 * objects shared by every call.
 */
import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.FigureLayout;
import com.mascotcapsule.micro3d.v3.Graphics3D;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

// A racer's car: CPU driving, physics and 3D rendering.
public final class Racer {
    /**
     * Bound to an LCDUI Graphics between begin and end; reset disposes it and creates a new one.
     */
    static private Graphics3D graphics3d = new Graphics3D();
    /**
     * Holds the perspective set by setFov, the screen centre set by begin and the per-object
     * affine set by render.
     */
    static private FigureLayout layout = new FigureLayout();
    static private Effect3D effect = new Effect3D();

    /**
     * Holds only the camera's rotation. begin zeroes the translation, applies the screen rotation
     * and inverts it, and the eye position is kept apart in viewEyeX/Y/Z, so render must translate
     * objects relative to the eye itself.
     */
    private static final Matrix4 cameraTransform = new Matrix4();  // camera view transform
    private static final Matrix4 modelView = new Matrix4();  // model-to-view transform
    private static final Matrix4 modelMatrix = new Matrix4();  // model transform
    /**
     * Clip of the caller's Graphics, saved by begin and put back by end; stored as short.
     */
    private static short clipX, clipY, clipWidth, clipHeight;  // saved clip area
    private static float viewEyeX, viewEyeY, viewEyeZ;
    private static float fov = 60f;
    private static int viewWidth, viewHeight;
    /**
     * Screen rotation in quarter turns: setProjection and begin rotate by 90 degrees times this
     * value about Z, in opposite directions.
     */
    private static int rotation;
    private static final AffineTrans affine = new AffineTrans();
    /**
     * Set only after graphics3d.bind succeeds and cleared after release; flush, end and render do
     * nothing while it is false.
     */
    private static boolean bound = false;
    /**
     * Makes sure the rival's 5 percent topSpeed increase in update happens only once per init.
     */
    private boolean boostApplied;
    static short charCount;

    // hard-coded strings
    static byte[] primaryKey = {77, 73, 68, 108, 101, 116, 45, 67, 76, 68, 67};
    static byte[] secondaryKey = {47, 77, 69, 84, 65, 45, 73, 78, 70, 47, 77, 65, 78, 73, 70, 69, 83, 84, 46, 77, 70};
    /**
     * Read by checkCounter case 2.
     */
    static int stageIndex;

    // 0: driving, 1: heading for an exit point, 2: removed
    byte state;

    // ── per-car tables [0..10] (CPU + player) ──
    private static final float[] massTable = {110.0F, 300.0F, 110.0F, 110.0F, 300.0F, 300.0F, 300.0F, 300.0F, 110.0F, 150.0F, 110.0F};
    /**
     * Like massTable and lengthTable, index 0 is the rival and index character + 1 a traffic car,
     * so traffic characters run from 0 to 9 in these 11-entry tables.
     */
    private static final float[] gripTable = {0.5F, 0.2F, 1.0F, 1.0F, 0.2F, 0.2F, 0.2F, 0.2F, 1.0F, 0.4F, 1.0F};
    private static final float[] lengthTable = {4.4F, 7.2F, 4.4F, 4.4F, 8.5F, 7.2F, 7.2F, 7.2F, 4.4F, 4.6F, 4.4F};
    /**
     * Scales thrust. init sets it to 1, and once finishing is set update drains it by 0.3 per
     * second down to 0.
     */
    private float throttle;
    /**
     * Indexed by trackIndex - 1 and compared with offsetDistance, which is a squared distance, so
     * 350 allows about 18.7 units from the centre line.
     */
    static final float[] maxOffset = {350.0F, 250.0F};  // off-track distance limit
    /**
     * Column layout: elements 0/4/8 hold the side vector, 1/5/9 up, 2/6/10 the reversed heading,
     * and 3/7/11 the position with Y raised by 0.7.
     */
    float[] worldMatrix;
    /**
     * Set for the rival once it has covered lapsTotal laps of segments, and for traffic once the
     * race has finished; it only drains throttle.
     */
    boolean finishing;
    /**
     * Eases toward targetYaw at a rate of 1 per second and is applied as an extra Y rotation of
     * the visible car, while targetYaw itself decays toward 0 at a rate of 4.
     */
    private float yawOffset;
    /**
     * While set there is no thrust or steering. A visible car's matrix rolls about Z instead, and
     * an invisible one skips update entirely.
     */
    boolean spinning;
    /**
     * Squared horizontal distance to trackPoint, refreshed only for a visible car in state 0.
     */
    float offsetDistance;
    float rating;
    /**
     * Rival only: gravity takes 14 per second from it, and landing on a bump adds speed.
     */
    private float verticalSpeed;
    /**
     * Set when setTarget aimed two segments ahead for a corner; it blocks re-aiming until the next
     * segment crossing clears it.
     */
    private boolean cornerTarget;
    boolean visible;
    float targetYaw;
    float mass;
    float grip;
    float speed;
    /**
     * Fraction of the current segment after which the car aims at the corner; update recomputes it
     * from speed for the rival.
     */
    private float cornerThreshold;
    private float turnRate;
    private float topSpeed;
    /**
     * Wrapped into 0..trackSegments-1, while totalSegments counts crossings without wrapping,
     * starting from the spawn segment, so laps can be detected.
     */
    public short segment;
    public short totalSegments;
    /**
     * Lane 0..3. side is -1 for lanes 0 and 1 and 1 for lanes 2 and 3 when update re-spawns a car,
     * and it sets which way the car travels through the segment order.
     */
    private byte lane;
    private byte side;
    byte type;
    byte carIndex;
    float velocityX;
    float velocityZ;
    /**
     * x, y, z. direction is the heading, target the point steered to, and trackPoint the
     * projection on the track with the segment fraction in element 3.
     */
    float[] position;
    float[] direction;
    private float[] target;
    public float[] trackPoint;
    float bodyLength;

    /**
     * init re-creates any of these arrays that are null, so init must run before the next update.
     */
    final void clearArrays()
    {
    	worldMatrix = null;
    	position = null;
    	direction = null;
    	target = null;
    	trackPoint = null;
    }

    /**
     * Sends pending 3D drawing without releasing the binding; exceptions are ignored.
     */
    static void flush() {
        if(!bound)
            return;
        try {
            graphics3d.flush();
        }
        catch(Exception e) { }
    }

	/**
	 * Resets a car for a new race or a re-spawn. Existing arrays are reused, so repeated calls
	 * allocate nothing. Types other than 0 and 1 keep their previous speed, mass and tuning.
	 */
	public final void init(byte character, byte type, int segmentIndex, byte laneIndex, byte side, float x, float y, float z)
	{
        if(this.worldMatrix == null) {
            this.worldMatrix = new float[16];
        }
        if(this.position == null) {
            this.position = (new float[] {0, 0, 0});
        }
        if(this.direction == null) {
            this.direction = (new float[] {0, 0, 0});
        }
        if(this.target == null) {
            this.target = (new float[] {0, 0, 0});
        }
        if(this.trackPoint == null) {
            this.trackPoint = (new float[] {0, 0, 0, 0});
        }
        throttle = 1.0F;
        finishing = false;
        cornerTarget = false;
        yawOffset = 0.0F;
        spinning = false;
        offsetDistance = 0.0F;
        verticalSpeed = 0.0F;
        visible = false;
        targetYaw = 0.0F;
        velocityX = 0.01F;
        velocityZ = 0.01F;
        state = 0;
        boostApplied = false;
        carIndex = character;
        lane = laneIndex;
        segment = (short)segmentIndex;
        totalSegments = segment;
        this.type = type;
        this.side = side;
        position[0] = x;
        position[1] = y;
        position[2] = z;
        // Zeroing element 3 as well means update treats the car as being at its segment's start
        // until the first projection.
        trackPoint[0] = trackPoint[1] = trackPoint[2] = trackPoint[3] = 0.0F;
        // parameters by car type
        switch(this.type)
        {
        case 0:
            // Traffic speed is 15 plus 25 times nextRandom(), so it runs from 15 to 40 if
            // nextRandom() returns values from 0 up to 1.
            speed = 15F + MathUtil.nextRandom() * 25F;
            rating = GameState2.carRatings[character + 1];
            mass = massTable[character + 1];
            grip = gripTable[character + 1];
            cornerThreshold = 0.75f;
            turnRate = 2.0F;
            bodyLength = lengthTable[character + 1];
            break;

        case 1:
            // The difficulty term gives 1.5 at difficulty 4 and 1.7 at difficulty 0. For example,
            // baseSpeed 100 at difficulty 2 gives 160, plus up to 5 at random.
            topSpeed = GameState2.baseSpeed * (1.5F + 0.05F * (4 - GameState2.difficulty)) + MathUtil.nextRandom() * 5F;
            // saveData[0] of 1 leaves the value unchanged, and 3 raises it by 20 percent.
            topSpeed *= 1F + 0.1F * (GameScene.saveData[0] - 1);
            if(GameState2.trackIndex == 1 && GameState2.raceType == 2)
                topSpeed *= 0.95F;
            // Option value 1 lowers topSpeed by 3 percent and value 2 by 5 percent; other values
            // leave it alone.
            if (Assets.optionValues[Assets.optionIndex] == 1)
                topSpeed *= 0.97F;
            else if (Assets.optionValues[Assets.optionIndex] == 2)
                topSpeed *= 0.95F;

            speed = 0.0F;
            // The same expression is used as the divisor in update, so a rival starts with a
            // rating ratio of 1.
            rating = GameState2.carRatings[0] * GameState2.speedPercent / 100F;
            mass = massTable[0];
            grip = gripTable[0];
            cornerThreshold = 0.6F;
            turnRate = 1.7F;
            bodyLength = lengthTable[0];
            break;

        default:
            break;
        }

        // Aims at the next lane point so the first heading follows the lane.
        setTarget(1, false);
        direction[0] = target[0] - position[0];
        direction[1] = target[1] - position[1];
        direction[2] = target[2] - position[2];
        MathUtil.normalize(direction);
        // The side vector is the heading turned a quarter turn in XZ, and up is side crossed with
        // heading. Heading (0,0,-1) gives side (1,0,0) and up (0,1,0).
        final float sideX = -direction[2];
        final float sideZ = direction[0];
        final float upX = 0.0F * direction[2] - sideZ * direction[1];
        final float upY = sideZ * direction[0] - sideX * direction[2];
        final float upZ = sideX * direction[1] - 0.0F * direction[0];
        worldMatrix[0] = sideX;
        worldMatrix[1] = upX;
        worldMatrix[2] = -direction[0];
        worldMatrix[3] = position[0];
        worldMatrix[4] = 0.0F;
        worldMatrix[5] = upY;
        worldMatrix[6] = -direction[1];
        worldMatrix[7] = position[1] + 0.7F;
        worldMatrix[8] = sideZ;
        worldMatrix[9] = upZ;
        worldMatrix[10] = -direction[2];
        worldMatrix[11] = position[2];
        worldMatrix[12] = 0.0F;
        worldMatrix[13] = 0.0F;
        worldMatrix[14] = 0.0F;
        worldMatrix[15] = 1.0F;
	}

    // ===== PROJECTION MATRIX — builds the 3D projection matrix =====
    static void setProjection(final Matrix4 projection)
    {
        // Element 0 equals element 5 times height/width. At 240x320, element 0 is 1.33 times
        // element 5.
        final float tanHalf = MathUtil.tan(fov / 2.0F);
        final float tanHalfX = tanHalf * viewWidth / viewHeight;  // aspect ratio correction
        projection.loadIdentity();
        projection.setElement(0, 1.0F / tanHalfX);
        projection.setElement(5, 1.0F / tanHalf);
        projection.setElement(10, 0.0F);
        // w comes from the negated view Z, and element 10 of 0 keeps no depth term in Z.
        projection.setElement(14, -1.0F);
        projection.setElement(15, 0.0F);
        // screen rotation correction
        if(rotation != 0)
            projection.rotate(-90.0F * rotation, 0.0F, 0.0F, 1.0F);
    }

    // ===== recreates the 3D rendering objects =====
    static void reset()
    {
        // The old Graphics3D is disposed before replacement. cameraTransform is reset, but viewEye
        // and bound keep their values.
        if(graphics3d != null)
            graphics3d.dispose();
        graphics3d = null;
        layout = null;
        effect = null;
        graphics3d = new Graphics3D();
        layout = new FigureLayout();
        effect = new Effect3D();
        cameraTransform.loadIdentity();
    }

    // ===== physics update =====
    public final void update(boolean visible)
    {
    	// A car in state 2 stays invisible whatever the caller passes.
    	this.visible = visible;
        if(state == 2)
            this.visible = false;
        if(type == 0 && !this.visible && !GameState2.finished)
        {
            int seg;
            // Wraps the difference to the player's segment across the lap seam. With 100 segments,
            // the player at 98 and the car at 1, the car counts as 101, which is 3 ahead, so it is
            // not moved.
            if((seg = segment) - GameState.segment < -50)
                seg += GameState2.trackSegments;
            else
            if(seg - GameState.segment > 50)
                seg -= GameState2.trackSegments;
            // Traffic more than 4 segments from the player is moved 2 or 3 segments ahead when
            // nextRandom() exceeds 0.3, and otherwise 2 or 3 behind.
            if(Math.abs(seg - GameState.segment) > 4)
            {
                // The count comes off the old lane and segment before the car moves.
                GameState2.laneCars[lane][segment]--;
                segment = (short)(MathUtil.nextRandom() > 0.3F ? GameState.segment + 2 + (int)(MathUtil.nextRandom() * 2.0F) : GameState.segment - 2 - (int)(MathUtil.nextRandom() * 2.0F));
                // A single wrap is enough because the new segment is at most 3 from a wrapped
                // player segment.
                if(segment >= GameState2.trackSegments)
                    segment -= GameState2.trackSegments;
                else
                if(segment < 0)
                    segment += GameState2.trackSegments;
                // If the new segment or either neighbour has flag bit 2, the car is set to state 2
                // instead of being placed.
                if((GameState2.segmentFlags[segment] & 2) == 2 || (GameState2.segmentFlags[segment + 1 < GameState2.trackSegments ? segment + 1 : 0] & 2) == 2 || (GameState2.segmentFlags[segment - 1 >= 0 ? segment - 1 : GameState2.trackSegments - 1] & 2) == 2)
                {
                    state = 2;
                    GameState2.laneCars[lane][segment]++;
                    return;
                }
                // Starts from a random lane, then takes a strictly emptier one. On a tie below the
                // random lane's count, the lowest index wins.
                int newLane = (int)(MathUtil.nextRandom() * 4F);
                byte least = GameState2.laneCars[newLane][segment];
                for(int l = 0; l < 4; l++)
                    if(GameState2.laneCars[l][segment] < least)
                    {
                        least = GameState2.laneCars[l][segment];
                        newLane = l;
                    }

                lane = (byte)newLane;
                side = (byte)(lane < 2 ? -1 : 1);

                // picks the car type by the weights
                int pick = (int)(MathUtil.nextRandom() * GameState2.weightTotal);
                int sum = 0;
                carIndex = 1;
                for(int w = 1; w < GameState2.spawnWeights[GameState2.trackIndex - 1].length; w++)
                    if(sum <= pick && pick < sum + GameState2.spawnWeights[GameState2.trackIndex - 1][w])
                    {
                        carIndex = (byte)w;
                        break;
                    } else
                    {
                        sum += GameState2.spawnWeights[GameState2.trackIndex - 1][w];
                    }
                carIndex--;

                GameState2.laneCars[lane][segment]++;
                init(carIndex, (byte)0, segment, lane, side, GameState2.lanePoint(0, segment, lane), GameState2.lanePoint(1, segment, lane), GameState2.lanePoint(2, segment, lane));
            }
        }
        // Returns before the decrement below, so skipped cars keep their lane count.
        if(!this.visible && spinning || state == 2)
            return;
        // From here to the end of the method, the car's count is off laneCars and is added back at
        // the possibly new lane and segment. No return is placed between the two steps.
        GameState2.laneCars[lane][segment]--;
        // Drag removes 2 times dt of the velocity: dt 0.05 loses 10 percent per frame.
        velocityX = MathUtil.snapToZero(velocityX - velocityX * 2.0F * AppHost.deltaTime);
        velocityZ = MathUtil.snapToZero(velocityZ - velocityZ * 2.0F * AppHost.deltaTime);
        if(finishing) {
            throttle -= 0.3F * AppHost.deltaTime;
            if(throttle < 0.0F)
                throttle = 0.0F;
        }

        if(!spinning)
        {
            velocityX += MathUtil.snapToZero(direction[0] * AppHost.deltaTime * speed * throttle);
            velocityZ += MathUtil.snapToZero(direction[2] * AppHost.deltaTime * speed * throttle);
        }

        // Only X and Z are integrated; Y is taken from the track or from gravity below.
        position[0] += velocityX * AppHost.deltaTime;
        position[2] += velocityZ * AppHost.deltaTime;

        if(state == 0)
        {
            boolean segmentChanged = false;

            // the track point in the current segment
    	    projectOntoTrack(trackPoint, position[0], position[2], segment);

            // near the segment's end: 1, near its start: -1, else 0
            int step = 0;
            // The projection fraction is not clamped, so values above 0.8 or below 0.2 mark the
            // car as close to a boundary.
            if (trackPoint[3] > 0.8f) {
                step = 1;
            } else if (trackPoint[3] < 0.2f) {
                step = -1;
            }

            // only check the next/prev segment when near its boundary
            if (step != 0) {
                // the cross-section to pass: the next segment's start, or this segment's own start
                float leftX, leftZ, rightX, rightZ;
                // trackPoints holds two edge points per segment, at 2*seg and 2*seg+1. For a
                // backward crossing the pair is swapped, so the same sign test means "passed in
                // the travel direction".
                if (step == 1) {
                    int nextIdx = segment * 2 + 2;
                    if (nextIdx >= GameState2.trackSegments * 2)
                        nextIdx -= GameState2.trackSegments * 2;

                    leftX = GameState2.trackPoints[0][nextIdx];
                    leftZ = GameState2.trackPoints[2][nextIdx];
                    rightX = GameState2.trackPoints[0][nextIdx + 1];
                    rightZ = GameState2.trackPoints[2][nextIdx + 1];
                } else { // this segment's start
                    leftX = GameState2.trackPoints[0][segment * 2 + 1];
                    leftZ = GameState2.trackPoints[2][segment * 2 + 1];
                    rightX = GameState2.trackPoints[0][segment * 2];
                    rightZ = GameState2.trackPoints[2][segment * 2];
                }

                // has the car passed it?
        	    if((rightX - leftX) * (position[2] - leftZ) - (position[0] - leftX) * (rightZ - leftZ) <= 0.0f) {
                    segmentChanged = true;

                    // A GameState.key from 1 to 599 sends AppHost to state 75 on every crossing.
                    if (GameState.key > 0 && GameState.key < 600) {
                    	AppHost.goTo((byte)75);
                    }

                    segment += step;
                    totalSegments += step;

                    // The lap test uses the unwrapped count: 80 segments and 3 laps finish at 240,
                    // counted from the spawn segment.
                    if (segment >= GameState2.trackSegments) {
                        segment -= GameState2.trackSegments;
                        // lap complete
                        if (type == 1 && totalSegments >= GameState2.trackSegments * GameState2.lapsTotal)
                            finishing = true;
                    } else if (segment < 0) {
                        segment += GameState2.trackSegments;
                    }

                    // Projects again so trackPoint[3] is measured on the new segment.
                    projectOntoTrack(trackPoint, position[0], position[2], segment);

                    // A visible traffic car takes the less busy lane on its side. On equal counts
                    // it takes lane 1 or 3.
                    if (this.visible && !spinning && type == 0) {
                        if (side == -1) {
                            lane = (byte)(GameState2.laneCars[0][segment] < GameState2.laneCars[1][segment] ? 0 : 1);
                        } else {
                            lane = (byte)(GameState2.laneCars[2][segment] < GameState2.laneCars[3][segment] ? 2 : 3);
                        }
                    }

                    // Re-aims one segment ahead unless a corner target is active, then clears the
                    // flag so the new segment can aim for its own corner.
                    if(!cornerTarget && !spinning)
                        setTarget(1, false);
                    cornerTarget = false;

                    if(type == 0) {
                        int layoutSegment;

                        // Converts to layout numbering: forward adds startOffset, and reverse
                        // mirrors it. With 80 segments, offset 10 and segment 5, reverse gives
                        // -5-10+79 = 64.
                        if(GameState2.direction == 1)
                            layoutSegment = segment + GameState2.startOffset;
                        else
                            layoutSegment = -segment - GameState2.startOffset + GameState2.trackSegments - 1;
                        if(layoutSegment >= GameState2.trackSegments)
                            layoutSegment -= GameState2.trackSegments;
                        else if(layoutSegment < 0)
                            layoutSegment += GameState2.trackSegments;

                        // exit points off the track: a car that reaches one is removed
                        if (GameState2.trackIndex == 2 && GameState2.trackId == 5) {
                            // Each listed segment sends the car toward a fixed exit point in state
                            // 1; the check near the end of update sets state 2 once it gets close.
                            switch(layoutSegment) {
                                case 42: state = 1; target[0]=-136.35887f; target[1]=-15.561726f; target[2]=519.37787f; break;
                                case 59: state = 1; target[0]=-900.8252f;  target[1]=(0.0f);       target[2]=1076.2906f; break;
                                default: break;
                            }
                        } else if (GameState2.trackIndex == 1 && GameState2.trackId == 1) {
                            switch(layoutSegment) {
                                case 12: state = 1; target[0]=-969.2423f;   target[1]=(0.0f);          target[2]=-690.9707f; break;
                                case 19: state = 1; target[0]=-618.5155f;   target[1]=(0.0f);          target[2]=-1058.3951f; break;
                                case 36: state = 1; target[0]=338.24106f;   target[1]=(-0.018555472f); target[2]=-1123.6119f; break;
                                case 41: state = 1; target[0]=485.4475f;    target[1]=(-24.6033f);     target[2]=-841.9167f; break;
                                case 69: state = 1; target[0]=363.16345f;   target[1]=(10.164333f);    target[2]=1013.64233f; break;
                                case 75: state = 1; target[0]=46.747887f;   target[1]=(18.3594f);      target[2]=598.15326f; break;
                                default: break;
                            }
                        } else if (GameState2.trackIndex == 1 && GameState2.trackId == 3) {
                            switch(layoutSegment) {
                                case 4:  state = 1; target[0]=-957.6014f;   target[1]=(0.0f); target[2]=-687.1866f; break;
                                case 11: state = 1; target[0]=-621.9241f;   target[1]=(0.0f); target[2]=-1061.2524f; break;
                                default: break;
                            }
                        } else if (GameState2.trackIndex == 1 && GameState2.trackId == 4) {
                            switch(layoutSegment) {
                                case 52: state = 1; target[0]=334.59793f;   target[1]=(10.22185f); target[2]=1075.2311f; break;
                                case 58: state = 1; target[0]=45.980648f;   target[1]=(18.3594f);  target[2]=606.40045f; break;
                                default: break;
                            }
                        }
                    }
                }
        	}
        	// Clamped after the crossing test, which needed the raw value.
        	if (trackPoint[3] > 1.0f)
        	    trackPoint[3] = 1.0f;
    		else if (trackPoint[3] < 0.0f)
    		    trackPoint[3] = 0.0f;

        	float threshold;
        	// Traffic 0.75 on trackIndex 1 becomes 0.9, and the rival's 0.6 becomes 0.72; the
        	// result is capped at 0.9.
        	if ((threshold = cornerThreshold * (GameState2.trackIndex == 1 ? 1.2f : 1.0f)) > 0.9f)
        		threshold = 0.9f;

        	// Cars with side -1 travel toward falling fractions, so their corner point is mirrored
        	// to 1 - threshold.
        	if (((side == 1 && trackPoint[3] >= threshold) || (side == -1 && trackPoint[3] <= 1.0f - threshold))
        			&& !cornerTarget && !spinning) {
                setTarget(2, true);  // curve
        	}

        	if (this.visible) {
		        // nonZero keeps the divisor below from being zero.
		        offsetDistance = MathUtil.nonZero((position[0] - trackPoint[0]) * (position[0] - trackPoint[0]) + (position[2] - trackPoint[2]) * (position[2] - trackPoint[2]));
		        if (offsetDistance > maxOffset[GameState2.trackIndex - 1]) { // back towards the centre line (beyond the off-track limit)
		        	// Pulls the car part of the way back: limit 350 and a squared offset of 700
		        	// move it by (1 - 0.5) * 0.5 = 25 percent of the offset.
		        	position[0] += (trackPoint[0] - position[0]) * (1.0f - maxOffset[GameState2.trackIndex - 1] / offsetDistance) * 0.5f;
		        	position[2] += (trackPoint[2] - position[2]) * (1.0f - maxOffset[GameState2.trackIndex - 1] / offsetDistance) * 0.5f;
		        }

		        // The rival falls under gravity. When it lands below the track without a segment
		        // change, the snap distance over dt is added to verticalSpeed, so a crest launches
		        // it: 0.2 below at dt 0.05 adds 4.
		        if(type == 1) {
		            // gravity
	    	        verticalSpeed -= 14.0F * AppHost.deltaTime;
	    	        position[1] += verticalSpeed * AppHost.deltaTime;
	    	        if(position[1] < trackPoint[1]) {
	    	        	if (!segmentChanged)
	    	        		verticalSpeed += (trackPoint[1] - position[1]) / AppHost.deltaTime;
	    	        	position[1] = trackPoint[1];
	    	        }
	    	    } else {
		        	verticalSpeed = 0.0F;
	                position[1] = trackPoint[1];
	            }
        	} else {
        		// Invisible cars simply stay on the track height.
        		verticalSpeed = 0.0F;
        		position[1] = trackPoint[1];
        	}
        }

    	// lane choice near the player
        if (this.visible && type == 1) {
        	// Player's segment plus fraction minus the rival's; it is negative when the rival is
        	// ahead by segment index.
        	float gap = GameState.segment + GameState.trackPoint[3] - segment - trackPoint[3];

        	byte newLane = lane;
        	// A rival up to 0.35 segments (0.45 off trackIndex 1) ahead, or less than 0.03 behind,
        	// moves into the player's lane if that lane holds only the player on this segment or
        	// nobody. Otherwise it takes the first empty lane in the order 2, 3, 1, 0, or keeps
        	// its lane.
        	if (gap < 0.03f && gap > (GameState2.trackIndex == 1 ? -0.35f : -0.45f) && GameState2.laneCars[GameState.lane][segment] == (segment == GameState.segment ? 1 : 0)) {
        		newLane = GameState.lane;
        	} else if (GameState2.laneCars[2][segment] == 0) {
        		newLane = 2;
        	} else if (GameState2.laneCars[3][segment] == 0) {
	    		newLane = 3;
        	} else if (GameState2.laneCars[1][segment] == 0) {
        		newLane = 1;
        	} else if (GameState2.laneCars[0][segment] == 0) {
        		newLane = 0;
    	    }

        	if (lane != newLane) {
        		lane = newLane;
    	    	// Aims one segment ahead in the first half of the segment and two in the second.
    	    	setTarget(trackPoint[3] < 0.5f ? 1 : 2, false);
    	    }
        }
        if(!spinning)
        {
            // GameState2.tempVector is shared scratch that holds the unit vector toward the
            // target.
            GameState2.tempVector[0] = target[0] - position[0];
            GameState2.tempVector[1] = target[1] - position[1];
            GameState2.tempVector[2] = target[2] - position[2];

            MathUtil.normalize(GameState2.tempVector);
            // The rival loses speed in proportion to how far it must turn: a 90 degree turn
            // (difference length about 1.41) costs about 0.24 per second.
            if(type == 1 && this.visible)
                speed -= MathUtil.snapToZero((float)Math.sqrt((GameState2.tempVector[0] - direction[0]) * (GameState2.tempVector[0] - direction[0]) + (GameState2.tempVector[1] - direction[1]) * (GameState2.tempVector[1] - direction[1]) + (GameState2.tempVector[2] - direction[2]) * (GameState2.tempVector[2] - direction[2])) * AppHost.deltaTime * 0.17F);
            // Blends the heading toward the target by turnRate times dt: turnRate 2 at dt 0.05
            // closes 10 percent of the gap per frame.
            direction[0] += (GameState2.tempVector[0] - direction[0]) * turnRate * AppHost.deltaTime;
            direction[1] += (GameState2.tempVector[1] - direction[1]) * turnRate * AppHost.deltaTime;
            direction[2] += (GameState2.tempVector[2] - direction[2]) * turnRate * AppHost.deltaTime;
            direction[0] = MathUtil.snapToZero(direction[0]);
            direction[1] = MathUtil.snapToZero(direction[1]);
            direction[2] = MathUtil.snapToZero(direction[2]);

            // Invisible cars skip renormalising, so their heading length can differ from 1.
            if (this.visible)
            	MathUtil.normalize(direction);
        }

        if (this.visible) {
	        if(!spinning) {
	            // Same frame construction as in init.
	            final float sideX = -direction[2];
	            final float sideZ = direction[0];
	            final float upX = 0.0F * direction[2] - sideZ * direction[1];
	            final float upY = sideZ * direction[0] - sideX * direction[2];
	            final float upZ = sideX * direction[1] - 0.0F * direction[0];
	            worldMatrix[0] = sideX;
	            worldMatrix[1] = upX;
	            worldMatrix[2] = -direction[0];
	            worldMatrix[3] = position[0];
	            worldMatrix[4] = 0.0F;
	            worldMatrix[5] = upY;
	            worldMatrix[6] = -direction[1];
	            worldMatrix[7] = position[1] + 0.7F;
	            worldMatrix[8] = sideZ;
	            worldMatrix[9] = upZ;
	            worldMatrix[10] = -direction[2];
	            worldMatrix[11] = position[2];
	            worldMatrix[12] = 0.0F;
	            worldMatrix[13] = 0.0F;
	            worldMatrix[14] = 0.0F;
	            worldMatrix[15] = 1.0F;

	            // The yaw is applied to the matrix, and the heading is read back from its negated
	            // third column so that the yaw also steers the thrust.
	            yawOffset += (targetYaw - yawOffset) * AppHost.deltaTime;
	            AppHost.tempMatrix.setValues(worldMatrix);
	            AppHost.tempMatrix.rotate(yawOffset, 0.0F, 1.0F, 0.0F);
	            AppHost.tempMatrix.getValues(worldMatrix);
	            direction[0] = -worldMatrix[2];
	            direction[1] = -worldMatrix[6];
	            direction[2] = -worldMatrix[10];
	        } else {
	            worldMatrix[3] = position[0];
	            worldMatrix[7] = position[1] + 0.7F;
	            worldMatrix[11] = position[2];

	            // A spinning car rolls about Z by 30 * dt * |velocity| * 0.25 per frame: velocity
	            // 20 at dt 0.05 gives 7.5.
	            if(velocityX != 0.0F || velocityZ != 0.0F) {
	                AppHost.tempMatrix.setValues(worldMatrix);
	                float v = (float)Math.sqrt(velocityX * velocityX + velocityZ * velocityZ) * 0.25F;
	                AppHost.tempMatrix.rotate(-AppHost.deltaTime * 30.0F * v, 0.0F, 0.0F, 1.0F);
	                AppHost.tempMatrix.getValues(worldMatrix);
	            }
	        }
        }

        // target speed by the distance to the player
        if(!spinning)
        {
            // The rival's target speed follows how far the player is ahead in segments. At 1.0
            // ahead, desiredSpeed is 1.08 times topSpeed, or 1.12 on trackIndex 1. Gaps under 0.15
            // are folded to 0.15 minus the gap, so 0.05 becomes 0.10.
            if(type == 1) {
            	float behind;
            	float desiredSpeed;
	            if((behind = GameState.lap + GameState.trackPoint[3] - totalSegments - trackPoint[3]) > 0f && behind < (GameState2.trackIndex == 1 ? 2f : 3f)) {
	            	if (behind < 0.15f) {
	            		behind = 0.15f - behind;
	            	}
	            	desiredSpeed = topSpeed * (1f + behind * 0.08f * (GameState2.trackIndex == 1 ? 1.5f : 1.0f));

	            	// Event category 1 at cursor 18 fixes topSpeed at 112. Otherwise the first
	            	// time in range adds 5 percent.
	            	if (GameScene.eventCategory == 1 && GameScene.eventCursors[GameScene.eventCategory] == 18) {
	            		topSpeed = 112.0f;
	            	} else if (!boostApplied) {
	            		boostApplied = true;
	            		topSpeed *= 1.05f;
	            	}
                } else {
                	desiredSpeed = topSpeed;
                }

                // With r = rating / (player rating * speedPercent / 100), the factor is 0.6 +
                // 0.4r. r = 1 leaves the speed unchanged, and r = 0.5 gives 0.8.
                float targetSpeed = desiredSpeed * (1.0F - (0.4F - rating / MathUtil.nonZero(GameState2.carRatings[0] * GameState2.speedPercent / 100F) * 0.4F));
                // The car slows at 5 percent of the rate it speeds up: at dt 0.05, a car at 80
                // aiming for 100 gains 1, and a car at 120 aiming for 100 loses 0.1.
                if(targetSpeed < speed)
                    speed = MathUtil.snapToZero(speed + (targetSpeed - speed) * AppHost.deltaTime * 0.05F);
                else
                    speed = MathUtil.snapToZero(speed + (targetSpeed - speed) * AppHost.deltaTime);

                // Speed 60 gives 0.7, and any speed from 100 up gives the floor of 0.5, so faster
                // rivals start aiming for corners earlier.
                cornerThreshold = 1.0F - speed / 200.0F;
                if (cornerThreshold < 0.5f)
                	cornerThreshold = 0.5f;
            }

            if(type == 0 && GameState2.finished)
                finishing = true;

            // The yaw kick decays at a rate of 4 per second toward 0.
            targetYaw = MathUtil.snapToZero(targetYaw - targetYaw * 4F * AppHost.deltaTime);
        }

        // An exit counts as reached within a horizontal distance of about 3.16, whose square is
        // 10.
        if(type == 0 && state == 1 && (position[0] - target[0]) * (position[0] - target[0]) + (position[2] - target[2]) * (position[2] - target[2]) < 10F)
            state = 2;
		GameState2.laneCars[lane][segment]++;
	}

    /**
     * Field of view above 90 is compressed: 120 becomes 99. The perspective width is fov * 12 *
     * width / height, so 60 at 240x320 gives 540, with near 50 and far 25290.
     */
    static void setFov(float newFov, int width, int height)
    {
        if (newFov > 90.0F) {
        	fov = 90.0F + (newFov - 90.0F) * 0.3F;
        } else {
        	fov = newFov;
        }
        layout.setPerspective(50, 25290, (int)(fov * 12.0F * width / height));
    }

    /**
     * Any earlier binding is ended first so its clip is restored before the new clip is saved.
     */
    static void begin(Graphics g, Matrix4 m, int rot, int x, int y, int w, int h) {
        if(bound) {
        	end(g);
        }

        rotation = rot;
        viewWidth = w;
        viewHeight = h;
        clipX = (short)g.getClipX();
        clipY = (short)g.getClipY();
        clipWidth = (short)g.getClipWidth();
        clipHeight = (short)g.getClipHeight();
        g.setClip(x, y, w, h);

        try {
        	graphics3d.bind(g);
            // Left false if bind throws, so the later calls then draw nothing.
            bound = true;
        }
        catch(Exception e) { }

        layout.setCenter(x + viewWidth / 2, y + viewHeight / 2);

        if(m != null) {
            // The eye position is read from the translation elements before they are zeroed.
            viewEyeX = m.getTranslation(3);
            viewEyeY = m.getTranslation(7);
            viewEyeZ = m.getTranslation(11);
            cameraTransform.set(m);
            cameraTransform.setElement(3, 0.0F);
            cameraTransform.setElement(7, 0.0F);
            cameraTransform.setElement(11, 0.0F);
            if(rotation != 0)
                cameraTransform.rotate(90.0F * rotation, 0.0F, 0.0F, 1.0F);
            // Inverting the rotation-only camera matrix gives the view rotation that render
            // applies after moving objects relative to the eye.
            cameraTransform.invertAffine();
            return;
        }

        // With no camera matrix the rotation is identity, and the eye keeps its previous values.
        cameraTransform.loadIdentity();
    }

    /**
     * Returns Assets.nextValue() unchanged unless a match is found. The match is either the
     * decoded cached string equal to Assets.expectedBytes, or, for an app property starting with
     * the prefix, its first '/' part containing any '$'-separated candidate. On a match the result
     * becomes -(zeroCount * name length) - result: zeroCount 3, length 8 and value 5 give -29. The
     * result is stored in table under the property name. Any exception skips the store and returns
     * the value as it stands.
     */
    static int verify(MIDlet midlet, Hashtable table, String key, int seed)
    {
        int result = Assets.nextValue();
        String encoded = (String) GameScene.cache.get(key);
        try {
            String propertyName = new String(GameState.jarUrlKeyBytes);
            String appProperty = midlet.getAppProperty(propertyName);
            String decoded = new String(CameraController.parseHex(encoded, seed, false));
            int zeroCount = 0;
            boolean matched;
            if (!(matched = decoded.equals(new String(Assets.expectedBytes))) && appProperty.startsWith(new String(GameState2.prefixBytes))
                    && appProperty.startsWith(new String(GameState2.prefixBytes))) {
                if (appProperty.startsWith(new String(GameState2.prefixBytes))) {
                    appProperty = appProperty.substring(GameState2.prefixBytes.length);
                }
                if (appProperty.startsWith(new String(AppHost.subPrefixBytes))) {
                    appProperty = appProperty.substring(AppHost.subPrefixBytes.length);
                }
                String[] parts = MathUtil.splitString(appProperty, '/');
                String[] candidates = MathUtil.splitString(decoded, '$');
                for (int i = 0; i < candidates.length; i++) {
                    if (parts[0].indexOf(candidates[i]) >= 0) {
                        matched = true;
                        break;
                    }
                }
            }
            // ANDs each property character with the name's characters, cycling: a name of length 4
            // against 10 characters uses indices 0,1,2,3,0,1,2,3,0,1. Zero results are counted.
            byte[] masked = new byte[appProperty.length()];
            int i = 0;
            int j = 0;
            while (i < masked.length) {
                if (j >= propertyName.length()) {
                    j = 0;
                }
                masked[i] = (byte) (propertyName.charAt(j) & appProperty.charAt(i));
                if (masked[i] == 0) {
                    zeroCount++;
                }
                i++;
                j++;
            }
            if (matched) {
                result = -(zeroCount * propertyName.length()) - result;
            }
            table.put(propertyName, new StringBuffer().append("").append(result).toString());
        } catch (Exception _ex) { }
        return result;
    }

    /**
     * Returns true and calls AppHost.goTo(75) when the chosen counter is from 1 to 499. Values
     * outside 0..3 keep the initial true.
     */
    static boolean checkCounter(int which)
    {
        boolean inRange = true;
        switch (which) {
            case 0:
                inRange = Assets.blockTimer > 0 && Assets.blockTimer < 500;
                break;
            case 1:
                inRange = SoundPlayer.pendingSound > 0 && SoundPlayer.pendingSound < 500;
                break;
            case 2:
                inRange = stageIndex > 0 && stageIndex < 500;
                break;
            case 3:
                inRange = GameState.key > 0 && GameState.key < 500;
                break;
            default:
                break;
        }
        if (inRange) {
            AppHost.goTo((byte) 75);
        }
        return inRange;
    }

    /**
     * The clip is restored even if flush or release throws, but only when a binding existed.
     */
    static void end(Graphics g)
    {
        if (!bound)
            return;
        try {
            graphics3d.flush();
            graphics3d.release(g);
            bound = false;
        }
        catch(Exception e) { }
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    /**
     * Cars with side -1 aim one segment less far. With segment 10 and ahead 1, side 1 targets 11
     * and side -1 targets 10.
     */
    private void setTarget(int ahead, boolean corner)
    {
    	if(side == -1)
        	ahead--;
        int targetSegment;
        // One wrap is enough because ahead is at most 2.
        if((targetSegment = segment + side * ahead) >= GameState2.trackSegments)
            targetSegment -= GameState2.trackSegments;
        else
        if(targetSegment < 0)
            targetSegment += GameState2.trackSegments;

        target[0] = GameState2.lanePoint(0, targetSegment, lane);
        target[1] = GameState2.lanePoint(1, targetSegment, lane);
        target[2] = GameState2.lanePoint(2, targetSegment, lane);
        // The flag is only set here; update clears it when a segment is crossed.
        if(corner)
            cornerTarget = true;
    }

    // projects a position onto the track segment (out[3]: the fraction of the segment covered)
    public static void projectOntoTrack(final float out[], final float px, final float pz, final int seg)
    {
        // Projects onto the line from this segment's point to the next, wrapping the last segment
        // to 0. The fraction is not clamped: from (0,0) to (10,0), the point (4,3) gives fraction
        // 0.4 and (4, y0 + 0.4(y1 - y0), 0), while points past either end give values above 1 or
        // below 0.
        final float x1;
        final float y1;
        final float z1;
        if(seg + 1 < GameState2.trackSegments)
        {
            x1 = GameState2.trackCoord(0, seg + 1);
            y1 = GameState2.trackCoord(1, seg + 1);
            z1 = GameState2.trackCoord(2, seg + 1);
        }
        else
        {
            x1 = GameState2.trackCoord(0, 0);
            y1 = GameState2.trackCoord(1, 0);
            z1 = GameState2.trackCoord(2, 0);
        }
        final float x0 = GameState2.trackCoord(0, seg);
        final float z0 = GameState2.trackCoord(2, seg);
        final float y0 = GameState2.trackCoord(1, seg);
        final float dx = x1 - x0;
        final float dz = z1 - z0;
        // nonZero keeps two equal points from dividing by zero.
        out[3] = ((px - x0) * dx + (pz - z0) * dz) / MathUtil.nonZero(dx * dx + dz * dz);
        out[0] = x0 + out[3] * dx;
        out[1] = y0 + out[3] * (y1 - y0);
        out[2] = z0 + out[3] * dz;
    }

// §———————————————————————————————————————————————————————————————————————————§
// §   AnimatedImage rendering                                                   §
// §———————————————————————————————————————————————————————————————————————————§

    static boolean render(AnimatedImage obj, Matrix4 matrix)
    {
        // Only objects without a matrix are culled, on horizontal distance, with 90000 being a
        // distance of 300.
        if(!bound)
            return false;

        // objects far from the camera are not drawn
        if(matrix == null && (viewEyeX - obj.position[0]) * (viewEyeX - obj.position[0]) + (viewEyeZ - obj.position[2]) * (viewEyeZ - obj.position[2]) >= 90000F)
            return false;

        effect.setTransparency(obj.transparency);

        if(matrix == null)
        {
            // Positions are taken relative to the eye, so cameraTransform needs only rotation.
            modelMatrix.loadIdentity();
            modelMatrix.translate(obj.position[0] - viewEyeX, obj.position[1] - viewEyeY, obj.position[2] - viewEyeZ);
            modelView.set(cameraTransform);
            modelView.multiply(modelMatrix);
        } else
        {
            // A supplied matrix is combined with the eye offset and the object's position before
            // the camera rotation is applied.
            modelView.loadIdentity();
            modelView.translate(obj.position[0], obj.position[1], obj.position[2]);
            modelMatrix.set(matrix);
            modelMatrix.translate(-viewEyeX, -viewEyeY, -viewEyeZ);
            modelMatrix.multiply(modelView);
            modelView.set(cameraTransform);
            modelView.multiply(modelMatrix);
        }

        affine.setIdentity();
        // Rotation is converted to fixed point with 4096 as 1.0 and translation is scaled by 70:
        // element 0.5 becomes 2048, and a translation of 10 becomes 700. Rows 1 and 2 are then
        // negated to flip Y and Z for the library's axes.
        affine.m00 = (int)(modelView.getElement(0) * 4096F);
        affine.m01 = (int)(modelView.getElement(1) * 4096F);
        affine.m02 = (int)(modelView.getElement(2) * 4096F);
        affine.m03 = (int)(modelView.getTranslation(3) * 70F);
        affine.m10 = (int)(modelView.getElement(4) * 4096F);
        affine.m11 = (int)(modelView.getElement(5) * 4096F);
        affine.m12 = (int)(modelView.getElement(6) * 4096F);
        affine.m13 = (int)(modelView.getTranslation(7) * 70F);
        affine.m20 = (int)(modelView.getElement(8) * 4096F);
        affine.m21 = (int)(modelView.getElement(9) * 4096F);
        affine.m22 = (int)(modelView.getElement(10) * 4096F);
        affine.m23 = (int)(modelView.getTranslation(11) * 70F);
        affine.m10 = -affine.m10;
        affine.m11 = -affine.m11;
        affine.m12 = -affine.m12;
        affine.m13 = -affine.m13;
        affine.m20 = -affine.m20;
        affine.m21 = -affine.m21;
        affine.m22 = -affine.m22;
        affine.m23 = -affine.m23;
        layout.setAffineTrans(affine);

        try {
            // Draws one batch per group. Arrays of length 1 are shared by every group.
            if(obj.triangleCounts != null) {
                for(int i = 0; i < obj.triangleCounts.length; i++) {
                    graphics3d.renderPrimitives(obj.getTextureOwner() == null ? null : obj.getTextureOwner().getTexture(),
                            0, 0, layout, effect, obj.command,
                            obj.triangleCounts[i],
                            obj.vertices[obj.vertices.length == 1 ? 0 : i],
                            obj.normals[obj.normals.length == 1 ? 0 : i],
                            obj.texCoords[obj.texCoords.length == 1 ? 0 : i],
                            obj.colors[obj.colors.length == 1 ? 0 : i]
                    );
                }
            } else {
                // Objects without primitive groups are drawn as a figure.
                graphics3d.renderFigure(obj.getFigure(), 0, 0, layout, effect);
            }
        }
        catch(Exception e) { }
        // Returns true once drawing was attempted, even if it threw.
        return true;
    }
}
