package jp.co.sellenix.grisaia.gallery;

import android.widget.TextView;

import jp.co.sellenix.androidlib.EngineCore;
import jp.co.sellenix.androidlib.billing.BillItem;
import jp.co.sellenix.gr1.R;
import jp.co.sellenix.grisaia.GrisaiaActivity;

/**
 * A {@link Runnable} that refreshes the product name labels with the item
 * data from the billing service.
 */
class ProductNameRefresher implements Runnable {

	final PurchaseFlow purchaseFlow;

	ProductNameRefresher(final PurchaseFlow pf) {

		purchaseFlow = pf;

	}

	@Override
	public void run() {

		// 100 selects the multi-item layout, as in ProductListRefresher.
		if (purchaseFlow.productIndex == 100) {
			// Multiple item layout

			for (int i = 0; i < purchaseFlow.pointIndexes.length; ++i) {

				// Each entry is a product index that selects both the label ID and the SKU.
				int x = purchaseFlow.pointIndexes[i];

				// Every mapped ID must exist in the content view, since the label is used without
				// a null check.
				TextView itemNameLabel = (TextView) purchaseFlow.contentView
						.findViewById(purchaseFlow.productNameViewIds[x]);

				// Query products
				BillItem inven = EngineCore.activity.billing.getBillItem(GrisaiaActivity.productIds[x]);
				// Labels without a billing item keep their existing text.
				if (inven != null) {

					itemNameLabel.setText(inven.productId + "  必要ポイント[ "
							+ inven.purchaseState + " ]");
				}
			}
		}

		else {
			// Single item layout

			((TextView) purchaseFlow.contentView.findViewById(R.id.product_name00))
					.setText(PurchaseFlow.pointMessage);

		}

	}

}
