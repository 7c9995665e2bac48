/*
 * A TaskConfig for the CG gallery that sets its text mode to AudioScope.ALL and starts hidden
 * until made visible.
 */
package jp.co.sellenix.grisaia.gallery;

import jp.co.sellenix.advsys.advconfig.settings.AudioScope;
import jp.co.sellenix.advsys.advconfig.settings.TaskConfig;
import jp.co.sellenix.androidlib.scene.BaseScene;

/**
 * CGギャラリーコンフィグ画面
 *
 */
public class CgConfig extends TaskConfig {

	public CgConfig(BaseScene parent) {
		super(parent);
		
        setTextMode(AudioScope.ALL);
        setVisible(false);
	}
}
