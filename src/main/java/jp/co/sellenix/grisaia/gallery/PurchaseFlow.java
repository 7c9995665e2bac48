/*
 * Runs a resumed game's purchase check as a state machine. validate is polled repeatedly, advances
 * state3 one step per call, and returns true only on the steps that end the flow. It reads the
 * product number stored in the suspend data and asks the billing object whether that product still
 * needs buying; index 100 checks the product pair in pointIndexes instead. If a purchase is still
 * needed, it walks through load-check, storage, network-error, billing-screen and confirmation
 * dialogs. Each dialog is posted to the handler with busy2 set and pending cleared, and the
 * waiting states do nothing until busy2 clears, then branch on pending. isReady must reset the
 * state before polling, and canRetry posts the teardown of the content view.
 */
package jp.co.sellenix.grisaia.gallery;

import android.app.AlertDialog;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;

import jp.co.sellenix.advsys.AdvEngine;
import jp.co.sellenix.advsys.backup.SaveDataManager;
import jp.co.sellenix.advsys.backup.SaveSlot;
import jp.co.sellenix.advsys.h.backlog.TaskBacklogNormal;
import jp.co.sellenix.advsys.ui.AdvActivity;
import jp.co.sellenix.androidlib.EngineCore;
import jp.co.sellenix.androidlib.billing.BillItem;
import jp.co.sellenix.androidlib.billing.CheckBillBase;
import jp.co.sellenix.androidlib.scene.BaseScene;
import jp.co.sellenix.androidlib.util.LogUtil;
import jp.co.sellenix.gr1.R;
import jp.co.sellenix.grisaia.GrisaiaActivity;

/**
 * 課金状態フロー
 */
public class PurchaseFlow extends TaskBacklogNormal {
	/**
	 * Set true just before a dialog task is posted; states 1, 6, 8, 11 and 13 wait until it is
	 * false again. It is static, so one value is shared by every instance.
	 */
	public static boolean busy2 = false;
	/**
	 * Read once busy2 clears: in states 6, 11 and 13, true continues the purchase path and false
	 * ends the flow through state 7.
	 */
	public static boolean pending = false;
	/**
	 * Dismissed and cleared in getFilePath.
	 */
	public static AlertDialog dialog = null;
	/** サポートＵＲＬ */
	public static String supportUrl = null;
	/** ポイント表示 */
	public static String pointMessage = null;
	/** ポイントチェック */
	public static boolean hasEnoughPoints = false;
	/** ポイントは取得した */
	public static boolean pointsChecked = false;
	/** 所有ポイント */
	public static int currentPoints = 0;
	/** 消費ポイント */
	public static int requiredPoints = 100;
	/** コンテンツビュー */
	public View contentView = null;
	/** 商品番号 */
	public int productIndex = 0;
	/** 終了 */
	public boolean finished = false;

	/**
	 * Indexes into productIds and the image-view table for product 100; position i also picks
	 * GrisaiaActivity.buyButtonIds[i].
	 */
	int[] pointIndexes = { 5, 6 };

	final int[] productNameViewIds = { 
		R.id.product_name00,
		R.id.product_name00,
		R.id.product_name00,
		R.id.product_name00,
		R.id.product_name00,
		R.id.product_name00,
		R.id.product_name00,
		R.id.product_name00,
		R.id.product_name00,
	};

	/**
	 * Returns false only for the two listed response codes and true for every other. validate
	 * treats true as the product still needing the purchase dialogs and false as ending the check.
	 */
	public static final boolean scrollBy(int i) {
		boolean z;
		if (i == 285217352 || i == 285217896) {
			z = false;
		} else {
			z = true;
		}
		return z;
	}

	/**
	 * Also resets the static busy2 and pending, so a new flow does not start from an older flow's
	 * dialog answer.
	 */
	public PurchaseFlow(BaseScene scene) {
		super(scene);
		busy2 = false;
		pending = false;
		finished = false;
	}

	/**
	 * Current step of validate. 0 is the start set by isReady; 99 has no case, so the machine
	 * idles there.
	 */
	int state3 = 0;

