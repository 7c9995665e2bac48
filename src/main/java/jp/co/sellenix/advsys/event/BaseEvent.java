package jp.co.sellenix.advsys.event;

import jp.co.sellenix.advsys.AdvEngine;
import jp.co.sellenix.advsys.backup.SaveDataManager;
import jp.co.sellenix.androidlib.EngineCore;
import jp.co.sellenix.androidlib.graphics.Texture;
import jp.co.sellenix.androidlib.scene.BaseScene;
import jp.co.sellenix.androidlib.util.LogUtil;

/**
 * AdvEngine用にカスタマイズしたBaseSceneクラス。<br>
 * AdvEngineで呼び出し可能な専用関数などを含む
 * @see AdvEngine
 * @see BaseScene
 */
public abstract class BaseEvent extends BaseScene{
	/**
	 * スロット番号
	 */
	private int slotIndex = 0;
	/**
	 * テンポラリバッファ
	 */
	private int[] tempBuffer = new int[2];
	/**
	 * イベントマネージャ
	 */
	private EventManager manager = null;
	/**
	 * スロットデータ
	 */
	private int[] slotData = null;
	/**
	 * 実行中フラグ
	 */
	private boolean isActive = false;
	/**
	 * 実行完了フラグ
	 */
	private boolean isDone = false;
	/**
	 * ステージID
	 */
	private int stage = 0;
	
	/**
	 * コンストラクタ
	 */
	public BaseEvent() {
		super(null);
	}

	/**
	 * 値の取得
	 * @param valueId 値ID
	 * @return 値
	 */
	public final int queryValue(int valueId) {
		// Fallback when no manager or engine is bound: the layer minus 16.
		int query = getLayer() - 16;
		if (manager != null) {
			AdvEngine engine = manager.getOwner();
			if (engine != null) {
				query = engine.getValue(valueId);
			}
		}
		return query;
	}

	/**
	 * セーブデータをバイト配列に書き込む
	 * @param recordData 書き込み先のバイト配列
	 * @return サイズ
	 */
	public abstract int saveSize(byte[] recordData);
	
	/**
	 * ラベルの設定
	 * @param labelId ラベルID
	 * @param name  ラベル名
	 */
	public final void setLabel(int labelId, String name) {
		if (manager != null) {
			AdvEngine engine = manager.getOwner();
			if (engine != null) {
				engine.setLabel(labelId, name);
			}
		}
	}
	
	/**
	 * フラグの設定
	 * @param index フラグＩＤ
	 * @param value 設定値
	 */
	public final void setFlag(int index, boolean value) {
		if (manager != null) {
			AdvEngine engine = manager.getOwner();
			if (engine != null) {
				engine.setFlag(index, value);
			}
		}
	}
	
	/**
	 * バインド
	 * @param manager EventManager
	 * @param slotData スロットデータ
	 */
	public final void bind(EventManager manager, int[] slotData) {
		this.manager = manager;
		this.slotData = slotData;
	}
	
	/**
	 * 実行フラグを設定する
	 * @param flag 実行フラグ
	 */
	protected void setActive(boolean flag){
		// The first activation moves stage from 0 to 1. The first deactivation at stage 0 or 1
		// advances stage and sets isDone, even if no activation came before. Later calls only
		// change isActive.
		if (stage <= 0 && flag) {
			stage++;
		}
		if (stage <= 1 && !flag) {
			stage++;
			isDone = true; //end flag
		}
		isActive = flag;
	}
	
	/**
	 * 画面表示モードの設定
	 * @param enable_sound 設定値
	 * @param reset trueなら必要に応じて中断データを作成する
	 */
	public final void setScreenMode(boolean enable_sound, boolean reset) {
		// Only a real change posts message 10 and updates the flag. Suspend data is written only
		// when enabling with reset while the data is stale, and the stale mark is cleared so it is
		// written once.
		if (EngineCore.glFinishEnabled != enable_sound) {
			EngineCore.postEmptyMessage(10);
			EngineCore.glFinishEnabled = enable_sound;
			if (enable_sound && reset) {
				if (SaveDataManager.stale) {
					SaveDataManager.createSuspendData();
					SaveDataManager.stale = false;
				}
			}
		}
	}

	/**
	 * 初期化済かどうかを返す
	 * @return 初期化済ならばtrue
	 */
	public abstract boolean getInstance();
	
	/**
	 * テクスチャのロード
	 * @param tex テクスチャ
	 * @param path テクスチャファイルパス
	 * @return ロードが成功したら true
	 */
	public final boolean loadTexture(Texture tex, String path) {
		boolean result = false;
		if (tex != null && path != null) {
			tex.load(path);
			// Blocks this scene frame by frame until the texture is loaded or the scene stops
			// running. The result is false if the scene was cancelled meanwhile.
			while (!tex.isReady() && canContinue()) {
				yieldNode();
			}
			result = !shouldStop();
		} else {
			LogUtil.error("loadTextureBlock: Invalid Param!!");
		}
		return result;
	}
	
