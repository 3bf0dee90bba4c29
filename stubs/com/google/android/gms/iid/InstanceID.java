package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.UUID;

/**
 * Stand-in for Google Play services' instance id, the push token source. A random device id is
 * made once per app install and kept in the preferences file {@link #PREFERENCES_NAME}; a token
 * combines it with the sender id and scope, so the same sender always gets the same token.
 */
public class InstanceID {

    /** Preferences file holding the stand-in device id. */
    private static final String PREFERENCES_NAME = "gms_stub_instance_id";
    private static final String KEY_ID = "instance_id";
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private final Context context;

    private InstanceID(Context context) {
        this.context = context;
    }

    public static InstanceID getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        return new InstanceID(appContext != null ? appContext : context);
    }

    /**
     * Returns the push token for authorizedEntity (the sender id) and scope.
     *
     * @throws IOException when the sender id is empty or the device id cannot be kept
     */
    public String getToken(String authorizedEntity, String scope) throws IOException {
        if (TextUtils.isEmpty(authorizedEntity)) {
            throw new IOException("INVALID_SENDER");
        }
        // The token is made locally with no network call, so it comes back at once; Play services
        // fetches it from Google's servers.
        String deviceId = getDeviceId();
        String key = deviceId + "|" + authorizedEntity + "|" + scope;
        String hash = UUID.nameUUIDFromBytes(key.getBytes(UTF_8)).toString().replace("-", "");
        return deviceId + ":" + hash;
    }

    private String getDeviceId() throws IOException {
        synchronized (InstanceID.class) {
            SharedPreferences preferences =
                    context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
            String id = preferences.getString(KEY_ID, null);
            if (id == null) {
                id = UUID.randomUUID().toString().replace("-", "");
                if (!preferences.edit().putString(KEY_ID, id).commit()) {
                    throw new IOException("Could not keep the instance id");
                }
            }
            return id;
        }
    }
}
