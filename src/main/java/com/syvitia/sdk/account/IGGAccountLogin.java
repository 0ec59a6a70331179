/*
 * Implements every login and registration path of the account layer. Most login methods fill an
 * IGGLoginInfo or a parameter map with the game id, credentials and the ACCESS_KEY_EXPIRED_IN keep
 * time, then send it through IGGLoginService, IGGService or an IGGServiceRequest. On success they
 * build a session with IGGAccountSession.quickCreate and store it in the static
 * IGGAccountSession.currentSession before calling the listener; most failure branches instead pass
 * the session returned by invalidateCurrentSession. The private map...Error methods share one
 * switch that turns raw service codes into per-platform code families. login() is the entry point:
 * it reuses the stored session, may switch to Facebook, or falls back to loginAsGuest.
 */
package com.syvitia.sdk.account;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.GooglePlayServicesAvailabilityException;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.syvitia.sdk.IGGAppProfile;
import com.syvitia.sdk.IGGDeviceStorage;
import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.IGGURLHelper;
import com.syvitia.sdk.IdsManager;
import com.syvitia.sdk.account.emailauthentication.IGGAccountEmailAuthentication;
import com.syvitia.sdk.account.emailauthentication.compat.IGGEmailVerficationCodeSenderCompatProxy;
import com.syvitia.sdk.account.iggpassport.IGGAccountAuthentication;
import com.syvitia.sdk.account.iggpassport.bean.IGGPassportLoginBehavior;
import com.syvitia.sdk.account.mobilephonenumberauthentication.IGGMobilePhoneNumberAuthentication;
import com.syvitia.sdk.account.verificationcode.IGGMobilePhoneNumberVerficationCodeSender;
import com.syvitia.sdk.bean.IGGLoginInfo;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.error.utils.IGGExceptionUtils;
import com.syvitia.sdk.service.IGGLoginService;
import com.syvitia.sdk.service.request.IGGCGIServiceLegacyRequest;
import com.syvitia.sdk.service.request.IGGRuleType;
import com.syvitia.sdk.service.request.IGGService;
import com.syvitia.sdk.service.request.IGGServiceCall;
import com.syvitia.sdk.service.request.IGGServiceRequest;
import com.syvitia.sdk.service.request.IGGServiceURLBuilderManager;
import com.syvitia.sdk.service.request2.IGGLogin;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Log in to IGG account.
 */
public class IGGAccountLogin {
    //Expire 30*24*3600
    public static int ACCESS_KEY_EXPIRED_IN = 2592000;

    /**
     * Log tag used by login(); the other methods log under their own literal tags.
     */
    public static final String TAG = "IGGLogin";


    /**
     * Third argument given to IGGExceptionUtils.instantiatedIGGException by the input checks and
     * catch blocks of the Facebook, WeChat, VK, Twitter, Line, Instagram and Huawei logins.
     */
    private static final int DEFAULT_LOGIN_ERROR_CODE = 200001;
    private static final int UNUSED_ERROR_CODE_A = 200002;
    /**
     * Used both for a JSON parse failure in loginVKAccount and for a missing token in the Google
     * Play task.
     */
    private static final int VK_PARSE_ERROR_CODE = 200003;
    private static final int UNUSED_ERROR_CODE_B = 200003;
    /**
     * Sent with error 110205 when the guest reply's login field is not "1".
     */
    private static final int GUEST_LOGIN_REJECTED_CODE = 200005;
    /**
     * Sent with error 110206 when the guest reply carries an empty IggId.
     */
    private static final int GUEST_ID_EMPTY_CODE = 200006;
    /**
     * Sent with error 110901 when starting the Google Play login request throws.
     */
    private static final int GOOGLE_PLAY_ERROR_CODE = 200010;

    /**
     * String names for the supported login types. The type strings set on IGGLoginInfo below are
     * written as literals with the same values, not read from these constants.
     */
    public interface IGGLoginTypeNames {
        static final String IGG = "IGG";
        static final String FACEBOOK = "Facebook";
        static final String WECHAT = "WeChat";
        static final String GUEST = "Guest";
        static final String GOOGLE_PLAY = "GooglePlay";
        static final String VK = "VK";
        static final String PHONE_NO = "phone_no";
        static final String TWITTER = "Twitter";
        static final String LINE = "Line";
        static final String INSTAGRAM = "Instagram";
        static final String AMAZON = "Amazon";
    }


    /**
     * This four-argument listener is used by the IGG account and email methods. The other logins
     * use the two-argument com.syvitia.sdk.account.IGGLoginListener.
     */
    public interface IGGLoginListener {
        /**
         * Delegate called after the login is finished.
         *
         * @param error IGGException error instance. :{@link IGGException}
         * @param session {@link IGGAccountSession}.
         * @param status "0" on success, otherwise a status code such as "B000" or "B101".
         * @param errMsg error message.
         */
        public void onLoginFinished(IGGException error, IGGAccountSession session, String status,String errMsg);
    }

    /**
     * Callback for registerIGGAccount. Every failure branch there passes "0" as the iggId. A
     * transport failure passes null for errCode and errMsg, while a rejected or unparsable reply
     * passes a code string.
     */
    public interface IGGRegisterListener {
        /**
         * Delegate called after the account registration is finished.
         *
         * @param error   IGGException error instance. :{@link IGGException}
         * @param iggId   the IGG ID of the registered account, "0" on failure.
         * @param errCode "0" on success, otherwise a code such as "B001" or "B101" to "B104".
         * @param errMsg  error message.
         */
        public void onRegisterFinished(IGGException error, String iggId, String errCode,String errMsg);
    }

    /**
     * Three-argument callback used only by loginWithGooglePlay. Every call in this class passes
     * false for switched.
     */
    public static interface SwitchLoginListener {
        public void onSwitchLoginFinished(IGGException error, IGGAccountSession session, boolean switched);
    }

    /**
     * Created lazily by whichever of setLoginBehavior, setGameAudting or
     * getIGGAccountAuthentication runs first. Behaviour and audit settings made before the getter
     * is called therefore end up on the same instance the getter later returns.
     */
    private IGGAccountAuthentication passportAuthentication;

    /**
     * Attempts to restore session from local storage.
     * Falls back to a guest login with the device identifier when the restored session is not valid.
     *
     * @param listener Listener used to make callback to the delegate method after the login is finished.
     * @param loginDelegate Delegate used to provide third party platform access token to be restored.
     */
    public void login(com.syvitia.sdk.account.IGGLoginListener listener, IGGLoginDelegate loginDelegate) {
        Log.i(TAG, "Attempt to restore session from local storage");

        // Copied into a final local so the anonymous session listener below can call it.
        final com.syvitia.sdk.account.IGGLoginListener _listener = listener;
        // The restored session is used below without a null check, both for its login type and for
        // isValid().
        final IGGAccountSession restoredSession = IGGAccountSession.restoreAsCurrent();
        // A delegate that returns a Facebook token can override the restored session. If the
        // restored session is not a Facebook login, or it belongs to a different Facebook user id,
        // that session is invalidated and loginWithFacebook starts instead. In that case the
        // method returns without verifying the old session.
        if (null != loginDelegate) {
            IGGFaceBookPlatformAccessToken ftoken = loginDelegate.thirdPlatformAccessToken();
            if (null != ftoken) {
                if (restoredSession.getLoginType() != IGGSDKConstant.IGGLoginType.FACEBOOK) {
                    // The old session is invalidated before the new request is sent, so it is not
                    // current while the Facebook login is in flight.
                    IGGAccountSession.invalidateCurrentSession();
                    String fb_uid = ftoken.getUserID();
                    String authorization_code = ftoken.getTokenString();
                    loginWithFacebook(fb_uid, authorization_code, listener);
                    return;
                } else {
                    // Log in again only if the Facebook user differs from the restored session's
                    if (!ftoken.getUserID().equals(restoredSession.getThirdPlatformId())) {
                        IGGAccountSession.invalidateCurrentSession();
                        String fb_uid = ftoken.getUserID();
                        String authorization_code = ftoken.getTokenString();
                        loginWithFacebook(fb_uid, authorization_code, listener);
                        return;
                    }
                }
            }
        }
        // Reached with no delegate, with no token, or with a token whose user id matches the
        // restored Facebook session.
        if (restoredSession.isValid()) {
            Log.i(TAG, "Session fetched from local storage is valid:");
            restoredSession.dumpToLogCat();
            // verifyIfNeed reports through this listener. Both a remote check and a local expiry
            // are reported as onLocalSessionExpired(true, session), not as a login result, so the
            // caller has to start a new login itself. Only a local, not-expired outcome counts as
            // success, and only that outcome updates the last login time.
            IGGAccountSession.IGGSessionListener iggSessionListener = new IGGAccountSession.IGGSessionListener() {
                @Override
                public void onSessionExpired(boolean checkedFromRemote, boolean isExpired, IGGAccountSession session) {
                    if (checkedFromRemote || isExpired) {
                        _listener.onLocalSessionExpired(true, session);
                    } else {

                        _listener.onLoginFinished(IGGException.noneException(), session);

                        //update LastLoginTime
                        IGGAppProfile.sharedInstance().updateLastLoginTime();

                    }
                }
            };
            // The result of the verification reaches the caller only through the listener above.
            restoredSession.verifyIfNeed(iggSessionListener);
        } else {
            Log.i(TAG, "Session fetched from local storage is valid. Trying to login as guest with device identifier");
            // Falls back to a guest login whose identifier comes from a new IGGDeviceGuest. An
            // exception thrown while starting that login is reported as 110101 with underlying
            // code 1001 and a null session.
            try {
                loginAsGuest(new IGGDeviceGuest(), _listener);
            } catch (Exception e) {
                IGGException error = IGGExceptionUtils.instantiatedIGGException("110101", "10", 1001);
                _listener.onLoginFinished(error, null);
            }
        }
    }

