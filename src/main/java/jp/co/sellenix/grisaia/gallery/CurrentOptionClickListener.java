/*
 * Scrolls the purchase view to the refresher's current PurchaseFlow product index on click, doing
 * nothing while the activity or its billing object is null.
 */
package jp.co.sellenix.grisaia.gallery;

import android.view.View;

import jp.co.sellenix.androidlib.EngineCore;

class CurrentOptionClickListener implements View.OnClickListener {

	final ProductListRefresher refresher;

	CurrentOptionClickListener(final ProductListRefresher plr) {
		refresher = plr;
	}

	@Override
	public void onClick(final View v) {

		if ( (EngineCore.activity != null)
				&& (EngineCore.activity.billing != null) ) {

			int currentIndex = refresher.purchaseFlow.productIndex;
			refresher.purchaseFlow.setScrollY(currentIndex);

		}

	}

}
