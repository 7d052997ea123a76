/*
 * Simulates the player's car on a closed track built from segments. Each frame, update turns key
 * state into nitro, gear, throttle, brake and steering, runs updatePhysics to integrate a flat
 * two-axis model, and tracks distance driven. moveCar projects a position onto the track
 * centreline to work out segment, lap, lane, surface, wall contact, height and lap records. render
 * builds the skid and wheel matrices, a heading-dependent ground quad and a surface-aligned frame.
 * All state is static and shared with GameState2, AppHost and others: startGame (which calls
 * resetState) must run before the per-frame methods, and releaseModels nulls the arrays they
 * index.
 */
import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;

final class GameState {

    /**
     * Turned into a String and used as an application property name in checkAppProperties; the
     * array on the next line is used the same way by loadKey.
     */
    static byte[] midpKeyBytes = {77, 73, 68, 108, 101, 116, 45, 77, 73, 68, 80};
    static byte[] jarUrlKeyBytes = {77, 73, 68, 108, 101, 116, 45, 74, 97, 114, 45, 85, 82, 76};
    /**
     * Written once by loadKey, guarded by CameraController.flags[3].
     */
    static int key;
    /**
     * Milliseconds of continuous left or right steering at speed above 12; passing 1000 starts a
     * boost in update, and releasing steering resets it.
     */
    private static int driftTime = 0;
    static int maxTime = 3000;
    /**
     * Indexed by trackIndex - 1 and subtracted from trackRadius to get lapRadius on segments whose
     * flag bit 1 is clear.
     */
    private static final float[] trackMargins = {8.0F, 5.0F};

    /**
     * Set while boostTimer is positive and cleared by a wall hit; nothing in this class clears it
     * otherwise.
     */
    static boolean boosting;
    /**
     * Set to 127 when a boost starts. update counts it down by frameMs/5 while it is 100 or more;
     * below 100, updatePhysics counts it down by frameMs/3 on frames with lateral grip, and a
     * value of 0 or less pays out boostLevel as score.
     */
    static byte boostTimer;
    /**
     * Grows with speed while boostTimer is below 100, decays once the timer is 0, and is turned
     * into points (one tenth, truncated) when the boost ends.
     */
    static float boostLevel;

    /**
     * Both sums grow by the distance moved each unlocked frame; lapDistance is zeroed at each
     * scored lap crossing in moveCar and feeds the distance points.
     */
    static double totalDistance;
    private static double lapDistance;
    /**
     * Random +1 or -1 from resetState; when no turn key is held, damage pulls steering toward this
     * side.
     */
    static byte direction;
    /**
     * Kept at or below 1 by update; raised by wall scrapes in moveCar. It cuts top speed by up to
     * 30% and adds the steering pull.
     */
    static float damage;
    /**
     * Nitro reservoir from 0 to 1; drained while firing unless automatic, and refilled slowly
     * otherwise.
     */
    static float nitro;
    /**
     * In tap mode (saveData[6] == 0) one key press sets this to 1 and nitro fires until it runs
     * down at 0.4 per unit of deltaTime, 2.5 units in all.
     */
    private static float nitroTimer;
    /**
     * Rises by 5 × frameMs in each moveCar call whose progress did not go backwards (stopping once
     * it reaches 3500 or more) and falls by frameMs when it did; a boost can only start while it
     * is 0 or more.
     */
    static int heat;
    /**
     * 0 or 1 on the left of the centreline, 2 or 3 on the right, with 0 and 3 farther out; it
     * indexes GameState2.laneCars.
     */
    static byte lane;
    /**
     * These five matrices are allocated by startGame; render fills the first four from one look-at
     * and builds wheelTransform from the track frame.
     */
    static Matrix4 carMesh;
    static Matrix4 carShadowMesh;
    static Matrix4 leftWheelMesh;
    static Matrix4 rightWheelMesh;
    static Matrix4 wheelTransform;
    /**
     * True when the car is above the track height found by moveCar; update ignores driving input
     * while it is set.
     */
    private static boolean airborne;
    /**
     * Squared distance from the car to its centreline projection, not the distance itself; compare
     * it with squared radii.
     */
    public static float offset;
    /**
     * Overwritten by every projectOntoTrack call, which is why moveCar saves and restores it
     * around its extra projections.
     */
    private static boolean onRightSide;
    /**
     * Set when lateral force is capped or the car leaves the drivable width; cleared with slipping
     * once speed falls below 2.
     */
    private static boolean crashed;
    /**
     * Set when longitudinal force is capped in updatePhysics.
     */
    private static boolean slipping;

    /**
     * Car tuning values that nothing in this class assigns; they are read by update, updatePhysics
     * and resetState.
     */
    static float maxSteer;
    static float steerRate;
    static float throttleRate;
    static float brakeRate;
    static float massScale;

    static float topSpeed;
    static float basePower;
    static float nitroPower;
    /**
     * Power that firing nitro eases toward. In automatic mode it sits only 17% of the way from
     * basePower to nitroPower, so base 10 and nitro 20 give 11.7.
     */
    private static float nitroTarget;
    static float gravity;

    /**
     * resetState sets this to 1.15 × topSpeed (60 gives 69); gear target speeds are gear ratio ×
     * speedCap × throttle.
     */
    public static float speedCap = 60.0F;
    public static boolean powerBoosted;
    public static boolean nitroFiring;
    /**
     * Drive gain used by updatePhysics; it rises toward nitroTarget while nitro fires and decays
     * back to basePower afterwards.
     */
    private static float power;

    /**
     * Index 0 to 11 into the four per-surface arrays below, so each array needs twelve entries.
     * moveCar picks it from track, race type, flag bit 2 and on or off road; locked controls force
     * 10 and a boost forces 11.
     */
    private static byte surfaceType = 0;
    /**
     * Friction subtracted against the direction of forward motion.
     */
    private static float[] surfaceDrag = {0.5F, 1.0F, 1.1F, 1.1F, 0.5F, 1.0F, 0.5F, 0.5F, 1.5F, 1.5F, 0.5F, 0.5F};
    /**
     * By use in updatePhysics, this array caps longForce, and forwardLimits on the next line caps
     * latForce.
     */
    private static float[] lateralLimits = {20.0F, 10.0F, 10.0F, 10.0F, 17.0F, 10.0F, 10.0F, 10.0F, 10.0F, 10.0F, 10.0F, 9.0F};
    private static float[] forwardLimits = {20.0F, 15.0F, 15.0F, 15.0F, 18.0F, 14.0F, 14.0F, 14.0F, 15.0F, 15.0F, 10.0F, 9.0F};
    /**
     * Scales the yaw acceleration limit.
     */
    private static float[] slipLimits = {10.0F, 7.0F, 6.5F, 6.5F, 8.7F, 6.0F, 6.0F, 6.0F, 3.0F, 3.0F, 5.0F, 3.7F};
    /**
     * Smoothed measure of power above base, about 2 at full nitroPower; top speed is multiplied by
     * 1 + nitroLevel × 0.5.
     */
    public static float nitroLevel;

    /**
     * Equals 1.4 + 0.035 × speed, clamped to 0.5–3.5 (speed 20 gives 2.1); larger values soften
     * how much steering turns the car.
     */
    private static float cornerScale;
    /**
     * Filtered force readouts from updatePhysics that are not fed back into velocity here; render
     * also adds random jitter to longSpeed on rough ground.
     */
    static float lateralSpeed;
    static float longSpeed;
    private static float throttle;
    private static float brake;
    private static float steer;
    /**
     * Length of (velX, velY), taken at the start of updatePhysics before the top speed clamp.
     */
    public static float speed;
    static float engineRpm;
    /**
     * Physics position; the world and render z is -posZ, so carPos[2] = -posZ and velY is the rate
     * of change of posZ.
     */
    static float posX;
    static float posZ;
    static float heading;
    static float yawRate;
    public static float velX;
    public static float velY;

    /**
     * -1 is reverse, 0 neutral, 1 to 4 forward; gearRatios is indexed with gear + 1, so gear 4
     * uses ratio 1.0.
     */
    public static byte gear;
    private static float[] gearRatios = {-0.3F, 0.0F, 0.3F, 0.566F, 0.8F, 1.0F};
    /**
     * Both are reset at each moveCar call; hitWall makes render draw a trail, and offRoad
     * suppresses one sound and adds jitter.
     */
    private static boolean hitWall;
    private static boolean offRoad;

