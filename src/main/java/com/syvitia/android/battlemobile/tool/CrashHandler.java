package com.syvitia.android.battlemobile.tool;

import android.content.Context;
import android.util.Log;

/**
 * Reports crashes through UncaughtExceptionHandler's upload: an uncaught Java exception is sent
 * with its stack trace before the previous handler ends the process, and on start the native
 * dumps left by earlier crashes can be sent too.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "CrashHandler";
    /** How long a crashing thread waits for the report to be sent. */
    private static final long UPLOAD_WAIT_MS = 10000;

    private final Context context;
    private final Thread.UncaughtExceptionHandler previousHandler;

    private CrashHandler(Context context, Thread.UncaughtExceptionHandler previousHandler) {
        this.context = context;
        this.previousHandler = previousHandler;
    }

    /**
     * Makes the crash handler the default uncaught-exception handler. With autoSendLog set, the
     * crash dumps already on the device are uploaded now, in the background.
     */
    public static void init(Context context, boolean autoSendLog) {
        Context appContext = context.getApplicationContext();
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        if (!(current instanceof CrashHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(appContext, current));
        }
        if (autoSendLog) {
            UncaughtExceptionHandler uploader = new UncaughtExceptionHandler();
            uploader.setContext(appContext);
            uploader.autoSendLog();
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        final String report = Log.getStackTraceString(throwable);
        Log.e(TAG, "uncaught exception in " + thread.getName() + "\n" + report);
        // The upload uses the network, which the main thread may not, so it runs on its own thread.
        Thread upload = new Thread(new Runnable() {
            @Override
            public void run() {
                UncaughtExceptionHandler.sendErroreLog(report, context);
            }
        }, "crash-upload");
        upload.start();
        try {
            upload.join(UPLOAD_WAIT_MS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, throwable);
        } else {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }
}