    /**
     * Builds up an guest identity identified by a device identifier.
     *
     * @param guest    A {@link IGGGuest} object used to provide user created device id.
     * @param listener Listener used to make callback to the delegate method after the login is finished.
     */
    public void loginAsGuest(final IGGGuest guest, final com.syvitia.sdk.account.IGGLoginListener listener) {

        // The guest id sent to the server is chosen in this order: the guest object's identifier;
        // then the stored device UID, only if getIdentifier throws; then a UUID from IdsManager,
        // if the result is still null or empty.
        String _guest = null;
        final IGGDeviceStorage iggDeviceStorage = new IGGDeviceStorage(IGGSDK.sharedInstance().getApplication());
        // The stored device UID is JSON, read by IGGDeviceIdInfo.fromJson below and written by
        // setDeviceUID(dinfo.toJson()).
        String deviceRegisterIdString = iggDeviceStorage.currentDeviceUID();
        IGGLoginInfo loginInfo = new IGGLoginInfo();

        // Only a thrown exception triggers the stored-id fallback. A guest that returns null or ""
        // skips it and goes straight to the UUID branch.
        try {
            // First use guest from application created device id if there is.
            _guest = guest.getIdentifier();
        } catch (Exception e) {
            e.printStackTrace();
            // Fall back to the stored device id.
            IGGSDK.IGGDeviceIdInfo dinfo = IGGSDK.IGGDeviceIdInfo.fromJson(deviceRegisterIdString);
            _guest = dinfo.toGuestDeviceId();
        }

        // If no guest device id use SDK generated id.
        if (_guest != null && !_guest.equals("")) {

        } else {
            Log.i("loginAsGuest", "uuid as deviceid ");
            // Builds a device id that holds only the UUID. Its JSON is saved as the device UID and
            // it becomes the SDK's device register id, which the Google Play task later reads as
            // its guest id.
            IdsManager mgr = new IdsManager(IGGSDK.sharedInstance().getApplication());
            IGGSDK.IGGDeviceIdInfo dinfo = new IGGSDK.IGGDeviceIdInfo();
            String deviceIdString = mgr.getOrCreateUUID();
            dinfo.uuid = deviceIdString;
            _guest = dinfo.toGuestDeviceId();

            // Save SDK generated id to IGGDeviceStorage
            iggDeviceStorage.setDeviceUID(dinfo.toJson());
            IGGSDK.sharedInstance().setDeviceRegisterId(dinfo);
        }
        // A second check for an id that is still null or empty after the UUID branch. The listener
        // then gets 110204 with underlying code 1005, and no request is sent.
        if (_guest != null && !_guest.equals("")) {

        } else {
            IGGException error = IGGExceptionUtils.instantiatedIGGException("110204", "10", 1005);
            listener.onLoginFinished(error, null);
            return;
        }

        loginInfo.setGuest(_guest);

        // key is the readable expiry stamp (now plus the keep time) that is stored on the session.
        // The request's own key field is set to the current epoch milliseconds as text instead.
        final String key = IGGAccountLogin.getExpireTime();
        Log.i("GuestLoginOperation", "expireTime：" + key);

        loginInfo.setKey(System.currentTimeMillis() + "");
        loginInfo.setKeepTime(IGGAccountLogin.ACCESS_KEY_EXPIRED_IN);
        String gameId = IGGSDK.sharedInstance().getGameId();
        loginInfo.setGameId(gameId);

        IGGLoginService loginService = new IGGLoginService();
        // Every outcome of the request is delivered to the listener from this callback.
        loginService.guestLogin(loginInfo, new IGGLoginService.LoginOperationListener() {
            @Override
            public void onLoginOperationFinished(IGGException e, Map<String, Object> result) {

                // Service errors go through mapGuestLoginError. The listener receives the session
                // returned by invalidateCurrentSession, not null.
                if (e.isOccurred()) {
                    IGGException mappedError = mapGuestLoginError(e);
                    listener.onLoginFinished(mappedError, IGGAccountSession.invalidateCurrentSession());
                    return;
                }

                // A reply counts as a login only when login equals "1". Any other value gives
                // 110205 with code 200005.
                String loginResult = (String) result.get("login");
                if (!loginResult.equals("1")) {
                    IGGException error = IGGExceptionUtils.instantiatedIGGException("110205", "10",
                            GUEST_LOGIN_REJECTED_CODE);
                    listener.onLoginFinished(error, IGGAccountSession.invalidateCurrentSession());
                    return;
                }

                // An empty IggId is rejected with 110206 and code 200006, even when login is "1".
                String iggid = (String) result.get("IggId");
                if (iggid.equals("")) {
                    IGGException error = IGGExceptionUtils.instantiatedIGGException("110206", "10",
                            GUEST_ID_EMPTY_CODE);
                    listener.onLoginFinished(error, IGGAccountSession.invalidateCurrentSession());
                    return;
                }
                // A guest session is marked bound only when hasbind is "1". The third-party token
                // and platform id are empty strings, and key supplies the expiry computed before
                // the request.
                IGGAccountSession currentSession = IGGAccountSession.quickCreate(IGGSDKConstant.IGGLoginType.GUEST, result.get("IggId").toString()
                        , (String) result.get("AccessKey")
                        , ((String) result.get("hasbind")).equals("1")
                        , key
                        , ""
                        , "");

                // Stored globally before the callback, so code that reacts to the listener already
                // sees the new session.
                IGGAccountSession.currentSession = currentSession;

                // A non-empty uuid from the server replaces the local one. It is written into the
                // device register id, saved as the device UID JSON and set on IdsManager, so later
                // guest logins that reach the UUID branch start from the server value.
                String uuid = (String) result.get("uuid");
                if (null != uuid && !uuid.equals("")) {
                    IGGSDK.IGGDeviceIdInfo dinfo = IGGSDK.sharedInstance().getDeviceRegisterId();
                    dinfo.uuid = uuid;
                    iggDeviceStorage.setDeviceUID(dinfo.toJson());
                    IdsManager mgr = new IdsManager(IGGSDK.sharedInstance().getApplication());
                    mgr.setUUID(uuid);
                }
                //update LastLoginTime
                IGGAppProfile.sharedInstance().updateLastLoginTime();

                // The last login time is updated before this success callback.
                listener.onLoginFinished(IGGException.noneException(), IGGAccountSession.currentSession);


            }
        });

    }

    /**
     * Maps a raw service error into the guest code family. Codes 4000 or 6000 give 110202 with
     * "32"; 5000 or 5001 give 110203 with "20"; anything else gives 110201 with "10". The raw code
     * is kept as the underlying exception, so raw "5001" yields 110203 wrapping "5001". The raw
     * code must be numeric, because Integer.parseInt throws on anything else.
     */
    private IGGException mapGuestLoginError(IGGException rawUnderlyingException) {
        IGGException error = IGGException.exception(rawUnderlyingException.getCode());

        IGGException e = null;
        switch (Integer.parseInt(rawUnderlyingException.getCode())) {
            case 4000:
            case 6000:
                e = IGGException.exception("110202", "32").underlyingException(error);
                break;
            case 5000:
            case 5001:
                e = IGGException.exception("110203", "20").underlyingException(error);
                break;
            default:
                e = IGGException.exception("110201", "10").underlyingException(error);
        }
        return e;
    }