    /**
     * Projection result as x, y, z and t, where t is the fraction along the current segment,
     * clamped to 0–1 by moveCar.
     */
    public static float[] trackPoint;
    /**
     * Scratch output for projecting segment edge points while recomputing the radii.
     */
    static float[] nextPoint;

    /**
     * Integrated under gravity of 14 in moveCar; a wall scrape adds to it, so the car can leave
     * the ground.
     */
    private static float verticalSpeed;
    /**
     * innerRadius and outerRadius are the half-widths at the start and end of the segment, minus
     * 2; trackRadius interpolates between them by t, and lapRadius is the drivable part.
     */
    private static float trackRadius;
    private static float lapRadius;
    private static float innerRadius;
    private static float outerRadius;
    /**
     * Current segment; resetState sets it to the last one so the first forward crossing lands on
     * 0.
     */
    public static short segment;
    /**
     * Counts segment crossings rather than full laps, starting at -1; the race ends once it
     * reaches trackSegments × lapsTotal.
     */
    public static short lap;

    /**
     * Render position x, y, z; y comes only from moveCar and setPosition.
     */
    public static float[] carPos;
    /**
     * Computed from heading at the start of each updatePhysics call and reused by render.
     */
    public static float sinHeading;
    public static float cosHeading;
    /**
     * Grows from 0 toward 7 while skidding and shrinks when not; it drives the look-at used for
     * the skid matrices.
     */
    public static float skidLength;
    static AnimatedImage groundModel;
    static AnimatedImage skidModel;
    static AnimatedImage shadowModel;

    /**
     * Drops the matrices and per-race arrays and disposes the three models; update, moveCar and
     * render dereference these arrays and must not run again until startGame.
     */
    static void releaseModels() {
        carMesh = null;
        carShadowMesh = null;
        leftWheelMesh = null;
        rightWheelMesh = null;
        wheelTransform = null;
        trackPoint = null;
        nextPoint = null;
        carPos = null;
        if(groundModel != null)
            groundModel.dispose(true);
        groundModel = null;
        
        if(skidModel != null)
            skidModel.dispose(true);
        skidModel = null;
            
        if(shadowModel != null)
            shadowModel.dispose(true);
        shadowModel = null;
        MathUtil.releaseTables();
    }

    /**
     * resetState comes first because it allocates the track and car arrays.
     */
    public static void startGame() {
        resetState();
        carMesh = new Matrix4();
        carShadowMesh = new Matrix4();
        leftWheelMesh = new Matrix4();
        rightWheelMesh = new Matrix4();
        wheelTransform = new Matrix4();
        // The skid and shadow models are optional, but the ground model is always created because
        // moveCar recolours it on every call.
        if(GameState2.skidEnabled)
            skidModel = WaveSpriteFactory.createSkidSprite();
        if(GameState2.shadowEnabled)
            shadowModel = WaveSpriteFactory.createScaledSprite();
        groundModel = WaveSpriteFactory.createGroundSprite();
    }

    /**
     * Returns every driving value to a standing start; GameState2.trackPoints must already hold at
     * least the first four edge points.
     */
    static void resetState() {
        // Recomputed here because topSpeed may have changed with the chosen car.
        speedCap = topSpeed * 1.15F;

        if(GameState2.automatic)
            nitroTarget = basePower + ((nitroPower - basePower) * 0.17F);
        else
            nitroTarget = nitroPower;

        heat = 0;
        nitro = 0.0F;
        nitroTimer = 0.0F;

        // Picks which way damaged steering drifts this race.
        direction = (byte)(MathUtil.nextRandom() > 0.5F ? -1 : 1);

        damage = 0.0F;
        // nitro is zeroed above and ends here at 1.0, a full tank.
        nitro = 1.0F;
        lane = 2;
        nitroTimer = 0.0F;
        lapDistance = 0.0D;
        totalDistance = 0.0D;
        airborne = false;
        offset = 0.0F;
        onRightSide = false;
        boostLevel = 0.0F;
        boostTimer = 0;
        crashed = false;
        slipping = false;
        powerBoosted = false;
        power = basePower;
        nitroLevel = 0.0F;
        lateralSpeed = 0.0F;
        longSpeed = 0.0F;
        throttle = 0.0F;
        brake = 0.0F;
        steer = 0.0F;
        speed = 0.0F;
        engineRpm = 0.0F;
        posX = 0.0F;
        posZ = 0.0F;
        heading = 0.0F;
        yawRate = 0.0F;
        velX = 0.0F;
        velY = 0.0F;
        gear = 1;
        hitWall = false;
        offRoad = false;
        verticalSpeed = 0.0F;
        trackRadius = 23.0F;
        lapRadius = 16.0F;
        innerRadius = trackRadius;
        outerRadius = trackRadius;
        // The first forward crossing wraps segment to 0 and lap from -1 to 0.
        segment = (short)(GameState2.trackSegments - 1);
        lap = -1;
        sinHeading = 0.0F;
        cosHeading = 0.0F;
        skidLength = 0.0F;
        // Fresh arrays each reset, so references taken before a reset keep the old values.
        trackPoint = new float[] {
            0.0F, 0.0F, 0.0F, 0.0F
        };
        nextPoint = new float[] {
            0.0F, 0.0F, 0.0F, 0.0F
        };
        carPos = new float[] {
            0.0F, 0.0F, 0.0F
        };

        // Rows 0 and 2 of trackPoints are x and z, and columns 2k and 2k+1 are the two edge points
        // of segment k's boundary. Half their distance minus 2 is the start radius: edge points 30
        // apart give 13.
        float dxA = GameState2.trackPoints[0][0] - GameState2.trackPoints[0][1];
        float dzA = GameState2.trackPoints[2][0] - GameState2.trackPoints[2][1];
        innerRadius = (float)Math.sqrt(dxA * dxA + dzA * dzA) / 2.0F - 2.0F;

        float dxB = GameState2.trackPoints[0][2] - GameState2.trackPoints[0][3];
        float dzB = GameState2.trackPoints[2][2] - GameState2.trackPoints[2][3];
        // Same for segment 1's boundary, giving the end radius of segment 0.
        outerRadius = (float)Math.sqrt(dxB * dxB + dzB * dzB) / 2.0F - 2.0F;

        AppHost.consumeInput();
    }

