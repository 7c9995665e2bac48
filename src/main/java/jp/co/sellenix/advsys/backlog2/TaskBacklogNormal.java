/*
 * Shows the backlog as a scrollable stack of log frames that slides in over the scene. The user
 * can scroll it by dragging, flinging or using keys, and select a frame to replay its caption; a
 * back request slides it out. loadTexture, then buildLayout (polled until it returns true), create
 * the sprites and a fixed pool of ChoiceWindow frames. isReady fills that pool starting from log 0
 * and picks the first phase, and onUpdate then dispatches on phase every tick. The pool works as a
 * ring from headIndex to tailIndex, and recycleFrames refills slots with newer or older logs as
 * they scroll near the screen edges. scrollY is the boundary row shared by all of this: the dark
 * panel ends at it, the footer bar starts at it, and log frames stack upward with their bottoms at
 * or above it.
 */
package jp.co.sellenix.advsys.backlog2;

import java.util.Objects;
import java.util.concurrent.TimeUnit;

import jp.co.sellenix.advsys.backlog.BackLogDataSet;
import jp.co.sellenix.advsys.backlog.BackLogTaskBase;
import jp.co.sellenix.androidlib.BackAction;
import jp.co.sellenix.androidlib.EngineCore;
import jp.co.sellenix.androidlib.graphics.Sprite;
import jp.co.sellenix.androidlib.graphics.Texture;
import jp.co.sellenix.androidlib.input.event.InputEvent;
import jp.co.sellenix.androidlib.input.KeyPadInputManager;
import jp.co.sellenix.androidlib.scene.BaseScene;
import jp.co.sellenix.androidlib.util.LinearScroller;
import jp.co.sellenix.androidlib.util.LogUtil;
import jp.co.sellenix.androidlib.util.ScrollConfig;
import jp.co.sellenix.androidlib.util.ScrollController;

public class TaskBacklogNormal extends BackLogTaskBase implements BackAction {

   /**
    * Set to the running instance in isReady and cleared in onEnd.
    */
   static BackLogTaskBase activeTask;
   /**
    * Touch Y where the current drag began; the drag position each tick is this plus the event's
    * totalDy.
    */
   private float dragOrigin;
   /**
    * Drag position already applied on an earlier tick, so each tick shifts frames only by the
    * difference.
    */
   private float dragLastY;
   /**
    * Optional texture; when it does not become ready, buildLayout falls back to a flat coloured
    * footer bar.
    */
   private Texture backgroundTexture;
   /**
    * Black panel at overlayAlpha, larger than the screen, whose bottom edge follows scrollY.
    */
   private Sprite titlePanel;
   /**
    * Bar whose top follows scrollY; its frame height minus 2 is what getMaxScroll returns.
    */
   private Sprite footerBar;
   /**
    * Highlight laid over the tapped or selected frame; fader drives its alpha.
    */
   private Sprite selectionCursor;
   private Sprite overlayPanel;
   /**
    * Fixed pool used as a ring: slots from headIndex to tailIndex, wrapping, hold consecutive logs
    * with the oldest at head.
    */
   private ChoiceWindow[] frames;
   private int headIndex;
   private int tailIndex;
   /**
    * Log index shown in the head slot, which is also the number of older logs outside the ring;
    * zero means the oldest log is loaded.
    */
   private int prependCount;
   /**
    * Log index shown in the tail slot.
    */
   private int lastFrameIndex;
   /**
    * Boundary row; it is 0 at start and grows during slide-in until the footer bottom reaches the
    * screen height.
    */
   private int scrollY;
   private ScrollController touchTracker;
   private LinearScroller fader;
   /**
    * Pixels moved per slide tick; must be positive for SlideIn and negative for SlideOut.
    */
   private int slideDistance;
   /**
    * Default slide speed, a sixth of the screen height.
    */
   private int slideStep;
   private boolean dragActive;
   private boolean finishRequested;
   private ScrollPhase phase;
   private int overlayAlpha;
   /**
    * Sentinel for no selection, matching the -1 checks in handleNormalInput.
    */
   private int noSelection;
   /**
    * Ring slot of the key-selected frame, or noSelection.
    */
   private int selectedIndex;
   /**
    * True once the cancel sound has played, so animateSlideOut does not play it a second time.
    */
   private boolean exitSent;
   /**
    * Flips between 0 and -1 on each held-key repeat, so the cursor sound plays on every other
    * step.
    */
   private int reverseToggle;
   /**
    * Set when a tapped frame's speakCaption returns true; onEnd then checks it before stopping
    * voice playback.
    */
   private boolean needsFadeOut;