    /**
     * Builds up new user session using a Facebook access token.
     *
     * @param pid         Facebook user id.
     * @param accesstoken Facebook access token.
     * @param listener    Listener used to make callback to the delegate method after the login is finished.
     */
    public void loginWithFacebook(final String pid, final String accesstoken, final com.syvitia.sdk.account.IGGLoginListener listener) {


        IGGLoginInfo loginInfo = new IGGLoginInfo();

        // Computed before the request is sent, so the stored expiry is measured from send time,
        // not from the reply.
        final String key = IGGAccountLogin.getExpireTime();
        Log.i("GuestLoginOperation", "expireTime：" + key);
        loginInfo.setKeepTime(IGGAccountLogin.ACCESS_KEY_EXPIRED_IN);
        final String gameId = IGGSDK.sharedInstance().getGameId();
        loginInfo.setGameId(gameId);
        // The Facebook access token and user id go into the request as the third-party key and
        // platform id.
        loginInfo.setRdAccessKey(accesstoken);
        loginInfo.setPlatformId(pid);
        loginInfo.setType("Facebook");
        loginInfo.setFlag(1);
        // The try covers only starting the request; later failures arrive through the callback. A
        // synchronous exception gives 110303 with code 200001 and a null session. The same error
        // code 110303 is what mapFacebookLoginError produces for raw 5000 or 5001.
        try {
            IGGLoginService loginService = new IGGLoginService();
            loginService.thirdFacebookAccountLogin(loginInfo, new IGGLoginService.LoginOperationListener() {
                @Override
                public void onLoginOperationFinished(IGGException e, Map<String, Object> result) {
                    // Any error state other than none is mapped and the current session is
                    // invalidated.
                    if (!e.isNone()) {


                        listener.onLoginFinished(mapFacebookLoginError(e), IGGAccountSession.invalidateCurrentSession());
                        return;

                    }

                    // Facebook sessions are always marked bound and store the access token and
                    // Facebook user id. login() compares its delegate's user id against the
                    // session's third-party id on the next start.
                    IGGAccountSession currentSession = IGGAccountSession.quickCreate(IGGSDKConstant.IGGLoginType.FACEBOOK, (String) result.get("IggId"), result.get("AccessKey").toString(), true, key, accesstoken, pid);
                    IGGAccountSession.currentSession = currentSession;

                    listener.onLoginFinished(IGGException.noneException(), currentSession);
                }
            });
        } catch (Exception e) {
            IGGException error = IGGExceptionUtils.instantiatedIGGException("110303", "20",
                    DEFAULT_LOGIN_ERROR_CODE);
            listener.onLoginFinished(error, null);
        }

    }

    /**
     * Same switch as mapGuestLoginError, producing the 1103xx family: 110302 for 4000 or 6000,
     * 110303 for 5000 or 5001, and 110301 otherwise.
     */
    private IGGException mapFacebookLoginError(IGGException rawUnderlyingException) {
        IGGException error = IGGException.exception(rawUnderlyingException.getCode());

        IGGException e = null;

        switch (Integer.parseInt(rawUnderlyingException.getCode())) {
            case 4000:
            case 6000:
                e = IGGException.exception("110302", "32").underlyingException(error);
                break;
            case 5000:
            case 5001:
                e = IGGException.exception("110303", "20").underlyingException(error);
                break;
            default:
                e = IGGException.exception("110301", "10").underlyingException(error);
        }
        return e;
    }

    /**
     * Builds up new user session using auth code from WeChat.
     *
     * @param authCode WeChat's auth code;
     * @param listener Listener used to make callback to the delegate method after the login is finished.
     */
    public void loginWithWeChat(final String authCode, final com.syvitia.sdk.account.IGGLoginListener listener) {
        // The WeChat login sends only the auth code, with no platform id. The server's reply
        // supplies the platformUid.
        IGGLoginInfo loginInfo = new IGGLoginInfo();

        String gameId = IGGSDK.sharedInstance().getGameId();
        loginInfo.setGameId(gameId);
        loginInfo.setType("WeChat");
        loginInfo.setAuthCode(authCode);
        // As with Facebook, the expiry stamp is taken before sending.
        final String key = IGGAccountLogin.getExpireTime();

        Log.i("loginWithWeChat", "expireTime：" + key);
        loginInfo.setKeepTime(IGGAccountLogin.ACCESS_KEY_EXPIRED_IN);
        try {
            IGGLoginService loginService = new IGGLoginService();
            loginService.thirdWechatAccountLogin(loginInfo, new IGGLoginService.LoginOperationListener() {
                @Override
                public void onLoginOperationFinished(IGGException e, Map<String, Object> result) {
                    if (!e.isNone()) {

                        listener.onLoginFinished(mapWeChatLoginError(e),IGGAccountSession.invalidateCurrentSession());
                        return;

                    }

                    // No third-party token is kept; the platform id is the server's platformUid.
                    IGGAccountSession currentSession = IGGAccountSession.quickCreate(IGGSDKConstant.IGGLoginType.WECHAT, (String) result.get("IggId"), result.get("AccessKey").toString(), true, key, null, (String) result.get("platformUid"));
                    // The raw wechat_info value from the reply is kept in the session extras under
                    // "wechat_info" for later reading.
                    HashMap<String, String> extra_infoMap = new HashMap<String, String>();
                    extra_infoMap.put("wechat_info", (String) result.get("wechat_info"));
                    currentSession.setExtra(extra_infoMap);
                    IGGAccountSession.currentSession = currentSession;
                    listener.onLoginFinished(IGGException.noneException(), IGGAccountSession.currentSession);
                }
            });
        } catch (Exception e) {
            // The synchronous start failure uses 110403, the same code the mapper gives for raw
            // 5000 or 5001.
            IGGException error = IGGExceptionUtils.instantiatedIGGException("110403", "20",
                    DEFAULT_LOGIN_ERROR_CODE);
            listener.onLoginFinished(error, null);
        }
    }


    /**
     * Same switch shape, producing the 1104xx family: 110402, 110403 and 110401.
     */
    private IGGException mapWeChatLoginError(IGGException rawUnderlyingException) {
        IGGException error = IGGException.exception(rawUnderlyingException.getCode());

        IGGException e = null;

        switch (Integer.parseInt(rawUnderlyingException.getCode())) {
            case 4000:
            case 6000:
                e = IGGException.exception("110402", "32").underlyingException(error);
                break;
            case 5000:
            case 5001:
                e = IGGException.exception("110403", "20").underlyingException(error);
                break;
            default:
                e = IGGException.exception("110401", "10").underlyingException(error);
        }
        return e;
    }


    /**
     * Builds up new user session using auth code from Amazon.
     *
     * @param authCode Amazon's auth code;
     * @param listener Listener used to make callback to the delegate method after the login is finished.
     */
    public void loginWithAmazon(final String authCode, final com.syvitia.sdk.account.IGGLoginListener listener) {

        // Built like the WeChat login, but with type "Amazon" and no extras on the resulting
        // session.
        IGGLoginInfo loginInfo = new IGGLoginInfo();

        String gameId = IGGSDK.sharedInstance().getGameId();
        loginInfo.setGameId(gameId);
        loginInfo.setType("Amazon");
        loginInfo.setAuthCode(authCode);
        final String key = IGGAccountLogin.getExpireTime();
        Log.i("loginWithAmazon", "expireTime：" + key);
        loginInfo.setKeepTime(IGGAccountLogin.ACCESS_KEY_EXPIRED_IN);

        try {
            IGGLoginService loginService = new IGGLoginService();
            loginService.thirdAmazonAccountLogin(loginInfo, new IGGLoginService.LoginOperationListener() {
                @Override
                public void onLoginOperationFinished(IGGException e, Map<String, Object> result) {
                    if (!e.isNone()) {

                        listener.onLoginFinished(mapAmazonLoginError(e), IGGAccountSession.invalidateCurrentSession());
                        return;

                    }

                    // Session marked bound, with no token stored and the platformUid taken from
                    // the reply.
                    IGGAccountSession currentSession = IGGAccountSession.quickCreate(IGGSDKConstant.IGGLoginType.AMAZON, (String) result.get("IggId"), result.get("AccessKey").toString(), true, key, null, (String) result.get("platformUid"));
                    IGGAccountSession.currentSession = currentSession;
                    listener.onLoginFinished(IGGException.noneException(), IGGAccountSession.currentSession);
                }
            });
        } catch (Exception e) {
            // Unlike the other catch blocks, the error is built directly here: 110503 with "20",
            // wrapping a plain "200001" exception.
            IGGException underlyingError = IGGException.exception("200001");

            IGGException error = IGGException.exception("110503", "20").underlyingException(underlyingError);
            listener.onLoginFinished(error, null);
        }

    }

