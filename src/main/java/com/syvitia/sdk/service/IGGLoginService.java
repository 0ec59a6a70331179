package com.syvitia.sdk.service;

import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.bean.IGGLoginInfo;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.service.request.IGGRuleType;
import com.syvitia.sdk.service.request.IGGServiceCall;
import com.syvitia.sdk.service.request.IGGServiceRequest;
import com.syvitia.sdk.service.request.IGGServiceURLBuilderManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Guest and third-party logins and binds against the UMS servers. Each answer comes on the main
 * thread as an error (a numeric code: a transport code of {@link IGGServiceCall} or the server's
 * short error code) or a map of the answer's record with every value as a String, plus the
 * server's code under "shortErrCode" and "errCode".
 */
public class IGGLoginService {

    private static final String GUEST_LOGIN_PATH = "/public/GuestLogin?short_code=1";
    private static final String THIRD_LOGIN_PATH = "/public/ThirdLogin?short_code=1";
    private static final String THIRD_BIND_PATH = "/public/ThirdBind?short_code=1";

    public interface LoginOperationListener {
        void onLoginOperationFinished(IGGException error, Map<String, Object> result);
    }

    public interface BindThirdAccoutListener {
        void onBindFinished(IGGException error, Map<String, Object> result);
    }

    /**
     * Logs in the account of the guest device id, made on its first login. The map holds "login"
     * ("1"), "IggId", "AccessKey" and "hasbind" ("1" when the account has another way to log in).
     */
    public void guestLogin(IGGLoginInfo info, LoginOperationListener listener) {
        post(GUEST_LOGIN_PATH, loginParameters(info), true, listener);
    }

    /**
     * Logs in with a third-party account: info's type ("Facebook", or "phone_no" with the phone
     * number as platform id and its verification code), platform id and token. The map holds
     * "IggId", "AccessKey" and "platformUid".
     */
    public void thirdFacebookAccountLogin(IGGLoginInfo info, LoginOperationListener listener) {
        post(THIRD_LOGIN_PATH, loginParameters(info), true, listener);
    }

    /**
     * Logs in with a WeChat auth code; the map also holds "wechat_info".
     */
    public void thirdWechatAccountLogin(IGGLoginInfo info, LoginOperationListener listener) {
        post(THIRD_LOGIN_PATH, loginParameters(info), true, listener);
    }

    public void thirdAmazonAccountLogin(IGGLoginInfo info, LoginOperationListener listener) {
        post(THIRD_LOGIN_PATH, loginParameters(info), true, listener);
    }

    /**
     * Logs in with info's type ("Twitter", "Line", "Instagram"), auth code, platform id and
     * secret.
     */
    public void thirdAccountCommonLogin(IGGLoginInfo info, LoginOperationListener listener) {
        post(THIRD_LOGIN_PATH, loginParameters(info), true, listener);
    }

    /**
     * Logs in with a Google Play token; the map holds "login" ("1"), "IggId" and "AccessKey".
     */
    public void thirdAccountLogin(IGGLoginInfo info, LoginOperationListener listener) {
        Map<String, String> params = loginParameters(info);
        params.put("type", IGGSDKConstant.ThirdAccountType.GOOGLE_PLAY.getName());
        params.put("rd_access_key", info.getGooglePlusToken());
        post(THIRD_LOGIN_PATH, params, true, listener);
    }

