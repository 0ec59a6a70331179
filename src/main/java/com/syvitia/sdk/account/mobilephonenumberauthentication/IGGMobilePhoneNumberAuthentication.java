/*
 * Runs phone-number verification through UMS endpoints: it sends a verification code, binds a
 * number to the current account, logs in with a number and code, reads the bound number, and
 * rebinds to a new number in two steps. Each request reads the access key, game id and secret key
 * from the compat proxy when the request is built, so setProxy only affects requests started after
 * it. Every request is sent through IGGServiceCall and answers only through its listener.
 * Transport errors go through a mapping method for that operation, and server shortErrCode values
 * are wrapped into SDK exceptions. codeResent and lastScenario are shared across calls to
 * sendVerificationCodeForScenario so that a repeated send in the same scenario is marked as a
 * resend.
 */
package com.syvitia.sdk.account.mobilephonenumberauthentication;

import android.text.TextUtils;
import android.util.Log;

import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.account.IGGAccountSession;
import com.syvitia.sdk.account.mobilephonenumberauthentication.bean.IGGMobilePhoneNumberVerficationCodeResult;
import com.syvitia.sdk.bean.IGGLoginInfo;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.error.utils.IGGExceptionUtils;
import com.syvitia.sdk.service.IGGLoginService;
import com.syvitia.sdk.service.request.IGGCGIServiceLegacyRequest;
import com.syvitia.sdk.service.request.IGGRuleType;
import com.syvitia.sdk.service.request.IGGServiceCall;
import com.syvitia.sdk.service.request.IGGServiceRequest;
import com.syvitia.sdk.service.request.IGGServiceURLBuilderManager;
import com.syvitia.util.MD5;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IGGMobilePhoneNumberAuthentication {

    /**
     * Access key lifetime in seconds: 2592000 s is 30 days. It is used both as the login keep time
     * and by getExpireTime. The field is public and not final, so a change affects later logins
     * and expiry strings.
     */
    public static int ACCESS_KEY_EXPIRED_IN = 2592000;
    private static final String TAG = "MPNAuthentication";
    /**
     * True after a code was sent successfully for lastScenario, and sent as resend=1 on the next
     * request. It is cleared when the scenario changes.
     */
    private boolean codeResent = false;
    /**
     * Source of the credentials for every request. The constructor sets it to the SDK-backed
     * default proxy.
     */
    private IGGMobilePhoneNumberAuthenticationCompatProxy compatProxy;
    /**
     * Scenario of the last successful send. It is null until the first success, so the first call
     * always compares unequal and starts with resend=0.
     */
    private IGGMobilePhoneNumberVerificationScenario lastScenario;

    public IGGMobilePhoneNumberAuthentication() {
        compatProxy = new IGGMobilePhoneNumberAuthenticationDefaultCompatProxy();
    }

    public void setProxy(IGGMobilePhoneNumberAuthenticationCompatProxy proxy) {
        this.compatProxy = proxy;
    }

    /**
     * Clears the resend flag when the scenario differs from the last successful one, then sends.
     * Example: BIND succeeds, and BIND again sends resend=1; switching to LOGIN sends resend=0,
     * and a LOGIN success then sets the flag for LOGIN.
     */
    public void sendVerificationCodeForScenario(IGGMobilePhoneNumberVerificationScenario scenario,
                                                String phone_no,
                                                SendVerificationCodeListener listener) {
        if (lastScenario != scenario) {
            codeResent = false;
        }
        requestVerificationCode(scenario, phone_no, listener);
    }

    /**
     * Builds a signed POST to sendVerificationCodeMsg and reports either a countdown result or an
     * error. The shared resend state is changed only when the server accepts the send.
     */
    private void requestVerificationCode(IGGMobilePhoneNumberVerificationScenario scenario,
                                         String phone_no,
                                         final SendVerificationCodeListener listener) {
        Map<String, String> params = new HashMap<String, String>();

        String signed_key = compatProxy.getAccessKey();
        params.put("signed_key", signed_key);
        // A null or empty number is left out of the parameters. It is turned into an empty string
        // so that the signature below does not contain the text "null", which Java string
        // concatenation would produce.
        if (!TextUtils.isEmpty(phone_no)) {
            params.put("phone_no", phone_no);
        } else {
            phone_no = "";
        }

        String m_game_id = compatProxy.getGameId();
        params.put("m_game_id", compatProxy.getGameId());

        params.put("scenario", scenario.getTypeName());

        String resend = "0";
        if (codeResent) {
            resend = "1";
        }
        params.put("resend", resend);

        // The current time in milliseconds is both sent as m_key and mixed into the signature, so
        // each request carries a different digest.
        String m_key = "" + System.currentTimeMillis();
        params.put("m_key", m_key);
        String gameSecret = compatProxy.getSecretKey();
        // Signature input order is phone, scenario name, access key, game id, secret key,
        // timestamp. Example: "123", "bind", "k", "g", "s", "1000" gives "123bindkgs1000". The
        // secret key is never put into params; only the MD5 digest of this string goes out, as
        // m_data.
        String str = phone_no +  scenario.getTypeName() + signed_key + m_game_id + gameSecret + m_key;
        String m_data = new MD5().getMD5ofStr(str);
        params.put("m_data", m_data);
        Log.i("IGGService", "md5:" +new MD5().getMD5ofStr(str));

        IGGServiceRequest.Builder builder = new IGGServiceRequest.Builder()
                .serviceURLBuilder(
                        IGGServiceURLBuilderManager.sharedInstance().getServiceURLBuilder(
                                IGGSDK.sharedInstance().getApplication(),
                                IGGRuleType.UMS,
                                "/public/sendVerificationCodeMsg?short_code=1"
                        )
                )
                .heads(null)
                .parameters(params)
                .method(IGGServiceRequest.RequestMethod.POST)
                .requestType(IGGServiceRequest.RequestType.FLAT_STRUCT)
                .requestFinishListener(new IGGServiceRequest.IGGServiceRequestFinishListener() {

                    public void onFinished(IGGException err, JSONObject responseObject, String content) {
                        // Transport failures are remapped before any parsing, and the resend state
                        // stays unchanged.
                        if (err.isOccurred()) {
                            listener.onComplete(mapSendCodeError(err), null);
                            return;
                        }

                        Log.i(TAG, "requestVerficationCode: "+content);
                        try {
                            JSONObject jsonObject = new JSONObject(content);
                            // getInt throws when shortErrCode is missing or not numeric, and the
                            // catch below reports that as code 301.
                            int shortErrCode = jsonObject.getInt("shortErrCode");

                            // Both 0 and 21 count as a successful send.
                            if(shortErrCode == 0|| shortErrCode == 21) {
                                // A reply without countdown gives a result with countdown 0.
                                int countdown = responseObject.has("countdown") ? responseObject.getInt("countdown") : 0;

                                IGGMobilePhoneNumberVerficationCodeResult result = new IGGMobilePhoneNumberVerficationCodeResult(countdown);

                                // Set only here, so a failed send does not make the next request
                                // count as a resend.
                                lastScenario = scenario;
                                codeResent = true;

                                listener.onComplete(IGGException.noneException(), result);
                            } else {
                                //手机号验证失败

                                listener.onComplete(IGGExceptionUtils.instantiatedIGGException("111110", "20", shortErrCode), null);

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Any parse failure, including a body that is not JSON, becomes 111109
                            // with code 301.
                            listener.onComplete(IGGExceptionUtils.instantiatedIGGException("111109", "20", 301), null);
                            return;
                        }
                    }
                });

        IGGServiceCall iggServiceCall = new IGGServiceCall(IGGSDK.sharedInstance().getApplication());
        iggServiceCall.call(builder.build(), new IGGCGIServiceLegacyRequest());
    }

    /**
     * Maps the transport code. 4000 and 6000 become 111108, and 5000 and 5001 become 111109; both
     * keep the original code as the underlying error. Any other code becomes 111110 with the code
     * attached. Example: code 5001 gives 111109 wrapping "5001". err.getCode must be numeric,
     * since parseInt throws otherwise.
     */
    private IGGException mapSendCodeError(IGGException err) {
        IGGException rootError = IGGException.exception("" + err.getCode());
        int code = Integer.parseInt(err.getCode());

        switch (code) {
            case 4000:
            case 6000:
                err = IGGException.exception("111108", "32").underlyingException(rootError);
                break;
            case 5000:
            case 5001:
                err = IGGException.exception("111109", "20").underlyingException(rootError);
                break;
            default:
                err = IGGExceptionUtils.instantiatedIGGException("111110", "10", code);
                break;
        }

        return err;
    }

    /**
     * Binds phone_no to the account owning the proxy's access key, checked with verificationCode.
     * Every outcome passes IGGAccountSession.currentSession to the listener, whether it succeeds
     * or fails.
     */
    public void bindWithMobilePhoneNumber(final String phone_no, String verificationCode,
                                          final BindWithMobilePhoneNumberListener listener) {
        new IGGLoginService().thirdAccountBind(compatProxy.getAccessKey(), "phone_no", phone_no, verificationCode, new IGGLoginService.LoginOperationListener() {
            @Override
            public void onLoginOperationFinished(IGGException err, Map<String, Object> content) {

                if (err.isOccurred()) {
                    IGGException mappingErr = mapBindError(err);
                    listener.onComplete(mappingErr, IGGAccountSession.currentSession);
                    return;
                }

                // A reply without shortErrCode is reported as 111106 with code 1004.
                String _shortErrorCode = (String) content.get("shortErrCode");
                if (_shortErrorCode == null) {
                    listener.onComplete(IGGExceptionUtils.instantiatedIGGException("111106", "20", 1004), IGGAccountSession.currentSession);
                    return;
                } else if (_shortErrorCode.equals("0")) {
                    String success = (String) content.get("success");
                    if (success.equals("1")) {
                        IGGAccountSession.currentSession.setHasBind(true);
                        listener.onComplete(IGGException.noneException(), IGGAccountSession.currentSession);
                    } else {
                        listener.onComplete(IGGExceptionUtils.instantiatedIGGException("111107", "10", 200002), IGGAccountSession.currentSession);
                    }
                } else {
                    // If shortErrCode is not a number, the error carries -1 instead of the server
                    // value.
                    int _errCode = -1;
                    try {
                        _errCode = Integer.parseInt(_shortErrorCode);
                    } catch (Exception parseErr) {
                        parseErr.printStackTrace();
                    }

                    listener.onComplete(IGGExceptionUtils.instantiatedIGGException("111107", "10", _errCode), IGGAccountSession.currentSession);
                }
            }
        });
    }

    /**
     * Same split as mapSendCodeError but with the bind codes: 4000/6000 to 111105, 5000/5001 to
     * 111106, others to 111104. Here the default case also keeps the original code as the
     * underlying error.
     */
    private IGGException mapBindError(IGGException err) {
        IGGException rootError = IGGException.exception(err.getCode());
        int code = Integer.parseInt(err.getCode());

        switch (code) {
            case 4000:
            case 6000:
                err = IGGException.exception("111105", "32").underlyingException(rootError);
                break;
            case 5000:
            case 5001:
                err = IGGException.exception("111106", "20").underlyingException(rootError);
                break;
            default:
                err = IGGException.exception("111104", "10").underlyingException(rootError);
                break;
        }

        return err;
    }

    /**
     * Logs in with the phone number as platform id plus the verification code. Success replaces
     * the global current session, and failure invalidates it.
     */
    public void loginWithMobilePhoneNumber(final String verificationId, String verificationCode,
                                           final LoginWithMobilePhoneNumberListener listener) {
        final String platformId = verificationId;
        final IGGLoginInfo iggLoginInfo = new IGGLoginInfo();
        // The expiry is computed before the request is sent, so it counts from the time of the
        // call, not from the reply.
        final String expireTime = getExpireTime();
        Log.i("GuestLoginOperation", "expireTime：" + expireTime);
        iggLoginInfo.setKeepTime(ACCESS_KEY_EXPIRED_IN);
        iggLoginInfo.setGameId(IGGSDK.sharedInstance().getGameId());
        // Type phone_no with the number as platform id identifies the account. The keep time set
        // above matches the span used for expireTime.
        iggLoginInfo.setType("phone_no");
        iggLoginInfo.setPlatformId(verificationId);
        iggLoginInfo.setVerificationCode(verificationCode);

        try {
            IGGLoginService iggLoginService = new IGGLoginService();
            iggLoginService.thirdFacebookAccountLogin(iggLoginInfo, new IGGLoginService.LoginOperationListener() {
                @Override
                public void onLoginOperationFinished(IGGException err, Map<String, Object> content) {
                    if (err.isNone()) {
                        // The new session takes IggId and AccessKey from the reply, the expiry
                        // computed at call time, and the verificationId as platform id.
                        IGGAccountSession.currentSession = IGGAccountSession.quickCreate(IGGSDKConstant.IGGLoginType.PHONE_NO, (String) content.get("IggId"), content.get("AccessKey").toString(), true, expireTime, null, platformId);


                        listener.onComplete(IGGException.noneException(), IGGAccountSession.currentSession);

                    } else {
                        // Transport errors go through mapLoginError; the listener gets that error
                        // together with whatever invalidateCurrentSession returns.
                        IGGException mapErr = mapLoginError(err);

                        listener.onComplete(mapErr, IGGAccountSession.invalidateCurrentSession());
                    }
                }
            });
        } catch (Exception exception) {
            // An exception thrown inside this try while creating or starting the login is reported
            // as 111101 with code 200002, with a null session.
            listener.onComplete(IGGExceptionUtils.instantiatedIGGException("111101", "20", 200002), null);
            return;
        }
    }

    /**
     * Login mapping: 4000/6000 give 111102, 5000/5001 give 111103, and any other code gives
     * 111101. Each keeps the original code as the underlying error.
     */
    private IGGException mapLoginError(IGGException err) {
        IGGException rootError = IGGException.exception(err.getCode());
        int code = Integer.parseInt(err.getCode());

        switch (code) {
            case 4000:
            case 6000:
                err = IGGException.exception("111102", "32").underlyingException(rootError);
                break;
            case 5000:
            case 5001:
                err = IGGException.exception("111103", "20").underlyingException(rootError);
                break;
            default:
                err = IGGException.exception("111101", "10").underlyingException(rootError);
                break;
        }

        return err;
    }

    /**
     * Asks getUserBind for the phone_no binding of the proxy's access key. It reports whether a
     * number is bound and, if so, which one.
     */
    public void getState(final GetStateListener listener) {
        Map<String, String> params = new HashMap<String, String>();

        params.put("signed_key", compatProxy.getAccessKey());

        String m_game_id = compatProxy.getGameId();
        params.put("m_game_id", compatProxy.getGameId());
        params.put("type", "phone_no");

        IGGServiceRequest.Builder builder = new IGGServiceRequest.Builder()
                .serviceURLBuilder(
                        IGGServiceURLBuilderManager.sharedInstance().getServiceURLBuilder(
                                IGGSDK.sharedInstance().getApplication(),
                                IGGRuleType.UMS,
                                "/public/getUserBind?short_code=1"
                        )
                )
                .heads(null)
                .parameters(params)
                .method(IGGServiceRequest.RequestMethod.POST)
                .requestType(IGGServiceRequest.RequestType.FLAT_STRUCT)
                .requestFinishListener(new IGGServiceRequest.IGGServiceRequestFinishListener() {

                    public void onFinished(IGGException err, JSONObject responseObject, String content) {
                        if (err.isOccurred()) {
                            listener.onComplete(mapGetStateError(err), false, null);
                            return;
                        }

                        Log.i(TAG, "getState: " + content);
                        try {
                            JSONObject jsonObject = new JSONObject(content);
                            String shortErrCode = jsonObject.getString("shortErrCode");
                            Log.i(TAG, "shortErrCode:"+shortErrCode);

                            // parseInt throws on a non-numeric code; the catch below reports that
                            // as 111704 with code 301.
                            int ret = Integer.parseInt(shortErrCode);
                            // Only the first entry of the phone_no array is used. A missing or
                            // empty array, or an empty first entry, reports isBind false with an
                            // empty string.
                            if(ret == 0) {
                                String phone_no = "";
                                if (responseObject.has("phone_no")) {
                                    JSONArray phoneNoArray = responseObject.getJSONArray("phone_no");
                                    if (phoneNoArray != null && phoneNoArray.length() > 0) {
                                        phone_no = phoneNoArray.getString(0);
                                    }
                                }
                                if (!TextUtils.isEmpty(phone_no)) {
                                    listener.onComplete(IGGException.noneException(), true, phone_no);
                                } else {
                                    listener.onComplete(IGGException.noneException(), false, phone_no);
                                }
                            } else {
                                // Any nonzero server code is wrapped as 111704 carrying that code,
                                // with isBind false and a null number.
                                listener.onComplete(IGGExceptionUtils.instantiatedIGGException(
                                        "111704",
                                        "20",
                                        ret
                                ), false, null);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            listener.onComplete(IGGExceptionUtils.instantiatedIGGException(
                                    "111704",
                                    "20",
                                    301
                            ), false, null);
                        }
                    }
                });

        IGGServiceCall iggServiceCall = new IGGServiceCall(IGGSDK.sharedInstance().getApplication());
        iggServiceCall.call(builder.build(), new IGGCGIServiceLegacyRequest());
    }

    /**
     * Gives the same results as mapSendCodeError. 5001 and 5000 sit in separate cases but both
     * yield 111109 wrapping the original code.
     */
    private IGGException mapGetStateError(IGGException err) {
        int code = Integer.parseInt(err.getCode());
        IGGException rootError = IGGException.exception("" + err.getCode());

        switch (code) {
            case 5001:
                err = IGGException.exception("111109", "20").underlyingException(rootError);
                break;
            case 4000:
            case 6000:
                err = IGGException.exception("111108", "32").underlyingException(rootError);
                break;
            case 5000:
                err = IGGException.exception("111109", "20").underlyingException(rootError);
                break;
            default:
                err = IGGExceptionUtils.instantiatedIGGException("111110", "10", code);
                break;
        }

        return err;
    }

    /**
     * Step one of rebinding: confirms the currently bound number with its code. No phone number is
     * sent, because requestChangePhoneNo skips an empty number.
     */
    public void identifyingOldNumberForRebinding(String verificationCode,
                                                 final ChangePhoneNumberBindListener listener) {
        requestChangePhoneNo(IGGMobilePhoneNumberVerificationScenario.CHANGE_STEP_CURRENT, null, verificationCode, listener);
    }

    /**
     * Step two of rebinding: submits the new number with its verification code under
     * CHANGE_STEP_NEW.
     */
    public void rebindWithPhoneNumber(String phoneNumber, String verificationCode,
                                      final ChangePhoneNumberBindListener listener) {
        requestChangePhoneNo(IGGMobilePhoneNumberVerificationScenario.CHANGE_STEP_NEW, phoneNumber, verificationCode, listener);
    }

    /**
     * Posts one rebinding step to changePhoneNo. The scenario name in the params tells the request
     * which step this is, and the listener receives only an error value, which is none on success.
     */
    private void requestChangePhoneNo(IGGMobilePhoneNumberVerificationScenario scenario,
                                      String phone_no,
                                      String verificationCode,
                                      final ChangePhoneNumberBindListener listener) {

        Map<String, String> params = new HashMap<String, String>();

        params.put("signed_key", compatProxy.getAccessKey());
        if (!TextUtils.isEmpty(phone_no)) {
            params.put("phone_no", phone_no);
        }

        params.put("m_game_id", compatProxy.getGameId());
        params.put("scenario", scenario.getTypeName());
        params.put("verification_code", verificationCode);

        IGGServiceRequest.Builder builder = new IGGServiceRequest.Builder()
                .serviceURLBuilder(
                        IGGServiceURLBuilderManager.sharedInstance().getServiceURLBuilder(
                                IGGSDK.sharedInstance().getApplication(),
                                IGGRuleType.UMS,
                                "/public/changePhoneNo?short_code=1"
                        )
                )
                .heads(null)
                .parameters(params)
                .method(IGGServiceRequest.RequestMethod.POST)
                .requestType(IGGServiceRequest.RequestType.FLAT_STRUCT)
                .requestFinishListener(new IGGServiceRequest.IGGServiceRequestFinishListener() {

                    public void onFinished(IGGException err, JSONObject responseObject, String content) {
                        if (err.isOccurred()) {
                            listener.onComplete(mapChangePhoneNumberError(err));
                            return;
                        }

                        Log.i(TAG, "requestChangePhoneNo: " + content);
                        try {
                            JSONObject jsonObject = new JSONObject(content);
                            String shortErrCode = jsonObject.getString("shortErrCode");
                            Log.i(TAG, "shortErrCode:"+shortErrCode);

                            // A server code of 0 is success. Any other value becomes 111118
                            // carrying that value, and a JSON parse failure becomes 111117 with
                            // code 301.
                            int ret = Integer.parseInt(shortErrCode);
                            if(ret == 0) {
                                listener.onComplete(IGGException.noneException());
                            } else {
                                listener.onComplete(IGGExceptionUtils.instantiatedIGGException(
                                        "111118",
                                        "20",
                                        ret
                                ));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            listener.onComplete(IGGExceptionUtils.instantiatedIGGException(
                                    "111117",
                                    "20",
                                    301
                            ));
                        }
                    }
                });

        IGGServiceCall iggServiceCall = new IGGServiceCall(IGGSDK.sharedInstance().getApplication());
        iggServiceCall.call(builder.build(), new IGGCGIServiceLegacyRequest());
    }

    /**
     * Same mapping as mapGetStateError: 5000/5001 give 111109, 4000/6000 give 111108, and any
     * other code gives 111110 with the code.
     */
    private IGGException mapChangePhoneNumberError(IGGException err) {
        int code = Integer.parseInt(err.getCode());
        IGGException rootError = IGGException.exception("" + err.getCode());
        switch (code) {
            case 5001:
                err = IGGException.exception("111109", "20").underlyingException(rootError);
                break;
            case 4000:
            case 6000:
                err = IGGException.exception("111108", "32").underlyingException(rootError);
                break;
            case 5000:
                err = IGGException.exception("111109", "20").underlyingException(rootError);
                break;
            default:
                err = IGGExceptionUtils.instantiatedIGGException("111110", "10", code);
                break;
        }
        return err;
    }

    /**
     * isBind is true only when a non-empty number was found. phoneNumber is null on errors and an
     * empty string when no number is bound.
     */
    public interface GetStateListener {
        void onComplete(IGGException err, boolean isBind, String phoneNumber);
    }

    public interface ChangePhoneNumberBindListener {
        void onComplete(IGGException err);
    }

    public interface LoginWithMobilePhoneNumberListener {
        void onComplete(IGGException err, IGGAccountSession session);
    }

    public interface BindWithMobilePhoneNumberListener {
        void onComplete(IGGException err, IGGAccountSession session);
    }

    public interface SendVerificationCodeListener {
        void onComplete(IGGException err, IGGMobilePhoneNumberVerficationCodeResult result);
    }

    /**
     * Returns the current time plus ACCESS_KEY_EXPIRED_IN seconds, formatted in the device's
     * default time zone. The 1000L forces long arithmetic, since 2592000 * 1000 = 2,592,000,000
     * exceeds the int maximum of 2,147,483,647.
     */
    public static String getExpireTime() {
        //设置时间格式
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        Date d1 = new Date();
        long after = d1.getTime() + ACCESS_KEY_EXPIRED_IN * 1000L;
        String date = df.format(after);
        return date;
    }
}
