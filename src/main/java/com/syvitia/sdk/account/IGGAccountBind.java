/*
 * Binds the current account to an email, a device key, a username account or a third-party account
 * by sending a request to the account service and turning each reply into a listener callback.
 * Email, device-key and username flows build an IGGServiceRequest of form parameters and run it
 * through IGGServiceCall. Social flows go through IGGLoginService, IGGLogin or IGGService, and
 * phone binding goes through IGGMobilePhoneNumberAuthentication. Each flow has a private mapper
 * that turns a request-layer failure into a flow-specific IGGException. Parsed replies are judged
 * by a status field, and several social binds set the bound flag on
 * IGGAccountSession.currentSession when they succeed. The passport flow keeps one lazily created
 * login manager, and onActivityResult must feed that same manager.
 */
package com.syvitia.sdk.account;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.GooglePlayServicesAvailabilityException;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.IGGURLHelper;
import com.syvitia.sdk.account.iggpassport.IGGPassportLoginManager;
import com.syvitia.sdk.account.iggpassport.bean.IGGPassportLoginBehavior;
import com.syvitia.sdk.account.iggpassport.bean.IGGPassportTokenResult;
import com.syvitia.sdk.account.iggpassport.listener.IGGPassportLoginManagerRequestTokenListener;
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
import com.syvitia.sdk.service.request2.IGGThirdPartyAuthorizationProfile;
import com.syvitia.util.MD5;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each bind method builds its own parameters, request and anonymous listener, so calls do not
 * share per-request state. The only instance field is the passport login manager, which has to
 * stay the same object between bindIGGPassport and onActivityResult.
 */
public class IGGAccountBind {

    /**
     * Log tag used by the error logs in a few callbacks; most info logs in this class pass literal
     * tags instead.
     */
    private static final String TAG = "IGGAccountBind";

    /*
     * 邮箱绑定
     */

    @Deprecated
	public interface IGGCheckHasBindEmailListener {
		/**
		 * Delegate Method to receive result of check email bind result.
		 *
		 * @param error
		 *          the error of check email bind.<br>
		 *          -- none if the check is successful.<br>
		 *          -- EGSDKErrorCode:111601, 111602 or 111603 if the request fails.<br>
		 *          -- EGSDKErrorCode:111603 if the server result is invalid.<br>
		 *          -- EGSDKErrorCode:111604 if the server returns an error code.<br>
		 * @param isBind
		 *          the has been bind status of the current email: true means that it has been bound..
		 * @param email
		 *          the masked email that has been bound.
		 */
		public void onResult(IGGException error,boolean isBind,String email);
	}

	@Deprecated
    public interface IGGBindEmailListener {
		/**
		 * Delegate Method to receive bind result.
		 *  @param error
		 *          the error of the bind process.<br>
		 *          -- none if the bind is successful.<br>
		 *          -- EGSDKErrorCode:111605, 111606 or 111607 (111609, 111610 or 111611 with verification code) if the request fails.<br>
		 *          -- EGSDKErrorCode:111607 (111611 with verification code) if the server result is invalid.<br>
		 *          -- EGSDKErrorCode:111608 (111612 with verification code) if the server returns an error code.<br>
		 * @param isSuccess
		 *            bind result.
		 * @param emailWithMask
		 *            the masked email returned with server error code 27, otherwise null.
		 */
        public void onBind(IGGException error,boolean isSuccess,String emailWithMask);
    }

	/**
	 * Posts the signed key and game id to the check-email endpoint and answers only through
	 * listener, from the request's finish callback. A request-layer failure is converted by
	 * mapCheckEmailError. A parsed reply is judged by shortErrCode: 0 means the result object
	 * holds the answer, and any other value becomes 111604.
	 */
	@Deprecated
	public void checkHasBindEmail(String signedKey, final String gameId,final IGGCheckHasBindEmailListener listener) {
		HashMap<String,String> parameters = new HashMap<>();
		parameters.put("signed_key", signedKey);
		parameters.put("m_game_id", gameId);


		IGGServiceRequest.Builder builder = new IGGServiceRequest.Builder();
		// The URL builder is looked up on every call from the shared manager for the UMS rule type
		// with the SDK application context, so this method needs IGGSDK to be set up before it
		// runs.
		IGGServiceRequest.Builder request = builder.serviceURLBuilder(IGGServiceURLBuilderManager.sharedInstance().getServiceURLBuilder(
						IGGSDK.sharedInstance().getApplication(), IGGRuleType.UMS, "/public/checkHasEmail?short_code=1"))
				.heads(null)
				.parameters(parameters)
				.method(IGGServiceRequest.RequestMethod.POST)
				.requestType(IGGServiceRequest.RequestType.GENERAL)
				.requestFinishListener(new IGGServiceRequest.IGGServiceRequestFinishListener() {
					@Override
					public void onFinished(IGGException error, JSONObject data, String responseString) {
						// When the request layer reports an error, data is not read at all and the
						// listener gets isBind false and an empty email, along with the mapped
						// error.
						if (error.isOccurred()) {
							listener.onResult(mapCheckEmailError(error), false, "");
						} else {
							try {
								// getString throws JSONException when shortErrCode is absent.
								// Control then jumps to the catch below, which reports 111603
								// built with 401.
								String status = data.getString("shortErrCode");
								Log.i("IGGAccountBind","shortErrCode:" + status);
								int statusInt = Integer.parseInt(status);

								if(statusInt == 0){
									IGGException resultError;
									boolean resultBool = false;
									String info = "";

									// On status 0 the answer sits under result.return. The masked
									// email is read from the same result object only when that
									// flag says bound.
									JSONObject detail = data.getJSONObject("result");
                                    String has_bind = detail.getString("return");
									Log.i("IGGAccountBind","check result:" + has_bind);

									resultError = IGGException.noneException();
									// Only the exact string "1" counts as bound and triggers the
									// emailWithMask read. For example, return "0" gives a none
									// error, isBind false and info "".
									if(has_bind != null){
										if (has_bind.equals("1")) {
                                            info = detail.getString("emailWithMask");
											resultBool = true;
									   }
									}else{
										resultError =  IGGExceptionUtils.instantiatedIGGException("111603", "20", 401);
									}

                                    listener.onResult(resultError, resultBool, info);
								}else{
                                    // The server status is handed to instantiatedIGGException as
                                    // its numeric argument. For example, shortErrCode "3" produces
                                    // code 111604, category "10", built with 3.
                                    IGGException error1 = IGGExceptionUtils.instantiatedIGGException(
                                            "111604",
                                            "10",
                                            statusInt);

                                    listener.onResult(error1,false,"");
								}
							}catch (JSONException e){
								// Reached when shortErrCode, result, return or, on a bound reply,
								// emailWithMask is missing. All of these cases report the same
								// 111603 error with 401.
								e.printStackTrace();
								listener.onResult(
										IGGExceptionUtils.instantiatedIGGException(
												"111603",
												"20",
												401),
										false,
										"");
							}
						}
					}
				});

        IGGServiceCall call = new IGGServiceCall(IGGSDK.sharedInstance().getApplication());
        call.call(request.build(), new IGGCGIServiceLegacyRequest());
	}

    /**
     * Maps a request-layer error into the check-email code family and wraps the original code as
     * the underlying exception. Codes 4000 and 6000 become 111602 with category "32", 5000 and
     * 5001 become 111603 with "20", and anything else becomes 111601 with "10". The incoming code
     * must be a decimal string because it goes through Integer.parseInt.
     */
    private IGGException mapCheckEmailError(IGGException error) {
        IGGException resultError = null;

        final IGGException underlyingException = IGGException.exception(error.getCode());

        int code = Integer.parseInt(error.getCode());
        switch (code) {
            case 4000:
            case 6000:
                resultError = IGGException.exception("111602", "32").underlyingException(underlyingException);
                break;
            case 5000:
            case 5001:
                resultError = IGGException.exception("111603", "20").underlyingException(underlyingException);
                break;
            default:
                resultError = IGGException.exception("111601", "10").underlyingException(underlyingException);
                break;
        }

        return resultError;
    }


    /**
     * Sends signed key, email, game id and password to the bind-email-account endpoint. It reports
     * isSuccess true only for shortErrCode 0, and the masked email only for status 27.
     */
    @Deprecated
	public void bindEmailWithPassword(String signedKey, String email, final String gameId, final String password,final IGGBindEmailListener listener) {
        HashMap<String,String> parameters = new HashMap<>();
        parameters.put("signed_key", signedKey);
        parameters.put("email", email);
        parameters.put("m_game_id", gameId);
        parameters.put("password", password);

        IGGServiceRequest.Builder builder = new IGGServiceRequest.Builder();
        IGGServiceRequest.Builder request = builder.serviceURLBuilder(IGGServiceURLBuilderManager.sharedInstance().getServiceURLBuilder(
                IGGSDK.sharedInstance().getApplication(), IGGRuleType.UMS, "/public/bindEmailAccount?short_code=1"))
                .heads(null)
                .parameters(parameters)
                .method(IGGServiceRequest.RequestMethod.POST)
                .requestType(IGGServiceRequest.RequestType.GENERAL)
                .requestFinishListener(new IGGServiceRequest.IGGServiceRequestFinishListener() {
                    @Override
                    public void onFinished(IGGException error, JSONObject data, String responseString) {
                        if (error.isOccurred()) {
                            // Request-layer failures report a null masked email, unlike
                            // checkHasBindEmail, which reports an empty string.
                            listener.onBind(mapBindEmailError(error), false, null);
                        } else {
                            try {
                                String status = data.getString("shortErrCode");
                                Log.i("IGGAccountBind","shortErrCode:" + status);
                                int statusInt = Integer.parseInt(status);

                                // Status 0 needs no result body; the bind counts as successful
                                // without reading any other field.
                                if(statusInt == 0){
                                    listener.onBind(IGGException.noneException(), true, null);
                                }else{

                                    IGGException err = null;
                                    String info  = null;

                                    err = IGGExceptionUtils.instantiatedIGGException(
                                            "111608",
                                            "10",
                                            statusInt);

                                   // Status 27 additionally pulls emailWithMask from result when
                                   // present. The error still carries 111608 and 27, so callers
                                   // tell this case apart by the non-null info.
                                   if(statusInt == 27){
                                       JSONObject errInfo = data.getJSONObject("result");
                                       if (errInfo.has("emailWithMask")) {
                                           info = errInfo.getString("emailWithMask");
                                       }

                                       err = IGGExceptionUtils.instantiatedIGGException(
                                               "111608",
                                               "10",
                                               statusInt);
                                   }

                                    listener.onBind(err,false,info);
                                }
                            }catch (JSONException e){
                                // Missing shortErrCode, or a missing result object under status
                                // 27, ends here as 111607 built with 401 and a null masked email.
                                e.printStackTrace();
                                listener.onBind(
                                        IGGExceptionUtils.instantiatedIGGException(
                                                "111607",
                                                "20",
                                                401),
                                        false,
                                        null);
                            }

                        }
                    }
                });

        IGGServiceCall call = new IGGServiceCall(IGGSDK.sharedInstance().getApplication());
        call.call(request.build(), new IGGCGIServiceLegacyRequest());

	}

