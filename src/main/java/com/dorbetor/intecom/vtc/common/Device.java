/*
 * Gathers device facts: build and locale details read once when the class loads, the device's
 * local IPv4 address with the Wi-Fi connection preferred, and the Google Play services advertising
 * ID. Both lookups are static and need only a Context; the class extends Application, but its
 * helpers use no instance state.
 */
package com.dorbetor.intecom.vtc.common;

import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.Locale;

public class Device extends Application {

    /**
     * The os.version system property, followed by the build's incremental number in parentheses.
     */
    public static final String osBuild = System.getProperty("os.version") + "(" + Build.VERSION.INCREMENTAL + ")";
    public static final String androidRelease = Build.VERSION.RELEASE;
    public static final int sdkInt = Build.VERSION.SDK_INT;
    public static final String device = Build.DEVICE;
    public static final String model = Build.MODEL;
    public static final String manufacturer = Build.MANUFACTURER;
    /**
     * The country name in the default locale's language, read once at class load, so later locale
     * changes are not reflected.
     */
    public static final String country = Locale.getDefault().getDisplayCountry();

    public static String getLocalIpAddress(Context context) throws SocketException {

        WifiManager wifiManager = (WifiManager) context.getSystemService(WIFI_SERVICE);
        // With Wi-Fi off or not connected (no address), the first non-loopback IPv4 address found
        // on any interface is used, in enumeration order.
        if(!wifiManager.isWifiEnabled() || wifiManager.getConnectionInfo().getIpAddress() == 0) {
            Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
            while(networkInterfaces.hasMoreElements()) {
                NetworkInterface anInterface = networkInterfaces.nextElement();
                Enumeration<InetAddress> inetAddresses = anInterface.getInetAddresses();
                while (inetAddresses.hasMoreElements()) {
                    InetAddress inetAddress = inetAddresses.nextElement();
                    if(!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        }
        else {
            int ipAddress = wifiManager.getConnectionInfo().getIpAddress();
            // The Wi-Fi address integer holds the first octet in its lowest byte; for example,
            // 0x0101A8C0 gives 192, 168, 1 and 1, printed as 192.168.1.1. Masking with 0xff also
            // drops the sign bits that >> copies down.
            return String.format(
                    "%d.%d.%d.%d",
                    (ipAddress & 0xff),(ipAddress >> 8 & 0xff),(ipAddress >> 16 & 0xff),(ipAddress >> 24 & 0xff)
            );
        }
        // Reached only when the fallback search finds no non-loopback IPv4 address.
        return null;
    }

    public static String getAdvertisingId(Context context) {

        AdvertisingIdClient.Info adInfo = null;
        try {
            // A blocking call that throws IllegalStateException on the main thread; each listed
            // failure leaves adInfo null, so an empty string is returned.
            adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context.getApplicationContext());
        } catch (IllegalStateException | GooglePlayServicesRepairableException | IOException | GooglePlayServicesNotAvailableException e) {
            e.printStackTrace();
        }
        return adInfo != null ? adInfo.getId() : "";
    }
}
