package jp.co.sellenix.grisaia.data;

/**
 * One step of a shake pattern: the screen offset (dx, dy) held for frames ticks.
 */
class ShakeKeyframe {
    final int dx;
    final int dy;
    final int frames;

    ShakeKeyframe(int dx, int dy, int frames) {
        this.dx = dx;
        this.dy = dy;
        this.frames = frames;
    }
}