    /**
     * Same mapping shape as the check mapper, with this flow's codes: 4000 and 6000 become 111606,
     * 5000 and 5001 become 111607, and anything else becomes 111605, each wrapping the original
     * code.
     */
    private IGGException mapBindEmailError(IGGException error) {
        IGGException resultError = null;

        final IGGException underlyingException = IGGException.exception(error.getCode());

        int code = Integer.parseInt(error.getCode());
        switch (code) {
            case 4000:
            case 6000:
                resultError = IGGException.exception("111606", "32").underlyingException(underlyingException);
                break;
            case 5000:
            case 5001:
                resultError = IGGException.exception("111607", "20").underlyingException(underlyingException);
                break;
            default:
                resultError = IGGException.exception("111605", "10").underlyingException(underlyingException);
                break;
        }

        return resultError;
    }


    /**
     * Same request and reply handling as bindEmailWithPassword, with an extra code parameter,
     * another endpoint, and the 111609 to 111612 code family instead of 111605 to 111608.
     */
    @Deprecated
	public void bindEmailWithVerificationCode(final String signedKey, final String email, final String gameId, final String password,final String code,final IGGBindEmailListener listener) {

        HashMap<String,String> parameters = new HashMap<>();
        parameters.put("signed_key", signedKey);
        parameters.put("email", email);
        parameters.put("m_game_id", gameId);
        parameters.put("password", password);
        parameters.put("code", code);

        IGGServiceRequest.Builder builder = new IGGServiceRequest.Builder();
        IGGServiceRequest.Builder request = builder.serviceURLBuilder(IGGServiceURLBuilderManager.sharedInstance().getServiceURLBuilder(
                IGGSDK.sharedInstance().getApplication(), IGGRuleType.UMS, "/public/bindEmail?short_code=1"))
                .heads(null)
                .parameters(parameters)
                .method(IGGServiceRequest.RequestMethod.POST)
                .requestType(IGGServiceRequest.RequestType.GENERAL)
                .requestFinishListener(new IGGServiceRequest.IGGServiceRequestFinishListener() {
                    @Override
                    public void onFinished(IGGException error, JSONObject data, String responseString) {
                        if (error.isOccurred()) {
                            // Request-layer failures are converted by mapBindEmailCodeError, so
                            // they carry 111609 to 111611 rather than the password-bind codes.
                            listener.onBind(mapBindEmailCodeError(error), false, null);
                        } else {
                            try {
                                String status = data.getString("shortErrCode");
                                Log.i("IGGAccountBind","shortErrCode:" + status);
                                int statusInt = Integer.parseInt(status);

                                if(statusInt == 0){
                                    listener.onBind(IGGException.noneException(), true, null);
                                }else{

                                    IGGException err = null;
                                    String info  = null;


                                    err = IGGExceptionUtils.instantiatedIGGException(
                                            "111612",
                                            "10",
                                            statusInt);


                                    // As in the password bind, status 27 adds the masked email
                                    // from result when present, while the error stays 111612 with
                                    // the status.
                                    if(statusInt == 27){
                                        JSONObject errInfo = data.getJSONObject("result");
                                        if (errInfo.has("emailWithMask")) {
                                            info = errInfo.getString("emailWithMask");
                                        }

                                        err = IGGExceptionUtils.instantiatedIGGException(
                                                "111612",
                                                "10",
                                                statusInt);
                                    }

                                    listener.onBind(err,false,info);
                                }
                            }catch (JSONException e){
                                // A missing status field, or a missing result object under status
                                // 27, reports 111611 built with 401.
                                e.printStackTrace();
                                listener.onBind(
                                        IGGExceptionUtils.instantiatedIGGException(
                                                "111611",
                                                "20",
                                                401),
                                        false,
                                        null);
                            }

                        }
                    }
                });

        IGGServiceCall call = new IGGServiceCall(IGGSDK.sharedInstance().getApplication());
        call.call(request.build(), new IGGCGIServiceLegacyRequest());
	}

    /**
     * Verification-code variant of the email mappers: 4000 and 6000 become 111610, 5000 and 5001
     * become 111611, and anything else becomes 111609, each wrapping the original code.
     */
    private IGGException mapBindEmailCodeError(IGGException error) {
        IGGException resultError = null;

        final IGGException underlyingException = IGGException.exception(error.getCode());

        int code = Integer.parseInt(error.getCode());
        switch (code) {
            case 4000:
            case 6000:
                resultError = IGGException.exception("111610", "32").underlyingException(underlyingException);
                break;
            case 5000:
            case 5001:
                resultError = IGGException.exception("111611", "20").underlyingException(underlyingException);
                break;
            default:
                resultError = IGGException.exception("111609", "10").underlyingException(underlyingException);
                break;
        }

        return resultError;
    }

    /**
     * 账号绑定
     */

     public interface CheckDeviceIDBindListener {
         /**
          * The status argument is "0" or "1" for parsed replies, "400" for request-layer failures
          * and "401" for server or parse errors. info carries b_key, the returned value or a
          * message to match.
          */
         void onBindFinished(IGGException error, boolean result, String status, String info);
     }

     // 检查deviceid 是否绑定了帐号
     public void checkDeviceIDBind(String bKey, final CheckDeviceIDBindListener listener){
        // b_key is copied into a final local so the anonymous listener below can echo it back on
        // success. The request asks GetMIDBy3rdId about this key with s_type fixed to "guest".
        final String b_key = bKey;
        HashMap<String,String> parameters = new HashMap<>();

         Log.i("IGGAccountBind","checkDeviceIDBind b_key:" + bKey);
        parameters.put("b_key",  bKey);
        parameters.put("s_type", "guest");


         IGGServiceRequest.Builder builder = new IGGServiceRequest.Builder();
         IGGServiceRequest.Builder request = builder.serviceURLBuilder(IGGServiceURLBuilderManager.sharedInstance().getServiceURLBuilder(
                 IGGSDK.sharedInstance().getApplication(), IGGRuleType.UMS, "/public/GetMIDBy3rdId?short_code=1"))
                 .heads(null)
                 .parameters(parameters)
                 .method(IGGServiceRequest.RequestMethod.POST)
                 .requestType(IGGServiceRequest.RequestType.GENERAL)
                 .requestFinishListener(new IGGServiceRequest.IGGServiceRequestFinishListener() {
                     @Override
                     public void onFinished(IGGException error, JSONObject data, String responseString) {
                         if (error.isOccurred()) {
                             // A request-layer failure reports status "400" and empty info, with
                             // the error mapped into the 111501 to 111503 family.
                             listener.onBindFinished(mapCheckDeviceIdError(error), false, "400","");
                         } else {
                             try {
                                 String status = data.getString("shortErrCode");
                                 Log.i("checkDeviceIDBind","shortErrCode:" + status);
                                 int statusInt = Integer.parseInt(status);

                                 if(statusInt == 0){
                                     IGGException resultError;

                                     // The answer is nested two levels deep under
                                     // result."0".return. A missing level throws JSONException and
                                     // lands in the catch below.
                                     String has_bind = data.getJSONObject("result").getJSONObject("0").getString("return");
                                     Log.i("checkDeviceIDBind","check result:" + has_bind);

                                     resultError = IGGException.noneException();
                                     // A return value of "0" is reported as result true with
                                     // status "0" and the original b_key as info. Any other value,
                                     // for example "5", gives result false, status "1" and info
                                     // "5". Both cases use a none error.
                                     if(has_bind != null && has_bind.equals("0")){
                                         listener.onBindFinished(resultError, true, "0", b_key);
                                     }else{
                                         // user don't bind to iggid
                                         listener.onBindFinished(resultError, false, "1", has_bind);
                                     }
                                 }else{
                                     // Any non-zero shortErrCode gives the same 111501 error built
                                     // with 401 and the text "server error". The actual status is
                                     // logged but not passed to the listener.
                                     IGGException error1 = IGGExceptionUtils.instantiatedIGGException(
                                             "111501",
                                             "10",
                                             401);

                                     listener.onBindFinished(error1,false,"401","server error");
                                 }
                             }catch (JSONException e){
                                 e.printStackTrace();
                                 Log.e(TAG,"");
                                 // Missing JSON fields report 111503 built with 401, status "401"
                                 // and a fixed message.
                                 listener.onBindFinished(
                                         IGGExceptionUtils.instantiatedIGGException(
                                                 "111503",
                                                 "20",
                                                 401),
                                         false,
                                         "401",
                                         "The errCode field is missing within the JSON object");
                             }
                         }
                     }
                 });

         IGGServiceCall call = new IGGServiceCall(IGGSDK.sharedInstance().getApplication());
         call.call(request.build(), new IGGCGIServiceLegacyRequest());
     }


    /**
     * Maps request-layer errors for the device-key check: 4000 and 6000 become 111502, 5000 and
     * 5001 become 111503, and anything else becomes 111501, each wrapping the original code.
     */
    private IGGException mapCheckDeviceIdError(IGGException error) {
        IGGException resultError = null;

        final IGGException underlyingException = IGGException.exception(error.getCode());

        int code = Integer.parseInt(error.getCode());
        switch (code) {
            case 4000:
            case 6000:
                resultError = IGGException.exception("111502", "32").underlyingException(underlyingException);
                break;
            case 5000:
            case 5001:
                resultError = IGGException.exception("111503", "20").underlyingException(underlyingException);
                break;
            default:
                resultError = IGGException.exception("111501", "10").underlyingException(underlyingException);
                break;
        }

        return resultError;
    }

