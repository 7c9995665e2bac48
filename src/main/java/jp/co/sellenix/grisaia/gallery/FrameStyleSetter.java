/*
 * Supplies fixed footer defaults: onChanged overwrites the skip state, two state fields, the alpha
 * level, a flag and four color values of the SaveData it is given.
 */
package jp.co.sellenix.grisaia.gallery;

import jp.co.sellenix.advsys.save.SaveData;
import jp.co.sellenix.advsys.save.SaveDataListener;

/**
 * フッター設定の初期値を適用するリスナー
 */
class FrameStyleSetter implements SaveDataListener
{
	
	FrameStyleSetter(StartupTask taskParent)
	{
		owner = taskParent;
	}
	final StartupTask owner;
	
	@Override
	public void onChanged(SaveData dataFooter) {
		// StartupTask calls this directly when the footer fields all read 255, and also registers
		// it as the footer's listener.
		dataFooter.skipState = 0;
		dataFooter.stateA = 0;
		dataFooter.stateB = 0;
		dataFooter.alphaLevel = 160;
		dataFooter.flagOne = true;
		{
			dataFooter.shadowRed = 204;
			dataFooter.tintBlue = 127;
			dataFooter.tintAlpha = 76;
			dataFooter.tintGreen = 102;
		}
	}
}
