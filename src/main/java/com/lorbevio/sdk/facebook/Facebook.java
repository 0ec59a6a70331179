/*
 * Wraps the Facebook SDK for a Cocos2d-x Lua game: login that returns the user's id, name and
 * friends to a Lua function, app invites, and link shares. init must run first, after the SDK is
 * initialized; it stores the activity and creates the one CallbackManager that login, invite and
 * share dialogs all register with. The host activity's onActivityResult must forward results to
 * it. State is static and shared: the feed fields hold the latest share's arguments, and
 * preRequest and publishAsked link a share to the login it triggered. A share made without a token
 * or without publish permission is stored, marked pending, and replayed or failed by the login
 * callback.
 */
package com.lorbevio.sdk.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.Profile;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.applinks.AppLinkData;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.ShareApi;
import com.facebook.share.Sharer;
import com.facebook.share.internal.ShareInternalUtility;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.ShareDialog;
import com.syvitia.android.battlemobile.AppActivity;
import com.lorbevio.sdk.PopApi;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Facebook 登录、邀请与分享
 */
public class Facebook {
  /**
   * Activity saved by init and used to start both login rounds; it stays null if init returned
   * early.
   */
  private static Activity Facebook_context;
  private static FacebookInviteListener facebookInviteListener;
  private static ShareDialog shareDialog;
  private static FacebookShareListener facebookShareListener;
  private static boolean canPresentShareDialog;
  /**
   * Lua function handle that receives the login JSON; set it through setLuacallback before login
   * runs.
   */
  private static int luacallback;

  public static int feedType;

  /**
   * Arguments of the latest showShare, kept so reShowShare can repeat it after login; feedRef is
   * passed as the share's ref.
   */
  public static String feedName = "";
  public static String feedCaption = "";
  public static String feedLink = "";
  public static String feedRef = "";
  public static String feedLinkDesc = "";
  public static String feedPicURL = "";

  private static LoginManager loginManager;
  /**
   * 5 marks a share that is waiting for login or publish permission. It is cleared and the share
   * is replayed once login ends with publish permission, or fails when the login does or the
   * permission is declined.
   */
  public static int preRequest = 0;
  /**
   * Publish permission was asked for since the last fresh login, so a login that ends without it
   * was declined and is not asked again.
   */
  private static boolean publishAsked;

  public static void setLuacallback(int callback) {
    luacallback = callback;
  }

  /**
   * If the SDK is not initialized, nothing is set up: no activity, no callback manager, no invite
   * dialog.
   */
  public static void init(Context context, String packageName) {
    // SDK 未初始化则直接返回
    if (!FacebookSdk.isInitialized()) {
      return;
    }

    // The context must be an Activity, or this cast throws.
    Facebook_context = (Activity) context;
    AppEventsLogger.activateApp(context);

    // 使用此代码调用app链接处理程序
    AppLinkData.fetchDeferredAppLinkData(context, new AppLinkData.CompletionHandler() {
      @Override
      public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
        Log.d("facebook", "处理应用链接数据");
      }

    });

    // 获取签名的 hash Key
    try {
      // Computes a SHA-1 digest of each signing certificate and logs it in Base64 as the key hash;
      // any failure is only printed, and init goes on.
      PackageInfo info = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
      if (info != null && info.signatures != null) {
        for (Signature signature : info.signatures) {
          MessageDigest messageDigest = MessageDigest.getInstance("SHA");
          messageDigest.update(signature.toByteArray());
          Log.d("iggsdk:", "KeyHash:" + Base64.encodeToString(messageDigest.digest(), Base64.DEFAULT));
        }
      }
    } catch (NoSuchAlgorithmException e) {
      e.printStackTrace();
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    } catch (Exception e) {
      e.printStackTrace();
    }

