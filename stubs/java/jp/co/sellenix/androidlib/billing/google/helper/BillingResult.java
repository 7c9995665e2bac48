// Stand-in for the In-App Billing v3 client: the response code and text of one billing call.
package jp.co.sellenix.androidlib.billing.google.helper;

public class BillingResult {
    private final int response;
    private final String message;

    public BillingResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public int getResponseCode() {
        return response;
    }

    public boolean isSuccess() {
        return response == Session.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "BillingResult: " + message + " (response: " + response + ")";
    }
}
