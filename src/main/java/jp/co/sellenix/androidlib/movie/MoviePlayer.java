/*
 * Plays a video file into a SurfaceView through one shared MediaPlayer held by an eagerly created
 * singleton. MovieSurfaceView attaches itself, and the SurfaceHolder callbacks supply or clear the
 * holder. openFile prepares a file synchronously; when no holder exists yet, it only records the
 * path, and restartPlay reopens that path once a surface is created. Playback is started only from
 * onPrepared or onVideoSizeChanged, once the player is prepared and the reported size is exactly
 * 800 by 480. pause saves the position in a static field, so a later reopen of the same path seeks
 * back to it, and view visibility changes are posted to the handler as small task objects.
 */
package jp.co.sellenix.androidlib.movie;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.io.IOException;
import java.util.HashMap;

import jp.co.sellenix.androidlib.EngineCore;
import jp.co.sellenix.androidlib.util.LogUtil;

public class MoviePlayer implements MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener,
		MediaPlayer.OnVideoSizeChangedListener, SurfaceHolder.Callback {

	int pendingState;

	/** ビデオ横の大きさ保持 */
	private int videoWidth = 0;

	/** ビデオ縦の大きさ保持 */
	private int videoHeight = 0;

	/** サーフェイスホルダー */
	private SurfaceHolder surfaceHolder = null;

	/**
	 * Package-visible so posted window tasks such as OpenWindowTask can reach the view. destroy
	 * clears it, which stops further posts.
	 */
	SurfaceView surfaceView = null;

	private MediaPlayer mediaPlayer = null;
	/**
	 * Bound to the thread that loads this class and creates the singleton; reattachView replaces
	 * it with one bound to that method's calling thread.
	 */
	private Handler handler = new Handler();

	/** ビデオサイズが確定しているかのフラグ */
	private boolean videoSizeKnown = true;
	private boolean prepared = false;
	private boolean completed = false;
	private boolean playing = false;

	/** 動画の再開位置 */
	private static int resumePosition = -1;

	/** 再開位置へシーク済みで再生を再開するかのフラグ */
	private boolean resumeFlag = false;
	/**
	 * Static like resumePosition, so the last opened path outlives any one view; restartPlay
	 * reopens it.
	 */
	private static String lastPath = new String();

	/** サイズ許容範囲 */
	private static int defaultWidth = 800;
	/**
	 * Together with defaultWidth, this is the only frame size isDefaultSize accepts, so only 800
	 * by 480 video ever starts playing.
	 */
	private static int defaultHeight = 480;

	/** 音量初期化 */
	private int leftVolume = 100;
	/**
	 * Both volumes are kept as percentages from 0 to 100 and are divided by 100 when handed to
	 * MediaPlayer.setVolume.
	 */
	private int rightVolume = 100;

	/** エラーメッセージのマップ */
	private static HashMap errorMessages = new HashMap();
	static {
		// Keys are autoboxed Integer codes, which match the autoboxed what value looked up in
		// onError.
		errorMessages.put(MediaPlayer.MEDIA_ERROR_UNKNOWN,
				"Media Error Unknown");
		errorMessages.put(MediaPlayer.MEDIA_ERROR_SERVER_DIED,
				"Media Error Server Died");
		errorMessages.put(MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK,
				"MediaError Not Valid for Progressive Playback");
	}

	// 排他制御用オブジェクト
	public Object lock = new Object();
	public int counter = 0;

	/** シングルトンインスタンス */
	private static MoviePlayer instance = new MoviePlayer();

	/**
	 * 外部からのインスタンス生成を困難に
	 */
	private MoviePlayer() {
	}

	/**
	 * インスタンスの取得
	 * 
	 * @return movieplayerのインスタンス
	 */
	public static MoviePlayer getInstance() {
		return instance;
	}

	/**
	 * The 動画プレーヤーのリソースを開放する
	 */
	private void releasePlayer() {
		// Stops before releasing if still playing, then nulls the field even if it was already
		// null, so later calls create a new player or skip work.
		synchronized (lock) {
			if (mediaPlayer != null) {
				if (mediaPlayer.isPlaying())
					mediaPlayer.stop();
				mediaPlayer.release();
			}
			mediaPlayer = null;
		}
	}

	/**
	 * 動画プレーヤーの各ステータスをリセット
	 */
	private void resetState() {
		// With videoSizeKnown false, playback waits for a fresh size report before starting.
		videoWidth = 0;
		videoHeight = 0;
		prepared = false;
		videoSizeKnown = false;
	}

	private void postShowWindow() {
		// Skipped after destroy has nulled surfaceView.
		if (surfaceView != null && handler != null)
			handler.post(new ShowSurfaceTask(this));
	}

	/**
	 * 停止とステート変更の実行
	 */
	private void stopPlayback() {
		// Unlike stopAndReset, this leaves resumePosition and the playing flags alone, so pause
		// can keep the position it saved.
		releasePlayer();
		resetState();
		if (surfaceView != null && handler != null)
			handler.post(new HideSurfaceTask(this));
	}

	/**
	 * 動画プレーヤーの開始
	 */
	private void startPlayback() {
		synchronized (lock) {
			if (surfaceView == null) {
				LogUtil.error("[MoveiPlayer] Viewが設定されていません");
				return;
			} else if (surfaceView.getVisibility() == View.INVISIBLE) {
				LogUtil.debug("[MoviePlayer] Viewが表示されていない");
			}

			if (surfaceHolder == null) {
				LogUtil.error("[MoviePlayer] SurfaceHolderが設定されてません "
						+ playing);
				return;
			}
			// Sizes the surface buffer to the accepted video size, which is 800 by 480 when this
			// is reached from the size callbacks.
			surfaceHolder.setFixedSize(videoWidth, videoHeight);
			surfaceHolder.setKeepScreenOn(true);
			// Skipped if already playing. Once started, the saved position and the resume flags
			// are cleared, because any pending seek has been used.
			if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
				mediaPlayer.setVolume(((float) leftVolume / 100.0f) * 1.0f,
						((float) rightVolume / 100.0f) * 1.0f);
				mediaPlayer.start();
				resumePosition = -1;
				completed = false;
				resumeFlag = false;
				playing = true;
			}

		}

	}

	public void setPendingState(int aState) {
		// Set before posting, so SetBackgroundTask reads the new value when it runs.
		pendingState = aState;
		handler.post(new SetBackgroundTask(this));
	}

	/**
	 * 音量のセットを行う
	 */
	public void setVolume(int l, int r) {
		// Maps input from 0 to 255 onto a 0 to 100 percentage, truncating: 128 gives 50, 255 gives
		// 100, 300 gives 117 and is clamped to 100, and negative values clamp to 0.
		int ntL = (int) (((float) l / 255) * 100);
		int ntR = (int) (((float) r / 255) * 100);
		if (ntL < 0)
			ntL = 0;
		if (ntR < 0)
			ntR = 0;
		if (ntL > 100)
			ntL = 100;
		if (ntR > 100)
			ntR = 100;

		synchronized (lock) {
			// Pushes the change to the player only when a value actually differs.
			if (leftVolume != ntL || rightVolume != ntR) {
				leftVolume = ntL;
				rightVolume = ntR;
				// ここに再生状態にあるなら音量の変更命令を出す必要あり
				if (mediaPlayer != null)
					mediaPlayer.setVolume(
							((float) leftVolume / 100.0f) * 1.0f,
							((float) rightVolume / 100.0f) * 1.0f);
			}
		}
	}

	/**
	 * 実行時にViewとの関連づけを行う
	 * 
	 * @param v
	 *            MovieSurfaceView
	 */
	public void attachView(SurfaceView v) {
		// The holder stays null until surfaceCreated or surfaceChanged supplies it, so openFile
		// only records the path until then.
		SurfaceHolder holder = v.getHolder();
		holder.addCallback(this);
		surfaceHolder = null;
		surfaceView = v;
	}

	/**
	 * 指定したファイルを開き、再生準備を行う。
	 * 
	 * @param path
	 *            動画ファイルパス
	 * @return エラー時: false 以外: true
	 */
	public boolean openFile(String path) {
		LogUtil.debug("[MoviePlayer] Open File:" + path);

		// ファイルを開く時に再生を止める
		stopIfPlaying();
		synchronized (lock) {
			// インスタンスがないときのみ生成
			if (mediaPlayer == null) {
				mediaPlayer = new MediaPlayer();
			}

			// 各種フラグの初期化
			prepared = false;
			mediaPlayer.setDisplay(null);
			// reset returns a reused player to its idle state, so setDataSource can be called
			// again.
			mediaPlayer.reset();
			mediaPlayer.setOnVideoSizeChangedListener(this);
			mediaPlayer.setOnCompletionListener(this);
			mediaPlayer.setOnPreparedListener(this);
			mediaPlayer.setOnErrorListener(this);

			// holderがまだ作られてない時
			if (surfaceHolder == null) {
				// Deferred open: the path is kept, resumePosition is set to 0 as a marker, and
				// true is returned. restartPlay reopens the path once a surface exists.
				LogUtil.error("[MoviePlayer] SurfaceHolder null!!");
				lastPath = path;
				resumePosition = 0;
				return true;
			}

			// A different file drops any saved position, so it is not applied to the wrong video.
			// Example: pause saved 12000 for a.mp4, then openFile(b.mp4) clears it to -1.
			if (path.compareTo(lastPath) != 0)
				resumePosition = -1;

			try {
				mediaPlayer.setDataSource(path);
			} catch (IOException e) {
				LogUtil.error("[MoviePlayer] Open Error!! File:" + path + " ["
						+ e.getMessage() + "] error:" + e);
				return false;
			}

			// prepare is synchronous, so this blocks until the file is ready or throws.
			try {
				// 再生先の設定
				mediaPlayer.setDisplay(surfaceHolder);
				// バッファリングの準備
				mediaPlayer.prepare();
			} catch (IOException e) {
				LogUtil.error("[MoviePlayer] Open Error!!" + e.getMessage()
						+ " error:" + e);
				return false;
			}
			// 再生時のストリームタイプの指定
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			// The size counts as unknown until onPrepared or onVideoSizeChanged reports 800 by
			// 480.
			videoSizeKnown = false;

			playing = false;
			completed = false;
			resumeFlag = false;

			// Seeks to a saved position, and resumeFlag marks that seek, so pause keeps the
			// position even if playback has not started yet.
			if (resumePosition != -1) {
				mediaPlayer.seekTo(resumePosition);
				playing = true;
				resumeFlag = true;
			}

			lastPath = path;
			LogUtil.info("[MoviePlayer] Open MovieSize["
					+ mediaPlayer.getVideoWidth() + " * "
					+ mediaPlayer.getVideoHeight() + "] time["
					+ mediaPlayer.getDuration() / 1000 + "s]");
		}
		return true;
	}

	/**
	 * 復帰時にSurfaceViewと再び関連づけを行う
	 * 
	 * @param view
	 *            MovieSurfaceView
	 */
	public void reattachView(SurfaceView view) {
		SurfaceHolder holder = view.getHolder();
		holder.addCallback(this);
		// Unlike attachView, this adopts the holder at once, so the restartPlay call that follows
		// can open the file.
		this.surfaceHolder = holder;
		LogUtil.error("holder ReInit!! View[" + view + "]");
		this.surfaceView = view;
		// A fresh Handler bound to the calling thread replaces the old one for all later posts.
		handler = new Handler();
	}

	/** ビデオの表示ステータスを調べる true:表示 flase:非表示 */
	public boolean isViewVisible() {
		if (surfaceView == null)
			return false;
		if (handler == null)
			return false;
		return surfaceView.getVisibility() == View.VISIBLE;
	}

	/**
	 * 渡された値が、固定の指定サイズと同じかを調べる
	 * 
	 * @param w
	 *            横サイズ
	 * @param h
	 *            縦サイズ
	 * @return true:指定と同じ or false:指定と違う
	 */
	public boolean isDefaultSize(int w, int h) {

		if (w != defaultWidth || h != defaultHeight) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * 再生準備が完了しているかを返す
	 * 
	 * @return
	 */
	public boolean isPrepared() {
		return prepared;
	}

	public boolean showWindow() {
		// Returns false without posting when no view or handler is set.
		if (surfaceView == null || handler == null) {
			return false;
		} else {
			handler.post(new OpenWindowTask(this));
			return true;
		}
	}

	public void stopAndReset() {
		stopPlayback();
		// Unlike pause, this also forgets the saved position, so the next open of the same file
		// starts from the beginning.
		resumePosition = -1;
		playing = false;
		resumeFlag = false;
	}

	public int getVideoWidth() {
		return videoWidth;
	}

	public int getVideoHeight() {
		return videoHeight;
	}

	public boolean isPlaying() {
		// While a player exists, its own state is reported; otherwise the last value of the
		// playing flag is returned.
		synchronized (lock) {
			if (mediaPlayer != null) {
				return mediaPlayer.isPlaying();
			}
		}
		return playing;
	}

	public boolean isCompleted() {
		return completed;
	}

	public int getCurrentPosition() {
		synchronized (lock) {
			// Returns 0 when no player exists.
			return mediaPlayer != null ? mediaPlayer.getCurrentPosition() : 0;
		}
	}

	public void stopIfPlaying() {
		synchronized (lock) {
			// Resume state is cleared only when something was actually playing, but playing is
			// cleared in every case.
			if (mediaPlayer != null && mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
				resumeFlag = false;
				resumePosition = -1;
			}
			playing = false;
		}
	}

	/** 再開位置があれば最後に開いた動画を開き直す */
	public void restartPlay() {
		// -1 means there is no saved position, so nothing is reopened.
		if (resumePosition != -1) {
			LogUtil.info("[MoviePlayer] onRestartPlay 再開[" + resumePosition
					+ "ms]");
			if (!"".equals(lastPath)) {
				// 0 is the deferred-open marker from openFile; turning it into -1 makes the reopen
				// start from the beginning with no seek. Example: openFile(p) before any surface
				// sets 0, then surfaceCreated calls this and p opens normally.
				if (resumePosition == 0)
					resumePosition = -1;
				if (openFile(lastPath)) {
					surfaceHolder.setFixedSize(videoWidth, videoHeight);
				}
			}
		}
	}

	public void resume() {
		// Acts only when a position is saved: it shows the surface via ShowSurfaceTask and sets
		// EngineCore.glFinishOnDraw, which pause clears.
		if (resumePosition != -1) {
			postShowWindow();
			LogUtil.info("[MoviePlayer] onResume call [" + resumePosition
					+ "ms] PlayFlag:" + playing);
			EngineCore.glFinishOnDraw = true;
		}
	}

	/** １．再生している場合は再生ポイントの保持。２．プレイヤーの停止 */
	public void pause() {
		if (mediaPlayer != null) {
			// resumePositionに一時停止位置を記憶
			if (mediaPlayer.isPlaying()) {
				resumePosition = mediaPlayer.getCurrentPosition();
				LogUtil.info("[MoviePlayer] onPause再生再開ポイント["
						+ resumePosition + "ms]");
			} else if (!resumeFlag) {
				resumePosition = -1;
			}
			mediaPlayer.stop();
			EngineCore.glFinishOnDraw = false;
		}
		// Runs even when there is no player: it releases and posts HideSurfaceTask, and
		// resumePosition survives.
		stopPlayback();
	}

	public void destroy() {
		releasePlayer();
		resetState();
		playing = false;
		// Sets completed true and drops surfaceView, so no window tasks are posted until a view is
		// attached again. resumePosition and lastPath are kept.
		completed = true;
		resumeFlag = false;
		surfaceView = null;
		LogUtil.info("[MoviePlayer] onDestroy Call");
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		LogUtil.debug("[MoviePlayer] 再生完了が呼ばれた");
		// Hides the view through HideSurfaceQuietTask before marking completion and releasing the
		// player.
		if (surfaceView != null && handler != null)
			handler.post(new HideSurfaceQuietTask(this));
		completed = true;
		playing = false;
		resumeFlag = false;
		releasePlayer();
		resetState();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		if (errorMessages.containsKey(what)) {
			LogUtil.error("[MoviePlayer] Error:" + (String)errorMessages.get(what)
					 + " Code["+ what + "," + extra + "]");
		} else {
			LogUtil.error("[MoviePlayer] Error: Code[" + what + "," + extra + "]");
		}
		releasePlayer();
		resetState();
		completed = false;
		playing = false;
		// Unlike onCompletion, this also forgets the saved position.
		resumePosition = -1;
		resumeFlag = false;
		prepared = false;
		if (surfaceView != null && handler != null)
			handler.post(new HideSurfaceSilentTask(this));
		// Returning true marks the error as handled, so MediaPlayer does not go on to call
		// onCompletion.
		return true;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		LogUtil.debug("[MoviePlayer] ロードと再生準備完了 " + mp);
		videoWidth = mp.getVideoWidth();
		videoHeight = mp.getVideoHeight();
		// A 0 by 0 size means it is not known yet and is left to onVideoSizeChanged.
		if (videoWidth != 0 && videoHeight != 0)
			videoSizeKnown = true;

		// Example: 1280 by 720 is zeroed here and never starts playback, while 800 by 480 starts
		// it at once.
		if (!isDefaultSize(videoWidth, videoHeight)) {
			videoWidth = 0;
			videoHeight = 0;
			videoSizeKnown = false;
		}
		prepared = true;
		if (prepared && videoSizeKnown) {
			LogUtil.debug("[MoviePlayer] startVideo["
					+ videoWidth + "," + videoHeight + "]");
			startPlayback();
		}
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		if (width == 0 || height == 0) {
			LogUtil.debug("invalid video width(" + width + ") or height("
					+ height + ")");
		} else if (!isDefaultSize(width, height)) {
			LogUtil.debug("unKown Size video width(" + width + ") or height("
					+ height + ")");
		} else {
			videoSizeKnown = true;
			videoWidth = width;
			videoHeight = height;
			LogUtil.debug("[MoviePlayer] onVideoSizeChanged ["
					+ width + "," + height + "]");
			// Starts only if onPrepared has already run; otherwise onPrepared starts playback when
			// it sees the same size.
			if (prepared && videoSizeKnown) {
				LogUtil.debug("[MoviePlayer] PlayMovie"
						+ width + "," + height);
				startPlayback();
			}
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		LogUtil.debug("[MoviePlayer] surfaceChanged called [" + format
				+ "]wh[" + width + "," + height + "]");
		synchronized (lock) {
			// The holder is adopted here only while a player exists; surfaceCreated sets it in
			// every case.
			if (mediaPlayer != null) {
				surfaceHolder = holder;
				LogUtil.error("[MoviePlayer] holder surfaceChanged!!");
				surfaceHolder.setFixedSize(videoWidth, videoHeight);
			}
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		LogUtil.debug("[MoviePlayer] surfaceCreated called");
		synchronized (lock) {
			surfaceHolder = holder;
			LogUtil.error("[MoviePlayer]holder surfaceCreated!!");
		}
		// Must run after the holder is set, because openFile only defers while there is none.
		this.restartPlay();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		LogUtil.debug("[MoviePlayer] surfaceDestroyed called");
		// Clears the holder, so later openFile calls defer until a surface is created again.
		holder.removeCallback(this);
		surfaceHolder = null;
	}
}
