/*
 * Plays a timed full-screen card. onFinish reads display values, a picture label and sound
 * settings from the slot data, loads five textures and builds sprites from the ResourcePool. It
 * then runs a state machine that fades a black cover in and out, sweeps a row of digit sprites and
 * two image sprites open frame by frame, holds, and fades back to black. getInstance must run
 * first, since it creates the pool that drawIcon, onFinish and the progress setters read. The
 * state, texturesLoaded and spritesBuilt fields persist between calls, and every wait loop yields
 * through yieldNode between frames.
 */
package jp.co.sellenix.grisaia.billing;

import jp.co.sellenix.advsys.event.BaseEvent;
import jp.co.sellenix.androidlib.EngineCore;
import jp.co.sellenix.androidlib.gesture.GestureManager;
import jp.co.sellenix.androidlib.graphics.Sprite;
import jp.co.sellenix.androidlib.graphics.Texture;

public class EyecatchEvent extends BaseEvent {
    /**
     * Picture names chosen by nameIndex; the constructor fills 33 entries, so nameIndex must lie
     * in 0 to 32.
     */
    private String[] eyecatchNames;
    /**
     * Current step of the onFinish state machine, 0 to 4; getInstance resets it to 0, and nothing
     * restores it from save data.
     */
    int state;
    int nameIndex;
    /**
     * Set once onFinish has configured the pool sprites, so a later pass does not configure them
     * again.
     */
    boolean spritesBuilt;
    /**
     * Five values copied from slot data indices 16 to 20, each shown as a pair of digit sprites;
     * cgIndex and nameIndex come from indices 21 and 22.
     */
    int valueOne;
    int valueTwo;
    int valueThree;
    int valueFour;
    int valueFive;
    int cgIndex;
    /**
     * Holds the textures and drawables; null until getInstance runs and again after onInit
     * releases it.
     */
    ResourcePool resources = null;
    int frameCounter = 0;
    final int iconWidth = 28;
    final int iconHeight = 52;
    final int iconCount = 11;
    final int rowCount = 13;
    /**
     * Vertical source offsets of the eleven glyph rows in the number texture, indexed by the value
     * passed to drawIcon; neighbouring rows are 52 or 53 pixels apart.
     */
    int[] iconOffsets = {0, 53, 105, 158, 210, 263, 315, 368, 420, 473, 525};
    /**
     * Unscaled x positions of the ten digit sprites, two per value; onFinish and the progress
     * setters multiply them by 0.834.
     */
    int[] numberXPositions = {100, 132, 185, 217, 268, 300, 348, 380, 435, 467};
    /**
     * Set after all five textures are ready, so slot data is read and textures are loaded only on
     * the first onFinish pass after getInstance.
     */
    boolean texturesLoaded;

    @Override
    public int saveSize(byte[] saveData) {
        return 0;
    }

    /**
     * Shows one row of the animation texture, where each frame is a 426 by 239 region stacked
     * vertically; frame 3, for example, clips from y 717. Every call applies the same offset and
     * pivot of -26, 0 and a scale argument of 200, then enables the sprite.
     */
    public void drawFrame(Texture texture, Sprite sprite, int frame, int index) {
        sprite.initTexture(texture, index);
        sprite.setOffset(-26, 0);
        sprite.setClip(0, frame * 239, 426, 239);
        sprite.setAlpha(255);
        sprite.setPivot(-26, 0);
        sprite.setScale(200.0f);
        sprite.setEnabled(true);
    }

    /**
     * Points a digit sprite at a 28 by 52 glyph in textures[2], which onFinish must have loaded.
     * The value picks the row: 7 gives y 368, anything above 10 uses row 10 at y 525, and 0 stays
     * at y 0. A null sprite is ignored.
     */
    public void drawIcon(Sprite sprite, int value, int index) {
        int srcY = 0;
        Texture texture = this.resources.textures[2];
        if (sprite != null) {
            if (value != 0) {
                // values above 10 use the last glyph row
                if (value > 10) {
                    value = 10;
                }
                srcY = this.iconOffsets[value];
            }
            sprite.initTexture(texture, index);
            sprite.setFrameSize(28, 52);
            sprite.setClip(0, srcY, 28, 52);
        }
    }

