// Stand-in for Firebase instance ids (com.google.firebase.iid, not the real one): this app
// install's token, made from its package name, the same each time.
package com.google.firebase.iid;

import android.app.ActivityThread;
import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class FirebaseInstanceId {
    private final Context context;

    private FirebaseInstanceId(Context context) {
        this.context = context;
    }

    /** The instance of the running application. */
    public static FirebaseInstanceId getInstance() {
        Context application = ActivityThread.currentApplication();
        if (application == null) {
            throw new IllegalStateException("No application is running in this process");
        }
        return new FirebaseInstanceId(application);
    }

    public String getToken() {
        return "fcm-" + UUID.nameUUIDFromBytes(("fcm/" + context.getPackageName()).getBytes(StandardCharsets.UTF_8));
    }
}
