// Stand-in for the Facebook SDK (com.facebook core, not the real one): the callback manager and
// the way the stand-in's login and share screens return: their result reaches the activity's
// onActivityResult on the main looper, as a finished screen's result would.
package com.facebook.internal;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public final class CallbackManagerImpl implements CallbackManager {
    public static final int LOGIN_REQUEST_CODE = 64206;
    public static final int SHARE_REQUEST_CODE = 64207;
    public static final int APP_INVITE_REQUEST_CODE = 64213;
    /** Extra of a cancelled result that tells an error apart from a plain cancel. */
    public static final String EXTRA_ERROR = "com.facebook.error";

    public interface Callback {
        boolean onActivityResult(int resultCode, Intent data);
    }

    private final Map<Integer, Callback> callbacks = new HashMap<Integer, Callback>();

    public void registerCallback(int requestCode, Callback callback) {
        callbacks.put(requestCode, callback);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Callback callback = callbacks.get(requestCode);
        return callback != null && callback.onActivityResult(resultCode, data);
    }

    /** A cancelled result that carries an error message. */
    public static Intent errorResult(String message) {
        return new Intent().putExtra(EXTRA_ERROR, message);
    }

    /** Tells the callback of a result that is no success: the error it carries, or else a cancel. */
    public static void deliverFailure(Intent data, FacebookCallback<?> callback) {
        String message = data == null ? null : data.getStringExtra(EXTRA_ERROR);
        if (message != null) {
            callback.onError(new FacebookException(message));
        } else {
            callback.onCancel();
        }
    }

    /** Calls activity.onActivityResult(requestCode, resultCode, data) on the main looper. */
    public static void deliverResult(final Activity activity, final int requestCode, final int resultCode,
                                     final Intent data) {
        if (activity == null) {
            throw new FacebookException("An Activity is needed to show this screen");
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    Method onActivityResult = Activity.class.getDeclaredMethod("onActivityResult",
                            int.class, int.class, Intent.class);
                    onActivityResult.setAccessible(true);
                    onActivityResult.invoke(activity, requestCode, resultCode, data);
                } catch (InvocationTargetException e) {
                    Throwable cause = e.getCause();
                    throw cause instanceof RuntimeException ? (RuntimeException) cause : new IllegalStateException(cause);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        });
    }
}
