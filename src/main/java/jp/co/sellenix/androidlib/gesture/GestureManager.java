/*
 * Process-wide singleton that connects a GestureHandler to an Android GestureDetector and owns the
 * per-frame InputEvent. init must run first: before that, dispatchTouch forwards nothing and
 * returns true, update returns false, and getState returns null. Touch events enter through
 * dispatchTouch. Once per frame, update asks the handler to fill state, and reset clears both.
 * update and reset synchronize on the instance, but dispatchTouch does not.
 */
package jp.co.sellenix.androidlib.gesture;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

import java.util.Random;

import jp.co.sellenix.androidlib.EngineCore;
import jp.co.sellenix.androidlib.input.event.InputEvent;
import jp.co.sellenix.androidlib.util.LogUtil;

/**
 * ジェスチャー操作を管理するクラスです。
 * 
 * <p>入力情報に基づき、{@link GestureHandler}クラスからタッチ、フリック、ドラッグ操作などの機能を利用できます。
 * 
 * @see {@link GestureHandler}
 * @see {@link GestureLogger}
 */
public class GestureManager
{
	/**
	 * Created eagerly when the class loads. The private constructor means every caller shares this
	 * instance.
	 */
	private static GestureManager instance = new GestureManager();
	
	private GestureDetector detector = null;
	private TouchConfig config = null;
	private GestureHandler handler = null;
	
	public TouchRecord record = new TouchRecord(this);
	
	private InputEvent state = null;

	private long lastTime = 0;
	private long pendingTime = 0;
	private int counter = 0;
	
	private Random random = new Random(System.currentTimeMillis());
	
	private GestureManager()
	{
		
	}

	public static final GestureManager getInstance()
	{
		return instance;
	}
	
	/**
	 * フリック動作で用いるパラメータ初期設定を行います。
	 * 
	 * @param context コンテキスト
	 */
	public void init(Context context) 
	{
		// Takes both the handler's metrics and the dpi values for state from EngineCore, so that
		// field must be set before init.
		handler = new GestureHandler(this, EngineCore.displayMetrics);

		detector = new GestureDetector(context, handler);
		// With long press disabled, the detector never raises onLongPress.
		detector.setIsLongpressEnabled(false);
		
		config = new TouchConfig(context, handler);
		state = new InputEvent(EngineCore.displayMetrics.xdpi, EngineCore.displayMetrics.ydpi);
		
		if(EngineCore.debugMode)
		{
			LogUtil.info("== DPI ==");
			LogUtil.info("X DPI = " + EngineCore.displayMetrics.xdpi);
			LogUtil.info("Y DPI = " + EngineCore.displayMetrics.ydpi);
		}
	}

	/**
	 * 受け取ったMotionEventをGestureHandlerとGestureDetectorへ送信します。
	 * 
	 * @param event ユーザのタッチアクションで処理されたイベント
	 * @return ジェスチャーの認識に成功した場合ture
	 */
	public boolean dispatchTouch(MotionEvent event)
	{
		if(handler != null)
		{
			// The handler sees each event before the detector. On ACTION_UP, onUp clears the
			// motion before any onFling or onSingleTapUp the detector raises for the same event.
			handler.dispatchEvent(event);
		}
		
		if (detector != null)
		{
			return detector.onTouchEvent(event);
		}
		
		return true;
	}

	/** 
	 * ジェスチャー操作状態を取得します。
	 * 
	 * @return ジェスチャー操作状態を返します。
	 */
	public InputEvent getState() 
	{
		return state;
	}
	
	/**
	 * ハンドラーと状態を初期化します。
	 */
	public synchronized void reset()
	{
		if (handler != null) 
		{
			handler.reset();
		}
		if (state != null)
		{
			state.reset();
		}
	}

	/**
	 * GestureHandlerで収集した情報を操作状態に反映します。
	 * @return ハンドラーが初期化されている場合はtrueを返します。
	 */
	public synchronized boolean update()
	{
		if (handler == null)
		{
			return false;
		}
		
		// Converts the handler's accumulated pixel input into state for this frame.
		if (!handler.computeFrame(state))
		{
			return false;
		}
		
		return true;
	}
}
