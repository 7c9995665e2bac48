/*
 * Base for settings pages that run as scenes: execute is fixed to call the subclass's mainLoop,
 * and the public begin methods wrap the abstract load, create and release hooks. beginLoad and
 * beginRelease empty the shared ticker widget list before delegating, so widgets from an earlier
 * build do not survive a reload or a release. setLevel records the alpha level before passing it
 * to applyAlpha, so subclasses can read it back with getLevel when they create sprites later.
 */
package jp.co.sellenix.advsys.advconfig.settings;

import jp.co.sellenix.androidlib.scene.BaseScene;
import jp.co.sellenix.androidlib.ui.widget.WidgetList;

/**
 * 各設定ページ画面が継承する基底クラスです.
 */
public abstract class ConfigPage extends BaseScene {
	protected WidgetList ticker = new WidgetList();
	private int level = 0;

	/**
	 * インスタンスを構築します.
	 *
	 * @param parent 親シーンを指定します。
	 */
	public ConfigPage(BaseScene parent) {
		super(parent);
	}

	/**
	 * キー操作に追従するアニメーションループです.
	 */
	protected abstract void mainLoop();

	@Override
	protected final void execute() {
		this.mainLoop();
	}
	/**
	 * 透明度を設定します.
	 * @param value 透過値.
	 */
	protected abstract void applyAlpha(int value);

	/**
	 * 透明度を設定します.
	 * @param value 透明度
	 */
	public final void setLevel(int value) {
		level = value;
		applyAlpha(value);
	}

	protected abstract void updateSliders();

	public final int getLevel() {
		return level;
	}

	/**
	 * このクラスで使用する画像リソースをロードします.<br>
	 */
	protected abstract boolean loadAssets();

	public final boolean beginLoad() {
		ticker.releaseAll();
		return loadAssets();
	}

	/**
	 * スプライトオブジェクトを生成します.<br>
	 */
	protected abstract boolean createSprites();

	public final boolean beginCreate() {
		return createSprites();
	}

	/**
	 * 所有するスプライトオブジェクトを解放します.<br>
	 */
	protected abstract void releaseSprites();

	public final void beginRelease() {
		ticker.releaseAll();
		releaseSprites();
	}
}
