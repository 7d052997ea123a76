/**
 * Drives the race camera each frame, along with the sky sprites tied to its heading. resetCamera
 * sets the start position and field of view, and restores the view mode from save data. For a race
 * it also creates the sun, flare or wave sprites, depending on race type and track. updateCamera
 * builds viewMatrix for the current view mode or for replay, copies its translation back into
 * camX/camY/camZ and the host camera, then fades the sun and flare or advances the wave phase from
 * the camera's facing angle. release disposes those sprites and writes the view mode and option
 * back into save data, which resetCamera reads again later. All state is static and shared with
 * the other game classes.
 */
final class CameraController {
   static boolean[] flags = new boolean[]{false, false, false, false};
   static byte[] keyBytes = new byte[]{(byte)77, (byte)73, (byte)68, (byte)108, (byte)101, (byte)116, (byte)45, (byte)74, (byte)97, (byte)114, (byte)45, (byte)83, (byte)105, (byte)122, (byte)101};
   private static float wavePhase;
   static float angle;
   static TextMessage nightTexture;
   static TextMessage flareTexture;
   private static short[][] offsetTable;
   static final Matrix4 viewMatrix;
   private static float smoothYaw;
   private static float wobblePhase;
   static float targetFov;
   static boolean sunVisible;
   static boolean flareVisible;
   static float savedAngle;
   private static float followDist;
   static float heightOffset;
   static float camY;
   static float camX;
   static float camZ;
   static byte viewMode;
   static byte savedOption;
   static AnimatedImage sun;
   static AnimatedImage flare;
   static AnimatedImage waveLayer;


   /**
    * Each sprite and texture is nulled after disposal, so a second call does nothing to them.
    * viewMode and savedOption go to save slots 4 and 13, the same slots resetCamera reads back.
    */
   static void release() {
      if(waveLayer != null) {
         waveLayer.dispose(true);
      }

      waveLayer = null;
      if(sun != null) {
         sun.dispose(true);
      }

      sun = null;
      if(flare != null) {
         flare.dispose(true);
      }

      flare = null;
      if(nightTexture != null) {
         nightTexture.release();
      }

      nightTexture = null;
      if(flareTexture != null) {
         flareTexture.release();
      }

      flareTexture = null;
      GameScene.saveData[4] = viewMode;
      GameScene.saveData[13] = savedOption;
      MathUtil.flushState();
   }

   public static void setCameraPosition(float x, float y, float z) {
      camX = x;
      camY = y;
      camZ = z;
   }

   /**
    * Counts GameState.key down by the frame time. This happens only when the scene is above 1, or
    * is scene 1 with screenState 0. The count is clamped at 1, so a positive count never reaches
    * zero here; for example, key 20 with frameMs 33 gives -13 and is then set to 1.
    */
   static void tickCooldown(AppHost host) {
      if(GameState.key > 0 && (GameScene.currentScene > 1 || GameScene.currentScene == 1 && AppHost.screenState == 0)) {
         GameState.key -= AppHost.frameMs;
         if(GameState.key < 1) {
            GameState.key = 1;
         }
      }

   }

   static void resetCamera() {
      wavePhase = 0.0F;
      heightOffset = 1.8F;
      sunVisible = false;
      camY = 10.0F;
      camX = 0.0F;
      camZ = 0.0F;
      targetFov = 60.0F;
      // Stored one below the saved value because advanceViewMode, called below, adds one back. A
      // saved 2 becomes 1 and then 2, and a saved 0 becomes -1 and then 0.
      viewMode = (byte)(GameScene.saveData[4] - 1);
      savedOption = GameScene.saveData[13];
      if(AppHost.screen == 9) {
         Racer.setFov(targetFov, 128, GameState2.fovEnd);
      }

      advanceViewMode();
      if(GameState2.racing) {
         if(GameState2.raceType == 1) {
            sun = WaveSpriteFactory.createSunSprite();
         }

         // A flare is made unless the wave layer is used (race type 2 on track 1), but
         // AppHost.trackEnabled still forces one.
         boolean needsFlare = true;
         if(GameState2.raceType == 2 && GameState2.trackIndex == 1) {
            waveLayer = WaveSpriteFactory.createWaveLayer();
            needsFlare = false;
         }

         if(AppHost.trackEnabled || needsFlare) {
            flare = WaveSpriteFactory.createFlareSprite();
            // Race type 1 loads only the flare texture. Other race types also load nightTexture,
            // which within this class is touched only by release.
            if(GameState2.raceType == 1) {
               flareTexture = new TextMessage("/li.cc");
            } else {
               nightTexture = new TextMessage("/fa1.cc");
               flareTexture = new TextMessage("/fa2.cc");
            }

            flare.attach(flareTexture);
         }
      }

   }

