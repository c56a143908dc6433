/*
 * Checks that start() gives up on work that outlasts ANR_LIMIT_MILLIS: it returns null and calls
 * onANRDetected once and onSuccess never, after about five seconds.
 */
package com.dorlebex.sdk.api.anr_handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.concurrent.CountDownLatch;

import org.junit.Test;

public class ANRBusterTest {

    @Test
    public void workPastTheLimitCallsOnANRDetectedAndReturnsNull() {
        final CountDownLatch release = new CountDownLatch(1);
        // Index 0 counts onANRDetected and index 1 counts onSuccess.
        final int[] calls = new int[2];
        ANRBuster<Void, String> anrBuster = new ANRBuster<Void, String>() {

            @Override
            public String onStart(Void parameter) {
                try {
                    // Holds the worker until after start() has timed out.
                    release.await();
                } catch (InterruptedException ignored) {
                }
                return "late";
            }


            @Override
            public void onANRDetected() {
                calls[0]++;
            }


            @Override
            public void onSuccess() {
                calls[1]++;
            }
        };

        assertNull(anrBuster.start());
        // Lets the abandoned worker end; its "late" result is never delivered.
        release.countDown();
        assertEquals(1, calls[0]);
        assertEquals(0, calls[1]);
    }
}
