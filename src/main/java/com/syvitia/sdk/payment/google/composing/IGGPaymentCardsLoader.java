/*
 * Fetches the purchasable item lists for one user and game from the payment service and turns the
 * JSON reply into a Result for a listener. loadItems handles the service callback in three stages.
 * A transport error is remapped by toLoadException. A nonzero "error.code" in the body becomes its
 * own exception. Otherwise the "data" object is parsed into purchase-limit flags, subscription
 * items and in-app items. Any exception thrown while parsing lands in the catch and is reported
 * with a fixed exception; the result is null on every failure path.
 */
package com.syvitia.sdk.payment.google.composing;

import android.support.annotation.NonNull;
import android.util.Log;

import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.error.utils.IGGExceptionUtils;
import com.syvitia.sdk.payment.IGGPaymentPurchaseLimitation;
import com.syvitia.sdk.payment.bean.IGGGameItem;
import com.syvitia.sdk.service.IGGPaymentService;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IGGPaymentCardsLoader {
    private static final String TAG = "PaymentCardsLoader";
    private static final int MAX_ITEMS = 100;

    private IGGPaymentService paymentService = new IGGPaymentService();

    /**
     * The two IDs are stored once and sent with every loadItems call made on this instance.
     */
    public IGGPaymentCardsLoader(String IGGID, String gameCode) {
        this.IGGID = IGGID;
        this.gameCode = gameCode;
    }

    private String IGGID;
    private String gameCode;

    public void loadItems(final IGGPaymentCardsLoadedListener listener) {
        paymentService.loadItems(IGGID, gameCode, new IGGPaymentService.PaymentItemsListener() {
            @Override
            public void onPaymentItemsLoadFinished(IGGException	exError, String data) {
                //IGG error
                if (exError.isOccurred()) {
                    // The service's error code is translated into this loader's codes, with the
                    // original kept as the underlying exception.
                    IGGException exception = toLoadException(exError);
                    listener.onPaymentCardsLoaded(exception, null);
                    return;
                }

                try {
                    JSONObject	json	= new JSONObject(data);
                    // A missing "error" object or "code" field throws JSONException, so a
                    // malformed body ends in the catch rather than here.
                    int			error	= json.getJSONObject("error").getInt("code");

                    if (error != 0) {
                        // A nonzero server code is passed into the exception alongside the fixed
                        // codes, so the caller can still see the server's value.
                        IGGException e = IGGExceptionUtils.instantiatedIGGException("120101", "10", error);
                        listener.onPaymentCardsLoaded(e, null);
                        return;
                    }

                    JSONObject			jsonData		= json.getJSONObject("data");


                    // All three reads must succeed before the listener hears success; a failure in
                    // any of them discards the others and goes to the catch.
                    int				limitation	= parsePurchaseLimit(jsonData);

                    ArrayList<IGGGameItem> subItems = parseSubCards(jsonData);
                    ArrayList<IGGGameItem> inAppItems = parseCards(jsonData);







                    listener.onPaymentCardsLoaded(IGGException.noneException(), new Result(subItems ,inAppItems, limitation));

                }
                catch (Exception e) {
                    e.printStackTrace();
                    // This also catches exceptions from IGGGameItem.createFromJSON, not only JSON
                    // errors.
                    IGGException exx = IGGExceptionUtils.instantiatedIGGException("120103", "20", 302);
                    listener.onPaymentCardsLoaded(exx, null);
                }
            }
        });
    }

    private ArrayList<IGGGameItem> parseSubCards(JSONObject jsonData) throws JSONException {
        // The field is read as text and then parsed as an array; an empty array yields an empty
        // list, not null.
        String subCardData = jsonData.getString("sub_card");
        JSONArray jsonItems		= new JSONArray(subCardData);
        ArrayList<IGGGameItem> items		= new ArrayList<IGGGameItem>();

        for (int idx = 0; idx < jsonItems.length(); idx++) {
            items.add(IGGGameItem.createFromJSON(jsonItems.getJSONObject(idx)));
        }
        return items;
    }

    @NonNull
    private ArrayList<IGGGameItem> parseCards(JSONObject jsonData) throws JSONException {
        // Same handling as parseSubCards, but for the "card_data" field, which holds the in-app
        // items.
        String cardData = jsonData.getString("card_data");
        JSONArray jsonItems		= new JSONArray(cardData);
        ArrayList<IGGGameItem> items		= new ArrayList<IGGGameItem>();

        for (int idx = 0; idx < jsonItems.length(); idx++) {
            items.add(IGGGameItem.createFromJSON(jsonItems.getJSONObject(idx)));
        }
        return items;
    }

    /**
     * Builds a bit set starting from the None value, ORing in the User and Device values for each
     * flag that is true; for example, both true gives None | User | Device. A missing flag throws
     * and fails the whole load.
     */
    private int parsePurchaseLimit(JSONObject jsonData) throws JSONException {
        boolean ifUserLimit = jsonData.getBoolean("user_limit");
        int		limitation	= IGGPaymentPurchaseLimitation.IGGPaymentPurchaseLimitationNone.getValue();
        if (ifUserLimit) {
            limitation |= IGGPaymentPurchaseLimitation.IGGPaymentPurchaseLimitationUser.getValue();
        }
        Log.i(TAG, "user_limit=>" + ifUserLimit);
        boolean ifDeviceLimit = jsonData.getBoolean("device_limit");
        if (ifDeviceLimit) {
            limitation |= IGGPaymentPurchaseLimitation.IGGPaymentPurchaseLimitationDevice.getValue();
        }
        Log.i(TAG, "ifDeviceLimit=>" + ifDeviceLimit);
        return limitation;
    }

    /**
     * The numeric code decides the mapping: 4000 and 6000 share one pair, 5000 and 5001 another,
     * and anything else takes the default. For example, "5001" becomes ("120103", "20") wrapping
     * the original.
     */
    private IGGException toLoadException(IGGException error) {
        IGGException	e		= IGGException.exception(error.getCode() + "");
        int				code	= 0;

        try {
            // A non-numeric code leaves code at 0, which falls through to the default mapping.
            code=Integer.parseInt(error.getCode());
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        switch (code) {
            case 6000:
            case 4000:
                e		= IGGException.exception("120102", "32").underlyingException(e);
                break;

            case 5000:
                e		= IGGException.exception("120103", "20").underlyingException(e);
                break;

            case 5001:
                e		= IGGException.exception("120103", "20").underlyingException(e);
                break;

            default:
                e		= IGGException.exception("120101", "10").underlyingException(e);
                break;
        }

        return e;
    }

    /**
     * Non-static inner class, so it can only be created through a loader instance; it holds the
     * lists exactly as passed in.
     */
    public class Result {
        private ArrayList<IGGGameItem> subItems;
        private ArrayList<IGGGameItem> items;
        private int purchaseLimit;

        public Result(ArrayList<IGGGameItem>  subItems, ArrayList<IGGGameItem> items, int purchaseLimit) {
            this.subItems = subItems;
            this.items = items;
            this.purchaseLimit = purchaseLimit;
        }
        public ArrayList<IGGGameItem> getIGGGameSubItems() {
            return subItems;
        }
        public ArrayList<IGGGameItem> getIGGGameItems() {
            return items;
        }
        public int getPurchaseLimit() {
            return purchaseLimit;
        }
    }

    public static interface IGGPaymentCardsLoadedListener {
        public void onPaymentCardsLoaded(IGGException error, Result result);
    }

}