    /**
     * Same switch shape, producing the 1105xx family: 110502, 110503 and 110501.
     */
    private IGGException mapAmazonLoginError(IGGException rawUnderlyingException) {
        IGGException error = IGGException.exception(rawUnderlyingException.getCode());

        IGGException e = null;

        switch (Integer.parseInt(rawUnderlyingException.getCode())) {
            case 4000:
            case 6000:
                e = IGGException.exception("110502", "32").underlyingException(error);
                break;
            case 5000:
            case 5001:
                e = IGGException.exception("110503", "20").underlyingException(error);
                break;
            default:
                e = IGGException.exception("110501", "10").underlyingException(error);
        }
        return e;
    }


    /**
     * Builds up new user session using auth code from VK.
     *
     * @param authCode VK's auth code;
     * @param pid      VK's platform id
     * @param listener Listener used to make callback to the delegate method after the login is finished.
     */
    public void loginVKAccount(final String authCode, final String pid, final com.syvitia.sdk.account.IGGLoginListener listener) {
        // A null or empty auth code or pid is rejected before any request is sent, with 110604 or
        // 110605 respectively, code 200001 and a null session.
        if (authCode == null || authCode.equals("")) {
            IGGException error = IGGExceptionUtils.instantiatedIGGException("110604", "20",
                    DEFAULT_LOGIN_ERROR_CODE);
            listener.onLoginFinished(error, null);
            return;
        }
        if (pid == null || pid.equals("")) {
            IGGException error = IGGExceptionUtils.instantiatedIGGException("110605", "20",
                    DEFAULT_LOGIN_ERROR_CODE);
            listener.onLoginFinished(error, null);
            return;
        }


        HashMap<String, String> params = new HashMap<String, String>();

        // Reads the current session's access key, so IGGAccountSession.currentSession must be
        // non-null when this method is called.
        params.put("access_key", IGGAccountSession.currentSession.getAccesskey());
        params.put("platform_key", authCode);
        params.put("platform_id", pid);
        String gameId = IGGSDK.sharedInstance().getGameId();
        params.put("m_game_id", gameId);

        // Unlike the IGGLoginService paths, the reply is raw JSON and is parsed here.
        IGGService.CGIRequestListener _listener = new IGGService.CGIRequestListener() {
            @Override
            public void onCGIRequestFinished(IGGException e, JSONObject responseObject, String responseString) {
                if (e.isOccurred()) {
                    IGGException mappedError = mapVKLoginError(e);
                    listener.onLoginFinished(mappedError, IGGAccountSession.invalidateCurrentSession());
                    return;
                }

                try {
                    Log.e("LoginVKAccount", "====================================");
                    // errCode and errStr must both be present. A missing key throws JSONException
                    // and ends in the 110603 branch.
                    String errCode = responseObject.getString("errCode");
                    Log.i("LoginVKAccount", "errCode:" + errCode);
                    String codeDescription = responseObject.getString("errStr");
                    Log.i("LoginVKAccount", "codeDescription:" + codeDescription);

                    // An err of 0 is success. Any other value is passed on as the underlying code
                    // of 110601, with a null session; the current session is not invalidated on
                    // that branch.
                    int err = Integer.parseInt(errCode);
                    if (err == 0) {
                        JSONObject result = responseObject.getJSONObject("result");

                        // The account record sits under the key "0" of result, for example
                        // {"errCode":"0","errStr":"...","result":{"0":{"iggid":"...","platformUid":"...","hasbind":"1","access_key":"..."}}}.
                        JSONObject reobject = result.getJSONObject("0");

                        String iggid = reobject.getString("iggid");
                        String platformUid = reobject.getString("platformUid");
                        String hasbind = reobject.getString("hasbind");
                        // The session is bound only when hasbind is "1"; any other value leaves it
                        // unbound.
                        Boolean bindStatus = false;
                        if (null != hasbind && hasbind.equals("1")) {
                            bindStatus = true;
                        }
                        String access_key = reobject.getString("access_key");

                        // Unlike the other logins, the expiry stamp here is taken when the reply
                        // arrives.
                        final String key = IGGAccountLogin.getExpireTime();

                        // The VK auth code is stored as the session's third-party token, and the
                        // server's platformUid as its platform id.
                        IGGAccountSession currentSession = IGGAccountSession.quickCreate(IGGSDKConstant.IGGLoginType.VK, iggid
                                , access_key, bindStatus, key, authCode, platformUid);
                        IGGAccountSession.currentSession = currentSession;
                        listener.onLoginFinished(IGGException.noneException(), IGGAccountSession.currentSession);


                    } else {
                        IGGException error = IGGExceptionUtils.instantiatedIGGException("110601", "20",
                                err);
                        listener.onLoginFinished(error, null);
                    }


                } catch (JSONException e1) {
                    // A parse failure reports 110603 with code 200003 and a null session. 110603
                    // is also what mapVKLoginError gives for raw 5000 or 5001.
                    e1.printStackTrace();
                    IGGException error = IGGExceptionUtils.instantiatedIGGException("110603", "20",
                            VK_PARSE_ERROR_CODE);
                    listener.onLoginFinished(error, null);
                }
            }
        };

        // Sent as a GET to the "/vk/connect" path built by IGGURLHelper.getWeChatAPI.
        new IGGService().CGIGeneralGetRequest(IGGURLHelper.getWeChatAPI("/vk/connect"), params, _listener);

    }

    /**
     * Same switch shape, producing the 1106xx family: 110602, 110603 and 110601.
     */
    private IGGException mapVKLoginError(IGGException rawUnderlyingException) {
        IGGException error = IGGException.exception(rawUnderlyingException.getCode());

        IGGException e = null;

        switch (Integer.parseInt(rawUnderlyingException.getCode())) {
            case 4000:
            case 6000:
                e = IGGException.exception("110602", "32").underlyingException(error);
                break;
            case 5000:
            case 5001:
                e = IGGException.exception("110603", "20").underlyingException(error);
                break;
            default:
                e = IGGException.exception("110601", "10").underlyingException(error);
        }
        return e;
    }

    /**
     * Logs in using phone number and vertification code.
     *
     * @param phoneNumber       mobile phone number.
     * @param vertificationCode verification code sent to the phone.
     * @param listener          Listener used to make callback to the delegate method after the login is finished.
     */
    public void loginWithMobilePhoneNumber(final String phoneNumber, String vertificationCode, final com.syvitia.sdk.account.IGGLoginListener listener) {
        // A thin adapter: the phone authentication class performs the request and the session
        // work, and its error and session are forwarded unchanged.
        new IGGMobilePhoneNumberAuthentication().loginWithMobilePhoneNumber(phoneNumber, vertificationCode, new IGGMobilePhoneNumberAuthentication.LoginWithMobilePhoneNumberListener() {
            @Override
            public void onComplete(IGGException error, IGGAccountSession session) {
                listener.onLoginFinished(error, session);
            }
        });
    }

    /**
     * Each call returns a new sender, initialised with the phone number and the LOGIN scene.
     */
    public IGGMobilePhoneNumberVerficationCodeSender verificationCodeSenderOfMobilePhoneNumberLogin(String phoneNumber) {
        IGGMobilePhoneNumberVerficationCodeSender sender = new IGGMobilePhoneNumberVerficationCodeSender();
        sender.init(phoneNumber, IGGMobilePhoneNumberVerficationCodeSender.IGGMobilePhoneNumberVerficationCodeSceneType.LOGIN);
        return sender;
    }


