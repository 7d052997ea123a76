/*
 * Builds and runs a single race. It loads a track file into ribbon geometry, places the player,
 * rivals and traffic, steps the countdown, racing and finish phases each frame, and scores the
 * result against GameScene's goals. startRace fills the track and car state. AppHost then calls
 * runFrame and drawRace every frame while the screen is 9. endRace moves play to phase 3, and once
 * that phase's countdown ends runFrame frees the race models and returns to screen 10.
 */
import java.io.DataInputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

// The race: track data, set-up, frame, laps, finish and results.
final class GameState2 {

    // the property names of the checks are not known: left blank
    static byte[] appPropKey = {};
    static byte[] nameBytes = {};
    static byte[] prefixBytes = {};

    // layout ids per [location-1][row-1]
    static final byte[][][] tracks = {{{1}, {2}, {3}, {4}, {1, 2, 3, 4}}, {{5}, {6}, {5}, {6}, {5, 6}}};
    // traffic mix per location, weight of car type w at [w]
    static final byte[][] spawnWeights = {{0, 4, 1, 3, 3, 1, 1, 1, 2, 2, 3}, {0, 2, 2, 4, 4, 1, 2, 2, 1, 3, 2}};
    /**
     * One rating per car type, indexed like spawnWeights.
     */
    static final float[] carRatings = {1F, 1F, 1F, 1F, 1F, 1F, 1F, 1F, 1F, 1F, 1F};
    /**
     * Lane centres as fractions of the way from a cross-section's first edge to its second.
     */
    private static final float[] LANES = {0.29F, 0.44F, 0.56F, 0.71F};
    /**
     * Two triangles per segment. 0 and 1 are this cross-section's edge points, 2 and 3 the next
     * one's.
     */
    private static final byte[] QUAD = {0, 1, 2, 1, 3, 2};
    private static final short[] UV = {0, 0, 31, 0, 0, 31, 31, 0, 31, 31, 0, 31};

    static int trackSegments;
    static float[][] trackPoints;
    static byte[] segmentFlags;
    static byte[][] laneCars;
    static short[] trackIndices, trackTexCoords;
    static AnimatedImage trackModel;
    static final Matrix4 trackTransform = new Matrix4();

    static int raceMode, raceType, trackIndex, carClass, lapsTotal, lapTime, bonusTotal;
    static int practice, phase, pendingChoice, gameMode, scrollDirection;
    static int fovStart = 128, fovEnd = 160;
    static short score, lastBonus;
    static boolean newRecord, racing, restartNeeded, controlsLocked, recording, ghostDirty, replayMode, cinematic, automatic;
    static boolean skidEnabled, shadowEnabled, drawTrack, showSkid, skidDrawn, finished;
    static float targetX, targetY, targetZ, followRate, skidFactor;
    static final GameState2 skidTrail = new GameState2();

    // Racer's race set-up
    static int trackId, direction, startOffset, difficulty, speedPercent, weightTotal;
    static float baseSpeed;
    static final float[] tempVector = new float[3];

    static Racer[] cars;
    private static int countdown, raceTime, markTime;
    private static float topSpeed;
    private static AnimatedImage shadow, spark;
    private static final Matrix4 mark = new Matrix4();

    static float trackCoord(int axis, int seg) {
        // trackPoints[axis] interleaves the two edge points of each cross-section at 2*seg and
        // 2*seg + 1. This returns their midpoint.
        return (trackPoints[axis][seg << 1] + trackPoints[axis][(seg << 1) + 1]) * 0.5F;
    }

    static float lanePoint(int axis, int seg, int lane) {
        // Linear interpolation between the two edges. With edges at 0 and 100, lane 2 lies at 56.
        return trackPoints[axis][seg << 1] + (trackPoints[axis][(seg << 1) + 1] - trackPoints[axis][seg << 1]) * LANES[lane];
    }

    /**
     * Same check as Assets.loadAsset, under the property named by nameBytes.
     */
    static int loadResource(MIDlet midlet, Hashtable props, String key, int seed) {
        int code = Assets.nextValue();
        try {
            String name = new String(nameBytes);
            if (midlet.getAppProperty(name).equals(new String(CameraController.parseHex((String)GameScene.cache.get(key), seed, false))))
                code = -code;
            props.put(name, "" + code);
        } catch (Exception e) { }
        return code;
    }

