// Stand-in for the Google Play in-app billing helper (IabHelper, com.android.trivialdrives.util
// copy), which the project uses only to set up billing and look up prices. It is the
// com.google.payment helper (billing answers unpaid there; only tests may switch it to paid) with
// this package's result type on the set-up answer, plus the sku-details query.
package com.android.trivialdrives.util;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IabHelper extends com.google.payment.IabHelper {

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QuerySkuDetailsFinishedListener {
        /** A null list means the query failed. */
        void onQuerySkuDetailsFinished(IabResult result, List<SkuDetails> details);
    }

    /** The products the store sells, by sku, as a run or a test puts them in. */
    private static final Map<String, SkuDetails> catalogue = new HashMap<String, SkuDetails>();

    public static synchronized void putSkuDetails(String sku, String price, String currencyCode) {
        catalogue.put(sku, new SkuDetails(sku, price, currencyCode));
    }

    public IabHelper(Context context, String base64PublicKey) {
        super(context, base64PublicKey);
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        super.startSetup(new com.google.payment.IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(com.google.payment.IabResult result) {
                listener.onIabSetupFinished(new IabResult(result.getResponse(), result.getMessage()));
            }
        });
    }

    /** Answers the details of the asked skus that the store sells; the others are left out. */
    public void getSkuDetails(ArrayList<String> inAppSkus, ArrayList<String> subsSkus,
                              QuerySkuDetailsFinishedListener listener) {
        List<SkuDetails> details = new ArrayList<SkuDetails>();
        List<String> asked = new ArrayList<String>(inAppSkus);
        asked.addAll(subsSkus);
        synchronized (IabHelper.class) {
            for (String sku : asked) {
                if (catalogue.containsKey(sku)) {
                    details.add(catalogue.get(sku));
                }
            }
        }
        listener.onQuerySkuDetailsFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "OK"), details);
    }
}
