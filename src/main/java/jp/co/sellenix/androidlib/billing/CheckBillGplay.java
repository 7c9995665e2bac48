/*
 * Links the checker to Google Play billing through the shared BillContentsManager singleton.
 * initialize checks the key and activity, loads saved records and starts billing with the record
 * array. It then compares MD5 hashes of the device's Google account names with hashes kept in
 * SharedPreferences, and clears stored purchases when they differ. pollState maps the manager's
 * status codes onto this class's state, message and url. saveData persists the manager's
 * pendingItems, and onDestroy2 disposes the manager before release2.
 */
package jp.co.sellenix.androidlib.billing;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.security.DigestException;
import java.security.MessageDigest;
import java.util.ArrayList;

import jp.co.sellenix.androidlib.billing.google.BillContentsManager;

public class CheckBillGplay extends CheckBillBase {
	//GooglePlay
	jp.co.sellenix.androidlib.billing.google.BillContentsManager billingManager = null;
	/**
	 * Must be non-null and at least 10 characters long, or initialize fails.
	 */
	String publicKey = "";

	public Activity  activity = null;

	/**
	 * Set only on initialize's success path. getAccountHashes uses it without a null check.
	 */
	public MessageDigest md = null;
	private Class receiverClass = null;

	/**
	 * Handed to startBilling, so the manager works on this same array.
	 */
	public PurchaseRecord []entries = new PurchaseRecord[16];
	
	
	public CheckBillGplay(Activity _activity, String pKey, Class _receiverClass, int slotCount){
		// The base context and store get the application context, while the activity itself is
		// kept for startBilling.
		super(_activity.getApplicationContext(), slotCount);
		billingManager = null;
		state = 20480;
		
		publicKey = pKey;
		activity = _activity;
		
		receiverClass = _receiverClass;
		
		this.slotCount = slotCount;
		
		// Same resizing and empty-record fill as the debug checker.
		if (entries.length != slotCount){
			entries = null;
			System.gc();
			entries = new PurchaseRecord[slotCount];
		}
		
		for (int i = 0; i< entries.length; i++){
			entries[i] = new PurchaseRecord();
		}
		
		debugLog = "Module: CheckBillGplay\\n";
	}

    /**
     * Two lowercase hex digits per byte, zero padded. Example: bytes {0x0A, 0xFF} give "0aff".
     * Null input returns null.
     */
    private String bytesToHex(byte[] bytes) {
        if (bytes != null) {
			final int size = bytes.length;
			StringBuffer buff = new StringBuffer(size * 2 + 1);
			for (int index = 0; index < size; index++) {
				int v = bytes[index] & 0xFF;
				if (v < 16) {
					buff.append('0');				// 1桁の場合は0を補う
				}
				buff.append(Integer.toHexString(v));
			}
			return buff.toString();
        } else{
			return null;
		}
    }

    @Override
    public void clearDeleteFile(){
    	logMessage("CheckBillGPlay: ClearDeleteFile()");
    	if (billingManager != null){
    		billingManager.clearItems();
    	}
    	itemList.clearData();
    }
    /**
     * Forwards to the singleton even before initialize.
     */
    public void setActive(boolean bActive){
    	BillContentsManager.getInstance().setBillingSupported(bActive);
    }
    
    // Googleアカウント名のMD5ハッシュ一覧を返す
    public String[] getAccountHashes(Context context){
        
        // Returns one hex MD5 per account of type com.google, in AccountManager's order.
        // initialize compares hashes by index, so that order matters.
        ArrayList<String> ansList= new ArrayList<String>();
        
        AccountManager manager = AccountManager.get(context); 
        Account[] accounts = manager.getAccountsByType("com.google"); 
        
    	for (Account account : accounts) {
    		md.reset();
    		md.update(account.name.getBytes());
    		int l = md.getDigestLength();
    		byte []dig = new byte[l];
    		try {
				// digest also resets md for the next account. On DigestException the trace is
				// printed and the loop goes on.
				md.digest(dig, 0, l);
			} catch (DigestException e) {
				e.printStackTrace();
			}
    		
			String md5 = bytesToHex(dig);
			
			logMessage("name = " + md5 + "\ntype = " + account.type + 
				"\ndescribeContents = " + account.describeContents() + 
				"\nhashCode = " + account.hashCode());	
			
			ansList.add(md5);
		}

        String[] ans = new String[ansList.size()];
        ansList.toArray(ans);
		return ans;
	}
	 