   /**
    * Only resets fields; the sprites and frames come later from loadTexture and buildLayout.
    */
   public TaskBacklogNormal(BaseScene scene) {
      super(scene);
      this.backgroundTexture = null;
      this.titlePanel = null;
      this.footerBar = null;
      this.selectionCursor = null;
      this.overlayPanel = null;
      this.frames = null;
      this.headIndex = 0;
      this.tailIndex = 0;
      this.prependCount = 0;
      this.lastFrameIndex = 0;
      this.scrollY = 0;
      this.touchTracker = new ScrollController(Objects.requireNonNull(ScrollConfig.instance));
      this.fader = new LinearScroller(Objects.requireNonNull(ScrollConfig.instance));
      this.slideDistance = 0;
      this.slideStep = 0;
      this.dragActive = false;
      this.finishRequested = false;
      this.phase = ScrollPhase.None;
      this.overlayAlpha = 191;
      this.noSelection = -1;
      this.selectedIndex = this.noSelection;
      this.exitSent = false;
      this.reverseToggle = 0;
      this.needsFadeOut = false;
   }

   /**
    * Replays the caption of the frame under the tap and flashes the cursor over it: the cursor is
    * sized to the frame and fader ramps from 128 to 0 over 500. A tap outside every frame, or on a
    * frame without a caption, only stops the fader.
    */
   private void handleTap(int x, int y) {
      ChoiceWindow frame = this.findFrameAt(x, y);
      if(frame == null) {
         LogUtil.error("(" + x + ", " + y + ")の場所にログ表示フレームが存在しなかった？？？ボイス再生できません。");
         this.fader.stop();
      } else {
         // A true result marks that a voice may need stopping when the task ends.
         if(frame.speakCaption()) {
            this.needsFadeOut = true;
         }

         if(!frame.hasCaption()) {
            this.fader.stop();
         } else {
            int top = frame.getOriginY();
            int frameHeight = frame.getHeight();
            if(this.selectionCursor != null) {
               this.selectionCursor.setOffset(0, top);
               this.selectionCursor.setFrameSize(EngineCore.viewport.getLogicalWidth(), frameHeight);
            }

            this.fader.start(128, 0, 500);
         }
      }
   }

   /**
    * Linear scan of the ring from head to tail for the first frame whose vertical span, inclusive
    * at both ends, contains y; x is never compared. Returns null once the tail has been checked.
    */
   private ChoiceWindow findFrameAt(int x, int y) {
      int index = this.headIndex;

      while(true) {
         ChoiceWindow frame = this.frames[index];
         frame.getOriginX();
         int top = frame.getOriginY();
         frame.getMaxWidth();
         int bottom = frame.getHeight() + top;
         if(y >= top && y <= bottom) {
            return frame;
         }

         if(index == this.tailIndex) {
            return null;
         }

         index = (index + 1) % this.frames.length;
      }
   }

   /**
    * Puts the footer's top at y and the overlay's bottom edge at y, one row below its top plus its
    * height. Example: an overlay of height 740 at y 300 gets offset -439.
    */
   private void setScrollY(int y) {
      this.scrollY = y;
      if(this.footerBar != null) {
         this.footerBar.setOffset(this.footerBar.getX(), y);
      }

      if(this.titlePanel != null) {
         this.titlePanel.setOffset(this.titlePanel.getX(), y - this.titlePanel.getFrameHeight() + 1);
      }

   }

   /**
    * Moves every ring frame and the selection cursor by delta, positive meaning down. On every
    * call, slots outside the ring are parked again at screen height plus 100, so a slot that
    * recycleFrames drops cannot stay on screen. When the ring fills the whole pool, the parking
    * loop does nothing because the slot after tail is head.
    */
   private void shiftFrames(int delta) {
      int index = this.headIndex;

      while(true) {
         ChoiceWindow frame = this.frames[index];
         frame.layout(frame.getOriginX(), frame.getOriginY() + delta);
         if(index == this.tailIndex) {
            // frames outside the used range are parked below the screen
            int hiddenY = EngineCore.viewport.getLogicalHeight();
            int unused = (this.tailIndex + 1) % this.frames.length;

            while(unused != this.headIndex) {
               frame = this.frames[unused];
               frame.layout(frame.getOriginX(), hiddenY + 100);
               ++unused;
               unused %= this.frames.length;
            }

            // The cursor moves with the frames so it stays over the same frame.
            if(this.selectionCursor != null) {
               int cursorX = this.selectionCursor.getX();
               int cursorY = this.selectionCursor.getY() + delta;
               this.selectionCursor.setOffset(cursorX, cursorY);
            }

            return;
         }

         index = (index + 1) % this.frames.length;
      }
   }

   /**
    * True only when index is in range and the frame lies wholly between the screen top and scrollY
    * (top at least 0, bottom at most scrollY). Example: scrollY 600 with top 500 and height 80
    * gives true; top -10 gives false.
    */
   private boolean isFrameVisible(int index) {
      boolean visible = false;
      EngineCore.viewport.getLogicalHeight();
      int currentY = this.getScrollY();
      if(index >= 0 && index < this.frames.length) {
         ChoiceWindow frame = this.frames[index];
         int top = frame.getOriginY();
         int bottom = frame.getHeight() + top;
         visible = false;
         if(top >= Integer.MIN_VALUE) {
            visible = false;
            if(bottom <= currentY) {
               visible = false;
               if(top >= 0) {
                  visible = true;
               }
            }
         }
      }

      return visible;
   }

