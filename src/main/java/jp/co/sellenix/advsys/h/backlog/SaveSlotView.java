/*
 * Draws one row of a save/load slot list: four text areas for number, title, description and save
 * date, a separator line, a latest-save marker and a thumbnail that fades in. initSprites must run
 * before setPosition or loadSlot, since those use the text areas without null checks. loadSlot
 * fills the row from SaveDataManager and starts a thumbnail load that may finish later. updateFade
 * is then polled until it returns true; it creates the image sprite once the texture is ready and
 * raises its alpha over FADE_FRAMES calls.
 */
package jp.co.sellenix.advsys.h.backlog;

import jp.co.sellenix.advsys.backup.SaveDataManager;
import jp.co.sellenix.advsys.backup.SaveSlot;
import jp.co.sellenix.androidlib.EngineCore;
import jp.co.sellenix.androidlib.graphics.Sprite;
import jp.co.sellenix.androidlib.graphics.TextArea;
import jp.co.sellenix.androidlib.graphics.Texture;
import jp.co.sellenix.androidlib.util.DateFormatter;
import jp.co.sellenix.androidlib.util.FullWidthNumbers;

class SaveSlotView {
    /**
     * Length of the thumbnail fade, counted in updateFade calls; derived from 250 by
     * EngineCore.toFrameCount.
     */
    private static final int FADE_FRAMES = EngineCore.toFrameCount(250);

    Sprite frameSprite = null;
    /**
     * Slot shown by this row, or -1 after clear(); compared with the latest save index to place
     * the marker.
     */
    private int dataIndex = -1;
    private int focusIndex = -1;
    private int originX = 0;
    private int originY = 0;
    private int timestamp = 0;
    TextArea titleText = null;
    TextArea nameText = null;
    TextArea levelText = null;
    TextArea dateText = null;
    private boolean visible = false;
    private boolean hasData = false;
    private int fadeCounter = 0;
    private Texture thumbnailTexture = null;
    private Sprite previewSprite = null;
    private Sprite imageSprite = null;

    /**
     * Releases every text area, sprite and texture and nulls the fields, so a second call finds
     * nothing to release and initSprites can rebuild from scratch.
     */
    public void release() {
        if (titleText != null) titleText.release();
        titleText = null;
        if (nameText != null) nameText.release();
        nameText = null;
        if (levelText != null) levelText.release();
        levelText = null;
        if (dateText != null) dateText.release();
        dateText = null;

        if (frameSprite != null) frameSprite.release();
        frameSprite = null;
        if (previewSprite != null) previewSprite.release();
        previewSprite = null;
        if (imageSprite != null) imageSprite.release();
        imageSprite = null;
        if (thumbnailTexture != null) thumbnailTexture.release();
        thumbnailTexture = null;

        return;
    }

    public void setFocusIndex(int focusIndex) {
        this.focusIndex = focusIndex;
    }

    /**
     * Text areas sit at fixed offsets from the origin, e.g. origin (0, 200) puts the date at (493,
     * 211); the text areas must already exist.
     */
    public void setPosition(int x, int y) {
        originX = x;
        originY = y;

        titleText.setPosition(originX + 17,y + 11);
        nameText.setPosition(originX + 126,y + 45 - 8);
        levelText.setPosition(originX + 126,y + 84 - 5);
        dateText.setPosition(originX + 493,y + 11);

        if (previewSprite != null) {
            // marker shown only on the most recently saved slot
            if (hasData && dataIndex >= 0 && dataIndex == SaveDataManager.getLatestIndex()) {
                previewSprite.setOffset(originX + 126,originY + 9);
            } else {
                // Every other row moves the marker to an x far beyond any screen, keeping it out
                // of view while still enabled.
                previewSprite.setOffset(Integer.MAX_VALUE, 0);
            }
        }
        if (imageSprite != null) {
            imageSprite.setOffset(originX + 11,originY + 46);
        }
        if (frameSprite != null) {
            // The separator starts at x = -10 and is 20 wider than the viewport, so it overhangs
            // each edge by 10.
            frameSprite.setOffset(-10,originY + 120);
        }

        return;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;

        if (titleText != null) titleText.setEnabled(visible);
        if (nameText != null) nameText.setEnabled(visible);
        if (levelText != null) levelText.setEnabled(visible);
        if (dateText != null) dateText.setEnabled(visible);

        if (frameSprite != null) frameSprite.setEnabled(visible);
        if (previewSprite != null) previewSprite.setEnabled(visible);
        if (imageSprite != null) imageSprite.setEnabled(visible);

        return;
    }

    /**
     * Builds the text areas and the marker and separator sprites: texture regions when useTexture
     * is given, plain colored rectangles otherwise. Text areas get layer - 1 and sprites get
     * layer. Returns true on every path as written.
     */
    public boolean initSprites(Texture useTexture, int layer) {
        boolean success = false;
        int ticks = EngineCore.viewport.getLogicalWidth();

        // Drops any previous sprites first, so calling this again replaces them instead of piling
        // up new ones.
        release();

        do {
            titleText = new TextArea(23, originX,originY,138,23,false, (short) 8);
            titleText.setBufferSize(layer - 1);
            titleText.setLocked(true);
            nameText = new TextArea(34, originX,originY,666,34,false, (short) 128);
            nameText.setBufferSize(layer - 1);
            nameText.setLocked(true);
            levelText = new TextArea(28, originX,originY,666,28,false);
            levelText.setBufferSize(layer - 1);
            levelText.setLocked(true);
            dateText = new TextArea(23, originX,originY,350,23,false, (short) 16);
            dateText.setBufferSize(layer - 1);
            dateText.setLocked(true);

            if (useTexture != null) {
                previewSprite = new Sprite();
                previewSprite.initTexture(useTexture, layer);
                // Marker and separator come from fixed regions of the shared texture; the
                // separator region is stretched to viewport width + 20 by 4.
                previewSprite.setClip(0,55,72,28);

                frameSprite = new Sprite();
                frameSprite.initTexture(useTexture, layer);
                frameSprite.setClip(3,44,16,4);
                frameSprite.setSize(ticks + 20,4);
            } else {
                previewSprite = new Sprite();
                previewSprite.initSize(72,28, layer);
                previewSprite.setColor(0xFF,0xA7,0x1C,0x80);

                frameSprite = new Sprite();
                frameSprite.initSize(ticks + 20,1, layer);
                frameSprite.setColor(0xFF,0xFF,0xFF,0xA0);
            }

            success = true;
        } while (false);

        return success;
    }