    public void loginWithTwitterAccount(final String authCode, final String pid, final String secrey, final com.syvitia.sdk.account.IGGLoginListener listener) {

        // A null or empty auth code or pid is rejected before any request is sent, with 110704 or
        // 110705, code 200001 and a null session.
        if (authCode == null || authCode.equals("")) {
            IGGException error = IGGExceptionUtils.instantiatedIGGException("110704", "20",
                    DEFAULT_LOGIN_ERROR_CODE);
            listener.onLoginFinished(error, null);
            return;
        }

        if (pid == null || pid.equals("")) {
            IGGException error = IGGExceptionUtils.instantiatedIGGException("110705", "20",
                    DEFAULT_LOGIN_ERROR_CODE);
            listener.onLoginFinished(error, null);
            return;
        }

        IGGLoginInfo loginInfo = new IGGLoginInfo();

        String gameId = IGGSDK.sharedInstance().getGameId();
        loginInfo.setGameId(gameId);
        loginInfo.setType("Twitter");
        loginInfo.setAuthCode(authCode);
        loginInfo.setPlatformId(pid);
        // The Twitter secret is sent as the platform secret. Twitter, Line and Instagram all use
        // thirdAccountCommonLogin and differ only in the type string and fields set here.
        loginInfo.setPlatformSecret(secrey);
        final String key = IGGAccountLogin.getExpireTime();
        Log.i("loginWithWeChat", "expireTime：" + key);
        loginInfo.setKeepTime(IGGAccountLogin.ACCESS_KEY_EXPIRED_IN);

        try {
            IGGLoginService loginService = new IGGLoginService();
            loginService.thirdAccountCommonLogin(loginInfo, new IGGLoginService.LoginOperationListener() {
                @Override
                public void onLoginOperationFinished(IGGException e, Map<String, Object> result) {
                    if (!e.isNone()) {

                        listener.onLoginFinished(mapTwitterLoginError(e), IGGAccountSession.invalidateCurrentSession());
                        return;

                    }

                    // Session marked bound, with no token stored and the platformUid taken from
                    // the reply.
                    IGGAccountSession currentSession = IGGAccountSession.quickCreate(IGGSDKConstant.IGGLoginType.TWITTER, (String) result.get("IggId"), result.get("AccessKey").toString(), true, key, null, (String) result.get("platformUid"));
                    IGGAccountSession.currentSession = currentSession;
                    listener.onLoginFinished(IGGException.noneException(), IGGAccountSession.currentSession);
                }
            });
        } catch (Exception e) {
            // The synchronous start failure uses 110701, the same code the mapper gives as its
            // default.
            IGGException error = IGGExceptionUtils.instantiatedIGGException("110701", "20",
                    DEFAULT_LOGIN_ERROR_CODE);
            listener.onLoginFinished(error, null);

        }

    }

    /**
     * Same switch shape, producing the 1107xx family: 110702, 110703 and 110701.
     */
    private IGGException mapTwitterLoginError(IGGException rawUnderlyingException) {
        IGGException error = IGGException.exception(rawUnderlyingException.getCode());

        IGGException e = null;


        switch (Integer.parseInt(rawUnderlyingException.getCode())) {
            case 4000:
            case 6000:
                e = IGGException.exception("110702", "32").underlyingException(error);
                break;
            case 5000:
            case 5001:
                e = IGGException.exception("110703", "20").underlyingException(error);
                break;
            default:
                e = IGGException.exception("110701", "10").underlyingException(error);
        }
        return e;
    }

    /**
     * Builds up new user session using auth code from Line.
     *
     * @param authCode Line's auth code;
     * @param listener Listener used to make callback to the delegate method after the login is finished.
     */
    public void loginWithLineAccount(final String authCode, final String pid, final com.syvitia.sdk.account.IGGLoginListener listener) {

        // A null or empty auth code or pid is rejected before any request is sent, with 111204 or
        // 111205, code 200001 and a null session. loginWithHuaweiAccount also reports 111204.
        if (authCode == null || authCode.equals("")) {
            IGGException error = IGGExceptionUtils.instantiatedIGGException("111204", "20",
                    DEFAULT_LOGIN_ERROR_CODE);
            listener.onLoginFinished(error, null);
            return;
        }

        if (pid == null || pid.equals("")) {
            IGGException error = IGGExceptionUtils.instantiatedIGGException("111205", "20",
                    DEFAULT_LOGIN_ERROR_CODE);
            listener.onLoginFinished(error, null);
            return;
        }

        IGGLoginInfo loginInfo = new IGGLoginInfo();

        String gameId = IGGSDK.sharedInstance().getGameId();
        loginInfo.setGameId(gameId);
        loginInfo.setType("Line");
        loginInfo.setAuthCode(authCode);
        loginInfo.setPlatformId(pid);
        final String key = IGGAccountLogin.getExpireTime();
        Log.i("loginWithLineAccount", "expireTime：" + key);
        loginInfo.setKeepTime(IGGAccountLogin.ACCESS_KEY_EXPIRED_IN);

        try {
            IGGLoginService loginService = new IGGLoginService();
            loginService.thirdAccountCommonLogin(loginInfo, new IGGLoginService.LoginOperationListener() {
                @Override
                public void onLoginOperationFinished(IGGException e, Map<String, Object> result) {
                    if (!e.isNone()) {

                        listener.onLoginFinished(mapLineLoginError(e),IGGAccountSession.invalidateCurrentSession());
                        return;

                    }

                    // Session marked bound, with no token stored and the platformUid taken from
                    // the reply.
                    IGGAccountSession currentSession = IGGAccountSession.quickCreate(IGGSDKConstant.IGGLoginType.LINE, (String) result.get("IggId"), result.get("AccessKey").toString(), true, key, null, (String) result.get("platformUid"));
                    IGGAccountSession.currentSession = currentSession;
                    listener.onLoginFinished(IGGException.noneException(), IGGAccountSession.currentSession);
                }
            });
        } catch (Exception e) {
            IGGException error = IGGExceptionUtils.instantiatedIGGException("111201", "20",
                    DEFAULT_LOGIN_ERROR_CODE);
            listener.onLoginFinished(error, null);

        }

    }

    /**
     * Same switch shape, producing the 1112xx family: 111202, 111203 and 111201.
     */
    private IGGException mapLineLoginError(IGGException rawUnderlyingException) {
        IGGException error = IGGException.exception(rawUnderlyingException.getCode());
        IGGException e = null;
        switch (Integer.parseInt(rawUnderlyingException.getCode())) {
            case 4000:
            case 6000:
                e = IGGException.exception("111202", "32").underlyingException(error);
                break;
            case 5000:
            case 5001:
                e = IGGException.exception("111203", "20").underlyingException(error);
                break;
            default:
                e = IGGException.exception("111201", "10").underlyingException(error);
        }
        return e;
    }


    /**
     * Builds up new user session using auth code from Instagram.
     *
     * @param authCode Instagram's auth code;
     * @param listener Listener used to make callback to the delegate method after the login is finished.
     */
    public void loginWithInstagramAccount(final String authCode, final String pid, final com.syvitia.sdk.account.IGGLoginListener listener) {

        // A null or empty auth code or pid is rejected before any request is sent, with 110804 or
        // 110805, code 200001 and a null session.
        if (authCode == null || authCode.equals("")) {
            IGGException error = IGGExceptionUtils.instantiatedIGGException("110804", "20",
                    DEFAULT_LOGIN_ERROR_CODE);
            listener.onLoginFinished(error, null);
            return;
        }

        if (pid == null || pid.equals("")) {
            IGGException error = IGGExceptionUtils.instantiatedIGGException("110805", "20",
                    DEFAULT_LOGIN_ERROR_CODE);
            listener.onLoginFinished(error, null);
            return;
        }

        IGGLoginInfo loginInfo = new IGGLoginInfo();

        String gameId = IGGSDK.sharedInstance().getGameId();
        loginInfo.setGameId(gameId);
        loginInfo.setType("Instagram");
        loginInfo.setAuthCode(authCode);
        loginInfo.setPlatformId(pid);
        final String key = IGGAccountLogin.getExpireTime();
        Log.i("loginWithWeChat", "expireTime：" + key);
        loginInfo.setKeepTime(IGGAccountLogin.ACCESS_KEY_EXPIRED_IN);

        try {
            IGGLoginService loginService = new IGGLoginService();
            loginService.thirdAccountCommonLogin(loginInfo, new IGGLoginService.LoginOperationListener() {
                @Override
                public void onLoginOperationFinished(IGGException e, Map<String, Object> result) {
                    if (!e.isNone()) {

                        listener.onLoginFinished(mapInstagramLoginError(e), IGGAccountSession.invalidateCurrentSession());
                        return;

                    }

                    // Session marked bound, with no token stored and the platformUid taken from
                    // the reply. An empty extras map is attached, unlike the WeChat login, which
                    // fills its map.
                    IGGAccountSession currentSession = IGGAccountSession.quickCreate(IGGSDKConstant.IGGLoginType.INSTAGRAM, (String) result.get("IggId"), result.get("AccessKey").toString(), true, key, null, (String) result.get("platformUid"));
                    HashMap<String, String> extra_infoMap = new HashMap<String, String>();
                    //no instagram_info.
                    currentSession.setExtra(extra_infoMap);
                    IGGAccountSession.currentSession = currentSession;
                    listener.onLoginFinished(IGGException.noneException(), IGGAccountSession.currentSession);
                }
            });
        } catch (Exception e) {
            IGGException error = IGGExceptionUtils.instantiatedIGGException("110801", "20",
                    DEFAULT_LOGIN_ERROR_CODE);
            listener.onLoginFinished(error, null);

        }

    }