   /**
    * Scrolls just enough to bring one frame into the area above scrollY. If its bottom hangs below
    * scrollY, the stack moves up by the overhang; otherwise, if its top is above the screen, it
    * moves down by that amount. Example: scrollY 600, top 560, height 80 gives shiftFrames(-40).
    */
   private void clampToFrame(int index) {
      int currentY = this.getScrollY();
      if(index >= 0 && index < this.frames.length) {
         ChoiceWindow frame = this.frames[index];
         int top = frame.getOriginY();
         int bottom = frame.getHeight() + top;
         if(currentY < bottom) {
            this.shiftFrames(currentY - bottom);
         } else if(top < 0) {
            this.shiftFrames(-top);
         }
      }

   }

   /**
    * Runs in the DragKnob phase, while the footer bar is being dragged. A touch.down or
    * touch.moved event turns into a slide at touch.y/30 pixels per tick. Release picks SlideOut if
    * the boundary is above mid-screen and SlideIn otherwise, at slideStep. While the touch is
    * still held, the boundary follows the finger, capped so the footer bottom never passes the
    * screen height.
    */
   private void updateFlickSlide() {
      int currentY = this.getScrollY();
      int height = EngineCore.viewport.getLogicalHeight();
      InputEvent input = EngineCore.sceneManager.getState();
      if(input.touch.down) {
         LogUtil.info("上フリックにより画面をスライドアウト");
         // Example: touch.y 600 gives a speed of 20 per tick.
         this.slideDistance = (int)(input.touch.y / 30.0F);
         this.phase = ScrollPhase.SlideOut;
      } else if(input.touch.moved) {
         LogUtil.info("下フリックにより画面をスライドイン");
         this.slideDistance = (int)(input.touch.y / 30.0F);
         this.phase = ScrollPhase.SlideIn;
      } else if(!input.active) {
         LogUtil.info("指が離されました");
         // Example with height 720: a boundary at 300 is under 360, so the backlog slides out.
         if(currentY < height / 2) {
            this.slideDistance = -this.slideStep;
            this.phase = ScrollPhase.SlideOut;
         } else {
            this.slideDistance = this.slideStep;
            this.phase = ScrollPhase.SlideIn;
         }
      } else {
         float origin = this.dragOrigin;
         float dragY = input.motion.totalDy + origin;
         int shift = this.getMaxScroll();
         int knobBottom = currentY + shift;
         // knobBottom is the footer's bottom row; the target is clamped to height and then turned
         // back into a delta. With height 720, knobBottom 650 and a 100-pixel move, the shift is
         // 70, not 100.
         int target = (int)((float)knobBottom + (dragY - this.dragLastY));
         if(target <= height) {
            shift = target;
         } else {
            shift = height;
         }

         shift -= knobBottom;
         this.shiftFrames(shift);
         this.setScrollY(this.getScrollY() + shift);
         this.clampFrames();
         this.dragLastY = dragY;
      }

   }