	/**
	 * status receives the errCode string chosen in bindAssessKeytoDevice and info its matching
	 * text, for example "7" with "Error parameter:m_data".
	 */
	public interface BindDeviceListener {
		void onBindFinished(IGGException error, boolean result, String status, String info);
	}

	/**
	 * Binds key to the guest device key bKey through BindToIggByKey. The request is signed with an
	 * MD5 digest over the keys, the SDK's enhanced secret key, a timestamp and the fixed type
	 * "guest". The listener gets a flag, a status string and a text taken from the server's
	 * shortErrCode.
	 */
	public void bindAssessKeytoDevice(String key, String bKey, final BindDeviceListener listener) {

		final String b_key = bKey;
		// m_data = md5(signed_key + b_key + enhanced secret key + m_key + s_type)
		String timeStamp = String.valueOf(System.currentTimeMillis());
		// m_key is the current time in milliseconds as a decimal string. The same string goes into
		// the digest and into the request, so the server can recompute m_data.
		String m_key = timeStamp;
		// The digest input is the plain concatenation key + b_key + secret + m_key + "guest", with
		// no separators. For example, key "k1", b_key "b1", secret "s" and m_key "123" hash the
		// string "k1b1s123guest".
		String	m_data = new MD5().getMD5ofStr(key + b_key + IGGSDK.sharedInstance().getEnhancedSecretKey() + m_key + "guest");
		// Lowercasing with Locale.US keeps the hex digits in ASCII lowercase whatever the device
		// locale is.
		m_data = m_data.toLowerCase(Locale.US);

		HashMap<String,String> parameters = new HashMap<>();
		parameters.put("signed_key", key);
		parameters.put("b_key", bKey);
		parameters.put("s_type", "guest");
		parameters.put("m_key", m_key);
		parameters.put("m_data",m_data);
		// The game id here comes from the SDK instance, unlike the email flows, where the caller
		// passes it in.
		parameters.put("m_game_id",IGGSDK.sharedInstance().getGameId());

        Log.i("IGGAccountBind"," b_key:" + bKey);

		IGGServiceRequest.Builder builder = new IGGServiceRequest.Builder();
		IGGServiceRequest.Builder request = builder.serviceURLBuilder(IGGServiceURLBuilderManager.sharedInstance().getServiceURLBuilder(
				IGGSDK.sharedInstance().getApplication(), IGGRuleType.UMS, "/public/BindToIggByKey?short_code=1"))
				.heads(null)
				.method(IGGServiceRequest.RequestMethod.POST)
				.requestType(IGGServiceRequest.RequestType.GENERAL)
				.parameters(parameters)
				.requestFinishListener(new IGGServiceRequest.IGGServiceRequestFinishListener() {
					@Override
					public void onFinished(IGGException error, JSONObject data, String responseString) {
						if (error.isOccurred()) {
							// A request-layer failure reports status "400" with empty info and an
							// error mapped into the 110207 to 110209 family.
							listener.onBindFinished(mapBindAssessKeyError(error), false, "400","");
						} else {
							try {
								String status = data.getString("shortErrCode");
								Log.i("IGGAccountBind","shortErrCode:" + status);
								int statusInt = Integer.parseInt(status);

								// errDetail and errCode start as "unknow" and "" and are
								// overwritten by every switch branch before the callback reads
								// them.
								String errDetail = "unknow";
								String errCode = "";

                                // The error defaults to 110210 built with the status for every
                                // non-zero case. Only case 0 replaces it with a none error.
                                IGGException resultError = IGGExceptionUtils.instantiatedIGGException(
                                        "110210",
                                        "10",
                                        statusInt);

								boolean callbackBool = false;

								switch (statusInt) {
									// success
									case 0:
										// Status 0 means the request went through; the bind itself
										// succeeded only when result."0".return is "1". Any other
										// value gives callbackBool false with errCode "0" and
										// "fail".
										String has_bind = data.getJSONObject("result").getJSONObject("0").getString("return");
										Log.i("bindAssessKeytoDevice","check result:" + has_bind);
										// On success errCode is "1", the same string that case 1
										// uses for a bad signed_key. Callers must check the error
										// and the flag, not the code alone, to tell the two apart.
										if(has_bind != null && has_bind.equals("1")){
											errDetail = "success";
											errCode = "1";
											callbackBool = true;
										}else{
											errDetail = "fail";
											errCode = "0";
                                            callbackBool = false;
										}

                                        resultError = IGGException.noneException();

										break;
									// Error parameter:signed_key
									case 1:{
										// Cases 1, 2, 3, 5, 6, 7, 8 and 11 each report false with
										// errCode equal to the status and a fixed description of
										// the rejected field or condition.
										errDetail = "Error parameter:signed_key";
										errCode = "1";
                                        callbackBool = false;
									}break;
									// Error parameter:b_key
									case 2:{
										errDetail = "Error parameter:b_key";
										errCode = "2";
                                        callbackBool = false;
									}break;
									// Error parameter:s_type
									case 3:{
										errDetail = "Error parameter:s_type";
										errCode = "3";
                                        callbackBool = false;
									}break;
									// Not supported parameters
									case 5:{
										errDetail = "The parameters are not supported";
										errCode = "5";
                                        callbackBool = false;
									}break;
									// Error parameter:m_key
									case 6:{
										errDetail = "Error parameter:m_key";
										errCode = "6";
                                        callbackBool = false;
									}break;
									// Error parameter:m_data
									case 7:{
										errDetail = "Error parameter:m_data";
										errCode = "7";
                                        callbackBool = false;
									}break;
									// valid data:m_valid_key
									case 8:{
										errDetail = "valid data:m_valid_key";
										errCode = "8";
                                        callbackBool = false;
									}break;
									// GetMIDBy3rdId:Users already bind to igg
									case 15:{
										// Status 15 reports callbackBool true even though the
										// error stays 110210 with 15. A caller that checks only
										// the flag treats an already-bound user as a success.
										errDetail = "GetMIDBy3rdId:Users already bind to igg";
										errCode = "15";
                                        callbackBool = true;
									}break;
									// get_iggid_by_key:iggid is empty
									case 11:{
										errDetail = "get_iggid_by_key:iggid is empty";
										errCode = "11";
                                        callbackBool = false;
									}break;
									// Any status not listed, for example 42, reports errCode "42",
									// text "unknow" and the 110210 error built with 42.
									default:
										errDetail = "unknow";
										errCode = String.valueOf(statusInt);
                                        callbackBool = false;
										break;
								}

                                // The callback fires once from this point for every parsed status.
                                // Only JSON failures take the catch path.
                                listener.onBindFinished(resultError, callbackBool, errCode, errDetail);
							}catch (JSONException e){
								e.printStackTrace();
								Log.e(TAG,"");
								// Missing shortErrCode or result fields report 110209 built with
								// 100016, status "16" and a fixed message.
								listener.onBindFinished(
										IGGExceptionUtils.instantiatedIGGException("110209", "20", 100016),
										false,
										"16",
										"The errCode field is missing within the JSON object");
							}
						}
					}
				});

		IGGServiceCall call = new IGGServiceCall(IGGSDK.sharedInstance().getApplication());
		call.call(request.build(), new IGGCGIServiceLegacyRequest());
	}


    /**
     * Maps request-layer errors for the device bind: 4000 and 6000 become 110208, 5000 and 5001
     * become 110209, and anything else becomes 110207, each wrapping the original code.
     */
    private IGGException mapBindAssessKeyError(IGGException error) {
        IGGException resultError = null;

        final IGGException underlyingException = IGGException.exception(error.getCode());

        int code = Integer.parseInt(error.getCode());
        switch (code) {
            case 4000:
            case 6000:
                resultError = IGGException.exception("110208", "32").underlyingException(underlyingException);
                break;
            case 5000:
            case 5001:
                resultError = IGGException.exception("110209", "20").underlyingException(underlyingException);
                break;
            default:
                resultError = IGGException.exception("110207", "10").underlyingException(underlyingException);
                break;
        }

        return resultError;
    }


    public interface IGGBindListener {
		/**
		 * Delegate Method to receive bind result.
		 *
		 * @param error
		 *          the error of the bind process.<br>
		 *          the error occured from the delegate is presented by the IGGException.<br>
		 *          -- none if the request is successful.<br>
		 * @param isSuccess
		 *          the bind result.<br>
		 *          true: the account is bound successfully.<br>
		 *          false: the account is unbound.<br>
		 * @param code
		 *          the result code.
		 * @param message
		 *          the result message.
		 */
		void onBindFinished(IGGException error, boolean isSuccess, String code, String message);
	}