    /**
     * Same switch shape, producing the 1108xx family: 110802, 110803 and 110801.
     */
    private IGGException mapInstagramLoginError(IGGException rawUnderlyingException) {
        IGGException error = IGGException.exception(rawUnderlyingException.getCode());
        IGGException e = null;

        switch (Integer.parseInt(rawUnderlyingException.getCode())) {
            case 4000:
            case 6000:
                e = IGGException.exception("110802", "32").underlyingException(error);
                break;
            case 5000:
            case 5001:
                e = IGGException.exception("110803", "20").underlyingException(error);
                break;
            default:
                e = IGGException.exception("110801", "10").underlyingException(error);
        }
        return e;
    }

    /**
     * Builds up new user session using a token from google play.
     *
     * @param email    valid google play account
     * @param activity context for login
     * @param listener Listener used to make callback to the delegate method after the login is finished.
     */
    public void loginWithGooglePlay(final String email, final Activity activity, final SwitchLoginListener listener) {
        // GoogleAuthUtil.getToken blocks, so the token fetch runs in doInBackground. onPostExecute
        // then starts the login request on the main thread.
        GooglePlayLoginTask<Void, Void, Void> task
                = new GooglePlayLoginTask<Void, Void, Void>(email, activity, listener);
        task.execute((Void) null);

    }

    /**
     * Declared with Void type arguments at the call site, yet doInBackground returns the token
     * String through an unchecked cast and onPostExecute casts it back. This works because generic
     * types are erased at run time.
     */
    private static class GooglePlayLoginTask<Params, Progress, Result>
            extends AsyncTask<Params, Progress, Result> {

        private String email;

        /**
         * Used for its application context when fetching the token, and to launch the recovery
         * screen when the user must grant consent.
         */
        private Activity activity;

        private SwitchLoginListener switchLoginListener;

        public GooglePlayLoginTask(String email, Activity activity, SwitchLoginListener listener) {
            this.email = email;
            this.activity = activity;
            this.switchLoginListener = listener;
        }

        @Override
        protected Result doInBackground(Params... params) {
            try {
                Log.i("loginWithGooglePlay", email + "oauth2:https://www.googleapis.com/auth/userinfo.profile https://www.googleapis.com/auth/userinfo.email" + activity.getApplicationContext());
                // Requests an OAuth2 token for the profile and email scopes of the given account.
                String token = GoogleAuthUtil
                        .getToken(activity.getApplicationContext(), email, "oauth2:https://www.googleapis.com/auth/userinfo.profile https://www.googleapis.com/auth/userinfo.email");
                Log.i("loginWithGooglePlay", "get google play account token");
                // The token is removed from the local cache right after it is read, so the next
                // getToken call fetches a fresh one. The string already read is still the one sent
                // to the server.
                GoogleAuthUtil.invalidateToken(activity.getApplicationContext(), token);
                Log.i("loginWithGooglePlay", "GoogleAuthUtil.invalidateToken");
                return (Result) token;


            } catch (GooglePlayServicesAvailabilityException ex) {
                Log.e("loginWithGooglePlay", "GooglePlayServicesAvailabilityException: " + ex.getMessage());
            } catch (UserRecoverableAuthException userAuthEx) {
                // User consent is needed. The recovery intent is launched and the marker string
                // "UserRecoverableAuthException" is returned, so onPostExecute stops and the
                // listener gets no callback on this path.
                activity.startActivityForResult(userAuthEx.getIntent(), IGGAccountBind.REQUEST_CODE_RECOVER_FROM_AUTH_ERROR);
                return (Result) "UserRecoverableAuthException";


            } catch (GoogleAuthException ex) {
                Log.e("loginWithGooglePlay", "GoogleAuthException: " + ex.getMessage());
            } catch (IOException ex) {
                Log.e("loginWithGooglePlay", "IOException: " + ex.getMessage());
            } catch (IllegalArgumentException ex) {
                Log.e("loginWithGooglePlay", "IllegalArgumentException: " + ex.getMessage());

            } catch (SecurityException ex) {
                Log.e("loginWithGooglePlay", "SecurityException: " + ex.getMessage());
                ex.printStackTrace();
            } catch (Exception ex) {
                Log.e("loginWithGooglePlay", "Exception: " + ex.getMessage());
                ex.printStackTrace();
            }

            // Every other failure is only logged and falls through to null, which onPostExecute
            // reports as 110904 with code 200003.
            Log.i("loginWithGooglePlay", "========null========");
            return null;

        }

        @Override
        protected void onPostExecute(Result result) {
            if (result != null) {
                String token = (String) result;
                // The recovery marker ends the flow silently.
                if (token.equals("UserRecoverableAuthException")) {
                    return;
                }
                IGGLoginInfo loginInfo = new IGGLoginInfo();
                loginInfo.setGooglePlusToken(token);
                Log.i("loginWithGooglePlay", "IGGSDK.sharedInstance().getDeviceRegisterId(): " + IGGSDK.sharedInstance().getDeviceRegisterId());
                // The SDK's device register id is dereferenced outside the try, so it must be set
                // before this point. A guest login that reaches the UUID branch sets it.
                loginInfo.setGuest(IGGSDK.sharedInstance().getDeviceRegisterId().toGuestDeviceId());
                // The request key is the current epoch milliseconds as text, while key below is
                // the readable expiry stamp stored on the session.
                loginInfo.setKey(System.currentTimeMillis() + "");
                String gameId = IGGSDK.sharedInstance().getGameId();
                loginInfo.setGameId(gameId);
                loginInfo.setKeepTime(IGGAccountLogin.ACCESS_KEY_EXPIRED_IN);

                final String key = IGGAccountLogin.getExpireTime();


                try {
                    IGGLoginService loginService = new IGGLoginService();
                    loginService.thirdAccountLogin(loginInfo, new IGGLoginService.LoginOperationListener() {
                        @Override
                        public void onLoginOperationFinished(IGGException e, Map<String, Object> result) {
                            // Service errors are mapped by the task's own mapper and the current
                            // session is invalidated.
                            if (!e.isNone()) {
                                switchLoginListener.onSwitchLoginFinished(mapGooglePlayLoginError(e), IGGAccountSession.invalidateCurrentSession(),false);
                                return;
                            }

                            String loginResult = (String) result.get("login");

                            e = IGGException.noneException();
                            // A login value of "1" creates a bound Google Play session whose
                            // extras hold the account email. Any other value still reports a none
                            // error but passes the invalidated session, so callers have to inspect
                            // the session itself.
                            if (loginResult.equals("1")) {
                                HashMap<String, String> extra_infoMap = new HashMap<String, String>();
                                extra_infoMap.put("email", email);
                                IGGAccountSession currentSession = IGGAccountSession.quickCreate(IGGSDKConstant.IGGLoginType.GOOGLE_PLAY, (String) result.get("IggId"), result.get("AccessKey").toString(), true, key, "", "");
                                currentSession.setExtra(extra_infoMap);
                                IGGAccountSession.currentSession = currentSession;
                                switchLoginListener.onSwitchLoginFinished(e, IGGAccountSession.currentSession,false);

                                //update LastLoginTime
                                IGGAppProfile.sharedInstance().updateLastLoginTime();
                            } else {
                                switchLoginListener.onSwitchLoginFinished(e, IGGAccountSession.invalidateCurrentSession(),false);
                            }
                        }
                    });
                } catch (Exception e) {
                    // Starting the request failed synchronously: 110901 with code 200010 and a
                    // null session.
                    IGGException error = IGGExceptionUtils.instantiatedIGGException("110901", "10",
                            GOOGLE_PLAY_ERROR_CODE);
                    switchLoginListener.onSwitchLoginFinished(error, null,false);
                    e.printStackTrace();
                }

            } else {
                // No token was obtained.
                IGGException error = IGGExceptionUtils.instantiatedIGGException("110904", "10",
                        VK_PARSE_ERROR_CODE);
                switchLoginListener.onSwitchLoginFinished(error, null,false);
            }
        }

        /**
         * Same switch shape, producing the 1109xx family: 110902, 110903 and 110901.
         */
        private IGGException mapGooglePlayLoginError(IGGException rawUnderlyingException) {
            IGGException error = IGGException.exception(rawUnderlyingException.getCode());
            IGGException e = null;
            switch (Integer.parseInt(rawUnderlyingException.getCode())) {
                case 4000:
                case 6000:
                    e = IGGException.exception("110902", "32").underlyingException(error);
                    break;
                case 5000:
                case 5001:
                    e = IGGException.exception("110903", "20").underlyingException(error);
                    break;
                default:
                    e = IGGException.exception("110901", "10").underlyingException(error);
            }
            return e;
        }
    }