    public EyecatchEvent() {
        // The index is nameIndex from slot data index 22; onFinish loads cg/ plus the entry plus
        // .png.
        String[] eyecatchNames = new String[33];
        eyecatchNames[0] = "eyecatch_1000";
        eyecatchNames[1] = "eyecatch_1001";
        eyecatchNames[2] = "eyecatch_1002";
        eyecatchNames[3] = "eyecatch_1003";
        eyecatchNames[4] = "eyecatch_1004";
        eyecatchNames[5] = "eyecatch_1005";
        eyecatchNames[6] = "eyecatch_1006";
        eyecatchNames[7] = "eyecatch_1007";
        eyecatchNames[8] = "eyecatch_1008";
        eyecatchNames[9] = "eyecatch_1009";
        eyecatchNames[10] = "eyecatch_1010";
        eyecatchNames[11] = "eyecatch_1011";
        eyecatchNames[12] = "eyecatch_1012";
        eyecatchNames[13] = "eyecatch_1013";
        eyecatchNames[14] = "eyecatch_1014";
        eyecatchNames[15] = "eyecatch_1015";
        eyecatchNames[16] = "eyecatch_1016";
        eyecatchNames[17] = "eyecatch_1017";
        eyecatchNames[18] = "eyecatch_1018";
        eyecatchNames[19] = "eyecatch_1019";
        eyecatchNames[20] = "eyecatch_1020";
        eyecatchNames[21] = "eyecatch_1021";
        eyecatchNames[22] = "eyecatch_1022";
        eyecatchNames[23] = "eyecatch_1023";
        eyecatchNames[24] = "eyecatch_1024";
        eyecatchNames[25] = "eyecatch_1025";
        eyecatchNames[26] = "eyecatch_1026";
        eyecatchNames[27] = "eyecatch_1027";
        eyecatchNames[28] = "a_eyecatch_1028";
        eyecatchNames[29] = "eyecatch_1029";
        eyecatchNames[30] = "eyecatch_1030";
        eyecatchNames[31] = "eyecatch_1031";
        eyecatchNames[32] = "a_eyecatch_1032";
        this.eyecatchNames = eyecatchNames;
    }

    @Override
    public boolean getInstance() {
        // Releases any pool left from an earlier run before the new one replaces it.
        onInit();
        System.gc();
        // onFinish later uses textures 0 to 4, drawables 0 to 6 and drawables 8 to 17 of this
        // pool.
        this.resources = new ResourcePool(19, 5);
        this.resources.allocate();
        // Clearing these flags and the state makes the next onFinish read slot data, reload
        // textures, rebuild sprites and start from the first fade.
        this.texturesLoaded = false;
        this.spritesBuilt = false;
        this.state = 0;
        return true;
    }

    @Override
    public void onInit() {
        // Also reached from getInstance and from EventTable.onReset; it leaves resources null, so
        // getInstance must run again before onFinish.
        if (this.resources != null) {
            this.resources.release();
        }
        this.resources = null;
    }

    @Override
    public boolean load(byte[] saveData) {
        return true;
    }