    /**
     * Bind To Existing Account.
     *
     * @param userName
     *          user name
     * @param password
     *          user password
     * @param listener
     *          {@linkplain IGGBindListener} listener
     */
    public void bindToExistingAccount(String userName,  String password,
									  final IGGBindListener listener) {
        // The current session supplies the access key of the account being upgraded, so
        // IGGAccountSession.currentSession must be set before this is called. The user name and
        // password name the account to bind to.
        HashMap<String,String> parameters = new HashMap<>();

		parameters.put("access_key", IGGAccountSession.currentSession.getAccesskey());
		parameters.put("m_game_id", IGGSDK.sharedInstance().getGameId());
		// The device model string from android.os.Build is sent along as m_device_type.
		parameters.put("m_device_type", Build.MODEL);
        parameters.put("m_name", userName);
        parameters.put("m_pass", password);

        IGGServiceRequest.Builder builder = new IGGServiceRequest.Builder();
        // This request uses the UNFLAT_STRUCT request type, unlike the GENERAL type of the email
        // and device-key flows. The reply is read from a top-level return field rather than
        // shortErrCode.
        IGGServiceRequest.Builder request = builder.serviceURLBuilder(IGGServiceURLBuilderManager.sharedInstance().getServiceURLBuilder(
                IGGSDK.sharedInstance().getApplication(), IGGRuleType.UMS, "/public/GuestBindParentAccountByKey?short_code=1"))
                .heads(null).method(IGGServiceRequest.RequestMethod.POST).parameters(parameters)
                .requestType(IGGServiceRequest.RequestType.UNFLAT_STRUCT)
                .requestFinishListener(new IGGServiceRequest.IGGServiceRequestFinishListener() {
                    @Override
                    public void onFinished(IGGException error, JSONObject data, String responseString) {
                        if (error.isOccurred()) {
							IGGException iggError = mapBindExistingAccountError(error);
                            // On failure the code argument comes from the mapped error's
                            // underlying exception and the message is empty.
                            listener.onBindFinished(iggError, false, iggError.getUnderlyingException().getCode(),"");
                        } else {
                            boolean result = false;
                            String info = "";
                            // On the success path errCode starts as the code of the request's own
                            // error object, which is replaced only when parsing fails.
                            String errCode = error.getCode();
                            IGGException responseError = IGGException.noneException();
                            try {
                                // getInt accepts a numeric return field. Exactly 1 means bound;
                                // any other number reports false with a none error and no message.
                                int code = data.getInt("return");
                                if(code == 1){
                                    result = true;
                                    //绑定成功
                                }else{
                                    result = false;
                                }
                            }catch (JSONException e){
                                // A missing or non-numeric return field reports code "B000" and
                                // 111302 built with 10001, and logs the message under TAG.
                                e.printStackTrace();
                                info = "The errCode field is missing within the JSON object";
                                errCode = "B000";
                                responseError = IGGExceptionUtils.instantiatedIGGException(
                                        "111302",
                                        "20",
                                        10001);
                                result = false;
                                Log.e(TAG,info);
                            }

							listener.onBindFinished(responseError, result, errCode, info);
                        }
                    }
                });

        IGGServiceCall call = new IGGServiceCall(IGGSDK.sharedInstance().getApplication());
        call.call(request.build(), new IGGCGIServiceLegacyRequest());
    }

	/**
	 * 4000 and 6000 become 111301 and 5000 and 5001 become 111302, both wrapping the original
	 * code. Any other code goes to instantiatedIGGException as 111303 with the parsed number
	 * instead of being chained explicitly.
	 */
	private IGGException mapBindExistingAccountError(IGGException error) {
		IGGException resultError = null;

		final IGGException underlyingException = IGGException.exception(error.getCode());
		int code = Integer.parseInt(error.getCode());
		switch (code) {
            case 4000:
			case 6000:
				resultError = IGGException.exception("111301", "32").underlyingException(underlyingException);
				break;
			case 5000:
			case 5001:
				resultError = IGGException.exception("111302", "20").underlyingException(underlyingException);
				break;
			default:
				resultError = IGGExceptionUtils.instantiatedIGGException("111303", "10", code);
				break;
		}

		return resultError;
	}

    /**
     * Bind To a new Account.
     *
     * @param userName
     *              the user name
     * @param password
     *              the user password
     * @param email
     *              the user email
     * @param listener
     *              {@linkplain IGGBindListener} listener
     */
	public void bindToNewAccount(String userName,  String password, String email,
								 final IGGBindListener listener) {

        // Creates a new account from userName, password and email and binds the current session's
        // access key to it. Like bindToExistingAccount, it reads currentSession and the SDK game
        // id.
        HashMap<String,String> parameters = new HashMap<>();
		parameters.put("access_key", IGGAccountSession.currentSession.getAccesskey());
		parameters.put("m_game_id", IGGSDK.sharedInstance().getGameId());
        parameters.put("m_name", userName);
        parameters.put("m_pass", password);
        // The same password is sent as both m_pass and m_pass2, so a confirmation mismatch cannot
        // occur on this path.
        parameters.put("m_pass2", password);
        parameters.put("email", email);

        IGGServiceRequest.Builder builder = new IGGServiceRequest.Builder();
        // Like the existing-account bind, this uses UNFLAT_STRUCT and judges the reply by a
        // top-level return field.
        IGGServiceRequest.Builder request = builder.serviceURLBuilder(IGGServiceURLBuilderManager.sharedInstance().getServiceURLBuilder(
                IGGSDK.sharedInstance().getApplication(), IGGRuleType.UMS, "/public/CreateIGGAccountByKey?short_code=1"))
                .heads(null).parameters(parameters).method(IGGServiceRequest.RequestMethod.POST)
                .requestType(IGGServiceRequest.RequestType.UNFLAT_STRUCT)
                .requestFinishListener(new IGGServiceRequest.IGGServiceRequestFinishListener() {
                    @Override
                    public void onFinished(IGGException error, JSONObject data, String responseString) {
                        if (error.isOccurred()) {
							// Request-layer failures go through mapBindNewAccountError, and the
							// listener's code comes from that error's underlying exception.
							IGGException iggError = mapBindNewAccountError(error);
                            listener.onBindFinished(iggError, false, iggError.getUnderlyingException().getCode(),"");
                        } else {
                            boolean result = false;
                            String info = "";
                            String errCode = error.getCode();
                            IGGException responseError = IGGException.noneException();
                            try {
                                // return equal to 1 is success; any other integer is a plain false
                                // with a none error.
                                int code = data.getInt("return");
                                if(code == 1){
                                    result = true;
                                    //绑定成功
                                }else{
                                    result = false;
                                }
                            }catch (JSONException e){
                                // Parse failures report "B000" with 111402 built with 10001, the
                                // same shape as the existing-account flow with this flow's code.
                                e.printStackTrace();
                                info = "The errCode field is missing within the JSON object";
                                errCode = "B000";
                                responseError = IGGExceptionUtils.instantiatedIGGException(
                                        "111402",
                                        "20",
                                      10001);
                                result = false;
                                Log.e(TAG,info);
                            }

							listener.onBindFinished(responseError, result, errCode, info);
                        }
                    }
                });

        IGGServiceCall call = new IGGServiceCall(IGGSDK.sharedInstance().getApplication());
        call.call(request.build(), new IGGCGIServiceLegacyRequest());
    }

	/**
	 * New-account mapping: 4000 and 6000 become 111401 and 5000 and 5001 become 111402, both
	 * chained to the original. Other codes become 111403 built with the parsed number.
	 */
	private IGGException mapBindNewAccountError(IGGException error) {
		IGGException resultError = null;

		final IGGException underlyingException = IGGException.exception(error.getCode());
		int code = Integer.parseInt(error.getCode());
		switch (code) {
            case 4000:
			case 6000:
				resultError = IGGException.exception("111401", "32").underlyingException(underlyingException);
				break;
			case 5000:
			case 5001:
				resultError = IGGException.exception("111402", "20").underlyingException(underlyingException);
				break;
			default:
				resultError = IGGExceptionUtils.instantiatedIGGException("111403", "10", code);
				break;
		}

		return resultError;
	}

    /**
     * Shared by the Google Play, Facebook and mobile-phone flows. At most one of isSuccess,
     * needConfirm and androidOther2Reconnect is true in any single callback from this class.
     */
    public interface BindListener {
		/**
		 * the callback method to receive the result of binding a third party account.
		 *
		 * @param error
		 *          the error occurred from the callback method.<br>
		 * @param isSuccess
		 *          true if the account is bound successfully.<br>
		 * @param needConfirm
		 *          true if the server reports code 23 or 24 (10023 or 10024 for mobile phone numbers).<br>
		 * @param androidOther2Reconnect
		 *          true if the Google account needs user recovery and the bind has to be retried.<br>
		 */
        void onBindFinished(IGGException error, boolean isSuccess, boolean needConfirm, boolean androidOther2Reconnect);
	}

    /**
     * Bind to google play account.
     *
     * @param email
     *          email address which is used for sign in google play
     * @param activity
     *          the activity used to start the recovery intent
     * @param listener
     *          {@linkplain BindListener} listener
     */
    public void bindToGooglePlay(final String email, final Activity activity, final BindListener listener) {
			// Fetching an OAuth token blocks, so it runs in doInBackground. The listener is called
			// from onPostExecute, which AsyncTask runs on the main thread.
			AsyncTask<Object, Integer, Object> task = new AsyncTask<Object, Integer, Object>() {
				@Override
				protected Object doInBackground(Object... params) {
					try {
						// The scope string asks for the profile and email user-info scopes in the
						// oauth2: form that GoogleAuthUtil.getToken expects.
						String scope = "oauth2:https://www.googleapis.com/auth/userinfo.profile https://www.googleapis.com/auth/userinfo.email";
						Log.i("IGGAccountBind","bindToGooglePlay email:" + email + " | context:" + IGGSDK.sharedInstance().getApplication());
						String token = GoogleAuthUtil.getToken(IGGSDK.sharedInstance().getApplication(), email, scope);
						// invalidateToken removes the token from the device cache right after it
						// is obtained. The string already held is still returned and sent to the
						// server.
						GoogleAuthUtil.invalidateToken(IGGSDK.sharedInstance().getApplication(), token);
						return token;
					} catch (GooglePlayServicesAvailabilityException playEx) {
						playEx.printStackTrace();
					} catch (UserRecoverableAuthException userAuthEx) {
						// A user-recoverable failure starts the recovery intent with request code
						// 1002 and returns a marker string instead of a token, so onPostExecute
						// can tell this case apart from a real token.
						activity.startActivityForResult(userAuthEx.getIntent(), REQUEST_CODE_RECOVER_FROM_PLAY_SERVICES_ERROR);
						return "UserRecoverableAuthException";
					} catch (GoogleAuthException e) {
						e.printStackTrace();
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}

					return null;
				}


				@Override
				protected void onPostExecute(Object tokenObj) {
					// Every outcome here reports a none error. Callers must use the boolean flags
					// to learn whether the token step failed or needs recovery.
					IGGException error = IGGException.noneException();

					if(tokenObj != null) {
						String token = (String)tokenObj;
						// The marker string leads to androidOther2Reconnect true, which signals
						// that the user should finish recovery and the bind should be retried. Any
						// other non-null string is treated as a token and sent to
						// bindGooglePlusAccount as platform "googleplus".
						if (token.equals("UserRecoverableAuthException")) {
							listener.onBindFinished(error, false, false, true);
						} else {
							bindGooglePlusAccount("googleplus", token, listener);
						}
					}else{
						// A null result means token retrieval failed; the listener gets all flags
						// false and a none error.
						listener.onBindFinished(error, false, false, false);
					}
				}
			};
			// A single null argument is passed; doInBackground ignores its parameters.
			task.execute((Void)null);
	}