    // quick race from the career hub: raceMode and raceType are set by the caller
    static void prepareRace(int detail) {
        // Location 1 or 2, row 1 to 5, random direction, the first layout of that row, 2 rivals, 4
        // traffic cars and 2 laps. A rival speed of -1 makes startRace use the player's top speed.
        int location = 1 + (int)(MathUtil.nextRandom() * 2F);
        int row = 1 + (int)(MathUtil.nextRandom() * 5F);
        startRace(detail, row, MathUtil.nextRandom() < 0.5F ? 1 : -1, location, raceType, tracks[location - 1][row - 1][0], 2, 4, 4, 0, -1F, 1F, 2, 100, 0);
        // Overrides the 1 set by startRace, so endRace saves records but skips the results and
        // goals.
        raceMode = 2;
    }

    static void startRace(int detail, int row, int dir, int location, int variant, int id, int rivals, int traffic, int level, int tier, float rivalSpeed, float damageScale, int laps, int percent, int colour) {
        raceMode = 1;
        gameMode = 2;
        // detail 2 or more turns on skid marks, shadow, track decals and skid display together.
        skidEnabled = shadowEnabled = drawTrack = showSkid = detail > 1;
        carClass = row;
        direction = dir;
        trackIndex = location;
        raceType = variant;
        trackId = id;
        difficulty = level;
        skidFactor = damageScale;
        lapsTotal = laps;
        speedPercent = percent;
        baseSpeed = rivalSpeed > 0F ? rivalSpeed : GameState.topSpeed;
        weightTotal = 0;
        // Index 0 of each weight row is skipped. Location 1 adds up to 21.
        for (int w = 1; w < spawnWeights[location - 1].length; w++)
            weightTotal += spawnWeights[location - 1][w];
        loadTrack();
        int n = trackSegments;
        finished = newRecord = restartNeeded = false;
        phase = lapTime = bonusTotal = raceTime = markTime = score = lastBonus = 0;
        topSpeed = 0F;
        controlsLocked = racing = true;

        GameState.startGame();
        // The player starts on lane 2, halfway between the last cross-section and the first, which
        // puts the grid across the start line.
        float x = (lanePoint(0, n - 1, 2) + lanePoint(0, 0, 2)) * 0.5F;
        float z = (lanePoint(2, n - 1, 2) + lanePoint(2, 0, 2)) * 0.5F;
        float dx = trackCoord(0, 0) - trackCoord(0, n - 1);
        float dz = trackCoord(2, 0) - trackCoord(2, n - 1);
        GameState.setPosition(x, trackCoord(1, 0), z);
        // The arctangent alone covers only half a turn. Adding PI when dz is positive points the
        // heading along the track from the last cross-section to the first.
        GameState.heading = MathUtil.arcTangent(dx / MathUtil.nonZero(-dz));
        if (dz > 0F)
            GameState.heading += MathUtil.PI;
        // The camera starts a tenth of that segment behind the car and 3 units above it.
        CameraController.setCameraPosition(x - dx * 0.1F, trackCoord(1, 0) + 3F, z - dz * 0.1F);
        laneCars = new byte[4][n];
        // laneCars counts cars per lane and segment. The player's slot is counted before the other
        // cars are placed.
        laneCars[2][n - 1]++;

        cars = new Racer[rivals + traffic];
        for (int i = 0; i < cars.length; i++) {
            Racer car = cars[i] = new Racer();
            // Rivals stand in pairs behind the start: i = 0 gets segment n-1 lane 3, and i = 1
            // gets n-2 lane 2. Traffic is spread every third segment from 4 onward, with n as the
            // modulus, on a random lane.
            int seg = i < rivals ? n - 1 - (i + 1) / 2 : (4 + 3 * i) % n;
            byte lane = (byte)(i < rivals ? 3 - (i & 1) : MathUtil.nextRandom() * 4F);
            // Cars in lanes 0-1 get direction -1, cars in lanes 2-3 get +1.
            car.init((byte)(i % 10), (byte)(i < rivals ? 1 : 0), seg, lane, (byte)(lane < 2 ? -1 : 1), lanePoint(0, seg, lane), lanePoint(1, seg, lane), lanePoint(2, seg, lane));
            if (i < rivals)
                car.totalSegments = (short)(seg - n);
            laneCars[lane][seg]++;
        }

        CameraController.resetCamera();
        trackModel = WaveSpriteFactory.initRibbonBuffers();
        trackModel.attach(new TextMessage("/road.cc"));
        WaveSpriteFactory.buildRibbon(trackModel, n - 1, false);
        if (drawTrack) {
            shadow = WaveSpriteFactory.createFromBytes(Assets.vertexBytes);
            shadow.vertices[0] = Assets.vertexInts;
        }
        spark = WaveSpriteFactory.createSparkSprite();
    }