    //**********************************************************FB登录*****************************************************************************
    callbackManager = CallbackManager.Factory.create();
    LoginManager.getInstance().registerCallback(callbackManager
            , new FacebookCallback<LoginResult>() {
              @Override
              public void onSuccess(LoginResult loginResult) {
                // 登录成功
                Log.d("iggsdk:", "fb登录成功");
                Log.d("iggsdk:", "uid:" + loginResult.getAccessToken().getUserId());

                // Login takes two rounds: read permissions first, then a second login for
                // publish_actions. This callback runs after each round, so the nickname lookup and
                // share replay happen once publish permission is held or was declined; a waiting
                // share fails when it was declined.
                if (!hasPublishPermission() && !publishAsked) {
                  // 请求发布权限
                  Log.d("iggsdk:", "请求发帖权限");
                  publishAsked = true;
                  List<String> permissionList = Arrays.asList(PERMISSION);
                  LoginManager.getInstance().logInWithPublishPermissions(Facebook_context,
                          permissionList);

                } else {
                  // Runs after the publish round, whether it was granted or declined, so Lua
                  // always gets the user data.
                  getFbNickNameAndCallLua();
                  Log.i("iggsdk:", "facebook Request:" + preRequest);
                  if (!hasPublishPermission()) {
                    failPendingShare();
                  } else if (preRequest == 5) {
                    preRequest = 0;
                    reShowShare();
                  }
                }
              }

              @Override
              public void onCancel() {
                // 登录取消
                Log.d("iggsdk:", "fb登录被取消");
                // Reports failure only when a share was waiting on this login; a plain login just
                // logs.
                failPendingShare();
              }

              @Override
              public void onError(FacebookException exception) {
                // 登录出错
                Log.d("iggsdk:", "fb登录出错了:" + exception);
                failPendingShare();
              }
            });

