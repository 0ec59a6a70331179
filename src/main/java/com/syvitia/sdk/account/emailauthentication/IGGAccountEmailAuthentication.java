/*
 * Sends signed POST requests to the account service for four email operations: sending a
 * verification code, checking whether an email can be used, logging in with email and password,
 * and creating an account with a verification code. Each request carries signed_key, email and
 * m_game_id from fields copied out of the compat proxy. The result reaches the caller through a
 * listener. Transport errors go through a per-operation mapper, and otherwise the response's
 * shortErrCode picks success or a wrapped error. Successful logins replace the global
 * IGGAccountSession.currentSession. Sends on one instance share the resendRequested flag, and the
 * last email can be kept in local storage.
 */
package com.syvitia.sdk.account.emailauthentication;

import android.content.Context;
import android.util.Log;

import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.account.IGGAccountLogin;
import com.syvitia.sdk.account.IGGAccountSession;
import com.syvitia.sdk.account.emailauthentication.compat.IGGEmailVerficationCodeSenderCompatDefaultProxy;
import com.syvitia.sdk.account.emailauthentication.compat.IGGEmailVerficationCodeSenderCompatProxy;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.error.utils.IGGExceptionUtils;
import com.syvitia.sdk.service.request.IGGCGIServiceLegacyRequest;
import com.syvitia.sdk.service.request.IGGRuleType;
import com.syvitia.sdk.service.request.IGGServiceCall;
import com.syvitia.sdk.service.request.IGGServiceRequest;
import com.syvitia.sdk.service.request.IGGServiceURLBuilderManager;
import com.syvitia.util.LocalStorage;
import com.syvitia.util.MD5;

import java.util.HashMap;

import org.json.JSONObject;

public class IGGAccountEmailAuthentication {
	private static final String TAG = "VerficationCodeSender";
	
	// storage name
	private static final String HISTORY_STORAGE_NAME = "igg_email_verficationcode_history";
	
	// storage key
	private static final String EMAIL = "email";
	
	/**
	 * Starts false and becomes true after the first send that succeeds, so every later send from
	 * this instance posts resend=1. Nothing here sets it back to false.
	 */
	private boolean resendRequested = false;
	
	/**
	 * The default proxy supplies the credentials that the next three fields copy when the object
	 * is built.
	 */
	private IGGEmailVerficationCodeSenderCompatProxy compatProxy = new IGGEmailVerficationCodeSenderCompatDefaultProxy();
	
	/**
	 * These copies do not follow later changes inside the proxy. Only init() or setCompatProxy()
	 * reads them again, so requests sent before that use the old values.
	 */
	private String secretKey = compatProxy.getSecretKey();
	private String accessKey = compatProxy.getAccesskey();
	private String gameId = compatProxy.getGameId();
	
	private LocalStorage historyStorage;
	
	/**
	 * Only opens the history storage; the credentials come from the field initializers above.
	 */
	public IGGAccountEmailAuthentication(Context context) {
		historyStorage = new LocalStorage(context, HISTORY_STORAGE_NAME);
	}
	
	/**
	 * Reads the three credentials again from the current proxy. Call it after the proxy's values
	 * change so that later requests are built and signed with the new ones.
	 */
	public void init() {
		secretKey = compatProxy.getSecretKey();
		accessKey = compatProxy.getAccesskey();
		gameId = compatProxy.getGameId();
	}
	
	/**
	 * Send verification code to email for binding
	 * @param email Email address
	 * @param listener listening callback
	 */
	public void sendVerificationCodeForBinding(String email, IGGEmailVerficationCodeSenderListener listener) {
		// A null scene leaves out the scenario parameter and keeps the scene out of the signature.
		sendVerificationCode(email, null, listener);
	}
	
