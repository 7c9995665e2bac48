/*
 * Placement, origin, scale, drawn-character count and pending-update bits of a text area; setters
 * edit one copy and drawing reads another, filled by copyFrom.
 */
package jp.co.sellenix.androidlib.graphics;

class DrawState {
    final TextArea owner;
    
    volatile int     offsetX;
    volatile int     offsetY;

    volatile int originX;
    volatile int originY;
    
    volatile float scaleX;
    volatile float scaleY;

    volatile int     dirtyFlags;
    volatile int     drawCount;

    
    public DrawState(TextArea owner) {
        this.owner = owner;
        this.reset();
    }
    public void reset() {
        offsetY = 0;
        offsetX = 0;
        originY = originX = 0;
        scaleY = 1f;
        scaleX = 1f;
        drawCount = 0;
        dirtyFlags = 0;
    }

    public void copyFrom(DrawState src) {
        offsetX = src.offsetX;
        offsetY = src.offsetY;
        originX = src.originX;
        originY = src.originY;
        scaleX = src.scaleX;
        scaleY = src.scaleY;
        drawCount = src.drawCount;
        // Bits are merged so the target's unfinished work survives, and the source is cleared so
        // one change is handed over once.
        dirtyFlags |= src.dirtyFlags;
        src.dirtyFlags = 0;
    }

}
