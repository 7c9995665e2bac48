package jp.co.sellenix.androidlib;

/**
 * Config chooser requesting RGB sizes of 5/6/5 with an optional 16-bit depth buffer.
 */
 class Rgb444ConfigChooser extends SimpleEGLConfigChooser {


    /**
     * The fields end as red 5, green 6, blue 5. Depth is 16 only when withDepthBuffer is set,
     * otherwise 0.
     */
    public Rgb444ConfigChooser(boolean withDepthBuffer) {
        super(4, 4, 4, 0, withDepthBuffer ? 16 : 0, 0);
        redSize = 5;
        greenSize = 6;
        blueSize = 5;

    }
}
