/*
 * Records a purchase through the activity's billing object for the product whose index was given
 * at construction, looking up its ID in GrisaiaActivity.productIds.
 */
package jp.co.sellenix.grisaia.gallery;

import android.content.DialogInterface;

import jp.co.sellenix.androidlib.EngineCore;
import jp.co.sellenix.grisaia.GrisaiaActivity;

class ConsumeProductClickListener implements DialogInterface.OnClickListener {

	/**
	 * Must be a valid index into GrisaiaActivity.productIds.
	 */
	private final int productIndex;

	ConsumeProductClickListener(final PurchaseFlow pf, int productIdx) {

		productIndex = productIdx;

	}

	@Override
	public void onClick(final DialogInterface dialog, final int whichButton) {

		EngineCore.activity.billing.recordPurchase(GrisaiaActivity.productIds[productIndex]);

	}

}
