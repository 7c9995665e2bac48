/*
 * Easing whose interpolate returns the progress fraction x / duration unchanged, so the eased
 * value rises at a constant rate.
 */
package jp.co.sellenix.androidlib.util;

/**
 * 直線曲線イージング.
 * 
 *
 */
public class LinearEasing extends SteppedRamp
{
	final ScrollConfig config;

	public LinearEasing(ScrollConfig config, int size)
	{
		super(size);
		this.config = config;
	}

	@Override
    float interpolate(float x, float duration)
    {
        // 進行度以上にイージングしない
        return x / duration;
    }
}
