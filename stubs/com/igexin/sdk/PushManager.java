// Stand-in for the GeTui push SDK (com.igexin.sdk, not the real one): once the push service is
// initialised and an intent service registered, that service is started with this install's client
// id, made from the app's package name.
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class PushManager {
    private static final PushManager instance = new PushManager();

    private boolean running;
    private Class<?> intentService;

    private PushManager() {
    }

    public static PushManager getInstance() {
        return instance;
    }

    public synchronized void initialize(Context context, Class<?> userPushService) {
        running = true;
        sendClientId(context);
    }

    public synchronized void registerPushIntentService(Context context, Class<?> userIntentService) {
        intentService = userIntentService;
        sendClientId(context);
    }

    public synchronized void stopService(Context context) {
        running = false;
    }

    private void sendClientId(Context context) {
        if (!running || intentService == null) {
            return;
        }
        String clientId = UUID.nameUUIDFromBytes(("getui/" + context.getPackageName()).getBytes(StandardCharsets.UTF_8))
                .toString().replace("-", "");
        context.startService(new Intent(context, intentService).putExtra(GTIntentService.EXTRA_CLIENT_ID, clientId));
    }
}
