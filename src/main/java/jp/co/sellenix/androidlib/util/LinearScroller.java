/*
 * Linear easing created with size 1, which also keeps the given config in its own field.
 */
package jp.co.sellenix.androidlib.util;

/**
 * 直線スクロール.
 * 
 *
 */
public class LinearScroller extends LinearEasing
{
	final ScrollConfig config2;

	public LinearScroller(ScrollConfig config)
	{
		super(config, 1);
		this.config2 = config;
	}
}