	/**
	 * Sends the platform name and token with the current access key through
	 * IGGLoginService.thirdAccountBind, passing an empty string as the last argument. The listener
	 * is called once, from the login-service callback.
	 */
	private void bindGooglePlusAccount(String plateform, String token, final BindListener listener) {

		IGGLoginService loginService = new IGGLoginService();
		loginService.thirdAccountBind(IGGAccountSession.currentSession.getAccesskey(), plateform, token, "",
                new IGGLoginService.LoginOperationListener() {
                    @Override
                    public void onLoginOperationFinished(IGGException error, Map<String, Object> data) {
                        if (error.isOccurred()) {
                            IGGException iggError = mapGooglePlusBindError(error);
                            listener.onBindFinished(iggError, false, false, false);
                        } else {
                            // The reply map is expected to hold shortErrCode and, on status "0",
                            // success as String values; they are cast directly.
                            String errCodeForBind = (String) data.get("shortErrCode");

                            // A null status reports 110907 built with 1004 and stops before any
                            // other field is read.
                            if (errCodeForBind == null) {
								// missing request params
								listener.onBindFinished(
										IGGExceptionUtils.instantiatedIGGException("110907", "20", 1004),
                                        false, false, false);
								return;
                            }

                            if (errCodeForBind.equals("0")) {
                                String success = (String) data.get("success");
								IGGException resultError = IGGException.noneException();

                                // success "1" marks the session as bound before the listener hears
                                // true. Any other value reports false with a none error and leaves
                                // the session flag alone.
                                if (success.equals("1")) {
                                    IGGAccountSession.currentSession.setHasBind(true);
									listener.onBindFinished(
											resultError,
											true, false, false);
                                } else {
									listener.onBindFinished(resultError, false, false, false);
                                }

                            } else {
								// Non-numeric statuses keep -1 as the number given to the 110908
								// error, while the raw string is still compared below.
								int errCode = -1;
								try{
									errCode = Integer.parseInt(errCodeForBind);
								}catch (Exception ex){
									ex.printStackTrace();
								}
								IGGException resultError = IGGExceptionUtils.instantiatedIGGException("110908","20",errCode);

								// Server codes 23 and 24 set needConfirm true. For example, status
								// "24" yields 110908 built with 24 and flags false, true, false.
								if (TextUtils.equals(errCodeForBind, "23") || TextUtils.equals(errCodeForBind, "24")) {
									listener.onBindFinished(resultError, false, true, false);
								} else {
									listener.onBindFinished(resultError, false, false, false);
								}
                            }
                        }
                    }
                });

    }

	/**
	 * Google bind mapping: 4000 and 6000 become 110906, 5000 and 5001 become 110907, and anything
	 * else becomes 110905, each wrapping the original code.
	 */
	private IGGException mapGooglePlusBindError(IGGException error) {
		IGGException resultError = null;

		final IGGException underlyingException = IGGException.exception(error.getCode());
		int code = Integer.parseInt(error.getCode());
		switch (code) {
            case 4000:
            case 6000:
				resultError = IGGException.exception("110906", "32").underlyingException(underlyingException);
				break;
			case 5000:
			case 5001:
				resultError = IGGException.exception("110907", "20").underlyingException(underlyingException);
				break;
			default:
				resultError = IGGException.exception("110905", "10").underlyingException(underlyingException);
				break;
		}

		return resultError;
	}
	
	public interface BindWeChatListener {
		/**
		 * the callback method to receive the result of bind wechat account.
		 *
		 * @param error
		 *          the error occurred from the callback method.<br>
		 *          none if the request is successful.<br>
		 *          EGSDKErrorCode_110406, 110407 or 110408 if the request fails.<br>
		 *          EGSDKErrorCode_110407 if the result has no error code.<br>
		 * @param isSuccess
		 *          the bind result.<br>
		 *          true: the account is bound successfully.<br>
		 *          false: the account is unbound.<br>
		 * @param errCode
		 *          the result code.
		 * @param errStr
		 *          the result description.
		 */
		public void onBindFinished(IGGException error, boolean isSuccess, String errCode, String errStr);
	}


	/**
	 * Binds the session's access key to the account behind wechat_code through
	 * IGGLoginService.weChatAccountBind. The reply map's errCode and success strings decide the
	 * callback.
	 */
	public void bindToWeChat(String wechat_code, final BindWeChatListener listener) {

		IGGLoginService loginService = new IGGLoginService();
		loginService.weChatAccountBind(IGGAccountSession.currentSession.getAccesskey(), wechat_code, new IGGLoginService.LoginOperationListener() {
			@Override
			public void onLoginOperationFinished(IGGException error, Map<String, Object> data) {
				if (error.isOccurred()) {
					// The request-layer code is parsed only to choose a readable errorDetail.
					// Codes 400, 401, 402, 500, 200242 and 200243 have texts; any other code
					// leaves it empty.
					int errCode = Integer.parseInt(error.getCode());
					String errorDetail = "";

					switch (errCode){
						case 400:
							errorDetail = "missing request params";
							break;

						case 401:
							errorDetail = "invalid wechat auth code, maybe it's expired";
							break;

						case 200242:
							errorDetail = "the wechat account had been bound to anoter IGG Id";
							break;

						case 200243:
							errorDetail = "this IGG Id had been bound to third account";
							break;

						case 402:
							errorDetail = "request fail";
							break;

						case 500:
							errorDetail = "an exception happened, check underlying error for detail";
							break;

						default:{
							break;
						}
					}

					// The error and the code string both come from mapWeChatBindError, so the text
					// and the code may come from different classifications of the same failure.
					IGGException iggError = mapWeChatBindError(error);
					listener.onBindFinished(iggError, false, iggError.getUnderlyingException().getCode(),errorDetail);
				} else {

					// Unlike the Google and Facebook flows, this reply is read from errCode, not
					// shortErrCode. A null value reports 110407 built with 1003.
					String errCodeForBind = (String) data.get("errCode");
					if (errCodeForBind == null) {
						// missing request params
						listener.onBindFinished(
								IGGExceptionUtils.instantiatedIGGException("110407", "20", 1003),
								false,
								"" ,
								"");
						return;
					}

					// errCode "0" with success "1" is the only path that reports true, with code
					// "0" and "bind success".
					if (errCodeForBind.equals("0")) {
						String success = (String)data.get("success");
						IGGException resultError = IGGException.noneException();

						if(success.equals("1")){
							IGGAccountSession.currentSession.setHasBind(true);
							//利用 extra 传下 wechat_info
							String bindinfo = (String)data.get("wechat_info");
							// A non-empty wechat_info value is stored as the session's extra map
							// under the same key. When the value is missing or empty, the existing
							// extra is left unchanged.
							if (!TextUtils.isEmpty(bindinfo)) {
								HashMap<String, String> bindres = new HashMap<>();
								bindres.put("wechat_info", bindinfo);
								IGGAccountSession.currentSession.setExtra(bindres);
							}
							listener.onBindFinished(resultError, true, "0", "bind success");
						}else{
							listener.onBindFinished(resultError, false, "", "");
						}

					} else {
						// Any other errCode is forwarded both as the callback code and as the
						// number in 110408, so it must be a decimal string for parseInt.
						listener.onBindFinished(IGGExceptionUtils.instantiatedIGGException("110408", "10", Integer.parseInt(errCodeForBind)), false, errCodeForBind, "");
					}
				}
			}
		});
	}

	/**
	 * 4000 and 6000 become 110406 and 5000 and 5001 become 110407, chained to the original. Other
	 * codes become 110408 built with the parsed number, the same code used for non-zero server
	 * replies.
	 */
	private IGGException mapWeChatBindError(IGGException error) {
		IGGException resultError = null;

		final IGGException underlyingException = IGGException.exception(error.getCode());
		int code = Integer.parseInt(error.getCode());
		switch (code) {
            case 4000:
			case 6000:
				resultError = IGGException.exception("110406", "32").underlyingException(underlyingException);
				break;
			case 5000:
			case 5001:
				resultError = IGGException.exception("110407", "20").underlyingException(underlyingException);
				break;
			default:
				resultError = IGGExceptionUtils.instantiatedIGGException("110408", "10", code);
				break;
		}

		return resultError;
	}

	public interface BindAmazonListener {
		/**
		 * the callback method to receive the result of bind amazon account.
		 *
		 * @param error
		 *          the error occurred from the callback method.<br>
		 *          none if the request is successful.<br>
		 *          EGSDKErrorCode_110506, 110507 or 110508 if the request fails.<br>
		 *          EGSDKErrorCode_110507 if the result has no error code or a failing one.<br>
		 * @param isSuccess
		 *          the bind result.<br>
		 *          true: the account is bound successfully.<br>
		 *          false: the account is unbound.<br>
		 * @param errCode
		 *          the result code.
		 * @param errStr
		 *          the result description.
		 */
		public void onBindFinished(IGGException error, boolean isSuccess, String errCode, String errStr);
	}



    /**
     * Same shape as bindToWeChat, using IGGLoginService.amazonAccountBind with an auth code. There
     * is no extra-info handling.
     */
    public void bindToAmazonCount(String auth_code, final BindAmazonListener listener) {

        IGGLoginService loginService = new IGGLoginService();
        loginService.amazonAccountBind(IGGAccountSession.currentSession.getAccesskey(), auth_code, new IGGLoginService.LoginOperationListener() {
            @Override
            public void onLoginOperationFinished(IGGException error, Map<String, Object> data) {
                if (error.isOccurred()) {
                    // The readable text for the request-layer code follows the same table as the
                    // WeChat flow, with Amazon wording.
                    int errCode = Integer.parseInt(error.getCode());
                    String errorDetail = "";

                    switch (errCode){
                        case 400:
                            errorDetail = "missing request params";
                            break;

                        case 401:
                            errorDetail = "invalid amazon auth code, maybe it's expired";
                            break;

                        case 200242:
                            errorDetail = "the amazon account had been bound to anoter IGG Id";
                            break;

                        case 200243:
                            errorDetail = "this IGG Id had been bound to third account";
                            break;

                        case 402:
                            errorDetail = "request fail";
                            break;

                        case 500:
                            errorDetail = "an exception happened, check underlying error for detail";
                            break;

                        default:{
                            break;
                        }
                    }

                    IGGException iggError = mapAmazonBindError(error);
                    listener.onBindFinished(iggError, false, iggError.getUnderlyingException().getCode(),errorDetail);
                } else {

                    String errCodeForBind = (String) data.get("errCode");

                    // A null errCode and a non-zero errCode take the same branch below, so a
                    // server's own error code is not passed on in this flow.
                    if (errCodeForBind != null && errCodeForBind.equals("0")) {
                        String success = (String)data.get("success");
                        IGGException resultError = IGGException.noneException();

                        if(success.equals("1")){
                            IGGAccountSession.currentSession.setHasBind(true);
                            listener.onBindFinished(resultError, true, "0", "bind success");
                        }else{

                            listener.onBindFinished(resultError, false, "", "");
                        }

                    } else {
                        // Both cases report 110507 built with 1004 and an empty code and text.
                        listener.onBindFinished(
                                IGGExceptionUtils.instantiatedIGGException("110507", "20", 1004),
                                false,
                                "" ,
                                "");
                    }
                }
            }
        });
    }