	/**
	 * 商品ボタンの状態を更新
	 */
	public void updateButtons(View view) {
		// For product 100, n = pointIndexes[i] picks both imageIds[n] and productIds[n]. For
		// example, i = 0 gives n = 5, which means ImageView06 and productIds[5], paired with
		// buyButtonIds[0].
		int[] imageIds = {
			R.id.imageView1, R.id.imageView2, R.id.imageView8, R.id.imageView4, R.id.ImageView05,
			R.id.ImageView06, R.id.ImageView07, R.id.ImageView08, R.id.ImageView09, R.id.ImageView10,
			R.id.ImageView11
		};
		// Nothing is updated without both a view and an activity.
		if (view != null && EngineCore.activity != null) {
			if (productIndex == 100) {
				for (int i = 0; i < pointIndexes.length; i++) {
					int n = pointIndexes[i];
					ImageView image = (ImageView) view.findViewById(imageIds[n]);
					GrisaiaActivity.updateButtonState((Button) view.findViewById(GrisaiaActivity.buyButtonIds[i]),
							EngineCore.activity.billing.getResponseCode(GrisaiaActivity.productIds[n]), image);
				}
			} else {
				// A single product uses the fixed button1 and imageView1 with
				// productIds[productIndex].
				ImageView image = (ImageView) view.findViewById(R.id.imageView1);
				GrisaiaActivity.updateButtonState((Button) view.findViewById(R.id.button1),
						EngineCore.activity.billing.getResponseCode(GrisaiaActivity.productIds[productIndex]), image);
			}
		}
	}

	@Override
	protected void getFilePath() {
		super.getFilePath();
		// After the base behaviour, both static dialogs are dismissed and their references
		// cleared.
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
		if (pointDialog != null) {
			pointDialog.dismiss();
		}
		pointDialog = null;
	}

