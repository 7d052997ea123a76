/*
 * MIDlet entry point. startApp creates the AppHost canvas and its game thread once, shows the
 * canvas, and resumes if the app was paused. pauseApp stops photo capture and all sound and
 * reports the pause. The static resumeGame restores music and capture and may flag a race restart.
 * exitGame packs the remaining time into save data, stores the record and ends the MIDlet.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class HSpeed extends MIDlet {
   static AppHost appHost;
   static Thread gameThread;
   private static boolean started = false;
   static boolean paused = false;
   static boolean exiting = false;


   protected void startApp() {
      // Because started is set at the end, later calls skip creation and only re-show the canvas
      // and resume.
      if(!started) {
         if(appHost == null) {
            appHost = new AppHost(this);
            appHost.setFullScreenMode(true);
         }

         AppHost.lastFrameTime = 0L;
         if(gameThread == null) {
            gameThread = new Thread(appHost);
            gameThread.start();
         }
      }

      if(appHost != null) {
         Display.getDisplay(this).setCurrent(appHost);
      }

      if(paused) {
         resumeRequest();
      }

      started = true;
   }

   protected void pauseApp() {
      // Repeated pause calls, or a call during exit, do nothing once paused is set.
      if(appHost != null && !exiting && !paused) {
         paused = true;
         if(AppHost.captureMode != 0) {
            GameScene.photoCapture.stop();
         }

         AppHost.soundPlayer.reset();
         AppHost.soundPlayer.tick();
         AppHost.soundPlayer.stopAll();
         notifyPaused();
         MathUtil.delay(1);
      }
   }

   static void resumeGame() {
      if(appHost != null && paused) {
         AppHost.lastFrameTime = 0L;
         // During a race with save slot 1 equal to 2, sound on and the device synthesizer loaded,
         // the synthesizer is reopened; load ignores the path for type 1.
         if(AppHost.screen == 9 && GameScene.saveData[1] == 2 && GameScene.saveData[14] > 0 && AppHost.soundPlayer.kind == 1 && AppHost.soundPlayer.player != null) {
            AppHost.soundPlayer.load("/mw", 1, 1);
         }

         if(GameScene.saveData[1] > 0 && GameScene.saveData[14] > 0 && AppHost.soundPlayer.kind == 0) {
            AppHost.soundPlayer.play(5, 0, -1, -1);
         }

         if(AppHost.captureMode != 0 && !GameScene.photoCapture.running) {
            GameScene.photoCapture.start();
         }

         // Resuming in race phase 2 with save slot 9 set to 1 asks for a restart.
         if(AppHost.screen == 9 && GameState2.phase == 2 && GameScene.saveData[9] == 1) {
            GameState2.restartNeeded = true;
         }

         paused = false;
      }

   }

   public final void vibrate() {
      Display.getDisplay(this).vibrate(800);
   }

   protected void destroyApp(boolean unconditional) throws MIDletStateChangeException {
   }

   public final void exitGame() {
      MathUtil.openStorage();
      // remainingTime is stored big-endian across slots 17 to 20, with slot 17 holding the high
      // byte.
      GameScene.saveData[20] = (byte)TimeStamp.remainingTime;
      GameScene.saveData[19] = (byte)(TimeStamp.remainingTime >>> 8);
      GameScene.saveData[18] = (byte)(TimeStamp.remainingTime >>> 16);
      GameScene.saveData[17] = (byte)(TimeStamp.remainingTime >>> 24);
      MathUtil.saveRecord(GameScene.saveData, 1);
      MathUtil.closeStorage();

      try {
         this.destroyApp(false);
      } catch (MIDletStateChangeException e) {
         ;
      }

      this.notifyDestroyed();
   }


}