   /**
    * Cycles through 0 to 3, wrapping to 0 when the increment reaches 4.
    */
   static void advanceViewMode() {
      if(++viewMode >= 4) {
         viewMode = 0;
      }

   }

   /**
    * flags[2] makes this run once; later calls leave Racer.stageIndex as it is.
    */
   static void initKey() {
      if(!flags[2]) {
         Racer.stageIndex = AppHost.computeCode(new String(GameState2.nameBytes), MathUtil.seedOffset + Assets.bias >> 1);
         flags[2] = true;
      }
   }

   /**
    * The matrix is rebuilt only on screen 9. On other screens the position and sprite steps below
    * use whatever viewMatrix already holds.
    */
   public static void updateCamera() {
      if(AppHost.screen == 9) {
         // Outside phases 1 and 2 the field of view returns to 60 and the matrix is not changed.
         if(GameState2.phase != 2 && GameState2.phase != 1) {
            targetFov = 60.0F;
            Racer.setFov(60.0F, GameState2.fovStart, GameState2.fovEnd);
         } else {
            if(!GameState2.replayMode && viewMode != 2) {
               // The field of view widens with the speed fraction and with nitro. Nitro 1 at
               // speedCap gives 60+70+30 = 160, which is clamped to 125; half speed with no nitro
               // gives 75.
               targetFov = 60.0F + GameState.nitroLevel * 70.0F * GameState.speed / GameState.speedCap + 30.0F * GameState.speed / GameState.speedCap;
               if(targetFov > 125.0F) {
                  targetFov = 125.0F;
               }
            } else {
               targetFov = 60.0F;
            }

            Racer.setFov(targetFov, GameState2.fovStart, GameState2.fovEnd);
            // The cinematic view overrides every view mode. It is turned 180° about the vertical
            // axis, moved 2.5 up and 8 along its new z axis, then tilted by velX and lateralSpeed.
            if(GameState2.cinematic) {
               viewMatrix.set(GameState.wheelTransform);
               viewMatrix.rotate(-180.0F, 0.0F, 1.0F, 0.0F);
               viewMatrix.translate(0.0F, 2.5F, 8.0F);
               viewMatrix.rotate(Math.toDegrees(GameState.velX), 0.0F, 0.0F, -1.0F);
               viewMatrix.rotate(Math.toDegrees(GameState.lateralSpeed), -1.0F, 0.0F, 0.0F);
            } else if(viewMode == 1) {
               viewMatrix.set(GameState.wheelTransform);
               viewMatrix.translate(0.0F, 1.0F, 0.0F);
               viewMatrix.rotate(Math.toDegrees(GameState.velX), 0.0F, 0.0F, 1.0F);
               viewMatrix.rotate(Math.toDegrees(GameState.lateralSpeed), 1.0F, 0.0F, 0.0F);
            } else if(viewMode == 2) {
               viewMatrix.set(GameState.wheelTransform);
               // smoothYaw closes a fraction deltaTime*3 of its gap to yawRate each frame. Mode 3
               // shares the same field but eases at rate 2.
               smoothYaw += (GameState.yawRate - smoothYaw) * AppHost.deltaTime * 3.0F;
               // The back offset grows with the same speed term used for the field of view; full
               // speed with no nitro gives 6 + 0.02*30 = 6.6.
               viewMatrix.translate(smoothYaw, 3.5F, 6.0F + 0.02F * (GameState.nitroLevel * 70.0F * GameState.speed / GameState.speedCap + 30.0F * GameState.speed / GameState.speedCap));
               viewMatrix.rotate(Math.toDegrees(GameState.velX) * 0.7F, 0.0F, 0.0F, 1.0F);
               viewMatrix.rotate(Math.toDegrees(GameState.lateralSpeed) - 20.0D, 1.0F, 0.0F, 0.0F);
            } else if(viewMode == 3) {
               viewMatrix.set(GameState.wheelTransform);
               smoothYaw += (GameState.yawRate - smoothYaw) * AppHost.deltaTime * 2.0F;
               // Mode 3 pulls in as the field of view widens. At full speed with field of view 125
               // the offset is 6 + 1 - 1.3 = 5.7.
               viewMatrix.translate(smoothYaw, 1.5F, 6.0F + GameState.speed / GameState.speedCap - (targetFov - 60.0F) * 0.02F);
               viewMatrix.rotate(Math.toDegrees(GameState.velX) * 0.7F, 0.0F, 0.0F, 1.0F);
               viewMatrix.rotate(Math.toDegrees(GameState.lateralSpeed), 1.0F, 0.0F, 0.0F);
            } else if(!GameState2.replayMode) {
               // The distance goes through nonZero because it divides the position updates below.
               float distance = MathUtil.nonZero((float)Math.sqrt((GameState.carPos[0] - camX) * (GameState.carPos[0] - camX) + (GameState.carPos[1] - camY) * (GameState.carPos[1] - camY) + (GameState.carPos[2] - camZ) * (GameState.carPos[2] - camZ)));
               // followDist eases toward 5 + speed*2.7/70 + (60-fov)*0.14 and is then floored at
               // 6. Speed 70 at field of view 60 targets 7.7.
               followDist += (5.0F + GameState.speed * 2.7F / 70.0F + (60.0F - targetFov) * 0.14F - followDist) * AppHost.deltaTime * 0.5F;
               if(followDist < 6.0F) {
                  followDist = 6.0F;
               }

               float lookLift;
               // A camera farther away than followDist is pulled along the line to the car to
               // exactly followDist, and it looks 2.5 above the car. A closer camera stays where
               // it is, and the lift scales with distance/followDist; distance 3 with followDist 6
               // gives 1.25.
               if(distance > followDist) {
                  camX = GameState.carPos[0] - (GameState.carPos[0] - camX) * followDist / distance;
                  camY = GameState.carPos[1] - (GameState.carPos[1] - camY) * followDist / distance;
                  camZ = GameState.carPos[2] - (GameState.carPos[2] - camZ) * followDist / distance;
                  lookLift = 1.0F;
               } else {
                  lookLift = distance / followDist;
               }

               // The height eases toward 1.8 + 0.027*speed, so at speed 100 it settles near 4.5.
               heightOffset = MathUtil.snapToZero(heightOffset + (1.8F + GameState.speed * 0.027F - heightOffset) * AppHost.deltaTime);
               viewMatrix.setLookAt(camX, camY + heightOffset, camZ, GameState.carPos[0], GameState.carPos[1] + 2.5F * lookLift, GameState.carPos[2], 0.0F, 1.0F, 0.0F, 1.0F, 1.0F, 1.0F);
            } else {
               // In replay the camera eases toward the target point held in GameState2, at
               // followRate.
               camX += (GameState2.targetX - camX) * AppHost.deltaTime * GameState2.followRate;
               camY += (GameState2.targetY - camY) * AppHost.deltaTime * GameState2.followRate;
               camZ += (GameState2.targetZ - camZ) * AppHost.deltaTime * GameState2.followRate;
               float dx = camX - GameState.carPos[0];
               float dz = camZ - GameState.carPos[2];
               float distSq;
               // keep the replay camera at least 4 units away from the car
               if((distSq = dx * dx + dz * dz) < 16.0F) {
                  // The push works only in the horizontal plane and leaves camY unchanged. For
                  // example, dx 2 with dz 0 moves the camera to 4 units from the car along x.
                  float dist = MathUtil.nonZero((float)Math.sqrt(distSq));
                  camX = GameState.carPos[0] + dx * 4.0F / dist;
                  camZ = GameState.carPos[2] + dz * 4.0F / dist;
               }

               viewMatrix.setLookAt(camX, camY + heightOffset, camZ, GameState.carPos[0], GameState.carPos[1], GameState.carPos[2], 0.0F, 1.0F, 0.0F, 1.0F, 1.0F, 1.0F);
            }

            // Adds a roll shake while power is boosted, except in replay and view mode 1. A sine
            // of amplitude 7 plus a random term is scaled by nitroLevel, and wobblePhase advances
            // by deltaTime.
            if(GameState.powerBoosted && !GameState2.replayMode && viewMode != 1) {
               viewMatrix.rotate(GameState.nitroLevel * (7.0F * (float)Math.sin(wobblePhase) + (MathUtil.nextRandom() - 0.5F) * 1.4F), 0.0F, 0.0F, 1.0F);
               wobblePhase += AppHost.deltaTime;
            }

         }
      }

      // Matrix entries 3, 7 and 11 are read as the translation. camY is stored without
      // heightOffset so that the next setLookAt, which adds it back, keeps the same height.
      viewMatrix.getValues(AppHost.cameraValues);
      camX = AppHost.cameraValues[3];
      camY = AppHost.cameraValues[7] - heightOffset;
      camZ = AppHost.cameraValues[11];
      AppHost.camera.reset();
      AppHost.camera.setPosition(AppHost.cameraValues[3], AppHost.cameraValues[7], AppHost.cameraValues[11]);
      if(GameState2.racing) {
         if(GameState2.raceType == 1) {
            // The heading is the per-track offset plus the angle from matrix entries 10 and 2. It
            // is wrapped once into 0–360, then folded into a 0–180 deviation. The sun shows when
            // that deviation is under 90, with alpha falling linearly; a deviation of 30 gives
            // 0.667.
            float baseAngle = angle = offsetTable[GameState2.trackIndex - 1][GameState2.raceType - 1] + (float)Math.toDegrees(MathUtil.angleBetween(AppHost.cameraValues[10], AppHost.cameraValues[2]));
            if(angle < 0.0F) {
               angle += 360.0F;
            } else if(angle > 360.0F) {
               angle -= 360.0F;
            }

            if(angle > 180.0F) {
               angle = 360.0F - angle;
            }

            if(angle < 90.0F) {
               float alpha = (90.0F - angle) / 90.0F;
               sunVisible = true;
               if(AppHost.screen == 9) {
                  // Segment flag 16 hides the sun. Flag 8 fades it out over the second half of
                  // trackPoint[3], so 0.75 halves alpha; flag 32 fades it in over the first half.
                  if((GameState2.segmentFlags[GameState.segment] & 16) == 16) {
                     sunVisible = false;
                  } else if((GameState2.segmentFlags[GameState.segment] & 8) == 8) {
                     if(GameState.trackPoint[3] >= 0.5F) {
                        alpha *= 1.0F - (GameState.trackPoint[3] - 0.5F) * 2.0F;
                     }
                  } else if((GameState2.segmentFlags[GameState.segment] & 32) == 32 && GameState.trackPoint[3] <= 0.5F) {
                     alpha *= GameState.trackPoint[3] * 2.0F;
                  }
               }

               if(sunVisible) {
                  sun.setAlpha(alpha);
               }
            } else {
               sunVisible = false;
            }

            // The flare uses the opposite heading. savedAngle keeps the unfolded 0–360 value
            // before it is folded for the visibility test.
            angle = baseAngle + 180.0F;
            if(angle < 0.0F) {
               angle += 360.0F;
            } else if(angle > 360.0F) {
               angle -= 360.0F;
            }

            savedAngle = angle;
            if(angle > 180.0F) {
               angle = 360.0F - angle;
            }

            if(angle < 90.0F) {
               float alpha = (90.0F - angle) / 90.0F;
               flareVisible = true;
               if(AppHost.screen == 9) {
                  if((GameState2.segmentFlags[GameState.segment] & 16) == 16) {
                     flareVisible = false;
                  } else if((GameState2.segmentFlags[GameState.segment] & 8) == 8) {
                     if(GameState.trackPoint[3] >= 0.5F) {
                        alpha *= 1.0F - (GameState.trackPoint[3] - 0.5F) * 2.0F;
                     }
                  } else if((GameState2.segmentFlags[GameState.segment] & 32) == 32 && GameState.trackPoint[3] <= 0.5F) {
                     alpha *= GameState.trackPoint[3] * 2.0F;
                  }
               }

               if(flareVisible) {
                  flare.setAlpha(alpha);
               }
            } else {
               flareVisible = false;
            }

         } else {
            // Non-type-1 races animate only on track 1. wavePhase advances by 0.1 + speed/250 per
            // unit of deltaTime and is kept below 1 by subtracting 1.
            if(GameState2.trackIndex == 1) {
               angle = offsetTable[GameState2.trackIndex - 1][GameState2.raceType - 1] + (float)Math.toDegrees(MathUtil.angleBetween(AppHost.cameraValues[10], AppHost.cameraValues[2]));
               if((wavePhase += (0.1F + GameState.speed / 250.0F) * AppHost.deltaTime) > 1.0F) {
                  wavePhase -= 1.0F;
               }

               WaveSpriteFactory.applyWave(waveLayer, wavePhase);
            }

         }
      }
   }

