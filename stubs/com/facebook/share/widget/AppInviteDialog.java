// Stand-in for the Facebook SDK's app invite dialog (com.facebook.share.widget, not the real one):
// there is no Facebook app on this device, so the dialog cannot show; show() ends in an error that
// comes back through the activity's onActivityResult.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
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
        return false;
    }

    public static void show(Activity activity, AppInviteContent content) {
        CallbackManagerImpl.deliverResult(activity, CallbackManagerImpl.APP_INVITE_REQUEST_CODE,
                Activity.RESULT_CANCELED,
                CallbackManagerImpl.errorResult("The invite dialog cannot be shown: no Facebook app on this device"));
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Result> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(CallbackManagerImpl.APP_INVITE_REQUEST_CODE,
                new CallbackManagerImpl.Callback() {
                    @Override
                    public boolean onActivityResult(int resultCode, Intent data) {
                        FacebookException error = CallbackManagerImpl.errorOf(data);
                        if (error != null) {
                            callback.onError(error);
                        } else {
                            callback.onCancel();
                        }
                        return true;
                    }
                });
    }
}