	/**
	 * Amazon mapping: 4000 and 6000 become 110506, and 5000 and 5001 become 110507, both chained.
	 * Other codes become 110508 built with the parsed number.
	 */
	private IGGException mapAmazonBindError(IGGException error) {
		IGGException resultError = null;

		final IGGException underlyingException = IGGException.exception(error.getCode());
		int code = Integer.parseInt(error.getCode());
		switch (code) {
            case 4000:
			case 6000:
				resultError = IGGException.exception("110506", "32").underlyingException(underlyingException);
				break;
			case 5000:
			case 5001:
				resultError = IGGException.exception("110507", "20").underlyingException(underlyingException);
				break;
			default:
				resultError = IGGExceptionUtils.instantiatedIGGException("110508", "10", code);
				break;
		}

		return resultError;
	}

	/**
     * Bind the user to the specified facebook account.
	 *
	 * @param facebook_access_token
	 *            facebook third party key.
	 * @param listener
	 *            BindListener listener.
     */

	public void facebookBind(final String facebook_access_token,final BindListener listener){
       // Uses the same thirdAccountBind call as the Google path, with platform "Facebook" and the
       // caller's access token, so the reply handling mirrors bindGooglePlusAccount with the
       // 1103xx codes.
       IGGLoginService loginService = new IGGLoginService();

		loginService.thirdAccountBind(IGGAccountSession.currentSession.getAccesskey(),"Facebook", facebook_access_token,"",new IGGLoginService.LoginOperationListener() {
				@Override
				public void onLoginOperationFinished(IGGException error, Map<String, Object> data) {
					if (error.isOccurred()) {
						IGGException iggError = mapFacebookBindError(error);
						listener.onBindFinished(iggError, false,false, false);
					} else {
						// A null shortErrCode reports 110307 built with 1003; the Google path uses
						// 110907 with 1004 for the same case.
						String errCodeForBind = (String)data.get("shortErrCode");
						if (errCodeForBind ==null) {
							// missing request params
							listener.onBindFinished(
									IGGExceptionUtils.instantiatedIGGException("110307","20", 1003),
									false, false, false);
							return;
						}

						// Status "0" with success "1" marks the session bound and reports true.
						// Status "0" with any other success value reports a plain false.
						if (errCodeForBind.equals("0")) {
							String success = (String)data.get("success");
							IGGException resultError = IGGException.noneException();

							if(success.equals("1")){
								IGGAccountSession.currentSession.setHasBind(true);

								listener.onBindFinished(resultError, true, false, false);
							}else{

								listener.onBindFinished(resultError, false, false, false);
							}

						} else {
							// -1 stays as the error number when the status is not numeric, so
							// 110308 is still built in that case.
							int errCode = -1;
							try{
								errCode = Integer.parseInt(errCodeForBind);
							}catch (Exception ex){
								ex.printStackTrace();
							}
							IGGException resultError = IGGExceptionUtils.instantiatedIGGException("110308","20",errCode);

							// Codes 23 and 24 set needConfirm; every other non-zero status reports
							// all flags false.
							if (TextUtils.equals(errCodeForBind, "23") || TextUtils.equals(errCodeForBind,"24")) {
								listener.onBindFinished(resultError, false, true, false);
							} else {
								listener.onBindFinished(resultError, false, false, false);
							}
						}
					}
				}
			});
	}

    /**
     * Facebook mapping: 4000 and 6000 become 110306, 5000 and 5001 become 110307, and anything
     * else becomes 110305, each wrapping the original code.
     */
    private IGGException mapFacebookBindError(IGGException error) {
        IGGException resultError = null;

        final IGGException underlyingException = IGGException.exception(error.getCode());
        int code = Integer.parseInt(error.getCode());
        switch (code) {
            case 4000:
            case 6000:
                resultError = IGGException.exception("110306", "32").underlyingException(underlyingException);
                break;
            case 5000:
            case 5001:
                resultError = IGGException.exception("110307", "20").underlyingException(underlyingException);
                break;
            default:
                resultError = IGGException.exception("110305", "10").underlyingException(underlyingException);
                break;
        }

        return resultError;
    }

	/**
	 * Activity request codes for auth recovery. In this class, 1002 is the one passed to
	 * startActivityForResult by the Google Play token step.
	 */
	public static final int REQUEST_CODE_RECOVER_FROM_AUTH_ERROR = 1001;
	public static final int REQUEST_CODE_RECOVER_FROM_PLAY_SERVICES_ERROR = 1002;
	public static final int REQUEST_CODE_GOOGLEAUTHEXCEPTION = 1003;

	public interface BindVKListener {
		/**
		 * the callback method to receive the result of bind vk account.
		 *
		 * @param error
		 *          the error occurred from the callback method.<br>
		 *          none if the request is successful.<br>
		 *          EGSDKErrorCode_110606, 110607 or 110608 if the request fails.<br>
		 * @param isSuccess
		 *          true if the vk account is bound successfully.<br>
		 * @param errCode
		 *           errCode
		 * @param errStr
		 *           errDetail
		 */
		public void onBindFinished(IGGException error, boolean isSuccess,String errCode,String errStr);
	}

	/**
	 * Log tag used by the VK bind callbacks.
	 */
	private static final String VK_TAG = "bindVKAccount";

	/**
     * Bind the user to the specified vk account.
	 *
	 * @param platformKey
	 *            vk third party key.
	 * @param platformId
	 *            vk third party accesstoken.
	 * @param listener
	 *            BindVKListener listener.
	 */
	public void bindVKAccount(String platformKey, String platformId, final BindVKListener listener){

        // The access key, the VK key and id, and the game id are sent as query parameters; the
        // access key comes from currentSession.
        HashMap<String,String> parameters = new HashMap<>();
        parameters.put("access_key", IGGAccountSession.currentSession.getAccesskey());
        parameters.put("platform_key", platformKey);
        parameters.put("platform_id", platformId);
        parameters.put("m_game_id", IGGSDK.sharedInstance().getGameId());


		IGGService service = new IGGService();
		// Unlike the other social binds, VK is called directly with a GET through IGGService, and
		// the reply is read as JSON rather than a map.
		service.CGIGeneralGetRequest(IGGURLHelper.getWeChatAPI("/vk/connect"), parameters, new IGGService.CGIRequestListener() {
			@Override
			public void onCGIRequestFinished(IGGException error, JSONObject data, String output) {
				if (error.isOccurred()) {
					// Request-layer failures report code "404" and a null text, with the error
					// mapped into the 1106xx family.
					listener.onBindFinished(
							mapVKBindError(error),
							false,
							"404",
							null);
				} else {

					try {
						// errStr is read only for logging, but getString throws if it is missing,
						// so a reply without errStr also ends in the catch below.
						String errCode = data.getString("errCode");
                        Log.i(VK_TAG,"errCode:" + errCode);
                        Log.i(VK_TAG,"codeDescription:" + data.getString("errStr"));
						int statusInt = Integer.parseInt(errCode);

						if(statusInt == 0){
				    		IGGException resultError;
							Boolean result = false;
							String info = "";

				    		// On status 0 the bind details sit under result."0" as hasbind and
				    		// iggid.
				    		JSONObject detail = data.getJSONObject("result");

				    		detail = detail.getJSONObject("0");
				    		String has_bind = detail.getString("hasbind");
							String iggid_bind = detail.getString("iggid");

							// The returned iggid is compared with the current session's IGG id to
							// confirm the VK account is now linked to this user and not to another
							// one.
							String nowIGGid = IGGAccountSession.currentSession.getIGGId();

				    		resultError = IGGException.noneException();
							// Matching ids with hasbind "1" is success and keeps the server's
							// errCode "0". Matching ids with any other hasbind value report "1002"
							// and "bind failed".
							if(iggid_bind.equals(nowIGGid)) {
								if (has_bind != null && has_bind.equals("1")) {
									//success
									info = "bind successful";
									result = true;
								}else{
									//unknown error
									info = "bind failed";
									result = false;
									errCode = "1002";
								}

							}else{
								result = false;
                                // A different iggid reports "1001", meaning the VK account is
                                // linked elsewhere. In every branch the error stays none.
                                errCode = "1001";
								//the VK account has Bound
								info = "bind failed. VK account has Bound";
							}
							// setHasBind receives the computed result, so a failed or mismatched
							// bind writes false into the session instead of leaving the flag as it
							// was.
							IGGAccountSession.currentSession.setHasBind(result);
							listener.onBindFinished(resultError, result, errCode, info);
						}else{
							// A non-zero errCode gives 110606 built with that status, and the raw
							// code string is passed on with a null text.
							IGGException error1 = IGGExceptionUtils.instantiatedIGGException(
									"110606",
									"10",
									statusInt);
							listener.onBindFinished(error1,false,errCode,null);
						}
					}catch (JSONException e){
						e.printStackTrace();
						Log.e(VK_TAG,"errCode:401");
						// Missing fields report 110608 built with 401 and the code "401".
						listener.onBindFinished(
								IGGExceptionUtils.instantiatedIGGException("110608", "20", 401),
								false,
								"401",
								null);
					}
				}
			}
		});
	}

