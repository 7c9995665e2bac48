/*
 * Sine easing built with size 1, which also keeps the given config in its own field.
 */
package jp.co.sellenix.androidlib.util;

/**
 * サイン曲線スクロール.
 * 
 *
 */
public class SineScroller extends SineEasing
{
	final ScrollConfig config3;

	public SineScroller(ScrollConfig config)
	{
		super(config, 1);
		this.config3 = config;
	}
}
