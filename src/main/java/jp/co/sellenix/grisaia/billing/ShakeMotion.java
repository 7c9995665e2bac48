/*
 * Produces a sinusoidal position shake as per-frame deltas. Each update computes the absolute
 * offset from elapsed and emits only its change since the last frame, keeping running sums. The
 * final frame subtracts those sums so the net movement returns to zero, and a repeatCount of -1
 * restarts the shake.
 */
package jp.co.sellenix.grisaia.billing;

import java.math.BigDecimal;
import jp.co.sellenix.androidlib.util.LogUtil;

class ShakeMotion extends Motion {
   int xAmplitude;
   int yAmplitude;
   int cycles;
   float spanX;
   float spanY;
   float sumX;
   float sumY;
   float lastX;
   float lastY;
   float angle;
   int elapsed2;
   int frame;
   int decay;

   public ShakeMotion(int tag, int duration, int count, int xAmplitude, int yAmplitude, int decay, int repeatCount) {
      // The stored duration is half the given one; the description doubles it back.
      super(tag, duration / 2);
      this.configure(count, xAmplitude, yAmplitude, decay, repeatCount);
   }

   @Override
   public void start(int x, int y, int width, int height, int mode) {
   }

   private void configure(int count, int xAmplitude, int yAmplitude, int decay, int repeatCount) {
      this.setDescription(this.tag + " " + this.duration * 2 + " " + count + " " + xAmplitude + " " + yAmplitude + " " + decay + " " + repeatCount);
      // Integer division: with duration 20, a count of 40 gives 2 > 1, so 20 cycles at 90 degrees;
      // a count of 10 gives 10 cycles, which is even and differs from 20, so also 90; a count of
      // 20 gives 180.
      boolean halved = count / this.duration > 1 && repeatCount != -1;
      if(halved) {
         this.cycles = count / 2;
      } else {
         this.cycles = count;
      }

      // At least 2 cycles.
      if(this.cycles <= 1) {
         this.cycles = 2;
      }

      if(halved) {
         this.angle = 90.0F;
      } else if(count != this.duration && this.cycles % 2 == 0 && repeatCount != -1) {
         this.angle = 90.0F;
      } else {
         this.angle = 180.0F;
      }

      this.xAmplitude = xAmplitude;
      this.yAmplitude = yAmplitude;
      this.decay = decay;
      this.repeatCount = repeatCount;
      this.elapsed2 = 0;
      this.frame = 0;
      this.sumX = this.sumY = this.lastX = this.lastY = 0.0F;
      this.spanX = (float)(this.xAmplitude * this.cycles * 4);
      this.spanY = (float)(this.yAmplitude * this.cycles * 4);
      this.spanX /= (float)this.duration;
      this.spanY /= (float)this.duration;
   }

   @Override
   public void update() {
      float duration = (float)this.duration;
      float cycles = (float)this.cycles;
      float elapsed = (float)this.elapsed;
      // The angle reaches cycles × angle when elapsed equals duration.
      float degrees = cycles * (elapsed / duration) * this.angle;
      float sine = (float)Math.sin(Math.toRadians((double)degrees));
      // BigDecimal rounding mode 1 truncates toward zero, for example 0.70710677 becomes 0.707.
      float wave = (new BigDecimal(sine)).setScale(3, 1).floatValue();
      if(this.xAmplitude != 0) {
         float offsetX = 0.625F * (float)this.xAmplitude * wave;
         // Example: xAmplitude 8 and wave 1 give offset 5; if the last offset was 3, the output is
         // 2.
         this.output.posX = offsetX - this.lastX;
         this.sumX += this.output.posX;
         this.lastX = offsetX;
      }

      if(this.yAmplitude != 0) {
         float amplitudeY = (float)this.yAmplitude;
         float offsetY = 0.666F * amplitudeY * wave;
         this.output.posY = offsetY - this.lastY;
         this.sumY += this.output.posY;
         this.lastY = offsetY;
      }

      if(this.elapsed >= this.duration) {
         this.elapsed = this.duration;
         // move back by everything applied during this shake
         this.output.posX -= this.sumX;
         this.output.posY -= this.sumY;
         this.sumX = 0.0F;
         this.sumY = 0.0F;
         this.lastX = 0.0F;
         this.lastY = 0.0F;
         if(this.repeatCount == -1) {
            this.resetProgress();
         } else {
            this.running = false;
         }
      }
   }

   @Override
   public void reset() {
      LogUtil.error("CShakeMotion::Finish()");
      this.elapsed = this.duration;
      this.repeatCount = 0;
      if(this.running) {
         this.update();
      }
   }
}
