/*
 * Posted by BillingChecker after its first polling loop; on the UI thread it dismisses the owner's
 * progress dialog, if any, and clears the field.
 */
package jp.co.sellenix.androidlib.billing;

class DismissProgressTask implements Runnable {
	final BillingChecker checker;

	DismissProgressTask(BillingChecker checker) {
		this.checker = checker;
	}

	@Override
	public void run()
	{
		if (checker.owner.progressDialog != null) {
	    	checker.owner.progressDialog.dismiss();
	    	checker.owner.progressDialog = null;
	    }
	}
}