    /**
     * VK mapping: 4000 and 6000 become 110607, 5000 and 5001 become 110608, and anything else
     * becomes 110606, each wrapping the original code.
     */
    private IGGException mapVKBindError(IGGException error) {
        IGGException resultError = null;

        final IGGException underlyingException = IGGException.exception(error.getCode());
        int code = Integer.parseInt(error.getCode());
        switch (code) {
            case 4000:
            case 6000:
                resultError = IGGException.exception("110607", "32").underlyingException(underlyingException);
                break;
            case 5000:
            case 5001:
                resultError = IGGException.exception("110608", "20").underlyingException(underlyingException);
                break;
            default:
                resultError = IGGException.exception("110606", "10").underlyingException(underlyingException);
                break;
        }

        return resultError;
    }


    /**
     * Binds a Twitter account through IGGLoginService.thirdAccountCommonBind using an IGGLoginInfo
     * filled from the arguments, the SDK game id and the session's access key.
     */
    public void bindTwitterAccount(String platformKey, String platformId,String reg_source,final IGGBindListener listener){
        // Null or empty keys fail at once with 110709 built with 1005, a null code and a message
        // naming the empty argument; no request is sent.
        if(platformKey == null || platformKey.equals("")){
            listener.onBindFinished(IGGExceptionUtils.instantiatedIGGException("110709", "10", 1005), false,null,"platformKey is empty");
            return;
        }

        if(platformId == null || platformId.equals("")){
            listener.onBindFinished(IGGExceptionUtils.instantiatedIGGException("110709", "10", 1005),false,null,"platformId is empty");
            return;
        }

        IGGLoginInfo iggTwitterLoginInfo = new IGGLoginInfo();
        iggTwitterLoginInfo.setGameId(IGGSDK.sharedInstance().getGameId());
        iggTwitterLoginInfo.setType("Twitter");
        iggTwitterLoginInfo.setRdAccessKey(platformKey);
        iggTwitterLoginInfo.setPlatformId(platformId);
        // reg_source is stored as the platform secret and is not checked for emptiness, unlike the
        // key and id.
        iggTwitterLoginInfo.setPlatformSecret(reg_source);
        iggTwitterLoginInfo.setAccessKey(IGGAccountSession.currentSession.getAccesskey());

        IGGLoginService loginService = new IGGLoginService();
        loginService.thirdAccountCommonBind(iggTwitterLoginInfo, new IGGLoginService.BindThirdAccoutListener() {
            @Override
            public void onBindFinished(IGGException error, Map<String, Object> data) {
                if (error.isOccurred()) {
                    // The request-layer code chooses the readable text from the same table as the
                    // WeChat flow, with Twitter wording.
                    int errCode = Integer.parseInt(error.getCode());
                    String errorDetail = "";

                    switch (errCode){
                        case 400:
                            errorDetail = "missing request params";
                            break;

                        case 401:
                            errorDetail = "invalid Twitter auth code, maybe it's expired";
                            break;

                        case 200242:
                            errorDetail = "the Twitter account had been bound to anoter IGG Id";
                            break;

                        case 200243:
                            errorDetail = "this IGG Id had been bound to third account";
                            break;

                        case 402:
                            errorDetail = "request fail";
                            break;

                        case 500:
                            errorDetail = "an exception happened, check underlying error for detail";
                            break;

                        default:{
                            break;
                        }
                    }

                    // 4000 and 6000 become 110707 and 5000 and 5001 become 110708, both chained;
                    // other codes become 110710. The callback's code string comes from the mapped
                    // error's underlying exception.
                    IGGException iggError = mapTwitterBindError(error);
                    listener.onBindFinished(iggError, false, iggError.getUnderlyingException().getCode(),errorDetail);
                } else {

                    // errCode is read from the reply map; a null value reports 110709 built with
                    // 1004.
                    String errCodeForBind = (String) data.get("errCode");
                    if (errCodeForBind == null) {
                        // missing request params
                        listener.onBindFinished(
                                IGGExceptionUtils.instantiatedIGGException("110709", "20", 1004),
                                false,
                                "" ,
                                "");
                        return;
                    }

                    if (errCodeForBind.equals("0")) {
                        String success = (String)data.get("success");
                        IGGException resultError = IGGException.noneException();

                        if(success.equals("1")){
                            IGGAccountSession.currentSession.setHasBind(true);
                            listener.onBindFinished(resultError, true, "0", "bind success");
                        }else{
                            listener.onBindFinished(resultError, false, "", "");
                        }

                    } else {
                        // A non-zero errCode is forwarded as the callback code and as the number
                        // in 110710, the same code the mapper uses for uncommon request-layer
                        // failures.
                        listener.onBindFinished(IGGExceptionUtils.instantiatedIGGException("110710", "10", Integer.parseInt(errCodeForBind)), false, errCodeForBind, "");
                    }
                }
            }
        });
    }

    /**
     * Twitter mapping, as used by the callback above.
     */
    private IGGException mapTwitterBindError(IGGException error) {
        IGGException resultError = null;

        final IGGException underlyingException = IGGException.exception(error.getCode());
        int code = Integer.parseInt(error.getCode());
        switch (code) {
            case 4000:
            case 6000:
                resultError = IGGException.exception("110707", "32").underlyingException(underlyingException);
                break;
            case 5000:
            case 5001:
                resultError = IGGException.exception("110708", "20").underlyingException(underlyingException);
                break;
            default:
                resultError = IGGExceptionUtils.instantiatedIGGException("110710", "10", code);
                break;
        }

        return resultError;
    }

    /**
     * Same flow as bindTwitterAccount, with type "Line", no platform secret and the 1112xx codes.
     */
    public void bindLineAccount(String platformKey, String platformId, final IGGBindListener listener){
        if(platformKey == null || platformKey.equals("")){
            listener.onBindFinished(IGGExceptionUtils.instantiatedIGGException("111209", "10", 1005), false,null,"platformKey is empty");
            return;
        }

        if(platformId == null || platformId.equals("")){
            listener.onBindFinished(IGGExceptionUtils.instantiatedIGGException("111209", "10", 1005),false,null,"platformId is empty");
            return;
        }

        IGGLoginInfo iggLineLoginInfo = new IGGLoginInfo();
        iggLineLoginInfo.setGameId(IGGSDK.sharedInstance().getGameId());
        // The type string chooses the platform on the server side; only the key, the id and the
        // session's access key come with it.
        iggLineLoginInfo.setType("Line");
        iggLineLoginInfo.setRdAccessKey(platformKey);
        iggLineLoginInfo.setPlatformId(platformId);
        iggLineLoginInfo.setAccessKey(IGGAccountSession.currentSession.getAccesskey());

        IGGLoginService loginService = new IGGLoginService();
        loginService.thirdAccountCommonBind(iggLineLoginInfo, new IGGLoginService.BindThirdAccoutListener() {

            @Override
            public void onBindFinished(IGGException error, Map<String, Object> data) {
                if (error.isOccurred()) {
                    int errCode = Integer.parseInt(error.getCode());
                    String errorDetail = "";

                    switch (errCode){
                        case 400:
                            errorDetail = "missing request params";
                            break;

                        case 401:
                            errorDetail = "invalid Twitter auth code, maybe it's expired";
                            break;

                        case 200242:
                            errorDetail = "the Twitter account had been bound to anoter IGG Id";
                            break;

                        case 200243:
                            errorDetail = "this IGG Id had been bound to third account";
                            break;

                        case 402:
                            errorDetail = "request fail";
                            break;

                        case 500:
                            errorDetail = "an exception happened, check underlying error for detail";
                            break;

                        default:{
                            break;
                        }
                    }

                    // The readable text table for request-layer codes is shared with the Twitter
                    // flow, including its wording.
                    IGGException iggError = mapLineBindError(error);
                    listener.onBindFinished(iggError, false, iggError.getUnderlyingException().getCode(),errorDetail);
                } else {

                    // A null errCode reports 111208 built with 1004.
                    String errCodeForBind = (String) data.get("errCode");
                    if (errCodeForBind == null) {
                        // missing request params
                        listener.onBindFinished(
                                IGGExceptionUtils.instantiatedIGGException("111208", "20", 1004),
                                false,
                                "" ,
                                "");
                        return;
                    }

                    if (errCodeForBind.equals("0")) {
                        String success = (String)data.get("success");
                        IGGException resultError = IGGException.noneException();

                        if(success.equals("1")){
                            IGGAccountSession.currentSession.setHasBind(true);
                            listener.onBindFinished(resultError, true, "0", "bind success");
                        }else{
                            listener.onBindFinished(resultError, false, "", "");
                        }

                    } else {
                        // A non-zero errCode gives 111210 built with that code; 111210 is also
                        // what the mapper uses for uncommon request-layer failures.
                        listener.onBindFinished(IGGExceptionUtils.instantiatedIGGException("111210", "10", Integer.parseInt(errCodeForBind)), false, errCodeForBind, "");
                    }
                }
            }
        });
    }

    /**
     * Line mapping: 4000 and 6000 become 111207, and 5000 and 5001 become 111208, both chained.
     * Other codes become 111210 built with the parsed number.
     */
    private IGGException mapLineBindError(IGGException error) {
        IGGException resultError = null;

        final IGGException underlyingException = IGGException.exception(error.getCode());
        int code = Integer.parseInt(error.getCode());
        switch (code) {
            case 4000:
            case 6000:
                resultError = IGGException.exception("111207", "32").underlyingException(underlyingException);
                break;
            case 5000:
            case 5001:
                resultError = IGGException.exception("111208", "20").underlyingException(underlyingException);
                break;
            default:
                resultError = IGGExceptionUtils.instantiatedIGGException("111210", "10", code);
                break;
        }

        return resultError;
    }

