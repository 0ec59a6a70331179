package com.syvitia.sdk.account.iggpassport.listener;

import com.syvitia.sdk.account.iggpassport.bean.IGGPassportTokenResult;
import com.syvitia.sdk.error.IGGException;

/**
 * Result of the passport page: a token, or an error with a null result.
 */
public interface IGGPassportLoginManagerRequestTokenListener {
    void onLoginIGGPassportResult(IGGException error, IGGPassportTokenResult result);
}
