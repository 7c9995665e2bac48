/*
 * Simulates billing without a store connection, keeping purchases in a PurchaseRecord array that
 * is persisted to contents_debug.dat. initialize loads saved records and sets state 20496.
 * pollState then advances the state at most once per second: first to 20512, then to 20560, 20592
 * or 20528 depending on mode. recordPurchase marks a tag purchased in a matching or free slot and
 * saves. queryResponseCode reports a tag as found or not by scanning the array.
 */
package jp.co.sellenix.androidlib.billing;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import jp.co.sellenix.androidlib.billing.google.GoogleBillingService;

public class CheckBillDebug extends CheckBillBase	{
	private static final String TAG = "CheckBillDebug";

	/**
	 * 0 forces the failure branch in pollState, 1 is normal, and 2 is the unsupported branch. The
	 * constructors only ever set 0 or 1.
	 */
	private int mode = 1;
	/**
	 * Millisecond time of the last state step. initialize sets it, so the first step comes more
	 * than a second after initialize.
	 */
	private long lastPollTime = 0;

	public PurchaseRecord []entries = new PurchaseRecord[16];
	
	
	/**
	 * Delegates with err false. debugLog is then overwritten without the mode text.
	 */
	public CheckBillDebug(Context context, int slotCount){
		this(context, false, slotCount);
		mode = 1;
		debugLog = "Module: CheckBillDebug\n";
	}
	public CheckBillDebug(Context context, boolean err, int slotCount){
		super(context, "contents_debug.dat", slotCount);
		// Reallocates when slotCount differs from 16. It then fills every slot with an empty
		// record, so later loops meet no null slots unless loadItems leaves some.
		if (entries.length != slotCount){
			entries = null;
			System.gc();
			entries = new PurchaseRecord[slotCount];
		}
		for (int i = 0; i< entries.length; i++){
			entries[i] = new PurchaseRecord();
		}
		
		if (err == true){
			mode = 0; //0:エラー 1:正常 2:課金非対応
		}
		debugLog = "Module: CheckBillDebug Mode:" + ((err == true) ?  "Force Error \n" : "Normal \n");
	}
	public static void logDebug(String msg) {
        Log.i(TAG, msg);
	}
    public void clearDeleteFile(){
    	logMessage("CheckBillDebug: ClearDeleteFile()");
		if (entries != null){
			for (int i = 0; i< entries.length; i++){
				if (entries[i] != null ) {
					entries[i].reset();
				}
			}
		}
    	itemList.clearData(); 	
    }
    /**
     * Overrides the base so the android.test ids get no special codes; every tag goes through the
     * array scan.
     */
    public int getResponseCode(String tag){
		return queryResponseCode(tag);
	}
    @Override
	public void saveData() {
		logMessage("CheckBillDebug: saveData");
		// Saves every slot, empty ones included. The zero check only triggers for a zero-length
		// array.
		int num = entries.length;
		if (num == 0){
			logMessage("CheckBillDebug 購入リストがないのでセーブはしない");
			return;
		}
		
		PurchaseRecord[] temp = (PurchaseRecord []) entries;
		
		logMessage("購入リストをセーブした　Save Num:" + temp.length);
		itemList.saveItems(temp);
	}
	@Override
	public int queryResponseCode(String tag){
		// Starts with the not-found code and switches to the found code at the first record whose
		// tag equals tag.
		int ans = 285246024;
		
		int num = entries.length;
		for (int i = 0; i < num; i++){
			PurchaseRecord record = entries[i];	
			if (record != null ) {
				if (record.tag.compareTo(tag) == 0){
					ans = 285217352;
					break;
				}
			}
		}
		return ans;
	}

    /**
     * setContext2 comes first because release2 may have nulled the store, and loadEntries needs
     * it.
     */
    public boolean initialize(){
		message = "";
		url = "";
		setContext2(context, slotCount);

		loadEntries();

    	lastPollTime = System.currentTimeMillis();
    	state =  20496;
		return true;
	}
	
