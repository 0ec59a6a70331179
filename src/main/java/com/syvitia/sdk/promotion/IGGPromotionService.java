/*
 * Fetches one promotion showcase from a remote promotion endpoint and reports back when the user
 * closes it once or ignores it for good. initialize must run first. It reads the Android ID, MAC
 * address and IMEI at once, then fetches the advertising ID on a worker thread and calls the
 * initialization listener through a Handler. Every request gets its URL from buildRequestUrl,
 * which reads those stored identifiers, and is sent as a GET through IGGService. The reply's JSON
 * "error" field picks success or a wrapped error, and transport failures go through a per-action
 * convert helper that maps them to that action's error codes.
 */
package com.syvitia.sdk.promotion;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.IGGURLHelper;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.error.utils.IGGExceptionUtils;
import com.syvitia.sdk.promotion.listener.IGGInitializationListener;
import com.syvitia.sdk.promotion.listener.IGGShowcaseLoadingListener;
import com.syvitia.sdk.promotion.listener.IGGShowcaseOperationListener;
import com.syvitia.sdk.promotion.model.IGGPromotionReward;
import com.syvitia.sdk.promotion.model.IGGShowcase;
import com.syvitia.sdk.service.request.IGGDefaultRequestHeaders;
import com.syvitia.sdk.service.request.IGGService;
import com.syvitia.util.DeviceUtil;
import com.syvitia.util.MD5;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class IGGPromotionService {

	private static final String		TAG		= "IGGPromotionService";

	// salt appended to the device identifiers before hashing
	private static final String		promotionKey	= "PROMOTION_SALT_PLACEHOLDER";

	private String					gameId;
	private String					uid;
	private String					androidId;
	/**
	 * Set only when the advertising-ID lookup succeeds; until then it is null, and string
	 * concatenation writes "adid=null" into any URL built meanwhile.
	 */
	private String					adId;
	private String					macAddress;
	private String					imei;

	private Context					context;

	public IGGPromotionService(final String gameId, final String uid) {
		this.gameId = gameId;
		this.uid = uid;
	}

	/**
	 * The Handler below is created on the calling thread and binds to that thread's Looper, so
	 * this must be called from a thread that has one, such as the main thread; the listener later
	 * runs on that same thread.
	 */
	public void initialize(final Context context, final IGGInitializationListener initializationListener) {
		this.context = context;

		// get androidId
		try {
			androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		} catch (Exception e) {
			// An empty string keeps the hash input down to the salt alone, instead of putting
			// "null" into it.
			androidId = "";
			Log.w(TAG, "Failed to get androidId");
			e.printStackTrace();
		}

		// get MAC address
		String address = DeviceUtil.getLocalMacAddress(context, IGGSDK.sharedInstance().getDeviceIdStrategy());
		macAddress = TextUtils.isEmpty(address) ? "" : address;

		// get IMEI
		String imei = DeviceUtil.getImei(context);
		this.imei = TextUtils.isEmpty(imei) ? "" : imei;
		Handler getAdIdHandler = new EmptyMessageHandler() {
			@Override
			public void handleMessage(Message msg) {
				// what 0 carries the fetched ID and reports success; 1 is sent when the lookup
				// threw; the else branch maps any other code to "240401". The listener is called
				// in every branch, so initialization always finishes, with or without an
				// advertising ID.
				if (msg.what == 0) {
					adId = (String) msg.obj;
					initializationListener.onInitializeFinished(IGGException.noneException(), IGGPromotionService.this);
				} else if (msg.what == 1) {
					initializationListener.onInitializeFinished(IGGExceptionUtils.instantiatedIGGException(
							"240402", "10", 1110), IGGPromotionService.this);
				} else {
					initializationListener.onInitializeFinished(IGGExceptionUtils.instantiatedIGGException(
							"240401", "10", 1111), IGGPromotionService.this);
				}
			}
		};
		// The advertising-ID call blocks, so it runs off the calling thread; its result is posted
		// back through the handler instead of being written to the field directly.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String adId = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
					Message msg = new Message();
					msg.what = 0;
					msg.obj = adId;
					getAdIdHandler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					getAdIdHandler.sendEmptyMessage(1);
				}
			}
		}).start();
	}

	/**
	 * Sends action "fetch-promotion" with no extra parameters. The listener always gets either an
	 * error with a null showcase or noneException with a filled showcase.
	 */
	public void loadShowcase(final IGGShowcaseLoadingListener loadingListener) {
		HashMap<String, String> actionParams = null;

		IGGService service = new IGGService();
		service.getRequest(buildRequestUrl("fetch-promotion"),
				actionParams, new IGGDefaultRequestHeaders(), new IGGService.GeneralRequestListener() {
					@Override
					public void onGeneralRequestFinished(final IGGException error,
							final Integer statusCode, final String responseString) {
						// Transport-level failures are remapped by convertLoadException;
						// server-reported failures are handled in the else branch.
						if (error.isOccurred()) {
							loadingListener.onShowcaseLoaded(convertLoadException(error), null);
						} else {
							try {
								JSONObject jsonObj = new JSONObject(responseString);
								int errorCode = jsonObj.getInt("error");
								if (errorCode != 0) {
									if (errorCode != 30001) {
										String.valueOf(errorCode);
									}
									// The server's own code is passed through as the third
									// argument, e.g. a reply of {"error":30001} gives
									// instantiatedIGGException("240101", "10", 30001).
									IGGException wrapError = IGGExceptionUtils
											.instantiatedIGGException("240101", "10", errorCode);
									Log.w(TAG, responseString);
									loadingListener.onShowcaseLoaded(wrapError, null);
								} else {
									// Every key read below must be present with the right type; a
									// missing or mistyped key throws JSONException and the load
									// fails as "240103" with no partial showcase.
									JSONObject resultObj = jsonObj.getJSONObject("result");
									// create IGGPromotionReward
									IGGPromotionReward reward = new IGGPromotionReward();
									reward.setPointsAwarded(resultObj.getInt("points"));
									reward.setRewardName(resultObj.getString("point_name"));
									// create IGGShowcase
									IGGShowcase showcase = new IGGShowcase();
									showcase.setId(resultObj.getInt("id"));
									showcase.setTitle(resultObj.getString("title"));
									showcase.setContent(resultObj.getString("content"));
									showcase.setBannerImageURL(resultObj.getString("img"));
									showcase.setReward(reward);
									showcase.setTargetApp(resultObj.getString("target_app_sign"));
									showcase.setTargetURL(resultObj.getString("click_url"));
									loadingListener.onShowcaseLoaded(IGGException.noneException(), showcase);
								}
							} catch (final JSONException e) {
								e.printStackTrace();
								IGGException wrapError = IGGExceptionUtils
										.instantiatedIGGException("240103", "20", 10001);
								loadingListener.onShowcaseLoaded(wrapError, null);
							}
						}
					}
				});
	}

	/**
	 * The SDK error code is parsed as an integer; a code that doesn't parse leaves errCode at 0
	 * and falls to the default case. For example, code "6000" maps to 240102/"32", "5001" to
	 * 240103/"20", and "abc" to 240101/"10", each with B001 as the underlying exception.
	 */
	private IGGException convertLoadException(final IGGException sdkError) {
		IGGException errorToReturn;
		IGGException rootError = IGGException.exception("B001");
		int errCode = 0;
		try {
			errCode = Integer.parseInt(sdkError.getCode());
		} catch (Exception e) {
			e.printStackTrace();
		}

		switch (errCode) {
		case 4000:
		case 6000:
			errorToReturn = IGGException
					.exception("240102", "32")
					.underlyingException(rootError);
			break;

		case 5000:
		case 5001:
			errorToReturn = IGGException
					.exception("240103", "20")
					.underlyingException(rootError);
			break;

		default:
			errorToReturn = IGGException
					.exception("240101", "10")
					.underlyingException(rootError);
			break;
		}

		return errorToReturn;
	}

	/**
	 * Sends action "close" with the showcase id. The listener may be null, in which case the
	 * result is simply dropped. Any non-zero server error collapses to code 10002 whatever value
	 * the server sent, unlike loadShowcase.
	 */
	public void onDismiss(final IGGShowcase showcase, final IGGShowcaseOperationListener operationListener) {
		HashMap<String, String> actionParams = new HashMap<String, String>();
		actionParams.put("id", String.valueOf(showcase.getId()));

		IGGService service = new IGGService();
		service.getRequest(buildRequestUrl("close"), actionParams,
				new IGGDefaultRequestHeaders(), new IGGService.GeneralRequestListener() {
					@Override
					public void onGeneralRequestFinished(final IGGException error,
							final Integer statusCode, final String responseString) {
						if (error.isOccurred()) {
							if (operationListener != null) {
								operationListener.onFinished(convertDismissException(error));
							}
						} else {
							try {
								JSONObject jsonObj = new JSONObject(responseString);
								int errorCode = jsonObj.getInt("error");
								if (errorCode != 0) {
									if (operationListener != null) {
										IGGException wrapError = IGGExceptionUtils
												.instantiatedIGGException("240201", "10", 10002);
										operationListener.onFinished(wrapError);
									}
								} else {
									if (operationListener != null) {
										operationListener.onFinished(IGGException.noneException());
									}
								}
							} catch (final JSONException e) {
								e.printStackTrace();
								if (operationListener != null) {
									IGGException wrapError = IGGExceptionUtils
											.instantiatedIGGException("240203", "20", 10001);

									operationListener.onFinished(wrapError);
								}
							}
						}
					}
				});
	}

	/**
	 * Same mapping as convertLoadException, with the 2402xx codes of the close action.
	 */
	private IGGException convertDismissException(final IGGException sdkError) {
		IGGException errorToReturn;
		IGGException rootError = IGGException.exception("B001");
		int errCode = 0;
		try {
			errCode = Integer.parseInt(sdkError.getCode());
		} catch (Exception e) {
			e.printStackTrace();
		}

		switch (errCode) {
		case 4000:
		case 6000:
			errorToReturn = IGGException
					.exception("240202", "32")
					.underlyingException(rootError);
			break;

		case 5000:
		case 5001:
			errorToReturn = IGGException
					.exception("240203", "20")
					.underlyingException(rootError);
			break;

		default:
			errorToReturn = IGGException
					.exception("240201", "10")
					.underlyingException(rootError);
			break;
		}

		return errorToReturn;
	}

	/**
	 * Sends action "ignore" with the showcase id; it handles the listener and errors the same way
	 * as onDismiss, using the 2403xx codes.
	 */
	public void onDismissForever(final IGGShowcase showcase, final IGGShowcaseOperationListener operationListener) {
		HashMap<String, String> actionParams = new HashMap<String, String>();
		actionParams.put("id", String.valueOf(showcase.getId()));

		IGGService service = new IGGService();
		service.getRequest(buildRequestUrl("ignore"), actionParams,
				new IGGDefaultRequestHeaders(), new IGGService.GeneralRequestListener() {
					@Override
					public void onGeneralRequestFinished(final IGGException error,
							final Integer statusCode, final String responseString) {
						if (error.isOccurred()) {
							if (operationListener != null) {
								operationListener.onFinished(convertDismissForeverException(error));
							}
						} else {
							try {
								JSONObject jsonObj = new JSONObject(responseString);
								int errorCode = jsonObj.getInt("error");
								if (errorCode != 0) {
									if (operationListener != null) {
										IGGException wrapError = IGGExceptionUtils
												.instantiatedIGGException("240301", "10", 10002);
										operationListener.onFinished(wrapError);
									}
								} else {
									if (operationListener != null) {
										operationListener.onFinished(IGGException.noneException());
									}
								}
							} catch (final JSONException e) {
								e.printStackTrace();
								if (operationListener != null) {
									IGGException wrapError = IGGExceptionUtils
											.instantiatedIGGException("240303", "20", 10001);

									operationListener.onFinished(wrapError);
								}
							}
						}
					}
				});
	}

	/**
	 * Same mapping as the other convert helpers, with the 2403xx codes of the ignore action.
	 */
	private IGGException convertDismissForeverException(final IGGException sdkError) {
		IGGException errorToReturn;
		IGGException rootError = IGGException.exception("B001");
		int errCode = 0;
		try {
			errCode = Integer.parseInt(sdkError.getCode());
		} catch (Exception e) {
			e.printStackTrace();
		}

		switch (errCode) {
		case 4000:
		case 6000:
			errorToReturn = IGGException
					.exception("240302", "32")
					.underlyingException(rootError);
			break;

		case 5000:
		case 5001:
			errorToReturn = IGGException
					.exception("240303", "20")
					.underlyingException(rootError);
			break;

		default:
			errorToReturn = IGGException
					.exception("240301", "10")
					.underlyingException(rootError);
			break;
		}

		return errorToReturn;
	}

	/**
	 * Builds
	 * "<host>/app-install/client-api.php?gid=..&uid=..&adid=..&action=<action>&pcfm=..&pcfi=..&apc=..&platform=android".
	 * The host depends on whether the SDK family is FP. Values are concatenated without URL
	 * encoding. Returns null if anything throws, for example while hashing.
	 */
	private String buildRequestUrl(final String action) {
		try {
			MD5 md5 = new MD5();
			String param = "gid=" + gameId + "&uid=" + uid + "&adid=" + adId
					+ "&action=" + action + "&pcfm=" + md5.getMD5ofStr(macAddress + promotionKey)
					+ "&pcfi=" + md5.getMD5ofStr(imei + promotionKey)
					+ "&apc=" + md5.getMD5ofStr(androidId + promotionKey)
					+ "&platform=android";
			String urlStr = IGGSDK.sharedInstance().getFamily() == IGGSDKConstant.IGGFamily.FP ? IGGURLHelper
					.getHttpHead() + "app-promotion-alt.example" : IGGURLHelper
					.getHttpHead() + "app-promotion.example";
			return String.format("%s?%s", urlStr+"/app-install/client-api.php", param);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * A named Handler subclass so initialize can override handleMessage; its default constructor
	 * binds it to the constructing thread's Looper.
	 */
	private static class EmptyMessageHandler extends Handler {

	}

}