	/**
	 * Send verification code to email for creating certificated email account
	 * @param email Email address
	 * @param listener listening callback
	 */
	public void sendVerificationCodeForCreating(String email, IGGEmailVerficationCodeSenderListener listener) {
		// Passes the SWITCH type name, which is both sent as scenario and mixed into the
		// signature.
		sendVerificationCode(email, IGGEmailVerficationCodeSceneType.SWITCH.getTypeName(), listener);
	}
	
	private void sendVerificationCode(final String email, final String scene, final IGGEmailVerficationCodeSenderListener listener) {
		HashMap<String, String> parms = new HashMap<String, String>();
		parms.put("signed_key", accessKey);
		parms.put("email", email);
		parms.put("m_game_id", gameId);
		// Sends "1" once an earlier send on this instance has succeeded, and "0" before that.
		parms.put("resend", resendRequested ? 1 + "" : 0 + "");
		
		// Current time in milliseconds as a decimal string. It is sent, and it also goes into the
		// hash, so two requests made in different milliseconds carry different m_data.
		String m_key = System.currentTimeMillis() + "";
		parms.put("m_key", m_key);
		
		// m_data is the MD5 of email, access key, game id, the scene when present, secret key and
		// m_key, joined with no separator in that order. With scene "switch", the input is
		// email+accessKey+gameId+"switch"+secretKey+m_key. Changing the order or the pieces
		// changes the hash.
		if(scene == null) {
			parms.put("m_data", new MD5().getMD5ofStr(email + accessKey + gameId + secretKey + m_key));
			Log.i("IGGService", "md5:" + new MD5().getMD5ofStr(email + accessKey + gameId + secretKey + m_key));
		} else {
			parms.put("scenario", scene);
			
			parms.put("m_data", new MD5().getMD5ofStr(email + accessKey + gameId + scene + secretKey + m_key));
			Log.i("IGGService", "md5:" + new MD5().getMD5ofStr(email + accessKey + gameId + scene + secretKey + m_key));
		}
		
		IGGServiceRequest request = new IGGServiceRequest.Builder()
		.serviceURLBuilder(IGGServiceURLBuilderManager.sharedInstance().getServiceURLBuilder(IGGSDK.sharedInstance().getApplication(), IGGRuleType.UMS, "/public/sendVerificationCodeEmail?short_code=1"))
		.heads(null)
		.parameters(parms)
		.method(IGGServiceRequest.RequestMethod.POST)
		.requestType(IGGServiceRequest.RequestType.GENERAL)
		.requestFinishListener(new IGGServiceRequest.IGGServiceRequestFinishListener() {
			@Override
			public void onFinished(IGGException exception, 
					JSONObject response, String responseStr) {
				// On a transport failure the mapped error is reported with a null result.
				if (exception.isOccurred()) {
					listener.onSend(mapSendError(exception), null);
				} else {
					Log.i(TAG,
							"requestVerficationCode: " + responseStr);
					try {
						// Reads the parsed response object. A null object or a missing field
						// throws, and the catch below reports the 301 error.
						int shortErrCode = response.getInt("shortErrCode");
						// Codes 0 and 21 both count as sent. The countdown comes from
						// result.countdown, or 0 when absent, but the "result" object itself must
						// exist or the catch handles it.
						if(shortErrCode == 0 || shortErrCode == 21) {
							int countdown = response.getJSONObject("result").has("countdown") ? response.getJSONObject("result").getInt("countdown") : 0;
							
							IGGEmailVerficationCodeSenderResult result = new IGGEmailVerficationCodeSenderResult();
							result.setCountdown(countdown);
							
							// Set only on success, so a failed first send keeps later sends at
							// resend=0.
							resendRequested = true;
							listener.onSend(IGGException.noneException(), result);
						} else {
							// Any other code is wrapped as 111615 with the server's shortErrCode
							// attached.
							IGGException exception_ = IGGExceptionUtils.instantiatedIGGException("111615", "20", shortErrCode);
							
							listener.onSend(exception_, null);
						}
					} catch (Exception e) {
						e.printStackTrace();
						// Parse failures, such as a missing field or a null response, are reported
						// as 111614 with 301.
						listener.onSend(IGGExceptionUtils.instantiatedIGGException("111614", "20", 301), null);
					}
				}
			}})
		.build();
		// The outcome is delivered through onFinished above, not returned from this method.
		IGGServiceCall call = new IGGServiceCall(IGGSDK.sharedInstance().getApplication());
		call.call(request, new IGGCGIServiceLegacyRequest());
	}
	
