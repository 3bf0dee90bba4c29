package com.google.android.gms.analytics;

import android.content.Context;

import java.util.Collection;

/**
 * Stand-in for Google Analytics' exception parser: describes a crash as
 * "ExceptionName {threadName}".
 */
public class StandardExceptionParser {

    /** The app's packages do not change the plain description, so neither argument is kept. */
    public StandardExceptionParser(Context context, Collection<String> additionalPackages) {
    }

    public String getDescription(String threadName, Throwable t) {
        return t.getClass().getSimpleName() + " {" + threadName + "}";
    }
}
