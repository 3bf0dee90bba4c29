package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.util.UUID;

/**
 * Stand-in for Google Play services' advertising id client. The device's advertising id is a
 * random UUID made on first use and kept in the app's own preferences file
 * {@link #PREFERENCES_NAME}, so the same id is returned thereafter.
 */
public class AdvertisingIdClient {

    /** Preferences file holding the stand-in advertising id. */
    private static final String PREFERENCES_NAME = "gms_stub_advertising_id";
    private static final String KEY_ID = "advertising_id";

    private AdvertisingIdClient() {
    }

    /** The advertising id of this device. */
    public static final class Info {
        private final String id;

        private Info(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }

    /** Returns the kept advertising id, making and keeping one first if there is none. */
    public static synchronized Info getAdvertisingIdInfo(Context context)
            throws IOException, GooglePlayServicesNotAvailableException,
            GooglePlayServicesRepairableException {
        // This stub has no main-thread check, unlike Play services, which throws
        // IllegalStateException when called on the main thread.
        SharedPreferences preferences =
                context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        String id = preferences.getString(KEY_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            if (!preferences.edit().putString(KEY_ID, id).commit()) {
                throw new IOException("Could not keep the advertising id");
            }
        }
        return new Info(id);
    }
}
