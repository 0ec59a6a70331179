package com.syvitia.sdk.service;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.syvitia.sdk.IGGSDK;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import server.GameServer;

/**
 * Sets the SDK up against the server stand-in, and waits, running the main looper, until an answer
 * that comes on the main thread has arrived.
 */
public final class ServiceTestSupport {

    private ServiceTestSupport() {
    }

    /** Points the SDK at the test application and game, and starts the server stand-in. */
    public static GameServer startServer() throws IOException {
        IGGSDK.sharedInstance().setApplication(RuntimeEnvironment.getApplication());
        IGGSDK.sharedInstance().setGameId("1056019902");
        return GameServer.start();
    }

    public static void await(BooleanSupplier arrived) {
        long end = System.currentTimeMillis() + 10000;
        while (!arrived.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("no answer within 10 s");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