	/**
	 * Replaces the proxy and copies its credentials at once. The argument must not be null,
	 * because its getters are called right away.
	 */
	public void setCompatProxy(IGGEmailVerficationCodeSenderCompatProxy compatProxy) {
		this.compatProxy = compatProxy;
		secretKey = this.compatProxy.getSecretKey();
		accessKey = this.compatProxy.getAccesskey();
		gameId = this.compatProxy.getGameId();
	}
	
	/**
	 * The transport code must be a decimal integer string, since parseInt throws otherwise. Codes
	 * 4000 and 6000 give 111613/32, codes 5000 and 5001 give 111614/20, and any other code gives
	 * 111615/10. For example, 5001 becomes 111614.
	 */
	private IGGException mapSendError(IGGException initException) {
		// Holds only the original code. Every branch wraps it as the underlying exception, so the
		// caller can still read the transport code.
		IGGException exception = IGGException.exception(initException.getCode());
		switch (Integer.parseInt(initException.getCode())) {
		case 4000:
		case 6000:
			exception = IGGException.exception("111613", "32").underlyingException(exception);
			break;
		case 5000:
			exception = IGGException.exception("111614", "20").underlyingException(exception);
			break;
		case 5001:
			exception = IGGException.exception("111614", "20").underlyingException(exception);
			break;
		default:
			exception = IGGException.exception("111615", "10").underlyingException(exception);
			break;
		}
		return exception;
	}
	
	/**
	 * Check whether the email is available for login
	 * @param email Email address
	 * @param listener listening callback
	 */
	public void checkCandidate(final String email, final IGGCheckEmailAvailableListener listener) {
		// Unlike sendVerificationCode, these parameters carry no m_key or m_data signature.
		HashMap<String, String> parms = new HashMap<String, String>();
		parms.put("signed_key", accessKey);
		parms.put("email", email);
		parms.put("m_game_id", gameId);
		
		IGGServiceRequest request = new IGGServiceRequest.Builder()
		.serviceURLBuilder(IGGServiceURLBuilderManager.sharedInstance().getServiceURLBuilder(IGGSDK.sharedInstance().getApplication(), IGGRuleType.UMS, "/public/checkEmail?short_code=1"))
		.heads(null)
		.parameters(parms)
		.method(IGGServiceRequest.RequestMethod.POST)
		.requestType(IGGServiceRequest.RequestType.GENERAL)
		.requestFinishListener(new IGGServiceRequest.IGGServiceRequestFinishListener() {
			@Override
			public void onFinished(IGGException exception, 
					JSONObject response, String responseStr) {
				if (exception.isOccurred()) {
					Log.i(TAG,
							"ErrorCode: " + exception.getCode());
					// Transport failures report UNAVAIABLE with an empty IGG ID.
					listener.onChecked(mapCheckError(exception), IGGCandidateState.UNAVAIABLE, "");
				} else {
					Log.i(TAG,
							"requestVerficationCode: " + responseStr);
					try {
						// Parses responseStr again rather than using the response object. A
						// non-numeric shortErrCode makes parseInt throw into the catch.
						JSONObject jsonObject = new JSONObject(responseStr);
						String shortErrCode =  jsonObject.getString("shortErrCode");
						Log.i(TAG, "shortErrCode:" + shortErrCode);
						int errorCode = Integer.parseInt(shortErrCode);
						// Code 0 means available with no ID. Code 20 means available but bound
						// elsewhere, with result.boundIggId. Code 21 means unavailable, with
						// result.iggIdInGame and no error. Any other code gives error 111620.
						if(errorCode == 0) {
							listener.onChecked(IGGException.noneException(), IGGCandidateState.AVALIABLE, "");
						} else if(errorCode == 20) {
							listener.onChecked(IGGException.noneException(), IGGCandidateState.AVALIABLE_BOUND_IN_OTHER_GAME, jsonObject.getJSONObject("result").getString("boundIggId"));
						} else if(errorCode == 21) {
							listener.onChecked(IGGException.noneException(), IGGCandidateState.UNAVAIABLE, jsonObject.getJSONObject("result").getString("iggIdInGame"));
			            } else {
			            	IGGException exception_ = IGGExceptionUtils.instantiatedIGGException("111620", "20", errorCode);
							
			            	listener.onChecked(exception_, IGGCandidateState.UNAVAIABLE,  "");
			            }
					} catch (Exception e) {
						e.printStackTrace();
						// Parse failures, including a missing boundIggId or iggIdInGame, report
						// 111619 with 301 and UNAVAIABLE.
						listener.onChecked(IGGExceptionUtils.instantiatedIGGException("111619", "20", 301), IGGCandidateState.UNAVAIABLE, "");
					}
				}
			}})
		.build();
		IGGServiceCall call = new IGGServiceCall(IGGSDK.sharedInstance().getApplication());
		call.call(request, new IGGCGIServiceLegacyRequest());
	}
	