    /**
     * Per frame: nitro and power, boost bookkeeping, driving input (only when grounded), physics,
     * then distance. moveCar is not called here, so carPos[1] and the segment only change when it
     * is.
     */
    public static void update()
    {
        // Kept so the sound below plays only on the frame powerBoosted switches on.
        boolean wasBoosted = powerBoosted;
        boolean nitroKey = AppHost.keyPressed[9];
        if(!GameState2.controlsLocked)
        {
            // Tap mode needs over 8% nitro and no tap already running; the key flag is cleared so
            // holding the key does not retrigger.
            if(nitro > 0.08F && GameScene.saveData[6] == 0 && nitroKey && nitroTimer == 0.0F)
            {
                nitroTimer = 1.0F;
                AppHost.keyPressed[9] = false;
            }
            // Nitro fires with gear 1 or higher and some nitro left, in three modes: always when
            // automatic, while the key is held when saveData[6] is 1, or while the tap timer runs
            // when it is 0.
            if(nitro > 0.0F && gear >= 1 && (GameState2.automatic || GameScene.saveData[6] == 1 && nitroKey || GameScene.saveData[6] == 0 && nitroTimer > 0.0F))
            {
                if((nitroTimer -= AppHost.deltaTime * 0.4F) < 0.0F)
                    nitroTimer = 0.0F;
                // Automatic mode fires without draining the tank.
                if(!GameState2.automatic)
                    nitro -= AppHost.deltaTime * 0.1F;
                if(nitro < 0.0F)
                {
                    nitro = 0.0F;
                    nitroTimer = 0.0F;
                }
                // Eases power toward nitroTarget, closing the gap at a rate of 2 per unit of
                // deltaTime.
                power += (nitroTarget - power) * AppHost.deltaTime * 2.0F;
                nitroFiring = true;
            } else
            {
                nitroFiring = false;
                // Refills at 0.015 per unit of deltaTime when not firing, capped at 1.
                if((nitro += AppHost.deltaTime * 0.015F) > 1.0F)
                    nitro = 1.0F;
            }
        }
        // Any power above base decays: at rate 2 toward base when controls are locked, otherwise
        // by 10% of itself per unit of deltaTime. The 0.001 margin lets it settle exactly on
        // basePower.
        if(power > basePower + 0.001D)
        {
            if(GameState2.controlsLocked)
                power = MathUtil.snapToZero(power + ((basePower - power) * 2.0F * AppHost.deltaTime));
            else
                power -= (power * 0.1F) * AppHost.deltaTime;
            powerBoosted = true;
        } else
        {
            power = basePower;
            powerBoosted = false;
        }
        // The target is 2 × (power - base) / (nitroPower - base), approached at rate 0.8; base 10,
        // nitroPower 20 and power 15 give a target of 1.0.
        nitroLevel = MathUtil.snapToZero(nitroLevel + (((power - basePower) / MathUtil.nonZero(nitroPower - basePower) * 2.0F - nitroLevel) * 0.8F * AppHost.deltaTime));
        // Plays a clip on the rising edge of powerBoosted, under the checked mode and save
        // settings only.
        if(GameState2.gameMode == 2 && GameScene.saveData[14] > 0 && GameScene.saveData[1] == 2 && powerBoosted && wasBoosted != powerBoosted)
            AppHost.soundPlayer.play(1, 3, 2607000, 3543000);
        if(Racer.checkCounter(0))
            AppHost.goTo((byte)98);
        // While boostTimer is positive, surface 11 applies. The timer first falls from 127 to
        // below 100 here, and after that boostLevel accumulates with speed instead.
        if(boostTimer > 0)
        {
            boosting = true;
            surfaceType = 11;
            if(boostTimer < 100)
                boostLevel += (AppHost.deltaTime * speed) * 0.4F;
            else
                boostTimer -= AppHost.frameMs / 5;
        } else
        if(boostLevel != 0.0F)
        {
            // Decays by five times itself per unit of deltaTime and is floored at 0.
            if((boostLevel = MathUtil.snapToZero(boostLevel - (boostLevel * 5F) * AppHost.deltaTime)) < 0.0F)
                boostLevel = 0.0F;
        }
        // Driving input is only read on the ground; in the air the previous throttle, brake and
        // steer carry into physics.
        if(!airborne)
        {
            boolean brakeKey = AppHost.keyPressed[AppHost.keyBrake];
            boolean accelKey = AppHost.keyPressed[AppHost.keyAccel];
            // Locked controls select neutral, brake unless in reverse, and surface 10.
            if(GameState2.controlsLocked)
            {
                surfaceType = 10;
                brakeKey = gear != -1;
                accelKey = false;
                gear = 0;
            } else
            if(accelKey && gear <= 0 || !brakeKey && gear > 0 && engineRpm > 6000F)
            {
                // Shifts up when accelerating out of reverse or neutral, or automatically above
                // 6000 rpm when the brake is not held; top gear is 4.
                if(gear < 4)
                    gear++;
            } else
            if(brakeKey && gear <= 1 || engineRpm < 2000F && gear > 1)
            {
                if(gear > -1)
                    gear--;
                // During a boost the gearbox cannot drop into neutral or reverse.
                if(gear < 1 && boostTimer > 0)
                    gear = 1;
            }
            // In saveData[6] == 0 mode the throttle opens whenever the brake is not held. The
            // accelerate key in reverse acts as a brake, while the brake key in reverse opens the
            // throttle.
            if(GameScene.saveData[6] == 0 && !brakeKey || brakeKey && gear == -1 || accelKey && gear > 0)
            {
                if((throttle += AppHost.deltaTime * throttleRate) > 1.0F)
                    throttle = 1.0F;
            } else
            if((throttle -= AppHost.deltaTime * 0.1F) < 0.01F)
                throttle = 0.0F;
            // Ramps at 1.3 × brakeRate, clamped to 0–1.
            if(gear != -1 && brakeKey || gear == -1 && accelKey)
            {
                if((brake += (AppHost.deltaTime * brakeRate) * 1.3F) > 1.0F)
                    brake = 1.0F;
            } else
            if((brake -= (AppHost.deltaTime * brakeRate) * 1.3F) < 0.0F)
                brake = 0.0F;
            // Keeps the damage effects bounded: 30% top speed loss and full steering pull.
            if(damage > 1.0F)
                damage = 1.0F;
            float cornerFactor;
            // Steering range shrinks with speed: the limit is maxSteer / (1 + 0.2 × speed), capped
            // at a divisor of 10 from speed 45 up. Speed 20 gives maxSteer / 5.
            if((cornerFactor = 1.0F + speed * 0.2F) > 10F)
                cornerFactor = 10F;
            if(AppHost.keyPressed[AppHost.keyLeftTurn])
            {
                steer -= AppHost.deltaTime * steerRate;
                if(speed > 12F)
                    driftTime += AppHost.frameMs;
            } else
            if(AppHost.keyPressed[AppHost.keyRightTurn])
            {
                steer += AppHost.deltaTime * steerRate;
                if(speed > 12F)
                    driftTime += AppHost.frameMs;
            } else
            {
                // With no turn key, steer decays at 4.54 per unit of deltaTime and driftTime
                // resets.
                steer = MathUtil.snapToZero(steer - (steer * 4.54F) * AppHost.deltaTime);
                driftTime = 0;
                // Damage pulls the wheel toward the random direction, 0.13 × damage per unit of
                // deltaTime.
                if(!GameState2.controlsLocked)
                    steer += AppHost.deltaTime * 0.13F * direction * damage;
            }
            // A boost starts once heat is not negative, controls are free and no boost is running,
            // after more than a second of fast steering or with key 8 held while turning.
            if(heat >= 0 && !GameState2.controlsLocked
                && (boostTimer == 0 && driftTime > 1000 || boostTimer == 0 && AppHost.keyPressed[8] && (AppHost.keyPressed[AppHost.keyRightTurn] || AppHost.keyPressed[AppHost.keyLeftTurn])))
                boostTimer = Byte.MAX_VALUE;

            if((cornerScale = 1.4F + speed * 0.035F) < 0.5F)
                cornerScale = 0.5F;
            else if(cornerScale > 3.5F)
                cornerScale = 3.5F;
            // Applied after the turn keys so steer never exceeds the speed-dependent range.
            if(steer < -maxSteer / cornerFactor)
                steer = -maxSteer / cornerFactor;
            else if(steer > maxSteer / cornerFactor)
                steer = maxSteer / cornerFactor;
        }

        // On the next lines carPos still holds the previous position, so the distance is this
        // frame's movement; carPos[2] is added to posZ because it stores -posZ.
        updatePhysics();
        if(!GameState2.controlsLocked)
        {
            double moved = Math.sqrt((carPos[0] - posX) * (carPos[0] - posX) + (carPos[2] + posZ) * (carPos[2] + posZ));
            totalDistance += moved;
            lapDistance += moved;
        }
        // Synced after measuring so the next frame measures from here.
        carPos[0] = posX;
        carPos[2] = -posZ;
    }

    static void loadKey()
    {
        if(!CameraController.flags[3])
        {
            // The second argument is the average of the two screen dimensions.
            key = AppHost.computeCode(new String(jarUrlKeyBytes), (MathUtil.screenWidth + Assets.screenHeight) >> 1);
            CameraController.flags[3] = true;
        }
    }

