package com.dorbetor.intecom.vtc.service;

import android.app.IntentService;
import android.content.Intent;

import com.dorbetor.intecom.vtc.common.Common;
import com.dorbetor.intecom.vtc.common.Constants;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import java.io.IOException;

/**
 * Gets the push device token for the configured gcm id, keeps it where the SDK reads it and
 * announces it with the "intecom.vtc.sdk.devicetoken" broadcast, which starts install tracking.
 */
public class RegistrationService extends IntentService {

    /**
     * The action must match the receiver's filter exactly.
     */
    public static final String DEVICE_TOKEN_ACTION = "intecom.vtc.sdk.devicetoken";

    public RegistrationService() {
        super("RegistrationService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            // getToken is blocking network work. It can run here because IntentService calls
            // onHandleIntent on a worker thread.
            String token = InstanceID.getInstance(this).getToken(Constants.gcmId, GoogleCloudMessaging.INSTANCE_ID_SCOPE);
            Common.showLog("DeviceToken: " + token);
            // The token is stored before the broadcast, so the receiver already finds it.
            Constants.deviceToken = token;
            Common.getPreferenceUtil(this).putString("DeviceToken", token);
            sendBroadcast(new Intent(DEVICE_TOKEN_ACTION));
        } catch (IOException e) {
            // On failure nothing is broadcast, so install tracking does not start, and the stored
            // token stays as it was.
            Common.showLog("No device token: " + e.getMessage());
        }
    }
}
