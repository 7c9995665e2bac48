/*
 * Simulates a store billing check with no store behind it: every SKU query gets the same fixed
 * code and every purchase request reports success. initialize records the start time and sets
 * state to 20496. pollState then advances state at most once per second of wall time, first to
 * 20512 and then to a result chosen by mode. The constructor sets mode to 1, so this path ends at
 * 20560. releaseResources drops the context and sets state to 20480, which is below the threshold
 * pollState acts on, so later polls leave state alone.
 */
package jp.co.sellenix.androidlib.billing;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

//
// A billing check used in the simulation mode, without any store.
// Every product ID is reported as purchased.
//
public class NullBilling extends CheckBillBase {
    public static void log(String msg) {
        Log.i("CheckBillNull", msg);
    }
    /**
     * Chooses pollState's outcome from 20512: 1 completes at 20560, 2 gives 20592, and any other
     * value gives 20528; the last two also set message and url. Only the constructor assigns it.
     */
    private int mode;
    /**
     * Wall-clock milliseconds of the last poll that was allowed through; initialize seeds it, so
     * the first step comes more than a second later.
     */
    private long lastPollTime;

    public NullBilling(Context context) {
        super(context);
        mode = 1;
        lastPollTime = 0;
        debugLog = "Module: CheckBillNull\n";
    }

    @Override
    public void saveData() {
    }

    @Override
    public int queryResponseCode(String sku) {
        log("\u30a2\u30a4\u30c6\u30e0\u8cfc\u5165\u30c1\u30a7\u30c3\u30af[" + sku + "]");

        // The same value is returned whatever sku is passed, so every product gets an identical
        // response.
        return 285217352;
    }

    @Override
    public boolean initialize() {
        state = 20496;
        message = "";
        url = "";
        lastPollTime = System.currentTimeMillis();

        return true;
    }

    @Override
    public void releaseResources() {
        context = null;
        state = 20480;
    }

    @Override
    public boolean recordPurchase(String sku) {
        log("\u30a2\u30a4\u30c6\u30e0\u8cfc\u5165\u306e\u8cfc\u5165\u30ea\u30af\u30a8\u30b9\u30c8[" + sku + "]");
        Toast.makeText(context, "\u30a2\u30a4\u30c6\u30e0\u8cfc\u5165\u306e\u8cfc\u5165\u30ea\u30af\u30a8\u30b9\u30c8["
                + sku + "]", Toast.LENGTH_LONG);

        return true;
    }

    @Override
    public int getMaxEntries() {
        return 0;
    }

    @Override
    public synchronized void pollState() {
        try {
            // The pause of about 33 ms per call paces a caller that polls in a loop; an interrupt
            // is only printed, and the poll carries on.
            Thread.yield();
            Thread.sleep(33);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        long currentTime = System.currentTimeMillis();
        // With lastPollTime at 5000, a call at 5800 returns with nothing changed, while a call at
        // 6001 stores 6001 and advances one step.
        if (currentTime - lastPollTime > 1000) {
            lastPollTime = currentTime;
        } else {
            return;
        }

        // States at or below 20480, such as the one releaseResources leaves, are never changed
        // here.
        if (state > 20480) {
            if (state == 20496) {
                // Each accepted poll moves only one step, so reaching the final state takes two
                // accepted polls, more than two seconds after initialize.
                state = 20512;
                log("\u30de\u30fc\u30b1\u30c3\u30c8\u3078\u554f\u3044\u5408\u308f\u305b\u4e2d");

            } else if (state == 20512) {
                if (mode == 1) {
                    // Inventory completed.
                    log("\u30de\u30fc\u30b1\u30c3\u30c8\u3078\u554f\u3044\u5408\u308f\u305b\u5b8c\u4e86");
                    state = 20560;
                } else if (mode == 2) {
                    message = "\u30a2\u30d7\u30ea\u5185\u8ab2\u91d1\u3092\u30b5\u30dd\u30fc\u30c8\u3057\u3066\u3044\u307e\u305b\u3093\u3002\n\u7d9a\u884c\u3067\u304d\u306a\u3044\u305f\u3081\u30a2\u30d7\u30ea\u3092\u7d42\u4e86\u3057\u307e\u3059";
                    state = 20592;
                    url = "http://sp.portal.example/d/";
                    log("\u30a2\u30d7\u30ea\u5185\u8ab2\u91d1\u3092\u30b5\u30dd\u30fc\u30c8\u3057\u3066\u3044\u307e\u305b\u3093");
                } else {
                    message = "\u8cfc\u5165\u6e08\u307f\u30ea\u30b9\u30c8\u306e\u554f\u3044\u5408\u308f\u305b\u306b\u5931\u6557\u3057\u307e\u3057\u305f";
                    state = 20528;
                    url = "http://sp.portal.example/d/";
                    log("\u554f\u3044\u5408\u308f\u305b\u306b\u5931\u6557\u3057\u307e\u3057\u305f");
                }
            }
        }
    }
}
