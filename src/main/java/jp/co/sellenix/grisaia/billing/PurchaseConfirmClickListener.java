/*
 * Positive-button handler of the points confirmation dialog: it records the purchase of
 * GrisaiaActivity.productIds[billId] through the activity's billing object, the same call the
 * non-points mode makes directly.
 */
package jp.co.sellenix.grisaia.billing;

import android.content.DialogInterface;

import jp.co.sellenix.androidlib.EngineCore;
import jp.co.sellenix.grisaia.GrisaiaActivity;

class PurchaseConfirmClickListener implements DialogInterface.OnClickListener{
	PointPurchaseClickListener owner;
	PurchaseConfirmClickListener(PointPurchaseClickListener o){ owner = o; }
	@Override
	public void onClick(DialogInterface dialog, int which) {
		EngineCore.activity.billing.recordPurchase(GrisaiaActivity.productIds[BillingCheckEvent.billId]);
    }
}