    /**
     * Skips the base's test-id shortcut, so test ids also go to the manager.
     */
    public int getResponseCode(String tag){
		return queryResponseCode(tag);
	}
    /**
     * Persists the manager's static pendingItems list, not entries. Nothing is saved before
     * initialize or when the list is empty.
     */
    public synchronized void saveData(){
    	logMessage("CheckBillGPlay: saveData");
    	if (billingManager == null){
			return;
    	}
    	int num = BillContentsManager.pendingItems.size();

		
		if (num == 0){
			logMessage("CheckBillGPlay 購入リストがないのでセーブはしない");
			return;
		}
		
		PurchaseRecord[] temp = (PurchaseRecord []) BillContentsManager.pendingItems.toArray(new PurchaseRecord[0]);
		
		logMessage("購入リストをセーブした　Save Num:" + temp.length);
		itemList.saveItems(temp);
    }
	@Override
	protected int queryResponseCode(String tag) {
		int ans = 0;
		if (billingManager != null) {
			// Before initialize, or after release, every tag gets the error code.
			ans = billingManager.getPurchaseState(tag);
		}else{
			ans = 285246024;  //ERROR
		}
		return ans;
	}
	@Override
	public boolean initialize() {
		boolean result = true;
		
		// Checks run in order, and the first failure returns false with nothing started.
		if (publicKey == null){
			logError("PublicKeyが設定されていない");
			result = false;
		} else if (publicKey.length() < 10){
			logError("PublicKeyが短いかも");
			result = false;
		} else if (activity == null) {
			logError("アクティビティが設定されていない");
			result = false;
		} else {
			setContext2(activity.getApplicationContext(), slotCount);

			loadEntries();
			
			
			// 課金サービス開始
			billingManager = BillContentsManager.getInstance();
			BillContentsManager.serviceClass = receiverClass;
			// A false result sets state 20592 with a user message.
			result = billingManager.startBilling(activity, entries, publicKey, this);
			
			if (result == false){
				logError("アプリ内課金がサポートされていないかもしれない");
				debugLog += "APP in Bill Not Support\n";
				message = "アプリ購入金機能を使用することができません。\n有効なアカウントでログインしているか確認して下さい。\nマーケットアプリが最新であるか確認して下さい。";
				state = 20592;
			} else {
				debugLog += "APP in Bill Support\\n";
				// 前回と端末のアカウントが変わっていれば購入情報を消去する
		        Context ctx = activity.getApplicationContext();
				final SharedPreferences prefs = ctx.getSharedPreferences(ctx.getPackageName(), Context.MODE_PRIVATE);
				final SharedPreferences.Editor editor = prefs.edit();
				// "bill_info" holds the stored account count, and "bill_info0" to "bill_infoN-1"
				// hold the hashes.
				int oldCount = prefs.getInt("bill_info", 0);
				
				boolean isError = false;
			    String []accountList = null;
				// If MD5 is unavailable, stored purchases are cleared and the account check is
				// skipped. initialize still returns true.
				try {
					md = MessageDigest.getInstance("MD5");
					md.reset();
			    } catch (Exception e) {
					logMessage("Error:" + e.getMessage());
					e.printStackTrace();
					clearDeleteFile();
					isError = true;
			    }
				
				
				if (isError == false){
					accountList = getAccountHashes(activity.getApplicationContext());
					int newCount = accountList.length;
					String temp = "GetAccount[" +newCount + "][" + oldCount + "]";
					logMessage(temp);
					
					// Example: 2 stored and 2 current accounts are compared index by index, and
					// the first mismatch clears. Any count difference clears at once, such as a
					// first run with 0 stored and 1 account.
					if (newCount == oldCount){
						for (int i = 0; i< oldCount; i++){
							String key = "bill_info"+i;
							String val = prefs.getString(key, "");
							temp ="MD5 [" + accountList[i] + " == " + val + "]";
							logMessage(temp);
							
							if (!MessageDigest.isEqual(accountList[i].getBytes(), val.getBytes())){
								clearDeleteFile();
								isError = true;
								logMessage("Account 相違です");
								break;
							}
						}
					} else {
						clearDeleteFile();
						isError = true;
						logMessage("Accountの数が違います");
					}
					
					// clear() wipes every key in this package-named preferences file. The current
					// hashes are then written so the next start matches.
					if (isError == true){
						editor.clear();
						editor.commit();
						editor.putInt("bill_info", newCount);
						for (int i =0; i < newCount; i++){
							String key = "bill_info"+i;
							editor.putString(key, accountList[i]);
						}
						editor.commit();
					}
				}

		    	// Set even when purchases were just cleared.
		    	state =  20496;
				result = true;
			}
    		
    	}
		return result;	
	}
	/**
	 * Drops only this reference; the singleton stays alive. Slots are reset in place.
	 */
	@Override
	public void releaseResources() {
		logMessage("CheckBillGPlay: releaseImp()");
		
		billingManager = null;
		state = 20480;

	    if (entries != null){
			for (int i = 0; i< entries.length; i++){
				if (entries[i] != null ) {
					entries[i].reset();
				}
			}
		}else{
			return;
		}
	}
	/**
	 * true means a purchase request was sent, not that a purchase completed. Returns false before
	 * initialize.
	 */
	@Override
	public boolean recordPurchase(String tag) {
		boolean result = false;
		
		if (billingManager != null){
			result = true;
			BillContentsManager.getInstance();
			billingManager.requestPurchase(tag);
		}
		
		return result;
	}
	