    /**
     * Moves the car's bookkeeping to point (px, pz): projects it onto the segment, crosses segment
     * boundaries forward or back, scores finished laps, picks lane and surface, resolves wall
     * contact and height, and updates heat. It relies on trackPoint, nextPoint and carPos from
     * resetState and on a valid segment and lane.
     */
    public static void moveCar(float px, float pz)
    {
        // The car leaves its old lane and segment count here and is added back at the end with the
        // new values, so every call must reach the final line.
        GameState2.laneCars[lane][segment]--;

        // Overall progress before moving, compared at the end to decide whether heat rises or
        // falls.
        float prevProgress = lap + trackPoint[3];
        projectOntoTrack(trackPoint, px, pz, segment);

        // The direction local here shadows the field of the same name.
        int segmentChanged = 0;
        int direction = 0;
        // A crossing is tested only near the ends of a segment: t above 0.8 looks ahead, t below
        // 0.2 looks back.
        if(trackPoint[3] > 0.8F)
            direction = 1;
        else
        if(trackPoint[3] < 0.2F)
            direction = -1;
        if(direction != 0)
        {
            float x0, z0, x1, z1;
            // Forward uses the next segment's boundary, wrapping the column index at 2 ×
            // trackSegments; backward uses this segment's own boundary with its points swapped so
            // the same sign test applies.
            if(direction == 1)
            {
                int nextIdx;
                if((nextIdx = (segment << 1) + 2) >= (GameState2.trackSegments << 1))
                    nextIdx -= (GameState2.trackSegments << 1);

                x0 = GameState2.trackPoints[0][nextIdx];
                z0 = GameState2.trackPoints[2][nextIdx];
                x1 = GameState2.trackPoints[0][nextIdx + 1];
                z1 = GameState2.trackPoints[2][nextIdx + 1];
            } else
            {
                x0 = GameState2.trackPoints[0][(segment << 1) + 1];
                z0 = GameState2.trackPoints[2][(segment << 1) + 1];
                x1 = GameState2.trackPoints[0][segment << 1];
                z1 = GameState2.trackPoints[2][segment << 1];
            }
            // 2D cross product of the boundary line with the point; zero or negative means the
            // point is on or past it.
            if((x1 - x0) * (pz - z0) - (px - x0) * (z1 - z0) <= 0.0F)
            {
                segmentChanged = 1;
                segment += direction;
                lap += direction;
                // The record banner is cleared once the car is past segment 1.
                if(segment > 1)
                    GameState2.newRecord = false;
                // Wrapping forward past the last segment is the finish line.
                if(segment >= GameState2.trackSegments)
                {
                    segment -= GameState2.trackSegments;

                    // Only scored when lap > 0 and not in practice; the first crossing from -1 to
                    // 0 scores nothing.
                    if(lap > 0 && GameState2.practice == 0)
                    {

                        // A 62000 ms lap gives secs 62 and timePoints 193; 2000 units in that lap
                        // give distPoints 2000 × 1500 / 62000 = 48. Each part is capped to fit an
                        // unsigned byte.
                        int secs = GameState2.lapTime / 1000;
                        int distPoints = (int)(((lapDistance * 1000D * 1.5D) / (float)GameState2.lapTime));
                        short bonus = GameState2.score;
                        if(secs >= 255)
                            secs = 254;
                        if(distPoints > 255)
                            distPoints = 255;
                        if(bonus > 255)
                            bonus = 255;

                        int timePoints;
                        // Faster laps score more, but a lap under one second (secs 0) scores 0
                        // rather than 255.
                        if((timePoints = 255 - secs) == 255)
                            timePoints = 0;
                        // Per-lap counters restart here, after their values were captured above.
                        GameState2.lapTime = 0;
                        lapDistance = 0.0D;
                        GameState2.score = 0;
                        
                        // Each track and class pair has a slot (trackIndex - 1) × 5 + carClass - 1
                        // of seven bytes after a three-byte header, with best time, distance and
                        // bonus points at +1, +3 and +5. Track 2, class 3 is slot 7, using bytes
                        // 53, 55 and 57.
                        if(timePoints > MathUtil.toUnsigned(GameScene.statsRecord[3 + (((GameState2.trackIndex - 1) * 5 + GameState2.carClass) - 1) * 7 + 1]))
                        {
                            GameScene.statsRecord[3 + (((GameState2.trackIndex - 1) * 5 + GameState2.carClass) - 1) * 7 + 1] = (byte)timePoints;
                            GameState2.newRecord = true;
                        }
                        if(distPoints > MathUtil.toUnsigned(GameScene.statsRecord[3 + (((GameState2.trackIndex - 1) * 5 + GameState2.carClass) - 1) * 7 + 3]))
                        {
                            GameScene.statsRecord[3 + (((GameState2.trackIndex - 1) * 5 + GameState2.carClass) - 1) * 7 + 3] = (byte)distPoints;
                            GameState2.newRecord = true;
                        }
                        if(bonus > MathUtil.toUnsigned(GameScene.statsRecord[3 + (((GameState2.trackIndex - 1) * 5 + GameState2.carClass) - 1) * 7 + 5]))
                        {
                            GameScene.statsRecord[3 + (((GameState2.trackIndex - 1) * 5 + GameState2.carClass) - 1) * 7 + 5] = (byte)bonus;
                            GameState2.newRecord = true;
                        }
                        short total;
                        // monthData stores a two-byte total per slot at 1 + 2 × slot and 2 + 2 ×
                        // slot (the subtraction binds before the shift), so slot 7 uses bytes 15
                        // and 16. It is overwritten only by a higher total.
                        if((total = (short)(timePoints + distPoints + bonus)) > MathUtil.packShort(GameScene.monthData[1 + (((GameState2.trackIndex - 1) * 5 + GameState2.carClass) - 1 << 1)], GameScene.monthData[2 + (((GameState2.trackIndex - 1) * 5 + GameState2.carClass) - 1 << 1)]))
                        {
                            GameScene.monthData[1 + (((GameState2.trackIndex - 1) * 5 + GameState2.carClass) - 1 << 1)] = MathUtil.shortPart(total, 0);
                            GameScene.monthData[2 + (((GameState2.trackIndex - 1) * 5 + GameState2.carClass) - 1 << 1)] = MathUtil.shortPart(total, 1);
                        }
                    }
                    // The race ends when lap reaches the number of segment crossings in all laps.
                    if(lap >= GameState2.trackSegments * GameState2.lapsTotal)
                        GameState2.endRace();
                } else
                if(segment < 0)
                    segment += GameState2.trackSegments;
                // Re-projected against the new segment so t and the track point belong to it.
                projectOntoTrack(trackPoint, px, pz, segment);
                // The two projections below overwrite onRightSide, so the car's side is saved and
                // restored afterwards.
                boolean carOnRightSide = onRightSide;
                if(GameState2.recording)
                    GameState2.ghostDirty = true;
                // Unlike resetState, each radius here is the distance from one edge point to its
                // projection on the centreline, minus 2.
                float nx = GameState2.trackPoints[0][segment << 1];
                float nz = GameState2.trackPoints[2][segment << 1];
                projectOntoTrack(nextPoint, nx, nz, segment);
                float dx = nx - nextPoint[0];
                float dz = nz - nextPoint[2];
                innerRadius = (float)Math.sqrt(dx * dx + dz * dz) - 2.0F;

                int nextIdx;
                if((nextIdx = (segment << 1) + 2) >= (GameState2.trackSegments << 1))
                    nextIdx -= (GameState2.trackSegments << 1);
                float nx2 = GameState2.trackPoints[0][nextIdx];
                float nz2 = GameState2.trackPoints[2][nextIdx];
              projectOntoTrack(nextPoint, nx2, nz2, segment);
                float dx2 = nx2 - nextPoint[0];
                float dz2 = nz2 - nextPoint[2];
                outerRadius = (float)Math.sqrt(dx2 * dx2 + dz2 * dz2) - 2.0F;
                onRightSide = carOnRightSide;
                
                // The track ribbon is rebuilt around the new segment.
                WaveSpriteFactory.buildRibbon(GameState2.trackModel, segment, false);
            }
        }
        // Clamped so radius interpolation and render's look-ahead stay within this segment and the
        // next.
        if(trackPoint[3] > 1.0F)
            trackPoint[3] = 1.0F;
        else if(trackPoint[3] < 0.0F)
            trackPoint[3] = 0.0F;
        // Inner 10, outer 14 and t 0.25 give 11.
        trackRadius = innerRadius + ((outerRadius - innerRadius) * trackPoint[3]);
        // Segments with flag bit 1 are drivable to the full radius; others lose the track's
        // margin.
        lapRadius = (GameState2.segmentFlags[segment] & 1) == 1 ? trackRadius : trackRadius - trackMargins[GameState2.trackIndex - 1];

        offset = MathUtil.nonZero((px - trackPoint[0]) * (px - trackPoint[0]) + (pz - trackPoint[2]) * (pz - trackPoint[2]));

        float threshold;
        // Threshold is 17/64 of the radius, squared to match offset. Radius 16 gives 18.06, so a
        // car 5 units off on the left (offset 25) is in lane 0; a value exactly equal keeps the
        // old lane.
        float thresholdSq = (threshold = trackRadius * 0.265625F) * threshold;
        
        if(!onRightSide && offset > thresholdSq)
        
            lane = 0;
        else
        if(!onRightSide && offset < thresholdSq)
        
            lane = 1;
        else
        if(onRightSide && offset < thresholdSq)
        
            lane = 2;
        else
        if(onRightSide && offset > thresholdSq)
            lane = 3;
        // Cleared each call, so they describe only this position.
        hitWall = false;
        offRoad = false;
        // Beyond the drivable width. Off-road surfaces are the odd indices 1–9 and on-road the
        // even ones 0–8, chosen by track, race type and flag bit 2; tracks other than 1 and 2 keep
        // the previous surface.
        if(offset > lapRadius * lapRadius)
        { // beyond the drivable width
            if(!GameState2.controlsLocked)
            {
                if(GameState2.trackIndex == 2)
                {
                    if((GameState2.segmentFlags[segment] & 2) == 2)
                    
                        surfaceType = 9;
                    else
                        surfaceType = 1;
                } else
                
                if(GameState2.trackIndex == 1)
                {
                    if(GameState2.raceType == 1)
                    {
                        if((GameState2.segmentFlags[segment] & 2) == 2)
                            surfaceType = 3;
                        else
                            surfaceType = 1;
                    } else
                    if((GameState2.segmentFlags[segment] & 2) == 2)
                        surfaceType = 7;
                    else
                        surfaceType = 5;
                }
            }
            offRoad = true;
            crashed = true;
            // Shade 0 off road, 1 on it.
            WaveSpriteFactory.applyShadeColor(groundModel, 0);
            // Past the full track radius the car is in a wall.
            if(offset > trackRadius * trackRadius)
            {
                offset = MathUtil.nonZero(offset);
                int nextIdx;
                if((nextIdx = segment + 1) >= GameState2.trackSegments)
                    nextIdx = 0;
                // (nxDir, nzDir) is the unit vector perpendicular to the segment; fwd is velocity
                // across the track and lat is velocity along it, in world z (hence -velY).
                float tdx = GameState2.trackCoord(0, nextIdx) - GameState2.trackCoord(0, segment);
                float tdz = GameState2.trackCoord(2, nextIdx) - GameState2.trackCoord(2, segment);
                float segLen = MathUtil.nonZero((float)Math.sqrt(tdx * tdx + tdz * tdz));
                float nxDir = tdz / segLen;
                float nzDir = -tdx / segLen;

                float vx0 = velX;
                float vz0 = -velY;
                float fwd = vx0 * nxDir + vz0 * nzDir;                       
                float lat = -vx0 * nzDir + vz0 * nxDir;
                
                // Equals -0.4 × fwd, so the across-track part bounces back at 40% (10 becomes -4)
                // and the along-track part is kept.
                float fwdAdj = fwd + 2.8F * -fwd * 0.5F;
                // Flag bit 4 walls push back gradually with a grip weight: 0.99 unless both
                // neighbours are flagged, 0.95 when a segment two away is not, else 0.5.
                if((GameState2.segmentFlags[segment] & 4) == 4)
                {
                    float grip = 0.5F;
                    if((GameState2.segmentFlags[(segment + GameState2.trackSegments - 1) % GameState2.trackSegments] & 4) != 0 && (GameState2.segmentFlags[(segment + 1) % GameState2.trackSegments] & 4) != 0)
                    {
                        if((GameState2.segmentFlags[(segment + GameState2.trackSegments - 2) % GameState2.trackSegments] & 4) == 0 || (GameState2.segmentFlags[(segment + 2) % GameState2.trackSegments] & 4) == 0)
                            grip = 0.95F;
                    } else
                    
                    grip = 0.99F;
                    // The factor 1 - R²/offset scales the vector to the centre. Distance 20 and
                    // radius 16 give 0.36, so full correction would move 7.2 units; the other
                    // branch moves half, 3.6, ending 16.4 from the centre. posZ takes the opposite
                    // sign of world z.
                    posX += ((trackPoint[0] - px) * (1.0F - (trackRadius * trackRadius) / offset)) * grip * AppHost.deltaTime;
                    posZ -= ((trackPoint[2] - pz) * (1.0F - (trackRadius * trackRadius) / offset)) * grip * AppHost.deltaTime;
                    velX += ((fwdAdj * nxDir - lat * nzDir) - velX) * grip * AppHost.deltaTime;
                    velY += ((-fwdAdj * nzDir - lat * nxDir) - velY) * grip * AppHost.deltaTime;
                } else
                {
                    posX += ((trackPoint[0] - px) * (1.0F - (trackRadius * trackRadius) / offset)) * 0.5F;
                    posZ -= ((trackPoint[2] - pz) * (1.0F - (trackRadius * trackRadius) / offset)) * 0.5F;
                    float oldX = velX;
                    float oldY = velY;
                    // A hard wall replaces velocity at once, and the size of that change drives
                    // the hop, damage and spin.
                    velX = fwdAdj * nxDir - lat * nzDir;
                    velY = -fwdAdj * nzDir - lat * nxDir;
                    float slide = 0.08F * (float)Math.sqrt((velX - oldX) * (velX - oldX) + (velY - oldY) * (velY - oldY));
                    verticalSpeed += slide;

                    // Damage grows with the impact, scaled by the track's skidFactor.
                    float skidAmount = slide * 0.004F * GameState2.skidFactor;
                    damage += skidAmount;
                   
                   // Checked case by case, the side flips cancel: the left key always ends with -s
                   // and the right key with +s, where s is -1 in reverse and 1 otherwise. With no
                   // key, the sign depends on the velocity test and the side.
                   int spin = gear == -1 ? -1 : 1;
                  	if(AppHost.keyPressed[AppHost.keyLeftTurn])
                   {
                   	spin = -spin;
                       if(onRightSide)
                           spin = -spin;
                   } else        
                   if(AppHost.keyPressed[AppHost.keyRightTurn])
                   {
                       spin = -spin;
                       if(!onRightSide)
                           spin = -spin;
                   } else {
                      if((velX * nzDir + nxDir * velY) > 0.0F) {
                            spin = -spin;
                       }
                   }
                   
                   if(onRightSide)
                       spin = -spin;
                   // The mark sits slightly outward from the car, by its offset divided by
                   // trackRadius.
                   float offX = (posX - trackPoint[0]) / trackRadius;
                   float offZ = (-posZ - trackPoint[2]) / trackRadius;
                   GameState2.addSkid(posX + offX, -posZ + offZ, skidAmount);
                   yawRate += (spin * 2.7F) * AppHost.deltaTime;
                   heading += (spin * 0.5F) * AppHost.deltaTime;
                   hitWall = true;
                   AppHost.triggerEffect();
                }
                // carPos is synced with the corrected position, and any boost is cancelled.
                carPos[0] = posX;
                carPos[2] = -posZ;
                boostTimer = 0;
                boosting = false;
            }
        } else
        {
            if(!GameState2.controlsLocked)
            {
                if(GameState2.trackIndex == 2)
                {
                    if((GameState2.segmentFlags[segment] & 2) == 2)
                
                        surfaceType = 8;
                    else
                        surfaceType = 0;
                } else
                if(GameState2.trackIndex == 1)
                {
                    if(GameState2.raceType == 1)
                    {
                        if((GameState2.segmentFlags[segment] & 2) == 2)
                    
                            surfaceType = 2;
                        else
                            surfaceType = 0;
                    } else
                    if((GameState2.segmentFlags[segment] & 2) == 2)
                        surfaceType = 6;
                    else
                        surfaceType = 4;
                }
            }
            // Shade 1 marks the car as on the road.
            WaveSpriteFactory.applyShadeColor(groundModel, 1);
        }
        // Gravity is 14; the car falls until it meets the track height found by the projection.
        verticalSpeed -= 14.0F * AppHost.deltaTime;
        carPos[1] += verticalSpeed * AppHost.deltaTime;
        if(carPos[1] < trackPoint[1])
        {
            // Landing adds the height difference divided by deltaTime, so rising track launches
            // the car; this is skipped on a segment change so the new projection's height jump
            // does not.
            if(segmentChanged == 0)
                verticalSpeed += (trackPoint[1] - carPos[1]) / AppHost.deltaTime;
            carPos[1] = trackPoint[1];
            airborne = false;
        } else
        {
            airborne = true;
        }
        // Heat falls when progress went backwards this call and otherwise rises until it reaches
        // 3500.
        if(lap + trackPoint[3] < prevProgress)
        {
            heat -= AppHost.frameMs;
        } else
        if(heat < 3500)
            heat += 5 * AppHost.frameMs;

        // Matches the decrement at the top, now with the new lane and segment.
        GameState2.laneCars[lane][segment]++;
    }