	/**
	 * ラベルの取得
	 * @param labelId ラベルID
	 * @return ラベル文字列
	 */
	public final String getLabel(int labelId) {
		String label = null;
		if (manager != null) {
			AdvEngine engine = manager.getOwner();
			if (engine != null) {
				label = engine.getLabel(labelId);
			}
		}
		return label;
	}
	
	/**
	 * 初期化
	 */
	public abstract void onInit();
	
	/**
	 * スキップ中かどうかを返す
	 * @return スキップ中ならtrue
	 */
	public boolean isSkipping() {
		boolean skipForced = false;
		if (manager != null) {
			AdvEngine engine = manager.getOwner();
			if (engine != null) {
				skipForced = engine.isSkipping();
			}
		}
		return skipForced;
	}
	
	/**
	 * スキップが強制されているかどうかを返す
	 * @return 強制されていればtrue
	 */
	protected boolean checkEngine() {
		boolean isSkipForced = false;
		if (manager != null) {
			AdvEngine engine = manager.getOwner();
			if (engine != null) {
				isSkipForced = engine.isSkipForced();
			}
		}
		return isSkipForced;
	}
	
	/**
	 * デフォルトIDを返す
	 * @return デフォルトID
	 */
	public final int getDefaultId() {
		return AdvEngine.getDefaultId();
	}
	
	/**
	 * 入力のロック状態を設定する
	 * @param lock trueでユーザー入力をロック、falseで解除
	 */
	public final void setInputLocked(boolean lock) {
		AdvEngine engine = getEngine();
		if (engine != null) {
			engine.getInput().setLocked(lock);
		}
	}
	
	/**
	 * ユーザー入力のロック状態を返す
	 * @return ユーザー入力がロックされている場合はtrue
	 */
	public final boolean isLocked() {
		final AdvEngine engine = getEngine();
		// With no engine bound, input is reported as locked.
		return (engine == null) ? true : engine.getInput().isLocked();
	}
	
	/**
	 * 入力状態のフラグ値を設定する
	 * @param value 設定値
	 */
	public final void setFlagValue(boolean value) {
		AdvEngine engine = getEngine();
		if (engine != null) {
			engine.getInput().setFlagValue(value);
		}
	}
	
	/**
	 * ロードする
	 * @param data バイト配列
	 * @return 成功したらtrue
	 */
	public abstract boolean load(byte[] data);

	/**
	 * 終了時処理
	 */
	public abstract void onFinish();
	
	/**
	 * オーバーライド<br>
	 * リセット
	 */
	@Override
	protected void execute() {
		// Order: clear state, onFinish, mark slot data[0] as 32768, then onInit. isDone and stage
		// are cleared again after onInit, but isActive is not, so an activation made during onInit
		// survives.
		isActive = false;
		isDone = false;
		stage = 0;
		
		onFinish();
		
		int[] data = getSlotData();
		if (data != null) {
			data[0] = 32768;
		}
		onInit();
		
		isDone = false;
		stage = 0;
	}
	
	/**
	 * バインドをクリアする
	 */
	public void clearBinding() {
		bind(null, null);
	}
	
	/**
	 * AdvEngineを返す
	 * @return AdvEngine
	 */
	public AdvEngine getEngine() {
		return manager == null ? null : manager.getOwner();
	}
	
	/**
	 * drawを有効にするかどうかの設定
	 * @param active drawを有効にするならtrue
	 */
	public final void setDisplay(boolean active) {
		// Same as setScreenMode with reset always true.
		if (EngineCore.glFinishEnabled != active) {
			EngineCore.postEmptyMessage(10);
			EngineCore.glFinishEnabled = active;
			if (active && SaveDataManager.stale) {
				SaveDataManager.createSuspendData();
				SaveDataManager.stale = false;
			}
		}
	}
	
	/**
	 * 実行完了かどうかを返す
	 * @return イベントが完了していればtrue
	 */
	public final boolean isFinished() {
		// True only after setActive(false) has set isDone and no activation followed.
		return !isActive && isDone;
	}
	
	/**
	 * スロットデータを返す
	 * @return スロットデータ
	 */
	protected int[] getSlotData() {
		return slotData;
	}
	
	/**
	 * オートモードかどうかを返す
	 * @return オートモードの場合true
	 */
	public final boolean isAutoMode() {
		final AdvEngine engine = getEngine();
		// With no engine bound, auto mode is reported as on.
		return (engine == null) ? true : engine.isAutoMode();
	}
	
	/**
	 * スキップ中でなければ1、スキップ中なら引数valueを返す
	 * @param value 値
	 * @return 結果の値
	 */
	public final int orDefault(int value) {
		// Returns 1 when not skipping, and value while skipping.
		return !isSkipping() ? 1 : value;
	}
	
	/**
	 * トリガーの送信
	 * @param triggerId トリガーID
	 */
	public final void sendTrigger(int triggerId) {
		if (manager != null) {
			AdvEngine engine = manager.getOwner();
			if (engine != null) {
				engine.sendTrigger(triggerId);
			}
		}
	}
}
