/*
 * Bound to the first buy button; scrolls the purchase view to product index 5, skipping the call
 * while the activity or billing is null.
 */
package jp.co.sellenix.grisaia.gallery;

import android.view.View;

import jp.co.sellenix.androidlib.EngineCore;

class Option5ClickListener implements View.OnClickListener {

	final ProductListRefresher refresher;

	Option5ClickListener(final ProductListRefresher plr) {
		refresher = plr;
	}

	@Override
	public void onClick(final View v) {

		if ( (EngineCore.activity != null)
				&& (EngineCore.activity.billing != null) ) {

			refresher.purchaseFlow.setScrollY(5);
		}

	}

}
