/*
 * Plays one of a fixed list of movie files as a scripted event. getInstance snapshots the auto
 * mode and input lock, clears them, and sets pending flags so that onInit restores the snapshot
 * once. onFinish picks the file and the skip permission from slot data, builds the path, waits for
 * the player view, and then runs a per-frame state machine: state 0 opens the file and waits for
 * preparation, state 1 polls for completion or a skip input. Afterwards it stops the player and
 * restores the clear color and draw flag. Nothing is saved or restored.
 */
package jp.co.sellenix.grisaia.billing;

import jp.co.sellenix.advsys.AdvEngine;
import jp.co.sellenix.advsys.event.BaseEvent;
import jp.co.sellenix.advsys.save.SaveData;
import jp.co.sellenix.advsys.save.SysSaveData;
import jp.co.sellenix.androidlib.EngineCore;
import jp.co.sellenix.androidlib.gesture.GestureManager;
import jp.co.sellenix.androidlib.io.PathUtil;
import jp.co.sellenix.androidlib.license.LicenseChecker;
import jp.co.sellenix.androidlib.movie.MoviePlayer;
import jp.co.sellenix.androidlib.util.LogUtil;

public class OpeningMovieEvent extends BaseEvent {
   /**
    * Indexed by slotData[17], which defaults to 0; index 2 gets a white start-up clear color.
    */
   private static String[] movieFiles = new String[]{"op.mp4", "makina_ed_android.mp4", "amane_ed_android.mp4", "sachi_ed_android.mp4", "michiruA_ed_android.mp4", "michiruB_ed_android.mp4", "yumiko_ed_android.mp4"};
   /**
    * 0 means open the file, 1 means playing.
    */
   int playState;
   /**
    * Makes onFinish read slot data only on its first call after getInstance.
    */
   boolean movieStarted;
   boolean movieDone;
   ResourcePool host = null;
   /**
    * Its tintBlue field supplies both volume channels.
    */
   SaveData config = SysSaveData.getInstance().footer;
   MoviePlayer player;
   /**
    * Input-lock state captured in getInstance; it is restored in onInit, or earlier during
    * playback when skipping is allowed.
    */
   boolean introShown;
   boolean resumeFlag;
   /**
    * Pending flags let each snapshot be restored exactly once.
    */
   boolean restorePending = false;
   boolean initPending = false;

   public OpeningMovieEvent() {
      this.player = MoviePlayer.getInstance();
   }

   @Override
   public boolean getInstance() {
      this.onInit();
      this.movieStarted = false;
      this.movieDone = false;
      this.playState = 0;
      this.resumeFlag = this.isAutoMode();
      this.setFlagValue(false);
      this.initPending = true;
      this.introShown = this.isLocked();
      this.setInputLocked(false);
      this.restorePending = true;
      this.sendTrigger(AdvEngine.TRIGGER_INIT);
      this.setDisplay(true);
      LogUtil.error("EVENT00 onInit finish");
      return true;
   }

   @Override
   public void onInit() {
      EngineCore.glFinishOnDraw = false;
      this.player.stopAndReset();
      this.sendTrigger(AdvEngine.TRIGGER_RESET);
      if(this.initPending) {
         this.setFlagValue(this.resumeFlag);
         this.initPending = false;
      }

      if(this.restorePending) {
         this.setInputLocked(this.introShown);
         this.restorePending = false;
      }

      this.setDisplay(false);
   }

   @Override
   public boolean load(byte[] data) {
      LogUtil.info("Event00 restore");
      return true;
   }

   @Override
   public int saveSize(byte[] data) {
      return 0;
   }

