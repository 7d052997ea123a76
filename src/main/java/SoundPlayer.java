/*
 * Wraps one MMAPI Player for music and effects. load closes any earlier player, then opens either
 * the device MIDI synthesizer, with channels 1–3 set to fixed programs, or a resource stream as
 * MIDI, WAV or MP3. It applies the saved volume level from saveData[14]. play starts the stream at
 * a media time on channel 0, or sounds a MIDI note on another channel, with priority deciding
 * whether it may interrupt. reset only marks a stop, which tick performs on its next call, while
 * stopAll stops at once.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.MIDIControl;
import javax.microedition.media.control.VolumeControl;

final class SoundPlayer {
   static int pendingSound;
   private static int frameAcc = 0;
   private boolean stopPending = false;
   /**
    * Channel with a sounding MIDI note, or -1 when none is sounding or the stream was played.
    */
   private byte activeChannel = -1;
   Player player = null;
   int durationSec = -1;
   private byte lastChannel = -1;
   private byte loops;
   /**
    * -1 after reset, so the next play of any priority passes.
    */
   private byte lastPriority = -1;
   byte kind = -1;
   private VolumeControl volume;
   private MIDIControl midi;


   SoundPlayer(int id) {
      Assets.blockTimer = id;
      pendingSound = id;
      Racer.stageIndex = id;
      GameState.key = id;
   }

   /**
    * Type 1 opens the synthesizer and ignores path and loopCount for the player. Other types open
    * the path and apply loopCount.
    */
   final void load(String path, int type, int loopCount) {
      this.close();
      this.kind = (byte)type;
      this.loops = (byte)loopCount;
      if(type == 1) {
         try {
            this.player = Manager.createPlayer("device://midi");
            this.player.prefetch();
         } catch (Exception e) {
            this.close();
         }

         if(this.player != null) {
            this.midi = (MIDIControl)this.player.getControl("javax.microedition.media.control.MIDIControl");
            if(this.midi != null) {
               this.midi.setProgram(1, -1, 122);
               this.midi.setProgram(2, -1, 119);
               this.midi.setProgram(3, -1, 18);
               this.midi.setChannelVolume(1, 127);
               this.midi.setChannelVolume(2, 127);
               this.midi.setChannelVolume(3, 127);
               this.volume = (VolumeControl)this.player.getControl("VolumeControl");
               // Level 0 mutes through reset, and levels 1–3 map to 40, 70 and 100. A missing
               // VolumeControl with a non-zero level maps to -1, which skips setLevel.
               switch(this.volume == null && GameScene.saveData[14] > 0 ? -1 : GameScene.saveData[14]) {
               case 0:
                  this.reset();
                  return;
               case 1:
                  this.volume.setLevel(40);
                  return;
               case 2:
                  this.volume.setLevel(70);
                  return;
               case 3:
                  this.volume.setLevel(100);
                  return;
               default:
                  return;
               }
            }
         }
      } else {
         try {
            switch(type) {
            case 0:
               this.player = Manager.createPlayer(MathUtil.openStream(path), "audio/midi");
               break;
            case 1:
               try {
                  this.player = Manager.createPlayer(MathUtil.openStream(path), "audio/x-wav");
               } catch (Exception e) {
                  this.player = Manager.createPlayer(MathUtil.openStream(path), "audio/wav");
               }
               break;
            case 2:
               this.player = Manager.createPlayer(MathUtil.openStream(path), "audio/mpeg");
            }
         } catch (Exception e) {
            this.player = null;
            this.volume = null;
         }

         if(this.player == null) {
            return;
         }

         try {
            this.player.realize();
            this.player.setLoopCount(loopCount);
         } catch (Exception e) {
            this.close();
            return;
         }

         try {
            this.player.prefetch();
         } catch (Exception e) {
            ;
         }

         this.volume = (VolumeControl)this.player.getControl("VolumeControl");
         // Same level mapping as for the synthesizer above.
         switch(this.volume == null && GameScene.saveData[14] > 0 ? -1 : GameScene.saveData[14]) {
         case 0:
            this.reset();
            return;
         case 1:
            this.volume.setLevel(40);
            return;
         case 2:
            this.volume.setLevel(70);
            return;
         case 3:
            this.volume.setLevel(100);
            return;
         default:
            return;
         }
      }
   }

   /**
    * Levels above 3 count as 0. Levels 1–3 restart the looping stream at priority 5 when nothing
    * is playing and loops is -1.
    */
   final void setVolume(int level) {
      if(this.player != null) {
         if(level > 3) {
            level = 0;
         }

         switch(level) {
         case 0:
            this.reset();
            return;
         case 1:
            if(this.volume != null) {
               this.volume.setLevel(40);
            }

            if(this.lastChannel == -1 && this.loops == -1) {
               this.play(5, 0, -1, -1);
               return;
            }
            break;
         case 2:
            if(this.volume != null) {
               this.volume.setLevel(70);
            }

            if(this.lastChannel == -1 && this.loops == -1) {
               this.play(5, 0, -1, -1);
               return;
            }
            break;
         case 3:
            if(this.volume != null) {
               this.volume.setLevel(100);
            }

            if(this.lastChannel == -1 && this.loops == -1) {
               this.play(5, 0, -1, -1);
               return;
            }
         }

      }
   }

   /**
    * The stop is deferred to tick; the channel, duration and priority are cleared at once.
    */
   public final void reset() {
      this.stopPending = true;
      this.lastChannel = -1;
      this.durationSec = -1;
      this.lastPriority = -1;
   }

   final void tick() {
      FontRenderer.tickDelay(0);
      // A sounding note is cut with control change 120 on its channel; otherwise the player itself
      // is stopped.
      if(this.stopPending && this.player != null && (this.player.getState() == Player.STARTED || this.activeChannel != -1)) {
         if(this.activeChannel != -1) {
            if(this.midi != null) {
               this.midi.shortMidiEvent(MIDIControl.CONTROL_CHANGE | this.activeChannel, 120, 0);
               this.activeChannel = -1;
            }
         } else {
            try {
               this.player.stop();
            } catch (Exception e) {
               ;
            }
         }

         this.stopPending = false;
      }

      // After about 3.5 s of accumulated frame time, saveData[16] is decremented unless it already
      // equals 1.
      if((frameAcc += AppHost.frameMs) > 3515) {
         if(GameScene.saveData[16] != 1) {
            GameScene.saveData[16]--;
         }

         frameAcc = 0;
      }

   }

   final void stopAll() {
      if(this.player != null) {
         this.reset();
         if(this.activeChannel != -1) {
            if(this.midi != null) {
               this.midi.shortMidiEvent(MIDIControl.CONTROL_CHANGE | this.activeChannel, 120, 0);
               this.activeChannel = -1;
            }
         } else {
            try {
               this.player.stop();
            } catch (Exception e) {
               ;
            }
         }

         this.stopPending = false;
      }

   }

   /**
    * The event value is ignored. A stop is marked only when channel 1 was the last played and is
    * still sounding.
    */
   public final void onLoop(int event) {
      if(!this.stopPending && this.player != null && this.lastChannel == 1 && (this.player.getState() == Player.STARTED || this.activeChannel != -1)) {
         this.reset();
      }

   }

   public final void play(int priority, int channel, int startTime, int endTime) {
      if(this.player != null) {
         int state = this.player.getState();
         // The request needs priority at least lastPriority, and either a new channel, a stopped
         // stream on channel 0, or a note channel with no note sounding. With a stream playing at
         // priority 5, play(3, 1, …) is rejected.
         if(priority >= this.lastPriority && (this.lastChannel != channel || channel == 0 && state != Player.STARTED || channel != 0 && this.activeChannel == -1)) {
            try {
               if(channel != 0) {
                  if(this.midi != null) {
                     if(this.activeChannel != -1) {
                        this.midi.shortMidiEvent(MIDIControl.CONTROL_CHANGE | this.activeChannel, 120, 0);
                     }

                     // Any earlier note is cut first, then note 60 starts on this channel at
                     // velocity 127.
                     this.midi.shortMidiEvent(MIDIControl.NOTE_ON | channel, 60, 127);
                     this.activeChannel = (byte)channel;
                  }
               } else {
                  if(state == Player.REALIZED) {
                     try {
                        this.player.prefetch();
                     } catch (Exception e) {
                        ;
                     }
                  }

                  this.player.setMediaTime(startTime);
                  if(state != Player.STARTED) {
                     this.player.start();
                  }

                  this.activeChannel = -1;
               }

               if(endTime != -1) {
                  // endTime -1 leaves durationSec unchanged; start 0 with end 3000 gives 3.
                  this.durationSec = (endTime - startTime) / 1000;
               }

               this.lastChannel = (byte)channel;
               this.lastPriority = (byte)priority;
               this.stopPending = false;
            } catch (Exception e) {
               ;
            }
         }
      }

   }

   /**
    * The references are nulled in finally, even if stopping throws, and a short delay follows.
    */
   final void close() {
      this.reset();
      if(this.player != null) {
         try {
            this.player.stop();
            this.player.deallocate();
            this.player.close();
         } catch (Exception e) {
            ;
         } finally {
            this.player = null;
            this.volume = null;
            this.midi = null;
         }

         MathUtil.delay(50);
      }

   }
}