    @Override
    public void onFinish() {
        // Sprite layers count down from getLayer(): with a layer of 20, timeStart is 19,
        // spriteIndex 17, eyeIndex 16, numberIndex 15 and labelIndex 14.
        int timeStart = getLayer() - 1;
        int spriteIndex = timeStart - 2;
        int eyeIndex = timeStart - 3;
        int numberIndex = timeStart - 4;
        int labelIndex = timeStart - 5;
        // One less than queryValue(7); passed as the third argument when the black cover sprite is
        // sized.
        int type = queryValue(7) - 1;
        Sprite[] iconSprites = new Sprite[5];
        Sprite[] numSprites = new Sprite[10];
        // Copies the five texture references into a local array; clearing this array at the end
        // drops only these references, not the pool's.
        Texture[] textures = new Texture[]{this.resources.textures[0], this.resources.textures[1], this.resources.textures[2], this.resources.textures[3], this.resources.textures[4]};
        // The event is flagged active while textures load and sprites are built, and the flag is
        // cleared before the timed loop starts.
        setActive(true);
        String cgName = "";
        int[] slotData = getSlotData();
        // Selects which branch state 0 takes, set by the check on the five values below.
        int startVal3 = 1;
        // These sound settings keep their defaults unless slot index 37 holds a label other than
        // -1; with -1, no sound is played, faded or stopped.
        int labelId = -1;
        int sndId = -1;
        int volume = 100;
        int sndAction = 0;
        int sndExtra = 0;
        int intOption = 0;
        String soundFile = null;
        if (!this.texturesLoaded) {
            if (slotData != null) {
                slotData[0] = 3;
                this.valueOne = slotData[16];
                this.valueTwo = slotData[17];
                this.valueThree = slotData[18];
                this.valueFour = slotData[19];
                this.valueFive = slotData[20];
                this.cgIndex = slotData[21];
                this.nameIndex = slotData[22];
                labelId = slotData[37];
                if (labelId != -1) {
                    sndId = slotData[38];
                    volume = slotData[39];
                    intOption = slotData[40];
                    sndAction = slotData[41];
                    sndExtra = slotData[48];
                    soundFile = getLabel(labelId);
                }
                // Takes the picture name for the background and then empties that label slot; the
                // name is used only in the texture path below.
                cgName = getLabel(this.cgIndex);
                setLabel(this.cgIndex, "");
                // this exact set of values skips the opening fade
                if (this.valueOne == 11 && this.valueTwo == 7 && this.valueThree == 21 && this.valueFour == 12 && this.valueFive == 20) {
                    startVal3 = 0;
                }
            }
            // The animation texture is loaded and waited for before the other four; each wait
            // yields one frame at a time and stops early if canContinue turns false.
            textures[4].load("cg/eyecatch_animation.png");
            while (!textures[4].isReady() && canContinue()) {
                yieldNode();
            }
            textures[0].load("cg/" + cgName + ".png");
            textures[1].load("cg/eyecatch_0001.png");
            textures[2].load("cg/eyecatch_number.png");
            // Picks the picture by nameIndex; for example, 5 gives cg/eyecatch_1005.png.
            textures[3].load("cg/" + this.eyecatchNames[this.nameIndex] + ".png");
            this.frameCounter = 0;
            int i = 0;
            // Waits for each texture in turn; textures[4] is already ready, so its wait ends at
            // once.
            while (i < textures.length) {
                while (!textures[i].isReady() && canContinue()) {
                    yieldNode();
                }
                i++;
            }
            this.texturesLoaded = true;
        }
        Sprite spriteBackground = null;
        Sprite spriteFade = null;
        // If a stop is already requested, nothing is built or shown and the method ends.
        if (!shouldStop()) {
            if (!this.spritesBuilt) {
                // Full-viewport black cover used for every fade to and from black; it starts
                // transparent and disabled.
                spriteFade = this.resources.drawables[1];
                spriteFade.initSize(EngineCore.viewport.getLogicalWidth(), EngineCore.viewport.getLogicalHeight(), type);
                spriteFade.setRgb(0, 0, 0);
                spriteFade.setOffset(0, 0);
                spriteFade.setAlpha(0);
                spriteFade.setEnabled(false);
                // Picture from the label read above, on the top layer; it is shown at once only on
                // the path that skips the first fade.
                iconSprites[0] = this.resources.drawables[2];
                iconSprites[0].initTexture(textures[0], timeStart);
                iconSprites[0].setFrameSize(textures[0].getWidth(), textures[0].getHeight());
                iconSprites[0].setClip(0, 0, textures[0].getWidth(), textures[0].getHeight());
                iconSprites[0].setOffset(-27, 0);
                iconSprites[0].setAlpha(255);
                iconSprites[0].setEnabled(false);
                if (startVal3 == 0) {
                    iconSprites[0].setEnabled(true);
                }
                // Full-viewport black overlay at alpha 153 of 255 that darkens the picture; state
                // 0 enables it.
                iconSprites[1] = this.resources.drawables[0];
                iconSprites[1].initSize(EngineCore.viewport.getLogicalWidth(), EngineCore.viewport.getLogicalHeight(), spriteIndex);
                iconSprites[1].setRgb(0, 0, 0);
                iconSprites[1].setOffset(0, 0);
                iconSprites[1].setAlpha(153);
                iconSprites[1].setEnabled(false);
                // This image and the name picture both pivot at y 215; setProgress and the two
                // other progress setters later scale them horizontally.
                iconSprites[2] = this.resources.drawables[3];
                iconSprites[2].initTexture(textures[1], numberIndex);
                iconSprites[2].setFrameSize(textures[1].getWidth(), textures[1].getHeight());
                iconSprites[2].setClip(0, 0, textures[1].getWidth(), textures[1].getHeight());
                iconSprites[2].setOffset(0, 0);
                iconSprites[2].setAlpha(255);
                iconSprites[2].setPivot(0, 215);
                iconSprites[2].setEnabled(false);
                iconSprites[3] = this.resources.drawables[4];
                iconSprites[3].initTexture(textures[3], labelIndex);
                iconSprites[3].setFrameSize(textures[3].getWidth(), textures[3].getHeight());
                iconSprites[3].setClip(0, 0, textures[3].getWidth(), textures[3].getHeight());
                iconSprites[3].setOffset(-27, 0);
                iconSprites[3].setAlpha(255);
                iconSprites[3].setPivot(0, 215);
                iconSprites[3].setEnabled(false);
                // Row 3 of the animation texture, shifted to x 10; state 2 enables it once the
                // sweep reaches frame 3.
                iconSprites[4] = this.resources.drawables[5];
                drawFrame(textures[4], iconSprites[4], 3, eyeIndex);
                iconSprites[4].setX(10);
                iconSprites[4].setEnabled(false);
                // Animated row that state 2 steps through rows 0 to 12 before hiding it.
                spriteBackground = this.resources.drawables[6];
                drawFrame(textures[4], spriteBackground, 0, numberIndex);
                int i = 0;
                // Digit sprites use drawables 8 to 17 in pairs per value, tens first, then units.
                // A value outside its range (valueOne of 99 or more, valueTwo above 12, valueThree
                // above 31, valueFour above 24, valueFive of 60 or more) shows glyph row 10 on
                // both digits. For example, valueThree 21 gives 21 / 10 = 2 at y 105 and 21 % 10 =
                // 1 at y 53.
                while (i < numSprites.length) {
                    numSprites[i] = this.resources.drawables[i + 8];
                    if (i == 0) {
                        if (this.valueOne >= 99) {
                            drawIcon(numSprites[i], 10, labelIndex);
                        } else {
                            drawIcon(numSprites[i], this.valueOne / 10, labelIndex);
                        }
                    }
                    if (i == 1) {
                        if (this.valueOne >= 99) {
                            drawIcon(numSprites[i], 10, labelIndex);
                        } else {
                            drawIcon(numSprites[i], this.valueOne % 10, labelIndex);
                        }
                    }
                    if (i == 2) {
                        if (this.valueTwo > 12) {
                            drawIcon(numSprites[i], 10, labelIndex);
                        } else {
                            drawIcon(numSprites[i], this.valueTwo / 10, labelIndex);
                        }
                    }
                    if (i == 3) {
                        if (this.valueTwo > 12) {
                            drawIcon(numSprites[i], 10, labelIndex);
                        } else {
                            drawIcon(numSprites[i], this.valueTwo % 10, labelIndex);
                        }
                    }
                    if (i == 4) {
                        if (this.valueThree > 31) {
                            drawIcon(numSprites[i], 10, labelIndex);
                        } else {
                            drawIcon(numSprites[i], this.valueThree / 10, labelIndex);
                        }
                    }
                    if (i == 5) {
                        if (this.valueThree > 31) {
                            drawIcon(numSprites[i], 10, labelIndex);
                        } else {
                            drawIcon(numSprites[i], this.valueThree % 10, labelIndex);
                        }
                    }
                    if (i == 6) {
                        if (this.valueFour > 24) {
                            drawIcon(numSprites[i], 10, labelIndex);
                        } else {
                            drawIcon(numSprites[i], this.valueFour / 10, labelIndex);
                        }
                    }
                    if (i == 7) {
                        if (this.valueFour > 24) {
                            drawIcon(numSprites[i], 10, labelIndex);
                        } else {
                            drawIcon(numSprites[i], this.valueFour % 10, labelIndex);
                        }
                    }
                    if (i == 8) {
                        if (this.valueFive >= 60) {
                            drawIcon(numSprites[i], 10, labelIndex);
                        } else {
                            drawIcon(numSprites[i], this.valueFive / 10, labelIndex);
                        }
                    }
                    if (i == 9) {
                        if (this.valueFive >= 60) {
                            drawIcon(numSprites[i], 10, labelIndex);
                        } else {
                            drawIcon(numSprites[i], this.valueFive % 10, labelIndex);
                        }
                    }
                    // Scaled x position; for the first digit, 100 * 0.834 = 83.4 is truncated to
                    // 83, placed at y 212 with pivot y 215.
                    numSprites[i].setOffset((int) (((float) this.numberXPositions[i]) * 0.834f), 212);
                    numSprites[i].setAlpha(255);
                    numSprites[i].setPivot(0, 215);
                    numSprites[i].setEnabled(false);
                    i++;
                }
                this.spritesBuilt = true;
            }
            setActive(false);
            int done = 0;
            int frameTime = 0;
            int nextFrameTime = 0;
            // Starts at 1, but every path into state 2 resets it to 0, so the animation runs from
            // row 0.
            int animFrame = 1;
            // states: 0 fade in, 1 fade out the cover, 2 animate, 3 hold, 4 fade out
            while (canContinue() && done == 0) {
                // Each pass runs one handler. States 0, 1, 3 and 4 run their own inner wait loop
                // to completion, while state 2 advances one animation step per pass.
                switch (this.state) {
                    case 0: {
                        // Normal path: the black cover fades in, then the picture and dark overlay
                        // are enabled behind it, so that state 1 can fade the cover away to reveal
                        // them.
                        if (startVal3 != 0) {
                            spriteFade.setAlpha(0);
                            spriteFade.setEnabled(true);
                            yieldNode();
                            int elapsed = 0;
                            // Alpha rises as elapsed * 255 / frameLen; with frameLen 60 and
                            // elapsed 30 it is 127. Each pass adds orDefault(3), doubled while
                            // skipping, and the loop ends early once skipping starts or a stop is
                            // requested.
                            int frameLen = EngineCore.toFrameCount(1000);
                            while (elapsed < frameLen && !isSkipping() && canContinue()) {
                                boolean paused = consumeNextRequest();
                                if (elapsed < frameLen) {
                                    spriteFade.setAlpha(elapsed * 255 / frameLen);
                                }
                                yieldNode();
                                if (!paused || elapsed < frameLen) {
                                    int delta = orDefault(3);
                                    if (isSkipping()) {
                                        delta *= 2;
                                    }
                                    elapsed = delta + elapsed;
                                }
                                if (shouldStop()) {
                                    done = 1;
                                    break;
                                }
                            }
                            // Sets the end value even when the loop ended early through a skip or
                            // a stop.
                            spriteFade.setAlpha(255);
                            if (done == 0) {
                                for (int i = 0; i < 2; i++) {
                                    iconSprites[i].setEnabled(true);
                                }
                                // Clears the flag for every slot-data index; with null slot data,
                                // no flag is touched.
                                for (int i = 0; slotData != null && i < slotData.length; i++) {
                                    setFlag(i, false);
                                }
                                this.state = 1;
                                // Plays only when a label was read and sndId is 1 or 2, using pcm/
                                // plus that label plus .ogg at the volume from the slot data.
                                if (labelId != -1 && (sndId == 1 || sndId == 2)) {
                                    EngineCore.soundManager.loadAndPlaySe(sndId, "pcm/" + soundFile + ".ogg");
                                    EngineCore.soundManager.setSeVolume(sndId, volume);
                                }
                            }
                            break;
                        }
                        // Skip-fade path: the picture is already enabled, so the overlay fades
                        // from 0 to 153 instead, and the event goes straight to state 2, starting
                        // the sound here.
                        iconSprites[0].setEnabled(true);
                        iconSprites[1].setAlpha(0);
                        iconSprites[1].setEnabled(true);
                        for (int i = 0; slotData != null && i < slotData.length; i++) {
                            setFlag(i, false);
                        }
                        int elapsed = 0;
                        int frameLen = EngineCore.toFrameCount(1000);
                        while (elapsed < frameLen && !isSkipping() && canContinue()) {
                            boolean paused = consumeNextRequest();
                            if (elapsed < frameLen) {
                                // With frameLen 60 and elapsed 30, this gives 30 * 153 / 60 = 76.
                                iconSprites[1].setAlpha(elapsed * 153 / frameLen);
                            }
                            yieldNode();
                            if (!paused || elapsed < frameLen) {
                                int delta = orDefault(3);
                                if (isSkipping()) {
                                    delta *= 2;
                                }
                                elapsed = delta + elapsed;
                            }
                            if (shouldStop()) {
                                done = 1;
                                break;
                            }
                        }
                        iconSprites[1].setAlpha(153);
                        if (done == 0) {
                            nextFrameTime = frameTime + 1;
                            this.state = 2;
                            // Enables sprites 2 and 3 only, because sprite 4 waits for state 2;
                            // sprite 3, the name picture, stays hidden when nameIndex is 29.
                            for (int i = 2; i < iconSprites.length - 1; i++) {
                                if (i == 3 && this.nameIndex == 29) {
                                    iconSprites[i].setEnabled(false);
                                } else {
                                    iconSprites[i].setEnabled(true);
                                }
                            }
                            for (int i = 0; i < numSprites.length; i++) {
                                numSprites[i].setEnabled(true);
                            }
                            // Collapses the image, the name picture and the digits to zero width
                            // at x 0, so that state 2 can widen them.
                            setProgress(0);
                            if (labelId != -1 && (sndId == 1 || sndId == 2)) {
                                EngineCore.soundManager.loadAndPlaySe(sndId, "pcm/" + soundFile + ".ogg");
                                EngineCore.soundManager.setSeVolume(sndId, volume);
                            }
                            animFrame = 0;
                        }
                        break;
                    }
                    case 1: {
                        // Fades the cover out as 255 - elapsed * 255 / frameLen, revealing the
                        // picture and overlay, then enters state 2 as the skip-fade path does,
                        // without starting the sound again.
                        int elapsed = 0;
                        int frameLen = EngineCore.toFrameCount(1000);
                        while (elapsed < frameLen && !isSkipping() && canContinue()) {
                            boolean paused = consumeNextRequest();
                            if (elapsed < frameLen) {
                                spriteFade.setAlpha(255 - elapsed * 255 / frameLen);
                            }
                            yieldNode();
                            if (!paused || elapsed < frameLen) {
                                int delta = orDefault(3);
                                if (isSkipping()) {
                                    delta *= 2;
                                }
                                elapsed = delta + elapsed;
                            }
                            if (shouldStop()) {
                                done = 1;
                                break;
                            }
                        }
                        spriteFade.setAlpha(0);
                        if (done == 0) {
                            nextFrameTime = frameTime + 1;
                            this.state = 2;
                            for (int i = 2; i < iconSprites.length - 1; i++) {
                                if (i == 3 && this.nameIndex == 29) {
                                    iconSprites[i].setEnabled(false);
                                } else {
                                    iconSprites[i].setEnabled(true);
                                }
                            }
                            for (int i = 0; i < numSprites.length; i++) {
                                numSprites[i].setEnabled(true);
                            }
                            setProgress(0);
                            animFrame = 0;
                        }
                        break;
                    }
                    case 2:
                        // Steps only when frameTime has reached nextFrameTime, which each step
                        // sets one ahead of frameTime.
                        if (nextFrameTime <= frameTime) {
                            nextFrameTime = frameTime + 1;
                            // Both counters restart just below Integer.MAX_VALUE, keeping
                            // frameTime + 1 in range.
                            if (nextFrameTime > 2147483644) {
                                frameTime = 0;
                                nextFrameTime = 1;
                            }
                            drawFrame(textures[4], spriteBackground, animFrame, numberIndex);
                            if (animFrame >= 3) {
                                iconSprites[4].setEnabled(true);
                            }
                            // The image and digits widen over five steps starting at animFrame 2:
                            // animFrame 3 gives iconStep 2 and progress 40, and animFrame 6 gives
                            // 100.
                            int iconStep = animFrame - 1;
                            if (iconStep > 0 && iconStep <= 5) {
                                setIconProgress(iconStep * 100 / 5);
                            }
                            // The name picture widens over twelve steps; for example, animFrame 7
                            // gives 6 * 100 / 12 = 50.
                            int textStep = animFrame - 1;
                            if (textStep > 0 && textStep <= 12) {
                                setTextProgress(textStep * 100 / 12);
                            }
                            animFrame++;
                            // While skipping, animFrame rises by 2, so some rows and progress
                            // values are passed over; the end branch below still sets both
                            // progress values to 100.
                            if (isSkipping()) {
                                animFrame++;
                            }
                            // After row 12 the sweep ends: animFrame 13 or 14 moves the event to
                            // state 3 and hides the animated row.
                            if (animFrame >= 13) {
                                animFrame = 0;
                                setProgress(100);
                                setTextProgress(100);
                                this.state = 3;
                                spriteBackground.setEnabled(false);
                            }
                        }
                        break;
                    case 3: {
                        int elapsed = 0;
                        // Holds the finished screen for toFrameCount(1500) with no drawing;
                        // skipping ends the hold at once. State 4 is set even when a stop ended
                        // the wait, but done then ends the outer loop.
                        int delayMs = EngineCore.toFrameCount(1500);
                        while (elapsed < delayMs && !isSkipping() && canContinue()) {
                            boolean wasPaused = consumeNextRequest();
                            yieldNode();
                            if (!wasPaused || elapsed < delayMs) {
                                elapsed += orDefault(3);
                            }
                            if (shouldStop()) {
                                done = 1;
                                break;
                            }
                        }
                        this.state = 4;
                        break;
                    }
                    case 4: {
                        spriteFade.setAlpha(0);
                        spriteFade.setEnabled(true);
                        // As the final fade starts, intOption 2 fades out sound channel sndAction
                        // over 1000, and intOption 1 calls fadeSe with sndAction, sndExtra and the
                        // slot volume; any other value leaves the sound alone.
                        if (labelId != -1 && (sndId == 1 || sndId == 2)) {
                            if (intOption == 2) {
                                EngineCore.soundManager.fadeOutSe(sndAction, 1000);
                            } else if (intOption == 1) {
                                EngineCore.soundManager.fadeSe(sndAction, sndExtra, 0, volume, false);
                            }
                        }
                        yieldNode();
                        int elapsed = 0;
                        int frameLen = EngineCore.toFrameCount(1000);
                        while (elapsed < frameLen && !isSkipping() && canContinue()) {
                            // A valid gesture position sets elapsed to frameLen - 1, so the cover
                            // jumps to nearly full black and the next increment finishes the fade.
                            if (GestureManager.getInstance().getState().position.valid) {
                                elapsed = frameLen - 1;
                            }
                            boolean paused = consumeNextRequest();
                            if (elapsed < frameLen) {
                                spriteFade.setAlpha(elapsed * 255 / frameLen);
                            }
                            yieldNode();
                            if (!paused || elapsed < frameLen) {
                                int delta = orDefault(3);
                                if (isSkipping()) {
                                    delta *= 2;
                                }
                                elapsed += delta;
                            }
                            if (shouldStop()) {
                                done = 1;
                                break;
                            }
                        }
                        // With intOption 2, the sndId channel is stopped once the fade is over.
                        if (labelId != -1 && (sndId == 1 || sndId == 2) && intOption == 2) {
                            EngineCore.soundManager.stopSe(sndId);
                        }
                        spriteFade.setAlpha(255);
                        // Whether the fade finished or was stopped, the outer loop ends after this
                        // pass.
                        if (done == 0) {
                            done = 1;
                        }
                        break;
                    }
                    default:
                        break;
                }
                // frameTime advances by orDefault(1) each pass, doubled while skipping, and wraps
                // to 0 near the int limit; state 2 compares it against nextFrameTime.
                int delta = orDefault(1);
                if (isSkipping()) {
                    delta *= 2;
                }
                frameTime += delta;
                if (frameTime > 2147483644) {
                    frameTime = 0;
                }
                // While finishing, the cover is forced to opaque black, so the screen stays
                // covered when the sprites are hidden below.
                if (done != 0) {
                    spriteFade.setEnabled(true);
                    spriteFade.setAlpha(255);
                }
                yieldNode();
                if (shouldStop()) {
                    done = 1;
                }
            }
            // Hides every sprite and drops the local references; the pool keeps the underlying
            // objects until onInit releases it.
            if (iconSprites != null) {
                int i = 0;
                while (i < iconSprites.length) {
                    iconSprites[i].setEnabled(false);
                    iconSprites[i] = null;
                    i++;
                }
            }
            if (numSprites != null) {
                int i = 0;
                while (i < numSprites.length) {
                    numSprites[i].setEnabled(false);
                    numSprites[i] = null;
                    i++;
                }
            }
            if (textures != null) {
                int i = 0;
                while (i < textures.length) {
                    if (textures[i] != null) {
                        textures[i] = null;
                    }
                    i++;
                }
            }
        }
    }