    /**
     * Logs in with an IGG account name and password.
     *
     * @param name     IGG account name.
     * @param password IGG account password.
     * @param listener Listener used to make callback to the delegate method after the login is finished.
     */
    public void loginWithIGGAccount(String name, String password,final IGGLoginListener listener) {

        // The name and password go into the POST parameters as given. m_keeptime is the keep time
        // as decimal text, "2592000" by default.
        HashMap<String, String> params = new HashMap<String, String>();
        String gameId = IGGSDK.sharedInstance().getGameId();
        params.put("m_game_id", gameId);
        params.put("m_name", name);
        params.put("m_pass", password);
        params.put("m_keeptime", String.valueOf(IGGAccountLogin.ACCESS_KEY_EXPIRED_IN));

        // The expiry stamp is taken before sending, as in the other request-first logins.
        final String key = IGGAccountLogin.getExpireTime();
        // A POST with flat parameters to the UMS rule's "/public/igg_login?short_code=1" path. The
        // finish listener handles every outcome.
        IGGServiceRequest.Builder builder = new IGGServiceRequest.Builder()
                .serviceURLBuilder(IGGServiceURLBuilderManager.sharedInstance().getServiceURLBuilder(IGGSDK.sharedInstance().getApplication(), IGGRuleType.UMS, "/public/igg_login?short_code=1"))
                .heads(null)
                .parameters(params)
                .method(IGGServiceRequest.RequestMethod.POST)
                .requestType(IGGServiceRequest.RequestType.FLAT_STRUCT)
                .requestFinishListener(new IGGServiceRequest.IGGServiceRequestFinishListener() {
                    @Override
                    public void onFinished(IGGException error, JSONObject responseObject, String responseString) {

                        // A transport error is mapped by mapIGGLoginError and the session is
                        // invalidated. The status is "B000" and the message is null.
                        if (error.isOccurred()) {
                            IGGException mappedError = mapIGGLoginError(error);
                            listener.onLoginFinished(mappedError, IGGAccountSession.invalidateCurrentSession(),"B000",null);
                            return;
                        }

                        try {

                            // login must be present as an integer; 1 means success.
                            int login = responseObject.getInt("login");

                            if (login != 1) {

                                // The raw response text is parsed again to read shortErrCode. A
                                // value of 5 or 6 becomes status "B101" with error 111004 wrapping
                                // 101. Any other value is passed through, so shortErrCode 3 gives
                                // status "3" with 111001 wrapping 3.
                                JSONObject result = new JSONObject(responseString);
                                int shortErrCode = result.getInt("shortErrCode");
                                String errCode = "";
                                if (5 == shortErrCode || 6 == shortErrCode) {
                                    errCode = "B101";
                                    error = IGGExceptionUtils.instantiatedIGGException("111004", "10", 101);

                                } else {
                                    errCode = String.valueOf(shortErrCode);
                                    error = IGGExceptionUtils.instantiatedIGGException("111001", "10", shortErrCode);
                                }
                                //no currentSession
                                listener.onLoginFinished(error, IGGAccountSession.invalidateCurrentSession(), errCode,"");
                            } else {

                                // iggid is read with toString, but access_key is cast, so the
                                // reply must hold access_key as a string.
                                IGGAccountSession currentSession = IGGAccountSession.quickCreate(IGGSDKConstant.IGGLoginType.IGG, responseObject.get("iggid").toString(), (String) responseObject.get("access_key"), true, key, "", "");
                                IGGAccountSession.currentSession = currentSession;

                                // Status "0" marks success. The last login time is updated after
                                // this callback returns.
                                listener.onLoginFinished(IGGException.noneException(), currentSession, "0","");

                                //update LastLoginTime
                                IGGAppProfile.sharedInstance().updateLastLoginTime();

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A missing field or malformed JSON gives 111003 with underlying 1001.
                            // The status passed is the underlying exception's code, and the
                            // message is the parse error text. 111003 is also what
                            // mapIGGLoginError gives for raw 5000 or 5001.
                            error = IGGExceptionUtils.instantiatedIGGException("111003", "10", 1001);
                            //no currentSession
                            listener.onLoginFinished(error, IGGAccountSession.invalidateCurrentSession(), error.getUnderlyingException().getCode(),e.getMessage());
                        }
                    }
                });

        // The request runs through IGGServiceCall using the legacy CGI request type. The listener
        // set on the builder receives the result.
        IGGServiceCall serviceCall = new IGGServiceCall(IGGSDK.sharedInstance().getApplication());
        serviceCall.call(builder.build(), new IGGCGIServiceLegacyRequest());
    }

    /**
     * Same switch shape, producing the 1110xx family: 111002, 111003 and 111001.
     */
    private IGGException mapIGGLoginError(IGGException rawUnderlyingException) {
        IGGException error = IGGException.exception(rawUnderlyingException.getCode());

        IGGException e = null;
        switch (Integer.parseInt(rawUnderlyingException.getCode())) {
            case 4000:
            case 6000:
                e = IGGException.exception("111002", "32").underlyingException(error);
                break;
            case 5000:
            case 5001:
                e = IGGException.exception("111003", "20").underlyingException(error);
                break;
            default:
                e = IGGException.exception("111001", "10").underlyingException(error);
        }
        return e;
    }

    /**
     * Each call builds a new email authentication object. Its proxy reads the secret key, the game
     * id and the current session's access key each time it is asked, so changes to currentSession
     * after creation are seen. getAccesskey needs currentSession to be non-null at that moment.
     */
    private IGGAccountEmailAuthentication createEmailAuthentication() {
        IGGAccountEmailAuthentication auth = new IGGAccountEmailAuthentication(IGGSDK.sharedInstance().getApplication());
        auth.setCompatProxy(new IGGEmailVerficationCodeSenderCompatProxy() {

            @Override
            public String getSecretKey() {
                return IGGSDK.sharedInstance().getSecretKey();
            }

            @Override
            public String getAccesskey() {
                return IGGAccountSession.currentSession.getAccesskey();
            }

            @Override
            public String getGameId() {
                return IGGSDK.sharedInstance().getGameId();
            }
        });
        return auth;
    }

    /**
     * Logs in with an e-mail account.
     *
     * @param email    valid IGG account.
     * @param password IGG account password.
     * @param listener Listener used to make callback to the delegate method after the login is finished.
     */
    @Deprecated
    public void loginWithEmail(String email, String password, final IGGLoginListener listener) {
        // The status and message passed on are the error's own code and message, not the "0" that
        // loginWithIGGAccount uses for success.
        createEmailAuthentication().loginWithEmail(email, password, new IGGAccountEmailAuthentication.IGGLoginEmailAccountListener() {
            @Override
            public void onLogin(IGGException error, IGGAccountSession session) {
                listener.onLoginFinished(error, session,error.getCode(),error.getMessage());
            }
        });
    }

    /**
     * Creates a new IGG account with an e-mail address and logs in.
     *
     * @param email            A valid e-mail address used as account name.
     * @param passowrd         The password.
     * @param passwordConfirm2 Password confirmation.
     * @param listener         Listener used to make callback to the delegate method after the login is finished.
     */
    @Deprecated
    public void createAccountAndLoginWithEmail(String email, String passowrd, String passwordConfirm2, final IGGLoginListener listener) {
        // Both passwords are passed through unchanged; matching them is left to the email
        // authentication class. The callback mapping is the same as in loginWithEmail.
        createEmailAuthentication().createAccountAndLoginWithEmail(email, passowrd, passwordConfirm2, new IGGAccountEmailAuthentication.IGGLoginEmailAccountListener() {
            @Override
            public void onLogin(IGGException error, IGGAccountSession session) {
                listener.onLoginFinished(error, session,error.getCode(),error.getMessage());
            }
        });
    }

    public void setLoginBehavior(IGGPassportLoginBehavior loginBehavior) {
        // Each of these three methods creates the passport object on first use, so whichever runs
        // first decides when it is built.
        if (passportAuthentication == null) {
            passportAuthentication = new IGGAccountAuthentication();
        }
        passportAuthentication.setBehavior(loginBehavior);
    }

    public void setGameAudting(boolean gameAudting) {
        if (passportAuthentication == null) {
            passportAuthentication = new IGGAccountAuthentication();
        }
        passportAuthentication.setGameAudting(gameAudting);
    }

    public IGGAccountAuthentication getIGGAccountAuthentication() {
        if (passportAuthentication == null) {
            passportAuthentication = new IGGAccountAuthentication();
        }
        return passportAuthentication;
    }

    public void loginWithHuaweiAccount(final IGGHuaweiAuthenticationProfile profile, final com.syvitia.sdk.account.IGGLoginListener listener) {
        // Needs a profile with a non-empty player id. Otherwise the listener gets 111204 with code
        // 200001 and no request is sent.
        if (profile != null && !TextUtils.isEmpty(profile.getPlayerId())) {
            final IGGLogin loginService = new IGGLogin();
            // The profile's platform is set to the HUAWEI third-account name before it is sent,
            // and the same profile is reused if a registration follows.
            profile.setPlatform(IGGSDKConstant.ThirdAccountType.HUAWEI.getName());
            loginService.loginWithThirdPartyAccount(profile, new com.syvitia.sdk.account.IGGLoginListener() {
                @Override
                public void onLoginFinished(IGGException e, IGGAccountSession session) {
                    if (e.isNone()) {
                        if (null != listener) {
                            listener.onLoginFinished(e, session);
                        }
                    } else {
                        // An underlying code of "42203" starts
                        // createAndLoginWithThirdPartyAuthorization with the same profile, and its
                        // result is forwarded. Any other error goes straight to the listener.
                        String code = e.getUnderlyingException().getCode();
                        //not register
                        if (null != code && code.equals("42203")) {
                            loginService.createAndLoginWithThirdPartyAuthorization(profile, new com.syvitia.sdk.account.IGGLoginListener() {
                                @Override
                                public void onLoginFinished(IGGException e, IGGAccountSession session) {
                                    if (null != listener) {
                                        listener.onLoginFinished(e, session);
                                    }
                                }

                                @Override
                                public void onLocalSessionExpired(boolean b, IGGAccountSession iggAccountSession) {

                                }
                            });
                        } else {
                            listener.onLoginFinished(e, session);
                        }
                    }
                }

                @Override
                public void onLocalSessionExpired(boolean b, IGGAccountSession iggAccountSession) {

                }
            });
        } else {
            listener.onLoginFinished(IGGExceptionUtils.instantiatedIGGException("111204", "20",
                    DEFAULT_LOGIN_ERROR_CODE), null);
        }
    }

    /**
     * Create a new IGG account.
     *
     * @param iggname  IGG account name.
     * @param iggpassw IGG account password.
     * @param email    email address of the account.
     * @param listener The register delegate called after fihish register.
     */
    public void registerIGGAccount(final String iggname, String iggpassw, String email, IGGRegisterListener listener) {

        // Shorthand with create set to false, so a successful registration never replaces
        // currentSession.
        registerIGGAccount(iggname, iggpassw, email, false, listener);
    }

    /**
     * Create a new IGG account.
     *
     * @param iggname  IGG account name.
     * @param iggpassw IGG account password.
     * @param email    email address of the account.
     * @param create   whether to set {@link IGGAccountSession#currentSession} from the registration result.
     * @param listener The delegate called after fihish register.
     */
    public void registerIGGAccount(final String iggname, String iggpassw, String email, final boolean create, final IGGRegisterListener listener) {

        // The same password is sent as both m_pass and m_pass2, and the keep time as m_keeptime.
        HashMap<String, String> params = new HashMap<String, String>();
        String gameId = IGGSDK.sharedInstance().getGameId();
        params.put("m_game_id", gameId);
        params.put("m_name", iggname);
        params.put("m_pass", iggpassw);
        params.put("m_pass2", iggpassw);
        params.put("email", email);
        params.put("m_keeptime", String.valueOf(IGGAccountLogin.ACCESS_KEY_EXPIRED_IN));

        // Used only when create is true, to stamp the new session's expiry.
        final String key = IGGAccountLogin.getExpireTime();
        IGGServiceRequest.Builder builder = new IGGServiceRequest.Builder()
                .serviceURLBuilder(IGGServiceURLBuilderManager.sharedInstance().getServiceURLBuilder(IGGSDK.sharedInstance().getApplication(), IGGRuleType.UMS, "/public/igg_register?short_code=1"))
                .heads(null)
                .parameters(params)
                .method(IGGServiceRequest.RequestMethod.POST)
                .requestType(IGGServiceRequest.RequestType.FLAT_STRUCT)
                .requestFinishListener(new IGGServiceRequest.IGGServiceRequestFinishListener() {
                    @Override
                    public void onFinished(IGGException error, JSONObject responseObject, String responseString) {

                        // A transport error is mapped by mapRegisterError, passing iggId "0" and a
                        // null errCode and message. currentSession is left untouched.
                        if (error.isOccurred()) {
                            IGGException mappedError = mapRegisterError(error);
                            //no current session
                            listener.onRegisterFinished(mappedError, "0",null,null);
                            return;
                        }

                        try {

                            // A login value of 1 means the account was created. Any other value is
                            // a rejection explained by shortErrCode.
                            int login = responseObject.getInt("login");
                            if (login != 1) {

                                JSONObject result = new JSONObject(responseString);
                                int shortErrCode = result.getInt("shortErrCode");
                                String errCode = "";
                                // Maps shortErrCode to a status: 5 gives "B102"; 2 or 3 give
                                // "B101"; 8 or 9 give "B103"; 11, 12 or 13 give "B104"; anything
                                // else is passed through as text. For example, 12 gives "B104" and
                                // 7 gives "7". The error itself is always 111904 wrapping the raw
                                // shortErrCode.
                                switch (shortErrCode) {
                                    case 5:
                                        errCode = "B102";
                                        break;
                                    case 2:
                                    case 3:
                                        errCode = "B101";
                                        break;
                                    case 8:
                                    case 9:
                                        errCode = "B103";
                                        break;
                                    case 11:
                                    case 12:
                                    case 13:
                                        errCode = "B104";
                                        break;
                                    default:
                                        errCode = String.valueOf(shortErrCode);
                                        break;

                                }
                                error = IGGExceptionUtils.instantiatedIGGException("111904", "10", shortErrCode);
                                listener.onRegisterFinished(error, "0",errCode,"");
                                return;
                            }

                            // Only with create set does a successful registration become the
                            // current bound session.
                            if (create) {
                                IGGAccountSession currentSession = IGGAccountSession.quickCreate(IGGSDKConstant.IGGLoginType.IGG, responseObject.get("iggid").toString(), (String) responseObject.get("access_key"), true, key, "", "");
                                IGGAccountSession.currentSession = currentSession;
                            }

                            // The new iggid is returned whether or not a session was created.
                            listener.onRegisterFinished(IGGException.noneException(), responseObject.get("iggid").toString(), "0","");

                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A parse failure gives 111903 with underlying 1001 and status "B001".
                            // 111903 is also what mapRegisterError gives for raw 5000 or 5001.
                            error = IGGExceptionUtils.instantiatedIGGException("111903", "10", 1001);
                            //no currentSession
                            listener.onRegisterFinished(error, "0","B001",e.getMessage());
                        }
                    }
                });

        IGGServiceCall serviceCall = new IGGServiceCall(IGGSDK.sharedInstance().getApplication());
        serviceCall.call(builder.build(), new IGGCGIServiceLegacyRequest());
    }

    /**
     * Same switch shape, producing the 1119xx family: 111902, 111903 and 111901.
     */
    private IGGException mapRegisterError(IGGException rawUnderlyingException) {
        IGGException error = IGGException.exception(rawUnderlyingException.getCode());
        IGGException e = null;
        switch (Integer.parseInt(rawUnderlyingException.getCode())) {
            case 4000:
            case 6000:
                e = IGGException.exception("111902", "32").underlyingException(error);
                break;
            case 5000:
            case 5001:
                e = IGGException.exception("111903", "20").underlyingException(error);
                break;
            default:
                e = IGGException.exception("111901", "10").underlyingException(error);
        }
        return e;
    }

    /**
     * Returns now plus ACCESS_KEY_EXPIRED_IN seconds as "yyyy-MM-dd HH:mm:ss". With the default
     * 2592000 seconds, 2,592,000,000 milliseconds are added, which is exactly 30 days later.
     */
    public static String getExpireTime() {

        long keep_time = IGGAccountLogin.ACCESS_KEY_EXPIRED_IN;
        Date nowDate = new Date();
        // keep_time is a long, so keep_time * 1000 is computed in long arithmetic and cannot
        // overflow int.
        long key_time = nowDate.getTime() + keep_time * 1000;


        // Locale.US keeps the digits in ASCII whatever the device locale is. The time zone is the
        // device default, so the stamp is in local time.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

        // DateFormat.format(Object) accepts the Long as epoch milliseconds.
        String loginExpireTime = sdf.format(key_time);
        return loginExpireTime;
    }


}
