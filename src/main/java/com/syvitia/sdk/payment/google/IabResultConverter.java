package com.syvitia.sdk.payment.google;

import com.android.trivialdrives.util.IabResult;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.error.utils.IGGExceptionUtils;

/**
 * Turns a billing result into the SDK's exception: none for a success, otherwise 120201/20
 * carrying the store's response code (without one when there is no result at all).
 */
public class IabResultConverter {

    private static final String IAB_FAILURE = "120201";
    private static final String CATEGORY = "20";

    public IGGException toIGGException(IabResult result) {
        if (result == null) {
            return IGGException.exception(IAB_FAILURE, CATEGORY);
        }
        if (result.isSuccess()) {
            return IGGException.noneException();
        }
        return IGGExceptionUtils.instantiatedIGGException(IAB_FAILURE, CATEGORY, result.getResponse());
    }
}
