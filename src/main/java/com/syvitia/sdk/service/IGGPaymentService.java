package com.syvitia.sdk.service;

import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.IGGURLHelper;
import com.syvitia.sdk.error.IGGError;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.service.request.IGGDefaultRequestHeaders;
import com.syvitia.sdk.service.request.IGGService;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * The game's items for sale and order serial numbers, from the SDK's payment server. Answers come
 * on the main thread.
 */
public class IGGPaymentService {

    private static final String PAYMENT_API = "pay.sdkhost.example/paycenter";

    public interface PaymentItemsListener {
        /**
         * @param error        none, or the transport code (numeric text) when no answer came.
         * @param paymentItems the answer's text: {"error":{"code":..},"data":{"user_limit":..,
         *                     "device_limit":..,"card_data":"[..]","sub_card":"[..]"}}, where the
         *                     card lists are JSON arrays written as strings; null on error.
         */
        void onPaymentItemsLoadFinished(IGGException error, String paymentItems);
    }

    public interface PaymentItemsOrdersSerialListener {
        /**
         * @param ordersSerial the new order's serial number, or null on error.
         */
        void onPaymentItemsOrdersSerialFinished(IGGError error, String ordersSerial);
    }

    /**
     * @param channel the sales channel or game code the items are listed for (e.g. "android").
     */
    public void loadItems(String iggId, String channel, final PaymentItemsListener listener) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("m_game_id", IGGSDK.sharedInstance().getGameId());
        params.put("m_iggid", iggId);
        params.put("channel", channel);
        new IGGService().getRequest(IGGURLHelper.getHttpHead() + PAYMENT_API + "/items", params, new IGGDefaultRequestHeaders(),
                new IGGService.GeneralRequestListener() {
                    @Override
                    public void onGeneralRequestFinished(IGGException error, Integer statusCode, String body) {
                        listener.onPaymentItemsLoadFinished(error, error.isOccurred() ? null : body);
                    }
                });
    }

    /**
     * Opens an order for the item and gives its serial number.
     */
    public void getOrdersSerialNumber(String iggId, int itemId, int points, String chaID, String serverID,
                                      final PaymentItemsOrdersSerialListener listener) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("m_game_id", IGGSDK.sharedInstance().getGameId());
        params.put("m_iggid", iggId);
        params.put("item_id", String.valueOf(itemId));
        params.put("points", String.valueOf(points));
        params.put("cha_id", chaID);
        params.put("server_id", serverID);
        new IGGService().CGIGeneralGetRequest(IGGURLHelper.getHttpHead() + PAYMENT_API + "/order", params,
                new IGGService.CGIRequestListener() {
                    @Override
                    public void onCGIRequestFinished(IGGException error, JSONObject body, String raw) {
                        if (error.isOccurred()) {
                            listener.onPaymentItemsOrdersSerialFinished(
                                    IGGError.businessError(new Exception(error.toString())), null);
                            return;
                        }
                        JSONObject serverError = body.optJSONObject("error");
                        if (serverError == null || serverError.optInt("code") != 0) {
                            listener.onPaymentItemsOrdersSerialFinished(
                                    IGGError.businessError(new Exception(raw)), null);
                            return;
                        }
                        JSONObject data = body.optJSONObject("data");
                        listener.onPaymentItemsOrdersSerialFinished(IGGError.noneError(),
                                data == null ? null : data.optString("serial", null));
                    }
                });
    }
}
