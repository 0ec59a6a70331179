// Stand-in for Amazon Device Messaging (com.amazon.device.messaging, not the real one): ADM is
// present. Registering makes an id from the app's package, keeps it, and tells the app's handler
// services (those answering com.amazon.device.messaging.intent.REGISTRATION in its manifest);
// unregistering forgets it and tells them too.
package com.amazon.device.messaging;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class ADM {
    static final String ACTION_REGISTRATION = "com.amazon.device.messaging.intent.REGISTRATION";
    static final String ACTION_RECEIVE = "com.amazon.device.messaging.intent.RECEIVE";
    static final String EXTRA_REGISTRATION_ID = "registration_id";
    static final String EXTRA_UNREGISTERED = "unregistered";

    private final Context context;
    private final SharedPreferences store;

    public ADM(Context context) {
        this.context = context.getApplicationContext();
        this.store = this.context.getSharedPreferences("com.amazon.device.messaging", Context.MODE_PRIVATE);
    }

    public boolean isSupported() {
        return true;
    }

    /** Null until registered. */
    public String getRegistrationId() {
        return store.getString(EXTRA_REGISTRATION_ID, null);
    }

    public void startRegister() {
        String id = "amzn1.adm-registration." + UUID.nameUUIDFromBytes(
                ("adm/" + context.getPackageName()).getBytes(StandardCharsets.UTF_8));
        store.edit().putString(EXTRA_REGISTRATION_ID, id).commit();
        tellHandlers(new Intent(ACTION_REGISTRATION).putExtra(EXTRA_REGISTRATION_ID, id));
    }

    public void startUnregister() {
        String id = getRegistrationId();
        store.edit().remove(EXTRA_REGISTRATION_ID).commit();
        tellHandlers(new Intent(ACTION_REGISTRATION).putExtra(EXTRA_UNREGISTERED, id));
    }

    private void tellHandlers(Intent intent) {
        intent.setPackage(context.getPackageName());
        for (ResolveInfo handler : context.getPackageManager().queryIntentServices(intent, 0)) {
            context.startService(new Intent(intent).setClassName(handler.serviceInfo.packageName,
                    handler.serviceInfo.name));
        }
    }
}