   // decodes a hex string, xoring each byte with the key; optionally prefixed by a 2-byte length
   static byte[] parseHex(String hex, int xorKey, boolean withLength) {
      int offset = 0;
      // The string must have even length, because each output byte reads two characters. The byte
      // count is half the character count.
      int length = hex.length() >> 1;
      if(withLength) {
         offset = 2;
      }

      byte[] out = new byte[length + offset];
      if(withLength) {
         // The prefix is big-endian and holds only the low 16 bits of the count. For example,
         // "0aff" with key 0 and a prefix gives {0, 2, 0x0a, 0xff}.
         out[0] = (byte)(length >> 8 & 255);
         out[1] = (byte)length;
      }

      int charIndex = 0;
      int outIndex = offset;
      while(charIndex < hex.length()) {
         out[outIndex] = (byte)((MathUtil.hexValue(hex.charAt(charIndex)) << 4 & 240 | MathUtil.hexValue(hex.charAt(charIndex + 1)) & 15) ^ xorKey);
         charIndex += 2;
         outIndex++;
      }

      return out;
   }

   static {
      // offsetTable is indexed by [trackIndex-1][raceType-1]. followDist starts at 5, but the
      // first chase frame floors it to 6.
      offsetTable = new short[][]{{(short)160, (short)240}, {(short)-150, (short)-140}};
      viewMatrix = new Matrix4();
      smoothYaw = 0.0F;
      wobblePhase = 0.0F;
      followDist = 5.0F;
   }
}