	/**
	 * Resets slots in place without changing the array length. Returning to state 20480 stops
	 * pollState until initialize runs again.
	 */
	public void releaseResources() {
		context = null;


		if (entries != null){
			for (int i = 0; i< entries.length; i++){
				if (entries[i] != null ) {
					entries[i].reset();
				}
			}
		}

        state = 20480;
	}
	/**
	 * The first pass refreshes the record already holding tag. The second pass takes the first
	 * null or empty slot. Returns false when every slot holds another tag, yet the request toast
	 * is still shown.
	 */
	public boolean recordPurchase(String tag) {
		boolean ans = false;		
		int num = entries.length;
		
		// 購入済みの商品なら購入時刻を更新する
		boolean isExisit = false;
		for (int i = 0; i < num; i++){
			PurchaseRecord record = entries[i];	
			if (record != null ) {
				if (record.tag.compareTo(tag) == 0){
					record.result = GoogleBillingService.PURCHASED;
					record.purchaseTime = System.currentTimeMillis();
					isExisit= true;
					ans = true;
					break;
				}
			}
		}
		if (isExisit == false){
			Toast.makeText( context , "アイテム購入の購入リクエスト[" + tag + "]", Toast.LENGTH_LONG).show();
			for (int i = 0; i < num; i++) {
				if (entries[i] == null) {
					logDebug("アイテム購入リクエスト[" + tag + "]");
					entries[i] = new PurchaseRecord(tag, tag, GoogleBillingService.PURCHASED, System.currentTimeMillis(),null);
					saveData();
					ans = true;
					break;
				} else if (entries[i].isEmpty()) {
					entries[i].tag = tag;
					entries[i].orderId = tag;
					entries[i].result = GoogleBillingService.PURCHASED;
					entries[i].mode = ManagementMode.MANAGED;
					entries[i].purchaseTime = System.currentTimeMillis();
					saveData();
					ans = true;
					break;
				}
			}
		}
		return ans;
	}
	
	public int getMaxEntries(){
		return 256;
	}

	/**
	 * Sleeps 33 ms per call, then makes at most one step once more than 1000 ms have passed since
	 * the last one. Example: initialize at t=0, then a call at t=1001 moves 20496 to 20512, and a
	 * call at t=2002 moves to the state chosen by mode.
	 */
	public synchronized void pollState() {
        try {
			Thread.yield();
			Thread.sleep(33L);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		
		long checkTime = System.currentTimeMillis();
		long diffTime = checkTime - lastPollTime;
		if (diffTime > 1000) {
			lastPollTime = checkTime;
			
			// Only the two in-progress states change; 20480 and the final states stay put.
			if (state > 20480) {
				if (state == 20496) {
					state = 20512;
		            logDebug("マーケットへ問い合わせ中");
				} else if (state == 20512) {
					if (mode == 1){
						logDebug("マーケットへ問い合わせ完了");
						state = 20560;
					} else if (mode == 2){
						message = "アプリ内課金をサポートしていません。\n続行できないためアプリを終了します";
						state = 20592;
						url = "http://sp.publisher.example/d/";
						logDebug("アプリ内課金をサポートしていません");
					} else {
						message = "購入済みリストの問い合わせに失敗しました";
						state = 20528;
						url = "http://sp.publisher.example/d/";
						logDebug("問い合わせに失敗しました");
					}
				}
				
			}
		}
	}
	
	
	/**
	 * Grows the array when the file holds more items than there are slots, and never shrinks it.
	 * If loadFile fails, the current entries stay.
	 */
	public void loadEntries(){
		boolean ret = itemList.loadFile();
		if (ret == true) {
			int temp = itemList.getItemCount();
			logMessage("購入リストのロード Load Num:" + temp);
			if (temp > entries.length){
				entries = new PurchaseRecord[temp];
				for (int i = 0; i< entries.length; i++){
					entries[i] = new PurchaseRecord();
				}
			}
			itemList.loadItems(entries);
		}
		
	}
	
}
