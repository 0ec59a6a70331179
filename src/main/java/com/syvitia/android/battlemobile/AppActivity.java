/*
 * Glue between a Cocos2d-x game and several Android SDKs. onCreate stores static references and
 * keeps the screen on, then asks for runtime permissions; initProcess runs only once they are
 * granted, or directly below API 23. initProcess chooses a language game id, configures the shared
 * IGGSDK with a GameDelegate, and starts AppsFlyer, Facebook, CRM and crash handling. The static
 * methods take an integer callback handle and reply with a JSON string through
 * Cocos2dxLuaJavaBridge, mostly via callBackLua on the GL thread. They depend on the static
 * activity set in onCreate, and the payment calls also need initProductHelper first.
 */
package com.syvitia.android.battlemobile;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.syvitia.android.battlemobile.push.ActionBroad;
import com.syvitia.android.battlemobile.push.LocalPush;
import com.syvitia.android.battlemobile.tool.CrashHandler;
import com.syvitia.android.battlemobile.tool.Downloader;
import com.syvitia.android.battlemobile.tool.ShortCutUtil;
import com.syvitia.android.battlemobile.tool.ViewUtil;
import com.syvitia.android.battlemobile.tool.util;
import com.syvitia.crm.DefaultIGGCRMDelegate;
import com.syvitia.crm.IGGCRM;
import com.syvitia.crm.IGGCRMSence;
import com.syvitia.crm.IGGSence;
import com.syvitia.crm.module.Constant;
import com.syvitia.crm.module.IGGContainerActivity;
import com.syvitia.sdk.IGGGameDelegate;
import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.IGGURLBundle;
import com.syvitia.sdk.account.IGGAccountSession;
import com.syvitia.sdk.bean.IGGCharacter;
import com.syvitia.sdk.bean.PushCommonMessageInfo;
import com.syvitia.sdk.bean.IGGServerInfo;
import com.syvitia.sdk.push.IGGGCMPushNotification;
import com.syvitia.sdk.push.IGGMessageMarker;
import com.syvitia.sdk.push.IGGNotificationMessageCenter;
import com.syvitia.sdk.push.IGGPushNotification;
import com.syvitia.util.LocalStorage;
import com.lorbevio.sdk.PopApi;
import com.lorbevio.sdk.facebook.Facebook;
import com.lorbevio.sdk.facebook.FacebookInviteListener;
import com.lorbevio.sdk.facebook.FacebookShareListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class AppActivity extends Cocos2dxActivity implements View.OnClickListener{

    /**
     * Language key chosen by initGameLanguage, such as "fr"; it stays "" until that method has
     * run, and getLanguageName returns it as is.
     */
    private static String Game_Languae_name="";
    private static String m_iggID = "";
    /**
     * Push object taken from IGGPushNotification.sharedInstance() in registerGcm and again in
     * unregisterGcm.
     */
    IGGGCMPushNotification notification;
    /**
     * Set in onCreate. Most static methods call through it, so calling them before onCreate throws
     * NullPointerException.
     */
    private static AppActivity activity;
    /**
     * Game id chosen by initGameLanguage. appsflyerInit sends it as the customer id, so language
     * selection must run first.
     */
    private static String Game_Languae_id = "";
    /**
     * Stays null until initProductHelper runs. getIggPrice and iggPay dereference it without a
     * check; onActivityResult does check it.
     */
    private static ProductHelper productHelper;
    /**
     * Becomes true only when registerGcm finds push supported, and unregisterGcm does nothing
     * while it is false.
     */
    private boolean _bRegisterGcm = false;
    /**
     * The same object as activity, kept as a Context for startActivity calls and for the files
     * directory.
     */
    private static Context gameContext;

    private static String emailSelected;
    /**
     * Holds the dialog from showProgressDialog. cancelProgressDialog sets it back to null, so a
     * second cancel does nothing.
     */
    private ProgressDialog progressDialog = null;
    /**
     * Empty until setGameServerId runs. GameDelegate reads it on every call and parses it as an
     * integer.
     */
    private String server_id = "";
    /**
     * Message text for showProgressDialog, loaded from resources in onCreate.
     */
    private static String submitting_settings;

    private boolean paymentReady = false;

    public View decorView;
    private static View currentView;


    private static int lastKeyboardHeight;
    private static int isCloseKeyBoardHeightNotice =0;

    /**
     * The device's Wi-Fi address, as getLocalIpAddress last found it.
     */
    static String hostIPAdress ="0.0.0.0";
    static String KeyboardHeightChangeFun;

    /**
     * onCreate fills only one of these two clipboard fields, chosen by SDK_INT > 11.
     * copyTextToClipboard applies the same test, so it always uses the field that was set.
     */
    public static android.text.ClipboardManager textClipborad;
    public static ClipboardManager myClipboard;
    public static ClipData myClip;

    /**
     * Starts the SDK with fixed values rather than with Game_Languae_id. The id here equals the
     * "en" entry and the fallback in initGameLanguage.
     */
    private void initIGGSDK() {
        String gameId = "1056019902";
        String secretKey = "YOUR_IGG_SECRET_KEY";
        int idc = 0;

        initIGGSDKByGameid(gameId, secretKey, idc);
    }
    /**
     * Configures the shared IGGSDK singleton. The delegate, ids and keys are set first, the secret
     * key also serves as the enhanced key, and initialize runs last with an InitFinish listener.
     */
    public void initIGGSDKByGameid(String gameId, String secretKey, int idc) {
        IGGSDK sdk = IGGSDK.sharedInstance();
        sdk.setGameDelegate(new GameDelegate());
        sdk.setFamily(IGGSDKConstant.IGGFamily.IGG);
        sdk.setGameId(gameId);
        sdk.setSecretKey(secretKey);
        sdk.setEnhancedSecretKey(secretKey);
        sdk.setPaymentKey("YOUR_PAYMENT_PUBLIC_KEY");
        sdk.setGCMSenderId("YOUR_GCM_SENDER_ID");
        sdk.setPushMessageCustomHandle(this.getApplication(), false);

        sdk.setRegionalCenter(IGGSDKConstant.IGGIDC.SND);
        sdk.setDataCenter(IGGSDKConstant.IGGIDC.SND);


        sdk.setChinaMainland(false);
        sdk.setUseExternalStorage(true);
        sdk.setApplication(getApplication());
        // Stays last so every setter above is applied before initialization starts.
        sdk.initialize(new InitFinish());

    }
    /**
     * server_id must hold a decimal integer, since getServerInfo passes it to Integer.parseInt.
     */
    public void setGameServerId(String server_id) {
        this.server_id = server_id;
        Log.i("iggsdk", "sid:" + server_id);
        // Installs a fresh GameDelegate. Because it is an inner class, it reads server_id from
        // this activity at call time, so the value stored above is what the SDK receives.
        IGGSDK sdk = IGGSDK.sharedInstance();
        IGGGameDelegate delegate = new GameDelegate();
        sdk.setGameDelegate(delegate);
    }

    /**
     * A null id is ignored; any other value goes to setGameServerId on the activity set in
     * onCreate.
     */
    public static void setCharacterServerId(final String serverId) {


        if (serverId != null) {
            activity.setGameServerId(serverId);
        }
    }

    /**
     * Changes only the game id and keys on the already initialized SDK; idc is only logged.
     * livechatURL and paymentLivechatURL read the new game id afterwards.
     */
    public static void setLanguageConfig(String gameId, String secretKey, int idc){
        Log.i("setLanguageConfig","gameid:"+gameId+" key:"+secretKey+" idc:"+String.valueOf(idc));
        IGGSDK sdk = IGGSDK.sharedInstance();
        sdk.setGameId(gameId);
        sdk.setSecretKey(secretKey);
        sdk.setEnhancedSecretKey(secretKey);
    }


    /**
     * Requires IGGAccountSession.currentSession to be set, because its IGG id is read when push is
     * supported. The listener only logs, and it is registered only when the notification config
     * reports custom handling for this application.
     */
    public void registerGcm() {

        if (IGGPushNotification.getCurrent().isSupported()) {
            _bRegisterGcm = true;
            notification = (IGGGCMPushNotification) IGGPushNotification.sharedInstance();
            notification.initialize(IGGAccountSession.currentSession.getIGGId());
        }

        //Set Custom handler
        IGGNotificationMessageCenter.IGGPushMesageListener listener = new IGGNotificationMessageCenter.IGGPushMesageListener() {
            @Override
            public void handleMessage(PushCommonMessageInfo iggPushCommonMessageInfo, String message) {
                Log.i("IGGGCMPushNotification", "可以自定义处理推送消息:" + message);
            }
        };
        if (IGGNotificationMessageCenter.sharedInstance().getConfig().isCustomHandle(getApplication())) {
            IGGNotificationMessageCenter.sharedInstance().addPushMessageLister(IGGSDKConstant.PushMessageBusinessType.SDK, listener);
        }

    }

    /**
     * Initializes with the current session's IGG id before uninitializing, so a session must exist
     * here as well.
     */
    public void unregisterGcm() {
        if (_bRegisterGcm) {
            notification = (IGGGCMPushNotification) IGGPushNotification.sharedInstance();
            notification.initialize(IGGAccountSession.currentSession.getIGGId());
            notification.uninitialize();
        }
    }


    /**
     * Inner (non-static) class, so each call reads the activity's current server_id; until one is
     * set the server info has no id. The character returned always has empty fields.
     */
    public class GameDelegate implements IGGGameDelegate{

        @Override
        public IGGServerInfo getServerInfo() {
            // For example, server_id "12" gives server id 12; "" leaves the id unset; "abc" throws
            // NumberFormatException from parseInt.
            IGGServerInfo serverInfo = new IGGServerInfo();
            Log.i("iggsdk", "server_id:" + server_id);
            if (server_id.length() > 0) {
                serverInfo.setServerId(Integer.parseInt(server_id));
            }
            return serverInfo;
        }

        @Override
        public IGGCharacter getCharacter() {
            IGGCharacter character = new IGGCharacter();
            character.setCharId("");
            character.setCharName("");
            character.setLevel("");
            return character;
        }

        @Override
        public Map<String, String> getCustomInfo() {
            return null;
        }
    }

    /**
     * 用于cocos2dx回调
     * @param data
     */

    public void callBackLua(final int callbackfun, final  JSONObject data) {
        // queueEvent runs the callback on the GL thread, so this can be called from any thread.
        // data is serialized only when the runnable runs, so changes made to it before then are
        // included.
        Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
            @Override
            public void run() {
                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(callbackfun, data.toString());
            }
        });
    }

    /**
     * Same as callBackLua, but the string goes to the callback unchanged.
     */
    public void callBackLuaByString(final int callbackfun, final  String str) {
        Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
            @Override
            public void run() {
                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(callbackfun, str);
            }
        });
    }

    /**
     * Sends {"error": errorCode}; for example errorCode 0 becomes {"error":0}. If put fails, an
     * empty object {} is sent.
     */
    public void callBackState(int callbackFun, int errorCode) {
        JSONObject json = new JSONObject();
        try {
            json.put("error", errorCode);
        } catch (Exception e) {

        }
        callBackLua(callbackFun, json);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i("iggsdk", "onCreate");
        super.onCreate(savedInstanceState);

        // Above API 11 the content ClipboardManager is used; at 11 or lower, the older text
        // ClipboardManager.
        if (android.os.Build.VERSION.SDK_INT > 11) {
            myClipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);

        } else {
            textClipborad = (android.text.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        }

        //set the full context
        util.context = this;
        // The static references are set before requestPermission, because initProcess, which it
        // may call right away, uses them.
        activity = this;
        gameContext = this;
        submitting_settings = getString(R.string.submitting_settings);
        // 最简单的屏幕常亮的代码
        getWindow().setFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Either initializes right away or leaves it to onRequestPermissionsResult once the user
        // answers the dialog.
        requestPermission();


    }

    /**
     * Order matters: the helper contexts come first, and initGameLanguage precedes appsflyerInit,
     * which reads Game_Languae_id. It runs only on the paths where every permission is granted, so
     * after a denial none of these SDKs is set up.
     */
    private void initProcess() {
        LocalPush.setContext(activity);
        ActionBroad.setContext(activity);
        ViewUtil.setContext(activity);
        initGameLanguage();
        initIGGSDK();
        appsflyerInit();
        Log.i("iggsdk", "初始化Facebook SDK");
        PopApi.sharedInstance().init(this, "com.syvitia.android.battlemobile");
        FacebookSdk.sdkInitialize(getApplicationContext());//初始化SDK
        Facebook.init(this, "com.syvitia.android.battlemobile");
        AccountHelper.init(this);
        IGGCRM.init(this, new DefaultIGGCRMDelegate());
        ShortCutUtil.isCreateShortCut(this,AppActivity.class);
        // 初始化自动收集异常信息
        CrashHandler.init(this, true);
        Log.i("iggsdk:","sdk inited");
    }

    /**
     * Below API 23 initialization is immediate. Otherwise only the four permissions not yet
     * granted are requested; if all four are already granted, initialization also happens at once.
     */
    private void requestPermission() {


        int currentapiVersion = 0;
        try {
            currentapiVersion = android.os.Build.VERSION.SDK_INT;
        } catch (NumberFormatException e) {}
        if (currentapiVersion < 23) {
            initProcess();
        } else {
            List<String> permissionsList = new ArrayList<String>();
            String[] permissions;
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                permissionsList.add(Manifest.permission.READ_PHONE_STATE);
            }
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED) {
                permissionsList.add(Manifest.permission.GET_ACCOUNTS);
            }
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissionsList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissionsList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            if (!permissionsList.isEmpty()) {
                permissions = permissionsList.toArray(new String[permissionsList.size()]);
                // The request code must match PERMISSION_REQUESTCODE, which
                // onRequestPermissionsResult checks before it initializes.
                ActivityCompat.requestPermissions(this, permissions, PERMISSION_REQUESTCODE);

            } else {
                initProcess();
            }

        }


    }
    /**
     * Shared by requestPermissions and onRequestPermissionsResult to recognize this request.
     */
    private final int PERMISSION_REQUESTCODE = 10;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // all requested permissions must be granted before initializing
        if (requestCode == PERMISSION_REQUESTCODE && grantResults.length > 0) {
            for (int i = 0; i < grantResults.length; i ++) {
                int grantResult = grantResults[i];
                String permission = permissions[i];
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    //权限不足
                    Toast.makeText(AppActivity.this,"please open permission",Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            initProcess();
        }
    }

    //initial game multi-languge support
    public void initGameLanguage(){


        Map<String, String> gamelanguage = new HashMap<String, String>();
        gamelanguage.put("en", "1056019902");
        gamelanguage.put("tw", "1056029902");
        gamelanguage.put("fr", "1056069902");
        gamelanguage.put("ru", "1056079902");
        gamelanguage.put("es", "1056099902");
        String gamegid = "";
        LocalStorage localstorage = new LocalStorage(activity, "igg_last_game_id");
        String gid = localstorage.readString("gameid");

        // Only an exact match against one of the five values selects a language; a saved id that
        // is not in the map falls through to the default below.
        if (gid.length() > 0) {
            Iterator iter = gamelanguage.keySet().iterator();
            while (iter.hasNext()) {
                String key = (String) iter.next();
                String val = gamelanguage.get(key);
                if(gid.equals(val)) {
                    gamegid = val;
                    Game_Languae_name = key;
                    break;
                }
            }
        } else {
            String mylan = Locale.getDefault().getLanguage();

            String country = Locale.getDefault().getCountry();

            Log.i("国家lan:",mylan);
            Log.i("国家country:",country);

            // The country checks come after the language, so zh with TW maps to "tw". With CN it
            // maps to "cn", which has no entry, so it ends at the default.
            if (country.equals("TW")) {
                mylan = "tw";
            }
            if (country.equals("CN")) {
                mylan = "cn";
            }

            Iterator iter = gamelanguage.keySet().iterator();
            while (iter.hasNext()) {
                String key = (String) iter.next();
                String val = gamelanguage.get(key);
                // For example, fr_FR gives "fr" and its id; de_DE finds no key and leaves gamegid
                // empty.
                if (mylan.equals(key)) {
                    gamegid = val;
                    Game_Languae_name = key;
                    break;
                }
            }

        }
        // An empty gamegid means nothing matched, so both the id and the name are reset to the
        // "en" pair together.
        if (gamegid.length() > 0) {
            Game_Languae_id = gamegid;
        } else {
            Game_Languae_id = "1056019902";
            Game_Languae_name = "en";
        }

        Log.i("iggsdk","game_id:"+Game_Languae_id+" name:"+Game_Languae_name);


    }

    public static String getLanguageName(){
        Log.i("iggsdk","获取语言"+Game_Languae_name);
        return  Game_Languae_name;
    }

    /**
     * The customer user id is a JSON string such as {"g_id":"<id>"}. If building it fails, an
     * empty string is used instead.
     */
    public void appsflyerInit(){
        Log.i("iggsdk", "AppsFlyer 初始化");
        JSONObject json = new JSONObject();
        String customer_id = "";
        try {
            json.put("g_id", Game_Languae_id);
            customer_id = json.toString();
        } catch (Exception e) {
            e.printStackTrace();
            customer_id = "";
        }
        AppsFlyerLib.getInstance().setCustomerUserId(customer_id);
        AppsFlyerLib.getInstance().startTracking(this.getApplication(), "YOUR_APPSFLYER_DEV_KEY");

    }

    /**
     * Only the game id that equals the "en" entry gets the live chat URL; every other id,
     * including one set by setLanguageConfig, gets the service URL.
     */
    public static String livechatURL() {
        IGGURLBundle iggurlBundle = IGGURLBundle.sharedInstance();
        String gameId = IGGSDK.sharedInstance().getGameId();
        if (gameId.equals("1056019902")) {
            return iggurlBundle.livechatURL();
        } else {
            return iggurlBundle.serviceURL();
        }
    }

    /**
     * Uses the same game id test as livechatURL, but returns the payment live chat URL for the
     * matching id.
     */
    public static String paymentLivechatURL() {
        IGGURLBundle iggurlBundle = IGGURLBundle.sharedInstance();
        String gameId = IGGSDK.sharedInstance().getGameId();
        if (gameId.equals("1056019902")) {
            return iggurlBundle.paymentLivechatURL();
        } else {
            return iggurlBundle.serviceURL();
        }
    }

    public static String forumURL() {
        return IGGURLBundle.sharedInstance().forumURL();
    }

    public static String serviceURL() {
        return IGGURLBundle.sharedInstance().serviceURL();
    }

    public static void getGameConfig(int callbackId) {

        AccountHelper.getGameServerConfig(callbackId);
    }
    /**
     * Hands the event to AccountHelper on the UI thread, so it can be called from the GL thread.
     */
    public static void appflyerSendEvent(final String EventName) {
        Log.i("iggsdk", "appflyerSendEvent");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AccountHelper.appflyerSendEvent(EventName);
            }
        });
    }

    public static void appsflyerSendSignUp() {
        Log.i("iggsdk","invoke appsflyerSendSignUp");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AccountHelper.appflyerSend();
            }
        });
    }
    public static void login(int callbackId) {
        AccountHelper.autoLogin(callbackId);

    }
    public static void IGGAccountSessionReCreate(int callbackid){
        // Makes a guest session with empty credentials the current one, then reports "1" to Lua.
        IGGAccountSession.currentSession = IGGAccountSession.quickCreate(IGGSDKConstant.IGGLoginType.GUEST, "", "", false, "", "", "");
        activity.callBackLuaByString(callbackid, "1");
    }

    /**
     * Passes all four arguments to AccountHelper unchanged; the reply goes to calbackid from
     * there.
     */
    public static  void  switchLanguage(String gameId,String secretKey,int idc,int calbackid){
        Log.i("iggsdk","enter switchLanguage method");
        AccountHelper.switchLanguage(gameId,secretKey,idc,calbackid);
     }
    public static void  getGoogleEmails(int callbackid){
        Log.i("iggsdk","getGoogleEmails");
        AccountHelper.getGoogleEmails(callbackid);
    }
    public static  void bindGoogleAccount(int callbackid){
        Log.i("iggsdk","bindGoogleAccount");
        AccountHelper.bindToGooglePlay(callbackid);
    }
    public static  void bindFackbookAccount(int callbackid){
        Log.i("iggsdk","bindFackbookAccount");
        AccountHelper.bindToFacebook(callbackid);
    }

    /**
     * Like the other fb* event methods below, this posts to the UI thread and forwards its
     * arguments to AccountHelper unchanged.
     */
    public static void fbInitiatedCheckoutEvent(final String productId,final String Price)
    {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AccountHelper.FBlogInitiatedCheckoutEvent(productId,Price);
            }
        });

    }

    public static void fbPurchaseEvent(final String productId,final String Price)
    {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AccountHelper.FBlogPurchaseEvent(productId,Price);
            }
        });

    }
    public static void fbPurchaseFailedEvent(final String productId,final int result)
    {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AccountHelper.FBlogPurchaseFailedEvent(productId,result);
            }
        });

    }
    public static void fbSpentCreditsEvent(final String castleLevel,final String gold)
    {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AccountHelper.FBlogSpentCreditsEvent(castleLevel,gold);
            }
        });

    }

    public static void fbCompletedTutorialEvent(final String step)
    {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AccountHelper.FBlogCompletedTutorialEvent(step);
            }
        });

    }
    public static void fbAchievedLevelEvent(final String castleLevel)
    {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AccountHelper.FBlogAchievedLevelEvent(castleLevel);
            }
        });

    }
    public static void fbCompletedRegistrationEvent()
    {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AccountHelper.FBlogCompletedRegistrationEvent();
            }
        });

    }
    public static void fbViewedContentEvent(final String productId,final String price)
    {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AccountHelper.FBlogViewedContentEvent(productId,price);
            }
        });

    }
    public static void loginByGmail(int callbackid){
        AccountHelper.loginByGmail(callbackid);
    }

    public static  void loginByFacebook(int callbackid){
        AccountHelper.loginByFaceBook(callbackid);
    }
    public static void loginByDeviceInfo(int callbackid){
        AccountHelper.loginByDeviceInfo(callbackid);

    }
    /**
     * Must run before getIggPrice or iggPay, since both use productHelper without a null check.
     */
    public static void initProductHelper(){
        productHelper = ProductHelper.init(activity);
        productHelper.ResetIGGID();
    }


    /**
     * Unlike iggPay, this calls the helper on the calling thread without posting to the UI thread.
     */
    public static void getIggPrice(int callbackId) {
        productHelper.getProductInfo(callbackId);

    }

    public static void iggPay(final String serverId, final String productId, final int callbackId) {

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // buyProduct takes productId before serverId, the reverse of this method's
                // parameter order.
                productHelper.buyProduct(productId,serverId,callbackId);
            }
        });

    }

    /**
     * Replies {"RegisterId": value} through getInstance(), which is the same activity stored by
     * onCreate.
     */
    public static void getDeviceRegisterId(int callbackid){
        Log.e("IGGSDK", "FISRST IGGSDK.sharedInstance().getDeviceRegisterId():" + IGGSDK.sharedInstance().getDeviceRegisterId());
        JSONObject json = new JSONObject();
        try {
            json.put("RegisterId", IGGSDK.sharedInstance().getDeviceRegisterId());
        } catch (Exception e) {
            e.printStackTrace();
        }
        AppActivity.getInstance().callBackLua(callbackid, json);
    }

    public static void showFAQsWithHelpShift(int callbackId) {
        Log.i("iggsdk", "showFAQsWithHelpShift");
        // The CRM scene is opened from a runnable on the GL thread, not the UI thread. Its
        // delegate supplies the server id from the global CRM delegate, null for the other
        // strings, and -1 for the ticket way.
        AppActivity.activity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                new IGGCRMSence(activity, new IGGSence.IGGCRMSenceDelegate() {
                    @Override
                    public String getServerId() {
                        return IGGCRM.getIGGCRMDelegate().getServerId();
                    }

                    @Override
                    public String getTicketId() {
                        return null;
                    }

                    @Override
                    public Constant.VIPType getVipType() {
                        return null;
                    }

                    @Override
                    public int getGotoTicketWay() {
                        return -1;
                    }

                    @Override
                    public String getCategorySence() {
                        return null;
                    }
                }, IGGContainerActivity.FAQ_ENTRANCE).open();
            }
        });
    }


    /**
     * Builds a VIEW intent from the parsed URL on the UI thread and starts it from gameContext.
     */
    public static void openBrowser(final String url) {
        Log.d("iggsdk", "打开浏览器：" + url);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                gameContext.startActivity(intent);
            }
        });
    }

    /**
     * The callback is stored with Facebook before login starts, so the login result can reach it;
     * the result arrives through onActivityResult.
     */
    public static void fbLogin(int callbackId) {
        Log.i("iggsdk", "fbLogin");
        Facebook.setLuacallback(callbackId);
        Facebook.login(gameContext);
    }

    /**
     * Logs out of the current Facebook account first, then starts a new login that reports to
     * callbackId.
     */
    public static void switchFbAccount(int callbackId) {
        Log.i("iggsdk", "facebook switchFbAccount");
        Facebook.fbLogout();
        Facebook.setLuacallback(callbackId);
        Facebook.login(gameContext);
    }


    public static void facebookShare(String title, String comment, String url, final String path, final int callbackfun) {
        Facebook.showShare(title, comment, url, path, new FacebookShareListener() {
            @Override
            public void onFacebookShareFinished(Boolean success) {
                JSONObject json = new JSONObject();
                try {
                    // Lua gets "1" only when success is true; anything else reports "0", on the
                    // GL thread whatever thread the listener uses.
                    if (success == true) {
                        json.put("result", "1");
                    } else {
                        json.put("result", "0");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Log.i("iggsdk", "分享返回：" + json.toString());
                activity.callBackLua(callbackfun, json);
            }
        });

    }

    /**
     * Without publish permission it replies {"result":"0"} at once. That reply goes straight
     * through the bridge on the calling thread, not queued like callBackLua.
     */
    public static void facebookShare2(final String title, final String comment, final String url, final String path, final int callbackfun) {
        if (Facebook.hasPublishPermission()) {
            facebookShare(title, comment, url, path, callbackfun);
        } else {
            JSONObject json = new JSONObject();
            try {
                json.put("result", "0");
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.i("iggsdk", "分享返回：未登录facebook 或者 没发帖权限");
            Cocos2dxLuaJavaBridge.callLuaFunctionWithString(callbackfun, json.toString());
        }
    }

    /**
     * Uses the same steps as fbLogin: store the callback, then start the Facebook login.
     */
    public static void bindFbAccount(int callbackId) {
        Log.i("iggsdk", "bindFbAccount");
        Facebook.setLuacallback(callbackId);
        Facebook.login(gameContext);
    }

    /**
     * Always reports {"result":"1"} after logout, directly on the calling thread.
     */
    public static void unbindFbAccount(int callbackId) {
        Log.i("iggsdk", "unbindFbAccount");
        Facebook.fbLogout();

        JSONObject json = new JSONObject();
        try {
            json.put("result", "1");
        } catch (Exception e) {
            e.printStackTrace();
        }
        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(callbackId, json.toString());
    }

    public static void inviteFriends(final int callbackfun) {
        Log.d("iggsdk", "inviteFriends");
        Facebook.showInvite(new FacebookInviteListener() {
            @Override
            public void onFacebookInviteFinished(Boolean success) {
                JSONObject json = new JSONObject();
                try {
                    if (success == true) {
                        json.put("result", "1");
                    } else {
                        json.put("result", "0");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Log.i("iggsdk", "邀请返回：" + json.toString());
                activity.callBackLua(callbackfun, json);
            }
        });
    }

    /**
     * Runs on a new thread. The first request only supplies a Location header, and the image is
     * then fetched from that address and written under name in the app files directory. Lua hears
     * back only on success; an IOException, including a missing Location that makes a null URL, is
     * logged and no callback is sent.
     */
    private static void loadFbImage(final String url, final String name, final int callbackId) throws Exception {
        Log.i("iggsdk", "----------loadFbImage-------------");

        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection con = null;
                try {
                    URL urlNew = new URL(url);
                    con = (HttpURLConnection) urlNew.openConnection();
                    // The first request has 30-second connect and read timeouts; the second
                    // request below sets only a 5-second connect timeout.
                    con.setConnectTimeout(30000);
                    con.setReadTimeout(30000);
                    con.setRequestProperty("User-Agent", "IE6");
                    con.setInstanceFollowRedirects(true);

                    int responseCode = con.getResponseCode();

                    // The image address comes from this header, not from the response body.
                    String location = con.getHeaderField("Location");
                    Log.d("iggsdk", "\r\nredirect to \r\n" + location);

                    //read the remote image
                    URL httpUrl = new URL(location);
                    HttpURLConnection conn = (HttpURLConnection) httpUrl.openConnection();
                    conn.setRequestMethod("GET");
                    conn.setConnectTimeout(5000);
                    //得到输入流
                    InputStream inputStream = conn.getInputStream();
                    //获取自己数组
                    byte[] imgdata = null;
                    try {
                        imgdata = readInputStream(inputStream);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    String rootPath = gameContext.getFilesDir().getPath();
                    Log.d("iggsdk", "FilesDir=" + rootPath);

                    // Writing to an existing name replaces that file's contents.
                    File file = new File(rootPath + "/" + name);
                    Log.d("iggsdk", "absolutePath=" + file.getAbsolutePath());
                    FileOutputStream fos = new FileOutputStream(file);
                    fos.write(imgdata);
                    fos.close();

                    JSONObject json = new JSONObject();
                    try {
                        json.put("result", "1");
                    } catch (JSONException e) {

                        e.printStackTrace();
                    }

                    Log.i("iggsdk", "load img success ");
                    activity.callBackLua(callbackId, json);
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // Only the first connection is disconnected here; the second stream is closed
                    // by readInputStream.
                    if (con != null) {
                        con.disconnect();
                    }
                }
            }

        }).start();
    }

    /**
     * Copies the stream in chunks of at most 1024 bytes until read returns -1, then closes it. A
     * 2500-byte stream might arrive as 1024, 1024 and 452 bytes and returns all 2500.
     */
    public static byte[] readInputStream(InputStream inputStream) throws Exception {
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = 0;
        while ((len = inputStream.read(buffer)) != -1) {
            bout.write(buffer, 0, len);
        }
        inputStream.close();

        return bout.toByteArray();
    }

    @Override
    public void onClick(View v) {

    }


    /**
     * Starts a new AppActivity with CLEAR_TOP and then kills the current process as soon as
     * startActivity returns.
     */
    public static void restartApplication() {
        Intent i = new Intent(activity, AppActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        gameContext.startActivity(i);
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    public static void copyTextToClipboard(String content){
        Log.d("iggsdk", "复制剪贴板");
        Log.i("iggsdk",content);
        if (android.os.Build.VERSION.SDK_INT > 11) {

            // The clip label is "text" and the content is plain text.
            myClip = ClipData.newPlainText("text", content);
            myClipboard.setPrimaryClip(myClip);
        } else {
            textClipborad.setText(content);
        }
    }

    public static void setEditBoxButtonText(final String btnStr) {

    }

    /**
     * Returns true only for an active Wi-Fi or Ethernet network, so mobile data gives false.
     * TYPE_ETHERNET is read by reflection, and if the field is missing only Wi-Fi counts.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager cm =  (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
        if (cm!=null) {
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();//这里需要联网权限
            ArrayList TYPES = new ArrayList<Integer>();
            TYPES.add(ConnectivityManager.TYPE_WIFI);
            try {
                int TYPE_ETHERNET = (int) ConnectivityManager.class.getDeclaredField("TYPE_ETHERNET").get(null);
                TYPES.add(TYPE_ETHERNET);
            } catch (NoSuchFieldException e) {
                // ignore
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }


            if( networkInfo!=null && TYPES.contains(networkInfo.getType())){

                //网络连接
                return true;
            }
        }

        return false;
    }

    public String getHostIpAddress(){
        WifiManager wifiManager =
                (WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        int ipAddress = wifiManager.getConnectionInfo().getIpAddress();
        return (ipAddress & 0xFF ) + "." +
                ((ipAddress >> 8 ) & 0xFF) + "." +
                ((ipAddress >> 16 ) & 0xFF) + "." +
                ( ipAddress >> 24 & 0xFF) ;
    }
    /**
     * Refreshes the cached hostIPAdress each time and returns the new value.
     */
    public static String getLocalIpAddress(){
        hostIPAdress = activity.getHostIpAddress();
        return hostIPAdress;
    }

    /**
     * Keeps the dialog so cancelProgressDialog can dismiss it. The title is empty and the message
     * is the text loaded in onCreate.
     */
    public void showProgressDialog() {
        progressDialog = ProgressDialog.show(activity, "", submitting_settings, false);
    }

    public void cancelProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Despite its name, this only writes the text to the log; nothing is shown on screen.
     */
    public void showToast(String text) {
        Log.i("iggsdk", text);
    }

    /**
     * Returns null until onCreate has run.
     */
    public static AppActivity getInstance() {
        return activity;
    }

    private static native boolean nativeIsLandScape();

    private static native boolean nativeIsDebug();

    @Override
    protected void onPause() {
        Log.i("iggsdk:onPause","onPause");

        super.onPause();
        // Paired with activateApp in onResume, so the app-events session follows the activity's
        // foreground time.
        AppEventsLogger.deactivateApp(this);

    }

    @Override
    protected void onNewIntent(Intent intent) {

        super.onNewIntent(intent);
        // Replacing the stored intent lets the following onResume pass this newest intent to
        // IGGMessageMarker.
        setIntent(intent);
    }

    @Override
    protected void onResume() {
        Log.i("iggsdk", "onResume");
        super.onResume();
        // getIntent() returns the intent stored by onNewIntent, if there was one, so message state
        // updates follow the latest notification.
        IGGMessageMarker.onMessageUpdateState(this.getIntent());

        AppEventsLogger.activateApp(this);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("iggsdk", "onActivityResult..>" + requestCode + "," + resultCode + "," + data);
        // Each result goes to both the payment helper, once it exists, and the Facebook handler.
        if (productHelper != null) {
            productHelper.onActivityResult(requestCode,resultCode,data);
        }
        Facebook.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * A null url or name returns silently with no callback. The file goes to the app files
     * directory under name, and progress goes to task.Callback, which is the callbackId passed in.
     */
    public static void downloadFile(final String url,final String name, final int callbackId) {
        if (url == null || name == null) {
            return;
        }
        String path = getInstance().getFilesDir().getAbsolutePath() + "/" + name;

        Log.i("Download Information", "url:" + url + " " + name + "  save:" + path);

        Downloader.GetInstance().AddTask(url, path, callbackId, new Downloader.ICallBack() {
            @Override
            public void hand(Downloader.DownloadTask task) {
                JSONObject json = new JSONObject();
                try {
                    Log.i("Download Information", "url:" + task.DownloadSize + " " + task.TotalSize);
                    // Nothing is sent until both sizes are positive. For example, DownloadSize 512
                    // and TotalSize 2048 send {"downsize":512,"totalsize":2048,"state":...}.
                    if (task.DownloadSize > 0 && task.TotalSize > 0) {
                        json.put("downsize", task.DownloadSize);
                        json.put("totalsize", task.TotalSize);
                        json.put("state", task.State);
                        AppActivity.getInstance().callBackLua(task.Callback, json);
                    }
                } catch (JSONException e) {

                    e.printStackTrace();
                }

            }
        });

    }

    /**
     * Passed to initialize in initIGGSDKByGameid. finish only logs, and nothing in this class
     * waits for it.
     */
    public class InitFinish implements IGGSDK.IGGSDKinitFinishListener {
        @Override
        public void finish() {
            Log.i("InitFinish", "iggsdk 初始化完成");

        }
    }


}
