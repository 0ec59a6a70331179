/*
 * A flag in LocalStorage limits the pin request to one per install: the flag is written only when
 * requestPinShortcut reports the request as sent. An unsupported launcher, or a request that could
 * not be sent, leaves the flag unset, so a later call tries again.
 */
package com.syvitia.android.battlemobile.tool;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.pm.ShortcutInfoCompat;
import android.support.v4.content.pm.ShortcutManagerCompat;
import android.support.v4.graphics.drawable.IconCompat;

import com.syvitia.android.battlemobile.R;
import com.syvitia.util.LocalStorage;

/**
 * Puts the game's shortcut on the home screen once per install.
 */
public class ShortCutUtil {

    private static final String STORAGE_NAME = "shortcut_file";
    private static final String KEY_CREATED = "shortcut_created";
    private static final String SHORTCUT_ID = "game_launcher";

    /**
     * Asks the launcher to add a shortcut that starts launchClass, unless that was asked before
     * or the launcher cannot pin shortcuts.
     */
    public static void isCreateShortCut(Activity activity, Class<?> launchClass) {
        LocalStorage storage = new LocalStorage(activity, STORAGE_NAME);
        // Either condition ends the call before anything is built, and the flag stays as it was.
        if (storage.readBoolean(KEY_CREATED) || !ShortcutManagerCompat.isRequestPinShortcutSupported(activity)) {
            return;
        }
        // ACTION_MAIN with CATEGORY_LAUNCHER makes the shortcut start launchClass the way the
        // launcher icon does.
        Intent launch = new Intent(activity, launchClass);
        launch.setAction(Intent.ACTION_MAIN);
        launch.addCategory(Intent.CATEGORY_LAUNCHER);
        CharSequence label = activity.getApplicationInfo().loadLabel(activity.getPackageManager());
        // The fixed id means every request names the same shortcut; its label is the app's own
        // label.
        ShortcutInfoCompat shortcut = new ShortcutInfoCompat.Builder(activity, SHORTCUT_ID)
                .setShortLabel(label)
                .setIcon(IconCompat.createWithResource(activity, R.drawable.icon))
                .setIntent(launch)
                .build();
        if (ShortcutManagerCompat.requestPinShortcut(activity, shortcut, null)) {
            storage.writeBoolean(KEY_CREATED, true);
        }
    }
}
