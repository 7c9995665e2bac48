/*
 * Shakes the screen by stepping through a table of offset keyframes, scaled by a strength value,
 * and can also run a vibration preset. start picks a row, sizes two clear-colored bands and
 * records how many frames the script waits. play shows the bands and starts vibration, and update
 * moves the screen and bands by the current keyframe offset until the row's last step. isOverlay
 * counts the wait frames and starts a queued request when the wait ends, while resume and release
 * stop vibration, reset the screen offset and hide the bands.
 */
package jp.co.sellenix.grisaia.data;

import jp.co.sellenix.advsys.AdvEngine;
import jp.co.sellenix.advsys.effect.Effect;
import jp.co.sellenix.advsys.effect.EffectParams;
import jp.co.sellenix.advsys.save.SysSaveData;
import jp.co.sellenix.androidlib.EngineCore;
import jp.co.sellenix.androidlib.graphics.Sprite;
import jp.co.sellenix.androidlib.vibration.VibrationControl;

public class ShakeEffect extends Effect {
    // パターン番号ごとの振動指定値
    static final int[] frameCounts = {12, 12, 12, 22, 22, 1, 1, 52, 1, 9};
    /**
     * Rows are chosen by patternSet, not by the mode number, and each keyframe supplies dx, dy and
     * frames to update.
     */
    private static ShakeKeyframe[][] shakePatterns = {
            {new ShakeKeyframe(2, 8, 8), new ShakeKeyframe(2, -8, -8), new ShakeKeyframe(2, 8, 8),
            new ShakeKeyframe(2, -8, -8), new ShakeKeyframe(2, 8, 8), new ShakeKeyframe(2, -8, -8),
            new ShakeKeyframe(2, 8, 8), new ShakeKeyframe(2, -8, -8)},
            {new ShakeKeyframe(2, 0, 8), new ShakeKeyframe(2, 0, -8), new ShakeKeyframe(2, 0, 8),
            new ShakeKeyframe(2, 0, -8), new ShakeKeyframe(2, 0, 8), new ShakeKeyframe(2, 0, -8),
            new ShakeKeyframe(2, 0, 8), new ShakeKeyframe(2, 0, -8)},
            {new ShakeKeyframe(2, 8, 0), new ShakeKeyframe(2, -8, 0), new ShakeKeyframe(2, 8, 0),
            new ShakeKeyframe(2, -8, 0), new ShakeKeyframe(2, 8, 0), new ShakeKeyframe(2, -8, 0),
            new ShakeKeyframe(2, 8, 0), new ShakeKeyframe(2, -8, 0)},
            {new ShakeKeyframe(5, 0, 32), new ShakeKeyframe(0, 5, 32), new ShakeKeyframe(-5, 0, 32),
            new ShakeKeyframe(0, -5, 32)},
            {new ShakeKeyframe(0, 8, 32), new ShakeKeyframe(0, -8, 24), new ShakeKeyframe(0, 8, 16)},
            {new ShakeKeyframe(8, 0, 32), new ShakeKeyframe(-8, 0, 32), new ShakeKeyframe(8, 0, 16)},
            {new ShakeKeyframe(0, 8, 32), new ShakeKeyframe(0, -8, 32), new ShakeKeyframe(0, 8, 32),
            new ShakeKeyframe(0, -8, 24), new ShakeKeyframe(0, 8, 16)},
            {new ShakeKeyframe(8, 0, 32), new ShakeKeyframe(-8, 0, 32), new ShakeKeyframe(8, 0, 32),
            new ShakeKeyframe(-8, 0, 24), new ShakeKeyframe(8, 0, 16)},
            {new ShakeKeyframe(0, 128, 80), new ShakeKeyframe(0, -64, 80), new ShakeKeyframe(0, 32, 80),
            new ShakeKeyframe(0, -16, 80), new ShakeKeyframe(0, 8, 80), new ShakeKeyframe(0, -4, 80),
            new ShakeKeyframe(0, 2, 80), new ShakeKeyframe(0, -1, 80), new ShakeKeyframe(0, 1, 80)},
            {new ShakeKeyframe(96, 128, 80), new ShakeKeyframe(-64, -96, 80), new ShakeKeyframe(-80, 64, 80),
            new ShakeKeyframe(64, -48, 80), new ShakeKeyframe(-48, 32, 80), new ShakeKeyframe(32, -24, 80),
            new ShakeKeyframe(16, 16, 80), new ShakeKeyframe(-12, -12, 80), new ShakeKeyframe(-4, 8, 80),
            new ShakeKeyframe(8, -6, 80), new ShakeKeyframe(-2, 4, 80), new ShakeKeyframe(6, -3, 80),
            new ShakeKeyframe(2, 2, 80), new ShakeKeyframe(-2, -1, 80), new ShakeKeyframe(1, 1, 80)}};
    /**
     * This is the strength: update scales each offset by duration over 3% of the viewport height.
     */
    int duration = 0;
    int patternIndex = 0;
    /**
     * Counts calls to isOverlay against params.source, the wait in frames.
     */
    int waitFrames = 0;
    float offsetX;
    float offsetY;
    private int patternSet;
    private int stepIndex;
    private int stepCount;
    /**
     * When modeX and modeY are both 0, as setPattern leaves them, update passes adjust 7 and reset
     * true to setScreenOffset.
     */
    int modeX;
    int modeY;
    private boolean finished2;
    /**
     * Two bands, each a third of the viewport high and filled with the clear color, start just
     * below and just above the visible area. They follow offsetY, so a vertical shift brings one
     * of them into view.
     */
    private Sprite[] layers = null;
    private int layer0Base = 0;
    private int layer1Base = 0;
    /**
     * Holds the request that start queues while running; isOverlay treats a source of -1 as
     * nothing queued.
     */
    EffectParams nextScene = new EffectParams();

