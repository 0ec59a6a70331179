// Stand-in for the Google Play in-app billing helper (IabHelper, com.android.trivialdrives.util
// copy), which the project uses only to set up billing and look up prices. It is the
// com.google.payment helper (billing answers unpaid there; only tests may switch it to paid) with
// this package's result type on the set-up answer, plus the sku-details query.
package com.android.trivialdrives.util;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class IabHelper extends com.google.payment.IabHelper {

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QuerySkuDetailsFinishedListener {
        /** A null list means the query failed. */
        void onQuerySkuDetailsFinished(IabResult result, List<SkuDetails> details);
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

    /**
     * The store knows no prices or details of any sku, so the answer is a success with an empty
     * list.
     */
    public void getSkuDetails(ArrayList<String> inAppSkus, ArrayList<String> subsSkus,
                              QuerySkuDetailsFinishedListener listener) {
        listener.onQuerySkuDetailsFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "No details."),
                new ArrayList<SkuDetails>());
    }
}