    /**
     * Forgets the slot, empties the texts, hides everything and frees the thumbnail and image so
     * updateFade has nothing left to do; the text areas and the two other sprites stay allocated
     * for reuse.
     */
    public void clear() {
        dataIndex = -1;
        timestamp = 0;
        hasData = false;

        if (titleText != null) titleText.clearText();
        if (nameText != null) nameText.clearText();
        if (levelText != null) levelText.clearText();
        if (dateText != null) dateText.clearText();
        if (frameSprite != null) frameSprite.setOffset(Integer.MAX_VALUE, 0);
        if (previewSprite != null) previewSprite.setOffset(Integer.MAX_VALUE, 0);
        if (imageSprite != null) imageSprite.release();
        imageSprite = null;
        if (thumbnailTexture != null) thumbnailTexture.release();
        thumbnailTexture = null;

        setVisible(false);

        return;
    }

    /**
     * Shows zero-based slot slotIndex from SaveDataManager; requires initSprites first and always
     * returns true.
     */
    public boolean loadSlot(int slotIndex) {
        int alpha = 255;

        clear();
        dataIndex = slotIndex;
        timestamp = EngineCore.viewport.getLogicalWidth();

        // The shown number is slotIndex + 1 passed to padFullWidth with width 2, so index 4 shows
        // number 5.
        titleText.setText("[scale=80,100]Ｎｏ．" + FullWidthNumbers.padFullWidth(slotIndex + 1, 2));

        SaveSlot slot = SaveDataManager.getSlot(slotIndex);
        if (slot != null && slot.loaded) {
            hasData = true;

            nameText.setText(slot.title);
            levelText.setText(slot.description);
            dateText.setText("[scale=85,100]" + DateFormatter.formatDateTimeSlash(slot.savedDate));

            // Loading can finish later; updateFade builds the image sprite once isReady() reports
            // true.
            thumbnailTexture = new Texture();
            thumbnailTexture.setPreferPt2(false);
            thumbnailTexture.load(slot.fileName);
        } else {
            // Empty rows are drawn at 60 percent opacity: 255 * 60 / 100 = 153 in integer math.
            alpha = 255 * 60 / 100;
            nameText.setText("[scale=70,100]Ｎｏ　ｄａｔａ");
        }

        titleText.setAlpha(alpha);
        nameText.setAlpha(alpha);
        levelText.setAlpha(alpha);
        dateText.setAlpha(alpha);

        // Layout is re-applied after hasData and dataIndex are set, since they decide whether the
        // marker is placed.
        setPosition(originX, originY);

        setVisible(true);

        return true;
    }

    public int getDataIndex() {
        return dataIndex;
    }

    public int getFocusIndex() {
        return focusIndex;
    }

    public int getOriginX() {
        return originX;
    }

    public int getOriginY() {
        return originY;
    }

    public int getTimestamp() {
        return timestamp;
    }

    public int getHeight() {
        return 122;
    }

    /**
     * Returns false while a thumbnail is loading or fading, and true once nothing remains, which
     * includes empty rows and rows without a separator.
     */
    public boolean updateFade() {
        boolean done = true;
        float scaleX;
        float scaleY;

        if (frameSprite != null) {
            if (imageSprite != null) {
                // Each call lowers the counter first, so with FADE_FRAMES = 15 the first call
                // gives 255 - 14 * 255 / 15 = 17 and the fifteenth reaches 255.
                if (fadeCounter > 0) --fadeCounter;

                imageSprite.setAlpha(255 - fadeCounter * 255 / FADE_FRAMES);

                setPosition(originX, originY);
                // Position and visibility are re-applied each step so the image sprite, created
                // after the last setVisible call, follows the row's current state.
                setVisible(visible);

                if (fadeCounter > 0) done = false;
            } else if (thumbnailTexture != null) {
                // Until the texture reports ready, nothing is created and the method keeps
                // returning false.
                if (thumbnailTexture.isReady()) {
                    imageSprite = new Sprite();
                    imageSprite.initTexture(thumbnailTexture,frameSprite.getBufferSize());

                    imageSprite.setAlpha(0);
                    imageSprite.setSize(0,0);

                    fadeCounter = FADE_FRAMES;

                    // fit the thumbnail into a 106x63 box
                    scaleX = 106.0f / imageSprite.getFrameWidth();
                    scaleY = 63.0f / imageSprite.getFrameHeight();
                    // The smaller ratio makes both sides fit, scaled by 100 for setScale: a
                    // 320x180 image gives 0.33125 and 0.35, so 33.125 and a 106x59.6 result.
                    imageSprite.setScale(((scaleX < scaleY) ? scaleX : scaleY) * 100.0f);

                    setPosition(originX, originY);
                }
                done = false;
            }
        }

        return done;
    }
}
