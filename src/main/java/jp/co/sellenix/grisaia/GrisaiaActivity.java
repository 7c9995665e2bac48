/*
 * Sets up the activity with a license checker and a billing object for the store items, then
 * builds a semi-transparent purchase panel whose buttons each pass one product ID to
 * billing.recordPurchase. The purchase buttons start disabled. UpdateButtonsTask, registered
 * through setPendingTask, calls UpdateButton, which reads each item's response code from billing
 * and sets the button text, enabled state and icon. onNewIntent recreates the checker and billing
 * when they are null. A separate support button opens a dialog that is kept in the dialog field.
 */
package jp.co.sellenix.grisaia;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;

import jp.co.sellenix.advsys.ui.AdvActivity;
import jp.co.sellenix.androidlib.DeviceInfo;
import jp.co.sellenix.androidlib.billing.BillingCheckV3;
import jp.co.sellenix.androidlib.billing.CheckBillDebug;
import jp.co.sellenix.androidlib.billing.CheckBillGplay;
import jp.co.sellenix.androidlib.license.ServerLicenseChecker;
import jp.co.sellenix.androidlib.license.NullLicenseChecker;
import jp.co.sellenix.androidlib.license.LicenseChecker2;
import jp.co.sellenix.androidlib.scene.BaseScene;
import jp.co.sellenix.androidlib.util.LogUtil;
import jp.co.sellenix.gr1.R;
import jp.co.sellenix.grisaia.gallery.StartupTask;

