/*
 * Empty cancel listener attached to the exit dialog, which is built non-cancelable so the back key
 * cannot cancel it.
 */
package jp.co.sellenix.grisaia.billing;

import android.content.DialogInterface;

class ExitDialogCancelListener implements DialogInterface.OnCancelListener{
	final ExitDialogRunnable owner;
	ExitDialogCancelListener(ExitDialogRunnable paramExitDialogRunnable){
		this.owner = paramExitDialogRunnable;
	}
	 public void onCancel(DialogInterface paramDialogInterface){
		 
	 }
}
