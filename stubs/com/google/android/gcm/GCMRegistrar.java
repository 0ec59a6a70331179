// Stand-in for the old GCM client helper (com.google.android.gcm, not the real one). The device
// check passes: the GCM stand-in is this device's GCM. The manifest check reads the app's manifest:
// it must define <package>.permission.C2D_MESSAGE and have a receiver, guarded by
// com.google.android.c2dm.permission.SEND, for com.google.android.c2dm.intent.RECEIVE.
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.List;

public final class GCMRegistrar {
    private static final String PERMISSION_SEND = "com.google.android.c2dm.permission.SEND";
    private static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

    private GCMRegistrar() {
    }

    public static void checkDevice(Context context) {
    }

    public static void checkManifest(Context context) {
        PackageManager packageManager = context.getPackageManager();
        String packageName = context.getPackageName();
        String permission = packageName + ".permission.C2D_MESSAGE";
        try {
            packageManager.getPermissionInfo(permission, 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException("Application does not define permission " + permission);
        }
        List<ResolveInfo> receivers = packageManager.queryBroadcastReceivers(
                new Intent(ACTION_RECEIVE).setPackage(packageName), 0);
        for (ResolveInfo receiver : receivers) {
            if (PERMISSION_SEND.equals(receiver.activityInfo.permission)) {
                return;
            }
        }
        throw new IllegalStateException("No receiver allowed to receive " + ACTION_RECEIVE
                + " with permission " + PERMISSION_SEND);
    }
}