	/**
	 * Same shape as mapSendError: 4000/6000 give 111618/32, 5000/5001 give 111619/20, and any
	 * other code gives 111617/10.
	 */
	private IGGException mapCheckError(IGGException initException) {
		IGGException exception = IGGException.exception(initException.getCode());
		switch (Integer.parseInt(initException.getCode())) {
		case 4000:
		case 6000:
			exception = IGGException.exception("111618", "32").underlyingException(exception);
			break;
		case 5000:
			exception = IGGException.exception("111619", "20").underlyingException(exception);
			break;
		case 5001:
			exception = IGGException.exception("111619", "20").underlyingException(exception);
			break;
		default:
			exception = IGGException.exception("111617", "10").underlyingException(exception);
			break;
		}
		return exception;
	}
	
	/**
	 * User login IGG ID with email and password
	 * @param email Email address
	 * @param password password
	 * @param listener listening callback
	 */
	public void loginWithEmail(final String email, String password, final IGGLoginEmailAccountListener listener) {
		HashMap<String, String> parms = new HashMap<String, String>();
		parms.put("signed_key", accessKey);
		parms.put("email", email);
		parms.put("m_game_id", gameId);
		parms.put("password", password);
		
		IGGServiceRequest request = new IGGServiceRequest.Builder()
		.serviceURLBuilder(IGGServiceURLBuilderManager.sharedInstance().getServiceURLBuilder(IGGSDK.sharedInstance().getApplication(), IGGRuleType.UMS, "/public/switchEmailAccount?short_code=1"))
		.heads(null)
		.parameters(parms)
		.method(IGGServiceRequest.RequestMethod.POST)
		.requestType(IGGServiceRequest.RequestType.GENERAL)
		.requestFinishListener(new IGGServiceRequest.IGGServiceRequestFinishListener() {
			@Override
			public void onFinished(IGGException exception, 
					JSONObject response, String responseStr) {
				if (exception.isOccurred()) {
					Log.i(TAG,
							"ErrorCode: " + exception.getCode());
					listener.onLogin(mapLoginError(exception), null);
				} else {
					Log.i(TAG,
							"loginEmailAccountWithPassword: " + responseStr);
					
					try {
						JSONObject jsonObject = new JSONObject(responseStr);
						String _shortErrCode =  jsonObject.getString("shortErrCode");
						Log.i(TAG, "shortErrCode:" + _shortErrCode);
						int shortErrCode = Integer.parseInt(_shortErrCode);
						// On code 0 the session is built from result.iggid, signed_key and
						// platformUid, with login type IGG and the expiry from
						// IGGAccountLogin.getExpireTime(). If any getString throws, the assignment
						// never happens and currentSession keeps its old value.
						if(shortErrCode == 0) {
							JSONObject resultObject = jsonObject.getJSONObject("result");
							
							// generate session
							IGGAccountSession.currentSession = IGGAccountSession.quickCreate(IGGSDKConstant.IGGLoginType.IGG, 
									resultObject.getString("iggid"), 
									resultObject.getString("signed_key"), 
									true, 
									IGGAccountLogin.getExpireTime(), null,
									resultObject.getString("platformUid"));
							
							// currentSession is already replaced when the listener runs, so the
							// listener sees the new session as current.
							listener.onLogin(IGGException.noneException(), IGGAccountSession.currentSession);
						} else {
							// Any nonzero code is wrapped as 111624 with the server code attached.
							IGGException exception_ = IGGExceptionUtils.instantiatedIGGException("111624", "20", shortErrCode);
							
							listener.onLogin(exception_, null);
						}
					} catch (Exception e) {
						e.printStackTrace();
						// Parse failures are reported as 111623 with 301 and no session.
						listener.onLogin(IGGExceptionUtils.instantiatedIGGException("111623", "20", 301), null);
					}
				}
			}})
		.build();
		IGGServiceCall call = new IGGServiceCall(IGGSDK.sharedInstance().getApplication());
		call.call(request, new IGGCGIServiceLegacyRequest());
	}
	
