/*
 * A SurfaceView that shows video from the shared MoviePlayer singleton, sizes itself to keep the
 * aspect ratio of the video or of the GL view, and hands every touch to GestureManager. On
 * construction it registers with the player. When its surface is created, it gives the holder back
 * to the player and has it reopen the last file. pausePlayback, resumePlayback and destroyPlayback
 * pass the lifecycle on to the player, and detach or reattach the LinearLayout that holds this
 * view inside the main FrameLayout.
 */
package jp.co.sellenix.androidlib.movie;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import jp.co.sellenix.androidlib.DeviceInfo;
import jp.co.sellenix.androidlib.EngineCore;
import jp.co.sellenix.androidlib.gesture.GestureManager;
import jp.co.sellenix.androidlib.util.LogUtil;

/** 動画を表示するView */
public class MovieSurfaceView extends SurfaceView implements
		android.view.SurfaceHolder.Callback {
	/**
	 * Every touch on this view is handed to this shared GestureManager, and its result is returned
	 * as the handled flag.
	 */
	public static GestureManager touchDispatcher = GestureManager
			.getInstance();

	/**
	 * Both stay -1 until the first surfaceChanged records the surface size; once both are set,
	 * onMeasure fits the video inside this box.
	 */
	public int videoWidth = -1, videoHeight = -1;

	/** シングルトンの動画プレーヤー */
	private static MoviePlayer player = MoviePlayer.getInstance();

	/** 配置してあるレイアウトを保持する */
	public LinearLayout parentLayout = null;

	/** メインのフレームレイアウトを保持する */
	public FrameLayout frameLayout = null;

	/** コンストラクタを何種類か用意 */
	public MovieSurfaceView(Context context) {
		super(context);
		init(context);
	}

	public MovieSurfaceView(Context context, AttributeSet attr) {
		super(context, attr);
		init(context);
	}

	/** 動画の再生の再開 */
	public void resumePlayback() {
		if (player != null) {
			if (frameLayout != null) {
				// SDK 7 以下では GL側のViewを表示状態に戻す
				if (DeviceInfo.getSdkVersion() <= 7
						&& EngineCore.glSurfaceView != null) {
					EngineCore.glSurfaceView.setVisibility(View.VISIBLE);
				}
				// The layout is removed before being added back, because addView throws if the
				// child still has a parent; after pausePlayback has removed it, the remove does
				// nothing.
				frameLayout.removeViewInLayout(parentLayout);
				frameLayout.addView(parentLayout);
			}

			LogUtil.debug("[MovieSurfaceView] onResume");
			player.resume();
		}
	}

	/** コンストラクタから呼ばれる初期化メソッド */
	public void init(Context context) {
		// SurfaceHolderの取得
		SurfaceHolder holder = getHolder();

		// コールバックのセット
		holder.addCallback(this);

		// Older platform versions need push buffers for a MediaPlayer display surface; newer ones
		// set this automatically.
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		// 動画プレイヤーとの関連付け
		player.attachView(this);
		LogUtil.debug("[MovieSurfaceView] Init Call");
	}

	// formに存在する FrameLayoutとsurfaceViewを埋め込んだLinearLayoutを保持する
	public void attachLayouts(FrameLayout frameLayout, LinearLayout linearLayout) {
		// LinearLayoutにフォーカス可能なViewがあることを通知する
		linearLayout.focusableViewAvailable(this);
		this.frameLayout = frameLayout;
		this.parentLayout = linearLayout;
	}

	/** 動画再生の一時停止 */
	public void pausePlayback() {
		if (player != null) {
			player.pause();
		}
		// removeViewInLayout detaches the layout without requesting a layout pass; resumePlayback
		// re-adds it with addView.
		if (frameLayout != null) {
			// 動画再生の一時停止時にLinearLayoutをFrameLayoutから外す
			frameLayout.removeViewInLayout(parentLayout);
		}

		LogUtil.debug("[MovieSurfaceView] onPause Call!!");
	}

	/** 動画再生の終了 */
	public void destroyPlayback() {
		if (player != null) {
			player.destroy();
		}
		// With both layouts dropped, later pause and resume calls skip the layout steps.
		frameLayout = null;
		parentLayout = null;
		LogUtil.debug("[MovieSurfaceView] onDestory Call!!");
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		LogUtil.debug("[MovieSurfaceView] onDetachedFromWindow");
	}

	/** 表示サイズを動画またはGL側のサイズに合わせて計算する */
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int viewScreenSizeW = videoWidth;
		int viewScreenSizeH = videoHeight;
		// The box from surfaceChanged is known, so the player's video is fitted inside it.
		// Example: a 1280 by 720 box and 800 by 480 video give a scale of 1.5, so 1200 by 720,
		// which fits the width. If the player has no height yet, the box size is used as is.
		if (viewScreenSizeW != -1 && viewScreenSizeH != -1) {
			int renderW = player.getVideoWidth();
			int renderH = player.getVideoHeight();
			if (renderH > 0) {
				float As = (float) videoHeight / renderH;
				viewScreenSizeW = (int) (renderW * As);
				viewScreenSizeH = (int) (renderH * As);

				// The height-based scale overflowed the box width, so scale by width instead.
				if (viewScreenSizeW > videoWidth) {
					As = (float) videoWidth / renderW;
					viewScreenSizeW = (int) (renderW * As);
					viewScreenSizeH = (int) (renderH * As);
				}
				LogUtil.debug("[MovieSurfaceView] onMeasure As[" + As + "]");
			}
			LogUtil.info("get success m_ViewScreenSizeW");
		} else {
			// スクリーンに対する表示領域を取得
			viewScreenSizeW = View.MeasureSpec
					.getSize(widthMeasureSpec);
			viewScreenSizeH = View.MeasureSpec
					.getSize(heightMeasureSpec);
			// 自前のGL側のViewサイズ情報を取得する
			int renderW = EngineCore.viewport.getLogicalWidth();
			int renderH = EngineCore.viewport.getLogicalHeight();

			int realScreenWidth = View.MeasureSpec.getSize(widthMeasureSpec);
			int realScreenHeight = View.MeasureSpec.getSize(heightMeasureSpec);

			// Example: a 1280 by 800 spec and an 800 by 480 GL logical size give 800/480 ≈ 1.667,
			// so 1333 by 800, which is too wide; rescaling by 1280/800 = 1.6 gives 1280 by 768.
			// With no logical height, the spec size is used.
			if (renderH > 0) {
				float As = (float) realScreenHeight / renderH;
				viewScreenSizeW = (int) (renderW * As);
				viewScreenSizeH = (int) (renderH * As);

				if (viewScreenSizeW > realScreenWidth) {
					As = (float) realScreenWidth / renderW;
					viewScreenSizeW = (int) (renderW * As);
					viewScreenSizeH = (int) (renderH * As);
				}
				LogUtil.debug("[MovieSurfaceView] onMeasure As[" + As + "]");
			}
			LogUtil.info("get failed m_ViewScreenSizeW");
		}

		LogUtil.info("setMeasuredDimension width : " + viewScreenSizeW
				+ " height : " + viewScreenSizeH);
		setMeasuredDimension(viewScreenSizeW, viewScreenSizeH);
		LogUtil.debug("[MovieSurfaceView] onMeasure WH["
				+ viewScreenSizeW + "*" + viewScreenSizeH + "]");
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return touchDispatcher.dispatchTouch(event);
	}

	@Override
	public void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		LogUtil.debug("[MovieSurfaceView] onWindowVisibilityChange "
				+ (visibility == View.VISIBLE ? "VISIBLE" : "INVISIBLE"));
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		// surfaceViewの大きさが変わることで通知
		if (videoWidth == -1 && videoHeight == -1) {
			videoWidth = width;
			videoHeight = height;
		}
		if (videoWidth == width && videoHeight > height) {
			videoHeight = height;
		}
		LogUtil.debug("[MovieSurfaceView] surfaceChanged Call!! wh["
				+ width
				+ "*"
				+ height
				+ "]"
				+ " "
				+ (getVisibility() == VISIBLE ? "表示" : "非表示"));
	}

	/**
	 * SurfaceViewが表示された際に呼ばれるメソッド<br>
	 * 動画プレーヤーとの再関連付けと再生の再開を行う。<br>
	 */
	@Override
	public void surfaceCreated(SurfaceHolder arg0) {
		LogUtil.debug("[MovieSurfaceView] SurfaceCreated Call!!" + this);
		// reattachView must come first, so the player has the holder when restartPlay reopens the
		// file.
		player.reattachView(MovieSurfaceView.this);
		player.restartPlay();
	}

	/**
	 * SurfaceViewが非表示になった時に呼ばれるメソッド<br>
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder arg0) {
		LogUtil.debug("[MovieSurfaceView] SurfaceDestroyed!" + this);
	}
}