    /**
     * Projects (px, pz) onto the centreline from point seg to seg + 1, wrapping the last segment
     * to 0. It writes x, y, z and an unclamped t into out, and sets onRightSide as a side effect.
     */
    private static void projectOntoTrack(float[] out, float px, float pz, int seg)
    {
        float nx, ny, nz;
        if(seg + 1 < GameState2.trackSegments)
        {
            nx = GameState2.trackCoord(0, seg + 1);
            ny = GameState2.trackCoord(1, seg + 1);
            nz = GameState2.trackCoord(2, seg + 1);
        } else
        {
            nx = GameState2.trackCoord(0, 0);
            ny = GameState2.trackCoord(1, 0);
            nz = GameState2.trackCoord(2, 0);
        }
        float px0 = GameState2.trackCoord(0, seg);
        float pz0 = GameState2.trackCoord(2, seg);
        float py0 = GameState2.trackCoord(1, seg);
        float dx = nx - px0;
        float dz = nz - pz0;
        float rx = px - px0;
        float rz = pz - pz0;
        // From (0,0) to (10,0), the point (4,3) gives cross 30, so onRightSide is true, t = 40/100
        // = 0.4, and the point is (4, y, 0).
        onRightSide = dx * rz - rx * dz > 0.0F;
        // t can fall outside 0–1 when the point lies before or beyond the segment; callers clamp
        // or test it.
        out[3] = (rx * dx + rz * dz) / MathUtil.nonZero(dx * dx + dz * dz);
        out[0] = px0 + out[3] * dx;
        out[1] = py0 + out[3] * (ny - py0);
        out[2] = pz0 + out[3] * dz;
    }

