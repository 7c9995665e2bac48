/*
 * Drives a sine-eased scroller. scroll turns a fling speed into a starting step, adding the offset
 * of a scroll still running the same way up to a cap, and passes that step with duration to the
 * scroller's start; currentOffset reads the scroller's current value.
 */
package jp.co.sellenix.androidlib.util;

import jp.co.sellenix.androidlib.EngineCore;

/**
 * 簡易スクローラー.
 * 
 *
 */
public class ScrollController
{
	final ScrollConfig config;
	private SineScroller scroller;
	private int maxStep;
	private int duration = 100;

	public ScrollController(ScrollConfig config)
	{
		this(config, 1500);
	}

	public ScrollController(ScrollConfig config, int millisPerPage)
	{
		maxStep = 100;

		this.config = config;
		this.scroller = new SineScroller(config);

		// Durations under 100 ms are raised to 100; the one-argument constructor uses 1500.
		duration = millisPerPage;
		if (duration < 100)
		{
			duration = 100;
		}

		// 画面の短辺を150ms分のフレーム数で割った値を最大スピードとする
		int xnum = EngineCore.toFrameCount(150);
		if (xnum <= 0)
		{
			xnum = 1;
		}
		int sx = EngineCore.viewport.getLogicalWidth();
		int sy = EngineCore.viewport.getLogicalHeight();
		int sz = sx < sy ? sx : sy;
		// The cap is the shorter logical screen side divided by the frame count for 150 ms, which
		// is at least 1; a 720-pixel side over 9 frames gives 80.
		maxStep = sz / xnum;
		LogUtil.info("スクロールの最大スピードは" + maxStep + "pix");
	}


	public void reset()
    {
        scroller.stop();
    }


    public void scroll(float speed)
    {
        // Speed is divided by 30 and truncated, so 900 becomes a step of 30.
        int step = (int)(speed / 30);

        int cd = currentOffset() >= 0 ? 1 : -1;
        int sd = speed >= 0 ? 1 : -1;

        // Only a running scroll in the same direction, with a zero offset counted as positive,
        // adds its current offset; the sum is then clamped to maxStep with the speed's sign.
        if (isScrolling() && cd == sd)
        {
            step += currentOffset();

            if (Math.abs(step) > maxStep)
            {
                step = maxStep * sd;
            }
        }

        LogUtil.debug("スクロールスピード　" + (int)speed + "(px/sec)：開始スピード " + step + "(pix)");

        scroller.start(step, 0, duration);
    }


    public boolean isScrolling()
    {
        return !scroller.isDone();
    }


    public void stop()
    {
        scroller.advance();
    }


    public int currentOffset()
    {
        return scroller.currentValue();
    }
}