    // /trackN.bin: short N, short start offset, then per cross-section the left and right
    // edge points (x, y, z as shorts) and the flag byte of the segment that starts there
    private static void loadTrack() {
        // A missing or short file is ignored and leaves whatever arrays were already filled.
        try {
            DataInputStream in = new DataInputStream(GameState2.class.getResourceAsStream("/track" + trackId + ".bin"));
            int n = trackSegments = in.readShort();
            startOffset = in.readShort();
            short[] p = new short[n * 6];
            byte[] f = new byte[n];
            for (int c = 0; c < n; c++) {
                for (int k = 0; k < 6; k++)
                    p[c * 6 + k] = in.readShort();
                f[c] = in.readByte();
            }
            in.close();
            trackPoints = new float[3][n << 1];
            segmentFlags = new byte[n];
            trackIndices = new short[n * 6];
            trackTexCoords = new short[n * 12];
            for (int s = 0; s < n; s++) {
                // Maps race segment s to a cross-section in the file. Going forward, the start
                // offset is added. Going in reverse, the order is flipped, with 2n keeping the
                // value non-negative: n = 10, offset 3 gives cross-sections 7, 6, 5, ...
                int c = direction == 1 ? (s + startOffset) % n : ((n << 1) - s - startOffset) % n;
                // In reverse the two edges swap, so the first stored point stays on the same side
                // of travel.
                int side = direction == 1 ? 0 : 3;
                for (int a = 0; a < 3; a++) {
                    trackPoints[a][s << 1] = p[c * 6 + side + a];
                    trackPoints[a][(s << 1) + 1] = p[c * 6 + 3 - side + a];
                }
                // In reverse, segment s runs from cross-section c back to c-1, so it takes the
                // flags stored with c-1. Bits 8 and 32 are exchanged (40 clears both before they
                // are moved).
                int b = direction == 1 ? f[c] : f[(c + n - 1) % n];
                segmentFlags[s] = (byte)(direction == 1 ? b : b & ~40 | (b & 8) << 2 | (b & 32) >> 2);
                // The last segment joins back to cross-section 0, closing the loop.
                int t = (s + 1) % n;
                for (int k = 0; k < 6; k++)
                    trackIndices[s * 6 + k] = (short)(QUAD[k] < 2 ? (s << 1) + QUAD[k] : (t << 1) + QUAD[k] - 2);
                System.arraycopy(UV, 0, trackTexCoords, s * 12, 12);
            }
        } catch (Exception e) { }
    }