	@Override
	public boolean validate(AdvEngine engine) {
		CheckBillBase checkbill = EngineCore.activity.billing;

		// True only on the steps that end the flow: the exits from state 0, state 4 and state 7.
		boolean done = false;
		switch(state3) {
		case 0:
			{
				// With no suspend data the state stays 0, and the check repeats on the next call.
				SaveSlot savedata = SaveDataManager.getSuspendData();
				if (savedata != null) {
					if (!savedata.loaded) {
						state3 = 99;
						finished = true;
						done = true;
					} else {
						// The stored value is one-based: 0 gives productNo -1 and exits, 1 selects
						// productIds[0], and 101 selects the index-100 pair.
						int productNo = engine.getLocalValue(savedata.thumbnail, 0, 81);
						productNo--;
						if (productNo >= 0) {
							LogUtil.error("購入チェックが必要。Local Value[81][" + productNo + "]");
							productIndex = productNo;
							int result;
							if(productIndex == 100){
								result = 285246024;
								// Any product in the pair whose code fails scrollBy ends the
								// check. After that break, result still fails scrollBy, so the
								// test below also takes the exit branch.
								for (int i = 0; i < pointIndexes.length; i++){
									int j = pointIndexes[i];
									result = EngineCore.activity.billing.getResponseCode(GrisaiaActivity.productIds[j]);
									if(!(scrollBy(result))){
										state3 = 99;
										finished = true;
										done = true;
										break;
									}
								}
							}else{
								result = EngineCore.activity.billing.getResponseCode(GrisaiaActivity.productIds[productIndex]);
							}
							// The product still needs buying, so the load-check dialog is shown
							// and state 1 waits for it.
							if (scrollBy(result)) {
								busy2 = true;
								pending = false;
								EngineCore.handler.post(new LoadGameCheckDialogTask(this));
								state3 = 1;
							} else {
								state3 = 99;
								finished = true;
								done = true;
							}
						} else {
							LogUtil.error("Local Value[81][" + productNo + "]");
							state3 = 99;
							finished = true;
							done = true;
						}
					}
				}
			}
			break;
		case 1:
			if (!busy2) {
				// When several files exist, file 1 must be downloaded before the purchase screen.
				// If prepareDownload fails, the storage-size dialog decides in state 11 whether to
				// go on to state 2 or end.
				if (!AdvActivity.isFileDownloaded(1) && AdvActivity.hasMultipleFiles()) {
					if (!AdvActivity.prepareDownload(1)) {
						busy2 = true;
						pending = false;
						EngineCore.handler.post(new StorageSizeDialogTask(this));
						state3 = 11;
						break;
					}
				}
				state3 = 2;
			}
			break;
		case 2:
			{
				LayoutInflater inflater = (LayoutInflater) EngineCore.activity.getSystemService("layout_inflater");
				// For product 100 no layout is inflated here, so contentView must already hold
				// one.
				if(productIndex != 100){
					contentView = inflater.inflate(R.layout.billone_contents_layout, null);
				}
				// Alpha 192 makes the panel a mostly opaque dark grey.
				contentView.setBackgroundColor(Color.argb(192, 16, 16, 16));
				contentView.setDrawingCacheEnabled(false);
				ScrollView scrollView1 = (ScrollView) contentView.findViewById(R.id.scrollview1);
				if (scrollView1 != null) {
					scrollView1.setAnimationCacheEnabled(false);
					// 33 is View.FOCUS_UP, so the list opens scrolled to the top.
					scrollView1.fullScroll(33);
				}
				((AdvActivity) EngineCore.activity).runTask(contentView, new RefreshViewTask(this));

				checkbill.setDebugMode(false);
				// A maximum of 2 entries selects point billing: it picks the point-need support
				// URL and enables the point lookup below.
				int sm = checkbill.getMaxEntries();
				if(productIndex != 100){
					// Defaults the message to the product name; point billing overwrites it.
					pointMessage = EngineCore.activity.getText(GrisaiaActivity.productNameIds[productIndex]).toString();
				}
				
				if (sm == 2) {
					supportUrl = EngineCore.context.getResources().getString(R.string.pointneed_url);
				} else {
					supportUrl = EngineCore.context.getResources().getString(R.string.billsupport_url);
				}

				
				// These are reset before each lookup so values from an earlier attempt are not
				// reused.
				currentPoints = 0;
				requiredPoints = 350;
				pointsChecked = false;
				hasEnoughPoints = false;
				if (EngineCore.activity.billing != null && sm == 2) {
					checkbill.setDebugMode(true);
					// The communication-error text stays unless item data replaces it.
					pointMessage = "通信エラー";
					
					int i = checkbill.getPendingCount();
					
					// -1 is treated as a failed read: hasEnoughPoints stays false, and state 12
					// shows the network-error dialog.
					if (i == -1) {
						hasEnoughPoints = false;
					} 
					else {
						currentPoints = i;
						if(productIndex == 100){
							// Each pass overwrites hasEnoughPoints, so after the loop it reflects
							// the last index, 6.
							for (int j = 0; j < pointIndexes.length; j++)	{
								int n = pointIndexes[j];
								if (checkbill.isItemValid(GrisaiaActivity.productIds[n]))  {
									BillItem item = checkbill.getBillItem(GrisaiaActivity.productIds[n]);
									pointMessage = item.productId + "  必要ポイント[ " + item.purchaseState + " ]";
									hasEnoughPoints = true;
								}else{
									hasEnoughPoints = false;
								}
							}
						}else{
							if (checkbill.isItemValid(GrisaiaActivity.productIds[productIndex])) {
								BillItem item = checkbill.getBillItem(GrisaiaActivity.productIds[productIndex]);
								hasEnoughPoints = true;
								// The item's purchaseState serves as the point cost, as the
								// message shows.
								requiredPoints = item.purchaseState;
								pointMessage = item.productId + "  必要ポイント[ " + item.purchaseState + " ]";
							}
						}
					}
				}

				/// アイテムの状態を取得
				EngineCore.handler.post(new ProductListRefresher(this, sm));
				// The list refresh is posted first, and state 12 then checks the points.
				state3 = 12;
			}
			break;
		case 3:
			{
				int result;
				if (contentView != null) {
					AdvActivity activity = (AdvActivity) EngineCore.activity;
					// 4 is View.INVISIBLE: once the purchase panel is hidden and the UI is idle,
					// the confirmation dialog follows in state 5.
					if (contentView.getVisibility() == 4 && ! EngineCore.isUiBusy()) {
						state3 = 5;
					}
				}	
				if(productIndex == 100){
					result = 285246024;
					for (int i = 0; i < pointIndexes.length; i++){
						int j = pointIndexes[i];
						result = EngineCore.activity.billing.getResponseCode(GrisaiaActivity.productIds[j]);
						if(!(scrollBy(result))){
							state3 = 4;
							finished = true;
						}
					}
				}else{
					result = EngineCore.activity.billing.getResponseCode(GrisaiaActivity.productIds[productIndex]);
				}
				// This check runs after the visibility test. A product that no longer needs buying
				// overrides state 5 and ends the flow through state 4.
				if (!scrollBy(result)) {
					state3 = 4;
					finished = true;
				}
			}
			break;
		case 4:
			// Returns done and moves to 98, where later calls handle the download of file 1.
			state3 = 98;
			done = true;
			break;
		case 5:
			// Posts the confirmation dialog; state 6 waits for its answer.
			busy2 = true;
			pending = false;
			EngineCore.handler.post(new BillingConfirmDialogTask(this));
			state3++;
			break;
		case 6:
			if (! busy2) {
				// pending true goes back to state 10 to show the billing screen again; false ends
				// the flow through state 7.
				if (pending) {
					state3 = 10;
				} else {
					state3 = 7;
				}
			}
			break;
		case 7:
			// Ends the flow with finished false, which canRetry then returns.
			state3 = 99;
			finished = false;
			done = true;
			break;
			
		case 8:
			if (! busy2) {
				if (pending) {
					EngineCore.postEmptyMessage(99);
				} else {
					state3 = 10;
				}
			}
			break;
		case 9:
			// 0 is View.VISIBLE: the machine waits until the billing screen is shown before
			// polling in state 3.
			if (contentView.getVisibility() == 0) {
				state3 = 3;
			}
			break;
		case 10:
			EngineCore.handler.post(new BillingStartDialogTask(this));
			// Debug mode was turned on for the point lookup and is switched off once the billing
			// screen starts.
			checkbill.setDebugMode(false);
			state3 = 9;
			break;
		case 11:
			if (! busy2) {
				if (pending) {
					state3 = 2;
				} else {
					state3 = 7;
				}
			}
			break;

		case 12:
			// Only point billing can stop here: without enough points, the network-error dialog is
			// shown and state 13 waits for it.
			if(EngineCore.activity.billing.getMaxEntries() == 2){
				if(!hasEnoughPoints){
					busy2 = true;
					pending = false;
					EngineCore.handler.post(new NetworkErrorDialogTask(this));
					state3 = 13;
				}else{
					state3 = 10;
				}
			}else{
				state3 = 10;
			}
			break;
		case 13:
			if (! busy2) {
				if (pending) {
					// pending true retries the point lookup in state 14.
					state3 = 14;
				} else {
					state3 = 7;
				}
			}
			break;
		case 14:
			{
				// Repeats the state-2 point lookup. Success posts a name refresh and opens the
				// billing screen; failure returns to state 12, which shows the error dialog again.
				// When getMaxEntries is not 2, hasEnoughPoints stays false and state 12 goes
				// straight to 10.
				currentPoints = 0;
				requiredPoints = 350;
				pointsChecked = false;
				int sm = checkbill.getMaxEntries();
				hasEnoughPoints = false;
				if (EngineCore.activity.billing != null) {
					if(sm == 2){
						checkbill.setDebugMode(true);
						pointMessage = "通信エラー";
						
						int i = checkbill.getPendingCount();
						
						if (i == -1) {
							hasEnoughPoints = false;
						} 
						else {
							currentPoints = i;
							if(productIndex == 100){
								for (int j = 0; j < pointIndexes.length; j++)	{
									int n = pointIndexes[j];
									if (checkbill.isItemValid(GrisaiaActivity.productIds[n]))  {
										BillItem item = checkbill.getBillItem(GrisaiaActivity.productIds[n]);
										pointMessage = item.productId + "  必要ポイント[ " + item.purchaseState + " ]";
										hasEnoughPoints = true;
									}else{
										hasEnoughPoints = false;
									}
								}
							}else{
								if (checkbill.isItemValid(GrisaiaActivity.productIds[productIndex])) {
									BillItem item = checkbill.getBillItem(GrisaiaActivity.productIds[productIndex]);
									hasEnoughPoints = true;
									requiredPoints = item.purchaseState;
									pointMessage = item.productId + "  必要ポイント[ " + item.purchaseState + " ]";
								}
							}
						}
					}
					/// アイテムの状態を取得
					if(hasEnoughPoints) {
						EngineCore.handler.post(new ProductNameRefresher(this));
						state3 = 10;
					} else {
						state3 = 12;
					}
				}
			}
			break;
		case 98:
			// If file 1 is missing and several files exist, the download dialog is posted. The
			// loop then yields until busy2 clears or the task is told to stop.
			if (!AdvActivity.isFileDownloaded(1) && AdvActivity.hasMultipleFiles()) {
				AdvActivity.setSelectedIndex(1);
				EngineCore.handler.post(new DownloadFileDialogTask(this));
				while (busy2) {
					yieldNode();
					if (shouldStop() || ! canContinue()) break;
				}
			} else {
				// 99 has no case, so later calls return false without doing any work.
				state3 = 99;
			}
			break;
		}
		return done;
	}