    /**
     * @param mobilePhoneNumber    mobile phone number
     * @param verificationCode     verification Code
     * @param listener             {@linkplain BindListener} listener
     */
    public void bindWithMobilePhoneNumber(String mobilePhoneNumber, String verificationCode, final BindListener listener) {

        // Binding by phone number is delegated to IGGMobilePhoneNumberAuthentication. A code from
        // verificationCodeSenderOfMobilePhoneNumberBind would normally be sent first so the user
        // has one to enter.
        IGGMobilePhoneNumberAuthentication iggMobilePhoneNumberAuthentication = new IGGMobilePhoneNumberAuthentication();
        iggMobilePhoneNumberAuthentication.bindWithMobilePhoneNumber(mobilePhoneNumber, verificationCode, new IGGMobilePhoneNumberAuthentication.BindWithMobilePhoneNumberListener() {

            @Override
            public void onComplete(IGGException error, IGGAccountSession iggAccountSession) {
                if (error.isOccurred()) {
					// needConfirm is raised when the underlying code parses to 10024, or to 10023
					// while the top-level code is non-null. Every other failure passes the error
					// through with all flags false.
					if (error.getCode() != null && Integer.parseInt(error.getUnderlyingException().getCode()) == 10023 || Integer.parseInt(error.getUnderlyingException().getCode()) == 10024) {
                        listener.onBindFinished(error, false,true, false);
                    } else {
                        listener.onBindFinished(error, false,false, false);
                    }
                } else {
                    // On success the none error from the authentication layer is passed through
                    // and the returned session object is not used.
                    listener.onBindFinished(error, true, false, false);
                }
            }
        });
    }

    /**
     * Send verification code of bind with mobile phone number
     *
     * @param mobilePhoneNumber mobile phone number
     */
    public IGGMobilePhoneNumberVerficationCodeSender verificationCodeSenderOfMobilePhoneNumberBind(String mobilePhoneNumber) {
        // Returns a sender initialised for the BIND scene with the number. Sending the code is
        // left to the caller through the returned object.
        IGGMobilePhoneNumberVerficationCodeSender verficationCodeSender = new IGGMobilePhoneNumberVerficationCodeSender();
        verficationCodeSender.init(mobilePhoneNumber, IGGMobilePhoneNumberVerficationCodeSender.IGGMobilePhoneNumberVerficationCodeSceneType.BIND);
        return verficationCodeSender;
    }

    /**
     * Same flow as bindLineAccount with type "Instagram" and the 1108xx codes.
     */
    public void bindInstagramAccount(String platformKey, String platformId, final IGGBindListener listener){
        if(platformKey == null || platformKey.equals("")){
            listener.onBindFinished(IGGExceptionUtils.instantiatedIGGException("110810", "10", 1005), false,null,"platformKey is empty");
            return;
        }

        if(platformId == null || platformId.equals("")){
            listener.onBindFinished(IGGExceptionUtils.instantiatedIGGException("110810", "10", 1005),false,null,"platformId is empty");
            return;
        }

        IGGLoginInfo iggInstagramLoginInfo = new IGGLoginInfo();
        iggInstagramLoginInfo.setGameId(IGGSDK.sharedInstance().getGameId());
        iggInstagramLoginInfo.setType("Instagram");
        iggInstagramLoginInfo.setRdAccessKey(platformKey);
        iggInstagramLoginInfo.setPlatformId(platformId);
        iggInstagramLoginInfo.setAccessKey(IGGAccountSession.currentSession.getAccesskey());

        IGGLoginService loginService = new IGGLoginService();
        loginService.thirdAccountCommonBind(iggInstagramLoginInfo, new IGGLoginService.BindThirdAccoutListener() {

            @Override
            public void onBindFinished(IGGException error, Map<String, Object> data) {
                if (error.isOccurred()) {
                    int errCode = Integer.parseInt(error.getCode());
                    String errorDetail = "";

                    switch (errCode){
                        case 400:
                            errorDetail = "missing request params";
                            break;

                        case 401:
                            errorDetail = "invalid Instagram auth code, maybe it's expired";
                            break;

                        case 200242:
                            errorDetail = "the Instagram account had been bound to anoter IGG Id";
                            break;

                        case 200243:
                            errorDetail = "this IGG Id had been bound to third account";
                            break;

                        case 402:
                            errorDetail = "request fail";
                            break;

                        case 500:
                            errorDetail = "an exception happened, check underlying error for detail";
                            break;

                        default:{
                            break;
                        }
                    }

                    // 4000 and 6000 become 110808, and 5000 and 5001 become 110809, both chained;
                    // other codes become 110811.
                    IGGException iggError = mapInstagramBindError(error);
                    listener.onBindFinished(iggError, false, iggError.getUnderlyingException().getCode(),errorDetail);
                } else {

                    String errCodeForBind = (String) data.get("errCode");
                    if (errCodeForBind == null) {
                        // missing request params
                        listener.onBindFinished(
                                IGGExceptionUtils.instantiatedIGGException("110809", "20", 1004),
                                false,
                                "" ,
                                "");
                        return;
                    }

                    if (errCodeForBind.equals("0")) {
                        String success = (String)data.get("success");
                        IGGException resultError = IGGException.noneException();

                        if(success.equals("1")){
                            IGGAccountSession.currentSession.setHasBind(true);
                            listener.onBindFinished(resultError, true, "0", "bind success");
                        }else{
                            listener.onBindFinished(resultError, false, "", "");
                        }

                    } else {
                        // A non-zero errCode gives 110811 built with that code, the same code the
                        // mapper uses for uncommon request-layer failures.
                        listener.onBindFinished(IGGExceptionUtils.instantiatedIGGException("110811", "10", Integer.parseInt(errCodeForBind)), false, errCodeForBind, "");
                    }
                }
            }
        });
    }

    /**
     * Instagram mapping, as used by the callback above.
     */
    private IGGException mapInstagramBindError(IGGException error) {
        IGGException resultError = null;

        final IGGException underlyingException = IGGException.exception(error.getCode());
        int code = Integer.parseInt(error.getCode());
        switch (code) {
            case 4000:
            case 6000:
                resultError = IGGException.exception("110808", "32").underlyingException(underlyingException);
                break;
            case 5000:
            case 5001:
                resultError = IGGException.exception("110809", "20").underlyingException(underlyingException);
                break;
            default:
                resultError = IGGExceptionUtils.instantiatedIGGException("110811", "10", code);
                break;
        }

        return resultError;
    }

	//华为绑定
	public interface IGGHuaweiBindingListener{
		/**
		 * iggId is the value returned by the server on success and "" on any failure.
		 */
		public void onComplete(IGGException error, String iggId);
	}

	/**
	 * Binds a Huawei profile through IGGLogin.bindToThirdPartyAccount with the session's access
	 * key. The profile object is modified in place before it is sent.
	 */
	public void bindToHuaweiAccount(IGGHuaweiAuthenticationProfile profile, final IGGHuaweiBindingListener listener) {
		// A null profile or an empty player id fails at once with 111210 built with 1005 and an
		// empty iggId, before anything is sent.
		if (profile == null || TextUtils.isEmpty(profile.getPlayerId())) {
			listener.onComplete(IGGExceptionUtils.instantiatedIGGException("111210", "10", 1005),"");
			return;
		}

		IGGLogin iggLogin = new IGGLogin();
		// The platform name is taken from the HUAWEI constant and overwrites whatever the caller
		// set on the profile.
		profile.setPlatform(IGGSDKConstant.ThirdAccountType.HUAWEI.getName());
		iggLogin.bindToThirdPartyAccount(IGGAccountSession.currentSession.getAccesskey(),
				profile, new IGGLogin.IGGBindThirdPartyAccountListener() {
					@Override
					public void onComplete(IGGException error, String iggId) {
						// Only a none error passes the server's iggId on; any error reports ""
						// with the error unchanged.
						if (error.isNone()) {
							// On success, the listener receives the iggId returned by the server.
							listener.onComplete(error, iggId);
						} else {
							listener.onComplete(error,"");
						}
					}
				});
	}

    /**
     * Created on first use by setLoginBehavior or bindIGGPassport and kept for the life of this
     * object, so onActivityResult reaches the manager that started the login.
     */
    private IGGPassportLoginManager passportLoginManager;
    /**
     * Calling this before bindIGGPassport sets the behavior on the same manager that
     * bindIGGPassport will use.
     */
    public void setLoginBehavior(IGGPassportLoginBehavior loginBehavior) {
        if (passportLoginManager == null) {
            passportLoginManager = new IGGPassportLoginManager();
        }

        passportLoginManager.setBehavior(loginBehavior);
    }

    public interface IGGPassportBindingListener {
        void onComplete(IGGException error, String iggId);
    }

    /**
     * Gets a passport token through the login manager, then binds it as platform "iggaccount" with
     * the session's access key. It runs in two asynchronous steps and reports once to listener.
     */
    public void bindIGGPassport(Activity activity, IGGPassportBindingListener listener) {
        if (passportLoginManager == null) {
            passportLoginManager = new IGGPassportLoginManager();
        }

        IGGPassportLoginManagerRequestTokenListener requestTokenListener = new IGGPassportLoginManagerRequestTokenListener() {
            @Override
            public void onLoginIGGPassportResult(IGGException error, IGGPassportTokenResult result) {

                // A login error is forwarded unchanged with a null iggId when a listener was
                // given.
                if (error.isOccurred()) {
                    if (listener != null) {
                        listener.onComplete(error, null);
                    }
                } else {
                    // A successful login with a null result reports 114101 wrapping another 114101
                    // and a null iggId.
                    if (result == null) {
                        Log.e(TAG, "数据异常！");
                        listener.onComplete(IGGException.exception("114101").underlyingException(IGGException.exception("114101")),null);
                        return;
                    }

                    IGGLogin iggLogin = new IGGLogin();
                    IGGThirdPartyAuthorizationProfile profile = new IGGThirdPartyAuthorizationProfile();
                    // The token from the login result is bound under the platform name
                    // "iggaccount". The bind's error and iggId are passed to the listener
                    // unchanged.
                    profile.setPlatform("iggaccount");
                    profile.setToken(result.getToken());
                    iggLogin.bindToThirdPartyAccount(IGGAccountSession.currentSession.getAccesskey(), profile, new IGGLogin.IGGBindThirdPartyAccountListener() {
                        @Override
                        public void onComplete(IGGException error, String iggId) {
                            listener.onComplete(error, iggId);
                        }
                    });
                }
            }
        };

        // The first argument is passed to the manager's login unchanged, and the token listener
        // above receives the outcome.
        passportLoginManager.login(16642, activity, requestTokenListener);
    }

    /**
     * Activity onActivityResult
     *
     * @param requestCode request code
     * @param resultCode result code
     * @param data data
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The host activity must forward its results here, or the passport login started by
        // bindIGGPassport gets no activity result. Before any passport call the manager is null
        // and results are ignored.
        if (passportLoginManager != null) {
            passportLoginManager.onActivityResult(requestCode, resultCode, data);
        }
    }
}
