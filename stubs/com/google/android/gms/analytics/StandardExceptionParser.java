package com.google.android.gms.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Stand-in for Google Analytics' exception parser: describes a crash as
 * "ExceptionName (@Class:method:line) {threadName}", naming the first stack frame from the app's
 * own packages (the context's package plus the additional ones), else the top frame, of the
 * innermost cause.
 */
public class StandardExceptionParser {

    private final List<String> packages = new ArrayList<String>();

    /**
     * @param context            gives the app's package; may be null
     * @param additionalPackages more package names counting as the app's own; may be null
     */
    public StandardExceptionParser(Context context, Collection<String> additionalPackages) {
        if (context != null) {
            packages.add(context.getPackageName());
        }
        if (additionalPackages != null) {
            for (String name : additionalPackages) {
                if (name != null && name.length() > 0) {
                    packages.add(name);
                }
            }
        }
    }

    public String getDescription(String threadName, Throwable t) {
        Throwable cause = t;
        while (cause != null && cause.getCause() != null && cause.getCause() != cause) {
            cause = cause.getCause();
        }
        if (cause == null) {
            return "Unknown exception {" + threadName + "}";
        }
        StringBuilder description = new StringBuilder(cause.getClass().getSimpleName());
        StackTraceElement frame = findFrame(cause.getStackTrace());
        if (frame != null) {
            description.append(" (@").append(frame.getClassName()).append(':')
                    .append(frame.getMethodName()).append(':')
                    .append(frame.getLineNumber()).append(')');
        }
        if (threadName != null) {
            description.append(" {").append(threadName).append('}');
        }
        return description.toString();
    }

    private StackTraceElement findFrame(StackTraceElement[] frames) {
        if (frames == null || frames.length == 0) {
            return null;
        }
        for (StackTraceElement frame : frames) {
            for (String name : packages) {
                if (frame.getClassName().startsWith(name)) {
                    return frame;
                }
            }
        }
        return frames[0];
    }
}
