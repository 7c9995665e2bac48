/*
 * Rebinds the purchase view on the given PurchaseFlow's contentView. With productIndex 100, the
 * two buy buttons scroll to products 5 and 6 and those labels are filled, using billing data when
 * forced is 2; otherwise only the single label and button1 are set.
 */
package jp.co.sellenix.grisaia.gallery;

import android.widget.Button;
import android.widget.TextView;

import jp.co.sellenix.androidlib.EngineCore;
import jp.co.sellenix.androidlib.billing.BillItem;
import jp.co.sellenix.gr1.R;
import jp.co.sellenix.grisaia.GrisaiaActivity;

class ProductListRefresher implements Runnable {

	final PurchaseFlow purchaseFlow;

	/**
	 * Only the value 2 changes behaviour; any other value shows the plain product names.
	 */
	private final int forced;

	ProductListRefresher(final PurchaseFlow pf, int force) {

		purchaseFlow = pf;
		forced = force;

	}

	@Override
	public void run() {

		Button productView;

		productView = (Button) purchaseFlow.contentView.findViewById(R.id.onecon_webbutton);
		productView.setOnClickListener(new OpenBrowserPromptClickListener(this));
		productView.setEnabled(true);

		// 100 selects the multi-product layout; any other index uses the single-product layout.
		if (purchaseFlow.productIndex == 100) {
			// All products

			// Buttons
			Button purchaseView;

			purchaseView = (Button) purchaseFlow.contentView
					.findViewById(GrisaiaActivity.buyButtonIds[0]);
			purchaseView.setOnClickListener(new Option5ClickListener(this));
			purchaseView.setEnabled(false);

			purchaseView = (Button) purchaseFlow.contentView
					.findViewById(GrisaiaActivity.buyButtonIds[1]);
			purchaseView.setOnClickListener(new Option6ClickListener(this));
			purchaseView.setEnabled(false);

			// Non-interactive text

			for (int i = 5; i < 7; ++i) {

				CharSequence itemText = EngineCore.activity.getText(GrisaiaActivity.productNameIds[i]);
				// Overwrites the shared pointMessage on each pass, so after the loop it holds the
				// name for index 6.
				PurchaseFlow.pointMessage = itemText.toString();

				TextView itemView = (TextView) purchaseFlow.contentView.findViewById(purchaseFlow.productNameViewIds[i]);


				// Skips indexes whose label view is absent from the layout.
				if (itemView != null) {

					if (forced == 2) {
						// Forced display

						// Query billing service
						BillItem inven = EngineCore.activity.billing.getBillItem(GrisaiaActivity.productIds[i]);
						// Falls back to the plain name when the billing service has no item for
						// this product.
						if (inven != null) {
							itemView.setText(inven.productId + "  必要ポイント[ " + inven.purchaseState + " ]");
						}
						else {
							itemView.setText(PurchaseFlow.pointMessage);
						}
					}
					else {
						// Normal display
						itemView.setText(PurchaseFlow.pointMessage);
					}

				}

			}

		}
		else {
			// Single option

			((TextView) purchaseFlow.contentView.findViewById(R.id.product_name00))
					.setText(PurchaseFlow.pointMessage);

			Button w = (Button) purchaseFlow.contentView.findViewById(R.id.button1);
			w.setOnClickListener(new CurrentOptionClickListener(this));
			w.setEnabled(false);

		}

	}

}
