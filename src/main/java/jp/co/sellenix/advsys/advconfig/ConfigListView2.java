/*
 * ListView holding its Activity; the font and seek bar dialogs report picks through onItemChosen,
 * which is empty here, and start activities through getActivity.
 */
package jp.co.sellenix.advsys.advconfig;

import android.app.Activity;
import android.widget.ListView;

public class ConfigListView2 extends ListView
{
	protected Activity activity;

	public int mode = 4;
	
	public ConfigListView2(Activity activity) {
		super(activity);
		this.activity = activity;
	}

	
	public void onItemChosen(String key, int index) {
		
	}
	
	
	public Activity getActivity() {
		return activity;
	}
}