   /**
    * Per-tick handler of the Normal phase. A back request or key 2 starts the slide-out and ends
    * processing for this tick. Otherwise it handles a tap or a key 1 replay, key navigation with
    * 128 and 64, finger drags and inertial scrolling. Then it refills the ring and refreshes the
    * cursor, so recycling sees the positions after all of this tick's moves.
    */
   private void handleNormalInput() {
      InputEvent input = EngineCore.sceneManager.getState();
      EngineCore.viewport.getLogicalHeight();
      KeyPadInputManager keyPad = EngineCore.renderState;
      // finishRequested is set by onBack and is checked only here, so back takes effect only in
      // this phase.
      if(this.finishRequested) {
         EngineCore.soundManager.playCancelSe();
         this.exitSent = true;
         this.slideDistance = -this.slideStep;
         this.phase = ScrollPhase.SlideOut;
         this.resetSelection();
      } else if(keyPad.isJustPressed(2)) {
         EngineCore.soundManager.playCancelSe();
         this.exitSent = true;
         this.slideDistance = -this.slideStep;
         this.phase = ScrollPhase.SlideOut;
         this.resetSelection();
      } else {
         // A tap also cancels any inertial scroll before the frame's caption is replayed.
         if(input.position.valid) {
            int tapX = (int)input.position.x;
            int tapY = (int)input.position.y;
            this.touchTracker.reset();
            this.handleTap(tapX, tapY);
         } else if(keyPad.isJustPressed(1) && this.selectedIndex != -1) {
            ChoiceWindow selected = this.frames[this.selectedIndex];
            selected.speakCaption();
            if(!selected.hasCaption()) {
               this.fader.stop();
            } else {
               int top = selected.getOriginY();
               int frameHeight = selected.getHeight();
               if(this.selectionCursor != null) {
                  this.selectionCursor.setOffset(0, top);
                  this.selectionCursor.setFrameSize(EngineCore.viewport.getLogicalWidth(), frameHeight);
               }

               this.fader.start(128, 0, 500);
            }
         }

         int nextIndex;
         if(keyPad.isJustPressed(128) || keyPad.isHeld(128)) {
            // The first press with nothing selected starts at the slot from findSelectableFrame's
            // getHighlightIndex, which buildLayout sets to the frame's own slot. It then walks
            // forward until isFrameVisible holds, while the cursor fades in from 0 to 255 over
            // 400.
            if(this.selectedIndex == -1) {
               EngineCore.soundManager.playCursorSe();
               nextIndex = this.findSelectableFrame().getHighlightIndex();
               this.selectedIndex = nextIndex;
               this.fader.start(0, 255, 400);

               while(!this.isFrameVisible(this.selectedIndex)) {
                  this.selectedIndex = (this.selectedIndex + 1) % this.frames.length;
               }
            } else if(this.selectedIndex != 0 || this.prependCount != 0) {
               // while a key is held, the cursor sound plays only every other step
               if(keyPad.isHeld(128) && !keyPad.isJustPressed(128)) {
                  this.reverseToggle ^= -1;
                  if(this.reverseToggle == 0) {
                     EngineCore.soundManager.playCursorSe();
                  }
               } else {
                  EngineCore.soundManager.playCursorSe();
               }

               // Takes the previous ring slot, meaning the next older log, wrapping from 0 to the
               // last slot; clampToFrame scrolls it into view when it is not fully shown.
               if(this.selectedIndex > 0) {
                  nextIndex = this.selectedIndex - 1;
               } else {
                  nextIndex = this.frames.length - 1;
               }

               this.selectedIndex = nextIndex;
               if(!this.isFrameVisible(this.selectedIndex)) {
                  this.clampToFrame(nextIndex);
               }
            }
         }

         // Same pattern as key 128, but moves to the next slot (the newer log) while the selected
         // frame's getSelectedIndex is below the last log index.
         if(keyPad.isJustPressed(64) || keyPad.isHeld(64)) {
            if(this.selectedIndex == -1) {
               EngineCore.soundManager.playCursorSe();
               nextIndex = this.findSelectableFrame().getHighlightIndex();
               this.selectedIndex = nextIndex;
               this.fader.start(0, 255, 400);

               while(!this.isFrameVisible(this.selectedIndex)) {
                  this.selectedIndex = (this.selectedIndex + 1) % this.frames.length;
               }
            } else if(this.frames[this.selectedIndex].getSelectedIndex() < this.getLogCount() - 1) {
               if(keyPad.isHeld(64) && !keyPad.isJustPressed(64)) {
                  this.reverseToggle ^= -1;
                  if(this.reverseToggle == 0) {
                     EngineCore.soundManager.playCursorSe();
                  }
               } else {
                  EngineCore.soundManager.playCursorSe();
               }

               nextIndex = (this.selectedIndex + 1) % this.frames.length;
               this.selectedIndex = nextIndex;
               if(!this.isFrameVisible(this.selectedIndex)) {
                  this.clampToFrame(nextIndex);
               }
            }
         }

         // Any active touch drops the key selection and inertia. The first tick of a touch decides
         // what kind it is: starting on the footer band switches to DragKnob and ends the tick,
         // and starting anywhere else begins a frame drag that lasts until release.
         if(!input.active) {
            this.dragActive = false;
         } else {
            this.resetSelection();
            this.touchTracker.reset();
            int currentY = this.getScrollY();
            float touchY = input.motion.rawY;
            if(!this.dragActive) {
               this.dragLastY = touchY;
               this.dragOrigin = touchY;
               // Footer band check: with scrollY 680 and getMaxScroll 40, touches from 680 to 720
               // grab the bar.
               if(touchY >= (float)currentY && touchY <= (float)(currentY + this.getMaxScroll())) {
                  this.phase = ScrollPhase.DragKnob;
                  return;
               }

               this.dragActive = true;
            }
         }

         if(this.dragActive) {
            float dragY = this.dragOrigin + input.motion.totalDy;
            this.shiftFrames((int)(dragY - this.dragLastY));
            this.dragLastY = dragY;
            this.clampFrames();
         }

         // Moved or down events feed touch.y to the tracker, and while it reports scrolling its
         // offset is applied as an extra shift.
         if(input.touch.moved || input.touch.down) {
            this.touchTracker.scroll(input.touch.y);
         }

         if(this.touchTracker.isScrolling()) {
            this.shiftFrames((int)((float)this.touchTracker.currentOffset()));
            this.clampFrames();
         }

         this.touchTracker.stop();
         // Recycling runs after every move of this tick, so slots are refilled against the final
         // positions.
         this.recycleFrames();
         this.updateSelectionEffect();
      }
   }

   /**
    * Moves the boundary and frames down by slideDistance per tick, capped so the footer bottom
    * stops at the screen height. Reaching that height clears the drag and back flags and enters
    * Normal, so a back request made during the slide is dropped. A speed that is not positive
    * switches to SlideOut, with 0 replaced by -slideStep.
    */
   private void animateSlideIn() {
      if(this.slideDistance <= 0) {
         LogUtil.error("スライドスピードが誤った値です");
         if(this.slideDistance == 0) {
            this.slideDistance = -this.slideStep;
         }

         this.phase = ScrollPhase.SlideOut;
      } else {
         int height = EngineCore.viewport.getLogicalHeight();
         int maxScroll = this.getMaxScroll();
         int knobBottom = this.getScrollY() + maxScroll;
         // Example: height 720, getMaxScroll 40, scrollY 600 and speed 120 give knobBottom 640 and
         // target 760, so the shift is 80, scrollY becomes 680 and the phase becomes Normal.
         int target = this.slideDistance + knobBottom;
         int shift = target;
         if(target > height) {
            shift = height;
         }

         shift -= knobBottom;
         this.shiftFrames(shift);
         this.setScrollY(shift + this.getScrollY());
         this.clampFrames();
         if(target >= height) {
            this.dragActive = false;
            this.finishRequested = false;
            this.phase = ScrollPhase.Normal;
         }

      }
   }

