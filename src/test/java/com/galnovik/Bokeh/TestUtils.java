/*
 * Test helpers for Robolectric's main looper: one polls it, failing after ten seconds, until a
 * condition holds; the other advances its clock by a fixed duration.
 */
package com.galnovik.Bokeh;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

class TestUtils {
    // runs the main looper until the condition holds: Glide and AsyncTask work on their own threads
    static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // The pause lets work on other threads post results before the next idle.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    static void idleFor(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }
}
