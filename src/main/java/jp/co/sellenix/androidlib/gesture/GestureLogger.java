/*
 * Base listener that implements the GestureDetector callbacks and TouchListener. Each method logs
 * a tag message and returns a fixed result. GestureHandler calls each through super before adding
 * its own behaviour.
 */
package jp.co.sellenix.androidlib.gesture;

import android.view.GestureDetector;
import android.view.MotionEvent;

import jp.co.sellenix.androidlib.util.TaggedLog;

public class GestureLogger
	implements GestureDetector.OnDoubleTapListener, GestureDetector.OnGestureListener, TouchListener
{
	/** ロガー */
	private TaggedLog logger = null;
	
	/**
	 * ログを出力します。
	 * 
	 * @param message 出力したいメッセージ
	 */
	private void log(String message)
	{
		// Logging is a no-op until a logger is set, so subclasses can always call super safely.
		if (logger != null) {
			logger.debug(message);
		}
	}

	/**
	 * Not part of GestureDetector's listeners. GestureHandler overrides it, and its dispatchEvent
	 * calls it directly for ACTION_UP.
	 */
	public boolean onUp(MotionEvent e)
	{
		log("onUp検出");
		return true;
	}

	/**
	 * Returns false, unlike the press, scroll and fling callbacks, which return true.
	 */
	@Override
	public boolean onDoubleTap(MotionEvent e)
	{
		log("onDoubleTap検出");
		return false;
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent e)
	{
		log("onDoubleTapEvent検出");
		return false;
	}

	@Override
	public boolean onDown(MotionEvent e)
	{
		log("onDown検出");
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
	{
		log("onFling検出  x=" + velocityX + ", y=" + velocityY);
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e)
	{
		log("onLongPress検出(設定あり)");
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
	{
		log("onScroll検出 start(" + e1.getRawX() + "," + e1.getRawY() + ")  (distanceX, distanceY) = (" + distanceX + ", " + distanceY + ")");
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e)
	{
		log("onShowPress検出");
	}

	/**
	 * Returns false, so a confirmed single tap is reported as not consumed.
	 */
	@Override
	public boolean onSingleTapConfirmed(MotionEvent e)
	{
		log("onSingleTapConfirmed検出");
		return false;
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e)
	{
		log("onSingleTapUp検出");
		return true;
	}

}
