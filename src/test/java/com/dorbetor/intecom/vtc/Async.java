package com.dorbetor.intecom.vtc;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * Runs the main looper until a condition holds: server answers come back on OkHttp's threads and
 * reach the screens through the main looper. The clock moves on 50 ms a turn, so messages that
 * wait for their time (a Crouton's end) come too.
 */
public class Async {

    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            // Runs queued work before each check, so a condition already met returns at once.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("condition not met in 10 s");
            }
            // Gives OkHttp's threads real time to post; the 10 s deadline is wall time, not looper
            // time.
            Thread.sleep(10);
        }
    }
}
