/*
 * On any broadcast it receives, marks the scene as not loaded and unregisters the activity's
 * screenReceiver; a failure to unregister is swallowed and printed only in debug mode.
 */
package jp.co.sellenix.androidlib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import jp.co.sellenix.androidlib.util.LogUtil;

class ScreenUnlockReceiver extends BroadcastReceiver {
	final Activity activity;
	ScreenUnlockReceiver(Activity a) { this.activity = a; }
	
	@Override
	public void onReceive(Context context, Intent intent) {
			LogUtil.debug("スクリーンロックが解除された");
			EngineCore.sceneLoaded = false;

			try {
				activity.unregisterReceiver(activity.screenReceiver);
			} catch (Exception e) {
				if (EngineCore.debugMode) {
					e.printStackTrace();
				}
			}
	}
}
