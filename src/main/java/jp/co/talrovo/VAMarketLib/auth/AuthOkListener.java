/*
 * Handles the login form's OK button by having the owning dialog submit the entered credentials.
 */
package jp.co.talrovo.VAMarketLib.auth;

import android.content.DialogInterface;

class AuthOkListener implements DialogInterface.OnClickListener{
	final AuthDialog owner;
	AuthOkListener(AuthDialog owner) {
		this.owner = owner;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		owner.submitCredentials();
	}
}
