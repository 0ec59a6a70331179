// Stand-in for the Google Play in-app billing helper (IabHelper family,
// com.android.trivialdrives.util copy): the store's details of one sku.
package com.android.trivialdrives.util;

public class SkuDetails {
    private final String sku;
    private final String price;
    private final String currencyCode;

    SkuDetails(String sku, String price, String currencyCode) {
        this.sku = sku;
        this.price = price;
        this.currencyCode = currencyCode;
    }

    public String getSku() {
        return sku;
    }

    public String getPrice() {
        return price;
    }

    public String getmCurrencyCode() {
        return currencyCode;
    }

    @Override
    public String toString() {
        return "SkuDetails: " + sku + " " + price + " " + currencyCode;
    }
}