    /**
     * Per-frame visuals: skid trail, skid and wheel matrices, the ground quad vertices, and a
     * frame aligned with the track surface in wheelTransform. It also adds random jitter to
     * longSpeed on rough ground.
     */
    public static void render()
    {
        // The trail runs from a point just outside the car back along the velocity, with velY
        // sign-flipped into world z.
        if(hitWall && GameState2.showSkid)
        {
            float dxTrail = (carPos[0] - trackPoint[0]) / trackRadius;
            float dzTrail = (carPos[2] - trackPoint[2]) / trackRadius;
            GameState2.skidTrail.addTrail(carPos[0] + dxTrail, carPos[1] + 0.5F, carPos[2] + dzTrail, (carPos[0] + dxTrail) - velX, carPos[1] + 0.5F, (carPos[2] + dzTrail) + velY, 0.0F, 1.0F, 0.0F, 1.0F, 1.0F, 1.0F);
            GameState2.skidDrawn = true;
        }
        // Skid state clears at low speed so marks stop when the car nearly stops.
        if(speed < 2.0F)
        {
            crashed = false;
            slipping = false;
        }
        if(!crashed && !slipping || airborne)
        {
            // The skid shrinks at 2 per unit of deltaTime and is floored at 0.
            if((skidLength -= AppHost.deltaTime * 2.0F) < 5.0F)
                AppHost.soundPlayer.onLoop(1);
            if(skidLength < 0.0F)
                skidLength = 0.0F;
        } else
        {
            // Builds a look-at along the velocity, then copies it into four matrices placed at
            // rotated corner offsets from Assets.wheelOffsets. Translation slots 3 and 11 are x
            // and z, and z offsets are subtracted because world z is -posZ.
            carMesh.setLookAt(carPos[0], carPos[1], carPos[2], carPos[0] - velX, carPos[1], carPos[2] + velY, 0.0F, 1.0F, 0.0F, 0.1F, 1.0F, -skidLength);
            float baseX = carMesh.getTranslation(3);
            float baseZ = carMesh.getTranslation(11);
            float wheelX = Assets.wheelOffsets[Assets.wheelIndex][2];
            float wheelZ;
            float lx1 = (wheelZ = Assets.wheelOffsets[Assets.wheelIndex][3]) * cosHeading - -wheelX * -sinHeading;
            float lz1 = -wheelX * cosHeading + wheelZ * -sinHeading;
            float lx2 = -wheelZ * cosHeading - -wheelX * -sinHeading;
            float lz2 = -wheelX * cosHeading + -wheelZ * -sinHeading;
            carMesh.setTranslation(3, baseX + lx1);
            carMesh.setTranslation(11, baseZ - lz1);
            // Each copy starts from carMesh's rotation and only its x and z translation is
            // replaced.
            carShadowMesh.set(carMesh);
            carShadowMesh.setTranslation(3, baseX + lx2);
            carShadowMesh.setTranslation(11, baseZ - lz2);
            float wheelY = Assets.wheelOffsets[Assets.wheelIndex][1];
            float rx1 = wheelZ * cosHeading - -wheelY * -sinHeading;
            float rz1 = -wheelY * cosHeading + wheelZ * -sinHeading;
            float rx2 = -wheelZ * cosHeading - -wheelY * -sinHeading;
            float rz2 = -wheelY * cosHeading + -wheelZ * -sinHeading;
            leftWheelMesh.set(carMesh);
            leftWheelMesh.setTranslation(3, baseX + rx1);
            leftWheelMesh.setTranslation(11, baseZ - rz1);
            rightWheelMesh.set(carMesh);
            rightWheelMesh.setTranslation(3, baseX + rx2);
            rightWheelMesh.setTranslation(11, baseZ - rz2);
            // Grows by 0.14 × speed per unit of deltaTime up to 7; at full length, fast on-road
            // skids play a sound under the checked settings.
            if(skidLength < 7.0F)
                skidLength += 0.14F * speed * AppHost.deltaTime;
            else
            if(!offRoad && speed >= 12.0F && GameState2.gameMode == 2 && GameScene.saveData[14] > 0 && GameScene.saveData[1] == 2)
                AppHost.soundPlayer.play(0, 1, -1, 1794000);
        }
        // The four branches cover every sign pair of sin and cos. Each writes only the x and z
        // bytes of ten vertices: four fixed corners at ±17, ±40 and six shifted 33.67 units along
        // (-cos, sin). The largest magnitude, 40 + 33.67, still fits in a byte.
        if(GameState2.drawTrack)
        {
            if(sinHeading >= 0.0F && cosHeading < 0.0F)
            {
                Assets.vertexBytes[0] = -17;
                Assets.vertexBytes[2] = -40;
                Assets.vertexBytes[3] = -17;
                Assets.vertexBytes[5] = 40;
                Assets.vertexBytes[6] = 17;
                Assets.vertexBytes[8] = -40;
                Assets.vertexBytes[9] = 17;
                Assets.vertexBytes[11] = 40;
                Assets.vertexBytes[12] = (byte)(17F - cosHeading * 33.670002F);
                Assets.vertexBytes[14] = (byte)(-40F + sinHeading * 33.670002F);
                Assets.vertexBytes[15] = (byte)(17F - cosHeading * 33.670002F);
                Assets.vertexBytes[17] = (byte)(40F + sinHeading * 33.670002F);
                Assets.vertexBytes[18] = -17;
                Assets.vertexBytes[20] = 40;
                Assets.vertexBytes[21] = (byte)(-17F - cosHeading * 33.670002F);
                Assets.vertexBytes[23] = (byte)(40F + sinHeading * 33.670002F);
                Assets.vertexBytes[24] = 17;
                Assets.vertexBytes[26] = 40;
                Assets.vertexBytes[27] = (byte)(17F - cosHeading * 33.670002F);
                Assets.vertexBytes[29] = (byte)(40F + sinHeading * 33.670002F);
            } else
            if(sinHeading < 0.0F && cosHeading < 0.0F)
            {
                Assets.vertexBytes[0] = -17;
                Assets.vertexBytes[2] = -40;
                Assets.vertexBytes[3] = -17;
                Assets.vertexBytes[5] = 40;
                Assets.vertexBytes[6] = 17;
                Assets.vertexBytes[8] = -40;
                Assets.vertexBytes[9] = 17;
                Assets.vertexBytes[11] = 40;
                Assets.vertexBytes[12] = (byte)(17F - cosHeading * 33.670002F);
                Assets.vertexBytes[14] = (byte)(-40F + sinHeading * 33.670002F);
                Assets.vertexBytes[15] = (byte)(17F - cosHeading * 33.670002F);
                Assets.vertexBytes[17] = (byte)(40F + sinHeading * 33.670002F);
                Assets.vertexBytes[18] = -17;
                Assets.vertexBytes[20] = -40;
                Assets.vertexBytes[21] = (byte)(-17F - cosHeading * 33.670002F);
                Assets.vertexBytes[23] = (byte)(-40F + sinHeading * 33.670002F);
                Assets.vertexBytes[24] = 17;
                Assets.vertexBytes[26] = -40;
                Assets.vertexBytes[27] = (byte)(17F - cosHeading * 33.670002F);
                Assets.vertexBytes[29] = (byte)(-40F + sinHeading * 33.670002F);
            } else
            if(sinHeading < 0.0F && cosHeading >= 0.0F)
            {
                Assets.vertexBytes[0] = 17;
                Assets.vertexBytes[2] = -40;
                Assets.vertexBytes[3] = 17;
                Assets.vertexBytes[5] = 40;
                Assets.vertexBytes[6] = -17;
                Assets.vertexBytes[8] = -40;
                Assets.vertexBytes[9] = -17;
                Assets.vertexBytes[11] = 40;
                Assets.vertexBytes[12] = (byte)(-17F - cosHeading * 33.670002F);
                Assets.vertexBytes[14] = (byte)(-40F + sinHeading * 33.670002F);
                Assets.vertexBytes[15] = (byte)(-17F - cosHeading * 33.670002F);
                Assets.vertexBytes[17] = (byte)(40F + sinHeading * 33.670002F);
                Assets.vertexBytes[18] = 17;
                Assets.vertexBytes[20] = -40;
                Assets.vertexBytes[21] = (byte)(17F - cosHeading * 33.670002F);
                Assets.vertexBytes[23] = (byte)(-40F + sinHeading * 33.670002F);
                Assets.vertexBytes[24] = -17;
                Assets.vertexBytes[26] = -40;
                Assets.vertexBytes[27] = (byte)(-17F - cosHeading * 33.670002F);
                Assets.vertexBytes[29] = (byte)(-40F + sinHeading * 33.670002F);
            } else
            if(sinHeading >= 0.0F && cosHeading >= 0.0F)
            {
                Assets.vertexBytes[0] = 17;
                Assets.vertexBytes[2] = -40;
                Assets.vertexBytes[3] = 17;
                Assets.vertexBytes[5] = 40;
                Assets.vertexBytes[6] = -17;
                Assets.vertexBytes[8] = -40;
                Assets.vertexBytes[9] = -17;
                Assets.vertexBytes[11] = 40;
                Assets.vertexBytes[12] = (byte)(-17F - cosHeading * 33.670002F);
                Assets.vertexBytes[14] = (byte)(-40F + sinHeading * 33.670002F);
                Assets.vertexBytes[15] = (byte)(-17F - cosHeading * 33.670002F);
                Assets.vertexBytes[17] = (byte)(40F + sinHeading * 33.670002F);
                Assets.vertexBytes[18] = 17;
                Assets.vertexBytes[20] = 40;
                Assets.vertexBytes[21] = (byte)(17F - cosHeading * 33.670002F);
                Assets.vertexBytes[23] = (byte)(40F + sinHeading * 33.670002F);
                Assets.vertexBytes[24] = -17;
                Assets.vertexBytes[26] = 40;
                Assets.vertexBytes[27] = (byte)(-17F - cosHeading * 33.670002F);
                Assets.vertexBytes[29] = (byte)(40F + sinHeading * 33.670002F);
            }
            // The edited bytes only take effect after this conversion.
            WaveSpriteFactory.convertVertexBytes(Assets.vertexInts, Assets.vertexBytes);
        }
        float tx, ty, tz;
        // The look-ahead point is half a segment past the projection: t 0.3 lands at 0.8 of this
        // segment, t 0.7 at 0.2 of the next, with both indices wrapping.
        if(trackPoint[3] + 0.5F < 1.0F)
        {
            int nextIdx;
            if((nextIdx = segment + 1) >= GameState2.trackSegments)
                nextIdx -= GameState2.trackSegments;
            tx = (GameState2.trackCoord(0, segment) + (GameState2.trackCoord(0, nextIdx) - GameState2.trackCoord(0, segment)) * (trackPoint[3] + 0.5F)) - trackPoint[0];
            ty = (GameState2.trackCoord(1, segment) + (GameState2.trackCoord(1, nextIdx) - GameState2.trackCoord(1, segment)) * (trackPoint[3] + 0.5F)) - trackPoint[1];
            tz = (GameState2.trackCoord(2, segment) + (GameState2.trackCoord(2, nextIdx) - GameState2.trackCoord(2, segment)) * (trackPoint[3] + 0.5F)) - trackPoint[2];
        } else
        {
            int nextIdx;
            if((nextIdx = segment + 1) >= GameState2.trackSegments)
                nextIdx -= GameState2.trackSegments;
            int nextIdx2;
            if((nextIdx2 = nextIdx + 1) >= GameState2.trackSegments)
                nextIdx2 -= GameState2.trackSegments;
            tx = (GameState2.trackCoord(0, nextIdx) + (GameState2.trackCoord(0, nextIdx2) - GameState2.trackCoord(0, nextIdx)) * ((trackPoint[3] + 0.5F) - 1.0F)) - trackPoint[0];
            ty = (GameState2.trackCoord(1, nextIdx) + (GameState2.trackCoord(1, nextIdx2) - GameState2.trackCoord(1, nextIdx)) * ((trackPoint[3] + 0.5F) - 1.0F)) - trackPoint[1];
            tz = (GameState2.trackCoord(2, nextIdx) + (GameState2.trackCoord(2, nextIdx2) - GameState2.trackCoord(2, nextIdx)) * ((trackPoint[3] + 0.5F) - 1.0F)) - trackPoint[2];
        }
        // side = (tz, 0, -tx) is horizontal and perpendicular to the look-ahead direction, and
        // their cross product is the surface normal u, normalised.
        float sideX = tz;
        float sideZ = -tx;
        float c1 = ty * sideZ - tz * 0.0F;
        float c2 = tz * sideX - tx * sideZ;
        float c3 = tx * 0.0F - ty * sideX;
        float invLen = 1.0F / MathUtil.nonZero((float)Math.sqrt(c1 * c1 + c2 * c2 + c3 * c3));
        float ux = c1 * invLen;
        float uy = c2 * invLen;
        float uz = c3 * invLen;
        // v = u × (1,0,0) and m = v × u complete an orthogonal frame with u as its up axis.
        float vx = uy * 0.0F - uz * 0.0F;
        float vy = uz - ux * 0.0F;
        float vz = ux * 0.0F - uy;
        float mx = vy * uz - vz * uy;
        float my = vz * ux - vx * uz;
        float mz = vx * uy - vy * ux;
        // Row-major 4×4: columns m, u and -v with carPos as the translation in slots 3, 7 and 11.
        AppHost.cameraValues[0] = mx;
        AppHost.cameraValues[1] = ux;
        AppHost.cameraValues[2] = -vx;
        AppHost.cameraValues[3] = carPos[0];
        AppHost.cameraValues[4] = my;
        AppHost.cameraValues[5] = uy;
        AppHost.cameraValues[6] = -vy;
        AppHost.cameraValues[7] = carPos[1];
        AppHost.cameraValues[8] = mz;
        AppHost.cameraValues[9] = uz;
        AppHost.cameraValues[10] = -vz;
        AppHost.cameraValues[11] = carPos[2];
        AppHost.cameraValues[12] = 0.0F;
        AppHost.cameraValues[13] = 0.0F;
        AppHost.cameraValues[14] = 0.0F;
        AppHost.cameraValues[15] = 1.0F;
        wheelTransform.setValues(AppHost.cameraValues);
        // Adds the car's heading about the surface up axis, then lifts 0.7 along it.
        wheelTransform.rotate(Math.toDegrees(-heading), 0.0F, 1.0F, 0.0F);
        wheelTransform.translate(0.0F, 0.7F, 0.0F);
        // Rough or off-road surfaces add random jitter of up to ±0.0175 per frame.
        if(offRoad || (GameState2.segmentFlags[segment] & 2) == 2)
            longSpeed += (MathUtil.nextRandom() - 0.5F) * 0.035F;
    }

