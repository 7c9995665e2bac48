/*
 * Bridges the configuration list view to the saved system settings. onDownloadResult turns a
 * finished font download into a font choice on listView, and applyItems hides the list with an
 * animation, then copies every collected entry into the footer save data by label index and
 * applies it.
 */
package jp.co.sellenix.advsys.advconfig;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.animation.Animation;

import java.util.ArrayList;

import jp.co.sellenix.advsys.save.SaveData;
import jp.co.sellenix.advsys.save.SysSaveData;

public class ConfigController
{
	public ConfigListView listView;

	/**
	 * フォント管理画面からのイベント受理
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	public final void onDownloadResult(int requestCode, int resultCode, Intent data)
	{
		if(requestCode != 4)
			return;
		if ( resultCode != Activity.RESULT_OK)
			return;
		String item = data.getCharSequenceExtra("DOWNLOAD_FILE").toString();
		int i = 0;
		// Linear search for the downloaded name; if none matches, i ends equal to
		// fontFileNames.length and that value is passed on as the index.
		for ( i = 0; ConfigListView.fontFileNames.length > i; i++) {
			if (ConfigListView.fontFileNames[i].compareTo(item) == 0)
				break;
		}
		listView.onItemChosen(ConfigListView.getLabel(4), i);
	}

	public final void applyItems(Animation.AnimationListener listener)
	{
		Animation anim;
		anim = Animations.createAnimation();
		if (listener != null)
			anim.setAnimationListener(listener);
		listView.setAnimation(anim);
		listView.setVisibility(View.GONE);

		SaveData data = SysSaveData.getInstance().footer;
		ArrayList<ConfigItem> items = listView.collectEntries();
		for ( int i = 0;  i < items.size();  i ++) {
			ConfigItem item = items.get(i);
			int num = ConfigListView.indexOfLabel(item.key);
			int value = item.value;
			// Indices 5, 11 and unknown labels are skipped; 2 and 12 both write stateD, so when
			// both appear the later entry in the list wins.
			switch (num) {
			case 1:
				data.speedLevel = value;
				data.speedValue = data.levelToSpeed(data.speedLevel);
				break;
			case 2:
				data.stateD = value;
				break;
			case 3:
				data.tintAlpha = value;
				break;
			case 4:
				data.fontChoice = value;
				break;
			case 6:
				data.tintRed = value;
				break;
			case 7:
				data.tintGreen = value;
				break;
			case 8:
				data.tintBlue = value;
				break;
			case 9:
				data.shadowRed = value;
				break;
			case 10:
				data.shadowGreen = value;
				break;
			case 12:
				data.stateD = value;
				break;
			default:
				break;
			}
		}
		data.apply();
	}
}
