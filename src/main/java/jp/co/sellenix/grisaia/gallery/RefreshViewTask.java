package jp.co.sellenix.grisaia.gallery;

/**
 * A {@link Runnable} that re-binds the purchase option buttons.
 */
class RefreshViewTask implements Runnable {

	final PurchaseFlow purchaseFlow;

	RefreshViewTask(final PurchaseFlow pf) {
		purchaseFlow = pf;
	}

	@Override
	public void run() {

		// The content view is read when the task runs, not when it is built.
		purchaseFlow.updateButtons(purchaseFlow.contentView);

	}

}