    /**
     * Compares an application property with a value decoded from GameScene.cache under propName
     * and writes entries into props. It returns Assets.nextValue(), negated when the values match.
     */
    static int checkAppProperties(MIDlet midlet, Hashtable props, String propName, int seed)
    {
        int code = Assets.nextValue();
        // If any lookup fails, including a property that is absent so getAppProperty returns null
        // and equals throws, the catch absorbs it and the unchanged code is returned.
        try
        {
            String propKey = new String(GameState2.appPropKey);
            String appValue = midlet.getAppProperty(propKey);
            String cacheValue = (String)GameScene.cache.get(propName);
            String decoded = new String(CameraController.parseHex(cacheValue, seed, false));
            if(!appValue.equals(decoded))
            {
                // On a mismatch, a second property is checked against the same decoded string, and
                // -code is stored only if that one matches.
                if(midlet.getAppProperty(new String(FontRenderer.lookupKey)).equals(decoded))
                    props.put(propKey, (new StringBuffer()).append("").append(-code).toString());
            } else
            {
                code = -code;
                props.put(propKey, (new StringBuffer()).append("").append(code).toString());
                // Each put replaces the previous one under the same key, so the value that remains
                // depends only on the last comparison.
                if(midlet.getAppProperty(new String(Racer.primaryKey)).equals("1.1"))
                    props.put(propKey, "1.1");
                else
                    props.put(propKey, "1.0");
                if(midlet.getAppProperty(new String(midpKeyBytes)).equals("1.0"))
                    props.put(propKey, "1.0");
                else
                    props.put(propKey, "2.0");
            }
        }
        catch(Exception exception) { }
        return code;
    }