    /**
     * Attaches a third-party account ("googleplus", "Facebook" with its token, "phone_no" with the
     * phone number and its verification code) to the account of the access key. The server's
     * refusals are not errors: the map's "shortErrCode" tells them ("0" and "success" "1" when
     * bound).
     */
    public void thirdAccountBind(String accessKey, String platform, String token, String code,
                                 LoginOperationListener listener) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("access_key", accessKey);
        params.put("type", platform);
        params.put("rd_access_key", token);
        params.put("verification_code", code);
        params.put("m_game_id", IGGSDK.sharedInstance().getGameId());
        post(THIRD_BIND_PATH, params, false, listener);
    }

    /**
     * Attaches the WeChat account of the auth code; the server's refusal comes as the error (e.g.
     * 200242 bound to another IGG id). The map holds "errCode" "0", "success" and "wechat_info".
     */
    public void weChatAccountBind(String accessKey, String code, LoginOperationListener listener) {
        post(THIRD_BIND_PATH, codeBindParameters(accessKey, "WeChat", code), true, listener);
    }

    public void amazonAccountBind(String accessKey, String code, LoginOperationListener listener) {
        post(THIRD_BIND_PATH, codeBindParameters(accessKey, "Amazon", code), true, listener);
    }

    /**
     * Attaches info's account (type, token as rdAccessKey, platform id and secret) to the account
     * of info's access key, as {@link #weChatAccountBind} does.
     */
    public void thirdAccountCommonBind(IGGLoginInfo info, final BindThirdAccoutListener listener) {
        Map<String, String> params = loginParameters(info);
        params.put("access_key", info.getAccessKey());
        post(THIRD_BIND_PATH, params, true, new LoginOperationListener() {
            @Override
            public void onLoginOperationFinished(IGGException error, Map<String, Object> result) {
                listener.onBindFinished(error, result);
            }
        });
    }

    private Map<String, String> codeBindParameters(String accessKey, String type, String code) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("access_key", accessKey);
        params.put("type", type);
        params.put("auth_code", code);
        params.put("m_game_id", IGGSDK.sharedInstance().getGameId());
        return params;
    }

    /**
     * The fields of the info that are set, under the server's parameter names.
     */
    private Map<String, String> loginParameters(IGGLoginInfo info) {
        Map<String, String> params = new HashMap<String, String>();
        putIfSet(params, "guest", info.getGuest());
        putIfSet(params, "key", info.getKey());
        putIfSet(params, "m_game_id", info.getGameId());
        putIfSet(params, "type", info.getType());
        putIfSet(params, "platform_id", info.getPlatformId());
        putIfSet(params, "rd_access_key", info.getRdAccessKey());
        putIfSet(params, "auth_code", info.getAuthCode());
        putIfSet(params, "platform_secret", info.getPlatformSecret());
        putIfSet(params, "verification_code", info.getVerificationCode());
        params.put("m_keeptime", String.valueOf(info.getKeepTime()));
        params.put("flag", String.valueOf(info.getFlag()));
        return params;
    }

    private static void putIfSet(Map<String, String> params, String name, String value) {
        if (value != null) {
            params.put(name, value);
        }
    }

    /**
     * @param serverCodeIsError whether a non-zero short error code is handed on as the error
     *                          instead of inside the map.
     */
    private void post(String path, Map<String, String> params, final boolean serverCodeIsError,
                      final LoginOperationListener listener) {
        new IGGServiceCall(IGGSDK.sharedInstance().getApplication()).post(
                IGGServiceURLBuilderManager.sharedInstance().getServiceURLBuilder(
                        IGGSDK.sharedInstance().getApplication(), IGGRuleType.UMS, path),
                params, IGGServiceRequest.RequestType.FLAT_STRUCT, new IGGServiceRequest.IGGServiceRequestFinishListener() {
                    @Override
                    public void onFinished(IGGException error, JSONObject record, String responseString) {
                        if (error.isOccurred()) {
                            listener.onLoginOperationFinished(error, null);
                            return;
                        }

                        String code;
                        try {
                            code = new JSONObject(responseString).optString("shortErrCode", "0");
                        } catch (JSONException e) {
                            listener.onLoginOperationFinished(IGGException.exception("5001"), null);
                            return;
                        }
                        if (serverCodeIsError && !code.equals("0")) {
                            listener.onLoginOperationFinished(IGGException.exception(code), null);
                            return;
                        }

                        Map<String, Object> result = new HashMap<String, Object>();
                        Iterator<String> names = record.keys();
                        while (names.hasNext()) {
                            String name = names.next();
                            result.put(name, record.optString(name));
                        }
                        result.put("shortErrCode", code);
                        result.put("errCode", code);
                        listener.onLoginOperationFinished(IGGException.noneException(), result);
                    }
                });
    }
}
