/*
 * Posted by BillingChecker every 250 ms in its second loop to call the owner's onBillingUpdate on
 * the UI thread.
 */
package jp.co.sellenix.androidlib.billing;

class RefreshTask implements Runnable {
	final BillingChecker checker;

	RefreshTask(BillingChecker checker) {
		this.checker = checker;
	}

	@Override
	public void run()
	{
		checker.owner.onBillingUpdate();
    }
}
