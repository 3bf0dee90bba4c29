package com.dorbetor.intecom.vtc.config;

import com.dorbetor.intecom.vtc.tracking.SDKManager;

/**
 * Process-wide game and SDK settings, read and written by the screens and SDKManager.
 */
public class GameInfo {

    /**
     * SDKManager.ENVIRONMENT_SANDBOX or ENVIRONMENT_REAL; it picks the server address.
     */
    public static int environment = SDKManager.ENVIRONMENT_REAL;

    /**
     * Base address of the account and payment server for each environment, without a trailing
     * slash. The host app sets them; no address is built in.
     */
    public static String sandboxServer = "";
    public static String realServer = "";

    /** Address of Google's token server, to which Login and Register post a sign-in's auth code. */
    public static String googleTokenServer = "https://www.googleapis.com/oauth2/v4/token";

    /** 1 when the app is a direct download rather than a store install. */
    public static int direct = 0;
    public static int downloadMode = 0;

    /** Button flags from the server's tracking info; 1 shows the button. */
    public static int facebookLoginEnabled = 0;
    public static int googleLoginEnabled = 0;

    /** 1 makes the next Login screen open Register at once. */
    public static int loginMode = 0;

    public static String gameVersion = "";
    public static String serverGameVersion = "";
    public static String versionName = "";

    /** Server codes for an ended session and a blocked account. */
    public static String errCode002 = "-2";
    public static String errCode003 = "-3";

    /** activityType values of the app events posted to /sdk/app/activity. */
    public static int installedType = 1;
    public static int firstOpenType = 2;
    public static int openAppType = 3;
    public static int closeAppType = 4;
    public static int crashType = 5;

    public static String getServer() {
        return environment == SDKManager.ENVIRONMENT_SANDBOX ? sandboxServer : realServer;
    }
}