   /**
    * Moves everything up by slideDistance per tick with no cap. Once scrollY is at or above
    * -getMaxScroll it enters ToFinish, playing the cancel sound unless exitSent is set. A speed
    * that is not negative switches to SlideIn, with 0 replaced by slideStep.
    */
   private void animateSlideOut() {
      if(this.slideDistance >= 0) {
         LogUtil.error("スライドスピードが誤った値です");
         if(0 == this.slideDistance) {
            this.slideDistance = this.slideStep;
         }

         this.phase = ScrollPhase.SlideIn;
      } else {
         int maxScroll = this.getMaxScroll();
         this.shiftFrames(this.slideDistance);
         this.setScrollY(this.getScrollY() + this.slideDistance);
         this.clampFrames();
         // Example: getMaxScroll 40 and speed -120 take scrollY from 80 to -40, which ends the
         // slide.
         if(this.getScrollY() <= -maxScroll) {
            this.phase = ScrollPhase.ToFinish;
            if(!this.exitSent) {
               EngineCore.soundManager.playCancelSe();
            }
         }

      }
   }

   /**
    * Footer frame height minus 2, or 0 before the footer exists; it serves as the footer band
    * height in hit tests and limits. A 42-pixel frame gives 40.
    */
   private int getMaxScroll() {
      return this.footerBar == null?0:this.footerBar.getFrameHeight() - 2;
   }

   private int getScrollY() {
      return this.scrollY;
   }

   /**
    * Advances fader one step per call and applies its current value as the cursor alpha; onUpdate
    * calls it every tick before the phase handler.
    */
   private void syncFader() {
      if(this.selectionCursor != null) {
         this.fader.advance();
         int alpha = this.fader.valueAt(0);
         this.selectionCursor.setAlpha(alpha);
      }

   }

   /**
    * Keeps the stack anchored at both ends. When the oldest log is loaded, its frame's bottom may
    * not rise above scrollY; when the newest log is loaded, the tail frame's top may not drop
    * below the screen top. With the footer fully down, every slot is then made visible. Otherwise
    * the lowest candidate frame is first pulled up to the boundary, and only frames whose top is
    * above scrollY stay visible.
    */
   private void clampFrames() {
      int height = EngineCore.viewport.getLogicalHeight();
      int currentY = this.getScrollY();
      if(this.prependCount == 0) {
         ChoiceWindow headFrame = this.frames[this.headIndex];
         int headTop = headFrame.getOriginY();
         int headBottom = headFrame.getHeight() + headTop;
         // Example: scrollY 680 and a head bottom of 650 give shiftFrames(30).
         if(headBottom < currentY) {
            this.shiftFrames(currentY - headBottom);
         }
      }

      int lastLogIndex = this.getLogCount() - 1;
      // The tail rule runs after the head rule, so it wins when both apply; a log shorter than the
      // screen ends up pinned to the top.
      if(lastLogIndex >= 0 && lastLogIndex == this.lastFrameIndex) {
         int tailTop = this.frames[this.tailIndex].getOriginY();
         if(tailTop > 0) {
            this.shiftFrames(-tailTop);
         }
      }

      if(this.getScrollY() + this.getMaxScroll() >= height) {
         ChoiceWindow[] allFrames = this.frames;
         int length = allFrames.length;

         for(int index = 0; index < length; ++index) {
            allFrames[index].setVisible(true);
         }

      } else {
         ChoiceWindow selectable = this.findSelectableFrame();
         if(selectable != null) {
            int top = selectable.getOriginY();
            int frameHeight = selectable.getHeight();
            if(top + frameHeight > currentY) {
               this.shiftFrames(currentY - (top + frameHeight));
            }
         }

         int index = this.headIndex;

         while(true) {
            int top = this.frames[index].getOriginY();
            ChoiceWindow frame = this.frames[index];
            boolean visible;
            if(top < currentY) {
               visible = true;
            } else {
               visible = false;
            }

            frame.setVisible(visible);
            if(index == this.tailIndex) {
               return;
            }

            index = (index + 1) % this.frames.length;
         }
      }
   }

