package com.syvitia.sdk.payment.google;

import android.app.Activity;
import android.util.Log;

import com.android.trivialdrives.util.Purchase;
import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.payment.bean.IGGGameItem;
import com.syvitia.sdk.payment.bean.IGGPaymentGatewayResult;
import com.syvitia.sdk.payment.configure.IGGPaymentConfigure;
import com.syvitia.sdk.payment.google.composing.ItemsLoadingManager;

import org.json.JSONException;

import java.util.List;

/**
 * Google Play payment with IGGException callbacks. Billing set-up, purchase, gateway submission
 * and consumption are those of {@link com.syvitia.sdk.payment.IGGPayment}, whose callbacks this
 * class turns into the ones below. Items are loaded by an {@link ItemsLoadingManager}: with retry,
 * the cached items after a first failure, and Google Play prices unless
 * {@link IGGPaymentConfigure} turns them off.
 * <p>
 * Failure codes (category "10"): 120301 billing not prepared, 120302 purchase not started,
 * 120303 purchase failed, 120304 purchase cancelled, 120305 gateway failed.
 */
public class IGGPayment extends com.syvitia.sdk.payment.IGGPayment {
    private static final String TAG = "IGGPayment";

    private final ItemsLoadingManager itemsLoadingManager;
    /** The gateway's answer to the purchase being submitted; null when it was not accepted. */
    private IGGPaymentGatewayResult gatewayResult;

    public interface IGGPurchaseListener {
        /** None when purchases can be made. */
        void onIGGPurchasePreparingFinished(IGGException exception);

        /** Called when a purchase cannot start because another billing operation is running. */
        void onIGGPurchaseStartingFinished(IGGException exception);

        /** The gateway received the purchase; result is null when it did not accept it. */
        void onIGGPurchaseFinished(IGGException exception, Purchase purchase, IGGPaymentGatewayResult result);

        void onIGGPurchaseFailed(IGGException exception, IGGPurchaseFailureType failureType, Purchase purchase);

        void onIGGSubscriptionShouldMakeRecurringPaymentsInstead(IGGGameItem item);
    }

    public interface IGGPaymentItemsListener {
        /** The items with their prices; empty (never null) when loading gave up. */
        void onPaymentItemsLoadFinished(IGGException exception, List<IGGGameItem> items);

        /** The items of an earlier load, given once when a load first fails. */
        void onLoadCachePaymentItemsFinished(List<IGGGameItem> items);
    }

    public IGGPayment(Activity activity, String gameId, String iggId) {
        super(activity, gameId, iggId);
        // The game code is the channel each load names.
        itemsLoadingManager = new ItemsLoadingManager(activity, IGGSDKConstant.PaymentType.GOOGLE_PLAY, null,
                IGGPaymentConfigure.sharedInstance().isGetGooglePlayPrice());
    }

    public void initialize(final IGGPurchaseListener listener) {
        super.initialize(new com.syvitia.sdk.payment.IGGPayment.IGGPurchaseListener() {
            @Override
            public void onIGGPurchasePreparingFinished(boolean success, String errorMessage) {
                if (!success) {
                    Log.e(TAG, errorMessage);
                }
                listener.onIGGPurchasePreparingFinished(success ? IGGException.noneException() : failure("120301"));
            }

            @Override
            public void onIGGPurchaseStartingFinished(boolean result) {
                listener.onIGGPurchaseStartingFinished(result ? IGGException.noneException() : failure("120302"));
            }

            @Override
            public void onIGGPurchaseFinished(com.google.payment.Purchase result, Boolean accepted) {
                listener.onIGGPurchaseFinished(IGGException.noneException(), toPurchase(result), gatewayResult);
            }

            @Override
            public void onIGGPurchaseFailed(IGGPurchaseFailureType failureType, com.google.payment.Purchase result) {
                String code = failureType == IGGPurchaseFailureType.IAB_CANCELED ? "120304"
                        : failureType == IGGPurchaseFailureType.IGG_GATEWAY ? "120305" : "120303";
                listener.onIGGPurchaseFailed(failure(code), failureType, toPurchase(result));
            }
        });
    }

    @Override
    public void onIGGPurchaseSubmittalFinished(boolean success, IGGPaymentGatewayResult result,
                                               com.google.payment.Purchase info) {
        gatewayResult = result;
        super.onIGGPurchaseSubmittalFinished(success, result, info);
    }

    /**
     * Loads the items of the channel (e.g. "android") for the current IGG id. Returns false, and
     * calls nothing, while another load runs.
     */
    public boolean loadItems(String channel, IGGPaymentItemsListener listener) {
        itemsLoadingManager.setGameCode(channel);
        itemsLoadingManager.setGetGooglePlayPrice(IGGPaymentConfigure.sharedInstance().isGetGooglePlayPrice());
        return itemsLoadingManager.loadItems(getIggId(), listener);
    }

    private static IGGException failure(String code) {
        return IGGException.exception(code, "10");
    }

    /**
     * The same purchase, read from the store's data again as this API's type.
     */
    private static Purchase toPurchase(com.google.payment.Purchase purchase) {
        if (purchase == null) {
            return null;
        }
        try {
            return new Purchase(purchase.getItemType(), purchase.getOriginalJson(), purchase.getSignature());
        } catch (JSONException e) {
            Log.e(TAG, "unreadable purchase: " + purchase);
            return null;
        }
    }
}
