/*
 * Easing that returns sin(π/2 · x / duration): 0 at the start, 1 at duration and about 0.707
 * halfway, so it rises fast and then levels off.
 */
package jp.co.sellenix.androidlib.util;

/**
 * サイン曲線イージング.
 * 
 *
 */
public class SineEasing extends SteppedRamp
{
	final ScrollConfig config;

	public SineEasing(ScrollConfig config, int size)
	{
		super(size);
		this.config = config;
	}

	@Override
    float interpolate(float x, float duration)
    {
        // sin(π/2 * x / duration)
        return (float)Math.sin((float)((Math.PI / 2) * x / duration));
    }
}
