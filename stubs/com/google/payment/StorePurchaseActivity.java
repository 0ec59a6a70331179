// Stand-in for the Google Play store's purchase screen (IabHelper family, com.google.payment copy).
// It shows nothing: started by IabHelper.launchPurchaseFlow, it answers at once with purchase data
// built from the requested sku and developer payload when tests have switched billing to paid, and
// with "item unavailable" otherwise.
package com.google.payment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class StorePurchaseActivity extends Activity {
    static final String EXTRA_SKU = "sku";
    static final String EXTRA_PAYLOAD = "developerPayload";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent answer = new Intent();
        if (!IabHelper.isPaid()) {
            answer.putExtra(IabHelper.RESPONSE_CODE, IabHelper.BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE);
            setResult(RESULT_CANCELED, answer);
        } else {
            String token = UUID.randomUUID().toString();
            JSONObject data = new JSONObject();
            try {
                data.put("orderId", "GPA." + token);
                data.put("packageName", getPackageName());
                data.put("productId", getIntent().getStringExtra(EXTRA_SKU));
                data.put("purchaseTime", System.currentTimeMillis());
                data.put("purchaseState", 0);
                data.put("developerPayload", getIntent().getStringExtra(EXTRA_PAYLOAD));
                data.put("purchaseToken", token);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            answer.putExtra(IabHelper.RESPONSE_CODE, IabHelper.BILLING_RESPONSE_RESULT_OK)
                    .putExtra(IabHelper.RESPONSE_INAPP_PURCHASE_DATA, data.toString())
                    .putExtra(IabHelper.RESPONSE_INAPP_SIGNATURE, "");
            setResult(RESULT_OK, answer);
        }
        finish();
    }
}
