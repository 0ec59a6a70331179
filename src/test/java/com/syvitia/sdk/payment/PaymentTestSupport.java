package com.syvitia.sdk.payment;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.google.payment.IabHelper;
import com.google.payment.StorePurchaseActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/**
 * Plays the part of Android in a purchase: runs the store screen that the payment started from
 * the host activity, and hands its result to the billing helper as the host's onActivityResult
 * does.
 */
public final class PaymentTestSupport {

    private PaymentTestSupport() {
    }

    public static void finishStorePurchase(Activity host, IabHelper helper) {
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        StorePurchaseActivity store = Robolectric.buildActivity(StorePurchaseActivity.class, started.intent).create().get();
        helper.handleActivityResult(started.requestCode, shadowOf(store).getResultCode(), shadowOf(store).getResultIntent());
    }
}