    /**
     * Scales drawables[3], the eyecatch_0001 image, by value and slides each digit out from x 0:
     * at value 40, the first digit sits at 100 * 0.834 * 0.4 = 33.36, truncated to 33.
     */
    public void setIconProgress(int value) {
        this.resources.drawables[3].setScaleX((float) value);
        for (int i = 0; i < 10; i++) {
            Sprite sprite = this.resources.drawables[i + 8];
            sprite.setX((int) (this.numberXPositions[i] * 0.834f * value / 100.0f));
            sprite.setScaleX((float) value);
        }
    }

    /**
     * Scales only drawables[4], the name picture, so it can widen on its own twelve-step schedule.
     */
    public void setTextProgress(int value) {
        this.resources.drawables[4].setScaleX((float) value);
    }

    /**
     * Applies one value to the image, the name picture and every digit together: 0 collapses them,
     * and 100 puts each digit at x = numberXPositions[i] * 0.834. State 2 calls it before and
     * after the sweep.
     */
    public void setProgress(int value) {
        this.resources.drawables[3].setScaleX((float) value);
        this.resources.drawables[4].setScaleX((float) value);
        for (int i = 0; i < 10; i++) {
            Sprite sprite = this.resources.drawables[i + 8];
            sprite.setX((int) (this.numberXPositions[i] * 0.834f * value / 100.0f));
            sprite.setScaleX((float) value);
        }
    }
}
