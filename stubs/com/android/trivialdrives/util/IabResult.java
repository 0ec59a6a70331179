// Stand-in for the Google Play in-app billing helper (IabHelper family,
// com.android.trivialdrives.util copy): the outcome of one billing operation, the com.google.payment
// result under this package's name.
package com.android.trivialdrives.util;

public class IabResult extends com.google.payment.IabResult {

    public IabResult(int response, String message) {
        super(response, message);
    }
}
