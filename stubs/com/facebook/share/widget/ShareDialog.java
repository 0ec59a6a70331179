// Stand-in for the Facebook SDK's share dialog (com.facebook.share.widget, not the real one): there
// is no Facebook app on this device, so the dialog cannot show; show() ends in an error that comes
// back through the activity's onActivityResult.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;

public class ShareDialog {
    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public static boolean canShow(Class<? extends ShareContent> contentType) {
        return false;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(CallbackManagerImpl.SHARE_REQUEST_CODE,
                new CallbackManagerImpl.Callback() {
                    @Override
                    public boolean onActivityResult(int resultCode, Intent data) {
                        CallbackManagerImpl.deliverFailure(data, callback);
                        return true;
                    }
                });
    }

    public void show(ShareContent content) {
        CallbackManagerImpl.deliverResult(activity, CallbackManagerImpl.SHARE_REQUEST_CODE, Activity.RESULT_CANCELED,
                CallbackManagerImpl.errorResult("The share dialog cannot be shown: no Facebook app on this device"));
    }
}
