package jp.co.sellenix.grisaia.gallery;

import jp.co.sellenix.advsys.save.SaveData;
import jp.co.sellenix.advsys.save.SysSaveData;
import jp.co.sellenix.androidlib.EngineCore;
import jp.co.sellenix.androidlib.graphics.Sprite;
import jp.co.sellenix.androidlib.scene.BaseScene;
import jp.co.sellenix.androidlib.util.FocusNavigator;
import jp.co.sellenix.androidlib.util.LogUtil;

/**
 * Fades to a colour, plays a movie file, then fades to black.
 */
public class MovieScene extends BaseScene {
	/** ムービープレイヤー */
	private jp.co.sellenix.androidlib.movie.MoviePlayer movie = jp.co.sellenix.androidlib.movie.MoviePlayer.getInstance();
	/** 環境設定 */
	private SaveData settings = SysSaveData.getInstance().footer;
	/** フレームタイマー */
	private FocusNavigator frameTimer = null;
	/** ファイルパス */
	private String path = null;
	/** フェードカラー */
	private int fadeColor = 0;
	/** マスク用カラー */
	private int maskColor = 0;
	
	/**
	 * ムービー再生
	 */
	public MovieScene(BaseScene parent) {
		this(parent, EngineCore.sdDataPath + "op.mp4", 0, 0xffffff);
	}

	public MovieScene(BaseScene parent, String path, int fade, int mask) {
		super(parent);
		this.path = path;
		this.fadeColor = fade;
		this.maskColor = mask;
		init();
	}

	private void init() {
		frameTimer = new FocusNavigator();
	}

	/**
	 * ムービー再生
	 * @return 中断されていなければ true
	 */
	private boolean playMovie() {
		boolean rv = false;
		EngineCore.viewport.setClearColor(0, 0, 0);
		movie.showWindow();
		// Waits for the player view; an abort during the wait makes this return false.
		while (canContinue() && !movie.isViewVisible())
			yieldNode();
		rv = !shouldStop();
		return rv;
	}

	private void stopMovie() {
		movie.stopIfPlaying();
		EngineCore.glFinishOnDraw = false;
		movie.stopAndReset();
	}

	@Override
	protected void execute() {
		LogUtil.debug("ムービー再生開始");
		// The fade bar sits one layer below the scene's layer.
		final int layer = this.getLayer() - 1;
		// fadeColor is 0xRRGGBB, e.g. 0x336699 gives r 0x33, g 0x66, b 0x99.
		int b = fadeColor & 0xff;
		int g = (fadeColor & 0xff00) >> 8;
		int r = (fadeColor & 0xff0000) >> 16;
		Sprite bar = new Sprite();
		bar.initSize(EngineCore.viewport.getLogicalWidth(), EngineCore.viewport.getLogicalHeight(), layer);
		bar.setRgb(r, g, b);
		bar.setAlpha(0);
		bar.setEnabled(true);
		// 500 ms fade-in. i never reaches ms and the loop may stop early, so alpha is forced to
		// 255 afterwards.
		int ms = EngineCore.toFrameCount(500);
		for (int i = 0; i < ms && canContinue(); i++) {
			yieldNode();
			bar.setAlpha(i * 255 / ms);
		}
		bar.setAlpha(255);
		// The clear colour matches the bar so the area behind the movie keeps the fade colour.
		EngineCore.viewport.setClearColor(r, g, b);

		boolean finish = false;
		if (!playMovie()) {
			stopMovie();
			return;
		}
		// ms now holds the 1500 ms grace period: a press skips the movie only once n reaches it.
		ms = EngineCore.toFrameCount(1500);
		int state = 0;
		int log = 0, n = 0;
		while (canContinue() && !finish) {
			frameTimer.update();
			switch (state) {
			case 0:
				// An open failure skips straight to the fade-out.
				if (!movie.openFile(path)) {
					LogUtil.error("ファイルオープンに失敗 ["	+ path + "]");
					finish = true;
					break;
				}
				// An abort here leaves only the wait. The rest of this case still runs, and the
				// outer loop then ends because finish is set.
				while (canContinue() && !jp.co.sellenix.androidlib.movie.MoviePlayer.getInstance().isPrepared()) {
					yieldNode();
					if(shouldStop()){
						finish = true;
						break;
					}
				}
				// Stays true only while the movie runs; every exit path below sets it back to
				// false.
				EngineCore.glFinishOnDraw = true;
				EngineCore.postEmptyMessage(23);
				movie.setVolume(settings.tintBlue, settings.tintBlue);
				state = 1;
				log = 0;
				n = 0;
				break;

			case 1:
				if (log % 30 == 0 && EngineCore.debugMode) {
					LogUtil.info("再生ステータス" + movie.isPlaying() + " Time:" + movie.getCurrentPosition());
					log = 0;
				}
				if(movie.isCompleted()){
					// 再生完了
					LogUtil.info("ムービー再生完了");
					finish = true;
				}else{
					if (frameTimer.isActive() && n >= ms) {
						finish = true;
					}
				}
				break;
			}
			log++;
			// カウンタのあふれ防止
			if (++n >= 0x7ffffffe) {
				// Resetting n also restarts the skip grace period.
				log = 0;
				n = 0;
			}
			yieldNode();
			if (shouldStop()) {
				finish = true;
			}
		}
		// Fade-out to black over 1000 ms, with the same alpha ramp as the fade-in.
		movie.stopIfPlaying();
		EngineCore.glFinishOnDraw = false;
		bar.setRgb(0, 0, 0);
		bar.setAlpha(0);
		bar.setEnabled(true);
		ms = EngineCore.toFrameCount(1000);
		for (int i = 0; i < ms && canContinue(); i++) {
			yieldNode();
			bar.setAlpha(i * 255 / ms);
		}
		bar.setAlpha(255);
		EngineCore.viewport.setClearColor(0, 0, 0);
		EngineCore.postEmptyMessage(22);
		movie.stopAndReset();
		bar.close();
		// movie is null from here on, so execute must not run twice on one instance.
		movie = null;
	}
}