// ライセンスチェックを行うアクティビティ
public class GrisaiaActivity
extends AdvActivity {
	
	public static final String[] fallbackKeys = null;
	
	/**
	 * Store item IDs; index i is the item bought through buyButtonIds[i] and the Product i click
	 * listener, and billing is created only when the first entry is non-null.
	 */
	public static final String[] productIds = new String[] {
		"gr1_kakinid00",
		"gr1_kakinid01",
		"gr1_kakinid02",
		"gr1_kakinid03",
		"gr1_kakinid04",
	};
	
	public static final int[] productNameIds = new int[] {
		R.string.product00,
		R.string.product01,
		R.string.product02,
		R.string.product03,
		R.string.product04,
	};
	/**
	 * Button IDs in product order; onCreate wires the first nine, and UpdateButton refreshes the
	 * first productIds.length of them.
	 */
	public static final int[] buyButtonIds = new int[] {
		R.id.button1,
		R.id.button2,
		R.id.button3,
		R.id.button4,
		R.id.Button05,
		R.id.Button06,
		R.id.Button07,
		R.id.Button08,
		R.id.Button09,
		R.id.Button10,
		R.id.Button11,
	};
	/**
	 * Per-product enable flags read only by the default branch of updateProductButton; they are
	 * static, so every instance shares them.
	 */
	public static boolean[] buttonEnabledFlags = new boolean[] {
			true, true, true, true, 
			true, true, true, true,
			true, true, true, true,
			true, true,
	};
	
	View billView = null;
	/**
	 * Support dialog while it is open; ClearDialogListener resets it to null on dismissal.
	 */
	AlertDialog dialog = null;
	
	// 容量をKB・MB表記に直す関数
		private String formatSize(long size)
		{
			String suffix = null;

	        // Integer division truncates: 1536 gives 1KB, and 5000000 gives 4MB (5000000/1024 =
	        // 4882, then 4); values below 1024, negatives included, keep the B suffix.
	        if(size < 1024)
	        {
	            suffix = "B";
	        }
	        else if(size < (1024 * 1024))
	        {
	            size /= 1024;
	            suffix = "KB";
	        }
	        else
	        {
	            size /= 1024;
	            size /= 1024;
	            suffix = "MB";
	        }

	        return String.valueOf(size) + suffix;
		}

	// 商品の購入ボタンを更新する(有効状態のフラグを使わない版)
	public static void updateButtonState(Button btn, int responseCode, ImageView img)
	{
		// The first code disables the button and shows the billcontents_buyed icon, the second
		// only resets text and enables without touching the icon, the third disables with the
		// buyed icon, and any other code enables with the default icon; img may be null.
		if(responseCode == 285217352)
		{
			if(img != null)
			{
				// 購入済みのため、アイコンを購入済みアイコンに変える
				img.setImageResource(R.drawable.billcontents_buyed);
			}
			// 購入済みのため、購入ボタンを無効に
			btn.setEnabled(false);
			btn.setText("購入済み");
		}
		else if(responseCode == 285217313)
		{
			btn.setText("購入する");
			btn.setEnabled(true);
		}
		else if(responseCode == 285217896)
		{
			if(img != null)
			{
				// 返金のため、アイコンを購入済みアイコンに変える
				img.setImageResource(R.drawable.billcontents_buyed);
			}
			// 返金のため、購入ボタンを無効に
			btn.setText("払い戻し済み");
			btn.setEnabled(false);
		}
		else
		{
			if(img != null)
			{
				// 未購入のため、アイコンを購入未済みアイコンに変える
				img.setImageResource(R.drawable.billcontents_icon);
			}
			btn.setText("購入する");
			btn.setEnabled(true);
		}
	}

		/**
		 * Does nothing when view is null; otherwise billing must be non-null, since it is asked
		 * for each product's response code.
		 */
		public void UpdateButton(View view) {
			// Icon IDs in the same order as buyButtonIds, so imageRes[i] belongs to button i.
			int[] imageRes = new int[] 
			{
					R.id.imageView1, R.id.imageView2, R.id.imageView8, R.id.imageView4,
					R.id.ImageView05, R.id.ImageView06, R.id.ImageView07, R.id.ImageView08,
					R.id.ImageView09, R.id.ImageView10, R.id.ImageView11,
			};

			// １つ目のボタン設定
			if(view != null) {
				ImageView img = (ImageView) view.findViewById(imageRes[0]);
				Button btn = (Button) view.findViewById(R.id.button1);
				updateProductButton(btn, billing.getResponseCode(productIds[0]), 0, img);
				// Product 0 is handled above, so with five IDs i runs 0 to 3 and refreshes
				// products 1 to 4.
				for(int i = 0, l = productIds.length - 1; i < l; ++i) {
					btn = (Button) view.findViewById(buyButtonIds[i + 1]);
					img = (ImageView) view.findViewById(imageRes[i + 1]);
					updateProductButton(btn, billing.getResponseCode(productIds[i + 1]), i + 1, img);
				}
			}
		}
		
		// 商品を購入ボタンを更新する
	public void updateProductButton(Button btn, int responseCode, int button, ImageView img)
	{
		// Same branches as updateButtonState, except that in the default branch an icon makes the
		// enabled state come from buttonEnabledFlags[button], while a null icon always enables.
		if(responseCode == 285217352)
		{
			if(img != null)
			{
				// 購入済みのため、アイコンを購入済みアイコンに変える
				img.setImageResource(R.drawable.billcontents_buyed);
			}
			// 購入済みのため、購入ボタンを無効に
			btn.setEnabled(false);
			btn.setText("購入済み");
		}
		else if(responseCode == 285217313)
		{
			btn.setText("購入する");
			btn.setEnabled(true);
		}
		else if(responseCode == 285217896)
		{
			if(img != null)
			{
				// 返金のため、アイコンを購入済みアイコンに変える
				img.setImageResource(R.drawable.billcontents_buyed);
			}
			// 返金のため、購入ボタンを無効に
			btn.setText("払い戻し済み");
			btn.setEnabled(false);
		}
		else
		{
			if(img != null)
			{
				// 未購入のため、アイコンを購入未済みアイコンに変える
				img.setImageResource(R.drawable.billcontents_icon);
			}
			btn.setText("購入する");
			if(img == null)
			{
				btn.setEnabled(true);
			}
			else
			{
				btn.setEnabled(buttonEnabledFlags[button]);
			}
		}
	}
	
	// オンクリエイト
	@Override
	public void onCreate(Bundle bundle) {
		// サーバーライセンスを指定しているときだけ会社の公開鍵を登録
		if ("YOUR_LICENSE_PUBLIC_KEY" != null) {
			// Market 認証サーバーと通信
			licenseChecker = new ServerLicenseChecker(this, "YOUR_LICENSE_PUBLIC_KEY");
		} else if (fallbackKeys != null) {
			licenseChecker = new LicenseChecker2(this, fallbackKeys, R.drawable.icon);
			
		} else {
			licenseChecker = new NullLicenseChecker(this, false);
		}
		
		// Billing is created before super.onCreate so it and licenseChecker already exist when the
		// base onCreate runs; it stays null if the first product ID is null.
		billing = null;
		if(productIds[0] != null)
		{
			if("YOUR_LICENSE_PUBLIC_KEY" != null)
			{
				billing = new BillingCheckV3(this, "YOUR_LICENSE_PUBLIC_KEY", productIds, false);
				
			}
			else
			{			
				billing = new CheckBillDebug(this, productIds.length);
			}
		}
		super.onCreate(bundle);
		pending = false;

	    // The panel is inflated only while billView is still null.
	    if(billView == null)
	    {
	    	LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    	billView = inflater.inflate(R.layout.billcontents_layout, null);
	        // 購入ボタンを表示
			// 背景を半透明に
			billView.setBackgroundColor(Color.argb(192, 16, 16, 16));
			billView.setDrawingCacheEnabled(false);
			ScrollView scrollView = (ScrollView)billView.findViewById(R.id.scrollview1);
			scrollView.setAnimationCacheEnabled(false);
			scrollView.fullScroll(ScrollView.FOCUS_UP);
			
			// UpdateButtonsTask.run calls UpdateButton on this panel; it is registered together
			// with the need_billing text.
			UpdateButtonsTask updateButtonsTask = new UpdateButtonsTask(this);
			setPendingTask(billView, updateButtonsTask, getText(R.string.need_billing).toString());
		}
		if(billView != null)
		{
			// Buttons 0 to 4 are used without a null check, so the layout must contain them, while
			// 5 to 8 are wired only when found; each starts disabled until UpdateButton sets it.
			Button btn = (Button)billView.findViewById(buyButtonIds[0]);
			btn.setOnClickListener(new Product0ClickListener(this));
			btn.setEnabled(false);
			btn = (Button)billView.findViewById(buyButtonIds[1]);
			btn.setOnClickListener(new Product1ClickListener(this));
			btn.setEnabled(false);
			btn = (Button)billView.findViewById(buyButtonIds[2]);
			btn.setOnClickListener(new Product2ClickListener(this));
			btn.setEnabled(false);
			btn = (Button)billView.findViewById(buyButtonIds[3]);
			btn.setOnClickListener(new Product3ClickListener(this));
			btn.setEnabled(false);
			btn = (Button)billView.findViewById(buyButtonIds[4]);
			btn.setOnClickListener(new Product4ClickListener(this));
			btn.setEnabled(false);
			btn = (Button)billView.findViewById(buyButtonIds[5]);
			if(btn != null){
				btn.setOnClickListener(new Product5ClickListener(this));
				btn.setEnabled(false);
			}
			btn = (Button)billView.findViewById(buyButtonIds[6]);
			if(btn != null){
				btn.setOnClickListener(new Product6ClickListener(this));
				btn.setEnabled(false);
			}
			btn = (Button)billView.findViewById(buyButtonIds[7]);
			if(btn != null){
				btn.setOnClickListener(new Product7ClickListener(this));
				btn.setEnabled(false);
			}
			btn = (Button)billView.findViewById(buyButtonIds[8]);
			if(btn != null){
				btn.setOnClickListener(new Product8ClickListener(this));
				btn.setEnabled(false);
			}
			// The support button is not a purchase button and stays enabled.
			btn = (Button)billView.findViewById(R.id.button9);
			if(btn != null){
				btn.setOnClickListener(new BillSupportDialogListener(this));
			}
		}
	}
	
	/**
	 * System.gc runs first so the Java heap figure is taken after a collection request.
	 */
	private void logMemoryUsage(Context context)
	{
		Log.e("PROT", "--------------------");
		System.gc();
		
		ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
	    am.getMemoryInfo(mi);
		Log.e("PROT", "空きLinuxヒープ>" + formatSize(mi.availMem));
		
		long appmem_1 = android.os.Debug.getNativeHeapAllocatedSize();
		long total = Runtime.getRuntime().totalMemory();
		long free = Runtime.getRuntime().freeMemory();
		// Used Java heap is total minus free; adding native use gives, for example, 3MB plus 5MB
		// logged as 8MB(3MB+5MB).
		long used = total - free;

		Log.e("PROT", "アプリケーションヒープ(ネイティブ+Java)>" + formatSize(appmem_1 + used) + 
			"(" + formatSize(appmem_1) + "+" + formatSize(used) + ")");
		Log.e("PROT", "--------------------");
	}

	/**
	 * Logs device model, free internal storage divided by 1024 into KB, CPU and OS, then returns a
	 * StartupTask built with null as the first scene.
	 */
	@Override
	protected BaseScene createSceneController() {
		LogUtil.info("Info: " + DeviceInfo.getDeviceModel() + " InternalStorage: " + (DeviceInfo.getInternalFreeSpace() / 1024) + "KB");
		LogUtil.info("CPU Info:" + DeviceInfo.getCpuInfo() + " OS:" + DeviceInfo.getOsVersionName());
		return new StartupTask(null);
	}

	@Override
	public void onLowMemory()
	{
		super.onLowMemory();
		Log.e("PROT", "onLowMemory Called");
		logMemoryUsage(getApplicationContext());
	}

	/**
	 * Only null fields are rebuilt, before the intent goes to the base class; here billing is a
	 * CheckBillGplay with BillContentsService rather than the BillingCheckV3 from onCreate.
	 */
	@Override
	public void onNewIntent(Intent intent) {
		if (licenseChecker == null) {
			if ("YOUR_LICENSE_PUBLIC_KEY" != null) {
				// Market 認証サーバーと通信
				licenseChecker = new ServerLicenseChecker(this, "YOUR_LICENSE_PUBLIC_KEY");
			} else if (fallbackKeys != null) {
				licenseChecker = new LicenseChecker2(this, fallbackKeys, R.drawable.icon);			
			} else {
				licenseChecker = new NullLicenseChecker(this, false);
			}
		}
		if(billing == null && productIds[0] != null)
		{
			if("YOUR_LICENSE_PUBLIC_KEY" != null)
			{
				billing = new CheckBillGplay(this, "YOUR_LICENSE_PUBLIC_KEY", jp.co.sellenix.androidlib.billing.google.BillContentsService.class, productIds.length);

			}
			else
			{
				billing = new jp.co.sellenix.androidlib.billing.NullBilling(this);
			}
		}
		super.onNewIntent(intent);
	}

}
