// Stand-in for the Facebook SDK's sharing (com.facebook.share, not the real one): turns a Graph
// reply into a share result.
package com.facebook.share.internal;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphResponse;
import com.facebook.share.Sharer;

public final class ShareInternalUtility {
    private ShareInternalUtility() {
    }

    public static void invokeCallbackWithResults(FacebookCallback<Sharer.Result> callback, String postId,
                                                 GraphResponse graphResponse) {
        if (callback == null) {
            return;
        }
        if (graphResponse != null && graphResponse.getError() != null) {
            callback.onError(new FacebookException(graphResponse.getError().getErrorMessage()));
        } else {
            callback.onSuccess(new Sharer.Result(postId));
        }
    }
}
