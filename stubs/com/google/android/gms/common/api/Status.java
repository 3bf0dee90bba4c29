package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play services' status of an API call: a status code (0 is success) and an
 * optional message.
 */
public final class Status implements Result {

    /** Code of a successful call. */
    private static final int SUCCESS = 0;
    /** A successful status. */
    public static final Status RESULT_SUCCESS = new Status(SUCCESS, null);

    private final int statusCode;
    private final String statusMessage;

    public Status(int statusCode, String statusMessage) {
        this.statusCode = statusCode;
        this.statusMessage = statusMessage;
    }

    public boolean isSuccess() {
        return statusCode <= SUCCESS;
    }

    @Override
    public Status getStatus() {
        return this;
    }

    @Override
    public String toString() {
        return "Status{statusCode=" + statusCode + ", statusMessage=" + statusMessage + "}";
    }
}