    public ShakeEffect() {
        this.layers = new Sprite[2];
        for (int i = 0; i < this.layers.length; i++) {
            this.layers[i] = new Sprite();
        }
    }

    /**
     * Maps the mode to a table row: 0 to 4 keep their own row, 7 uses row 5 and 9 uses row 6. Any
     * other value, negative ones included, falls back to row 0 and also sets patternIndex to 0, so
     * play then reads frameCounts[0].
     */
    private void setPattern(int index) {
        this.patternSet = index;
        this.stepCount = 0;
        this.stepIndex = 0;
        this.finished2 = false;
        this.modeX = 0;
        this.modeY = 0;
        switch (index) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
                break;
            case 7:
                this.patternSet = 5;
                return;
            case 9:
                this.patternSet = 6;
                return;
            default:
                this.patternSet = 0;
                this.patternIndex = 0;
                return;
        }
    }

    @Override
    public boolean start(EffectParams params) {
        // While running, the caller's params object itself is queued and its source field
        // overwritten with the frames the script waits (its duration). isOverlay starts it once
        // the current wait ends.
        if (isRunning()) {
            this.nextScene = params;
            this.nextScene.source = EngineCore.toFrameCount(params.duration);
        } else {
            super.start(params);
            this.params.source = EngineCore.toFrameCount(params.duration);
            this.waitFrames = 0;
            // The strength: a value of 0 or less sets duration to 3% of the viewport height, e.g.
            // 21 for a height of 720, which shakes by the patterns' own offsets.
            if (params.value <= 0) {
                this.duration = (EngineCore.viewport.getLogicalHeight() * 3) / 100;
            } else {
                this.duration = params.value;
            }
            manager.getHost().resetScreenOffset();
            this.patternIndex = params.mode;
            setPattern(this.patternIndex);
            int w = manager.getHost().getBaseDepth() - 16;
            int[] color = EngineCore.viewport.getClearColor();
            int layerSplit = EngineCore.viewport.getLogicalHeight() / 3;
            this.layers[0].initSize(EngineCore.viewport.getLogicalWidth(), layerSplit, w);
            this.layers[0].setColor(color[0], color[1], color[2], 255);
            this.layer0Base = EngineCore.viewport.getLogicalHeight();
            this.layers[0].setOffset(0, this.layer0Base);
            this.layer1Base = -layerSplit;
            this.layers[1].initSize(EngineCore.viewport.getLogicalWidth(), layerSplit, w);
            this.layers[1].setColor(color[0], color[1], color[2], 255);
            this.layers[1].setOffset(0, this.layer1Base);
            this.nextScene.reset();
        }
        return true;
    }

    @Override
    public void play() {
        super.play();
        if (this.layers != null) {
            this.layers[0].setEnabled(true);
            this.layers[1].setEnabled(true);
        }
        if (SysSaveData.getInstance().footer.flagOne) {
            // The preset is looked up by the unmapped mode in patternIndex, so mode 7 uses
            // frameCounts[7] even though it shakes with row 5.
            VibrationControl.getInstance().start(CurveTable.getInstance().findPreset(frameCounts[this.patternIndex], 0));
        }
    }

    @Override
    public boolean update() {
        boolean running = false;
        ShakeKeyframe step;
        // Past the row's last keyframe, the offsets go back to zero and the effect stops; this
        // frame still applies the zero offset below.
        if (this.stepIndex >= shakePatterns[this.patternSet].length) {
            this.offsetY = 0.0f;
            this.offsetX = 0.0f;
            stop();
        } else {
            step = shakePatterns[this.patternSet][this.stepIndex];
            int base = (EngineCore.viewport.getLogicalHeight() * 3) / 100;
            // The math is integer before the float store: dx 8 at duration 42 with a base of 21
            // (height 720) gives 16, and a duration equal to base leaves dx unchanged.
            this.offsetX = step.dx * this.duration / base;
            this.offsetY = step.dy * this.duration / base;
            this.stepCount++;
            // Each keyframe holds for frames+1 calls: with frames 2, stepCount reaches 3 on the
            // third call and the step advances.
            if (this.stepCount > step.frames) {
                this.stepCount = 0;
                this.stepIndex++;
            }
        }
        AdvEngine engine = manager.getHost();
        if (engine != null) {
            int adjust = 1;
            boolean reset = false;
            if (this.modeX == 0) {
                adjust = 1 | 2;
            }
            if (this.modeY == 0) {
                adjust |= 4;
                reset = true;
            }
            engine.setScreenOffset((int) this.offsetX, (int) this.offsetY, adjust, reset);
            // The bands move by the same vertical offset as the screen.
            this.layers[0].setY(this.layer0Base + ((int) this.offsetY));
            this.layers[1].setY(this.layer1Base + ((int) this.offsetY));
        }
        // Returns true while the base class reports the effect unfinished.
        if (!isFinished()) {
            running = true;
        }
        return running;
    }

    @Override
    public void resume() {
        super.resume();
        // 99 is past the end of every row, so any later update zeroes the offsets and stops.
        this.stepIndex = 99;
        VibrationControl.getInstance().stop();
        manager.getHost().resetScreenOffset();
        if (this.layers != null) {
            this.layers[0].setY(this.layer0Base);
            this.layers[0].setEnabled(false);
            this.layers[1].setY(this.layer1Base);
            this.layers[1].setEnabled(false);
        }
        stop();
    }

    @Override
    public void release() {
        // Unlike resume, release also drops any queued request and the wait count.
        this.nextScene.reset();
        this.waitFrames = 0;
        VibrationControl.getInstance().stop();
        manager.getHost().resetScreenOffset();
        if (this.layers != null) {
            this.layers[0].setY(this.layer0Base);
            this.layers[0].setEnabled(false);
            this.layers[1].setY(this.layer1Base);
            this.layers[1].setEnabled(false);
        }
        stop();
    }

    @Override
    public int getEffectType() {
        return 2;
    }

    @Override
    public boolean isPersistent() {
        // Mirrors finished2, which setPattern clears.
        return this.finished2;
    }

    @Override
    public boolean isOverlay() {
        boolean result = false;
        if (isRunning()) {
            // With a wait of 30 frames, 31 calls return false while counting up, and the 32nd
            // returns true.
            if (this.waitFrames > this.params.source) {
                // A queued request replaces the current shake: this one stops, then start and play
                // run with the queued params.
                if (this.nextScene.source != -1) {
                    stop();
                    start(this.nextScene);
                    play();
                }
                result = true;
            } else {
                this.waitFrames++;
            }
        }
        return result;
    }
}