	/**
	 * Builds the point dialog for productIds[i]. With 300 points owned and a cost of 350, it shows
	 * a shortfall of 50 and its yes button uses OpenPointUrlClickListener. With 500 owned, it
	 * shows 150 remaining and yes uses ConsumeProductClickListener.
	 */
	public void setScrollY(int i) {
		BillItem item = EngineCore.activity.billing.getBillItem(GrisaiaActivity.productIds[i]);
		if (item != null) {
			// Only one point dialog is kept; the older one is dismissed first.
			if(pointDialog != null){
				pointDialog.dismiss();
			}
			pointDialog = null;
			AlertDialog.Builder builder = new AlertDialog.Builder(EngineCore.activity);
			Resources res = EngineCore.context.getResources();
			if(currentPoints < item.purchaseState){
				pointDialog = builder.setMessage(res.getText(R.string.check_pointneed)
						+ "\n 所有ポイント:" + currentPoints
						+ "\n 消費ポイント:" + item.purchaseState
						+ "\n 不足ポイント:" + (item.purchaseState - currentPoints)
						+ "\n" + res.getText(R.string.check_pointneed2))
						.setCancelable(false)
						.setPositiveButton("はい", new OpenPointUrlClickListener(this))
						.setNegativeButton("いいえ", new DismissOnClickListener(this))
						.create();
				pointDialog.setOnDismissListener(new ClearPointDialogDismissListener(this));
				pointDialog.show();
			}else{
				pointDialog = builder.setMessage("「" + item.productId + "」" + "\n"
						+ res.getText(R.string.check_dmunu_billing)
						+ "\n 所有ポイント:" + currentPoints
						+ "\n 消費ポイント:" + item.purchaseState
						+ "\n 残りポイント:" + (currentPoints - item.purchaseState))
						.setCancelable(false)
						.setPositiveButton("はい", new ConsumeProductClickListener(this, i))
						.setNegativeButton("いいえ", new CloseDialogClickListener(this))
						.create();
				pointDialog.setOnDismissListener(new ClearDialogOnDismissListener(this));
				pointDialog.show();
			}
		} else {
			// With no item data, the purchase is recorded directly without a dialog.
			EngineCore.activity.billing.recordPurchase(GrisaiaActivity.productIds[i]);
		}
	}

	/**
	 * 状態の初期化
	 */
	@Override
	public boolean isReady() {
		// Must run before validate so the machine starts from state 0.
		state3 = 0;
		finished = false;
		return true;
	}

	/**
	 * 処理中止可能
	 */
	@Override
	public boolean canRetry() {
		boolean rv = false;
		// Nothing has started at state 0, so the flow cannot be stopped yet.
		if (state3 == 0) {
			rv = false;
		} else {
			if (contentView != null) {
				// The dismiss is posted and contentView cleared, so repeated calls post it only
				// once.
				EngineCore.handler.post(new DismissDialogAndResumeTask(this));
				contentView = null;
			}
			rv = finished;
		}
		return rv;
	}

	/**
	 * メッセージボックス
	 */
	public static AlertDialog pointDialog = null;
}
