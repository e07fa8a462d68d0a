package com.valrara.thin;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.valrara.thin.server.ThinServer;

import java.util.function.BooleanSupplier;

/** Starts the server stand-in once and points the app at it; waits for replies posted to the main looper. */
public final class TestSupport {
    private static ThinServer server;

    private TestSupport() {
    }

    public static synchronized ThinServer server() {
        if (server == null) {
            server = ThinServer.start(0);
            System.setProperty("thin.server", server.baseUrl());
        }
        return server;
    }

    /** Idles the main looper until the condition holds, for at most ten seconds. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
