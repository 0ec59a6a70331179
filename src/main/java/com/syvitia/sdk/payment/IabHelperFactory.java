package com.syvitia.sdk.payment;

import android.content.Context;

import com.android.trivialdrives.util.IabHelper;
import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.IGGSDKConstant;

/**
 * Makes the billing helper of the given store, keyed with the game's payment key.
 */
public class IabHelperFactory {

    public static IabHelper create(Context context, IGGSDKConstant.PaymentType paymentType) {
        IabHelper helper = new IabHelper(context, IGGSDK.sharedInstance().getPaymentKey());
        helper.setPaymentType(paymentType);
        return helper;
    }
}
