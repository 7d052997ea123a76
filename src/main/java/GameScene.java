import java.util.Calendar;
import java.util.Hashtable;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class GameScene {
    private static boolean supportsVideoCapture = false;
    private static boolean hasRankingRow = true;
    static boolean avatarReady = false;
    private static int customColor;
    static boolean canSendThird = false;
    static boolean canSendFirst = false;
    static boolean canSendSecond = false;
    static boolean hasRecordsRow = true;
    static String[] pendingParams;
    static int unlockMask;
    private static int scrollY = 15;
    static boolean needsRefresh = false;
    private static boolean needsReport = false;
    public static Hashtable cache = new Hashtable();
    private static boolean zoomingIn = true;
    private static byte splashIndex = 1;
    static boolean photoSaved;
    static boolean nameSaved;
    static int sessionSeed;
    private static String updateBaseUrl = "http://update.gamestudio.example/jad/";
    private static String trackingParams = "HighSpeed3D";
    static Image[] menuImages;
    static Image titleImage;
    private static Image previewImage;
    private static int sectorCount;
    private static String appUrl = null;
    static Image menuRing;
    static Image menuBackground;
    static byte nextAction;
    static byte renderMode;
    private static final byte[] defaultRecord = {1, 1, 1, 1, 0, 1, 0, 0, 0, 1, 0, 0, 0, 0, 3, 0, 1, 127, 127, 127, 126};
    static final byte[] defaultStats = {0, 0, 0, 0, 10, 0, 0, 0, 0, 0, 0, 0, 0};
    static final byte[] defaultFlags = {0, 0, 0, 0, 0, 0, 0};
    private static final byte[] eventCounts = new byte[2];
    private static final byte[] wonCounts = new byte[2];
    private static final byte[] openCounts = new byte[2];
    private static byte trafficLevel;
    private static byte raceDirection;
    private static byte lapCount;
    static int[] raceResults = null;
    static int[] raceGoals = null;
    private static float transitionProgress = 0.0F;
    private static short prize;
    private static short entryFee;
    private static byte licenceReward;
    private static boolean alreadyWon;
    static boolean goalsMet;
    static boolean isFree;
    private static byte[][][] eventTable;
    static byte eventCategory;
    private static AnimatedImage turntable;
    private static float rotationAngle = 0.0F;
    private static float targetAngle = 0.0F;
    private static Image logoImage;
    static short coins;
    static byte licenceLevel;
    private static boolean canEnter;
    private static boolean eventWon;
    static final TimeStamp photoCapture = new TimeStamp();
    static Image avatar = null;
    static byte[] playerName = null;
    static boolean showHelpHint = false;
    private static final byte[] sectorOrder = {1, 2, 23, 3, 24, 4};
    private static final byte[] optionItems = {5, 6, 7, 8, 9, 10, 11, 12, 13};
    private static final byte[] infoItems = {41, 2, 43, 54, 57};
    private static final byte[] profileItems = {102, 60, 61, 62};
    private static final byte[][] optionChoices = {{14, 58, 15}, {16, 17, 18}, {19, 20}, {16, 33}, {26, 32, 20, 19}, {16, 33}, {34, 35}, {36, 37}, {38}};
    private static final byte[] hubSectors = {63, 39, 40, 126};
    static byte[] saveData = defaultRecord;
    static byte[] profileData;
    static byte[] wonEvents;
    static byte[] lastEvents;
    static byte[] statsRecord;
    static byte[] eventFlags;
    static byte[] monthData;
    static byte overrideLevel = -1;
    static byte overrideVolume = -1;
    static byte[] eventCursors = {-1, -1};
    static byte carouselIndex = 2;
    private static byte prevCarousel = 2;
    static byte cursorRow = 0;
    private static byte prevCursorRow = 0;
    private static byte sector = 0;
    static byte menuCursor = 0;
    private static float carouselSpin = 0.0F;
    private static float rowSpin = 0.0F;
    private static float turnAngle = 0.0F;
    static byte currentScene = -1;
    static byte nextScene = -1;
    static byte initStage = 0;
    static byte[] reservedData = {};

    static void releaseImages() {
        GameScene.menuImages = null;
        GameScene.menuBackground = null;
        GameScene.menuRing = null;
        GameScene.logoImage = null;
        GameScene.eventTable = null;
    }

    static void load() {
        if (GameScene.initStage == 0) {
            MathUtil.random = new Random();
            AppHost.backImage = null;
            AppHost.backImage = MathUtil.loadImage("/back.cc");
            GameScene.titleImage = null;
            GameScene.titleImage = MathUtil.loadImage("");
            GameScene.logoImage = null;
            GameScene.logoImage = MathUtil.loadImage("/logo.cc");
            GameScene.menuImages = new Image[3];
            try {
                GameScene.menuImages[0] = null;
                GameScene.menuImages[0] = Image.createImage("/prov.png");
                GameScene.splashIndex = 0;
                try {
                    GameScene.customColor = Integer.parseInt(AppHost.readProperty("rovColor"));
                }
                catch (Exception e) {
                    GameScene.customColor = -1;
                }
            }
            catch (Exception e) {
                GameScene.splashIndex = 1;
            }
            GameScene.menuImages[1] = AnimatedImage.create("/hr.avg", 5, 121, 106, 2, 0, 0, -1);
            GameScene.menuImages[2] = AnimatedImage.create("/splash.cc", 10, 121, 106, 2, 0, 0, -1);
            GameScene.menuBackground = MathUtil.loadImage("/title.cc");
            GameScene.menuRing = MathUtil.loadImage("/ring.cc");
            GameScene.initStage = 1;
            AppHost.prepare();
            MathUtil.imageSlots[3] = Racer.verify(AppHost.midlet, GameScene.cache, "503", Racer.charCount);
            MathUtil.openStorage();
            byte[] data;
            boolean dirty;
            if ((data = MathUtil.loadBlock(5)) != null && data[0] == 85) {
                GameScene.sessionSeed = MathUtil.packInt(data[1], data[2], data[3], data[4]);
                GameScene.photoSaved = (data[5] == 1);
                dirty = (data[6] == 1);
            }
            else {
                MathUtil.closeStorage();
                MathUtil.clearStorage();
                MathUtil.openStorage();
                MathUtil.saveRecord(new byte[] { 85, 0, 0, 0, 0, 0, 0 }, 5);
                GameScene.photoSaved = false;
                dirty = false;
            }
            GameScene.nameSaved = dirty;
            GameScene.playerName = MathUtil.loadBlock(6);
            if ((GameScene.saveData = MathUtil.loadBlock(1)) == null) {
                GameScene.saveData = new byte[GameScene.defaultRecord.length];
                System.arraycopy(GameScene.defaultRecord, 0, GameScene.saveData, 0, GameScene.saveData.length);
                MathUtil.saveRecord(GameScene.saveData, 1);
            }
            MathUtil.screenWidth = MathUtil.toUnsigned(GameScene.saveData[16]) * 3516;
            Assets.screenHeight = MathUtil.toUnsigned(GameScene.saveData[16]) * 4688;
            if (GameScene.overrideLevel != -1) {
                GameScene.saveData[14] = GameScene.overrideLevel;
            }
            if (GameScene.overrideVolume != -1) {
                GameScene.saveData[1] = GameScene.overrideVolume;
            }
            GameScene.statsRecord = MathUtil.loadBlock(7);
            if (GameScene.statsRecord == null) {
                GameScene.statsRecord = new byte[73];
                MathUtil.saveRecord(GameScene.statsRecord, 7);
            }
            GameScene.monthData = MathUtil.loadBlock(22);
            if (GameScene.monthData == null) {
                GameScene.monthData = new byte[21];
                MathUtil.saveRecord(GameScene.monthData, 22);
            }
            final byte month = (byte)Calendar.getInstance().get(Calendar.MONTH);
            if (GameScene.monthData[0] != month) {
                GameScene.monthData[0] = month;
                for (int i = 1; i < GameScene.monthData.length; ++i) {
                    GameScene.monthData[i] = 0;
                }
                MathUtil.saveRecord(GameScene.monthData, 22);
            }
            GameScene.eventFlags = MathUtil.loadBlock(8);
            if (GameScene.eventFlags == null) {
                GameScene.eventFlags = new byte[3];
                MathUtil.saveRecord(GameScene.eventFlags, 8);
            }
            GameScene.lastEvents = MathUtil.loadBlock(10);
            if (GameScene.lastEvents == null) {
                GameScene.lastEvents = new byte[2];
                MathUtil.saveRecord(GameScene.lastEvents, 10);
            }
            if ((GameScene.profileData = MathUtil.loadBlock(3)) == null) {
                GameScene.profileData = new byte[GameScene.defaultStats.length];
                System.arraycopy(GameScene.defaultStats, 0, GameScene.profileData, 0, GameScene.profileData.length);
                MathUtil.saveRecord(GameScene.profileData, 3);
            }
            GameScene.coins = MathUtil.packShort(GameScene.profileData[3], GameScene.profileData[4]);
            GameScene.licenceLevel = GameScene.profileData[5];
            final byte[] unlocks;
            if ((unlocks = MathUtil.loadBlock(9)) == null) {
                MathUtil.saveRecord(MathUtil.encodeInt(GameScene.unlockMask |= (0x1 | 0x20 | 1024)), 9);
            }
            else {
                GameScene.unlockMask = MathUtil.packInt(unlocks[0], unlocks[1], unlocks[2], unlocks[3]);
            }
            if ((GameScene.wonEvents = MathUtil.loadBlock(4)) == null) {
                GameScene.wonEvents = new byte[GameScene.defaultFlags.length];
                System.arraycopy(GameScene.defaultFlags, 0, GameScene.wonEvents, 0, GameScene.wonEvents.length);
                MathUtil.saveRecord(GameScene.wonEvents, 4);
            }
            // saved avatar: 29x34 ARGB pixels, four bytes per pixel
            final byte[] avatarData;
            if ((avatarData = MathUtil.loadBlock(2)) != null && avatarData.length == 3944) {
                final int[] rgbBuffer = new int[986];
                for (int i = 0; i < rgbBuffer.length; ++i) {
                    rgbBuffer[i] = MathUtil.packInt(avatarData[i << 2], avatarData[(i << 2) + 1], avatarData[(i << 2) + 2], avatarData[(i << 2) + 3]);
                }
                GameScene.avatar = Image.createRGBImage(rgbBuffer, 29, 34, false);
                GameScene.avatarReady = true;
            }
            MathUtil.closeStorage();
            (Assets.wheelModel = new AnimatedImage("/wheel.mbac", 8)).setTexture(new TextMessage("/wheel.cc"));
            TimeStamp.remainingTime = MathUtil.packInt(GameScene.saveData[17], GameScene.saveData[18], GameScene.saveData[19], GameScene.saveData[20]);
            String s;
            if ((s = AppHost.readProperty("")) != null && s.length() != 0) {
                int matchIndex = -1;
                String s2;
                if ((s2 = System.getProperty("wireless.messaging.sms.smsc")) != null && s2.length() != 0) {
                    if (s2.startsWith("+")) {
                        s2 = s2.substring(1);
                    }
                    final String[] splitString = MathUtil.splitString(s, '|');
                    for (int k = 0; k < splitString.length; ++k) {
                        if (s2.startsWith(splitString[k])) {
                            matchIndex = k;
                            break;
                        }
                    }
                }
                if (matchIndex == -1) {
                    GameScene.canSendFirst = false;
                    GameScene.canSendSecond = false;
                    GameScene.canSendThird = false;
                }
                else {
                    final String[] splitString2 = MathUtil.splitString(AppHost.readProperty(""), '|');
                    final String[] splitString3 = MathUtil.splitString(AppHost.readProperty(""), '|');
                    final String[] splitString4 = MathUtil.splitString(AppHost.readProperty(""), '|');
                    String property;
                    if ((property = AppHost.readProperty("")) != null && property.length() != 0) {
                        try {
                            AppHost.writeProperty("", splitString2[matchIndex]);
                            AppHost.writeProperty("", splitString3[matchIndex]);
                            try {
                                AppHost.writeProperty("", property + ' ' + splitString4[matchIndex]);
                            }
                            catch (Exception ex4) {}
                            GameScene.canSendFirst = true;
                        }
                        catch (Exception ex5) {
                            GameScene.canSendFirst = false;
                        }
                    }
                    final String[] splitString5 = MathUtil.splitString(AppHost.readProperty("AA"), '|');
                    final String[] splitString6 = MathUtil.splitString(AppHost.readProperty(""), '|');
                    final String[] splitString7 = MathUtil.splitString(AppHost.readProperty(""), '|');
                    String property2;
                    if ((property2 = AppHost.readProperty("")) != null && property2.length() != 0) {
                        try {
                            AppHost.writeProperty("AA", splitString5[matchIndex]);
                            AppHost.writeProperty("", splitString6[matchIndex]);
                            try {
                                AppHost.writeProperty("", property2 + ' ' + splitString7[matchIndex]);
                            }
                            catch (Exception ex6) {}
                            GameScene.canSendSecond = true;
                        }
                        catch (Exception ex7) {
                            GameScene.canSendSecond = false;
                        }
                    }
                    final String[] splitString8 = MathUtil.splitString(AppHost.readProperty(""), '|');
                    final String[] splitString9 = MathUtil.splitString(AppHost.readProperty(""), '|');
                    final String[] splitString10 = MathUtil.splitString(AppHost.readProperty(""), '|');
                    String property3;
                    if ((property3 = AppHost.readProperty("")) != null && property3.length() != 0) {
                        try {
                            AppHost.writeProperty("", splitString8[matchIndex]);
                            AppHost.writeProperty("", splitString9[matchIndex]);
                            try {
                                AppHost.writeProperty("", property3 + ' ' + splitString10[matchIndex]);
                            }
                            catch (Exception ex8) {}
                            GameScene.canSendThird = true;
                        }
                        catch (Exception ex9) {
                            GameScene.canSendThird = false;
                        }
                    }
                }
            }
            else {
                String property = AppHost.readProperty("");
                String s2 = AppHost.readProperty("");
                String s3 = AppHost.readProperty("");
                GameScene.canSendFirst = (property != null && property.length() != 0 && s2 != null && s2.length() != 0 && s3 != null && s3.length() != 0);
                if (GameScene.canSendFirst) {
                    try {
                        AppHost.writeProperty("", s3 + ' ' + AppHost.readProperty(""));
                    }
                    catch (Exception ex10) {}
                }
                property = AppHost.readProperty("AA");
                s2 = AppHost.readProperty("");
                s3 = AppHost.readProperty("");
                GameScene.canSendSecond = (property != null && property.length() != 0 && s2 != null && s2.length() != 0 && s3 != null && s3.length() != 0);
                if (GameScene.canSendSecond) {
                    try {
                        AppHost.writeProperty("", s3 + ' ' + AppHost.readProperty(""));
                    }
                    catch (Exception ex11) {}
                }
                property = AppHost.readProperty("");
                s2 = AppHost.readProperty("");
                s3 = AppHost.readProperty("");
                GameScene.canSendThird = (property != null && property.length() != 0 && s2 != null && s2.length() != 0 && s3 != null && s3.length() != 0);
                if (GameScene.canSendThird) {
                    try {
                        AppHost.writeProperty("", s3 + ' ' + AppHost.readProperty(""));
                    }
                    catch (Exception ex12) {}
                }
            }
            AppHost.serviceCode = AppHost.readProperty("SS");
            if (AppHost.serviceCode == null || AppHost.serviceCode.length() == 0) {
                AppHost.serviceCode = null;
                GameScene.hasRecordsRow = false;
                GameScene.hasRankingRow = false;
            }
            if ((AppHost.serverUrl = AppHost.readProperty("")) == null || AppHost.serverUrl.length() == 0) {
                AppHost.serverUrl = null;
                GameScene.hasRankingRow = false;
            }
            if (AppHost.textTable[131] != null) {
                AppHost.alternateUrl = new String(AppHost.textTable[131]);
            }
            if (AppHost.textTable[91] != null) {
                GameScene.appUrl = new String(AppHost.textTable[91]);
            }
            if (GameScene.appUrl != null && !GameScene.appUrl.startsWith("http://")) {
                try {
                    GameScene.appUrl = AppHost.midlet.getAppProperty(GameScene.appUrl);
                }
                catch (Exception e) {
                    GameScene.appUrl = null;
                }
            }
            if (GameScene.appUrl != null && GameScene.appUrl.length() == 0) {
                GameScene.appUrl = null;
            }
            GameScene.sectorCount = ((GameScene.appUrl == null) ? 5 : 6);
            if (System.getProperty("supports.video.capture") != null) {
                GameScene.supportsVideoCapture = System.getProperty("supports.video.capture").equals("true");
            }
            else {
                GameScene.supportsVideoCapture = false;
            }
            MathUtil.imageSlots[0] = GameState.checkAppProperties(AppHost.midlet, GameScene.cache, "500", Racer.charCount);
            if (GameScene.eventTable == null) {
                GameScene.eventTable = MathUtil.loadEventTable();
            }
            GameScene.turntable = WaveSpriteFactory.createBarSprite();
            GameScene.initStage = 2;
            return;
        }
        if (GameScene.initStage == 2) {
            MathUtil.altRandom = new Random();
        }
        else if (GameScene.initStage == 3) {
            if (!Assets.quickRace) {
                if (GameScene.eventTable == null) {
                    GameScene.eventTable = MathUtil.loadEventTable();
                }
                // events are stored as five rows each: name, description, parameters and two result texts
                if (GameScene.raceResults != null) {
                    MathUtil.openStorage();
                    ++GameScene.statsRecord[2];
                    if (GameScene.entryFee > 0) {
                        GameScene.coins -= GameScene.entryFee;
                    }
                    if (!GameScene.goalsMet && !GameScene.isFree) {
                        if (!GameScene.alreadyWon && GameScene.eventTable[GameScene.eventCategory][GameScene.eventCursors[GameScene.eventCategory] * 5 + 2][36] == 1) {
                            GameScene.needsReport = true;
                        }
                    }
                    else {
                        ++GameScene.statsRecord[1];
                        MathUtil.saveRecord(GameScene.statsRecord, 7);
                        final short unlockCode = MathUtil.packShort(GameScene.eventTable[GameScene.eventCategory][GameScene.eventCursors[GameScene.eventCategory] * 5 + 2][33], GameScene.eventTable[GameScene.eventCategory][GameScene.eventCursors[GameScene.eventCategory] * 5 + 2][34]);
                        final byte thousands = (byte)(unlockCode / 1000);
                        final byte hundreds = (byte)(unlockCode % 1000 / 100);
                        final byte tens = (byte)(unlockCode % 100 / 10);
                        final byte units = (byte)(unlockCode % 10);
                        for (int i = 0; i < thousands; ++i) {
                            GameScene.unlockMask |= 1 << i;
                        }
                        for (int i = 0; i < hundreds; ++i) {
                            GameScene.unlockMask |= 1 << i + 5;
                        }
                        for (int i = 0; i < tens; ++i) {
                            GameScene.unlockMask |= 1 << i + 10;
                        }
                        for (int i = 0; i < units; ++i) {
                            GameScene.unlockMask |= 1 << i + 15;
                        }
                        MathUtil.saveRecord(MathUtil.encodeInt(GameScene.unlockMask), 9);
                        if (GameScene.eventTable[GameScene.eventCategory][GameScene.eventCursors[GameScene.eventCategory] * 5 + 2][31] > GameScene.profileData[10]) {
                            GameScene.profileData[10] = GameScene.eventTable[GameScene.eventCategory][GameScene.eventCursors[GameScene.eventCategory] * 5 + 2][31];
                        }
                        if (GameScene.eventTable[GameScene.eventCategory][GameScene.eventCursors[GameScene.eventCategory] * 5 + 2][32] > GameScene.profileData[11]) {
                            GameScene.profileData[11] = GameScene.eventTable[GameScene.eventCategory][GameScene.eventCursors[GameScene.eventCategory] * 5 + 2][32];
                        }
                        if (GameScene.prize > 0) {
                            GameScene.coins += GameScene.prize;
                        }
                        if (GameScene.licenceReward > 0 && !GameScene.alreadyWon && GameScene.licenceReward > GameScene.licenceLevel) {
                            GameScene.licenceLevel = GameScene.licenceReward;
                        }
                        if (!GameScene.alreadyWon) {
                            ++GameScene.profileData[12];
                            final int bitMask = MathUtil.bitMask(((GameScene.eventCategory == 0) ? GameScene.eventCursors[GameScene.eventCategory] : (GameScene.eventTable[0].length / 5 + GameScene.eventCursors[GameScene.eventCategory])) % 8);
                            GameScene.wonEvents[((GameScene.eventCategory == 0) ? GameScene.eventCursors[GameScene.eventCategory] : (GameScene.eventTable[0].length / 5 + GameScene.eventCursors[GameScene.eventCategory])) / 8] |= bitMask;
                            MathUtil.saveRecord(GameScene.wonEvents, 4);
                        }
                        if (GameScene.eventTable[GameScene.eventCategory][GameScene.eventCursors[GameScene.eventCategory] * 5 + 2][39] != 0) {
                            GameScene.eventFlags[0] = GameScene.eventTable[GameScene.eventCategory][GameScene.eventCursors[GameScene.eventCategory] * 5 + 2][39];
                        }
                    }
                    GameScene.lastEvents[GameScene.eventCategory] = GameScene.eventCursors[GameScene.eventCategory];
                    MathUtil.saveRecord(GameScene.lastEvents, 10);
                    MathUtil.saveRecord(GameScene.eventFlags, 8);
                    GameScene.profileData[3] = MathUtil.shortPart(GameScene.coins, 0);
                    GameScene.profileData[4] = MathUtil.shortPart(GameScene.coins, 1);
                    GameScene.profileData[5] = GameScene.licenceLevel;
                    MathUtil.saveRecord(GameScene.profileData, 3);
                    MathUtil.closeStorage();
                    if (GameScene.goalsMet) {
                        if (GameScene.eventTable[GameScene.eventCategory][GameScene.eventCursors[GameScene.eventCategory] * 5 + 3] != null) {
                            GameScene.previewImage = null;
                            GameScene.previewImage = MathUtil.loadImage("/e" + GameScene.eventTable[GameScene.eventCategory][GameScene.eventCursors[GameScene.eventCategory] * 5 + 2][37] + ".cc");
                            FontRenderer.layoutBytes("result", 128, 49, 160, 49, GameScene.eventTable[GameScene.eventCategory][GameScene.eventCursors[GameScene.eventCategory] * 5 + 3], 0);
                        }
                    }
                    else if (GameScene.eventTable[GameScene.eventCategory][GameScene.eventCursors[GameScene.eventCategory] * 5 + 4] != null) {
                        GameScene.previewImage = null;
                        GameScene.previewImage = MathUtil.loadImage("/e" + GameScene.eventTable[GameScene.eventCategory][GameScene.eventCursors[GameScene.eventCategory] * 5 + 2][38] + ".cc");
                        FontRenderer.layoutBytes("result", 128, 49, 160, 49, GameScene.eventTable[GameScene.eventCategory][GameScene.eventCursors[GameScene.eventCategory] * 5 + 4], 0);
                    }
                    GameScene.currentScene = 9;
                }
                else {
                    GameScene.raceGoals = null;
                    GameScene.currentScene = 4;
                }
                if (GameScene.menuRing == null) {
                    GameScene.menuRing = MathUtil.loadImage("/menu2.cc");
                }
            }
            else if (GameScene.raceResults != null) {
                GameScene.currentScene = 9;
            }
            else {
                GameScene.currentScene = 1;
            }
        }
        Racer.reset();
        if (Assets.quickRace || GameState2.pendingChoice != 0 || !Assets.ready) {
            GameState2.pendingChoice = 0;
            Assets.slot = GameScene.profileData[0];
            Assets.prepare(true);
            Assets.prepareModels(true, 0);
            MathUtil.setFrameDelay(70);
        }
        GameState2.pendingChoice = 0;
        if (GameScene.menuBackground == null) {
            GameScene.menuBackground = MathUtil.loadImage("/menu1.cc");
        }
        if (GameScene.logoImage == null) {
            GameScene.logoImage = MathUtil.loadImage("/logo.cc");
        }
        if (GameScene.initStage == 3 && GameScene.avatar == null) {
            GameScene.avatar = MathUtil.loadImage("/avatar.cc");
        }
        if (GameScene.eventTable == null) {
            GameScene.eventTable = MathUtil.loadEventTable();
        }
        countEvents();
        CameraController.viewMatrix.loadIdentity();
        CameraController.viewMatrix.translate(0.0f, 1.4f, 5.9f);
        CameraController.viewMatrix.rotate(-22.0f, 1.0f, 0.0f, 0.0f);
        if (GameScene.initStage == 2 && GameScene.needsRefresh) {
            AppHost.refreshScreen();
            GameScene.needsRefresh = false;
        }
        GameScene.initStage = 3;
    }

    static void paint(final Graphics g) {
        switch (GameScene.currentScene) {
            case -1: {
                g.setColor(-1);
                g.fillRect(0, 0, 128, 160);
                if (GameScene.splashIndex == 0) {
                    g.setColor(GameScene.customColor);
                    g.fillRect(0, 0, 128, 160);
                    g.drawImage(GameScene.menuImages[0], 64, 80, 3);
                }
                else if (GameScene.splashIndex == 1) {
                    g.drawImage(GameScene.menuImages[1], 64, 80, 3);
                }
                else if (GameScene.splashIndex == 2) {
                    g.drawImage(GameScene.menuImages[2], 64, 73, 3);
                }
                MathUtil.drawIcon(g, 1, 64, 152, 3);
                break;
            }
            case 0: {
                g.setColor(0);
                g.fillRect(0, 0, 128, 160);
                if (GameScene.transitionProgress < 0.0f) {
                    g.drawRegion(GameScene.menuBackground, 0, 0, GameScene.menuBackground.getWidth(), 52, 0, 64, (int)(0.0f + -52 * -GameScene.transitionProgress), 17);
                    g.drawRegion(GameScene.menuBackground, 0, 52, GameScene.menuBackground.getWidth(), GameScene.menuBackground.getHeight() - 52, 0, 64, (int)(52 + 108 * -GameScene.transitionProgress), 17);
                    final int ringY = 52 - GameScene.menuRing.getHeight() / 2;
                    g.drawRegion(GameScene.menuRing, 0, 0, GameScene.menuRing.getWidth(), GameScene.menuRing.getHeight() / 2 + 7, 0, 128, (int)(ringY + (-GameScene.menuRing.getHeight() / 2 - ringY) * -GameScene.transitionProgress), 24);
                    g.drawRegion(GameScene.menuRing, 0, GameScene.menuRing.getHeight() / 2, GameScene.menuRing.getWidth(), GameScene.menuRing.getHeight() / 2, 0, 128, (int)(52 + 108 * -GameScene.transitionProgress), 24);
                    final int logoY = 52 - GameScene.logoImage.getHeight() / 2;
                    g.drawImage(GameScene.logoImage, 64, (int)(logoY + (0 - logoY) * -GameScene.transitionProgress), 17);
                }
                else if (GameScene.transitionProgress < 0.3f) {
                    g.drawImage(GameScene.menuBackground, 64, 0, 17);
                }
                else if (GameScene.transitionProgress < 0.5f) {
                    g.drawImage(GameScene.menuBackground, 64, 0, 17);
                    g.drawImage(GameScene.menuRing, (int)(128 + GameScene.menuRing.getWidth() + (128 - (128 + GameScene.menuRing.getWidth())) * ((GameScene.transitionProgress - 0.3f) / 0.2f)), 52, 10);
                    g.drawImage(GameScene.logoImage, (int)(256 + -256 * ((GameScene.transitionProgress - 0.3f) / 0.2f)), 52, 3);
                }
                else if (GameScene.transitionProgress < 0.6f) {
                    g.drawImage(GameScene.menuBackground, 64, 0, 17);
                    g.drawImage(GameScene.menuRing, 128, 52, 10);
                    g.drawImage(GameScene.logoImage, (int)(0.0f + 78.0f * ((GameScene.transitionProgress - 0.5f) / 0.1f)), 52, 3);
                }
                else if (GameScene.transitionProgress < 0.7f) {
                    g.drawImage(GameScene.menuBackground, 64, 0, 17);
                    g.drawImage(GameScene.menuRing, 128, 52, 10);
                    g.drawImage(GameScene.logoImage, (int)(78 + -14 * ((GameScene.transitionProgress - 0.6f) / 0.1f)), 52, 3);
                }
                else {
                    g.drawImage(GameScene.menuBackground, 64, 0, 17);
                    g.drawImage(GameScene.menuRing, 128, 52, 10);
                    g.drawImage(GameScene.logoImage, 64, 52, 3);
                }
                if (GameScene.initStage != 0 && GameScene.transitionProgress > 0.7f) {
                    MathUtil.drawIcon(g, 1, 64, 138, 3);
                }
                break;
            }
            case 1: {
                AppHost.drawBackground(-15);
                g.drawImage(GameScene.logoImage, 64, 0, 17);
                float backAngle = GameScene.rotationAngle;
                for (int i = 0; i < 6; ++i) {
                    if (GameScene.appUrl == null && i == 3) {
                        ++i;
                    }
                    final int backX = (int)(Math.sin(Math.toRadians(backAngle)) * 87.0);
                    final int backY = (int)(Math.cos(Math.toRadians(backAngle)) * 29.0);
                    backAngle += 360 / GameScene.sectorCount;
                    if (backY <= 0) {
                        g.drawRegion(GameScene.menuBackground, i * 35, 50, 35, 35, 0, backX + 64, backY + 80, 3);
                    }
                }
                Racer.begin(g, CameraController.viewMatrix, 0, 0, 15, 128, 145);
                Racer.setFov(60.0f, 128, 145);
                AppHost.tempMatrix.set(AppHost.modelMatrix);
                AppHost.tempMatrix.rotate(180.0f, 0.0f, 0.0f, 1.0f);
                AppHost.tempMatrix.translate(0.0f, 1.2f, 0.0f);
                Racer.render(Assets.bodyModel, AppHost.tempMatrix);
                AppHost.tempMatrix.translate(0.0f, Assets.slotValues[Assets.slot][0], Assets.slotValues[Assets.slot][1]);
                AppHost.tempMatrix.scale(Assets.slotValues[Assets.slot][3], 1.0f, 1.0f);
                Racer.render(Assets.wheelModel, AppHost.tempMatrix);
                AppHost.tempMatrix.translate(0.0f, 0.0f, Assets.slotValues[Assets.slot][2] - Assets.slotValues[Assets.slot][1]);
                AppHost.tempMatrix.scale(Assets.slotValues[Assets.slot][4] / Assets.slotValues[Assets.slot][3], 1.0f, 1.0f);
                Racer.render(Assets.wheelModel, AppHost.tempMatrix);
                Racer.flush();
                AppHost.modelMatrix.translate(0.0f, -0.54f, 0.0f);
                Racer.render(GameScene.turntable, AppHost.modelMatrix);
                AppHost.modelMatrix.translate(0.0f, 0.54f, 0.0f);
                Racer.flush();
                CameraController.initKey();
                Racer.render(Assets.bodyModel, AppHost.modelMatrix);
                AppHost.modelMatrix.translate(0.0f, Assets.slotValues[Assets.slot][0], Assets.slotValues[Assets.slot][1]);
                AppHost.modelMatrix.scale(Assets.slotValues[Assets.slot][3], 1.0f, 1.0f);
                Racer.render(Assets.wheelModel, AppHost.modelMatrix);
                AppHost.modelMatrix.translate(0.0f, 0.0f, Assets.slotValues[Assets.slot][2] - Assets.slotValues[Assets.slot][1]);
                AppHost.modelMatrix.scale(Assets.slotValues[Assets.slot][4] / Assets.slotValues[Assets.slot][3], 1.0f, 1.0f);
                Racer.render(Assets.wheelModel, AppHost.modelMatrix);
                Racer.end(g);
                float frontAngle = GameScene.rotationAngle;
                for (int j = 0; j < 6; ++j) {
                    if (GameScene.appUrl == null && j == 3) {
                        ++j;
                    }
                    final int frontX = (int)(Math.sin(Math.toRadians(frontAngle)) * 87.0);
                    final int frontY = (int)(Math.cos(Math.toRadians(frontAngle)) * 29.0);
                    frontAngle += 360 / GameScene.sectorCount;
                    if (frontY > 0) {
                        g.drawRegion(GameScene.menuBackground, j * 50, 0, 50, 50, 0, frontX + 64, frontY + 80, 3);
                        FontRenderer.setSourceBytes(AppHost.textTable[GameScene.sectorOrder[j]]);
                        FontRenderer.drawLines(g, (128 - FontRenderer.measureWidth(1)) / 2 + frontX, frontY + 104 - FontRenderer.lineHeight[1] / 2, 1, 0, 0);
                    }
                }
                MathUtil.drawIcon(g, 0, 120, 152, 3);
                MathUtil.drawIcon(g, 1, 8, 152, 3);
                GameState.loadKey();
                break;
            }
            case 2: {
                if (AppHost.screenState == 0 && (TimeStamp.remainingTime == 2139062142 || TimeStamp.remainingTime == Integer.MAX_VALUE)) {
                    TimeStamp.remainingTime = 1080000;
                    GameScene.saveData[20] = (byte)TimeStamp.remainingTime;
                    GameScene.saveData[19] = (byte)(TimeStamp.remainingTime >>> 8);
                    GameScene.saveData[18] = (byte)(TimeStamp.remainingTime >>> 16);
                    GameScene.saveData[17] = (byte)(TimeStamp.remainingTime >>> 24);
                }
                AppHost.drawBackground(-15);
                int carouselStep;
                if ((carouselStep = GameScene.carouselIndex - GameScene.prevCarousel) > 1) {
                    carouselStep = -1;
                }
                else if (carouselStep < -1) {
                    carouselStep = 1;
                }
                final int carouselShift = (int)(carouselStep * GameScene.carouselSpin * 45.0f);
                g.drawRegion(GameScene.menuImages[0], ((GameScene.carouselIndex > 0) ? (GameScene.carouselIndex - 1) : 3) * 38, 38, 38, 38, 0, 64, carouselShift + 35, 3);
                g.drawRegion(GameScene.menuImages[0], GameScene.carouselIndex * 38, 0, 38, 38, 0, 64, carouselShift + 80, 3);
                g.drawRegion(GameScene.menuImages[0], ((GameScene.carouselIndex < 3) ? (GameScene.carouselIndex + 1) : 0) * 38, 38, 38, 38, 0, 64, carouselShift + 125, 3);
                if (GameScene.carouselSpin > 0.0f) {
                    if (carouselStep == -1) {
                        g.drawRegion(GameScene.menuImages[0], ((GameScene.carouselIndex + 2 > 3) ? (GameScene.carouselIndex - 2) : (GameScene.carouselIndex + 2)) * 38, 38, 38, 38, 0, 64, carouselShift + 170, 3);
                    }
                    else {
                        g.drawRegion(GameScene.menuImages[0], ((GameScene.carouselIndex - 2 < 0) ? (GameScene.carouselIndex + 2) : (GameScene.carouselIndex - 2)) * 38, 38, 38, 38, 0, 64, carouselShift - 10, 3);
                    }
                }
                g.setColor(-256);
                int rowStep;
                if ((rowStep = GameScene.cursorRow - GameScene.prevCursorRow) > 1) {
                    rowStep = -1;
                }
                else if (rowStep < -1) {
                    rowStep = 1;
                }
                final int rowShift = (int)(rowStep * GameScene.rowSpin * 7.0f * 4.0f);
                Racer.checkCounter(2);
                final int rowImageY = (GameScene.carouselIndex < 2) ? 0 : 22;
                for (int k = 0; k < 5; ++k) {
                    int slot;
                    if ((slot = k - GameScene.cursorRow) > 2) {
                        slot -= 5;
                    }
                    else if (slot < -2) {
                        slot += 5;
                    }
                    g.drawRegion(GameScene.menuImages[1], k * 22, rowImageY, 22, 22, 0, 64 + (slot * 7 << 2) + rowShift, 125, 3);
                }
                if (GameScene.rowSpin > 0.0f) {
                    if (rowStep == -1) {
                        int nextRow;
                        if ((nextRow = GameScene.cursorRow + 3) > 4) {
                            nextRow -= 5;
                        }
                        g.drawRegion(GameScene.menuImages[1], nextRow * 22, rowImageY, 22, 22, 0, rowShift + 148, 125, 3);
                    }
                    else {
                        int prevRow;
                        if ((prevRow = GameScene.cursorRow - 3) < 0) {
                            prevRow += 5;
                        }
                        g.drawRegion(GameScene.menuImages[1], prevRow * 22, rowImageY, 21, 22, 0, rowShift - 20, 125, 3);
                    }
                }
                g.setColor((rowShift == 0) ? -31713 : -8947849);
                final int frameSize = (int)(22.0f * (1.0f + Math.abs(rowShift) / 30.0f) * 13.0f / 10.0f);
                g.drawRect(64 - frameSize / 2, 125 - frameSize / 2, frameSize, frameSize);
                FontRenderer.setSourceBytes(AppHost.textTable[55]);
                int trafficX;
                if ((trafficX = FontRenderer.measureWidth(1) - 43) < 0) {
                    trafficX = 0;
                }
                FontRenderer.drawLines(g, trafficX + 43, 3, 1, 0, 2);
                FontRenderer.setSourceBytes(AppHost.textTable[56]);
                int directionX;
                if ((directionX = FontRenderer.measureWidth(1) - 43) < 0) {
                    directionX = 0;
                }
                FontRenderer.drawLines(g, directionX + 43, 14, 1, 0, 2);
                FontRenderer.setSourceBytes(AppHost.textTable[59]);
                int lapsX;
                if ((lapsX = FontRenderer.measureWidth(1) - 43) < 0) {
                    lapsX = 0;
                }
                FontRenderer.drawLines(g, lapsX + 43, 24, 1, 0, 2);
                FontRenderer.setInt(GameScene.trafficLevel);
                FontRenderer.drawLines(g, 86, 3, 1, 0, 0);
                MathUtil.drawIcon(g, 17, 125, 3, 24);
                FontRenderer.setSourceBytes((GameScene.raceDirection == 1) ? AppHost.textTable[135] : AppHost.textTable[58]);
                FontRenderer.drawLines(g, 86, 14, 1, 0, 0);
                MathUtil.drawIcon(g, 18, 125, 14, 24);
                FontRenderer.setInt(GameScene.lapCount);
                FontRenderer.drawLines(g, 86, 24, 1, 0, 0);
                if ((GameScene.unlockMask & 1 << GameScene.carouselIndex * 5 + GameScene.cursorRow) == 0x0) {
                    g.setColor(-11206656);
                    g.fillRect(0, 72, 128, 15);
                    FontRenderer.setSourceBytes(AppHost.textTable[86]);
                    FontRenderer.drawLines(g, 64, (160 - FontRenderer.lineHeight[1]) / 2, 1, 0, 1);
                    if (GameScene.saveData[7] == 0 && GameScene.canSendThird) {
                        MathUtil.drawIcon(g, 22, 8, 152, 3);
                    }
                }
                else {
                    MathUtil.drawIcon(g, 1, 8, 152, 3);
                }
                MathUtil.drawIcon(g, 19, 125, 24, 24);
                MathUtil.drawIcon(g, 5, 64, 152, 3);
                MathUtil.drawIcon(g, 4, 64, 8, 3);
                MathUtil.drawIcon(g, 2, 8, 80, 3);
                MathUtil.drawIcon(g, 3, 120, 80, 3);
                MathUtil.drawIcon(g, 0, 120, 152, 3);
                break;
            }
            case 3: {
                AppHost.drawBackground(0);
                FontRenderer.setSourceBytes(AppHost.textTable[23]);
                FontRenderer.drawLines(g, 64, (15 - FontRenderer.lineHeight[1]) / 2, 1, 0, 1);
                int y = 17;
                for (int l = 0; l < GameScene.optionItems.length; ++l) {
                    if (l != 7 || GameScene.canSendThird || GameScene.canSendFirst || GameScene.canSendSecond) {
                        if (l == GameScene.menuCursor) {
                            g.setColor(-12303292);
                            g.fillRect(0, y - 2, 128, FontRenderer.lineHeight[0] + FontRenderer.lineHeight[1] + 4);
                            FontRenderer.setSourceBytes(AppHost.textTable[GameScene.optionItems[l]]);
                            FontRenderer.drawLines(g, 3, y, 1, 0, 0);
                            FontRenderer.setSourceBytes(AppHost.textTable[GameScene.optionChoices[l][GameScene.saveData[GameScene.menuCursor]]]);
                            FontRenderer.drawLines(g, 64, y + FontRenderer.lineHeight[1], 0, 0, 1);
                            if (GameScene.saveData[GameScene.menuCursor] - 1 >= 0) {
                                MathUtil.drawIcon(g, 2, 3, y + FontRenderer.lineHeight[1] + FontRenderer.lineHeight[0] / 2, 3);
                            }
                            if (GameScene.saveData[GameScene.menuCursor] + 1 < GameScene.optionChoices[l].length) {
                                MathUtil.drawIcon(g, 3, 125, y + FontRenderer.lineHeight[1] + FontRenderer.lineHeight[0] / 2, 3);
                            }
                            y += FontRenderer.lineHeight[0] + FontRenderer.lineHeight[1] + 2;
                        }
                        else {
                            FontRenderer.setSourceBytes(AppHost.textTable[GameScene.optionItems[l]]);
                            FontRenderer.drawLines(g, 3, y, 0, 0, 0);
                            y += FontRenderer.lineHeight[0] + 2;
                        }
                    }
                }
                MathUtil.drawIcon(g, 0, 120, 152, 3);
                if (GameScene.menuCursor == 8) {
                    MathUtil.drawIcon(g, 1, 8, 152, 3);
                }
                break;
            }
            case 4: {
                AppHost.drawBackground(-15);
                float backAngle = GameScene.rotationAngle;
                for (int k = 0; k < 4; ++k) {
                    final int backX = (int)(Math.sin(Math.toRadians(backAngle)) * 87.0);
                    final int backY = (int)(Math.cos(Math.toRadians(backAngle)) * 29.0);
                    backAngle += 90.0f;
                    if (backY <= 0) {
                        g.drawRegion(GameScene.menuRing, k * 34, 49, 34, 34, 0, backX + 42, backY + 53, 3);
                    }
                }
                if (Racer.checkCounter(0)) {
                    AppHost.goTo((byte)98);
                }
                Racer.begin(g, CameraController.viewMatrix, 0, 0, 15, 128, 145);
                Racer.setFov(60.0f, 128, 145);
                AppHost.tempMatrix.set(AppHost.modelMatrix);
                AppHost.tempMatrix.rotate(180.0f, 0.0f, 0.0f, 1.0f);
                AppHost.tempMatrix.translate(0.0f, 1.2f, 0.0f);
                Racer.render(Assets.bodyModel, AppHost.tempMatrix);
                AppHost.tempMatrix.translate(0.0f, Assets.slotValues[Assets.slot][0], Assets.slotValues[Assets.slot][1]);
                AppHost.tempMatrix.scale(Assets.slotValues[Assets.slot][3], 1.0f, 1.0f);
                Racer.render(Assets.wheelModel, AppHost.tempMatrix);
                AppHost.tempMatrix.translate(0.0f, 0.0f, Assets.slotValues[Assets.slot][2] - Assets.slotValues[Assets.slot][1]);
                AppHost.tempMatrix.scale(Assets.slotValues[Assets.slot][4] / Assets.slotValues[Assets.slot][3], 1.0f, 1.0f);
                Racer.render(Assets.wheelModel, AppHost.tempMatrix);
                Racer.flush();
                AppHost.modelMatrix.translate(0.0f, -0.54f, 0.0f);
                Racer.render(GameScene.turntable, AppHost.modelMatrix);
                AppHost.modelMatrix.translate(0.0f, 0.54f, 0.0f);
                Racer.flush();
                Racer.render(Assets.bodyModel, AppHost.modelMatrix);
                AppHost.modelMatrix.translate(0.0f, Assets.slotValues[Assets.slot][0], Assets.slotValues[Assets.slot][1]);
                AppHost.modelMatrix.scale(Assets.slotValues[Assets.slot][3], 1.0f, 1.0f);
                Racer.render(Assets.wheelModel, AppHost.modelMatrix);
                AppHost.modelMatrix.translate(0.0f, 0.0f, Assets.slotValues[Assets.slot][2] - Assets.slotValues[Assets.slot][1]);
                AppHost.modelMatrix.scale(Assets.slotValues[Assets.slot][4] / Assets.slotValues[Assets.slot][3], 1.0f, 1.0f);
                Racer.render(Assets.wheelModel, AppHost.modelMatrix);
                Racer.end(g);
                float frontAngle = GameScene.rotationAngle;
                for (int k = 0; k < 4; ++k) {
                    final int frontX = (int)(Math.sin(Math.toRadians(frontAngle)) * 120.0);
                    final int frontY = (int)(Math.cos(Math.toRadians(frontAngle)) * 40.0);
                    frontAngle += 90.0f;
                    if (frontY > 0) {
                        int highlight = 0;
                        FontRenderer.setSourceBytes(AppHost.textTable[GameScene.hubSectors[k]]);
                        if (k == 1 || k == 2) {
                            FontRenderer.appendString(" (");
                            FontRenderer.appendInt(GameScene.wonCounts[k - 1]);
                            FontRenderer.appendChar('/');
                            FontRenderer.appendInt(GameScene.eventCounts[k - 1]);
                            FontRenderer.appendChar(')');
                            if (GameScene.openCounts[k - 1] > 0) {
                                highlight = 1;
                            }
                        }
                        g.drawRegion(GameScene.menuRing, k * 49, 0, 49, 49, 0, frontX + 64, frontY + 80, 3);
                        FontRenderer.drawLines(g, frontX + 64 - FontRenderer.measureWidth(1) / 2, frontY + 104 - FontRenderer.lineHeight[1] / 2, 1, highlight, 0);
                    }
                }
                if (GameScene.avatar != null) {
                    g.drawImage(GameScene.avatar, 3, 3, 0);
                }
                int y = 4;
                FontRenderer.setInt(GameScene.coins * 1000);
                FontRenderer.appendString(" $");
                FontRenderer.drawLines(g, 125, 4, 1, 1, 2);
                if (GameScene.playerName[GameScene.playerName.length - 1] != 32 || GameScene.playerName[GameScene.playerName.length - 2] != 32 || GameScene.playerName[GameScene.playerName.length - 3] != 32) {
                    y += FontRenderer.lineHeight[1] + 1;
                }
                FontRenderer.setSourceBytes(GameScene.playerName);
                FontRenderer.drawLines(g, 38, y, 1, 1, 0);
                y += FontRenderer.lineHeight[1] + 1;
                FontRenderer.setString(Assets.slotNames[GameScene.profileData[0]]);
                FontRenderer.appendString(" (");
                FontRenderer.appendString(Assets.unitNames[Assets.slotLevels[GameScene.profileData[0]]]);
                FontRenderer.appendChar(')');
                FontRenderer.drawLines(g, 38, y, 1, 0, 0);
                y += FontRenderer.lineHeight[1] + 1;
                final int completedPercent = (GameScene.wonCounts[0] + GameScene.wonCounts[1]) * 100 / (GameScene.eventCounts[0] + GameScene.eventCounts[1]);
                FontRenderer.setSourceBytes(AppHost.textTable[42]);
                FontRenderer.appendChar(' ');
                FontRenderer.appendInt(completedPercent);
                FontRenderer.appendChar('%');
                FontRenderer.drawLines(g, 38, y, 1, 0, 0);
                MathUtil.drawIcon(g, 1, 8, 152, 3);
                MathUtil.drawIcon(g, 0, 120, 152, 3);
                break;
            }
            case 6: {
                final boolean b = TimeStamp.remainingTime == 2139062141 && Assets.blockTimer <= 0 && SoundPlayer.pendingSound <= 0 && Racer.stageIndex <= 0 && GameState.key <= 0;
                AppHost.drawBackground(0);
                FontRenderer.setSourceBytes(AppHost.textTable[24]);
                FontRenderer.drawLines(g, 64, (15 - FontRenderer.lineHeight[1]) / 2, 1, 0, 1);
                int y = 17;
                for (int row = 0; row < GameScene.infoItems.length - (b ? 0 : 1); ++row) {
                    if (row == GameScene.menuCursor) {
                        g.setColor(-12303292);
                        g.fillRect(0, y - 3, 128, FontRenderer.lineHeight[0] + 7);
                        FontRenderer.setSourceBytes(AppHost.textTable[GameScene.infoItems[row]]);
                        FontRenderer.drawLines(g, 3, y, 1, 0, 0);
                    }
                    else {
                        FontRenderer.setSourceBytes(AppHost.textTable[GameScene.infoItems[row]]);
                        FontRenderer.drawLines(g, 3, y, 0, 0, 0);
                    }
                    y += FontRenderer.lineHeight[0] + 3;
                }
                MathUtil.drawIcon(g, 0, 120, 152, 3);
                MathUtil.drawIcon(g, 1, 8, 152, 3);
                break;
            }
            case 7: {
                AppHost.drawBackground(0);
                FontRenderer.setSourceBytes(AppHost.textTable[39 + GameScene.eventCategory]);
                FontRenderer.drawLines(g, 3, (15 - FontRenderer.lineHeight[1]) / 2, 1, 1, 0);
                FontRenderer.setSourceBytes(AppHost.textTable[92]);
                FontRenderer.appendChar(' ');
                FontRenderer.appendInt(Assets.slotLevels[GameScene.profileData[0]] + 1);
                FontRenderer.appendString(" / ");
                FontRenderer.appendInt(3);
                FontRenderer.drawLines(g, 125, (15 - FontRenderer.lineHeight[1]) / 2, 1, 0, 2);
                GameScene.canEnter = false;
                while (GameScene.scrollY + GameScene.eventCursors[GameScene.eventCategory] * (FontRenderer.lineHeight[0] + 3) > 139) {
                    GameScene.scrollY -= FontRenderer.lineHeight[0] + 3;
                }
                while (GameScene.scrollY + GameScene.eventCursors[GameScene.eventCategory] * (FontRenderer.lineHeight[0] + 3) < 15) {
                    GameScene.scrollY += FontRenderer.lineHeight[0] + 3;
                }
                int y = GameScene.scrollY;
                final int listHeight = GameScene.eventTable[GameScene.eventCategory].length / 5 * (FontRenderer.lineHeight[0] + 3);
                final int thumbHeight = 15625 / listHeight - 2;
                g.setColor(-12303292);
                g.fillRect(125, 18, 2, 119);
                g.setColor(-1);
                g.fillRect(125, 17 - 125 * (GameScene.scrollY - 15) / listHeight, 2, (thumbHeight < 1) ? 1 : thumbHeight);
                g.setColor(-4473925);
                g.drawLine(125, 17, 126, 17);
                g.drawLine(124, 18, 127, 18);
                g.drawLine(124, 137, 127, 137);
                g.drawLine(125, 138, 126, 138);
                for (int row = 0; row < GameScene.eventTable[GameScene.eventCategory].length / 5; ++row) {
                    if (y >= 15 && y <= 139) {
                        if (row == GameScene.eventCursors[GameScene.eventCategory]) {
                            g.setColor(-12303292);
                            g.fillRect(0, y, 124, 1 + FontRenderer.lineHeight[0] + 1);
                            final short requiredMoney = MathUtil.packShort(GameScene.eventTable[GameScene.eventCategory][row * 5 + 2][1], GameScene.eventTable[GameScene.eventCategory][row * 5 + 2][2]);
                            final byte requiredLicence = GameScene.eventTable[GameScene.eventCategory][row * 5 + 2][3];
                            final byte requiredClass = GameScene.eventTable[GameScene.eventCategory][row * 5 + 2][4];
                            final int bitMask = MathUtil.bitMask(((GameScene.eventCategory == 0) ? row : (GameScene.eventTable[0].length / 5 + row)) % 8);
                            if (GameScene.eventWon = ((GameScene.wonEvents[((GameScene.eventCategory == 0) ? row : (GameScene.eventTable[0].length / 5 + row)) / 8] & bitMask) != 0x0)) {
                                MathUtil.drawIcon(g, 8, 7, y + (FontRenderer.lineHeight[0] + 3) / 2, 3);
                            }
                            else if (GameScene.eventTable[GameScene.eventCategory][row * 5 + 2][40] - GameScene.profileData[12] <= 1 && requiredMoney <= GameScene.coins && requiredLicence <= GameScene.licenceLevel && requiredClass <= Assets.slotLevels[GameScene.profileData[0]]) {
                                MathUtil.drawIcon(g, 6, 7, y + (FontRenderer.lineHeight[0] + 3) / 2, 3);
                            }
                            else {
                                MathUtil.drawIcon(g, 7, 7, y + (FontRenderer.lineHeight[0] + 3) / 2, 3);
                            }
                            if (GameScene.eventTable[GameScene.eventCategory][row * 5 + 2][40] - GameScene.profileData[12] <= 1 && requiredMoney <= GameScene.coins && requiredLicence <= GameScene.licenceLevel && requiredClass <= Assets.slotLevels[GameScene.profileData[0]]) {
                                GameScene.canEnter = true;
                            }
                            else {
                                GameScene.canEnter = false;
                            }
                            if (GameScene.eventWon) {
                                GameScene.canEnter = true;
                            }
                            FontRenderer.copySource(GameScene.eventTable[GameScene.eventCategory][row * 5]);
                            int nameWidth = FontRenderer.measureWidth(0);
                            int requirementShown = 0;
                            if (!GameScene.canEnter) {
                                if (requiredClass > Assets.slotLevels[GameScene.profileData[0]]) {
                                    FontRenderer.setSourceBytes(AppHost.textTable[21]);
                                    FontRenderer.appendChar(' ');
                                    FontRenderer.appendString(Assets.unitNames[requiredClass]);
                                    if (nameWidth + 14 > 121 - FontRenderer.measureWidth(1)) {
                                        FontRenderer.setChar('(');
                                        FontRenderer.appendString(Assets.unitNames[requiredClass]);
                                        FontRenderer.appendChar(')');
                                    }
                                    FontRenderer.drawLines(g, 125, y + 1, 1, 0, 2);
                                    requirementShown = 1;
                                }
                                else if (requiredMoney > 0 && requiredMoney > GameScene.coins) {
                                    FontRenderer.setInt(requiredMoney * 1000);
                                    FontRenderer.appendChar('$');
                                    FontRenderer.drawLines(g, 125, y + 1, 1, 0, 2);
                                    requirementShown = 1;
                                }
                            }
                            if (requirementShown != 0) {
                                final int nameLimit = 125 - FontRenderer.measureWidth(1);
                                FontRenderer.copySource(GameScene.eventTable[GameScene.eventCategory][row * 5]);
                                int shortened = 0;
                                while (nameWidth + 14 > nameLimit) {
                                    FontRenderer.extendLength(-1);
                                    nameWidth = FontRenderer.measureWidth(0);
                                    shortened = 1;
                                }
                                if (shortened != 0) {
                                    FontRenderer.extendLength(-2);
                                    FontRenderer.appendString("..");
                                    FontRenderer.advanceScroll(3);
                                }
                                else {
                                    FontRenderer.updateScrollTimer(1000);
                                }
                                FontRenderer.drawLines(g, 14, y + 1, 0, GameScene.canEnter ? 0 : 1, 0);
                            }
                            else {
                                int shortened = 0;
                                while (nameWidth + 14 > 126) {
                                    FontRenderer.extendLength(-1);
                                    nameWidth = FontRenderer.measureWidth(0);
                                    shortened = 1;
                                }
                                if (shortened != 0) {
                                    FontRenderer.extendLength(-2);
                                    FontRenderer.appendString("..");
                                    FontRenderer.advanceScroll(3);
                                }
                                else {
                                    FontRenderer.updateScrollTimer(1000);
                                }
                                FontRenderer.drawLines(g, 14, y + 1, 0, GameScene.canEnter ? 0 : 1, 0);
                            }
                        }
                        else {
                            final short requiredMoney = MathUtil.packShort(GameScene.eventTable[GameScene.eventCategory][row * 5 + 2][1], GameScene.eventTable[GameScene.eventCategory][row * 5 + 2][2]);
                            final byte requiredLicence = GameScene.eventTable[GameScene.eventCategory][row * 5 + 2][3];
                            final byte requiredClass = GameScene.eventTable[GameScene.eventCategory][row * 5 + 2][4];
                            final int bitMask = MathUtil.bitMask(((GameScene.eventCategory == 0) ? row : (GameScene.eventTable[0].length / 5 + row)) % 8);
                            boolean won;
                            if (won = ((GameScene.wonEvents[((GameScene.eventCategory == 0) ? row : (GameScene.eventTable[0].length / 5 + row)) / 8] & bitMask) != 0x0)) {
                                MathUtil.drawIcon(g, 8, 7, y + (FontRenderer.lineHeight[0] + 3) / 2, 3);
                            }
                            else if (GameScene.eventTable[GameScene.eventCategory][row * 5 + 2][40] - GameScene.profileData[12] <= 1 && requiredMoney <= GameScene.coins && requiredLicence <= GameScene.licenceLevel && requiredClass <= Assets.slotLevels[GameScene.profileData[0]]) {
                                MathUtil.drawIcon(g, 6, 7, y + (FontRenderer.lineHeight[0] + 3) / 2, 3);
                            }
                            else {
                                MathUtil.drawIcon(g, 7, 7, y + (FontRenderer.lineHeight[0] + 3) / 2, 3);
                            }
                            FontRenderer.setSourceBytes(GameScene.eventTable[GameScene.eventCategory][row * 5]);
                            int shortened = 0;
                            int nameWidth = FontRenderer.measureWidth(0);
                            while (nameWidth + 14 > 126) {
                                FontRenderer.extendLength(-1);
                                nameWidth = FontRenderer.measureWidth(0);
                                shortened = 1;
                            }
                            if (shortened != 0) {
                                FontRenderer.extendLength(-2);
                                FontRenderer.appendString("..");
                            }
                            FontRenderer.drawLines(g, 14, y + 1, 0, won ? 0 : ((GameScene.eventTable[GameScene.eventCategory][row * 5 + 2][40] - GameScene.profileData[12] > 1 || requiredMoney > GameScene.coins || requiredLicence > GameScene.licenceLevel || requiredClass > Assets.slotLevels[GameScene.profileData[0]]) ? 1 : 0), 0);
                        }
                    }
                    y += FontRenderer.lineHeight[0] + 3;
                }
                if (GameScene.canEnter) {
                    MathUtil.drawIcon(g, 1, 8, 152, 3);
                }
                MathUtil.drawIcon(g, 0, 120, 152, 3);
                break;
            }
            case 8: {
                AppHost.drawBackground(0);
                FontRenderer.copySource(GameScene.eventTable[GameScene.eventCategory][GameScene.eventCursors[GameScene.eventCategory] * 5]);
                if (FontRenderer.measureWidth(1) > 128) {
                    FontRenderer.drawLines(g, 0, (15 - FontRenderer.lineHeight[1]) / 2, 1, 0, 0);
                    FontRenderer.advanceScroll(3);
                }
                else {
                    FontRenderer.updateScrollTimer(1000);
                    FontRenderer.drawLines(g, 64, (15 - FontRenderer.lineHeight[1]) / 2, 1, 0, 1);
                }
                if (GameScene.transitionProgress < 0.3f && GameScene.zoomingIn) {
                    g.drawImage(GameScene.previewImage, (int)(GameScene.transitionProgress / 0.3f * 47.0f), 80, 3);
                    g.drawImage(GameScene.avatar, (int)(128.0f - GameScene.transitionProgress / 0.3f * 47.0f), 80, 3);
                    break;
                }
                if (GameScene.transitionProgress < 0.7f) {
                    g.drawImage(GameScene.previewImage, 47, 80, 3);
                    g.drawImage(GameScene.avatar, 81, 80, 3);
                    break;
                }
                final float slide = (GameScene.transitionProgress - 0.7f) / 0.3f;
                g.drawImage(GameScene.previewImage, (int)(33 + -30 * slide), (int)(63 + -45 * slide), 20);
                g.drawImage(GameScene.avatar, (int)(81 + 61 * slide), 80, 3);
                FontRenderer.drawLayout(g, 1, (int)(160.0f + -106.0f * slide), false, true, 0);
                int y = (int)(-17.0f + 36.0f * slide);
                FontRenderer.setSourceBytes(AppHost.textTable[59]);
                FontRenderer.appendString(": ");
                FontRenderer.appendInt(GameScene.eventTable[GameScene.eventCategory][GameScene.eventCursors[GameScene.eventCategory] * 5 + 2][26]);
                FontRenderer.drawLines(g, 38, y, 1, 0, 0);
                y += FontRenderer.lineHeight[1] + 1;
                if (GameScene.entryFee > 0) {
                    FontRenderer.setSourceBytes(AppHost.textTable[44]);
                    FontRenderer.appendString(": ");
                    FontRenderer.appendInt(GameScene.entryFee * 1000);
                    FontRenderer.appendChar('$');
                    FontRenderer.drawLines(g, 38, y, 1, 0, 0);
                    y += FontRenderer.lineHeight[1] + 1;
                }
                if (GameScene.prize > 0) {
                    FontRenderer.setSourceBytes(AppHost.textTable[46]);
                    FontRenderer.appendString(": ");
                    FontRenderer.appendInt(GameScene.prize * 1000);
                    FontRenderer.appendChar('$');
                    FontRenderer.drawLines(g, 38, y, 1, 1, 0);
                    y += FontRenderer.lineHeight[1] + 1;
                }
                if (GameScene.alreadyWon) {
                    FontRenderer.setSourceBytes(AppHost.textTable[47]);
                    FontRenderer.drawLines(g, 38, y, 1, 1, 0);
                }
                if (GameScene.transitionProgress == 1.0f) {
                    FontRenderer.setSourceBytes(AppHost.textTable[114]);
                    FontRenderer.drawLines(g, 5, 155 - FontRenderer.lineHeight[0], 1, 1, 0);
                    FontRenderer.setSourceBytes(AppHost.textTable[115]);
                    FontRenderer.drawLines(g, 123, 155 - FontRenderer.lineHeight[0], 1, 0, 2);
                }
                break;
            }
            case 9: {
                AppHost.drawBackground(0);
                int headerShown = 0;
                if (!Assets.quickRace && !GameScene.isFree) {
                    if (GameScene.goalsMet && (GameScene.prize - GameScene.entryFee > 0 || GameScene.eventTable[GameScene.eventCategory][GameScene.eventCursors[GameScene.eventCategory] * 5 + 2][32] > 0)) {
                        FontRenderer.setSourceBytes(AppHost.textTable[46]);
                        FontRenderer.appendChar(' ');
                        if (GameScene.prize - GameScene.entryFee > 0) {
                            FontRenderer.appendInt((GameScene.prize - GameScene.entryFee) * 1000);
                            FontRenderer.appendString("$ ");
                        }
                        if (GameScene.eventTable[GameScene.eventCategory][GameScene.eventCursors[GameScene.eventCategory] * 5 + 2][32] > 0) {
                            FontRenderer.appendBytes(AppHost.textTable[69]);
                        }
                        FontRenderer.drawLines(g, 64, (15 - FontRenderer.lineHeight[1]) / 2, 1, 1, 1);
                        headerShown = 1;
                    }
                    else if (!GameScene.goalsMet && GameScene.entryFee > 0) {
                        FontRenderer.setSourceBytes(AppHost.textTable[80]);
                        FontRenderer.appendString(": ");
                        FontRenderer.appendInt(GameScene.entryFee * 1000);
                        FontRenderer.appendChar('$');
                        FontRenderer.drawLines(g, 64, (15 - FontRenderer.lineHeight[1]) / 2, 1, 1, 1);
                        headerShown = 1;
                    }
                }
                if (headerShown == 0 && !GameScene.isFree) {
                    if (GameScene.goalsMet) {
                        FontRenderer.setSourceBytes(AppHost.textTable[48]);
                        FontRenderer.drawLines(g, 64, (15 - FontRenderer.lineHeight[1]) / 2, 1, 1, 1);
                    }
                    else {
                        FontRenderer.setSourceBytes(AppHost.textTable[49]);
                        FontRenderer.drawLines(g, 64, (15 - FontRenderer.lineHeight[1]) / 2, 1, 0, 1);
                    }
                }
                int y = 18;
                if (Assets.quickRace || GameScene.previewImage == null || !FontRenderer.hasLayout()) {
                    g.drawImage(GameScene.avatar, 3, 18, 20);
                }
                else {
                    g.drawImage(GameScene.previewImage, 3, 18, 20);
                }
                int valueX = 87;
                if (AppHost.textTable[124].length == 5) {
                    valueX = 84;
                }
                final boolean placeMet = !(GameScene.raceResults[0] > GameScene.raceGoals[0] && GameScene.raceGoals[0] != 255);
                FontRenderer.setSourceBytes(AppHost.textTable[50]);
                FontRenderer.drawLines(g, 49, 18, 0, placeMet ? 0 : 1, 0);
                MathUtil.drawIcon(g, placeMet ? 9 : 10, 40, 23, 3);
                if (49 + FontRenderer.measureWidth(0) > valueX) {
                    y = 18 + FontRenderer.lineHeight[0];
                }
                FontRenderer.setInt(GameScene.raceResults[0]);
                FontRenderer.drawLines(g, valueX, y, 0, placeMet ? 0 : 1, 0);
                if (!placeMet) {
                    y += FontRenderer.lineHeight[0];
                    FontRenderer.setInt(GameScene.raceGoals[0]);
                    FontRenderer.drawLines(g, valueX, y, 0, 0, 0);
                }
                y += FontRenderer.lineHeight[0];
                final boolean speedMet = !(GameScene.raceResults[1] < GameScene.raceGoals[1] && GameScene.raceGoals[1] != 255);
                FontRenderer.setSourceBytes(AppHost.textTable[51]);
                FontRenderer.drawLines(g, 49, y, 0, speedMet ? 0 : 1, 0);
                MathUtil.drawIcon(g, speedMet ? 9 : 10, 40, y + 5, 3);
                if (49 + FontRenderer.measureWidth(0) > valueX) {
                    y += FontRenderer.lineHeight[0];
                }
                FontRenderer.setInt(GameScene.raceResults[1]);
                FontRenderer.appendChar(' ');
                FontRenderer.appendBytes(AppHost.textTable[124]);
                FontRenderer.drawLines(g, valueX, y, 0, speedMet ? 0 : 1, 0);
                if (!speedMet) {
                    y += FontRenderer.lineHeight[0];
                    FontRenderer.setInt(GameScene.raceGoals[1]);
                    FontRenderer.appendChar(' ');
                    FontRenderer.appendBytes(AppHost.textTable[124]);
                    FontRenderer.drawLines(g, valueX, y, 0, 0, 0);
                }
                y += FontRenderer.lineHeight[0];
                final boolean timeMet = !(GameScene.raceResults[2] > GameScene.raceGoals[2] && GameScene.raceGoals[2] != 255);
                FontRenderer.setSourceBytes(AppHost.textTable[52]);
                FontRenderer.drawLines(g, 49, y, 0, timeMet ? 0 : 1, 0);
                MathUtil.drawIcon(g, timeMet ? 9 : 10, 40, y + 5, 3);
                if (49 + FontRenderer.measureWidth(0) > valueX) {
                    y += FontRenderer.lineHeight[0];
                }
                FontRenderer.clear();
                MathUtil.appendFormatted(GameScene.raceResults[2] * 1000);
                FontRenderer.drawLines(g, valueX, y, 0, timeMet ? 0 : 1, 0);
                if (!timeMet) {
                    y += FontRenderer.lineHeight[0];
                    FontRenderer.clear();
                    MathUtil.appendFormatted(GameScene.raceGoals[2] * 1000);
                    FontRenderer.drawLines(g, valueX, y, 0, 0, 0);
                }
                y += FontRenderer.lineHeight[0];
                final boolean damageBonusMet = !(GameScene.raceResults[3] > GameScene.raceGoals[3] && GameScene.raceGoals[3] != 255 || GameScene.raceResults[4] < GameScene.raceGoals[4] && GameScene.raceGoals[4] != 255);
                FontRenderer.setSourceBytes(AppHost.textTable[53]);
                FontRenderer.drawLines(g, 49, y, 0, damageBonusMet ? 0 : 1, 0);
                MathUtil.drawIcon(g, damageBonusMet ? 9 : 10, 40, y + 5, 3);
                if (49 + FontRenderer.measureWidth(0) > valueX) {
                    y += FontRenderer.lineHeight[0];
                }
                FontRenderer.setInt(GameScene.raceResults[3]);
                FontRenderer.appendChar('/');
                FontRenderer.appendInt(GameScene.raceResults[4]);
                FontRenderer.drawLines(g, valueX, y, 0, damageBonusMet ? 0 : 1, 0);
                if (!damageBonusMet) {
                    y += FontRenderer.lineHeight[0];
                    FontRenderer.setInt((GameScene.raceGoals[3] == 255) ? 0 : GameScene.raceGoals[3]);
                    FontRenderer.appendChar('/');
                    FontRenderer.appendInt((GameScene.raceGoals[4] == 255) ? 0 : GameScene.raceGoals[4]);
                    FontRenderer.drawLines(g, valueX, y, 0, 0, 0);
                }
                y += FontRenderer.lineHeight[0];
                final boolean topSpeedMet = !(GameScene.raceResults[5] < GameScene.raceGoals[5] && GameScene.raceGoals[5] != 255);
                FontRenderer.setSourceBytes(AppHost.textTable[85]);
                FontRenderer.drawLines(g, 49, y, 0, topSpeedMet ? 0 : 1, 0);
                MathUtil.drawIcon(g, topSpeedMet ? 9 : 10, 40, y + 5, 3);
                if (49 + FontRenderer.measureWidth(0) > valueX) {
                    y += FontRenderer.lineHeight[0];
                }
                FontRenderer.setInt(GameScene.raceResults[5]);
                FontRenderer.drawLines(g, valueX, y, 0, topSpeedMet ? 0 : 1, 0);
                if (!topSpeedMet) {
                    y += FontRenderer.lineHeight[0];
                    FontRenderer.setInt(GameScene.raceGoals[5]);
                    FontRenderer.drawLines(g, valueX, y, 0, 0, 0);
                }
                y += FontRenderer.lineHeight[0] + 3;
                if (!Assets.quickRace && FontRenderer.hasLayout()) {
                    FontRenderer.setViewHeight(160 - y - 17);
                    FontRenderer.drawLayout(g, 0, y, false, true, 0);
                }
                MathUtil.drawIcon(g, 1, 64, 152, 3);
                break;
            }
            case 10: {
                AppHost.drawBackground(0);
                FontRenderer.setSourceBytes(AppHost.textTable[GameScene.infoItems[GameScene.menuCursor]]);
                FontRenderer.drawLines(g, 64, (15 - FontRenderer.lineHeight[1]) / 2, 1, 0, 1);
                FontRenderer.drawLayout(g, 0, 15, false, GameScene.showHelpHint, 0);
                MathUtil.drawIcon(g, 0, 120, 152, 3);
                break;
            }
            case 11: {
                AppHost.drawBackground(0);
                FontRenderer.setSourceBytes(AppHost.textTable[102]);
                FontRenderer.drawLines(g, 64, (15 - FontRenderer.lineHeight[1]) / 2, 1, 0, 1);
                g.setColor(-12303292);
                FontRenderer.setSourceBytes(AppHost.textTable[45]);
                FontRenderer.drawLines(g, 3, 17, 1, 1, 0);
                final int monthTrack1Y = 17 + (FontRenderer.lineHeight[1] + 3);
                if (GameScene.menuCursor == 0) {
                    g.fillRect(0, monthTrack1Y - 3, 128, FontRenderer.lineHeight[0] + 7);
                }
                FontRenderer.setSourceBytes(AppHost.textTable[109]);
                FontRenderer.drawLines(g, 3, monthTrack1Y, (GameScene.menuCursor == 0) ? 1 : 0, 0, 0);
                final int monthTrack2Y = monthTrack1Y + (FontRenderer.lineHeight[0] + 3);
                if (GameScene.menuCursor == 1) {
                    g.fillRect(0, monthTrack2Y - 3, 128, FontRenderer.lineHeight[0] + 7);
                }
                FontRenderer.setSourceBytes(AppHost.textTable[110]);
                FontRenderer.drawLines(g, 3, monthTrack2Y, (GameScene.menuCursor == 1) ? 1 : 0, 0, 0);
                final int bestLapsY = monthTrack2Y + (FontRenderer.lineHeight[0] + 3);
                FontRenderer.setSourceBytes(AppHost.textTable[111]);
                FontRenderer.drawLines(g, 3, bestLapsY, 1, 1, 0);
                final int allTracksY = bestLapsY + (FontRenderer.lineHeight[1] + 3);
                if (GameScene.menuCursor == 2) {
                    g.fillRect(0, allTracksY - 3, 128, FontRenderer.lineHeight[0] + 7);
                }
                FontRenderer.setSourceBytes(AppHost.textTable[112]);
                FontRenderer.drawLines(g, 3, allTracksY, (GameScene.menuCursor == 2) ? 1 : 0, 0, 0);
                final int track1ClassesY = allTracksY + (FontRenderer.lineHeight[0] + 3);
                if (GameScene.menuCursor > 2 && GameScene.menuCursor < 8) {
                    g.fillRect(0, track1ClassesY - 3, 128, FontRenderer.lineHeight[0] + 7);
                }
                FontRenderer.setSourceBytes(AppHost.textTable[109]);
                FontRenderer.appendString(": ");
                for (int c = 1; c < 6; ++c) {
                    if (GameScene.menuCursor == c + 2) {
                        FontRenderer.appendChar('\u0003');
                    }
                    FontRenderer.appendInt(c);
                    if (GameScene.menuCursor == c + 2) {
                        FontRenderer.appendChar('\u0005');
                    }
                    if (c < 5) {
                        FontRenderer.appendString(", ");
                    }
                }
                FontRenderer.drawLines(g, 3, track1ClassesY, 0, 0, 0);
                final int track2ClassesY = track1ClassesY + (FontRenderer.lineHeight[0] + 3);
                if (GameScene.menuCursor > 7 && GameScene.menuCursor < 13) {
                    g.fillRect(0, track2ClassesY - 3, 128, FontRenderer.lineHeight[0] + 7);
                }
                FontRenderer.setSourceBytes(AppHost.textTable[110]);
                FontRenderer.appendString(": ");
                for (int c = 1; c < 6; ++c) {
                    if (GameScene.menuCursor == c + 7) {
                        FontRenderer.appendChar('\u0003');
                    }
                    FontRenderer.appendInt(c);
                    if (GameScene.menuCursor == c + 7) {
                        FontRenderer.appendChar('\u0005');
                    }
                    if (c < 5) {
                        FontRenderer.appendString(", ");
                    }
                }
                FontRenderer.drawLines(g, 3, track2ClassesY, 0, 0, 0);
                final int rankingY = track2ClassesY + (FontRenderer.lineHeight[0] + 3);
                if (GameScene.hasRankingRow) {
                    if (GameScene.menuCursor == 13) {
                        g.fillRect(0, rankingY - 3, 128, FontRenderer.lineHeight[0] + 7);
                    }
                    FontRenderer.setSourceBytes(AppHost.textTable[136]);
                    FontRenderer.drawLines(g, 3, rankingY, (GameScene.menuCursor == 13) ? 1 : 0, 0, 0);
                }
                MathUtil.drawIcon(g, 0, 120, 152, 3);
                FontRenderer.setSourceBytes(AppHost.textTable[113]);
                FontRenderer.drawLines(g, 5, 155 - FontRenderer.lineHeight[0], 1, 0, 0);
                break;
            }
            case 12: {
                if (GameScene.renderMode == 0 || GameScene.renderMode == 3) {
                    g.setColor(-16777216);
                    g.fillRect(0, 0, 128, 160);
                    if (!FontRenderer.hasLayout()) {
                        g.drawImage(GameScene.menuImages[0], 64, 80, 3);
                        break;
                    }
                    if (GameScene.renderMode == 3) {
                        final int imageY = (160 - GameScene.menuImages[0].getHeight() - FontRenderer.getContentHeight()) / 2;
                        g.drawImage(GameScene.menuImages[0], 64, imageY, 17);
                        FontRenderer.drawLayout(g, 0, imageY + GameScene.menuImages[0].getHeight(), false, true, 0);
                        break;
                    }
                    g.drawImage(GameScene.menuImages[0], 64, 0, 17);
                    FontRenderer.drawLayout(g, 0, GameScene.menuImages[0].getHeight(), false, true, 0);
                    break;
                }
                else if (GameScene.renderMode == 1) {
                    AppHost.drawBackground(-15);
                    final int scrollTop = -FontRenderer.getScrollLine();
                    final byte[][] links = FontRenderer.getLinks();
                    for (int k = 0; k < links.length; ++k) {
                        int linkY;
                        if ((linkY = scrollTop + links[k][0] * FontRenderer.lineHeight[0] + 3) > -GameScene.avatar.getHeight() && linkY < 160) {
                            if (links[k][1] == 0) {
                                g.drawImage(GameScene.avatar, 0, linkY, 0);
                            }
                            else {
                                g.drawImage(GameScene.menuImages[links[k][1] - 1], 0, linkY, 0);
                            }
                        }
                    }
                    FontRenderer.drawLayout(g, GameScene.menuImages[0].getWidth(), 0, false, true, 0);
                    MathUtil.drawIcon(g, 1, 120, 152, 3);
                    break;
                }
                else {
                    AppHost.drawBackground(-15);
                    FontRenderer.drawLayout(g, 0, 0, false, true, 0);
                    break;
                }
            }
            case 13: {
                AppHost.drawBackground(0);
                if (GameScene.menuCursor == 0) {
                    FontRenderer.setSourceBytes(AppHost.textTable[109]);
                }
                else if (GameScene.menuCursor == 1) {
                    FontRenderer.setSourceBytes(AppHost.textTable[110]);
                }
                else {
                    FontRenderer.setSourceBytes(AppHost.textTable[102]);
                }
                FontRenderer.drawLines(g, 64, (15 - FontRenderer.lineHeight[1]) / 2, 1, 0, 1);
                FontRenderer.drawLayout(g, 0, 15, false, false, 0);
                MathUtil.drawIcon(g, 0, 120, 152, 3);
                FontRenderer.setSourceBytes(AppHost.textTable[113]);
                FontRenderer.drawLines(g, 5, 155 - FontRenderer.lineHeight[0], 1, 0, 0);
                break;
            }
            case 14: {
                AppHost.drawBackground(0);
                FontRenderer.setSourceBytes(AppHost.textTable[126]);
                FontRenderer.drawLines(g, 64, (15 - FontRenderer.lineHeight[1]) / 2, 1, 0, 1);
                int y = 17;
                for (int row = 0; row < GameScene.profileItems.length - ((GameScene.saveData[7] == 0 && GameScene.canSendSecond) ? 0 : 1); ++row) {
                    if ((!GameScene.supportsVideoCapture && row == 1) || (!GameScene.hasRecordsRow && row == 0)) {
                        continue;
                    }
                    if (row == GameScene.menuCursor) {
                        g.setColor(-12303292);
                        g.fillRect(0, y - 3, 128, FontRenderer.lineHeight[0] + 7);
                        FontRenderer.setTextId(GameScene.profileItems[row]);
                        FontRenderer.drawLines(g, 3, y, 1, 0, 0);
                    }
                    else {
                        FontRenderer.setTextId(GameScene.profileItems[row]);
                        FontRenderer.drawLines(g, 3, y, 0, 0, 0);
                    }
                    y += FontRenderer.lineHeight[0] + 3;
                }
                MathUtil.drawIcon(g, 0, 120, 152, 3);
                MathUtil.drawIcon(g, 1, 8, 152, 3);
                break;
            }
            default:
                break;
        }
        if (Racer.checkCounter(3)) {
            AppHost.goTo((byte)98);
        }
    }

    static void update() {
        if (AppHost.nameBoxResult == 1) {
            GameScene.playerName = AppHost.typedName;
            GameScene.nameSaved = true;
            MathUtil.openStorage();
            final byte[] seed = MathUtil.encodeInt(GameScene.sessionSeed);
            MathUtil.saveRecord(new byte[] { 85, seed[0], seed[1], seed[2], seed[3], (byte)(GameScene.photoSaved ? 1 : 0), 1 }, 5);
            MathUtil.saveRecord(GameScene.playerName, 6);
            MathUtil.closeStorage();
            AppHost.releaseInput();
            if (GameScene.avatarReady) {
                AppHost.switchScreen((byte)10, true);
                return;
            }
            if (!GameScene.supportsVideoCapture) {
                if (GameScene.avatar == null) {
                    GameScene.avatar = MathUtil.loadImage("/avatar.cc");
                }
                AppHost.switchScreen((byte)10, true);
                return;
            }
            AppHost.showDialog(1, AppHost.textTable[31], AppHost.textTable[27], AppHost.textTable[28]);
        }
        else {
            if (AppHost.commandKind == 0) {
                if (AppHost.resultCode == 1) {
                    AppHost.goTo((byte)10);
                }
                AppHost.clearPending();
                return;
            }
            if (AppHost.commandKind == 1) {
                if (AppHost.resultCode == 1) {
                    GameScene.currentScene = 5;
                    GameScene.nextScene = 4;
                    GameScene.sector = 0;
                    GameScene.targetAngle = 0.0f;
                    GameScene.photoCapture.reset();
                }
                else {
                    GameScene.avatarReady = true;
                    GameScene.avatar = null;
                    GameScene.avatar = MathUtil.loadImage("/avatar.cc");
                    AppHost.switchScreen((byte)10, true);
                }
                AppHost.clearPending();
                return;
            }
            if (AppHost.commandKind == 2) {
                if (AppHost.resultCode == 1) {
                    final long now = System.currentTimeMillis();
                    final String gameParam = new String(AppHost.textTable[96]);
                    final String language = new String(AppHost.textTable[97]);
                    final String region = new String(AppHost.textTable[98]);
                    final String version = MathUtil.readAppProperty("MIDlet-Version");
                    final long hash = MathUtil.hashString(GameScene.trackingParams + gameParam + language + region + now + version);
                    String query = gameParam + "&lng=" + language + "" + region + "&port=" + hash + "" + now + "" + version;
                    MathUtil.resetHash();
                    query = MathUtil.encodeUrl(query);
                    MathUtil.openUrl(GameScene.updateBaseUrl + query, true);
                }
                AppHost.clearPending();
                return;
            }
            if (AppHost.commandKind == 3) {
                if (AppHost.resultCode == 2) {
                    AppHost.clearPending();
                    AppHost.showDialog(4, AppHost.textTable[118], null, AppHost.textTable[100]);
                    GameScene.pendingParams = null;
                    return;
                }
                if (AppHost.resultCode == 1) {
                    AppHost.clearPending();
                    AppHost.switchScreen((byte)16, true);
                }
                return;
            }
            if (AppHost.commandKind == 4) {
                AppHost.switchScreen((byte)14, true);
                AppHost.clearPending();
                return;
            }
            if (AppHost.commandKind == 5) {
                if (AppHost.resultCode == 1) {
                    AppHost.switchScreen((byte)17, true);
                }
                else {
                    GameScene.pendingParams = null;
                }
                AppHost.clearPending();
                return;
            }
            if (AppHost.commandKind == 6) {
                if (AppHost.resultCode == 1) {
                    AppHost.switchScreen((byte)18, true);
                }
                else {
                    GameScene.pendingParams = null;
                }
                AppHost.clearPending();
                return;
            }
            if (AppHost.commandKind == 7) {
                if (AppHost.resultCode == 1) {
                    MathUtil.openUrl(GameScene.appUrl, false);
                }
                AppHost.clearPending();
                return;
            }
            if (AppHost.commandKind == 15) {
                if (AppHost.resultCode == 1) {
                    MathUtil.openUrl(AppHost.serverUrl, false);
                }
                AppHost.clearPending();
                return;
            }
        }
        if (hasPendingAlert()) {
            AppHost.goTo((byte)11);
        }
        switch (GameScene.currentScene) {
            case -1: {
                if (AppHost.anyKeyPressed && AppHost.screenState == 0) {
                    AppHost.consumeInput();
                    ++GameScene.splashIndex;
                    AppHost.lightTransition = true;
                    AppHost.screenState = 3;
                    if (GameScene.splashIndex > 2) {
                        GameScene.menuImages[0] = null;
                        GameScene.menuImages[1] = null;
                        GameScene.menuImages[2] = null;
                        GameScene.menuImages = null;
                        AppHost.lightTransition = false;
                        AppHost.screenState = 3;
                        GameScene.currentScene = 0;
                        return;
                    }
                }
                break;
            }
            case 0: {
                if (GameScene.transitionProgress >= 0.0f) {
                    if (GameScene.transitionProgress < 0.3f) {
                        GameScene.transitionProgress += AppHost.deltaTime * 0.12f;
                    }
                    else {
                        GameScene.transitionProgress += AppHost.deltaTime * 0.3f;
                    }
                }
                else {
                    GameScene.transitionProgress -= AppHost.deltaTime * 2.0f;
                    if (!CameraController.flags[1]) {
                        SoundPlayer.pendingSound = AppHost.computeCode(new String(CameraController.keyBytes), MathUtil.screenWidth + Assets.screenHeight >> 1);
                        CameraController.flags[1] = true;
                    }
                    GameScene.menuBackground = null;
                    GameScene.menuRing = null;
                    GameScene.currentScene = 1;
                    AppHost.switchScreen((byte)5, true);
                }
                if (AppHost.anyKeyPressed && GameScene.initStage != 0 && GameScene.transitionProgress > 0.7f) {
                    MathUtil.imageSlots[2] = Assets.loadAsset(AppHost.midlet, GameScene.cache, "501", Racer.charCount);
                    AppHost.consumeInput();
                    GameScene.transitionProgress = -0.001f;
                    MathUtil.imageSlots[1] = GameState2.loadResource(AppHost.midlet, GameScene.cache, "", Racer.charCount);
                    return;
                }
                break;
            }
            case 1: {
                if (GameScene.rotationAngle > 360.0f && GameScene.targetAngle > 360.0f) {
                    GameScene.rotationAngle -= 360.0f;
                    GameScene.targetAngle -= 360.0f;
                }
                GameScene.rotationAngle = MathUtil.snapToZero(GameScene.rotationAngle + (GameScene.targetAngle - GameScene.rotationAngle) * 2.0f * AppHost.deltaTime);
                MathUtil.tickFrame();
                AppHost.modelMatrix.loadIdentity();
                AppHost.modelMatrix.rotate(GameScene.turnAngle, 0.0f, 1.0f, 0.0f);
                if ((GameScene.turnAngle += AppHost.deltaTime * 20.0f) > 360.0f) {
                    GameScene.turnAngle -= 360.0f;
                }
                if (AppHost.keyPressed[11]) {
                    AppHost.showDialog(0, AppHost.textTable[30], AppHost.textTable[27], AppHost.textTable[28]);
                    return;
                }
                if (AppHost.keyPressed[AppHost.KEY_LEFT]) {
                    if (--GameScene.sector < 0) {
                        GameScene.sector = (byte)(GameScene.sectorCount - 1);
                    }
                    AppHost.consumeInput();
                    GameScene.targetAngle = 360 - 360 * GameScene.sector / GameScene.sectorCount;
                    if (GameScene.rotationAngle - GameScene.targetAngle > 180.0f) {
                        GameScene.targetAngle += 360.0f;
                    }
                    else if (GameScene.targetAngle - GameScene.rotationAngle > 180.0f) {
                        GameScene.rotationAngle += 360.0f;
                    }
                }
                else if (AppHost.keyPressed[AppHost.KEY_RIGHT]) {
                    if (++GameScene.sector >= GameScene.sectorCount) {
                        GameScene.sector = 0;
                    }
                    AppHost.consumeInput();
                    GameScene.targetAngle = 360 - 360 * GameScene.sector / GameScene.sectorCount;
                    if (GameScene.rotationAngle - GameScene.targetAngle > 180.0f) {
                        GameScene.targetAngle += 360.0f;
                    }
                    else if (GameScene.targetAngle - GameScene.rotationAngle > 180.0f) {
                        GameScene.rotationAngle += 360.0f;
                    }
                }
                if (AppHost.screenState == 0 && (AppHost.keyPressed[9] || AppHost.keyPressed[10])) {
                    if (TimeStamp.remainingTime != 2139062141 || Assets.blockTimer > 0 || SoundPlayer.pendingSound > 0 || Racer.stageIndex > 0 || GameState.key > 0) {
                        GameScene.canSendThird = false;
                        GameScene.canSendFirst = false;
                        GameScene.canSendSecond = false;
                    }
                    if (GameScene.sector == 0) {
                        (GameScene.menuImages = new Image[2])[0] = MathUtil.loadImage("/fast.cc");
                        GameScene.menuImages[1] = MathUtil.loadImage("/fast2.cc");
                        AppHost.screenState = 3;
                        GameScene.currentScene = 2;
                        GameScene.raceDirection = (byte)((MathUtil.nextRandom() > 0.5f) ? -1 : 1);
                        GameScene.trafficLevel = (byte)(2.0f + MathUtil.nextRandom() * 4.0f);
                        GameScene.lapCount = (byte)(1.0f + MathUtil.nextRandom() * 2.0f);
                    }
                    else if (GameScene.sector == 1) {
                        GameScene.sector = 0;
                        GameScene.targetAngle = 0.0f;
                        if (GameScene.playerName == null) {
                            AppHost.showInputDialog(1, 10, AppHost.textTable[101], "          ");
                        }
                        else {
                            if (GameScene.avatarReady) {
                                AppHost.switchScreen((byte)10, true);
                                return;
                            }
                            if (!GameScene.supportsVideoCapture) {
                                if (GameScene.avatar == null) {
                                    GameScene.avatar = MathUtil.loadImage("/avatar.cc");
                                }
                                AppHost.switchScreen((byte)10, true);
                                return;
                            }
                            AppHost.showDialog(1, AppHost.textTable[31], AppHost.textTable[27], AppHost.textTable[28]);
                        }
                    }
                    else if (GameScene.sector == 2) {
                        AppHost.screenState = 3;
                        GameScene.currentScene = 3;
                        GameScene.menuCursor = 0;
                    }
                    else if (GameScene.appUrl != null && GameScene.sector == 3) {
                        AppHost.showDialog(7, AppHost.textTable[99], AppHost.textTable[27], AppHost.textTable[28]);
                    }
                    else if ((GameScene.appUrl != null && GameScene.sector == 4) || (GameScene.appUrl == null && GameScene.sector == 3)) {
                        AppHost.screenState = 3;
                        GameScene.currentScene = 6;
                        GameScene.menuCursor = 0;
                    }
                    else if ((GameScene.appUrl != null && GameScene.sector == 5) || (GameScene.appUrl == null && GameScene.sector == 4)) {
                        AppHost.showDialog(0, AppHost.textTable[30], AppHost.textTable[27], AppHost.textTable[28]);
                    }
                    AppHost.consumeInput();
                    return;
                }
                break;
            }
            case 2: {
                if (!AppHost.keyPressed[9] && !AppHost.keyPressed[10]) {
                    if (AppHost.keyPressed[11]) {
                        GameScene.menuImages[0] = null;
                        GameScene.menuImages[1] = null;
                        GameScene.menuImages = null;
                        AppHost.screenState = 3;
                        GameScene.currentScene = 1;
                        AppHost.consumeInput();
                        return;
                    }
                    if (AppHost.keyPressed[AppHost.KEY_UP]) {
                        GameScene.prevCarousel = GameScene.carouselIndex;
                        --GameScene.carouselIndex;
                        GameScene.cursorRow = 0;
                        if (GameScene.carouselIndex < 0) {
                            GameScene.carouselIndex = 3;
                        }
                        GameScene.cursorRow = 0;
                        AppHost.keyPressed[AppHost.KEY_UP] = false;
                        GameScene.carouselSpin = 1.0f;
                    }
                    else if (AppHost.keyPressed[AppHost.KEY_DOWN]) {
                        GameScene.prevCarousel = GameScene.carouselIndex;
                        if (++GameScene.carouselIndex > 3) {
                            GameScene.carouselIndex = 0;
                        }
                        GameScene.cursorRow = 0;
                        AppHost.keyPressed[AppHost.KEY_DOWN] = false;
                        GameScene.carouselSpin = 1.0f;
                    }
                    if (AppHost.keyPressed[AppHost.KEY_LEFT]) {
                        GameScene.prevCursorRow = GameScene.cursorRow;
                        if (--GameScene.cursorRow < 0) {
                            GameScene.cursorRow = 4;
                        }
                        AppHost.keyPressed[AppHost.KEY_LEFT] = false;
                        GameScene.rowSpin = 1.0f;
                    }
                    else if (AppHost.keyPressed[AppHost.KEY_RIGHT]) {
                        GameScene.prevCursorRow = GameScene.cursorRow;
                        if (++GameScene.cursorRow > 4) {
                            GameScene.cursorRow = 0;
                        }
                        AppHost.keyPressed[AppHost.KEY_RIGHT] = false;
                        GameScene.rowSpin = 1.0f;
                    }
                    if (AppHost.keyPressed[4]) {
                        if (++GameScene.trafficLevel > 7) {
                            GameScene.trafficLevel = 0;
                        }
                        AppHost.keyPressed[4] = false;
                    }
                    if (AppHost.keyPressed[13]) {
                        GameScene.raceDirection = (byte)((GameScene.raceDirection == -1) ? 1 : -1);
                        AppHost.keyPressed[13] = false;
                    }
                    if (AppHost.keyPressed[12]) {
                        if (++GameScene.lapCount > 3) {
                            GameScene.lapCount = 1;
                        }
                        AppHost.keyPressed[12] = false;
                    }
                    if ((GameScene.carouselSpin -= AppHost.deltaTime) < 0.0f) {
                        GameScene.carouselSpin = 0.0f;
                    }
                    if ((GameScene.rowSpin -= AppHost.deltaTime) < 0.0f) {
                        GameScene.rowSpin = 0.0f;
                        return;
                    }
                    break;
                }
                if ((GameScene.unlockMask & 1 << GameScene.carouselIndex * 5 + GameScene.cursorRow) != 0x0) {
                    final int location = GameScene.carouselIndex / 2 + 1;
                    final int row = GameScene.cursorRow + 1;
                    Assets.quickRace = true;
                    int rivals = 1;
                    if (GameScene.trafficLevel >= 6) {
                        rivals = 3;
                    }
                    else if (GameScene.trafficLevel >= 3) {
                        rivals = 2;
                    }
                    else if (GameScene.trafficLevel == 0) {
                        rivals = 0;
                    }
                    int difficulty;
                    if ((difficulty = 8 - GameScene.trafficLevel) > 6) {
                        difficulty = 6;
                    }
                    if (location == 1 && GameScene.carouselIndex % 2 + 1 == 2) {
                        difficulty = (int)(difficulty * 0.75f);
                    }
                    GameState2.startRace(GameScene.saveData[3] + 1, row, GameScene.raceDirection, location, GameScene.carouselIndex % 2 + 1, GameState2.tracks[location - 1][row - 1][(int)(MathUtil.nextRandom() * GameState2.tracks[location - 1][row - 1].length)], rivals, GameScene.trafficLevel, difficulty, 0, -1.0f, 1.0f, GameScene.lapCount, 100, 0);
                    setRaceGoals(1, -1, -1, 50, -1, -1);
                    AppHost.goTo((byte)4);
                }
                else if (GameScene.saveData[7] == 0 && GameScene.canSendThird) {
                    byte[] body;
                    MathUtil.storeBytes(body = MathUtil.encodeString((GameScene.pendingParams = new String[] { null, AppHost.readProperty(""), AppHost.readProperty(""), AppHost.readProperty(""), new String(AppHost.textTable[27]), new String(AppHost.textTable[28]) })[1]));
                    AppHost.showDialog(6, body, MathUtil.encodeString(GameScene.pendingParams[4]), MathUtil.encodeString(GameScene.pendingParams[5]));
                }
                AppHost.consumeInput();
                return;
            }
            case 3: {
                if (GameScene.menuCursor == 8) {
                    if (AppHost.keyPressed[9] || AppHost.keyPressed[10]) {
                        AppHost.showDialog(50, AppHost.textTable[29], AppHost.textTable[27], AppHost.textTable[28]);
                        AppHost.consumeInput();
                        return;
                    }
                    if (AppHost.resultCode == 1) {
                        AppHost.clearPending();
                        AppHost.consumeInput();
                        AppHost.switchScreen((byte)11, true);
                        return;
                    }
                    if (AppHost.resultCode == 2) {
                        AppHost.clearPending();
                    }
                }
                if (AppHost.keyPressed[11]) {
                    AppHost.screenState = 3;
                    GameScene.currentScene = 1;
                    AppHost.consumeInput();
                    if (GameScene.saveData[1] == 0) {
                        AppHost.soundPlayer.close();
                    }
                    AppHost.saveRecord(GameScene.saveData, 1);
                    return;
                }
                if (AppHost.keyPressed[AppHost.KEY_UP]) {
                    if (--GameScene.menuCursor == 7 && !GameScene.canSendThird && !GameScene.canSendFirst && !GameScene.canSendSecond) {
                        --GameScene.menuCursor;
                    }
                    if (GameScene.menuCursor < 0) {
                        GameScene.menuCursor = (byte)(GameScene.optionItems.length - 1);
                    }
                    AppHost.consumeInput();
                }
                else if (AppHost.keyPressed[AppHost.KEY_DOWN]) {
                    if (++GameScene.menuCursor == 7 && !GameScene.canSendThird && !GameScene.canSendFirst && !GameScene.canSendSecond) {
                        ++GameScene.menuCursor;
                    }
                    if (GameScene.menuCursor >= GameScene.optionItems.length) {
                        GameScene.menuCursor = 0;
                    }
                    AppHost.consumeInput();
                }
                if (AppHost.keyPressed[AppHost.KEY_LEFT]) {
                    --GameScene.saveData[GameScene.menuCursor];
                    if (GameScene.saveData[GameScene.menuCursor] < 0) {
                        GameScene.saveData[GameScene.menuCursor] = 0;
                    }
                    else if (GameScene.menuCursor == 1) {
                        if (GameScene.saveData[1] == 0) {
                            AppHost.soundPlayer.reset();
                        }
                        else if (AppHost.soundPlayer.player == null) {
                            AppHost.switchScreen((byte)7, false);
                        }
                        else {
                            AppHost.soundPlayer.setVolume(GameScene.saveData[14]);
                        }
                    }
                    else if (GameScene.menuCursor == 7) {
                        AppHost.showDialog(-2, (GameScene.saveData[7] == 0) ? AppHost.textTable[133] : AppHost.textTable[134], null, AppHost.textTable[73]);
                    }
                    AppHost.consumeInput();
                    return;
                }
                if (AppHost.keyPressed[AppHost.KEY_RIGHT]) {
                    ++GameScene.saveData[GameScene.menuCursor];
                    if (GameScene.saveData[GameScene.menuCursor] >= GameScene.optionChoices[GameScene.menuCursor].length) {
                        GameScene.saveData[GameScene.menuCursor] = (byte)(GameScene.optionChoices[GameScene.menuCursor].length - 1);
                    }
                    else if (GameScene.menuCursor == 1) {
                        if (GameScene.saveData[1] == 0) {
                            AppHost.soundPlayer.reset();
                        }
                        else if (AppHost.soundPlayer.player == null) {
                            AppHost.switchScreen((byte)7, false);
                        }
                        else {
                            AppHost.soundPlayer.setVolume(GameScene.saveData[14]);
                        }
                    }
                    else if (GameScene.menuCursor == 7) {
                        AppHost.showDialog(-2, (GameScene.saveData[7] == 0) ? AppHost.textTable[133] : AppHost.textTable[134], null, AppHost.textTable[73]);
                    }
                    AppHost.consumeInput();
                    return;
                }
                break;
            }
            case 4: {
                if (AppHost.screenState == 0 && (TimeStamp.remainingTime == 2139062142 || TimeStamp.remainingTime == Integer.MAX_VALUE)) {
                    TimeStamp.remainingTime = 1020000;
                    GameScene.saveData[20] = (byte)TimeStamp.remainingTime;
                    GameScene.saveData[19] = (byte)(TimeStamp.remainingTime >>> 8);
                    GameScene.saveData[18] = (byte)(TimeStamp.remainingTime >>> 16);
                    GameScene.saveData[17] = (byte)(TimeStamp.remainingTime >>> 24);
                }
                if (GameScene.rotationAngle > 360.0f && GameScene.targetAngle > 360.0f) {
                    GameScene.rotationAngle -= 360.0f;
                    GameScene.targetAngle -= 360.0f;
                }
                GameScene.rotationAngle = MathUtil.snapToZero(GameScene.rotationAngle + (GameScene.targetAngle - GameScene.rotationAngle) * 2.0f * AppHost.deltaTime);
                AppHost.modelMatrix.loadIdentity();
                AppHost.modelMatrix.rotate(GameScene.turnAngle, 0.0f, 1.0f, 0.0f);
                if ((GameScene.turnAngle += AppHost.deltaTime * 20.0f) > 360.0f) {
                    GameScene.turnAngle -= 360.0f;
                }
                if (AppHost.keyPressed[11]) {
                    AppHost.screenState = 3;
                    GameScene.currentScene = 1;
                    GameScene.sector = 1;
                    GameScene.targetAngle = 360 - 360 * GameScene.sector / GameScene.sectorCount;
                    AppHost.consumeInput();
                    return;
                }
                if (AppHost.keyPressed[AppHost.KEY_LEFT]) {
                    if (--GameScene.sector < 0) {
                        GameScene.sector = (byte)(GameScene.hubSectors.length - 1);
                    }
                    AppHost.consumeInput();
                    GameScene.targetAngle = 360 - 360 * GameScene.sector / GameScene.hubSectors.length;
                    if (GameScene.rotationAngle - GameScene.targetAngle > 180.0f) {
                        GameScene.targetAngle += 360.0f;
                    }
                    else if (GameScene.targetAngle - GameScene.rotationAngle > 180.0f) {
                        GameScene.rotationAngle += 360.0f;
                    }
                }
                else if (AppHost.keyPressed[AppHost.KEY_RIGHT]) {
                    if (++GameScene.sector >= GameScene.hubSectors.length) {
                        GameScene.sector = 0;
                    }
                    AppHost.consumeInput();
                    GameScene.targetAngle = 360 - 360 * GameScene.sector / GameScene.hubSectors.length;
                    if (GameScene.rotationAngle - GameScene.targetAngle > 180.0f) {
                        GameScene.targetAngle += 360.0f;
                    }
                    else if (GameScene.targetAngle - GameScene.rotationAngle > 180.0f) {
                        GameScene.rotationAngle += 360.0f;
                    }
                }
                if (!AppHost.keyPressed[9] && !AppHost.keyPressed[10]) {
                    break;
                }
                switch (GameScene.sector) {
                    case 0: {
                        GameState2.raceMode = 2;
                        final int hour = (int)(AppHost.currentTime / 3600000L % 24L);
                        GameState2.raceType = (byte)((hour >= 8 && hour <= 19) ? 1 : 2);
                        Assets.quickRace = false;
                        GameState2.prepareRace(GameScene.saveData[3] + 1);
                        AppHost.goTo((byte)4);
                        break;
                    }
                    case 1: {
                        GameScene.eventCategory = 0;
                        if (GameScene.eventFlags[0] != 0) {
                            AppHost.switchScreen((byte)15, true);
                            return;
                        }
                        GameScene.currentScene = 7;
                        AppHost.screenState = 3;
                        break;
                    }
                    case 2: {
                        GameScene.eventCategory = 1;
                        if (GameScene.eventFlags[0] != 0) {
                            AppHost.switchScreen((byte)15, true);
                            return;
                        }
                        GameScene.currentScene = 7;
                        AppHost.screenState = 3;
                        break;
                    }
                    case 3: {
                        GameScene.currentScene = 14;
                        GameScene.menuCursor = 0;
                        if (!GameScene.hasRecordsRow && GameScene.menuCursor == 0) {
                            ++GameScene.menuCursor;
                        }
                        if (!GameScene.supportsVideoCapture && GameScene.menuCursor == 1) {
                            ++GameScene.menuCursor;
                        }
                        AppHost.screenState = 3;
                        break;
                    }
                    default:
                        break;
                }
                AppHost.consumeInput();
                return;
            }
            case 5: {
                if (AppHost.keyPressed[11] && !GameScene.photoCapture.ready) {
                    AppHost.consumeInput();
                    GameScene.photoCapture.stop();
                    if (GameScene.avatar == null) {
                        GameScene.avatar = MathUtil.loadImage("/avatar.cc");
                    }
                    GameScene.currentScene = GameScene.nextScene;
                    AppHost.screenState = 3;
                    AppHost.elapsedTime = 0;
                    AppHost.switchScreen((byte)10, true);
                    return;
                }
                if (!AppHost.keyPressed[10] && !AppHost.keyPressed[9] || GameScene.photoCapture.ready) {
                    break;
                }
                AppHost.consumeInput();
                final Image capture = GameScene.photoCapture.capture(29, 34);
                GameScene.photoCapture.stop();
                if (capture != null) {
                    GameScene.avatar = capture;
                    final int[] pixels = new int[986];
                    GameScene.avatar.getRGB(pixels, 0, 29, 0, 0, 29, 34);
                    final byte[] pixelBytes = new byte[3944];
                    for (int i = 0; i < pixels.length; ++i) {
                        pixelBytes[i << 2] = (byte)(0xFF & pixels[i] >> 24);
                        pixelBytes[(i << 2) + 1] = (byte)(0xFF & pixels[i] >> 16);
                        pixelBytes[(i << 2) + 2] = (byte)(0xFF & pixels[i] >> 8);
                        pixelBytes[(i << 2) + 3] = (byte)(0xFF & pixels[i]);
                    }
                    MathUtil.openStorage();
                    GameScene.photoSaved = true;
                    final byte[] seed = MathUtil.encodeInt(GameScene.sessionSeed);
                    MathUtil.saveRecord(new byte[] { 85, seed[0], seed[1], seed[2], seed[3], 1, (byte)(GameScene.nameSaved ? 1 : 0) }, 5);
                    MathUtil.saveRecord(pixelBytes, 2);
                    MathUtil.closeStorage();
                    GameScene.avatarReady = true;
                }
                else if (GameScene.avatar == null) {
                    GameScene.avatar = MathUtil.loadImage("/avatar.cc");
                }
                GameScene.photoCapture.ready = false;
                GameScene.currentScene = GameScene.nextScene;
                AppHost.screenState = 3;
                AppHost.elapsedTime = 0;
                AppHost.switchScreen((byte)10, true);
                return;
            }
            case 6: {
                if (AppHost.keyPressed[11]) {
                    AppHost.screenState = 3;
                    GameScene.currentScene = 1;
                    AppHost.consumeInput();
                    return;
                }
                if (!AppHost.keyPressed[10] && !AppHost.keyPressed[9]) {
                    final boolean b = TimeStamp.remainingTime == 2139062141 && Assets.blockTimer <= 0 && SoundPlayer.pendingSound <= 0 && Racer.stageIndex <= 0 && GameState.key <= 0;
                    if (AppHost.keyPressed[AppHost.KEY_UP]) {
                        if (--GameScene.menuCursor < 0) {
                            GameScene.menuCursor = (byte)(GameScene.infoItems.length - 1 - (b ? 0 : 1));
                        }
                        AppHost.consumeInput();
                        return;
                    }
                    if (AppHost.keyPressed[AppHost.KEY_DOWN]) {
                        if (++GameScene.menuCursor >= GameScene.infoItems.length - (b ? 0 : 1)) {
                            GameScene.menuCursor = 0;
                        }
                        AppHost.consumeInput();
                        return;
                    }
                    break;
                }
                switch (GameScene.menuCursor) {
                    case 0: {
                        GameScene.showHelpHint = true;
                        FontRenderer.layoutBytes("help", 127, 129, 159, 97, MathUtil.loadText("/help1.cc"), 0);
                        AppHost.screenState = 3;
                        GameScene.currentScene = 10;
                        break;
                    }
                    case 1: {
                        GameScene.showHelpHint = true;
                        FontRenderer.layoutBytes("help", 127, 129, 159, 97, MathUtil.loadText("/help2.cc"), 0);
                        AppHost.screenState = 3;
                        GameScene.currentScene = 10;
                        break;
                    }
                    case 2: {
                        GameScene.showHelpHint = false;
                        FontRenderer.layoutBytes("help", 127, 129, 159, 97, MathUtil.loadText("/keys.cc"), 0);
                        AppHost.screenState = 3;
                        GameScene.currentScene = 10;
                        break;
                    }
                    case 3: {
                        GameScene.showHelpHint = false;
                        FontRenderer.layoutBytes("help", 127, 129, 159, 97, MathUtil.loadText("/auth.cc"), 0);
                        AppHost.screenState = 3;
                        GameScene.currentScene = 10;
                        break;
                    }
                    case 4: {
                        AppHost.showDialog(2, AppHost.textTable[99], AppHost.textTable[27], AppHost.textTable[28]);
                        break;
                    }
                    default:
                        break;
                }
                AppHost.consumeInput();
                return;
            }
            case 7: {
                if (GameScene.eventCursors[GameScene.eventCategory] == -1) {
                    GameScene.eventCursors[GameScene.eventCategory] = GameScene.lastEvents[GameScene.eventCategory];
                    GameScene.scrollY = 15 - GameScene.eventCursors[GameScene.eventCategory] * (FontRenderer.lineHeight[0] + 3);
                    while (GameScene.scrollY + GameScene.eventTable[GameScene.eventCategory].length / 5 * (FontRenderer.lineHeight[0] + 3) < 139) {
                        GameScene.scrollY += FontRenderer.lineHeight[0] + 3;
                    }
                }
                if (AppHost.keyPressed[11]) {
                    FontRenderer.resetScroll();
                    AppHost.screenState = 3;
                    GameScene.currentScene = 4;
                    AppHost.consumeInput();
                    return;
                }
                if (AppHost.keyPressed[AppHost.KEY_UP]) {
                    FontRenderer.resetScroll();
                    --GameScene.eventCursors[GameScene.eventCategory];
                    if (GameScene.eventCursors[GameScene.eventCategory] < 0) {
                        GameScene.eventCursors[GameScene.eventCategory] = 0;
                    }
                    else if (GameScene.eventCursors[GameScene.eventCategory] >= GameScene.eventTable[GameScene.eventCategory].length / 5) {
                        GameScene.eventCursors[GameScene.eventCategory] = (byte)(GameScene.eventTable[GameScene.eventCategory].length / 5 - 1);
                    }
                    AppHost.keyPressed[AppHost.KEY_UP] = false;
                }
                else if (AppHost.keyPressed[AppHost.KEY_DOWN]) {
                    FontRenderer.resetScroll();
                    ++GameScene.eventCursors[GameScene.eventCategory];
                    if (GameScene.eventCursors[GameScene.eventCategory] < 0) {
                        GameScene.eventCursors[GameScene.eventCategory] = 0;
                    }
                    else if (GameScene.eventCursors[GameScene.eventCategory] >= GameScene.eventTable[GameScene.eventCategory].length / 5) {
                        GameScene.eventCursors[GameScene.eventCategory] = (byte)(GameScene.eventTable[GameScene.eventCategory].length / 5 - 1);
                    }
                    AppHost.keyPressed[AppHost.KEY_DOWN] = false;
                }
                if (!AppHost.keyPressed[9] && !AppHost.keyPressed[10] || !GameScene.canEnter) {
                    break;
                }
                FontRenderer.resetScroll();
                GameScene.transitionProgress = 0.0f;
                FontRenderer.layoutBytes("item", 126, 85, 158, 53, GameScene.eventTable[GameScene.eventCategory][GameScene.eventCursors[GameScene.eventCategory] * 5 + 1], 0);
                final int bitMask = MathUtil.bitMask(((GameScene.eventCategory == 0) ? GameScene.eventCursors[GameScene.eventCategory] : (GameScene.eventTable[0].length / 5 + GameScene.eventCursors[GameScene.eventCategory])) % 8);
                GameScene.alreadyWon = ((GameScene.wonEvents[((GameScene.eventCategory == 0) ? GameScene.eventCursors[GameScene.eventCategory] : (GameScene.eventTable[0].length / 5 + GameScene.eventCursors[GameScene.eventCategory])) / 8] & bitMask) != 0x0);
                GameScene.prize = MathUtil.packShort(GameScene.eventTable[GameScene.eventCategory][GameScene.eventCursors[GameScene.eventCategory] * 5 + 2][5], GameScene.eventTable[GameScene.eventCategory][GameScene.eventCursors[GameScene.eventCategory] * 5 + 2][6]);
                GameScene.licenceReward = GameScene.eventTable[GameScene.eventCategory][GameScene.eventCursors[GameScene.eventCategory] * 5 + 2][7];
                GameScene.entryFee = (GameScene.alreadyWon ? (short)0 : MathUtil.packShort(GameScene.eventTable[GameScene.eventCategory][GameScene.eventCursors[GameScene.eventCategory] * 5 + 2][8], GameScene.eventTable[GameScene.eventCategory][GameScene.eventCursors[GameScene.eventCategory] * 5 + 2][9]));
                GameScene.isFree = (GameScene.eventTable[GameScene.eventCategory][GameScene.eventCursors[GameScene.eventCategory] * 5 + 2][40] == -1);
                if (GameScene.alreadyWon && GameScene.prize > 0) {
                    int reducedPrize;
                    if ((reducedPrize = MathUtil.roundToInt(GameScene.prize / 3.0f)) == 0) {
                        reducedPrize = 1;
                    }
                    GameScene.prize = (short)reducedPrize;
                }
                else if (!GameScene.alreadyWon && GameScene.eventTable[GameScene.eventCategory][GameScene.eventCursors[GameScene.eventCategory] * 5 + 2][18] > 1 && GameScene.coins + GameScene.prize - GameScene.entryFee < Assets.levelCaps[GameScene.eventTable[GameScene.eventCategory][GameScene.eventCursors[GameScene.eventCategory] * 5 + 2][18]]) {
                    int neededPrize = Assets.levelCaps[GameScene.eventTable[GameScene.eventCategory][GameScene.eventCursors[GameScene.eventCategory] * 5 + 2][18]] - GameScene.coins + GameScene.entryFee;
                    switch (GameScene.eventTable[GameScene.eventCategory][GameScene.eventCursors[GameScene.eventCategory] * 5 + 2][18]) {
                        case 2: {
                            neededPrize += 3;
                            break;
                        }
                        case 4: {
                            neededPrize += 7;
                            break;
                        }
                        case 5: {
                            neededPrize += 15;
                            break;
                        }
                        case 7: {
                            neededPrize += 25;
                            break;
                        }
                        case 8: {
                            neededPrize += 20;
                            break;
                        }
                        default:
                            break;
                    }
                    // round up to a multiple of five
                    while (neededPrize % 10 != 0 && neededPrize % 10 != 5) {
                        ++neededPrize;
                    }
                    GameScene.prize = (short)neededPrize;
                }
                GameScene.needsReport = false;
                GameScene.previewImage = null;
                GameScene.previewImage = MathUtil.loadImage("/e" + GameScene.eventTable[GameScene.eventCategory][GameScene.eventCursors[GameScene.eventCategory] * 5 + 2][0] + ".cc");
                GameScene.currentScene = 8;
                GameScene.zoomingIn = true;
                AppHost.consumeInput();
                return;
            }
            case 8: {
                if (GameScene.zoomingIn) {
                    if ((GameScene.transitionProgress += AppHost.deltaTime * 0.4f) > 1.0f) {
                        GameScene.transitionProgress = 1.0f;
                    }
                }
                else if ((GameScene.transitionProgress -= AppHost.deltaTime * 0.4f) < 0.0f) {
                    FontRenderer.markCacheDirty();
                    GameScene.previewImage = null;
                    final byte location = GameScene.eventTable[GameScene.eventCategory][GameScene.eventCursors[GameScene.eventCategory] * 5 + 2][12];
                    final byte row = GameScene.eventTable[GameScene.eventCategory][GameScene.eventCursors[GameScene.eventCategory] * 5 + 2][10];
                    Assets.quickRace = false;
                    GameState2.startRace(GameScene.saveData[3] + 1, row, GameScene.eventTable[GameScene.eventCategory][GameScene.eventCursors[GameScene.eventCategory] * 5 + 2][11], location, GameScene.eventTable[GameScene.eventCategory][GameScene.eventCursors[GameScene.eventCategory] * 5 + 2][13], GameState2.tracks[location - 1][row - 1][GameScene.eventTable[GameScene.eventCategory][GameScene.eventCursors[GameScene.eventCategory] * 5 + 2][14]], GameScene.eventTable[GameScene.eventCategory][GameScene.eventCursors[GameScene.eventCategory] * 5 + 2][15], GameScene.eventTable[GameScene.eventCategory][GameScene.eventCursors[GameScene.eventCategory] * 5 + 2][16], GameScene.eventTable[GameScene.eventCategory][GameScene.eventCursors[GameScene.eventCategory] * 5 + 2][17], GameScene.eventTable[GameScene.eventCategory][GameScene.eventCursors[GameScene.eventCategory] * 5 + 2][18], GameScene.eventTable[GameScene.eventCategory][GameScene.eventCursors[GameScene.eventCategory] * 5 + 2][19], GameScene.eventTable[GameScene.eventCategory][GameScene.eventCursors[GameScene.eventCategory] * 5 + 2][20] / 100.0f, GameScene.eventTable[GameScene.eventCategory][GameScene.eventCursors[GameScene.eventCategory] * 5 + 2][26], GameScene.eventTable[GameScene.eventCategory][GameScene.eventCursors[GameScene.eventCategory] * 5 + 2][27], (GameScene.eventTable[GameScene.eventCategory][GameScene.eventCursors[GameScene.eventCategory] * 5 + 2][29] & 0xFF) << 16 | (GameScene.eventTable[GameScene.eventCategory][GameScene.eventCursors[GameScene.eventCategory] * 5 + 2][30] & 0xFF) << 8 | (GameScene.eventTable[GameScene.eventCategory][GameScene.eventCursors[GameScene.eventCategory] * 5 + 2][35] & 0xFF));
                    setRaceGoals(GameScene.eventTable[GameScene.eventCategory][GameScene.eventCursors[GameScene.eventCategory] * 5 + 2][21], GameScene.eventTable[GameScene.eventCategory][GameScene.eventCursors[GameScene.eventCategory] * 5 + 2][22], MathUtil.packShort(GameScene.eventTable[GameScene.eventCategory][GameScene.eventCursors[GameScene.eventCategory] * 5 + 2][23], GameScene.eventTable[GameScene.eventCategory][GameScene.eventCursors[GameScene.eventCategory] * 5 + 2][41]), GameScene.eventTable[GameScene.eventCategory][GameScene.eventCursors[GameScene.eventCategory] * 5 + 2][24], GameScene.eventTable[GameScene.eventCategory][GameScene.eventCursors[GameScene.eventCategory] * 5 + 2][25], GameScene.eventTable[GameScene.eventCategory][GameScene.eventCursors[GameScene.eventCategory] * 5 + 2][28]);
                    AppHost.screenState = 1;
                    AppHost.goTo((byte)9);
                    return;
                }
                if (AppHost.keyPressed[11] && GameScene.transitionProgress == 1.0f) {
                    AppHost.screenState = 3;
                    FontRenderer.markCacheDirty();
                    GameScene.currentScene = 7;
                    GameScene.previewImage = null;
                    AppHost.consumeInput();
                    return;
                }
                if (AppHost.keyPressed[AppHost.KEY_UP]) {
                    FontRenderer.scrollBy(-AppHost.deltaTime * 40.0f);
                }
                else if (AppHost.keyPressed[AppHost.KEY_DOWN]) {
                    FontRenderer.scrollBy(AppHost.deltaTime * 40.0f);
                }
                if (!AppHost.keyPressed[9] && !AppHost.keyPressed[10] || GameScene.transitionProgress != 1.0f) {
                    break;
                }
                AppHost.consumeInput();
                GameScene.zoomingIn = false;
                return;
            }
            case 9: {
                if (!Assets.quickRace) {
                    if (!FontRenderer.hasLayout()) {
                        if (GameScene.eventFlags[0] != 0) {
                            GameScene.raceGoals = null;
                            GameScene.raceResults = null;
                            GameScene.previewImage = null;
                            AppHost.switchScreen((byte)15, true);
                            return;
                        }
                    }
                    else if (AppHost.keyPressed[AppHost.KEY_UP]) {
                        FontRenderer.scrollBy(-AppHost.deltaTime * 40.0f);
                    }
                    else if (AppHost.keyPressed[AppHost.KEY_DOWN]) {
                        FontRenderer.scrollBy(AppHost.deltaTime * 40.0f);
                    }
                }
                if (!AppHost.keyPressed[9] && !AppHost.keyPressed[10] && !AppHost.keyPressed[11]) {
                    break;
                }
                if (Assets.quickRace) {
                    AppHost.screenState = 3;
                    GameScene.currentScene = 1;
                }
                else {
                    AppHost.screenState = 3;
                    FontRenderer.markCacheDirty();
                    if (GameScene.eventFlags[0] != 0) {
                        GameScene.raceGoals = null;
                        GameScene.raceResults = null;
                        GameScene.previewImage = null;
                        AppHost.switchScreen((byte)15, true);
                        return;
                    }
                    if (GameScene.needsReport) {
                        AppHost.requestRedraw = true;
                    }
                    GameScene.currentScene = 7;
                }
                GameScene.raceGoals = null;
                GameScene.raceResults = null;
                GameScene.previewImage = null;
                return;
            }
            case 10: {
                if (AppHost.keyPressed[11]) {
                    FontRenderer.markCacheDirty();
                    AppHost.screenState = 3;
                    GameScene.currentScene = 6;
                    AppHost.consumeInput();
                    return;
                }
                if (AppHost.keyPressed[AppHost.KEY_UP]) {
                    FontRenderer.scrollBy(-AppHost.deltaTime * 40.0f);
                    return;
                }
                if (AppHost.keyPressed[AppHost.KEY_DOWN]) {
                    FontRenderer.scrollBy(AppHost.deltaTime * 40.0f);
                    return;
                }
                break;
            }
            case 11: {
                if (AppHost.keyPressed[11]) {
                    AppHost.consumeInput();
                    AppHost.screenState = 3;
                    GameScene.currentScene = 14;
                    GameScene.menuCursor = 0;
                    if (!GameScene.hasRecordsRow && GameScene.menuCursor == 0) {
                        ++GameScene.menuCursor;
                    }
                    if (!GameScene.supportsVideoCapture && GameScene.menuCursor == 1) {
                        ++GameScene.menuCursor;
                    }
                    return;
                }
                if (AppHost.keyPressed[9]) {
                    AppHost.consumeInput();
                    if (GameScene.menuCursor == 13) {
                        AppHost.showDialog(15, AppHost.textTable[99], AppHost.textTable[27], AppHost.textTable[28]);
                        return;
                    }
                    GameScene.currentScene = 13;
                    AppHost.switchScreen((byte)13, true);
                    return;
                }
                if (AppHost.keyPressed[10]) {
                    if (GameScene.eventFlags[2] == 1) {
                        AppHost.switchScreen((byte)14, true);
                    }
                    else if (GameScene.canSendFirst) {
                        byte[] body;
                        MathUtil.storeBytes(body = MathUtil.encodeString((GameScene.pendingParams = new String[] { null, AppHost.readProperty(""), AppHost.readProperty(""), AppHost.readProperty(""), new String(AppHost.textTable[27]), new String(AppHost.textTable[28]) })[1]));
                        AppHost.showDialog(3, body, MathUtil.encodeString(GameScene.pendingParams[4]), MathUtil.encodeString(GameScene.pendingParams[5]));
                    }
                    else {
                        AppHost.showDialog(4, AppHost.textTable[118], null, AppHost.textTable[100]);
                    }
                    AppHost.consumeInput();
                }
                if (AppHost.keyPressed[AppHost.KEY_UP]) {
                    if (GameScene.menuCursor == 0) {
                        GameScene.menuCursor = (byte)(GameScene.hasRankingRow ? 13 : 8);
                    }
                    else if (GameScene.menuCursor == 13) {
                        GameScene.menuCursor = 8;
                    }
                    else if (GameScene.menuCursor >= 8 && GameScene.menuCursor <= 12) {
                        GameScene.menuCursor = 3;
                    }
                    else if (GameScene.menuCursor >= 3 && GameScene.menuCursor <= 7) {
                        GameScene.menuCursor = 2;
                    }
                    else {
                        --GameScene.menuCursor;
                    }
                    AppHost.consumeInput();
                }
                else if (AppHost.keyPressed[AppHost.KEY_DOWN]) {
                    if (GameScene.menuCursor == 13) {
                        GameScene.menuCursor = 0;
                    }
                    else if (GameScene.menuCursor >= 8) {
                        GameScene.menuCursor = (byte)(GameScene.hasRankingRow ? 13 : 0);
                    }
                    else if (GameScene.menuCursor >= 3 && GameScene.menuCursor <= 7) {
                        GameScene.menuCursor = 8;
                    }
                    else {
                        ++GameScene.menuCursor;
                    }
                    AppHost.consumeInput();
                }
                if (AppHost.keyPressed[AppHost.KEY_RIGHT]) {
                    if (GameScene.menuCursor >= 8 && GameScene.menuCursor < 12) {
                        ++GameScene.menuCursor;
                    }
                    else if (GameScene.menuCursor >= 3 && GameScene.menuCursor < 7) {
                        ++GameScene.menuCursor;
                    }
                    AppHost.consumeInput();
                    return;
                }
                if (AppHost.keyPressed[AppHost.KEY_LEFT]) {
                    if (GameScene.menuCursor > 8 && GameScene.menuCursor <= 12) {
                        --GameScene.menuCursor;
                    }
                    else if (GameScene.menuCursor > 3 && GameScene.menuCursor <= 7) {
                        --GameScene.menuCursor;
                    }
                    AppHost.consumeInput();
                    return;
                }
                break;
            }
            case 12: {
                if (!AppHost.keyPressed[10] && !AppHost.keyPressed[11] && !AppHost.keyPressed[9]) {
                    if (FontRenderer.hasLayout()) {
                        if (AppHost.keyPressed[AppHost.KEY_UP]) {
                            AppHost.autoScrollDelay = 9999;
                            FontRenderer.scrollBy(-AppHost.deltaTime * 40.0f);
                        }
                        else if (AppHost.keyPressed[AppHost.KEY_DOWN]) {
                            AppHost.autoScrollDelay = 9999;
                            FontRenderer.scrollBy(AppHost.deltaTime * 40.0f);
                        }
                        if (AppHost.autoScrollDelay < 0) {
                            AppHost.autoScrollDelay += AppHost.frameMs;
                            return;
                        }
                        if (AppHost.autoScrollDelay != 9999) {
                            FontRenderer.scrollBy(AppHost.deltaTime * 5.0f);
                            return;
                        }
                    }
                    break;
                }
                AppHost.consumeInput();
                GameScene.menuImages = null;
                FontRenderer.markCacheDirty();
                if (GameScene.nextAction == 0) {
                    AppHost.screenState = 3;
                    GameScene.currentScene = 7;
                    GameScene.eventFlags[0] = 0;
                    AppHost.saveRecord(GameScene.eventFlags, 8);
                    return;
                }
                if (GameScene.nextAction == 100) {
                    AppHost.screenState = 3;
                    GameScene.currentScene = 1;
                    GameScene.sector = 0;
                    GameScene.targetAngle = 360 - 360 * GameScene.sector / GameScene.sectorCount;
                    GameScene.eventFlags[0] = 0;
                    AppHost.saveRecord(GameScene.eventFlags, 8);
                    return;
                }
                GameScene.eventFlags[0] = GameScene.nextAction;
                AppHost.switchScreen((byte)15, true);
                return;
            }
            case 13: {
                if (AppHost.keyPressed[11]) {
                    FontRenderer.markCacheDirty();
                    AppHost.screenState = 3;
                    GameScene.currentScene = 11;
                    AppHost.consumeInput();
                    return;
                }
                if (AppHost.keyPressed[10]) {
                    if (GameScene.eventFlags[2] == 1) {
                        AppHost.switchScreen((byte)14, true);
                    }
                    else if (GameScene.canSendFirst) {
                        byte[] body;
                        MathUtil.storeBytes(body = MathUtil.encodeString((GameScene.pendingParams = new String[] { null, AppHost.readProperty(""), AppHost.readProperty(""), AppHost.readProperty(""), new String(AppHost.textTable[27]), new String(AppHost.textTable[28]) })[1]));
                        AppHost.showDialog(3, body, MathUtil.encodeString(GameScene.pendingParams[4]), MathUtil.encodeString(GameScene.pendingParams[5]));
                    }
                    else {
                        AppHost.showDialog(4, AppHost.textTable[118], null, AppHost.textTable[100]);
                    }
                    AppHost.consumeInput();
                }
                if (AppHost.keyPressed[AppHost.KEY_UP]) {
                    FontRenderer.scrollBy(-AppHost.deltaTime * 40.0f);
                    return;
                }
                if (AppHost.keyPressed[AppHost.KEY_DOWN]) {
                    FontRenderer.scrollBy(AppHost.deltaTime * 40.0f);
                }
                break;
            }
            case 14: {
                if (AppHost.keyPressed[11]) {
                    AppHost.screenState = 3;
                    GameScene.currentScene = 4;
                    AppHost.consumeInput();
                    return;
                }
                if (!AppHost.keyPressed[10] && !AppHost.keyPressed[9]) {
                    if (AppHost.keyPressed[AppHost.KEY_UP]) {
                        --GameScene.menuCursor;
                        if (!GameScene.supportsVideoCapture && GameScene.menuCursor == 1) {
                            --GameScene.menuCursor;
                        }
                        if (!GameScene.hasRecordsRow && GameScene.menuCursor == 0) {
                            --GameScene.menuCursor;
                        }
                        if (GameScene.menuCursor < 0) {
                            GameScene.menuCursor = (byte)(GameScene.profileItems.length - 1 - ((GameScene.saveData[7] == 0 && GameScene.canSendSecond) ? 0 : 1));
                        }
                        if (!GameScene.supportsVideoCapture && GameScene.menuCursor == 1) {
                            --GameScene.menuCursor;
                        }
                        if (!GameScene.hasRecordsRow && GameScene.menuCursor == 0) {
                            --GameScene.menuCursor;
                        }
                        AppHost.consumeInput();
                        return;
                    }
                    if (AppHost.keyPressed[AppHost.KEY_DOWN]) {
                        if (++GameScene.menuCursor >= GameScene.profileItems.length - ((GameScene.saveData[7] == 0 && GameScene.canSendSecond) ? 0 : 1)) {
                            GameScene.menuCursor = 0;
                        }
                        if (!GameScene.hasRecordsRow && GameScene.menuCursor == 0) {
                            ++GameScene.menuCursor;
                        }
                        if (!GameScene.supportsVideoCapture && GameScene.menuCursor == 1) {
                            ++GameScene.menuCursor;
                        }
                        AppHost.consumeInput();
                        return;
                    }
                    break;
                }
                switch (GameScene.menuCursor) {
                    case 0: {
                        GameScene.menuCursor = 0;
                        GameScene.currentScene = 11;
                        AppHost.screenState = 3;
                        break;
                    }
                    case 1: {
                        GameScene.currentScene = 5;
                        GameScene.nextScene = 4;
                        GameScene.photoCapture.reset();
                        break;
                    }
                    case 2: {
                        AppHost.showInputDialog(1, 10, AppHost.textTable[101], "          ");
                        break;
                    }
                    case 3: {
                        byte[] body;
                        MathUtil.storeBytes(body = MathUtil.encodeString((GameScene.pendingParams = new String[] { null, AppHost.readProperty(""), AppHost.readProperty("AA"), AppHost.readProperty(""), new String(AppHost.textTable[27]), new String(AppHost.textTable[28]) })[1]));
                        AppHost.showDialog(5, body, MathUtil.encodeString(GameScene.pendingParams[4]), MathUtil.encodeString(GameScene.pendingParams[5]));
                        break;
                    }
                    default:
                        break;
                }
                AppHost.consumeInput();
                return;
            }
            default:
                break;
        }
    }

    private static void setRaceGoals(final int place, final int averageSpeed, final int time, final int damage, final int bonus, final int topSpeed) {
        (GameScene.raceGoals = new int[6])[0] = MathUtil.decodeGoal(place);
        GameScene.raceGoals[1] = MathUtil.decodeGoal(averageSpeed);
        GameScene.raceGoals[2] = MathUtil.decodeGoal(time);
        GameScene.raceGoals[3] = MathUtil.decodeGoal(damage);
        GameScene.raceGoals[4] = MathUtil.decodeGoal(bonus);
        GameScene.raceGoals[5] = MathUtil.decodeGoal(topSpeed);
    }

    static void countEvents() {
        for (int i = 0; i < 2; ++i) {
            GameScene.eventCounts[i] = (byte)(GameScene.eventTable[i].length / 5);
            GameScene.wonCounts[i] = 0;
            GameScene.openCounts[i] = 0;
            for (int j = 0; j < GameScene.eventTable[i].length / 5; ++j) {
                final short requiredMoney = MathUtil.packShort(GameScene.eventTable[i][j * 5 + 2][1], GameScene.eventTable[i][j * 5 + 2][2]);
                final byte requiredLicence = GameScene.eventTable[i][j * 5 + 2][3];
                final byte requiredClass = GameScene.eventTable[i][j * 5 + 2][4];
                final int bitMask = MathUtil.bitMask(((i == 0) ? j : (GameScene.eventTable[0].length / 5 + j)) % 8);
                boolean owned;
                if (owned = ((GameScene.wonEvents[((i == 0) ? j : (GameScene.eventTable[0].length / 5 + j)) / 8] & bitMask) != 0x0)) {
                    ++GameScene.wonCounts[i];
                }
                if ((owned || (GameScene.eventTable[i][j * 5 + 2][40] - GameScene.profileData[12] <= 1 && requiredMoney <= GameScene.coins && requiredLicence <= GameScene.licenceLevel && requiredClass <= Assets.slotLevels[GameScene.profileData[0]])) && !owned) {
                    ++GameScene.openCounts[i];
                }
            }
        }
    }

    static boolean hasPendingAlert() {
        final boolean b;
        if (b = (SoundPlayer.pendingSound > 0 && SoundPlayer.pendingSound < 500)) {
            AppHost.goTo((byte)75);
        }
        return b;
    }
}