    static void runFrame() {
        if (restartNeeded) {
            restartNeeded = false;
            phase = 0;
        }
        // Phase 0 starts a 3000 ms countdown with controls locked (phase 1). When it ends the race
        // runs (phase 2). endRace sets phase 3 for a second countdown, after which the race tears
        // down.
        if (phase == 0) {
            phase = 1;
            countdown = 3000;
            controlsLocked = true;
        }
        if (phase != 2 && (countdown -= AppHost.frameMs) <= 0) {
            if (phase == 3) {
                // Teardown frees the camera, player, sprite and car resources before switching to
                // screen 10. screen then leaves 9, so runFrame is not called again.
                CameraController.release();
                GameState.releaseModels();
                WaveSpriteFactory.release();
                for (int i = 0; i < cars.length; i++)
                    cars[i].clearArrays();
                trackModel.dispose(true);
                trackModel = shadow = spark = null;
                racing = false;
                AppHost.switchScreen((byte)10, false);
                return;
            }
            phase = 2;
            controlsLocked = false;
        }
        // Star is consumed here, so one press changes the view once.
        if (AppHost.keyPressed[12]) {
            AppHost.keyPressed[12] = false;
            CameraController.advanceViewMode();
        }
        GameState.update();
        GameState.moveCar(GameState.carPos[0], GameState.carPos[2]);
        for (int i = 0; i < cars.length; i++) {
            float dx = cars[i].position[0] - GameState.carPos[0];
            float dz = cars[i].position[2] - GameState.carPos[2];
            // 90000 is 300 squared. Cars within 300 units of the player are updated in full mode.
            cars[i].update(dx * dx + dz * dz < 90000F);
        }
        GameState.render();
        CameraController.updateCamera();
        if (phase == 2) {
            // The lap time, race time and top speed advance only while racing, not during either
            // countdown.
            lapTime += AppHost.frameMs;
            raceTime += AppHost.frameMs;
            if (GameState.speed > topSpeed)
                topSpeed = GameState.speed;
        }
        markTime -= AppHost.frameMs;
    }

    static void addSkid(float x, float z, float amount) {
        spark.position[0] = x;
        spark.position[1] = GameState.carPos[1] + 0.5F;
        spark.position[2] = z;
        // The mark shows for 300 ms plus 3000 ms per unit of amount: 0.5 gives 1800 ms.
        markTime = 300 + (int)(amount * 3000F);
    }

    // a wall mark laid like Matrix4.setLookAt
    void addTrail(float x, float y, float z, float tx, float ty, float tz, float ux, float uy, float uz, float sx, float sy, float sz) {
        mark.setLookAt(x, y, z, tx, ty, tz, ux, uy, uz, sx, sy, sz);
    }

    static void endRace() {
        finished = controlsLocked = true;
        phase = 3;
        countdown = 3000;
        MathUtil.openStorage();
        // Stats are saved for every race, quick races included.
        MathUtil.saveRecord(GameScene.statsRecord, 7);
        MathUtil.saveRecord(GameScene.monthData, 22);
        MathUtil.closeStorage();
        if (raceMode == 2)
            return;
        int[] goals = GameScene.raceGoals;
        int[] r = GameScene.raceResults = new int[6];
        r[0] = 1;
        for (int i = 0; i < cars.length; i++)
            if (cars[i].type == 1 && cars[i].totalSegments >= GameState.lap)
                r[0]++;
        // Distance * 3600 / milliseconds. Read as metres, 2000 over 100000 ms gives 72 km/h.
        // nonZero guards a zero race time.
        r[1] = (int)(GameState.totalDistance * 3600D / MathUtil.nonZero(raceTime));
        r[2] = raceTime / 1000;
        r[3] = (int)(GameState.damage * 100F);
        r[4] = bonusTotal;
        r[5] = (int)(topSpeed * 3.6F);
        GameScene.goalsMet = true;
        for (int i = 0; i < 6; i++)
            if (goals[i] != 255 && (i == 0 || i == 2 || i == 3 ? r[i] > goals[i] : r[i] < goals[i]))
                GameScene.goalsMet = false;
    }