   /**
    * Refills the ring after scrolling. Newer logs are added above the tail while its top is below
    * -height/3, and older logs are added below the head while its bottom is above height +
    * height/3. When the ring is full, a slot is taken from the other end, and prependCount or
    * lastFrameIndex is updated so each end still names the log it shows. Example: height 720 gives
    * limits of -240 and 960.
    */
   private void recycleFrames() {
      int height = EngineCore.viewport.getLogicalHeight();
      int lastLogIndex = this.getLogCount() - 1;
      int topLimit = -(height / 3);
      int lastIndex = this.lastFrameIndex;
      int tail = this.tailIndex;
      int top = this.frames[tail].getOriginY();
      // append newer logs above the tail while it is near the top of the screen
      while(top > topLimit && lastIndex < lastLogIndex) {
         BackLogDataSet data = this.getLogData2(lastIndex + 1);
         if(data == null) {
            break;
         }

         ++lastIndex;
         ++tail;
         tail %= this.frames.length;
         // Ring full: the head slot is reused, so the head advances and one more older log leaves
         // the ring.
         if(tail == this.headIndex) {
            this.headIndex = (this.headIndex + 1) % this.frames.length;
            ++this.prependCount;
         }

         ChoiceWindow frame = this.frames[tail];
         frame.showChoices(lastIndex, data);
         // The new frame sits directly above the previous tail, with its bottom at the old tail's
         // top.
         top -= frame.getHeight();
         frame.layout(frame.getOriginX(), top);
      }

      this.lastFrameIndex = lastIndex;
      this.tailIndex = tail;
      int bottomLimit = height + height / 3;
      int firstIndex = this.prependCount;
      int head = this.headIndex;
      ChoiceWindow headFrame = this.frames[head];
      int headTop = headFrame.getOriginY();
      ChoiceWindow frame;
      // prepend older logs below the head while it is near the bottom of the screen
      for(int bottom = headFrame.getHeight() + headTop; bottom < bottomLimit && firstIndex > 0; bottom = frame.getHeight() + bottom) {
         BackLogDataSet data = this.getLogData2(firstIndex - 1);
         if(data == null) {
            break;
         }

         --firstIndex;
         if(head > 0) {
            --head;
         } else {
            head = this.frames.length - 1;
         }

         // Ring full on this side: the tail slot is reused, so its newer log leaves the ring.
         if(head == this.tailIndex) {
            this.tailIndex = this.tailIndex > 0 ? this.tailIndex - 1 : this.frames.length - 1;
            --this.lastFrameIndex;
         }

         frame = this.frames[head];
         frame.showChoices(firstIndex, data);
         // The new frame sits directly below the previous head, with its top at the old head's
         // bottom.
         frame.layout(frame.getOriginX(), bottom);
      }

      this.prependCount = firstIndex;
      this.headIndex = head;
   }

   /**
    * Returns the frame with the greatest top among those that reach below the screen top (bottom >
    * 0) and start above scrollY, which is the lowest frame showing above the boundary; ties go to
    * the later slot. Returns null when scrollY is not positive or when no frame qualifies.
    */
   private ChoiceWindow findSelectableFrame() {
      ChoiceWindow found = null;
      int currentY = this.getScrollY();
      if(currentY > 0) {
         int bestTop = Integer.MIN_VALUE;
         int index = this.headIndex;

         while(true) {
            ChoiceWindow frame = this.frames[index];
            int top = frame.getOriginY();
            int bottom = frame.getHeight() + top;
            ChoiceWindow candidate;
            if(top >= bestTop && bottom > 0 && top < currentY) {
               candidate = frame;
            } else {
               candidate = found;
               // A rejected frame keeps the best top found so far.
               top = bestTop;
            }

            if(index == this.tailIndex) {
               return candidate;
            }

            index = (index + 1) % this.frames.length;
            found = candidate;
            bestTop = top;
         }
      } else {
         return null;
      }
   }

   /**
    * While a selection exists, keeps the cursor on the selected frame and starts a new 400-long
    * fade each time the previous one is done. The direction is chosen from fader.valueAt(-1), so
    * the cursor keeps flashing until the selection is cleared.
    */
   private void updateSelectionEffect() {
      if(this.selectedIndex != this.noSelection) {
         ChoiceWindow selected = this.frames[this.selectedIndex];
         int top = selected.getOriginY();
         int frameHeight = selected.getHeight();
         if(this.selectionCursor != null) {
            this.selectionCursor.setOffset(0, top);
            this.selectionCursor.setFrameSize(EngineCore.viewport.getLogicalWidth(), frameHeight);
         }

         if(this.fader.isDone()) {
            if(this.fader.valueAt(-1) == 255) {
               this.fader.start(0, 255, 400);
            } else {
               this.fader.start(255, 0, 400);
            }
         }
      }

   }

   @Override
   public boolean onTap(float x, float y) {
      // True when y lies in the top band of 1.5 times getMaxScroll, with x ignored. Example:
      // getMaxScroll 40 accepts y up to 60.
      return (float)this.getMaxScroll() * 1.5F >= y;
   }

