package com.facebook;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Facebook SDK's callback manager: the app hands it every activity result,
 * and it passes the ones it knows (by request code) to the handler registered for that code.
 */
public final class CallbackManager {

    /** Handles the result of one kind of Facebook screen. */
    public interface Callback {
        /** @return true when the result was handled */
        boolean onActivityResult(int resultCode, Intent data);
    }

    /** Makes callback managers, as in the real SDK. */
    public static final class Factory {
        private Factory() {
        }

        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    private final Map<Integer, Callback> callbacks = new HashMap<Integer, Callback>();

    private CallbackManager() {
    }

    /** Registers the handler for a request code, replacing any earlier one. */
    public synchronized void registerCallback(int requestCode, Callback callback) {
        callbacks.put(requestCode, callback);
    }

    /**
     * Passes a result on to the handler for its request code.
     *
     * @return false when no handler is registered for requestCode
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Callback callback;
        synchronized (this) {
            callback = callbacks.get(requestCode);
        }
        return callback != null && callback.onActivityResult(resultCode, data);
    }
}