    /**
     * y only goes into carPos; posZ takes the negated z.
     */
    public static void setPosition(float px, float py, float pz)
    {
        carPos[0] = px;
        carPos[1] = py;
        carPos[2] = pz;
        posX = carPos[0];
        posZ = -carPos[2];
    }

    /**
     * Integrates one step of a flat model in which heading gives sin and cos, drive, brake and
     * grip forces are capped per surface, and yaw and velocity are advanced before position.
     */
    private static void updatePhysics()
    {
        sinHeading = (float)Math.sin(heading);
        cosHeading = (float)Math.cos(heading);

        // The angle of velocity is measured from the posZ axis; a backward velocity adds π, and
        // near-zero velY gives ±π/2 by the sign of velX, or 0 when velX is also 0.
        float angle;
        if(velY > 0.001F)
            angle = MathUtil.arcTangent(velX / velY);
        else
        if(velY < -0.001F)
            angle = MathUtil.PI + MathUtil.arcTangent(velX / velY);
        else
            angle = MathUtil.PI * 0.5F * signOf(velX);
        float slipAngle = angle - heading;
        speed = (float)Math.sqrt(velX * velX + velY * velY);
        // Top speed 60, damage 0.5 and no nitro give 60 × 0.85 × 0.85 = 43.35.
        float maxSpd = topSpeed * 0.85F * (1.0F - damage * 0.3F) * (1.0F + nitroLevel * 0.5F);

        // Only the velocity is scaled; speed keeps its unclamped value for the rest of this step.
        if(speed > maxSpd)
        {
            velX *= maxSpd / speed;
            velY *= maxSpd / speed;
        }
        float lateralVel = -speed * (float)Math.sin(slipAngle);
        float forwardVel = speed * (float)Math.cos(slipAngle);
        float driveF;
        float throttleEff;
        // Neutral gives no drive, and the engine revs with the throttle alone.
        if(gear == 0)
        {
            driveF = 0.0F;
            throttleEff = throttle;
        } else
        {
            float gearSpeed;
            // Drive pulls forward speed toward ratio × speedCap × throttle. First gear (0.3) with
            // speedCap 69 and full throttle targets 20.7; at forward speed 10 the force is 10.7 ×
            // power / 0.09, about 119 × power. Reverse's negative ratio gives a negative target.
            driveF = ((gearSpeed = (gearRatios[gear + 1] * speedCap) * throttle) - forwardVel) * power / MathUtil.nonZero(gearRatios[gear + 1] * gearRatios[gear + 1]);
            // Engine load is throttle times how close forward speed is to the gear's target.
            throttleEff = throttle * Math.abs(forwardVel / MathUtil.nonZero(gearSpeed));
        }
        // Brake is divided by deltaTime so it can cancel a frame's motion; at zero forward speed
        // signOf gives 0, so neither brake nor drag acts.
        float longForce = driveF - (brake / AppHost.deltaTime + surfaceDrag[surfaceType]) * signOf(forwardVel);
        float latForce;
        // The lateral force needed to reach the steered lateral speed within one frame, capped by
        // the surface limit; hitting the cap marks the car as crashed.
        if(Math.abs(latForce = (-forwardVel * steer * 1.25F / cornerScale - lateralVel) / AppHost.deltaTime) > forwardLimits[surfaceType])
        {
            latForce = forwardLimits[surfaceType] * signOf(latForce);
            throttleEff = (throttle + throttleEff) * 0.5F;
            crashed = true;
        } else
        {
            crashed = false;
            // Only frames with lateral grip advance the boost, so sliding holds it.
            if(boostTimer > 0)
                if((boostTimer -= AppHost.frameMs / 3) <= 0)
                    boostTimer = -1;
            if(boostTimer < 0)
            {
                boostTimer = 0;
                // boostLevel 230 pays 23 points to the last bonus, the bonus total and the lap
                // score.
                GameState2.lastBonus = (short)(boostLevel * 0.1F);
                GameState2.bonusTotal += GameState2.lastBonus;
                GameState2.score += GameState2.lastBonus;
            }
        }
        if(Math.abs(longForce) > lateralLimits[surfaceType])
        {
            longForce = lateralLimits[surfaceType] * signOf(longForce);
            throttleEff = (throttle + throttleEff) * 0.5F;
            slipping = true;
        } else
        {
            slipping = false;
        }
        // Keeps the rpm target between 560 and 9600.
        if(throttleEff < 0.07F)
            throttleEff = 0.07F;
        else
        if(throttleEff > 1.2F)
            throttleEff = 1.2F;

        // Equals rpm + 8 × deltaTime × (throttleEff × 8000 - rpm), a lag toward the target that
        // sits between the shift points of 2000 and 6000 used in update.
        engineRpm = (throttleEff * 8000F * AppHost.deltaTime) * 8F + engineRpm * (1.0F - AppHost.deltaTime * 8F);
        float rpmFactor;
        if(gear == 0)
            rpmFactor = 0.0F;
        else
            rpmFactor = 2.0F / MathUtil.nonZero(Math.abs(gearRatios[gear + 1]) * speedCap);
        // Yaw acceleration closes the gap between steered yaw (plus a throttle-driven lateral
        // term) and the current yawRate within one frame.
        float yawAccel = (steer * forwardVel / MathUtil.nonZero(cornerScale) - yawRate + lateralVel * throttle * rpmFactor) / AppHost.deltaTime;
        // The limit shrinks linearly with forward speed and reaches 0 at speedCap; surface limit
        // 10 at half of speedCap gives 5.
        float yawLimit = slipLimits[surfaceType] * (speedCap - forwardVel) / MathUtil.nonZero(speedCap);
        if(Math.abs(yawAccel) > yawLimit)
        
            yawAccel = signOf(yawAccel) * yawLimit;
        // Exponential smoothing of the two readouts at rates 2 and 3.5.
        float lerp1 = AppHost.deltaTime * 2.0F;
        lateralSpeed = lateralSpeed * (1.0F - lerp1) + (longForce / MathUtil.nonZero(lateralLimits[surfaceType] * massScale * 2.3F)) * lerp1;
        float lerp2 = AppHost.deltaTime * 3.5F;
        longSpeed = longSpeed * (1.0F - lerp2) + (latForce / MathUtil.nonZero(forwardLimits[surfaceType] * massScale * 1.85F)) * lerp2;
        // Yaw rate updates first, then heading; velocity uses the sin and cos taken at the start,
        // so it uses the heading from before this step.
        yawRate += yawAccel * AppHost.deltaTime;
        heading += yawRate * AppHost.deltaTime;
        // longForce acts along (sin, cos) of heading and latForce along (-cos, sin).
        velX += (longForce * sinHeading - latForce * cosHeading) * AppHost.deltaTime;
        velY += (longForce * cosHeading + latForce * sinHeading) * AppHost.deltaTime;
        posX += velX * AppHost.deltaTime;
        posZ += velY * AppHost.deltaTime;
    }

    /**
     * Gives 1, -1 or 0; NaN fails both comparisons and also gives 0.
     */
    private static int signOf(float value)
    {
        if(value > 0.0F)
            return 1;
        if(value < 0.0F)
            return -1;
        else
            return 0;
    }
}
