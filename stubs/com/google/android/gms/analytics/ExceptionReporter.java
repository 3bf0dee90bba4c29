package com.google.android.gms.analytics;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Google Analytics' crash reporter: on an uncaught exception it sends a fatal
 * exception hit ("&amp;t" = "exception", description "&amp;exd", "&amp;exf" = "1") through the
 * tracker, then hands the exception on to the handler it replaced.
 */
public class ExceptionReporter implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "ExceptionReporter";

    private final Tracker tracker;
    private final Thread.UncaughtExceptionHandler originalHandler;
    private volatile StandardExceptionParser exceptionParser;

    /**
     * @param originalHandler the handler to hand exceptions on to; may be null
     */
    public ExceptionReporter(Tracker tracker, Thread.UncaughtExceptionHandler originalHandler,
            Context context) {
        this.tracker = tracker;
        this.originalHandler = originalHandler;
        this.exceptionParser = new StandardExceptionParser(context, null);
    }

    public void setExceptionParser(StandardExceptionParser exceptionParser) {
        this.exceptionParser = exceptionParser;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        try {
            String threadName = thread != null ? thread.getName() : null;
            Map<String, String> hit = new HashMap<String, String>();
            hit.put("&t", "exception");
            hit.put("&exd", exceptionParser.getDescription(threadName, throwable));
            hit.put("&exf", "1");
            tracker.send(hit);
        } catch (RuntimeException e) {
            Log.e(TAG, "Could not report the exception", e);
        }
        if (originalHandler != null) {
            originalHandler.uncaughtException(thread, throwable);
        }
    }
}
