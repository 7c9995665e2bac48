package jp.co.sellenix.androidlib.billing;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.security.DigestException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import jp.co.sellenix.androidlib.billing.google.BillContentsManager;
import jp.co.sellenix.androidlib.billing.google.GoogleBillingService;
import jp.co.sellenix.androidlib.billing.google.helper.ActivityResultHandler;
import jp.co.sellenix.androidlib.billing.google.helper.BillingListener;
import jp.co.sellenix.androidlib.billing.google.helper.BillingResult;
import jp.co.sellenix.androidlib.billing.google.helper.Inventory;
import jp.co.sellenix.androidlib.billing.google.helper.Purchase;
import jp.co.sellenix.androidlib.billing.google.helper.Session;

//
// The billing check using Google Play In-App Billing v3.
//
public class BillingCheckV3 extends CheckBillBase
                           implements ActivityResultHandler, BillingListener {
    static String sTag = null;

    public Session                     billingHelper;  // Session object for In-App Billing.
    BillContentsManager                billingManager; // An object of BillContentsManager.
    boolean                            billingSupported;

    public Activity                    activity;       // Current activity.
    String                             publicKey;      // Public key.

    public MessageDigest               md5Digest;      // For verifying account hashes.

    public PurchaseRecord[]            purchases;      // Purchase record buffer.

    public BillingListener             listener;

    private String[]                   productIds;     // Product ID string array.
    private boolean                    resultReceived; // If result is received and processed.

    /**
     * The constructor.
     * 
     * @param activity  An activity to handle GPlay billing.
     * @param key       Public key for In-App Billing.
     * @param ids       Product ID names in a string array.
     * @param initialized   The initialized flag passed on to the base class.
     */
    public BillingCheckV3(Activity activity, String key, String[] ids, boolean initialized) {
        super(activity.getApplicationContext(), ids.length);
        billingManager  = null;
        publicKey       = null;
        this.activity   = null;

        md5Digest       = null;

        purchases       = new PurchaseRecord[16];

        listener        = null;

        billingSupported = false;
        productIds      = new String[16];
        resultReceived  = false;
        billingManager  = null;
        state = 20480;

        publicKey       = key;
        this.activity   = activity;
        slotCount       = ids.length;
        this.initialized = initialized;

        if (purchases.length != slotCount) {
            purchases = null;
            System.gc();
            purchases = new PurchaseRecord[slotCount];
        }
        for (int i = 0; i < purchases.length; i++) {
            purchases[i] = new PurchaseRecord();
        }

        if (productIds.length != slotCount) {
            productIds = null;
            productIds = new String[slotCount];
        }
        for (int i = 0; i < slotCount; i++) {
            productIds[i] = new String(ids[i]);
        }

        // Logging informations.
        debugLog = "Module: CheckBillGplayV3\\n";
    }

    /**
     * Passes an activity result on to the In-App Billing session.
     * 
     * @param requestCode   A request code to identify an activity result.
     * @param resultCode    A result code returned from the called activity.
     * @param data          The data returned back from the called activity.
     * 
     * @return True if the session handled the result.
     *         False if the session is not created yet, or it did not handle the result.
     */
    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (billingHelper == null) {
            return false;
        }

        return billingHelper.handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * Utility function to convert the byte array to the HEX-formatted string.
     * 
     * @param in The byte array.
     * 
     * @return The converted hex string.
     */
    private String bytesToHex(byte[] in) {
        if (null == in) {
            return null;
        } else {
            int        inLength = in.length;
            StringBuffer outBuf = new StringBuffer(2 * inLength + 1);

            for (int i = 0; i < inLength; i++) {
                int v = (int)in[i] & 0xff;

                if (v < 0x10) {
                    outBuf.append('0');
                }

                outBuf.append(Integer.toHexString(v));
            }

            return outBuf.toString();
        }
    }

    /**
     * A private method which accesses the SharedPrefernce and
     * store a persistent boolean value.
     * 
     * @param ctx   Application context used to access SharedPreference
     * @param name  The name of the preference
     * @param key   The key of the entry
     * @param value Boolean value of the stored entry
     */
    private void saveBooleanPref(Context ctx, String name, String key, boolean value) {
        if (ctx != null) {
            SharedPreferences prefs = ctx.getSharedPreferences(name, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(key, value);
            editor.commit();
        }
    }

    /**
     * A private method which accesses the SharedPreference and
     * stores a persistent long value.
     * 
     * @param key   The key of the entry
     * @param value Long value of the entry
     */
    private void saveLongPref(String key, long value) {
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong(key, value);
            editor.commit();
        }
    }

    /**
     * A method which accesses the sharedPreference and gets a persisted long value.
     * 
     * @param key           The key of the entry
     * @param defaultValue  The default value of the entry to return if not stored yet.
     */
    private long getLongPref(String key, long defaultValue) {
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        return prefs.getLong(key, defaultValue);
    }

    /**
     * A method which accesses the sharedPreference and gets a persisted boolean value.
     * 
     * @param key           The key of the entry
     * 
     * @return The stored value, or false if not stored yet.
     */
    final boolean getBooleanPref(String key) {
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        return prefs.getBoolean(key, false);
    }

    /**
     * A private method which compares the hashes of the Google Accounts registered in the device
     * with the ones saved at the last time. If they differ, the stored items are cleared
     * and the current hashes are saved.
     */
    private void verifyAccountHashes() {
        int lastHashCount   = 0;        // The count of hashes saved at the last time.
        String lastHash     = "";       // The hash stored at the last time.
        boolean mismatched  = false;    // If hashes differ from the saved ones.

        Context ctx     = activity.getApplicationContext();
        SharedPreferences            prefs = ctx.getSharedPreferences(ctx.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor      editor = prefs.edit();
        lastHashCount   = prefs.getInt("bill_info", 0);

        // Create MessageDigest md5Digest object.
        try {
            md5Digest = MessageDigest.getInstance("MD5");
            md5Digest.reset();
        } catch (Exception e) {
            e.printStackTrace();
            clearDeleteFile();
            return;
        }

        // Get the Google Account hashes.
        String[] aryHash = getAccountHashes(activity.getApplicationContext());
        final int      LENGTH = aryHash.length;   // Length of the array of account hashes.

        if (LENGTH == lastHashCount) {
            for (int i = 0; i < lastHashCount; i++) {
                lastHash = prefs.getString("bill_info" + i, "");

                if (!MessageDigest.isEqual(aryHash[i].getBytes(), lastHash.getBytes())) {
                    clearDeleteFile();
                    setRestoredFlag(false);
                    mismatched = true;

                    break;
                }
            }
        } else {
            clearDeleteFile();
            setRestoredFlag(false);
            mismatched = true;
        }

        if (mismatched) {
            // Clear the possible all hashes.
            editor.clear();
            editor.commit();

            // Store the hash count.
            editor.putInt("bill_info", LENGTH);
            for (int i = 0; i < LENGTH; i++) {
                editor.putString("bill_info" + i, aryHash[i]);
            }

            // Store the hashes.
            editor.commit();
        }
    }

    /**
     * Clears the stored purchase items.
     */
    @Override
    public void clearDeleteFile() {
        super.logMessage("CheckBillGPlay: ClearDeleteFile()");

        if (billingManager != null) {
            billingManager.clearItems();
        }
        itemList.clearData();
    }

    /**
     * Replaces the pending purchase item with the same product ID,
     * or adds the item if there is none.
     */
    void addOrReplacePurchase(PurchaseRecord purchase) {
        for (int i = 0, len = BillContentsManager.pendingItems.size(); i < len; i++) {
            PurchaseRecord record = (PurchaseRecord) BillContentsManager.pendingItems.get(i);
            if (record.tag.compareTo(purchase.tag) == 0) {
                BillContentsManager.pendingItems.set(i, purchase);
                return;
            }
        }

        BillContentsManager.pendingItems.add(purchase);
    }

    /**
     * This is the callback reached when the inventory query
     * on the Session object of In-App Billing is finished.
     * 
     * @param result The result object to indicate if the method successfully done.
     * @param inventory The inventory object to be referenced to access the retrieved items.
     */
    @Override
    public void onInventoryFinished(BillingResult result, Inventory inventory) {
        if (billingHelper == null) {
            return;
        }

        if (result.isFailure()) {
            if (!billingSupported) {
                billingManager.setMessage(1);
            } else {
                message = "GooglePlay\u3078\u306e\u554f\u3044\u5408\u308f\u305b\u306b\u5931\u6557\u3057\u307e\u3057\u305f";
            }

            state = 20528;
        } else {
            for (int i = 0; i < this.slotCount; i++) {
                registerPurchase(inventory.getPurchase(productIds[i]));
            }

            setActive(true);

            // If not restored yet, save the next check time (one day later).
            if (!getBooleanPref("contents_db_restorev3")) {
                Calendar storedTime = Calendar.getInstance();
                Date currDate = new Date(System.currentTimeMillis());  // current date.
                storedTime.setTime(currDate);
                storedTime.roll(Calendar.DATE, true);

                saveLongPref("contents_db_ckTimev3", storedTime.getTimeInMillis());
                setRestoredFlag(true);
            }

            billingManager.clearErrorStatus();
            billingManager.message = "";

            state = 20560;
        }
    }

    /**
     * This is the callback reached when the purchase flow
     * on the Session object of In-App Billing is finished.
     * 
     * @param result The result object to indicate if the method successfully done.
     * @param purchase The Purchase object referenced to represent the purchase information.
     */
    @Override
    public void onPurchaseFinished(BillingResult result, Purchase purchase) {
        if (billingHelper == null) {
            return;
        }

        if (result.isFailure()) {
            int errno = result.getResponseCode();

            // If you get an error other than a cancel, set the message.
            if (errno != -1005) {
                if (errno == -1003) {
                    billingManager.setMessageWithDetail(BillContentsManager.lastMessageIndex,
                                                            "\nErrorCode:" + errno);
                } else if (errno == -1001) {
                    billingManager.setMessageWithDetail(BillContentsManager.lastMessageIndex,
                                                            "\nErrorCode:" + errno);
                } else if (errno == 7) {
                    billingManager.setMessage(10);
                    setActive(false);
                } else {
                    billingManager.setMessageWithDetail(3, "\nErrorCode:" + errno);
                }
            }

            resultReceived = true;
        } else {
            if (!checkPayload(purchase)) {
                billingManager.setMessage(3);
                resultReceived = true;
            } else {
                if (registerPurchase(purchase)) {
                    billingManager.setMessage(4);
                }
                resultReceived = true;
            }
        }
    }

    /**
     * Set an initialized flag as active or not.
     * 
     * @param bool True with setting an active flag.
     *             False with clearing an active flag.
     */
    @Override
    public void setActive(boolean bool) {
        saveBooleanPref(context, context.getPackageName(), "contents_db_initv3", bool);
    }

    /**
     * Checks the token of a purchase.
     * 
     * @param purchase The purchase to check.
     * 
     * @return True if the token is empty.
     */
    boolean checkPayload(Purchase purchase) {
        String token = purchase.getToken();
        return token.compareTo("") == 0 && !initialized || token.compareTo("") == 0;
    }

    /**
     * Returns the MD5 hashes of the names of the Google Accounts in the device
     * as hex strings.
     * 
     * @param context The context used to access the AccountManager.
     * 
     * @return The array of account hashes.
     */
    public String[] getAccountHashes(Context context) {
        ArrayList<String> list = new ArrayList<>();
        for (Account account : AccountManager.get(context).getAccountsByType("com.google")) {
            md5Digest.reset();
            md5Digest.update(account.name.getBytes());

            byte[] hashBuf = new byte[md5Digest.getDigestLength()];
            try {
                md5Digest.digest(hashBuf, 0, hashBuf.length);
            } catch (DigestException e) {
                e.printStackTrace();
            }

            String hash = bytesToHex(hashBuf);
            logMessage("name = " + hash + "\n" + "type = " + account.type + "\n"
                    + "describeContents = " + account.describeContents() + "\n" + "hashCode = "
                    + account.hashCode());
            list.add(hash);
        }

        String[] hashes = new String[list.size()];
        list.toArray(hashes);
        return hashes;
    }

    /**
     * Adds a purchase to the pending items if its product ID belongs
     * to this project and its token passes the check.
     * 
     * @param purchase The purchase to be added.
     * 
     * @return True if the purchase was added.
     */
    boolean registerPurchase(Purchase purchase) {
        boolean result = false;

        if (purchase != null) {
            String sku = purchase.getSku();

            for (int i = 0; i < slotCount; i++) {
                if (productIds[i].compareTo(sku) == 0) {
                    if (checkPayload(purchase)) {
                        addOrReplacePurchase(new PurchaseRecord(purchase.getSku(),
                                purchase.getOrderId(),
                                GoogleBillingService.fromCode(purchase.getState()),
                                purchase.getPurchaseTime(), purchase.getToken()));
                        result = true;
                    }
                }
            }
        }

        return result;
    }

    /**
     * The method to return the purchase state of a product.
     * 
     * @param sku A stock keeping unit string.
     * 
     * @return A code representing the current purchase condition.
     */
    @Override
    public int getResponseCode(String sku) {
        return queryResponseCode(sku);
    }

    /**
     * The method to store the pending purchase item records.
     */
    @Override
    public synchronized void saveData() {
        if (billingManager == null) {
            return;
        }

        if (BillContentsManager.pendingItems.size() != 0) {
            PurchaseRecord[] list = (PurchaseRecord[]) BillContentsManager.pendingItems.toArray(new PurchaseRecord[0]);
            itemList.saveItems(list);
        }
    }

    /**
     * Sets the flag telling whether the purchased contents were restored.
     * 
     * @param bool The flag value to store.
     */
    public void setRestoredFlag(boolean bool) {
        saveBooleanPref(context, context.getPackageName(), "contents_db_restorev3", bool);
    }

    @Override
    protected int queryResponseCode(String sku) {
        if ((billingHelper == null) || !billingSupported) {
            super.logError("\u521d\u671f\u5316\u3055\u308c\u3066\u3044\u306a\u3044\u72b6\u614b\u3067\u8cfc\u5165\u72b6\u614b\u554f\u3044\u5408\u308f\u305b\u304c\u884c\u308f\u308c\u305f["
                    + sku + "]");
            return 285246024;
        }

        for (int i = 0, len = BillContentsManager.pendingItems.size(); i < len; i++) {
            PurchaseRecord record = (PurchaseRecord) BillContentsManager.pendingItems.get(i);

            if (record.tag.compareTo(sku) == 0) {
                return ((record.result == GoogleBillingService.PURCHASED)
                        ? 285217352 :
                            ((record.result == GoogleBillingService.REFUNDED)
                            ? 285217896 : 285217313));
            }
        }

        return 285246024;
    }

    /**
     * This method creates a Session object of In-App Billing and
     * starts its setup, then verifies the account hashes and the restore check time.
     */
    @Override
    public boolean initialize() {
        boolean result = false;

        if (publicKey == null) {
            super.logError("PublicKey\u304c\u8a2d\u5b9a\u3055\u308c\u3066\u3044\u306a\u3044");
        } else if (publicKey.length() < 10) {
            super.logError("Invalid PublicKey!");
        } else if (activity == null) {
            super.logError("\u30a2\u30af\u30c6\u30a3\u30d3\u30c6\u30a3\u304c\u8a2d\u5b9a\u3055\u308c\u3066\u3044\u306a\u3044");
        } else { // Normal case.
            super.setContext2(activity.getApplicationContext(), slotCount);

            syncPurchaseSlots();

            billingHelper = new Session(activity.getApplicationContext(), publicKey);
            billingHelper.setLogging(false);

            setActive(false);   // Reset settings.
            billingManager = BillContentsManager.getInstance();
            resultReceived = false;
            billingHelper.startSetup(new SetupFinishedListener(this));
            billingManager.startBilling(activity, purchases, publicKey, this);

            verifyAccountHashes();

            Calendar storedTime = Calendar.getInstance();
            long currentTime = System.currentTimeMillis();  // current time.
            long savedTime = getLongPref("contents_db_ckTimev3", currentTime - 100);

            Date currDate  = new Date(currentTime);
            Date savedDate = new Date(savedTime);

            if (currDate.after(savedDate)) {
                setRestoredFlag(false);
            } else {
                storedTime.setTime(currDate);
                storedTime.roll(Calendar.DATE, true);

                if (storedTime.getTimeInMillis() < savedTime) {
                    setRestoredFlag(false);
                }
            }

            result = true;
        }

        return result;
    }

    /**
     * This releases the manager and resets the purchase records.
     */
    @Override
    public void releaseResources() {
        super.logMessage("CheckBillGPlay: releaseImp()");

        // Reset the helper state.
        billingManager = null;
        state = 20480;

        if (purchases != null) {
            for (int i = 0; i < purchases.length; i++) {
                if (purchases[i] != null) {
                    purchases[i].reset();
                }
            }
        }

    }

    /**
     * Starts the purchase flow for a product.
     * 
     * @param productID     The product ID string to identify the product.
     * 
     * @return True if the purchase flow was started.
     */
    @Override
    public boolean recordPurchase(String productID) {
        if ((billingHelper == null) || billingHelper.isBusy()) {
            return false;
        }

        BillingPollThread.clearMessage();

        String DeveloperPayload = "";

        billingHelper.launchPurchaseFlow(this.activity, productID, 10001, this, DeveloperPayload);

        return true;
    }

    /**
     * Returns the limit of maximum purchase items.
     * 
     * @return The max slot counts of purchase items.
     */
    @Override
    public int getMaxEntries() {
        return 5;
    }

    /**
     * Advances the billing state and picks up messages from the manager.
     */
    @Override
    synchronized public void pollState() {
        if (billingManager == null) {
            return;
        }

        if (state <= 20480) {
            return;
        }

        if (state == 20496) {
            if (!getBooleanPref("contents_db_initv3")) {
                state = 20512;

                handler.post(new QueryInventoryTask(this));

                clearDeleteFile();
            } else {
                state = 20560;
            }
        } else if (state == 20528) {
            if (!billingSupported) {
                state = 20592;
                message = billingManager.message;
                url = "http://sp.portal.example/sp/appli/title/index.php";
            } else {
                state = 20528;
                message = "GooglePlay\u3078\u306e\u554f\u3044\u5408\u308f\u305b\u306b\u5931\u6557\u3057\u307e\u3057\u305f";
            }

            resultReceived = false;
        }

        if (resultReceived) {
            if (billingManager.message.length() != 0) {
                message = billingManager.message;
                state = 20608;
                billingManager.message = "";

                super.logMessage("CheckBillGplay: INAPP + Message:" + message);
            }

            resultReceived = false;
        }
    }

    /**
     * Registers the observer of the manager.
     */
    @Override
    public void onResume() {
        if (billingManager != null) {
            billingManager.registerObserver();
        }
    }

    /**
     * Unregisters the observer of the manager.
     */
    @Override
    public void onPause() {
        if (billingManager != null) {
            billingManager.unregisterObserver();
        }
    }

    /**
     * This method frees the resources linked from this object,
     * disposing the billing session first.
     */
    @Override
    public final void onDestroy2() {
        super.logMessage("CheckBillGPlayV3: onDestroy()");

        if (billingHelper != null) {
            billingHelper.dispose();
            billingHelper = null;
        }

        if (billingManager != null) {
            billingManager.dispose();
        }

        release2();
        activity = null;

        super.onDestroy2();
    }

    synchronized public void syncPurchaseSlots() {
        int neededSlots = 0;

        if (itemList.loadFile()) {
            neededSlots = itemList.getItemCount();

            if (neededSlots > purchases.length) {
                purchases = new PurchaseRecord[neededSlots];
                for (int i = 0; i < purchases.length; i++) {
                    purchases[i] = new PurchaseRecord();
                }
            }

            itemList.loadItems(purchases);
        }
    }
}
