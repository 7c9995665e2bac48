/*
 * Handles the login form's cancel button by having the owning dialog show a cancellation error.
 */
package jp.co.talrovo.VAMarketLib.auth;

import android.content.DialogInterface;

class AuthCancelListener implements DialogInterface.OnClickListener{
	final AuthDialog owner;
	AuthCancelListener(AuthDialog owner){
		this.owner = owner;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		owner.showCancelled();
	} 
}
