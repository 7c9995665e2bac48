package jp.co.sellenix.androidlib.gesture;

import android.view.MotionEvent;

/**
 * タッチの指が離れたことを受け取るリスナー。GestureDetector のコールバックには無い onUp を足します。
 */
public interface TouchListener
{
	/**
	 * 指が離れた (ACTION_UP) ときに呼ばれます。
	 */
	boolean onUp(MotionEvent e);
}
