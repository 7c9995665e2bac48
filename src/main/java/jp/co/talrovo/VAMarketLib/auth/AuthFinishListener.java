/*
 * Handles the error dialog's OK button by finishing the activity that owns the authentication
 * dialog.
 */
package jp.co.talrovo.VAMarketLib.auth;

import android.content.DialogInterface;

class AuthFinishListener implements DialogInterface.OnClickListener{
	final AuthDialog owner;
	AuthFinishListener(AuthDialog owner){
		this.owner = owner;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		owner.activity.finish();
	}
}
