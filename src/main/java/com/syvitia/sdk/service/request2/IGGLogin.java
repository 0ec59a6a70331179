/*
 * Sends third-party login and bind requests to the UMS server for the SDK's game and turns each
 * answer into an IGGException plus a result. Both public login methods go through login, which
 * differs only in the register flag and the error code prefix. Login and bind both go through
 * post, which turns transport failures, unreadable answers and nonzero shortErrCode values into
 * errors before handing the parsed record to an Answer. A successful login builds a session and
 * makes it current before the listener hears of it; a failed one invalidates the current session.
 */
package com.syvitia.sdk.service.request2;

import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.account.IGGAccountLogin;
import com.syvitia.sdk.account.IGGAccountSession;
import com.syvitia.sdk.account.IGGLoginListener;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.error.utils.IGGExceptionUtils;
import com.syvitia.sdk.service.request.IGGRuleType;
import com.syvitia.sdk.service.request.IGGServiceCall;
import com.syvitia.sdk.service.request.IGGServiceRequest;
import com.syvitia.sdk.service.request.IGGServiceURLBuilderManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Logs in and binds with a third-party authorization profile. Every error carries an underlying
 * exception with the raw code: a transport code of {@link IGGServiceCall} or the server's short
 * error code ("42203" when no account is registered for the authorization).
 */
public class IGGLogin {

    /**
     * The short_code=1 query is part of each path; post expects every answer to carry a numeric
     * shortErrCode.
     */
    private static final String THIRD_LOGIN_PATH = "/public/ThirdLogin?short_code=1";
    private static final String THIRD_BIND_PATH = "/public/ThirdBind?short_code=1";

    /**
     * iggId is "" whenever error is set, because the record passed on is then null.
     */
    public interface IGGBindThirdPartyAccountListener {
        void onComplete(IGGException error, String iggId);
    }

    /**
     * Logs in the account the authorization is registered to; on success it becomes
     * {@link IGGAccountSession#currentSession}.
     */
    public void loginWithThirdPartyAccount(IGGThirdPartyAuthorizationProfile profile, IGGLoginListener listener) {
        // codeBase prefixes every error code; e.g. a server refusal here becomes "114201" with the
        // server's code underlying.
        login(profile, false, "1142", listener);
    }

    /**
     * As {@link #loginWithThirdPartyAccount}, first making an account for an authorization that
     * has none.
     */
    public void createAndLoginWithThirdPartyAuthorization(IGGThirdPartyAuthorizationProfile profile,
                                                          IGGLoginListener listener) {
        // Same request as a plain login but with register set to "1" and its own code prefix, so
        // errors from the two can be told apart.
        login(profile, true, "1143", listener);
    }

    /**
     * Attaches the authorization to the account of the access key; gives that account's IGG id.
     */
    public void bindToThirdPartyAccount(String accessKey, IGGThirdPartyAuthorizationProfile profile,
                                        final IGGBindThirdPartyAccountListener listener) {
        // The game id is read from the SDK at call time; access_key identifies the account that
        // receives the authorization.
        Map<String, String> params = new HashMap<String, String>();
        params.put("access_key", accessKey);
        params.put("type", profile.getPlatform());
        params.put("rd_access_key", profile.getToken());
        params.put("m_game_id", IGGSDK.sharedInstance().getGameId());
        post(THIRD_BIND_PATH, params, "1144", new Answer() {
            @Override
            public void onAnswer(IGGException error, JSONObject record) {
                // optString gives "" when IggId is absent, so the listener does not get null.
                listener.onComplete(error, record == null ? "" : record.optString("IggId"));
            }
        });
    }