   @Override
   public void onFinish() {
      this.setActive(true);
      int[] slotData = null;
      int skipAllowed = 0;
      int movieIndex = 0;
      // Writes 3 into slotData[0]; a nonzero slotData[16] enables skipping. With null slot data
      // the movie is index 0 and skipping stays off.
      if(!this.movieStarted) {
         slotData = this.getSlotData();
         if(slotData != null) {
            slotData[0] = 3;
            if(slotData[16] != 0) {
               skipAllowed = 1;
            }

            movieIndex = slotData[17];
         }

         this.movieStarted = true;
      }

      // For index 2, layer 0 is hidden and the screen is cleared to white until playback passes
      // position 100.
      if(movieIndex == 2) {
         EngineCore.viewport.setClearColor(1.0F, 1.0F, 1.0F);
         this.getEngine().setLayerVisible(0, false);
         this.player.setPendingState(-1);
      } else {
         EngineCore.viewport.setClearColor(0.0F, 0.0F, 0.0F);
         this.player.setPendingState(0);
      }

      String moviePath = EngineCore.sdDataPath + movieFiles[movieIndex];
      LogUtil.info("SD FilePath:" + EngineCore.sdDataPath);
      int checkerType = EngineCore.activity.licenseChecker.getCheckerType();
      LicenseChecker licenseChecker = EngineCore.activity.licenseChecker;
      // this checker type keeps the movies under the package's "files" folder
      if(checkerType == 5) {
         String packageName = EngineCore.context.getPackageName();
         // Yields sdDataPath/packageName/files/followed by the file name.
         moviePath = PathUtil.joinPath(PathUtil.joinPath(PathUtil.joinPath(EngineCore.sdDataPath, packageName), "/files"), movieFiles[movieIndex]);
      }

      this.player.showWindow();

      // Yields frames until the player view is visible.
      while(this.canContinue() && !this.player.isViewVisible()) {
         this.yieldNode();
      }

      // A stop request during that wait skips playback and the cleanup below.
      if(!this.shouldStop()) {
         this.setActive(false);
         // Input is ignored until elapsed reaches this many frames.
         int skipDelay = EngineCore.toFrameCount(1500);
         AdvEngine engine = this.getEngine();
         boolean colorReset = false;
         int frameCounter = 0;
         int elapsed = 0;
         boolean done = false;

         while(this.canContinue() && !done) {
            switch(this.playState) {
            case 0:
               // A failed open ends the loop, but cleanup still runs.
               if(!this.player.openFile(moviePath)) {
                  LogUtil.error("ファイルオープンに失敗 [" + moviePath + "]");
                  done = true;
                  break;
               }

               while(this.canContinue() && !this.player.isPrepared()) {
                  this.yieldNode();
               }

               // The draw flag and message 23 mark playback; cleanup posts 22 and clears the flag.
               EngineCore.glFinishOnDraw = true;
               EngineCore.postEmptyMessage(23);
               this.playState = 1;
               this.player.setVolume(this.config.tintBlue, this.config.tintBlue);
               frameCounter = 0;
               elapsed = 0;
               break;
            case 1:
               if(this.player.getCurrentPosition() >= 100 && !colorReset) {
                  EngineCore.viewport.setClearColor(0.0F, 0.0F, 0.0F);
                  this.player.setPendingState(0);
                  colorReset = true;
               }

               if(frameCounter % 30 == 0 && EngineCore.debugMode) {
                  frameCounter = 0;
               }

               if(this.player.isCompleted()) {
                  LogUtil.info("ムービー再生完了");
                  done = true;
                  break;
               }

               if(skipAllowed != 0) {
                  // When skipping is allowed, the input lock is restored here rather than waiting
                  // for onInit.
                  if(skipAllowed != 0 && this.restorePending) {
                     this.setInputLocked(this.introShown);
                     this.restorePending = false;
                  }

                  // input only skips the movie after the delay has passed
                  if(!GestureManager.getInstance().getState().position.valid && !EngineCore.renderState.isJustPressed(1) || elapsed < skipDelay) {
                     // Leaves the switch when there is no touch or key 1 press, or when the delay
                     // has not passed.
                     break;
                  }

                  done = true;
               }
               break;
            default:
               break;
            }

            ++frameCounter;
            // Both counters reset just below Integer.MAX_VALUE, so elapsed never wraps negative,
            // which would block skipping.
            elapsed += this.orDefault(1);
            if(elapsed >= 2147483646) {
               frameCounter = 0;
               elapsed = 0;
            }

            this.yieldNode();
            // A stop request ends the loop, and the cleanup still runs.
            if(this.shouldStop()) {
               done = true;
            }
         }

         this.player.stopIfPlaying();
         EngineCore.viewport.setClearColor(0.0F, 0.0F, 0.0F);
         EngineCore.postEmptyMessage(22);
         EngineCore.glFinishOnDraw = false;
         this.player.stopAndReset();
      }
   }
}
