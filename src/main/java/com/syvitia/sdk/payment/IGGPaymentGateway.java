package com.syvitia.sdk.payment;

import android.util.Log;

import com.google.payment.Purchase;
import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.IGGURLHelper;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.payment.bean.IGGPaymentGatewayResult;
import com.syvitia.sdk.service.request.IGGServiceCall;
import com.syvitia.sdk.service.request.IGGServiceRequest;
import com.syvitia.sdk.service.request.IGGServiceURLBuilder;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * Hands a store purchase to the game's payment gateway, which checks it, records the order and
 * answers {"error":{"code":0},"data":{"delivery_state":"DELIVERED"}}. The purchase's data carries
 * the developer payload (IGGPaymentPayload). Answers come on the main thread.
 */
public class IGGPaymentGateway {
    private static final String TAG = "IGGPaymentGateway";
    private static final String GATEWAY_HOST = "pay.sdkhost.example";
    private static final String GATEWAY_PATH = "/paycenter/gateway";

    public interface SubmittalFinishedListener {

        /**
         * @param success  whether the gateway received the purchase
         * @param consumed whether the gateway accepted it, so that it may be consumed
         * @param info     the submitted purchase
         */
        void onIGGPurchaseSubmittalFinished(boolean success, boolean consumed, Purchase info);

        /**
         * Receives the gateway's answer: the result is null when the gateway did not accept the
         * purchase (or did not receive it). By default only the outcome is passed on.
         */
        default void onIGGPurchaseSubmittalFinished(boolean success, IGGPaymentGatewayResult result, Purchase info) {
            onIGGPurchaseSubmittalFinished(success, result != null, info);
        }
    }

    public void submit(IGGSDKConstant.PaymentType paymentType, final Purchase purchase, String gameId, String iggId,
                       final SubmittalFinishedListener listener) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("m_game_id", gameId);
        params.put("m_iggid", iggId);
        params.put("pay_type", paymentType.name().toLowerCase());
        params.put("purchase_data", purchase.getOriginalJson());
        params.put("signature", purchase.getSignature());

        new IGGServiceCall(IGGSDK.sharedInstance().getApplication()).post(
                new IGGServiceURLBuilder(IGGURLHelper.getHttpHead() + GATEWAY_HOST, GATEWAY_PATH),
                params, IGGServiceRequest.RequestType.GENERAL, new IGGServiceRequest.IGGServiceRequestFinishListener() {
                    @Override
                    public void onFinished(IGGException error, JSONObject responseObject, String responseString) {
                        if (error.isOccurred() || responseObject.optJSONObject("error") == null
                                || responseObject.optJSONObject("error").optInt("code", -1) != 0) {
                            Log.e(TAG, "gateway failed: " + error + " " + responseString);
                            listener.onIGGPurchaseSubmittalFinished(false, null, purchase);
                            return;
                        }
                        JSONObject data = responseObject.optJSONObject("data");
                        IGGPaymentDeliveryState state = null;
                        try {
                            state = IGGPaymentDeliveryState.valueOf(data.getString("delivery_state"));
                        } catch (Exception e) {
                            Log.e(TAG, "purchase not accepted: " + responseString);
                        }
                        listener.onIGGPurchaseSubmittalFinished(true,
                                state == null ? null : new IGGPaymentGatewayResult(state), purchase);
                    }
                });
    }
}