    private void login(final IGGThirdPartyAuthorizationProfile profile, boolean create, String codeBase,
                       final IGGLoginListener listener) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("type", profile.getPlatform());
        params.put("rd_access_key", profile.getToken());
        params.put("register", create ? "1" : "0");
        params.put("m_keeptime", String.valueOf(IGGAccountLogin.ACCESS_KEY_EXPIRED_IN));
        params.put("m_game_id", IGGSDK.sharedInstance().getGameId());
        // Taken before the request is sent, so the session's expiry counts from the request, not
        // from when the answer arrives.
        final String expireTime = IGGAccountLogin.getExpireTime();
        post(THIRD_LOGIN_PATH, params, codeBase, new Answer() {
            @Override
            public void onAnswer(IGGException error, JSONObject record) {
                // A failed login drops the current session and hands the listener what
                // invalidateCurrentSession returns.
                if (error.isOccurred()) {
                    listener.onLoginFinished(error, IGGAccountSession.invalidateCurrentSession());
                    return;
                }
                // The login type comes from the platform name; IggId, AccessKey and platformUid
                // are read with optString, so a missing field becomes "".
                IGGAccountSession session = IGGAccountSession.quickCreate(
                        IGGSDKConstant.getInstanceFromTypeName(profile.getPlatform()),
                        record.optString("IggId"), record.optString("AccessKey"), true, expireTime,
                        profile.getToken(), record.optString("platformUid"));
                // Made current before the listener is called, so the listener already sees the new
                // session.
                IGGAccountSession.currentSession = session;
                listener.onLoginFinished(IGGException.noneException(), session);
            }
        });
    }

    private interface Answer {
        /**
         * record is the answer's record, or null when error is set.
         */
        void onAnswer(IGGException error, JSONObject record);
    }

    /**
     * Errors: codeBase + "02" (category 32) for no network or timeout, codeBase + "03" (20) for a
     * bad answer, codeBase + "01" (10) for the server's refusal; the raw code is underlying.
     */
    private void post(String path, Map<String, String> params, final String codeBase, final Answer answer) {
        // The application context serves both the call and the URL builder; the host is chosen for
        // the UMS rule type.
        new IGGServiceCall(IGGSDK.sharedInstance().getApplication()).post(
                IGGServiceURLBuilderManager.sharedInstance().getServiceURLBuilder(
                        IGGSDK.sharedInstance().getApplication(), IGGRuleType.UMS, path),
                params, IGGServiceRequest.RequestType.FLAT_STRUCT, new IGGServiceRequest.IGGServiceRequestFinishListener() {
                    @Override
                    public void onFinished(IGGException error, JSONObject record, String responseString) {
                        if (error.isOccurred()) {
                            answer.onAnswer(mapTransportError(codeBase, error), null);
                            return;
                        }
                        int code;
                        try {
                            // The code is read from the raw response string, not from record; an
                            // answer that is not JSON or lacks a numeric shortErrCode lands in the
                            // catch with category 20 and underlying code 5001.
                            code = new JSONObject(responseString).getInt("shortErrCode");
                        } catch (JSONException e) {
                            e.printStackTrace();
                            answer.onAnswer(IGGExceptionUtils.instantiatedIGGException(codeBase + "03", "20", 5001), null);
                            return;
                        }
                        // e.g. no registered account: 42203 becomes codeBase + "01" with 42203
                        // underlying.
                        if (code != 0) {
                            answer.onAnswer(IGGExceptionUtils.instantiatedIGGException(codeBase + "01", "10", code), null);
                            return;
                        }
                        answer.onAnswer(IGGException.noneException(), record);
                    }
                });
    }

    /**
     * The original transport code stays underlying; e.g. codeBase "1144" with 6000 gives "114402"
     * in category 32, while any code other than 4000 or 6000 gives "114403" in category 20.
     */
    private static IGGException mapTransportError(String codeBase, IGGException error) {
        IGGException underlying = IGGException.exception(error.getCode());
        if (error.getCode().equals("4000") || error.getCode().equals("6000")) {
            return IGGException.exception(codeBase + "02", "32").underlyingException(underlying);
        }
        return IGGException.exception(codeBase + "03", "20").underlyingException(underlying);
    }
}
