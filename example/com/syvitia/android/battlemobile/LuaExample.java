package com.syvitia.android.battlemobile;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.facebook.AccessToken;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import server.GameServer;

/**
 * Plays the game's Lua side, which is not in the project. It starts the server stand-in and
 * launches AppActivity as Android does, with its runtime permissions granted. Then it calls the
 * AppActivity statics named in the system property "calls" ("login 1; getIggPrice 2"), with
 * "{server}" in an argument standing for the server stand-in's URL. Each call's return value is
 * printed, and so is every answer to Lua (Cocos2dxLuaJavaBridge prints it). The screens the game
 * opens are run, as Android would run them, and the account picker picks the device's first Google
 * account. Set the system property "facebookUser" to sign a Facebook user in on the device, and
 * "googleAccount" to put a Google account (an e-mail) on it.
 */
@RunWith(RobolectricTestRunner.class)
public class LuaExample {

    @Test
    public void playLua() throws Exception {
        GameServer server = GameServer.start();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.GET_ACCOUNTS,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        String facebookUser = System.getProperty("facebookUser", "");
        if (!facebookUser.isEmpty()) {
            AccessToken.setCurrentAccessToken(new AccessToken("token-" + facebookUser, "app", facebookUser, null, null));
        }
        String googleAccount = System.getProperty("googleAccount", "");
        if (!googleAccount.isEmpty()) {
            shadowOf(AccountManager.get(app)).addAccount(new Account(googleAccount, "com.google"));
        }
        Robolectric.buildActivity(AppActivity.class).setup();
        for (String call : System.getProperty("calls", "").split(";")) {
            String[] words = call.trim().split("\\s+");
            if (words[0].isEmpty()) {
                continue;
            }
            System.out.println("> " + call.trim());
            Method method = find(words[0], words.length - 1);
            Object[] args = new Object[words.length - 1];
            for (int i = 0; i < args.length; i++) {
                String word = words[i + 1].replace("{server}", server.url());
                args[i] = method.getParameterTypes()[i] == int.class ? Integer.valueOf(word) : word;
            }
            Object result = method.invoke(null, args);
            if (method.getReturnType() != void.class) {
                System.out.println("returns " + result);
            }
            waitForAnswers(app);
        }
        server.stop();
    }

    private static Method find(String name, int arguments) {
        for (Method method : AppActivity.class.getMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == arguments
                    && Modifier.isStatic(method.getModifiers())) {
                return method;
            }
        }
        throw new IllegalArgumentException("AppActivity has no public static " + name + " with " + arguments + " arguments");
    }

    /** Runs the main looper and the screens the game opens until Lua has heard nothing new for a second. */
    static void waitForAnswers(Application app) throws Exception {
        long start = System.currentTimeMillis();
        long last = start;
        int heard = Cocos2dxLuaJavaBridge.getAnswers().size();
        Activity top = AppActivity.getInstance();
        while (System.currentTimeMillis() - last < 1000 && System.currentTimeMillis() - start < 30000) {
            shadowOf(Looper.getMainLooper()).idle();
            ShadowActivity game = shadowOf(AppActivity.getInstance());
            ShadowActivity.IntentForResult started = game.getNextStartedActivityForResult();
            if (started != null) {
                System.out.println("opens " + started.intent + " " + started.intent.getExtras());
                ComponentName screen = started.intent.getComponent();
                Account[] google = AccountManager.get(app).getAccountsByType("com.google");
                if (screen != null && screen.getPackageName().equals(app.getPackageName())) {
                    Activity opened = Robolectric.buildActivity(Class.forName(screen.getClassName()).asSubclass(Activity.class),
                            started.intent).setup().get();
                    if (started.requestCode >= 0 && opened.isFinishing()) {
                        game.receiveResult(started.intent, shadowOf(opened).getResultCode(), shadowOf(opened).getResultIntent());
                    }
                    top = opened;
                } else if (screen != null && screen.getClassName().endsWith("ChooseTypeAndAccountActivity") && google.length > 0) {
                    System.out.println("picks " + google[0].name);
                    shadowOf(top).receiveResult(started.intent, Activity.RESULT_OK,
                            new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, google[0].name));
                }
            }
            if (Cocos2dxLuaJavaBridge.getAnswers().size() != heard) {
                heard = Cocos2dxLuaJavaBridge.getAnswers().size();
                last = System.currentTimeMillis();
            }
            Thread.sleep(10);
        }
    }
}
