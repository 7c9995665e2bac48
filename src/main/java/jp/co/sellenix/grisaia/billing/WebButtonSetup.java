/*
 * Prepares the owner's billing overlay. It scrolls the overlay to the top, wires the
 * convenience-store button to OpenBrowserClickListener and enables it, and fills in the product
 * name from BillingCheckEvent.message. It also wires the purchase button to
 * PointPurchaseClickListener with sceneIndex, but leaves that button disabled. Because it touches
 * views, it has to run on the UI thread.
 */
package jp.co.sellenix.grisaia.billing;

import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import jp.co.sellenix.gr1.R;

/**
 * 課金画面の設定
 *
 */
class WebButtonSetup implements Runnable {
    BillingCheckEvent owner;
    
	/**
	 * Passed on unchanged as PointPurchaseClickListener's mode, where the value 2 selects the
	 * points dialogs.
	 */
	private final int sceneIndex;
    WebButtonSetup(BillingCheckEvent o, int index){ owner = o; sceneIndex = index; }
    @Override
    public void run(){
		ScrollView scrollView1 = (ScrollView) owner.overlay.findViewById(R.id.scrollview1); //スクロールビューの設定
        if (scrollView1 != null) {
        	scrollView1.setAnimationCacheEnabled(false);
        	scrollView1.fullScroll(ScrollView.FOCUS_UP);                   // 必ず上から表示
        }
        
        /**
         * コンビニで支払う   リスナー
         * コンビニに支払い案内ページを開くのでブラウザ開くが確認ダイアログ を表示するリスナーを作成
         * 
         */
        Button myButton = (Button) owner.overlay.findViewById(R.id.onecon_webbutton);  // コンビニＢＵＴＴＯＮ
        myButton.setOnClickListener( new OpenBrowserClickListener(this));
        myButton.setEnabled(true);
		TextView text2 = (TextView) owner.overlay.findViewById(R.id.product_name00);
		text2.setText(BillingCheckEvent.message);

		
        /**
         * ポイント購入する   クリックリスナー
         * ボタン自体は無効の状態で設定する
         */
        Button BillingButton = (Button) owner.overlay.findViewById(R.id.button1); // ポイント購入するＢＵＴＴＯＮ
        BillingButton.setOnClickListener( new PointPurchaseClickListener(this, sceneIndex));
        BillingButton.setEnabled(false);
    }
}
