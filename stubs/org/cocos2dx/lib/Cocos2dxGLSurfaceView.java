// Stand-in for the cocos2d-x engine's GL surface view (org.cocos2dx.lib, not the real engine): no
// view and no GL thread; queued events run on the main looper, which plays the GL thread.
package org.cocos2dx.lib;

import android.os.Handler;
import android.os.Looper;

public class Cocos2dxGLSurfaceView {
    private static volatile Cocos2dxGLSurfaceView instance;

    private final Handler glThread = new Handler(Looper.getMainLooper());

    Cocos2dxGLSurfaceView() {
    }

    static void setInstance(Cocos2dxGLSurfaceView view) {
        instance = view;
    }

    /** Null until a Cocos2dxActivity has been created. */
    public static Cocos2dxGLSurfaceView getInstance() {
        return instance;
    }

    public void queueEvent(Runnable runnable) {
        glThread.post(runnable);
    }
}
