/*
 * Supplies do-nothing dialog lifecycle hooks, with createDialog returning null, so subclasses
 * override only the ones they need.
 */
package jp.co.talrovo.VAMarketLib.auth;

import android.app.Dialog;
import android.os.Bundle;

public abstract class DialogHost {
	public Dialog createDialog(int id, Bundle bundle) {
		return null;
	}
	public void prepareDialog(int id, Dialog dialog, Bundle bundle) {
	}
	public void pause () {
	}
	public void release () {
	}
	public void dismiss () {
	}
}
