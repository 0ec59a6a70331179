// Stand-in for the Facebook SDK's app invite dialog (com.facebook.share.widget, not the real one):
// the dialog is not drawn. With a Facebook user signed in, the invite is sent at once and the result
// (the app link invited to) comes back through the activity's onActivityResult; with nobody signed
// in, show() ends in an error the same way.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.share.model.AppInviteContent;

public class AppInviteDialog {

    public static final class Result {
        private final Bundle data;

        public Result(Bundle data) {
            this.data = data;
        }

        public Bundle getData() {
            return data;
        }
    }

    public AppInviteDialog(Activity activity) {
    }

    public static boolean canShow() {
        return true;
    }

    public static void show(Activity activity, AppInviteContent content) {
        if (AccessToken.getCurrentAccessToken() == null) {
            CallbackManagerImpl.deliverResult(activity, CallbackManagerImpl.APP_INVITE_REQUEST_CODE,
                    Activity.RESULT_CANCELED, CallbackManagerImpl.errorResult("No Facebook account is signed in"));
            return;
        }
        CallbackManagerImpl.deliverResult(activity, CallbackManagerImpl.APP_INVITE_REQUEST_CODE, Activity.RESULT_OK,
                new Intent().putExtra("didComplete", true).putExtra("invite", content.toString()));
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Result> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(CallbackManagerImpl.APP_INVITE_REQUEST_CODE,
                new CallbackManagerImpl.Callback() {
                    @Override
                    public boolean onActivityResult(int resultCode, Intent data) {
                        if (resultCode == Activity.RESULT_OK) {
                            callback.onSuccess(new Result(data.getExtras()));
                            return true;
                        }
                        CallbackManagerImpl.deliverFailure(data, callback);
                        return true;
                    }
                });
    }
}