	/**
	 * 4000/6000 give 111622/32, 5000/5001 give 111623/20, and any other code gives 111621/10, each
	 * wrapping the original code.
	 */
	private IGGException mapLoginError(IGGException initException) {
		IGGException exception = IGGException.exception(initException.getCode());
		switch (Integer.parseInt(initException.getCode())) {
		case 4000:
		case 6000:
			exception = IGGException.exception("111622", "32").underlyingException(exception);
			break;
		case 5000:
			exception = IGGException.exception("111623", "20").underlyingException(exception);
			break;
		case 5001:
			exception = IGGException.exception("111623", "20").underlyingException(exception);
			break;
		default:
			exception = IGGException.exception("111621", "10").underlyingException(exception);
			break;
		}
		return exception;
	}
	
	/**
	 * Create an email account with a verification code and login
	 * @param email Email address
	 * @param password password
	 * @param verficationCode verification code
	 * @param listener listening callback
	 */
	public void createAccountAndLoginWithEmail(final String email, String password, String verficationCode, final IGGLoginEmailAccountListener listener) {
		HashMap<String, String> parms = new HashMap<String, String>();
		parms.put("signed_key", accessKey);
		parms.put("email", email);
		parms.put("m_game_id", gameId);
		parms.put("password", password);
		// The only parameter this request adds to the login request's set is the verification
		// code.
		parms.put("code", verficationCode);
		
		IGGServiceRequest request = new IGGServiceRequest.Builder()
		.serviceURLBuilder(IGGServiceURLBuilderManager.sharedInstance().getServiceURLBuilder(IGGSDK.sharedInstance().getApplication(), IGGRuleType.UMS, "/public/switchByEmail?short_code=1"))
		.heads(null)
		.parameters(parms)
		.method(IGGServiceRequest.RequestMethod.POST)
		.requestType(IGGServiceRequest.RequestType.GENERAL)
		.requestFinishListener(new IGGServiceRequest.IGGServiceRequestFinishListener() {
			@Override
			public void onFinished(IGGException exception, 
					JSONObject response, String responseStr) {
				if (exception.isOccurred()) {
					Log.i(TAG,
							"ErrorCode: " + exception.getCode());
					listener.onLogin(mapCreateError(exception), null);
				} else {
					Log.i(TAG,
							"createEmailAccountWithVerificationCode: " + responseStr);
					
					try {
						JSONObject jsonObject = new JSONObject(responseStr);
						String _shortErrCode =  jsonObject.getString("shortErrCode");
						Log.i(TAG, "shortErrCode:" + _shortErrCode);
						int shortErrCode = Integer.parseInt(_shortErrCode);
						// Success handling matches loginWithEmail: it builds the session from the
						// same three result fields and replaces currentSession before calling the
						// listener.
						if(shortErrCode == 0) {
							JSONObject resultObject = jsonObject.getJSONObject("result");
							
							// generate session
							IGGAccountSession.currentSession = IGGAccountSession.quickCreate(IGGSDKConstant.IGGLoginType.IGG, 
									resultObject.getString("iggid"), 
									resultObject.getString("signed_key"), 
									true, 
									IGGAccountLogin.getExpireTime(), null,
									resultObject.getString("platformUid"));
							
							listener.onLogin(IGGException.noneException(), IGGAccountSession.currentSession);
						} else {
							// Nonzero codes are wrapped as 111628, and parse failures below as
							// 111627 with 301.
							IGGException exception_ = IGGExceptionUtils.instantiatedIGGException("111628", "20", shortErrCode);
							
							listener.onLogin(exception_, null);
						}
					} catch (Exception e) {
						e.printStackTrace();
						listener.onLogin(IGGExceptionUtils.instantiatedIGGException("111627", "20", 301), null);
					}
				}
			}})
		.build();
		IGGServiceCall call = new IGGServiceCall(IGGSDK.sharedInstance().getApplication());
		call.call(request, new IGGCGIServiceLegacyRequest());
	}
	