    // Each outcome reaches the listener last passed to showInvite: true on success, false on
    // cancel or error.
    FacebookCallback<AppInviteDialog.Result> appInviteCallback = new FacebookCallback<AppInviteDialog.Result>() {
      @Override
      public void onSuccess(AppInviteDialog.Result result) {
        Log.d("iggsdk:", "Invite Success!");
        Log.d("iggsdk:", result.toString());
        Log.d("iggsdk:", result.getData().toString());
        facebookInviteListener.onFacebookInviteFinished(true);
      }

      @Override
      public void onCancel() {
        Log.d("iggsdk:", "Invite Canceled");
        facebookInviteListener.onFacebookInviteFinished(false);
      }

      @Override
      public void onError(FacebookException exception) {
        Log.d("iggsdk:", String.format("Error: %s", exception.toString()));
        facebookInviteListener.onFacebookInviteFinished(false);
      }
    };
    // Registered on the shared callback manager, so invite results arrive through
    // onActivityResult.
    appInviteDialog = new AppInviteDialog(PopApi.getGameActivity());
    appInviteDialog.registerCallback(callbackManager, appInviteCallback);
  }

  /**
   * Must be called from the host activity's onActivityResult, and only after init has created
   * callbackManager.
   */
  public static void onActivityResult(int requestCode, int resultCode, Intent data) {
    callbackManager.onActivityResult(requestCode, resultCode, data);
  }

  /**
   * With a current token, Lua is answered at once with no Graph request, e.g.
   * {"account":"","uid":"123"}. Without a token a read-permission login starts, and its result
   * arrives in the callback registered by init.
   */
  public static void login(Context context){
    AccessToken accessToken = AccessToken.getCurrentAccessToken();//已经登陆过的用户这个不会为null
    Log.d("iggsdk:", "检查  fb是否已登录");
    if (accessToken == null) {
      Log.d("iggsdk:", "fb未登录");
      // A fresh login may ask for publish permission once again.
      publishAsked = false;
      try {
        List<String> permissionList = Arrays.asList("public_profile", "user_friends");
        LoginManager.getInstance().logInWithReadPermissions(Facebook_context, permissionList);
      } catch (Exception e) {
        Log.d("iggsdk:", "fb 登录错误" + e.getMessage());
      }
    }else{
      Log.d("iggsdk:", "fb已登录");
      Log.d("iggsdk:", "fb accessToken:" + accessToken);

      String id = accessToken.getUserId();
      JSONObject userData = new JSONObject();
      try {

        userData.put("account", "");
        userData.put("uid", id);
      } catch (Exception e) {
      }
      Log.d("iggsdk:", "fb 以登录返回：" + userData.toString());
      Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luacallback, userData.toString());
    }
  }

  public static void fbLogout(){
    LoginManager.getInstance().logOut();
  }

  /**
   * Sends an asynchronous me request and answers Lua with {"account": name, "uid": id, "friends":
   * the friends data array}; a field that cannot be read stays null.
   */
  private static void getFbNickNameAndCallLua() {
    final AccessToken accessToken = AccessToken.getCurrentAccessToken();
    Log.d("iggsdk:", "fb 登录成功获取令牌环");

    final GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
      @Override
      public void onCompleted(JSONObject jsonObject, GraphResponse response) {
        Log.i("iggsdk:","JSONObject-"+jsonObject);
        if (jsonObject == null) {
          // The request failed: Lua gets a result with no account and no uid.
          jsonObject = new JSONObject();
        }
        String id = null;
        try {
          id = jsonObject.getString("id");
        } catch (JSONException e) {
          e.printStackTrace();
        }
        String nickname = null;
        try {
          nickname = jsonObject.getString("name");
        } catch (JSONException e) {
          e.printStackTrace();
        }
        JSONObject friendsObj = null;
        try {
          friendsObj = jsonObject.getJSONObject("friends");
        } catch (JSONException e) {
          e.printStackTrace();
        }
        JSONObject userData = new JSONObject();
        // The puts run in order. If friends is absent, friendsObj is null and the third put
        // throws, which leaves account and uid in place. Under org.json a null value removes its
        // key, so a missing name yields no account key.
        try {
          userData.put("account",nickname);
          userData.put("uid", id);
          userData.put("friends", friendsObj.get("data"));
        }catch (Exception e){
        }
        Log.d("iggsdk:","fb登录返回："+userData.toString());
        // Graph replies arrive on the UI thread; Lua runs on the GL thread.
        AppActivity.getInstance().callBackLuaByString(luacallback, userData.toString());
      }
    });

    Bundle parameters = new Bundle();
    // Limits the reply to these three fields.
    parameters.putString("fields", "id,name,friends");
    request.setParameters(parameters);
    request.executeAsync();
  }

  private static final String PERMISSION = "publish_actions";
  private static CallbackManager callbackManager;
  private static AppInviteDialog appInviteDialog;

  /**
   * The dialog opens only when canShow is true; otherwise nothing is shown and the listener is not
   * called.
   */
  public static void showInvite(FacebookInviteListener delegate) {
    facebookInviteListener = delegate;
    if (AppInviteDialog.canShow()) {
      Log.d("iggsdk:", "canShow");
      AppInviteContent content = new AppInviteContent.Builder().setApplinkUrl(
              "https://fb.me/YOUR_APP_LINK_ID").setPreviewImageUrl(
              "https://www.mydomain.com/my_invite_image.jpg").build();

      AppInviteDialog.show(PopApi.getGameActivity(), content);
    }
  }

  /**
   * 重新执行上次的分享。
   */
  public static void reShowShare() {
    Log.d("iggsdk:", "fb登录成功开始重新分享");
    // Replays the stored arguments with the stored listener; feedName is used as the title.
    showShare(feedName, feedLinkDesc, feedPicURL, feedLink, facebookShareListener);
  }

  /**
   * 带参数分享。
   */
  public static void showShare(final String title, final String content, final String imgUrl, final String linkUrl,
                               FacebookShareListener delegate) {
    // Stores the arguments, then takes one of three paths: no token marks the share pending and
    // logs in; no publish permission marks it pending and asks for that permission; otherwise it
    // posts on the UI thread. For example, with no token: preRequest becomes 5 and read login
    // starts. The first onSuccess asks for publish permission. The second onSuccess, with the
    // permission held, resets preRequest and calls reShowShare, which reaches the posting path.
    Log.i("iggsdk:","call Facebook showShare");
    feedName = title;
    feedCaption = title;
    feedLinkDesc = content;
    feedLink = linkUrl;
    feedPicURL = imgUrl;

    facebookShareListener = delegate;
    AccessToken accessToken = AccessToken.getCurrentAccessToken();
    Log.i("iggsdk:","accessToken:"+accessToken);
    if(accessToken == null){
      Log.d("iggsdk:", "fb没绑定账号先登录下");
      preRequest = 5;
      login(PopApi.getGameActivity());
      return;
    }
    if (!hasPublishPermission()) {
      preRequest = 5;
      // Stops the login callback from asking again; if the user declines, that callback fails the
      // share.
      publishAsked = true;
      // 请求发布权限
      Log.d("iggsdk:", "尚未获取到发帖权限，请求发帖权限");
      List<String> permissionList = Arrays.asList(PERMISSION);
      LoginManager.getInstance().logInWithPublishPermissions(Facebook_context,
              permissionList);
      return;
    }

    Log.d("iggsdk:", "开始发帖！！！");
    AppActivity.getInstance().runOnUiThread(new Runnable() {
      @Override public void run() {
        try {
          // Checked again on the UI thread. With the permission, the post goes straight to me/feed
          // with no dialog.
          if (hasPublishPermission() ) {
            Bundle params = new Bundle();
            params.putString("name", feedName);
            params.putString("caption", title);
            params.putString("description", content);
            params.putString("link", linkUrl);
            params.putString("picture", imgUrl);
            GraphRequest request = new GraphRequest(
                    AccessToken.getCurrentAccessToken(),
                    "me/feed",
                    params,
                    HttpMethod.POST,
                    new GraphRequest.Callback() {
                      public void onCompleted(GraphResponse response) {
                        try {
                          Log.d("iggsdk:", "fb开始静默分享了" + response.toString());
                          // A failed post reaches the share callback as an error.
                          if (response != null && response.getError() == null) {
                            Log.d("iggsdk:", "fb静默分享成功:"+title);
                            JSONObject graphResponse = response.getJSONObject();
                            // The post id comes from the reply's id field and is null when the
                            // reply has no JSON body; this reaches shareCallback.onSuccess.
                            String postId = graphResponse == null ? null :
                                    graphResponse.optString("id");
                            ShareInternalUtility.invokeCallbackWithResults(
                                    shareCallback, postId, response);
                          } else {
                            shareCallback.onError(new FacebookException("" + response));
                          }
                        }catch (Exception e){
                          e.printStackTrace();
                        }
                        Log.d("iggsdk:", "fb静默分享结束");
                      }
                    }
            ).executeAsync();
          }else{
            // 使用静态或缓存的配置文件
            Profile profile = Profile.getCurrentProfile();
            Log.i("iggsdk:","" + profile);
            Log.i("iggsdk:","" + AccessToken.getCurrentAccessToken());
            // A new dialog is made on each share and registered on the shared callback manager.
            shareDialog = new ShareDialog(PopApi.getGameActivity());
            shareDialog.registerCallback(callbackManager, shareCallback);
            canPresentShareDialog = ShareDialog.canShow(ShareLinkContent.class);
            ShareLinkContent linkContent = new ShareLinkContent.Builder()
                    .setContentTitle(title)
                    .setContentDescription(
                            content)
                    .setContentUrl(Uri.parse(linkUrl))
                    .setImageUrl(Uri.parse(imgUrl))
                    .setRef(feedRef)
                    .build();

            // Prefers the dialog when it can show link content, then ShareApi when a profile and
            // the permission exist; otherwise the listener is not called.
            if (canPresentShareDialog) {
              Log.d("iggsdk:", "fb开始对话框分享");
              shareDialog.show(linkContent);
            } else if (profile != null && hasPublishPermission()) {
              Log.d("iggsdk:", "fb开始分享");
              ShareApi.share(linkContent, shareCallback);
            } else {
              Log.d("iggsdk:", "fb没有分享权限");
            }
          }
        } catch (Exception e) {
          // Exceptions are only logged; the listener is not told.
          Log.d("iggsdk:", "fb分享出错了" + e.getMessage());
        }
      }
    });
  }

  /**
   * A share that waited for this login fails with it.
   */
  private static void failPendingShare() {
    // 5 is the only pending marker that showShare sets.
    if (preRequest == 5) {
      preRequest = 0;
      facebookShareListener.onFacebookShareFinished(false);
    }
  }

  /**
   * False when there is no current token; otherwise true only if its granted permissions include
   * publish_actions.
   */
  public static boolean hasPublishPermission() {
    AccessToken accessToken = AccessToken.getCurrentAccessToken();
    return accessToken != null && accessToken.getPermissions().contains("publish_actions");
  }

  /**
   * 分享结果回调。
   */
  private static FacebookCallback<Sharer.Result> shareCallback = new FacebookCallback<Sharer.Result>() {
    @Override
    public void onCancel() {
      Log.d("iggsdk:", "fb取消分享");
      facebookShareListener.onFacebookShareFinished(false);
    }

    @Override
    public void onError(FacebookException error) {
      Log.d("iggsdk:", String.format("fb 分享Error: %s", error.toString()));
      facebookShareListener.onFacebookShareFinished(false);
    }

    @Override
    public void onSuccess(Sharer.Result result) {
      Log.d("iggsdk:", "fb分享成功!");
      // A dialog share made without publish permission has no post id.
      facebookShareListener.onFacebookShareFinished(true);
    }
  };
}
