/*
 * Click handler of the purchase button wired by WebButtonSetup. With mode 2 it shows a points
 * dialog in BillingCheckEvent.cancelDialog: a shortage dialog when pointBalance is below
 * requiredPoints, otherwise a confirmation naming the product and the points left. With any other
 * mode it calls billing.recordPurchase at once for GrisaiaActivity.productIds[billId], which is
 * the same call PurchaseConfirmClickListener makes when the confirmation is accepted.
 */
package jp.co.sellenix.grisaia.billing;

import android.app.AlertDialog;
import android.content.res.Resources;
import android.view.View;

import jp.co.sellenix.androidlib.EngineCore;
import jp.co.sellenix.androidlib.billing.BillItem;
import jp.co.sellenix.gr1.R;
import jp.co.sellenix.grisaia.GrisaiaActivity;

/**
 * 「ポイントを購入する」を選択したときの
 * クリックリスナー
 */

class PointPurchaseClickListener implements View.OnClickListener{
	WebButtonSetup owner;
	/**
	 * Taken from WebButtonSetup's sceneIndex; only the value 2 selects the points dialogs.
	 */
	private final int mode;
	PointPurchaseClickListener(WebButtonSetup o, int index){ 
		owner = o;
		mode = index;
	}
	/**
	 * billingモジュールを決済呼び出しする。 確認ダイアログをだす。
	 */
	@Override
	public void onClick(View v) {
		// Without an activity or its billing object, the click does nothing.
		if (EngineCore.activity != null && EngineCore.activity.billing != null) {
			if(mode == 2){
				AlertDialog.Builder ab = new AlertDialog.Builder(EngineCore.activity);
				
				Resources res = EngineCore.context.getResources();
				// A points dialog still on screen is closed before the new one is stored in the
				// same field.
				if (BillingCheckEvent.cancelDialog != null) {
					BillingCheckEvent.cancelDialog.dismiss();
		        }
				BillingCheckEvent.cancelDialog = null;
				
				// Example: a balance of 300 and a requirement of 500 take this branch, which shows
				// 300, 500 and a deficit of 200.
				if(BillingCheckEvent.pointBalance < BillingCheckEvent.requiredPoints){
					BillingCheckEvent.cancelDialog = ab.setMessage(res.getText(R.string.check_pointneed) + 
							"\n 所有ポイント:"+BillingCheckEvent.pointBalance+
							"\n 消費ポイント:"+BillingCheckEvent.requiredPoints+
							"\n 不足ポイント:"+(BillingCheckEvent.requiredPoints-BillingCheckEvent.pointBalance)+
							"\n"+res.getText(R.string.check_pointneed2)
						)
				        .setCancelable(false)
				        .setPositiveButton("はい", new PointNeedHelpClickListener(this))
				        .setNegativeButton("いいえ", new PointCancelClickListener(this))
				        .create();
					BillingCheckEvent.cancelDialog.setOnDismissListener(new PointDialogDismissListener(this));
			        BillingCheckEvent.cancelDialog.show();
				}else{
					// The cost shown and subtracted in this dialog is the product's purchaseState;
					// a balance of 800 and a purchaseState of 500 show 300 remaining.
					BillItem product = EngineCore.activity.billing.getBillItem(GrisaiaActivity.productIds[BillingCheckEvent.billId]);
					BillingCheckEvent.cancelDialog = ab.setMessage("「"+((product!=null)? product.productId : "")+"」\n"+
							res.getText(R.string.check_dmunu_billing) + 
							"\n 所有ポイント:"+BillingCheckEvent.pointBalance+
							"\n 消費ポイント:"+product.purchaseState+
							"\n 残りポイント:"+(BillingCheckEvent.pointBalance-product.purchaseState))
				        .setCancelable(false)
				        .setPositiveButton("はい", new PurchaseConfirmClickListener(this))
				        .setNegativeButton("いいえ", new PurchaseCancelClickListener(this))
				        .create();
					BillingCheckEvent.cancelDialog.setOnDismissListener(new PurchaseDialogDismissListener(this));
					BillingCheckEvent.cancelDialog.show();
				}
			}else{
				EngineCore.activity.billing.recordPurchase(GrisaiaActivity.productIds[BillingCheckEvent.billId]);
			}
		}
	}
}