	/**
	 * 4000/6000 give 111626/32, 5000/5001 give 111627/20, and any other code gives 111625/10.
	 */
	private IGGException mapCreateError(IGGException initException) {
		IGGException exception = IGGException.exception(initException.getCode());
		switch (Integer.parseInt(initException.getCode())) {
		case 4000:
		case 6000:
			exception = IGGException.exception("111626", "32").underlyingException(exception);
			break;
		case 5000:
			exception = IGGException.exception("111627", "20").underlyingException(exception);
			break;
		case 5001:
			exception = IGGException.exception("111627", "20").underlyingException(exception);
			break;
		default:
			exception = IGGException.exception("111625", "10").underlyingException(exception);
			break;
		}
		return exception;
	}
	
	/**
	 * Returns whatever was last stored under the "email" key of the history storage.
	 */
	public String getHistoryEmail() {
		return historyStorage.readString(EMAIL);
	}
	
	/**
	 * Overwrites the single stored email; only one address is kept.
	 */
	public void setHistoryEmail(String email) {
		historyStorage.writeString(EMAIL, email);
	}
	
	/**
	 * checkCandidate reports through this interface, passing an empty ID on every error path and
	 * for AVALIABLE.
	 */
	public interface IGGCheckEmailAvailableListener {
		/**
		 * @param error error
		 * @param state IGGCandidateState
		 * @param iggId IGG ID for the candidate, empty when none
		 */
		public void onChecked(IGGException error, IGGCandidateState state, String iggId);
	}
	
	public interface IGGLoginEmailAccountListener {
		/**
		 * @param error error
		 * @param session valid IGG ID info
		 */
		public void onLogin(IGGException error, IGGAccountSession session);
	}
	
	/**
	 * getTypeName gives the string that sendVerificationCode sends as scenario and hashes into
	 * m_data.
	 */
	public enum IGGEmailVerficationCodeSceneType {
		BIND("bind"), SWITCH("switch");
		private String typeName;
		private IGGEmailVerficationCodeSceneType(String typeName) {
			this.typeName = typeName;
		}
		
		public String getTypeName() {
			return typeName;
		}
	}
	
	/**
	 * checkCandidate chooses the state from shortErrCode 0, 20 or 21, and uses UNAVAIABLE on every
	 * error path.
	 */
	public enum IGGCandidateState {
		AVALIABLE, AVALIABLE_BOUND_IN_OTHER_GAME, UNAVAIABLE;
	}
}
