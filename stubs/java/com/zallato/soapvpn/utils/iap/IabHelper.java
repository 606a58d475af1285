// Stand-in for the Play in-app billing helper: there is no store here, so every purchase answers
// unpaid (a failed IabResult and no Purchase) unless a test has called answerPaidForTest.
package com.zallato.soapvpn.utils.iap;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    private static String sPaidOrderId;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    /** The key is not checked: no purchase data is ever signed here. */
    public IabHelper(Context ctx, String base64PublicKey) {
    }

    /** Test hook: later purchases answer paid with this order id; null answers unpaid again. */
    public static void answerPaidForTest(String orderId) {
        sPaidOrderId = orderId;
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        // Always answers OK at once, even with no store; the Play helper reports billing
        // unavailable then.
        listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
    }

    public void launchSubscriptionPurchaseFlow(Activity act, String sku, int requestCode,
                                               OnIabPurchaseFinishedListener listener, String extraData) {
        if (sPaidOrderId == null) {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing service unavailable on device."), null);
        } else {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"),
                    new Purchase(sPaidOrderId, sku));
        }
    }

    /** No purchase screen is ever started, so no result is this helper's. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dispose() {
    }
}
