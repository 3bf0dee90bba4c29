package com.facebook;

/**
 * Stand-in for the Facebook SDK's general error, handed to FacebookCallback.onError.
 */
public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
