// Stand-in for the market billing service (In-App Billing v2) and its binder helper: there is no market here, so it answers unpaid (billing supported, nothing to restore, a purchase ends cancelled).
package a.a.a.a;

import android.app.ActivityThread;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

public class e implements d {
    static final int RESULT_OK = 0;
    static final int RESULT_USER_CANCELED = 1;
    static final int RESULT_DEVELOPER_ERROR = 5;

    private static long nextRequestId = 1;

    /** The service behind the binder that the market's bind answered with: always the stand-in. */
    public static d a(IBinder binder) {
        return new e();
    }

    @Override
    public Bundle a(Bundle request) {
        String method = request.getString("BILLING_REQUEST");
        Bundle response = new Bundle();
        if ("CHECK_BILLING_SUPPORTED".equals(method)) {
            response.putInt("RESPONSE_CODE", RESULT_OK);
            return response;
        }
        if (!"REQUEST_PURCHASE".equals(method) && !"RESTORE_TRANSACTIONS".equals(method)
                && !"GET_PURCHASE_INFORMATION".equals(method) && !"CONFIRM_NOTIFICATIONS".equals(method)) {
            response.putInt("RESPONSE_CODE", RESULT_DEVELOPER_ERROR);
            return response;
        }
        long requestId;
        synchronized (e.class) {
            requestId = nextRequestId++;
        }
        response.putInt("RESPONSE_CODE", RESULT_OK);
        response.putLong("REQUEST_ID", requestId);
        Application app = ActivityThread.currentApplication();
        if ("REQUEST_PURCHASE".equals(method)) {
            // The buy page: leaving it unpaid sends the cancelled response for this request.
            Intent cancelled = responseIntent(app, requestId, RESULT_USER_CANCELED);
            response.putParcelable("PURCHASE_INTENT", PendingIntent.getBroadcast(app, (int) requestId, cancelled,
                    PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE));
        } else {
            // No purchases to report: only the request's response code follows.
            final Application context = app;
            final Intent done = responseIntent(app, requestId, RESULT_OK);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    context.sendBroadcast(done);
                }
            });
        }
        return response;
    }

    private static Intent responseIntent(Application app, long requestId, int responseCode) {
        Intent intent = new Intent("com.android.vending.billing.RESPONSE_CODE");
        intent.setPackage(app.getPackageName());
        intent.putExtra("request_id", requestId);
        intent.putExtra("response_code", responseCode);
        return intent;
    }
}
