package com.CyteTia;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import portal.PortalServer;

/** Starts the portal's stand-in and helps tests wait for the app's background requests. */
public class AppTestSupport {

    public static void startPortal() throws Exception {
        PortalServer.start();
    }

    /** Runs the main looper until the condition holds (the app's requests answer on background threads). */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // At most 500 rounds with a 20 ms sleep each, about 10 seconds plus looper time, before
        // the test fails.
        for (int i = 0; i < 500; i++) {
            // Idling first runs the main-thread callbacks posted by background answers, so the
            // condition sees their effect.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            Thread.sleep(20);
        }
        fail("timed out waiting for the app");
    }

    /** What the login screen saves for a member. */
    public static void loggedInAs(String memberId, String msrNo) {
        // commit() writes synchronously, so a screen built right after this reads the new member.
        RuntimeEnvironment.getApplication().getSharedPreferences("LoginPrefs", Context.MODE_PRIVATE).edit()
                .putString("Memberid", memberId).putString("Msrno", msrNo).commit();
    }
}
