package com.norrinex;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Volley answers on the main looper from its own threads: idle the looper until the answer came.
 */
public class MainLooper {

    /**
     * Waits up to 15 s. Listeners must set a non-null value even on error, or this waits out the
     * limit and fails.
     */
    public static <T> T await(AtomicReference<T> answer) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (answer.get() == null && System.currentTimeMillis() < end) {
            // Idling runs callbacks already posted; the sleep lets Volley's threads post theirs.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        if (answer.get() == null)
            throw new AssertionError("no answer on the main looper");
        return answer.get();
    }
}
