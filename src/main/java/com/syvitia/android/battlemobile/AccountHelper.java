/*
 * Connects the game's script layer to account login, Google Play services checks and analytics
 * reporting, through static methods that share one stored AppActivity and one Facebook event
 * logger. init must run first with a non-null activity. Nearly every other method uses that
 * activity to start a login or binding activity, to post a status code through callBackState, or
 * to hand JSON or a string to callBackLua or callBackLuaByString under the caller's integer
 * callback id. autoLogin and getGameServerConfig run SDK calls on the UI thread and answer later
 * from their listeners. The analytics methods read the id of IGGAccountSession.currentSession, and
 * some keep LocalStorage flags so that one-time events are sent only while the stored flag is
 * unset.
 */
package com.syvitia.android.battlemobile;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.account.IGGAccountLogin;
import com.syvitia.sdk.account.IGGAccountSession;
import com.syvitia.sdk.account.IGGFaceBookPlatformAccessToken;
import com.syvitia.sdk.account.IGGGooglePlay;
import com.syvitia.sdk.account.IGGLoginDelegate;
import com.syvitia.sdk.account.IGGLoginListener;
import com.syvitia.sdk.bean.IGGAppConfig;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.service.IGGAppConfigService;
import com.syvitia.util.DeviceUtil;
import com.syvitia.util.LocalStorage;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Currency;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AccountHelper {

    /**
     * Shared by all FBlog methods and created in init from the game activity, so those methods
     * depend on init having run.
     */
    private static AppEventsLogger FBLogger;

    /**
     * The activity that every callback and Intent goes through; it is null until init receives a
     * non-null activity, and each later init call replaces it.
     */
    private static AppActivity GameInstance = null;

    /**
     * Stores the activity and passes it to each helper activity's own init; a null argument
     * changes nothing and leaves any earlier state in place.
     */
    public static void init(AppActivity appActivity) {
        if (appActivity != null) {
            GameInstance = appActivity;
            FBLogger = AppEventsLogger.newLogger(appActivity);
            BindingToNewGooleActivity.init(GameInstance);
            SwitchsToGmailLoginActivity.init(GameInstance);
            SwitchsToDeviceLoginActivity.init(GameInstance);
            SwitchsToFaceBookActivity.init(GameInstance);
            BindingToFaceBookActivity.init(GameInstance);
            GooglePlayAccount.init(GameInstance);
        }
    }

    /**
     * Answers with a JSON object whose keys number the locally registered Google accounts from 1,
     * so two accounts give name1 and name2. Status 99 is reported instead when Google Play
     * services is unavailable.
     */
    public static void getGoogleEmails(int callback) {
        int pos = 1;
        // Any exception inside this block ends the call without answering the callback.
        try {
            if (!isGoogleServiceAvailable()) {
                GameInstance.callBackState(callback, 99);
                return;
            }
            String[] localRegisteredEmails = IGGGooglePlay.getLocalRegisteredEmails();
            JSONObject ret = new JSONObject();
            for (String email : localRegisteredEmails) {
                // pos++ yields the current number before incrementing, so the first key is name1,
                // not name2.
                ret.put("name" + (pos++), email);
            }
            GameInstance.callBackLua(callback, ret);
        } catch (Exception e) {
        }
    }

    /**
     * Starts GooglePlayAccount with type 0 and the callback id; loginByGmail starts the same
     * activity with type 1, so the type extra is the only difference between the two Intents.
     */
    public static void bindToGooglePlay(int callbackFunc) {
        try {
            if (!isGoogleServiceAvailable()) {
                GameInstance.callBackState(callbackFunc, 99);
                return;
            }
            Intent intent = new Intent();
            intent.setClass(GameInstance, GooglePlayAccount.class);
            intent.putExtra("type", 0);
            intent.putExtra("callback", callbackFunc);
            GameInstance.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When the Facebook SDK is not initialized, fbIsInitialized has already reported status 20, so
     * this only returns. Otherwise the callback id is handed to BindingToFaceBookActivity.
     */
    public static void bindToFacebook(int callbackMethod) {
        if (!fbIsInitialized(callbackMethod)) {
            return;
        }
        try {
            Intent intent = new Intent();
            intent.setClass(GameInstance, BindingToFaceBookActivity.class);
            intent.putExtra("callback", callbackMethod);
            GameInstance.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns with no callback if init has not stored an activity, and reports status 1 when the
     * device has no network, before any activity is started.
     */
    public static void loginByDeviceInfo(int callback) {
        try {
            if (GameInstance == null) {
                return;
            }
            if (!DeviceUtil.isNetworkConnected(GameInstance)) {
                GameInstance.callBackState(callback, 1);
                return;
            }
            Intent intent = new Intent();
            intent.setClass(GameInstance, SwitchsToDeviceLoginActivity.class);
            intent.putExtra("callback", callback);
            GameInstance.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The checks run network first, then Google Play services, so an offline device without Play
     * services gets status 1 rather than 99.
     */
    public static void loginByGmail(int callback) {
        try {
            if (GameInstance == null) {
                return;
            }
            if (!DeviceUtil.isNetworkConnected(GameInstance)) {
                GameInstance.callBackState(callback, 1);
                return;
            } else if (!isGoogleServiceAvailable()) {
                GameInstance.callBackState(callback, 99);
                return;
            } else {
                Intent intent = new Intent();
                intent.setClass(GameInstance, GooglePlayAccount.class);
                intent.putExtra("type", 1);
                intent.putExtra("callback", callback);
                GameInstance.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only ConnectionResult.SUCCESS counts as available; every other status from
     * GoogleApiAvailability returns false, including those the user could resolve by updating Play
     * services.
     */
    public static boolean isGoogleServiceAvailable() {
        GoogleApiAvailability gooleApiInstance = GoogleApiAvailability.getInstance();
        // Uses the stored activity as the context, so this also depends on init having run.
        int googlePlayServicesStatus = gooleApiInstance.isGooglePlayServicesAvailable(GameInstance);
        Log.i("iggsdk", "google service status: " + googlePlayServicesStatus);
        if (googlePlayServicesStatus == ConnectionResult.SUCCESS) {
            Log.e("YXH", "GooglePlayServices service is available.");
            return true;
        } else {
            Log.e("YXH", "GooglePlayServices service is NOT available.");
            return false;
        }
    }

    /**
     * Uses the same gate as bindToFacebook, but starts SwitchsToFaceBookActivity instead of the
     * binding activity.
     */
    public static void loginByFaceBook(int callback) {
        if (!fbIsInitialized(callback)) {
            return;
        }
        try {
            Intent intent = new Intent();
            intent.setClass(GameInstance, SwitchsToFaceBookActivity.class);
            intent.putExtra("callback", callback);
            GameInstance.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 判断 Facebook SDK是否初始化.
     * @param callback 回调函数标识
     * @return true 初始化成功   false 初始化失败
     */
    public static boolean fbIsInitialized(int callback) {
        // On failure it also reports status 20 to the callback, so callers only need to return
        // when this is false.
        if (FacebookSdk.isInitialized()) {
            Log.i("loginByFaceBook", "facebooksdk init success");
            return true;
        } else {
            Log.i("loginByFaceBook", "facebooksdk init failed");
            GameInstance.callBackState(callback, 20);
            return false;
        }
    }

    /**
     * Posts the whole login to the UI thread, so this returns at once and the answer arrives later
     * through the listener. runOnUiThread is called on GameInstance directly, so init must already
     * have run.
     */
    public static void autoLogin(final int callbackFunc) {
        Log.i("iggsdk", "自动登录");
        GameInstance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (GameInstance == null) {
                        return;
                    }
                    if (!DeviceUtil.isNetworkConnected(GameInstance)) {
                        GameInstance.callBackState(callbackFunc, 1);
                        return;
                    }

                    // Outcomes: an SDK error gives status 3, a null or invalid session gives
                    // status 1, and a valid session gives the JSON record built below.
                    IGGLoginListener loginListener = new IGGLoginListener() {
                        @Override
                        public void onLoginFinished(IGGException igge, IGGAccountSession igas) {
                            Log.i("iggsdk", "登录回调 ");
                            if (igge.isOccurred()) {
                                Log.e("iggsdk", "error code :" + igge.getCode());
                                GameInstance.callBackState(callbackFunc, 3);
                            } else {
                                if (igas == null) {
                                    GameInstance.callBackState(callbackFunc, 1);
                                } else {
                                    // Dumps the session fields to the log before validity is
                                    // checked.
                                    igas.dumpAll();
                                    if (igas.isValid()) {
                                        Log.i("iggsdk", "登录回调成功");
                                        JSONObject record = new JSONObject();
                                        try {
                                            record.put("iggid", igas.getIGGId());
                                            // loginType is sent as the enum ordinal, so reordering
                                            // the IGGLoginType constants changes the numbers the
                                            // script side receives.
                                            record.put("loginType", igas.getLoginType().ordinal());
                                            record.put("iggkey", igas.getAccesskey());
                                            record.put("isHasBind", igas.isHasBind());
                                            // pid is added only for Google Play, as the email from
                                            // the session extras, and for Facebook, as the
                                            // third-party platform id; other login types leave it
                                            // out.
                                            if(igas.getLoginType() == IGGSDKConstant.IGGLoginType.GOOGLE_PLAY) {
                                                record.put("pid", igas.getExtra().get("email"));
                                            }else if(igas.getLoginType() == IGGSDKConstant.IGGLoginType.FACEBOOK){
                                                String pid = igas.getThirdPlatformId();
                                                record.put("pid", pid);
                                            }

                                            Log.i("iggsdk", "gcm推送注册");
                                            // Push registration and product helper setup run
                                            // before the record is handed back, so both follow
                                            // every successful login. If any step in this try
                                            // throws, the exception is only printed and the
                                            // callback is never answered.
                                            GameInstance.registerGcm();
                                            AppActivity.initProductHelper();
                                            GameInstance.callBackLua(callbackFunc, record);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }else {
                                        GameInstance.callBackState(callbackFunc, 1);
                                    }
                                }
                            }
                        }

                        @Override
                        public void onLocalSessionExpired(boolean isLocalCacheHitThirdPlatformFailed,
                                                          IGGAccountSession localSession) {
                            // Only a failed third-party cache lookup is reported, as status 2; an
                            // expired session without that flag produces no callback from here.
                            if (isLocalCacheHitThirdPlatformFailed) {
                                GameInstance.callBackState(callbackFunc, 2);
                            }
                        }

                    };

                    // Stays null unless the current session came from Facebook. In that case login
                    // gets a token rebuilt from the facebook_token and facebook_user_id values in
                    // the FACEBOOK_ACCOUNT_FILE store.
                    IGGLoginDelegate delegate = null;

                    if (IGGAccountSession.currentSession != null && IGGAccountSession.currentSession.getLoginType() == IGGSDKConstant.IGGLoginType.FACEBOOK) {
                        delegate = new IGGLoginDelegate() {

                            @Override
                            public IGGFaceBookPlatformAccessToken thirdPlatformAccessToken() {

                                IGGFaceBookPlatformAccessToken accessToken = new IGGFaceBookPlatformAccessToken();

                                LocalStorage localStorage = new LocalStorage(IGGSDK.sharedInstance().getApplication(),
                                        "FACEBOOK_ACCOUNT_FILE");
                                String authTokenStr = localStorage.readString("facebook_token");
                                accessToken.setTokenString(authTokenStr);
                                String userId = localStorage.readString("facebook_user_id");
                                accessToken.setUserID(userId);
                                return accessToken;
                            }
                        };
                    }
                    Log.i("iggsdk", "调用登录接口");
                    IGGAccountLogin accountLogin = new IGGAccountLogin();
                    // Passes the listener and the possibly null delegate; the result arrives only
                    // through the listener callbacks above.
                    accountLogin.login(loginListener, delegate);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Get game server configuration
     */
    public static void getGameServerConfig(final int callbackId) {
        // Loads the app config named server_config on the UI thread and answers with a string: the
        // raw config text on success, "1" when the load succeeds but yields no config, and "2" on
        // any SDK error.
        Log.i("iggsdk", "自动登录");
        GameInstance.runOnUiThread(new Runnable() {
            public void run() {
                Log.i("iggsdk", "异步获取游戏配置------------");
                IGGAppConfigService configService = new IGGAppConfigService();
                configService.load("server_config", IGGSDKConstant.IGGAppConfigContentFormat.DEFAULT, new IGGAppConfigService.AppConfigListener() {
                    public void onAppConfigLoadFinished(IGGException igge, final IGGAppConfig appConfig) {
                        // isNone is the success test here, whereas autoLogin tests isOccurred for
                        // failure.
                        if (igge.isNone()) {
                            if (appConfig != null) {
                                Log.i("iggsdk:游戏配置回调", appConfig.getRawString());
                                Log.i("iggsdk:GameConfig id", "" + appConfig.getId());
                                GameInstance.callBackLuaByString(callbackId, appConfig.getRawString());
                            } else {
                                Log.i("iggsdk:游戏配置回调", "Game configuration is null");
                                GameInstance.callBackLuaByString(callbackId, "1");
                            }
                        } else {
                            Log.i("iggsdk:游戏配置回调", "Game configuration error , Please retry the configuration");
                            GameInstance.callBackLuaByString(callbackId, "2");
                        }
                    }
                });
            }
        });
    }


    /**
     * Sends SIGN_UP the first time it runs and records the time in seconds. Later calls send
     * DAY2_RETENTION whenever the current calendar date is later than the stored one, then move
     * the stored time forward, so the event fires on the first call of each later day.
     */
    public static void appflyerSend() {
        LocalStorage localStorage = new LocalStorage(IGGSDK.sharedInstance().getApplication(),
                "appsflyer_event_file");

        boolean signUpSent = localStorage.readBoolean("signUpFlag");
        if (!signUpSent) {
            // The flag is written before the event is tracked, so a failure in the tracking call
            // does not cause SIGN_UP to be sent again.
            localStorage.writeBoolean("signUpFlag", true);
            //发送 appsflyer SIGN_UP 事件
            Log.d("appsflyer", "发送 事件 sign_up");
            Map<String, Object> appflyer_parameter = new HashMap<String, Object>();
            // Needs a logged-in session, since the id is read from
            // IGGAccountSession.currentSession.
            appflyer_parameter.put("userid", IGGAccountSession.currentSession.getIGGId());
            AppsFlyerLib.getInstance().trackEvent(GameInstance.getApplicationContext(), "SIGN_UP", appflyer_parameter);

            // Stored as whole seconds in a decimal string; the read path below turns it back into
            // milliseconds.
            String nowTime = String.valueOf(System.currentTimeMillis() / 1000);
            localStorage.writeString("lastTime", nowTime);
        } else {
            //非第一次登录，判断是否为第二天登录

            String lastTime = localStorage.readString("lastTime");
            Log.d("appsflyer:", "appsflyer lasttime:" + lastTime);
            if (lastTime.length() > 0) {
                // Appending "000" multiplies the seconds by 1000 through the string, so a stored
                // "1234" becomes 1234000 ms.
                Date last_login_date = new Date(Long.valueOf(lastTime + "000").longValue());

                Calendar calendar = Calendar.getInstance();
                calendar.setTime(last_login_date);
                int last_year = calendar.get(Calendar.YEAR);
                // Calendar months are zero-based, so 1 is added on both sides; the comparison
                // depends only on both sides using the same offset.
                int last_month = calendar.get(Calendar.MONTH) + 1;
                int last_day = calendar.get(Calendar.DAY_OF_MONTH);


                Log.d("appsflyer", "上一次时间 year:" + last_year + " month:" + last_month + " day:" + last_day);


                Calendar cale = Calendar.getInstance();
                int year = cale.get(Calendar.YEAR);
                int month = cale.get(Calendar.MONTH) + 1;
                int day = cale.get(Calendar.DAY_OF_MONTH);

                Log.d("appsflyer", "当前时间 year:" + year + " month:" + month + " day:" + day);


                // Compares year, then month, then day, so only a later calendar date counts. A
                // last login on day 31 of month 1 and a current day 1 of month 2 in the same year
                // give month 2 > 1, which is true. A later time on the same day, or a clock set
                // backwards, gives false.
                boolean bNotSameDay = false;
                if (year > last_year) {
                    bNotSameDay = true;
                } else if (year == last_year && month > last_month) {
                    bNotSameDay = true;
                } else if ((year == last_year) && (month == last_month) && (day > last_day)) {
                    bNotSameDay = true;
                } else {
                    bNotSameDay = false;
                }

                if (bNotSameDay) {
                    Log.d("appsflyer", "发送 事件 DAY2_RETENTION ");
                    //发送 appsflyer DAY2_RETENTION 事件
                    Map<String, Object> appflyer_parameter = new HashMap<String, Object>();
                    appflyer_parameter.put("userid", IGGAccountSession.currentSession.getIGGId());
                    AppsFlyerLib.getInstance().trackEvent(GameInstance.getApplicationContext(), "DAY2_RETENTION", appflyer_parameter);

                    // lastTime moves only when the event is sent, so the next DAY2_RETENTION needs
                    // a date later than this one.
                    String nowTime = String.valueOf(System.currentTimeMillis() / 1000);
                    localStorage.writeString("lastTime", nowTime);
                }
            }
        }
    }


    /**
     * Sends an arbitrary named event with the current account id, and only logs a failure when
     * that id is null.
     */
    public static void appflyerSendEvent(String event) {
        Log.d("appsflyer", "发送 事件" + event);
        if (IGGAccountSession.currentSession.getIGGId() != null) {
            Map<String, Object> appflyer_parameter = new HashMap<String, Object>();
            appflyer_parameter.put("userid", IGGAccountSession.currentSession.getIGGId());
            AppsFlyerLib.getInstance().trackEvent(GameInstance.getApplicationContext(), event, appflyer_parameter);
        } else {
            Log.d("appsflyer", "发送 事件" + event + "失败");
        }
    }

    /**
     * Re-initializes the SDK with the given game id, key and idc, and saves the game id under
     * gameid in the igg_last_game_id store. It then always answers "1".
     */
    public static void switchLanguage(String gameid_ar, String key_ar, int idc_ar, int callbackId) {
        Log.i("switchLanguage", "gameid:" + gameid_ar + " key:" + key_ar + " idc:" + idc_ar);
        GameInstance.initIGGSDKByGameid(gameid_ar, key_ar, idc_ar);
        Log.i("switchLanguage", "init end start callback");
        LocalStorage localStorage = new LocalStorage(GameInstance, "igg_last_game_id");
        localStorage.writeString("gameid", gameid_ar);
        Log.i("switchLanguage", "init end 55 callback");
        GameInstance.callBackLuaByString(callbackId, "1");
    }

    /**
     * An empty content_id skips the event. A value that Double.parseDouble cannot read is caught
     * and only logged, so no event is sent.
     */
    public static void FBlogInitiatedCheckoutEvent(String content_id, String value) {
        // Read before the try so that the catch can log it; this requires a current session.
        String iggId = IGGAccountSession.currentSession.getIGGId();
        try {
            if (content_id.isEmpty()) {
                return;
            }
            Bundle fbParams = new Bundle();
            fbParams.putString("igg_id", iggId);
            fbParams.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, content_id);
            double temp_value = Double.parseDouble(value);
            FBLogger.logEvent(AppEventsConstants.EVENT_NAME_INITIATED_CHECKOUT, temp_value, fbParams);
            Log.v("fbevent", "FB Event InitiateCheckout + " + iggId + "," + content_id);
        } catch (Exception e) {
            Log.v("fbevent", "FB Event InitiateCheckout error: + " + iggId + "," + content_id);
        }
    }

    /**
     * @param value      交易货币量
     */
    public static void FBlogPurchaseEvent(String content_id, String value) {
        String iggId = IGGAccountSession.currentSession.getIGGId();
        try {
            if (content_id.isEmpty()) {
                return;
            }
            Bundle fbparameters = new Bundle();
            fbparameters.putString("igg_id", iggId);
            fbparameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, content_id);
            // BigDecimal.valueOf goes through Double.toString, so "4.99" gives exactly 4.99 rather
            // than a long binary expansion. The amount is always reported in USD.
            double temp_value = Double.parseDouble(value);
            BigDecimal bigDecimal = BigDecimal.valueOf(temp_value);
            FBLogger.logPurchase(bigDecimal, Currency.getInstance("USD"), fbparameters);
            Log.v("fbevent", "FB Event Purchase + " + iggId + "," + content_id);
        } catch (Exception e) {
            Log.v("fbevent", "FB Event Purchase error: + " + iggId + "," + content_id + "," + value);
        }

    }

    /**
     * Unlike the other purchase events, this does not check content_id for emptiness. The int
     * value is widened to double as the value to sum, under the custom event name Purchase
     * Canceled.
     */
    public static void FBlogPurchaseFailedEvent(String content_id, int value) {
        String iggId = IGGAccountSession.currentSession.getIGGId();
        try {
            Bundle parameters = new Bundle();
            parameters.putString("igg_id", iggId);
            parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, content_id);
            FBLogger.logEvent("Purchase Canceled", value, parameters);
            Log.v("fbevent", "FB Event PurchaseFailed + " + iggId + "," + content_id);
        } catch (Exception e) {
            e.printStackTrace();
            Log.v("fbevent", "FB Event PurchaseFailed error: + " + iggId + "," + content_id);
        }
    }

    /**
     * Monitor user spent
     */
    public static void FBlogSpentCreditsEvent(String level, String gold) {
        String iggId = IGGAccountSession.currentSession.getIGGId();
        try {
            // A null or empty gold skips the event silently. Otherwise gold is sent both as a
            // string parameter and, parsed, as the value to sum.
            if (gold != null && !gold.isEmpty()) {
                Bundle fbParams = new Bundle();
                fbParams.putString("igg_id", iggId);
                fbParams.putString("castle_level", level);
                fbParams.putString("gold", gold);
                double value = Double.parseDouble(gold);
                FBLogger.logEvent(AppEventsConstants.EVENT_NAME_SPENT_CREDITS, value, fbParams);
                Log.v("fbevent", "FB Event SpentCredit + " + level + "," + gold);
            }
        } catch (Exception e) {
            Log.v("fbevent", "FB Event SpentCredit error: +" + level + "," + gold);
        }
    }

    /**
     * Same shape as FBlogInitiatedCheckoutEvent, but for the viewed-content event; the failure log
     * also includes the raw value.
     */
    public static void FBlogViewedContentEvent(String content_id, String value) {
        String iggId = IGGAccountSession.currentSession.getIGGId();
        try {
            if (content_id.isEmpty()) {
                return;
            }
            Bundle fbParams = new Bundle();
            fbParams.putString("igg_id", iggId);
            fbParams.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, content_id);
            double temp_value = Double.parseDouble(value);
            FBLogger.logEvent(AppEventsConstants.EVENT_NAME_VIEWED_CONTENT, temp_value, fbParams);
            Log.v("fbevent", "FB Event content view + " + iggId + "," + content_id);
        } catch (Exception e) {
            Log.v("fbevent", "FB Event content view: + " + iggId + "," + content_id + "," + value);
        }
    }

    /**
     * Count user completion tutorial
     */
    public static void FBlogCompletedTutorialEvent(String stepId) {
        // Sends tutorial completion with no value to sum, and puts stepId in the parameters
        // unchanged.
        String iggId = IGGAccountSession.currentSession.getIGGId();
        try {
            Bundle fbParams = new Bundle();
            fbParams.putString("igg_id", iggId);
            fbParams.putString("step_id", stepId);
            FBLogger.logEvent(AppEventsConstants.EVENT_NAME_TUTORIAL_COMPLETION, fbParams);
            Log.v("fbevent", "FB Event CompletedTutorial + " + iggId + "," + stepId);
        } catch (Exception e) {
            Log.v("fbevent", "FB Event CompletedTutorial error: + " + iggId + "," + stepId);
        }
    }

    /** 当角色等级提升
     * @param level 角色等级
     */
    public static void FBlogAchievedLevelEvent(String level) {
        // level is sent under castle_level, the same key that FBlogSpentCreditsEvent uses.
        String iggId = IGGAccountSession.currentSession.getIGGId();
        try {
            Bundle fbParams = new Bundle();
            fbParams.putString("igg_id", iggId);
            fbParams.putString("castle_level", level);
            FBLogger.logEvent(AppEventsConstants.EVENT_NAME_ACHIEVED_LEVEL, fbParams);
            Log.v("fbevent", "FB Event AchievedLevelEvent + " + iggId + "," + level);
        } catch (Exception e) {
            Log.v("fbevent", "FB Event AchievedLevelEvent error: + " + iggId);
        }
    }

    /** 第一次完成用户注册时调用
     */
    public static void FBlogCompletedRegistrationEvent() {
        // The flag is set before logging, so the registration event is attempted only while the
        // flag is unset, even if logging throws.
        LocalStorage localStorage = new LocalStorage(IGGSDK.sharedInstance().getApplication(), "bm_fb_event_file");
        boolean registrationLogged = localStorage.readBoolean("fb_mobile_complete_registration");
        if (registrationLogged == false) {
            localStorage.writeBoolean("fb_mobile_complete_registration", true);
            String iggId = IGGAccountSession.currentSession.getIGGId();
            try {
                Bundle fbParams = new Bundle();
                fbParams.putString("igg_id", iggId);
                FBLogger.logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION, fbParams);
                Log.v("fbevent", "FB Event CompletedRegistration + " + iggId);
            } catch (Exception e) {
                Log.v("fbevent", "FB Event CompletedRegistration error: + " + iggId);
            }
        }
    }
}
