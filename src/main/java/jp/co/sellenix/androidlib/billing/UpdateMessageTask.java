/*
 * Replaces the open message dialog's text with the accumulated shared message on the UI thread;
 * the null check covers a dialog closed between posting and running.
 */
package jp.co.sellenix.androidlib.billing;

class UpdateMessageTask implements Runnable {
	final BillingPollThread pollThread;

	UpdateMessageTask(BillingPollThread pollThread) {
		this.pollThread = pollThread;
	}

	@Override
	public void run() {

		// 実行時にはダイアログが閉じられている場合がある
		if( pollThread.dialog != null )
		{
			pollThread.dialog.setMessage( BillingPollThread.message );
		}
    }
}
