/*
 * Part of the Robolectric host stand-in: Android runs the main looper by itself, Robolectric's
 * paused looper only when the host thread idles it. These calls idle it in real time, so that
 * posts from the programs' own threads run while the host waits.
 */
package com.garsavio.host;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeoutException;
import java.util.function.BooleanSupplier;

public class MainLooperPump {

    /**
     * Runs the main looper for the given time; 0 or less runs it until the process ends.
     */
    public static void For(long millis) {
        long end = System.currentTimeMillis() + millis;
        Until(() -> millis > 0 && System.currentTimeMillis() >= end, Long.MAX_VALUE);
    }

    /**
     * Runs the main looper until the condition holds; false when the timeout came first.
     */
    public static boolean Until(BooleanSupplier condition, long timeoutMillis) {
        long start = System.currentTimeMillis();
        long last = System.nanoTime();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() - start > timeoutMillis)
                return false;
            long now = System.nanoTime();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofNanos(now - last));
            last = now;
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                return condition.getAsBoolean();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return true;
    }

    /**
     * Runs the call on a thread of its own while the main looper runs, and returns its result.
     */
    public static <T> T Run(Callable<T> call) throws Exception {
        FutureTask<T> task = new FutureTask<>(call);
        Thread thread = new Thread(task, "host-call");
        thread.setDaemon(true);
        thread.start();
        if (!Until(task::isDone, 60000))
            throw new TimeoutException("The call did not finish within 60 s.");
        try {
            return task.get();
        } catch (ExecutionException e) {
            throw (e.getCause() instanceof Exception) ? (Exception) e.getCause() : e;
        }
    }
}
