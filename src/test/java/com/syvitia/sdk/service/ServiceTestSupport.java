package com.syvitia.sdk.service;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/**
 * Waits, running the main looper, until an answer that comes on the main thread has arrived.
 */
public final class ServiceTestSupport {

    private ServiceTestSupport() {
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
