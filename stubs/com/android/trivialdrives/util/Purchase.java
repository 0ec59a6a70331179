// Stand-in for the Google Play in-app billing helper (IabHelper family,
// com.android.trivialdrives.util copy): one purchase, the com.google.payment purchase under this
// package's name.
package com.android.trivialdrives.util;

import org.json.JSONException;

public class Purchase extends com.google.payment.Purchase {

    public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
        super(itemType, jsonPurchaseInfo, signature);
    }
}