   /**
    * Starts a backlog session once buildLayout has completed (titlePanel and frames set);
    * otherwise it logs an error and returns false. It resets the selection and ring state, then
    * lays out logs from 0 upward starting at row 0 until the pool is used up or the stack reaches
    * two screens above. It then shows the sprites, computes slideStep, picks DragKnob if a touch
    * is already held in onTap's band or SlideIn otherwise, and returns canContinue().
    */
   @Override
   protected boolean isReady() {
      boolean ready = false;
      long startTime = System.nanoTime();
      EngineCore.viewport.getLogicalWidth();
      int height = EngineCore.viewport.getLogicalHeight();
      this.needsFadeOut = false;
      activeTask = this;
      if(this.titlePanel != null && this.frames != null) {
         this.addNode(this);
         this.finishRequested = false;
         this.setScrollY(0);
         this.selectedIndex = this.noSelection;
         this.exitSent = false;
         this.reverseToggle = 0;
         int bottom = this.getScrollY();
         // Example: height 720 stops the initial fill once a frame's top goes below -1440.
         int limit = bottom - height * 2;
         this.headIndex = 0;
         this.tailIndex = 0;
         this.prependCount = 0;
         this.lastFrameIndex = 0;
         int createdCount = 0;
         int index = 0;

         while(index < this.frames.length && bottom >= limit) {
            ChoiceWindow frame = this.frames[index];
            BackLogDataSet data = this.getLogData2(index);
            if(data == null) {
               break;
            }

            frame.showChoices(index, data);
            bottom -= frame.getHeight();
            frame.layout(0, bottom);
            this.tailIndex = index;
            this.lastFrameIndex = index;
            ++index;
            ++createdCount;
         }

         if(this.titlePanel != null) {
            this.titlePanel.setEnabled(true);
         }

         if(this.footerBar != null) {
            this.footerBar.setEnabled(true);
         }

         if(this.selectionCursor != null) {
            this.selectionCursor.setAlpha(0);
            this.selectionCursor.setEnabled(true);
         }

         this.clampFrames();
         if(EngineCore.debugMode) {
            LogUtil.info("TaskBacklogNormal::onInit() " + TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startTime) + "ms");
            LogUtil.info("TaskBacklogNormal::onInit() max frame num = " + this.frames.length);
            LogUtil.info("TaskBacklogNormal::onInit() 初期データ作成件数 = " + createdCount + ", 総ログ件数 = " + this.getLogCount());
         }

         // Example: height 720 gives 120 per tick; heights below 6 give 0, which is replaced by
         // 10.
         this.slideStep = (int)(height / 6.0F);
         if(this.slideStep <= 0) {
            this.slideStep = 10;
         }

         this.touchTracker.reset();
         this.fader.stop();
         this.dragActive = false;
         InputEvent input = EngineCore.sceneManager.getState();
         if(input.active && this.onTap(0.0F, input.motion.rawY)) {
            this.dragOrigin = this.dragLastY = input.motion.rawY;
            // Only dragLastY is reduced, while dragOrigin keeps the raw value. With a band of 40,
            // the first DragKnob tick therefore moves by totalDy plus 40.
            if(this.dragLastY > this.getMaxScroll()) {
               this.dragLastY -= (float)this.getMaxScroll();
            }

            this.phase = ScrollPhase.DragKnob;
         } else {
            this.slideDistance = this.slideStep;
            this.phase = ScrollPhase.SlideIn;
         }

         return this.canContinue();
      }

