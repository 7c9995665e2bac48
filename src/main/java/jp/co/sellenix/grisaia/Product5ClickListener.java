/*
 * On click, passes productIds[5] to the activity's billing.recordPurchase, and does nothing while
 * billing is null.
 */
package jp.co.sellenix.grisaia;

import android.view.View;

class Product5ClickListener
implements View.OnClickListener
{
	final GrisaiaActivity activity;
	Product5ClickListener(GrisaiaActivity a)
	{
		activity = a;
	}

	@Override
	public void onClick(View view) {
		if(activity.billing != null)
		{
			activity.billing.recordPurchase(GrisaiaActivity.productIds[5]);
		}
	}
}
