/*
 * Writes BillingCheckEvent.message into the product_name00 text view of the owner's overlay;
 * because it touches a view, it must run on the UI thread.
 */
package jp.co.sellenix.grisaia.billing;

import android.widget.TextView;

import jp.co.sellenix.gr1.R;

/**
 * 
 * 画面にメッセージを載せる Runnable
 *
 */
class ProductNameUpdater implements Runnable {
	BillingCheckEvent owner;
	ProductNameUpdater(BillingCheckEvent c){ owner = c; }
	@Override
	public void run(){
		TextView text2 = (TextView) owner.overlay.findViewById(R.id.product_name00);
		text2.setText(BillingCheckEvent.message);
	}
}
