/*
 * Abstract base for purchase checkers that holds a context, a BillItemStore for saved items, a
 * Handler, and a numeric state with a message and url. Subclasses set the state and callers read
 * it back through the final getters. Subclasses supply initialize, pollState, recordPurchase,
 * saveData, queryResponseCode and releaseResources. getResponseCode answers the four fixed test
 * product ids itself and passes every other tag to the subclass. release2 fixes the teardown
 * order: save, release, then drop references.
 */
package jp.co.sellenix.androidlib.billing;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

abstract public class CheckBillBase {
	// テスト用の商品IDと、それぞれに対応する応答コード
	static final String []testProductIds = 
	{"android.test.purchased", "android.test.canceled", "android.test.refunded", "android.test.item_unavailable" };
	/**
	 * Parallel to testProductIds: the code at index i is returned for the id at index i, so both
	 * arrays must keep the same length and order.
	 */
	static final int []testResponseCodes = {285217352, 285217313, 285217896, 285246024};
	
	protected Context context = null;
	/**
	 * 状態
	 */
	protected int state = 20480;
	/**
	 * メッセージ
	 */
	protected String message = null;
	/**
	 * URL
	 */
	protected String url = new String("");
	
	
	public  String debugLog = new String(); 				
	
	/**
	 * Billing Item の保存管理
	 */
	protected BillItemStore itemList = null;
	/**
	 * DebugMode
	 */
	protected boolean debugMode = false;
	protected boolean initialized = false;
	
	//-----------------------------------------------------------------------	
	//handler
	protected Handler handler = null;
	//-----------------------------------------------------------------------

	
	public int slotCount = 16;
	
	/**
	 * Each constructor resets message, url, the debug flag and state to 20480. Each also creates
	 * the Handler on the calling thread, so it must run on a thread that has a Looper.
	 */
	public CheckBillBase(Context context){
		this.context = context;
		message = new String();
		url = "";
		state = 20480;
		debugMode = false;
		itemList = new BillItemStore(context);
		handler = new Handler();
	}
	/**
	 * slotCount goes to both the field and the store so that the two agree.
	 */
	protected CheckBillBase(Context context, int slotCount){
		this.context = context;
		message = new String();
		url = "";
		state = 20480;
		debugMode = false;
		this.slotCount = slotCount;
		itemList = new BillItemStore(context, slotCount);
		handler = new Handler();
	}
	/**
	 * fileName selects the store's backing file, so subclasses can keep separate data.
	 */
	protected CheckBillBase(Context context, String fileName, int slotCount){
		this.context = context;
		message = new String();
		url = "";
		state = 20480;
		debugMode = false;
		this.slotCount = slotCount;
		itemList = new BillItemStore(context, fileName, slotCount);
		handler = new Handler();
	}


    protected static void logMessage(String message) {
    }

    protected static void logError(String message) {
    }

    public void clearDeleteFile(){
    	logMessage("CheckBillBase: ClearDeleteFile()ファイルを０クリアーして保存");
    	itemList.clearData();
    }
    
    
    
    /**
     * Replaces the context and recreates the Handler. The store is rebuilt only when release2 or
     * onDestroy2 has nulled it, so an existing store keeps its old context.
     */
    public final void setContext2(Context context, int slotCount){
    	logMessage("CheckBillBase: setContext()");
    	this.context = context;
		if (itemList == null){
			logMessage("CheckBillBase: BillItemListCtr Reload");
			itemList = new BillItemStore(context, slotCount);
		}
		handler = new Handler();
    }
    
	public void setActive(boolean bActive){
    
	}
	
	public boolean onActivityResult(int arg0, int arg1, Intent arg2){
		return false;
	}
	
	public boolean handleIntent(Intent intent) {
		return true;
	}
	
	/**
	 * Order matters: saveData runs while itemList is still set, then the subclass releases.
	 * Afterwards itemList is null, and methods that use it throw until setContext2 rebuilds it.
	 */
	public final void release2(){
		logMessage("CheckBillBase: release()");
		saveData();
		releaseResources();
		handler = null;
		context = null;
		itemList = null;
	}

	public final void setDebugMode(boolean mode){
		debugMode = mode;
	}
	
	/**
	 * Example: "android.test.refunded" matches index 2 and returns its code without asking the
	 * subclass. Any other tag, including one that differs only in case, goes to queryResponseCode.
	 * A null tag throws from compareTo.
	 */
	public int getResponseCode(String tag) {
		int ans = 0;
		for (int i = 0; i < testProductIds.length; i++) {
			if (testProductIds[i].compareTo(tag) == 0) {
				ans = testResponseCodes[i];
				return ans;
			}
		}
		ans = queryResponseCode(tag);
		return ans;
	}
	
	public abstract void saveData();
	protected abstract int queryResponseCode(String tag);
	public abstract boolean initialize();
	public abstract void releaseResources();
	public abstract boolean recordPurchase(String tag);
	public abstract int getMaxEntries();

	
	
	public boolean isItemValid(String itemName){
		boolean ans = true;	
		return ans;
	}
	
	public final int getState(){
		return state;
	}
	
	public BillItem getBillItem(String tag){
		BillItem item = null;
        return item;
	}
	
	
	
	
	/**
	 * Only state 20608 is cleared, back to 20496 with an empty message. Every other state is left
	 * unchanged.
	 */
	public final void resetErrorState() {
		if (state == 20608){
			state = 20496; 
			message = "";
		}
	}
	
	public final String getMessage(){
		return message;
	}
	public final boolean isDebugMode(){
		return debugMode;
	}
	public final String getUrl(){
		return url;
	}
	
	public abstract void pollState();

	public int getPendingCount(){
		return 0;
	}
	
	public void onResume(){
	}
	public void onPause(){
	}
	
	/**
	 * Unlike release2, this does not save first and keeps the handler.
	 */
	public void onDestroy2(){
		context = null;
		itemList = null;
	}
	
}