      LogUtil.error("TaskBacklogNormal::onInit() リソースの初期化が完了していないので、バックログタスクを起動できません");
      return ready;
   }

   @Override
   public void onBack() {
      this.finishRequested = true;
   }

   @Override
   protected void onEnd() {
      // Undoes isReady. Calling fader.stop before syncFader applies the stopped fader to the
      // cursor before it is disabled. Frames are cleared but kept for the next session. The voice
      // is stopped only when needsFadeOut is set and isPlayingWithFlag(4, 8) holds.
      this.removeNode(this);
      this.fader.stop();
      this.syncFader();
      if(this.frames != null) {
         ChoiceWindow[] allFrames = this.frames;
         int length = allFrames.length;

         for(int index = 0; index < length; ++index) {
            ChoiceWindow frame = allFrames[index];
            if(frame != null) {
               frame.clearChoices();
            }
         }
      }

      if(this.titlePanel != null) {
         this.titlePanel.setEnabled(false);
      }

      if(this.footerBar != null) {
         this.footerBar.setEnabled(false);
      }

      if(this.selectionCursor != null) {
         this.selectionCursor.setEnabled(false);
      }

      if(this.needsFadeOut && EngineCore.soundManager.isPlayingWithFlag(4, 8)) {
         EngineCore.soundManager.voicePlayer.stopPlayback();
      }

      activeTask = null;
   }

   @Override
   protected void onUpdate() {
      // syncFader runs every tick whatever the phase; None does nothing, and ToFinish ends the
      // task through stop().
      this.syncFader();
      switch(this.phase) {
      case Normal:
         this.handleNormalInput();
         return;
      case ToFinish:
         this.stop();
         return;
      case SlideIn:
         this.animateSlideIn();
         return;
      case SlideOut:
         this.animateSlideOut();
         return;
      case DragKnob:
         this.updateFlickSlide();
         return;
      default:
      }
   }

   /**
    * Drops any previous frames, sprites and texture, then starts loading the backlog texture; it
    * always returns true, and buildLayout waits for the load to finish.
    */
   public boolean loadTexture() {
      this.releaseResources();
      this.backgroundTexture = new Texture();
      this.backgroundTexture.load("sys/cg/tex_backlog.pt2");
      return true;
   }

   /**
    * Polled until it returns true. It returns true at once when the layout already exists, and
    * false while the texture is not idle. A texture that ends up not ready is released, so the
    * plain-colour footer is used. It then allocates the frame pool, parks each frame below the
    * screen, and creates the overlay, footer and cursor; titlePanel being set is what marks the
    * layout as built.
    */
   public boolean buildLayout() {
      long startTime = System.nanoTime();
      if(this.titlePanel != null) {
         return true;
      } else {
         if(this.backgroundTexture != null) {
            if(!this.backgroundTexture.isIdle()) {
               return false;
            }

            if(!this.backgroundTexture.isReady()) {
               this.backgroundTexture.release();
               this.backgroundTexture = null;
            }
         }

         int layer = this.getLayer();
         // The cursor, frames and footer sit 1, 3 and 5 below the overlay's layer, and the
         // textured footer goes 3 lower still.
         int cursorLayer = layer - 1;
         int frameLayer = layer - 3;
         int barLayer = layer - 5;
         int width = EngineCore.viewport.getLogicalWidth();
         int height = EngineCore.viewport.getLogicalHeight();
         // Example: height 720 gives (12 + 1) * 2 = 26 frames.
         int frameCount = (height / 58 + 1) * 2;
         this.frames = new ChoiceWindow[frameCount];
         int index = 0;

         while(true) {
            ChoiceWindow[] allFrames;
            if(index >= frameCount) {
               long framesTime = System.nanoTime();
               this.titlePanel = new Sprite();
               this.titlePanel.initSize(width + 20, height + 20, layer);
               // The overlay is 20 pixels larger each way and offset by -10, so its edges stay off
               // screen.
               this.titlePanel.setOffset(-10, -10);
               this.titlePanel.setRgb(0, 0, 0);
               this.titlePanel.setAlpha(this.overlayAlpha);
               if(this.backgroundTexture == null) {
                  this.footerBar = new Sprite();
                  this.footerBar.initSize(width, 42, barLayer);
                  this.footerBar.setColor(130, 143, 159, 255);
                  this.footerBar.setOffset(0, height - this.footerBar.getFrameHeight());
               } else {
                  this.footerBar = new Sprite();
                  this.footerBar.initTexture(this.backgroundTexture, barLayer - 3);
                  this.footerBar.setClip(3, 1, 16, 42);
                  this.footerBar.setFrameSize(width, 42);
                  this.footerBar.setOffset(0, height - this.footerBar.getFrameHeight());
               }

               this.selectionCursor = new Sprite();
               this.selectionCursor.initSize(width, height, cursorLayer);
               this.selectionCursor.setColor(255, 255, 255, 0);
               this.fader.start(0, 0, 0);
               long spritesTime = System.nanoTime();
               if(EngineCore.debugMode) {
                  LogUtil.info("TaskBacklogNormal::checkInit() フレーム初期化 " + TimeUnit.NANOSECONDS.toMillis(framesTime - startTime) + "ms" + ", " + "スプライト作成 " + TimeUnit.NANOSECONDS.toMillis(spritesTime - framesTime) + "ms");
               }

               return true;
            }

            allFrames = this.frames;
            ChoiceWindow frame = new ChoiceWindow();
            allFrames[index] = frame;
            frame.initialize(this.backgroundTexture, frameLayer);
            // The highlight index is the frame's own slot, which handleNormalInput uses as a ring
            // position.
            frame.setHighlightIndex(index);
            frame.layout(0, height + 100);
            ++index;
         }
      }
   }

   /**
    * Frees and nulls every frame, sprite and the texture so buildLayout rebuilds from scratch.
    * Each member is checked for null first, so this also works on a partly built or already
    * released task.
    */
   public void releaseResources() {
      if(this.frames != null) {
         ChoiceWindow[] allFrames = this.frames;
         int length = allFrames.length;

         for(int index = 0; index < length; ++index) {
            if(allFrames[index] != null) {
               allFrames[index].release();
            }

            allFrames[index] = null;
         }
      }

      this.frames = null;
      if(this.titlePanel != null) {
         this.titlePanel.close();
      }

      this.titlePanel = null;
      if(this.footerBar != null) {
         this.footerBar.close();
      }

      this.footerBar = null;
      if(this.selectionCursor != null) {
         this.selectionCursor.close();
      }

      this.selectionCursor = null;
      if(this.overlayPanel != null) {
         this.overlayPanel.close();
      }

      this.overlayPanel = null;
      if(this.backgroundTexture != null) {
         this.backgroundTexture.release();
      }

      this.backgroundTexture = null;
   }

   /**
    * Clears the key selection and restarts fader with start(0, 0, 0); it is called whenever touch
    * input or the slide-out takes over from key selection.
    */
   public void resetSelection() {
      this.selectedIndex = this.noSelection;
      this.fader.start(0, 0, 0);
   }
}
