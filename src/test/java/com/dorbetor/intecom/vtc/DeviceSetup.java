package com.dorbetor.intecom.vtc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.Signature;
import android.provider.Settings;

/**
 * Gives Robolectric's device what a real one has and the SDK reads at its start: an ANDROID_ID
 * and a signed app package.
 */
public class DeviceSetup {

    public static final String SIGNATURE = "30820122300d06092a864886f70d01010105000382010f00";

    public static void prepare(Activity activity) {
        // Called right after the game activity is built and before ChannelManager.start, since the
        // SDK reads both values when it starts.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).signatures =
                new Signature[] {new Signature(SIGNATURE)};
    }
}
