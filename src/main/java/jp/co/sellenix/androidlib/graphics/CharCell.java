/*
 * Per-character slot of a text area: texture rectangle, character, alpha and optional own color,
 * read when vertex data is built.
 */
package jp.co.sellenix.androidlib.graphics;

class CharCell {
    final TextArea owner;

    float[] uv;
    boolean visible;
    char ch;
    short alpha;
    short red, green, blue;

    /**
     * Set for non-white glyph colors; color upload then uses red, green and blue instead of the
     * area color.
     */
    boolean colored;

    CharCell(TextArea owner) {
        this.owner = owner;
        uv = null;
        visible = false;
        ch = 0;
        alpha = 0;
        red = green = blue = 0;
        colored = false;

        uv = new float[4];
        this.reset();
    }

    void reset() {
        for (int i = 0; i < uv.length; i++) {
            uv[i] = 0;
        }
        visible = false;
        ch = 0;
        alpha = 0;
        red = green = blue = 0;
        colored = false;
    }
}
