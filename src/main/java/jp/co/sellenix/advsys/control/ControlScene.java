/*
 * Base class for the engine's scenes. All instances share one static map and a current key, so the
 * static helpers always act on the scene registered under currentKey. Integer.MIN_VALUE marks that
 * no scene has been chosen yet.
 */
package jp.co.sellenix.advsys.control;

import java.util.HashMap;
import java.util.Map;

import jp.co.sellenix.advsys.AdvEngine;
import jp.co.sellenix.androidlib.BackAction;
import jp.co.sellenix.androidlib.scene.BaseScene;

/**
 *ADVエンジンの基本処理シーン
 */
abstract public class ControlScene extends BaseScene implements BackAction {

	/** シーンマップ */
	private static Map scenes = new HashMap();

	/** 表示するシーンのキー値 */
	private static volatile int currentKey = Integer.MIN_VALUE;

	/**
	 * Returns false while the map is empty or no key has been set; otherwise it reads the current
	 * scene's flag.
	 */
	public static boolean isFlagSet() {
		if (scenes.isEmpty() || currentKey == Integer.MIN_VALUE) {
			return false;
		}
		return ((ControlScene) scenes.get(currentKey)).flag;
	}

	public static void clearFlag() {
		((ControlScene) scenes.get(currentKey)).flag = false;
	}

	public static ControlScene current() {
		return (ControlScene) scenes.get(currentKey);
	}

	private AdvEngine engine;

	public void setEngine(AdvEngine engine) {
		this.engine = engine;
	}

	protected ControlScene() {
		super(null);
	}

	private boolean flag;
}