    static void drawRace(Graphics g) {
        Matrix4 m = AppHost.tempMatrix;
        g.setColor(raceType == 1 ? 0x8CB4E6 : 0x101838);
        g.fillRect(0, 0, fovStart, fovEnd);
        Racer.begin(g, CameraController.viewMatrix, 0, 0, 0, fovStart, fovEnd);
        m.loadIdentity();
        m.translate(GameState.carPos[0], GameState.carPos[1] - 0.1F, GameState.carPos[2]);
        // The ground quad is scaled 300 by 300 around the car and shifted half its depth.
        m.scale(300F, 1F, 300F);
        m.translate(0F, 0F, -0.5F);
        Racer.render(GameState.groundModel, m);
        // The ground, the track and the other cars are flushed as separate layers.
        Racer.flush();
        Racer.render(trackModel, trackTransform);
        Racer.render(WaveSpriteFactory.edgeSprite, trackTransform);
        Racer.flush();
        for (int i = 0; i < cars.length; i++)
            if (cars[i].visible) {
                m.setValues(cars[i].worldMatrix);
                Racer.render(Assets.bodyModel, m);
            }
        if (shadow != null)
            Racer.render(shadow, GameState.wheelTransform);
        if (GameState.skidModel != null && GameState.skidLength > 0F) {
            Racer.render(GameState.skidModel, GameState.carMesh);
            Racer.render(GameState.skidModel, GameState.carShadowMesh);
            Racer.render(GameState.skidModel, GameState.leftWheelMesh);
            Racer.render(GameState.skidModel, GameState.rightWheelMesh);
        }
        if (markTime > 0) {
            Racer.render(spark, null);
            if (GameState.skidModel != null && skidDrawn)
                Racer.render(GameState.skidModel, mark);
        } else
            skidDrawn = false;
        m.set(GameState.wheelTransform);
        Racer.render(Assets.bodyModel, m);
        // slotValues: [0] wheel height, [1] and [2] the two axle offsets, [3] and [4] the two
        // wheel widths.
        m.translate(0F, Assets.slotValues[Assets.slot][0], Assets.slotValues[Assets.slot][1]);
        m.scale(Assets.slotValues[Assets.slot][3], 1F, 1F);
        Racer.render(Assets.wheelModel, m);
        m.translate(0F, 0F, Assets.slotValues[Assets.slot][2] - Assets.slotValues[Assets.slot][1]);
        // Dividing by the first width undoes the earlier scale, so the second wheel ends at width
        // [4]. With 1.2 and 1.4 the second scale is about 1.17.
        m.scale(Assets.slotValues[Assets.slot][4] / Assets.slotValues[Assets.slot][3], 1F, 1F);
        Racer.render(Assets.wheelModel, m);
        if (GameState.shadowModel != null)
            Racer.render(GameState.shadowModel, GameState.wheelTransform);

        // rain, sun flare and its reflection, in camera space
        Racer.begin(g, null, 0, 0, 0, fovStart, fovEnd);
        m.loadIdentity();
        m.translate(0F, 0F, -1F);
        if (CameraController.waveLayer != null)
            Racer.render(CameraController.waveLayer, m);
        m.loadIdentity();
        m.rotate(180F - CameraController.savedAngle, 0F, 1F, 0F);
        // updateCamera keeps sunVisible and flareVisible for day races only
        if (raceType == 1 && CameraController.sunVisible)
            Racer.render(CameraController.sun, m);
        m.rotate(180F, 0F, 1F, 0F);
        m.translate(0F, 0F, -1F);
        if (raceType == 1 && CameraController.flareVisible)
            Racer.render(CameraController.flare, m);
        Racer.end(g);

        // With 100 segments, progress 150 shows lap 2. The cap keeps the display at lapsTotal once
        // the last lap is passed.
        FontRenderer.setInt(Math.min(GameState.lap / trackSegments + 1, lapsTotal));
        FontRenderer.appendChar('/');
        FontRenderer.appendInt(lapsTotal);
        FontRenderer.drawLines(g, 3, 2, 0, 0, 0);
        FontRenderer.clear();
        MathUtil.appendFormatted(lapTime);
        FontRenderer.drawLines(g, 125, 2, 0, 0, 2);
        FontRenderer.setInt((int)(GameState.speed * 3.6F));
        FontRenderer.drawLines(g, 3, 158 - FontRenderer.lineHeight[0], 0, 0, 0);
        FontRenderer.setInt(bonusTotal);
        FontRenderer.drawLines(g, 125, 158 - FontRenderer.lineHeight[0], 0, 0, 2);
        if (phase == 1) {
            // 2999 ms left shows 3, 999 ms shows 1.
            FontRenderer.setInt(countdown / 1000 + 1);
            FontRenderer.drawLines(g, 64, 60, 1, 1, 1);
        } else if (newRecord) {
            FontRenderer.setSourceBytes(AppHost.textTable[102]);
            FontRenderer.drawLines(g, 64, 60, 1, 1, 1);
        }
    }
}
