// Stand-in for the Google Play in-app billing helper (IabHelper, com.google.payment copy). No store
// runs here, and billing answers UNPAID: set-up succeeds, the inventory holds no purchases and
// every purchase fails at once as "item unavailable". Only tests may call setPaidForTests(true); a
// purchase then goes through StorePurchaseActivity and comes back through the caller's
// onActivityResult -> handleActivityResult as a Purchase of the requested sku and payload. Such a
// purchase stays owned (in the inventory) until it is consumed. Answers are given on the calling
// thread. The stand-in store signs nothing, so no signature is checked.
package com.google.payment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.error.IGGError;
import com.syvitia.sdk.payment.bean.IGGGameItem;
import com.syvitia.sdk.payment.IGGPayment;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Purchases are kept only in this object's owned list, so a new IabHelper reports an empty
 * inventory, while the real store remembers them across helper instances and restarts of the app.
 * Only one purchase flow can wait at a time; while it waits, inventory queries, purchases and
 * consumes throw IabAsyncInProgressException.
 */
public class IabHelper {
    private static final String TAG = "IabHelper";

    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4;
    public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_USER_CANCELLED = -1005;

    static final String RESPONSE_CODE = "RESPONSE_CODE";
    static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
    static final String ITEM_TYPE_INAPP = "inapp";

    private static volatile boolean paid = false;

    /** For tests only: true makes purchases succeed, false (the default) answers unpaid. */
    public static void setPaidForTests(boolean value) {
        paid = value;
    }

    static boolean isPaid() {
        return paid;
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    private final Context context;
    private IGGSDKConstant.PaymentType paymentType = IGGSDKConstant.PaymentType.GOOGLE_PLAY;
    private boolean debugLog = false;
    private boolean disposed = false;
    private final List<Purchase> owned = new ArrayList<Purchase>();

    // The purchase flow waiting for its activity result.
    private int flowRequestCode;
    private String flowSku;
    private OnIabPurchaseFinishedListener flowListener;

    public IabHelper(Context context, String base64PublicKey) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void setPaymentType(IGGSDKConstant.PaymentType paymentType) {
        this.paymentType = paymentType;
    }

    public void enableDebugLogging(boolean enable) {
        debugLog = enable;
    }

    private void log(String msg) {
        if (debugLog) {
            Log.d(TAG, msg);
        }
    }

    /**
     * Nothing is bound, so the other methods do not need set-up first; the library binds to the
     * billing service, can report billing unavailable, and throws from later calls if set-up is
     * not done.
     */
    public void startSetup(OnIabSetupFinishedListener listener) {
        log("Setup with " + paymentType + " for " + context.getPackageName());
        listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
    }

    public boolean isAsyncInProgress() {
        return flowListener != null;
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        if (isAsyncInProgress()) {
            throw new IabAsyncInProgressException("A purchase flow is in progress.");
        }
        listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."),
                new Inventory(owned));
    }

    /** The store knows no prices, so the items come back unchanged and without error. */
    public void queryInventoryAsync(List<String> skus, ArrayList<IGGGameItem> items, IGGPayment.PaymentItemsListener listener) {
        log("No store details for " + skus);
        listener.onPaymentItemsLoadFinished(IGGError.noneError(), items);
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener,
                                   String extraData) throws IabAsyncInProgressException {
        if (isAsyncInProgress()) {
            throw new IabAsyncInProgressException("A purchase flow is in progress.");
        }
        if (!paid) {
            log("Billing answers unpaid: " + sku + " is unavailable.");
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE,
                    "Item unavailable: " + sku), null);
            return;
        }
        flowRequestCode = requestCode;
        flowSku = sku;
        flowListener = listener;
        Intent intent = new Intent(act, StorePurchaseActivity.class)
                .putExtra(StorePurchaseActivity.EXTRA_SKU, sku)
                .putExtra(StorePurchaseActivity.EXTRA_PAYLOAD, extraData);
        try {
            // This starts a local activity with startActivityForResult, where the library starts
            // the store's buy intent with startIntentSenderForResult. In both cases the caller
            // must pass the result on to handleActivityResult.
            act.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            flowListener = null;
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), null);
        }
    }

    /**
     * Takes the result of the purchase flow started with this request code and tells its listener.
     * Returns false for any other request.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (disposed || flowListener == null || requestCode != flowRequestCode) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = flowListener;
        flowListener = null;
        int response = data == null ? IABHELPER_BAD_RESPONSE : data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
        if (resultCode == Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK) {
            Purchase purchase = null;
            try {
                purchase = new Purchase(ITEM_TYPE_INAPP, data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA),
                        data.getStringExtra(RESPONSE_INAPP_SIGNATURE));
            } catch (JSONException | NullPointerException e) {
                log("Bad purchase data: " + e);
            }
            if (purchase == null || !flowSku.equals(purchase.getSku())) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Bad purchase data."), null);
            } else {
                owned.add(purchase);
                listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
            }
        } else if (resultCode == Activity.RESULT_CANCELED && response == BILLING_RESPONSE_RESULT_OK) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
        } else {
            listener.onIabPurchaseFinished(new IabResult(response, "Purchase failed."), null);
        }
        return true;
    }

    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) throws IabAsyncInProgressException {
        if (isAsyncInProgress()) {
            throw new IabAsyncInProgressException("A purchase flow is in progress.");
        }
        for (Iterator<Purchase> it = owned.iterator(); it.hasNext(); ) {
            if (it.next().getToken().equals(purchase.getToken())) {
                it.remove();
                listener.onConsumeFinished(purchase, new IabResult(BILLING_RESPONSE_RESULT_OK, "Consumed " + purchase.getSku()));
                return;
            }
        }
        listener.onConsumeFinished(purchase, new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Item not owned."));
    }

    /**
     * This only drops a waiting flow so that handleActivityResult ignores later results; there is
     * no service connection to unbind, unlike the library.
     */
    public void disposeWhenFinished() {
        disposed = true;
        flowListener = null;
    }
}
