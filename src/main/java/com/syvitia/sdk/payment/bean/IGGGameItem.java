package com.syvitia.sdk.payment.bean;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

/**
 * An item for sale, as the payment server lists it: {"id":10001,"price":"0.99","currency":"USD"}.
 * Its id is the store's product id (sku). The Google Play price, when billing gives one, is kept
 * with it ("gp_price", "gp_currency").
 */
public class IGGGameItem {

    private String id;
    private final Purchase purchase = new Purchase();

    /**
     * @throws JSONException when "id" is missing or the price is not a number.
     */
    public static IGGGameItem createFromJSON(JSONObject json) throws JSONException {
        IGGGameItem item = new IGGGameItem();
        item.id = json.getString("id");
        item.purchase.price = json.has("price") ? json.getDouble("price") : null;
        item.purchase.priceCurrencyCode = json.optString("currency", null);
        item.purchase.googlePlayCurrencyPrice = json.optString("gp_price", null);
        item.purchase.googlePlayPriceCurrencyCode = json.optString("gp_currency", null);
        return item;
    }

    /**
     * The form createFromJSON reads, with the Google Play price when there is one.
     */
    public JSONObject toJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("id", id);
        json.put("price", purchase.price);
        json.put("currency", purchase.priceCurrencyCode);
        json.put("gp_price", purchase.googlePlayCurrencyPrice);
        json.put("gp_currency", purchase.googlePlayPriceCurrencyCode);
        return json;
    }

    public String getId() {
        return id;
    }

    public Purchase getPurchase() {
        return purchase;
    }

    /**
     * The item's price: the server's price in its currency, the currency chosen for display, and
     * the store's localized price once billing gives it.
     */
    public static class Purchase {

        private Double price;
        private String priceCurrencyCode;
        private IGGCurrency.Currency currency;
        private String googlePlayCurrencyPrice;
        private String googlePlayPriceCurrencyCode;

        public void setCurrency(IGGCurrency.Currency currency) {
            this.currency = currency;
        }

        /**
         * The chosen currency's display text, or "" when none is chosen.
         */
        public String getCurrencyDisplay() {
            return currency == null ? "" : currency.getDisplay();
        }

        /**
         * The server's price with two decimals ("4.99") when it is in the chosen currency,
         * otherwise "".
         */
        public String getFormattedPrice() {
            if (price == null || currency == null || !currency.name().equals(priceCurrencyCode)) {
                return "";
            }
            return String.format(Locale.US, "%.2f", price);
        }

        public String getGooglePlayCurrencyPrice() {
            return googlePlayCurrencyPrice;
        }

        public void setGooglePlayCurrencyPrice(String googlePlayCurrencyPrice) {
            this.googlePlayCurrencyPrice = googlePlayCurrencyPrice;
        }

        public void setGooglePlayPriceCurrencyCode(String googlePlayPriceCurrencyCode) {
            this.googlePlayPriceCurrencyCode = googlePlayPriceCurrencyCode;
        }
    }
}
