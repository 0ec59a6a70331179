// Stand-in for the Facebook SDK's sharing (com.facebook.share, not the real one): shares a link as
// the current user by a Graph POST to me/feed (see GraphRequest), with no dialog.
package com.facebook.share;

import android.net.Uri;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.share.internal.ShareInternalUtility;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;

import org.json.JSONObject;

public final class ShareApi {
    private ShareApi() {
    }

    public static void share(ShareContent shareContent, final FacebookCallback<Sharer.Result> callback) {
        Bundle params = new Bundle();
        putUri(params, "link", shareContent.getContentUrl());
        params.putString("ref", shareContent.getRef());
        if (shareContent instanceof ShareLinkContent) {
            ShareLinkContent link = (ShareLinkContent) shareContent;
            params.putString("name", link.getContentTitle());
            params.putString("description", link.getContentDescription());
            putUri(params, "picture", link.getImageUrl());
        }
        // Unlike the SDK's ShareApi, which first checks that the current token has the
        // publish_actions permission and reports an error if not, this posts with whatever token
        // is current.
        new GraphRequest(AccessToken.getCurrentAccessToken(), "me/feed", params, HttpMethod.POST,
                new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                        JSONObject reply = response.getJSONObject();
                        ShareInternalUtility.invokeCallbackWithResults(callback,
                                reply == null ? null : reply.optString("id"), response);
                    }
                }).executeAsync();
    }

    private static void putUri(Bundle params, String key, Uri uri) {
        if (uri != null) {
            params.putString(key, uri.toString());
        }
    }
}