	public int getMaxEntries(){
		return 1;
	}


	/**
	 * Acts only after a successful initialize. 553681914: checkDbInitStatus runs, stored data is
	 * cleared if status becomes 553681915, and state goes to 20512. 553681918: 20592 with the
	 * manager's message and url if unsupported, else 20528. 553681916: the manager error is
	 * cleared and state goes to 20560.
	 */
	public synchronized void pollState() {		
		if (billingManager != null) {
			if (state > 20480) {
				int blillingState = billingManager.getStatus();
				
				if (blillingState == 553681914) {
					billingManager.checkDbInitStatus();
					int nowState = billingManager.getStatus();
					if (nowState == 553681915){
						clearDeleteFile();
					}
					
					state = 20512;
				} else if (blillingState == 553681918) {
					if (!billingManager.billingSupported){
						state = 20592;
						message = billingManager.message;
						url = "http://sp.publisher.example/sp/appli/game/index.php";
					}else {
						state =  20528;
						message = "GooglePlayへの問い合わせに失敗しました";
					}
					
				}else if (blillingState == 553681916 ) {
					billingManager.clearErrorStatus();
					billingManager.message = "";
					state = 20560;
				} 
				
				// Checked after the status branch, so a pending message overrides that state with
				// 20608, which resetErrorState can return to 20496.
				if (billingManager.isBillingUnsupported() ){
					if (billingManager.message.length() != 0){
						message = billingManager.message;
						state = 20608;
						billingManager.message = "";
						logMessage("CheckBillGplay: INAPP + Message:" + message);
					}
					billingManager.clearBillingUnsupported();

				}
            }
        }
	}
	
	public void onResume (){
		if (billingManager != null){
			billingManager.registerObserver();		
		}
	}
    
    public void onPause (){
		if (billingManager != null){
			billingManager.unregisterObserver();
		}
	}
	/**
	 * Disposes the manager first. release2 then saves while billingManager is still set, so
	 * pending items are saved before it is nulled.
	 */
	public final void onDestroy2(){
        logMessage("CheckBillGPlay: onDestroy()");
		if (billingManager != null){
			billingManager.dispose();
		}
		release2();
		activity = null;
		super.onDestroy2();
	}
	
	
	/**
	 * Grows but never shrinks entries, and leaves them unchanged when loadFile fails.
	 */
	public synchronized void loadEntries(){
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
