package com.syvitia.sdk.error.utils;

import com.syvitia.sdk.error.IGGException;

/**
 * Builds an exception with its code and category, wrapping the raw code it comes from as the
 * underlying exception.
 */
public class IGGExceptionUtils {

    public static IGGException instantiatedIGGException(String code, String category, int underlyingCode) {
        return instantiatedIGGException(code, category, String.valueOf(underlyingCode));
    }

    public static IGGException instantiatedIGGException(String code, String category, String underlyingCode) {
        return IGGException.exception(code, category).underlyingException(IGGException.exception(underlyingCode));
    }
}
