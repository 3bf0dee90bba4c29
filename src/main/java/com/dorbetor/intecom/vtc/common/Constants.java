/*
 * Process-wide settings held as public static strings: runtime values that start empty until other
 * code fills them in, fixed names used as keys, status labels and integrity results. No field is
 * final, so any caller can overwrite any of them, and readers see the latest assignment without
 * synchronisation.
 */
package com.dorbetor.intecom.vtc.common;

public class Constants {

    /**
     * Runtime values: each one starts as an empty string and is assigned elsewhere at runtime.
     */
    public static String advertisingId = "";
    public static String gaTrackingId = "";

    public static String facebookAppId = "";
    public static String googleClientId = "";
    public static String googleClientSecret = "";

    public static String packageName = "";

    public static String gaClientId = "";
    public static String clientId = "";

    public static String clientSecret = "";

    public static String analyticsUtm = "";
    public static String directUtm = "";

    public static String extendData = "";

    public static String appsFlyerDevKey = "";
    public static String deviceToken = "";
    public static String gcmId = "";
    public static String clientIp = "";
    public static String manufacturer = "";
    public static String deviceModel = "";

    /**
     * A fixed platform label, unlike the runtime values around it, which begin empty.
     */
    public static String platform = "Android";

    public static String osVersion = "";

    /**
     * The install's campaign link (the Facebook deferred link or the direct-download UTM), sent
     * with the tracking hits. initStartSDK clears this sample value.
     */
    public static String installUrl = "democlpt://?utm_source=facebook&utm_campaign=demo&utm_medium=1706";
    /**
     * A sample campaign query string, made of key=value pairs joined by &, kept as one unparsed
     * string.
     */
    public static String utmQuery = "utm_source=google&utm_medium=datlodo&utm_term=runiin&utm_content=3006&utm_campaign=demo&network=g&creative=103110755334&campaignid=614071656&keyword=free games&matchtype=b&loc_physical_ms=1028581&ai=Cz_F2jF1oV4zSEdem9AXb65yICcqkpIdFhrHpuIAD3s_oBAgAEAEgl-C8CygCYMG1-g2gAYvpqqQDyAEBqQL8ozEcGafIPaoEKU_QFkCjRfR2VGUOsuy7o8hqbu9FTkCaY8a71yFiimGmO9883XKSZnvWoAYasAYB2AYCgAfdltVbiAcBkAcCqAemvhvYBwE&gclid=CjwKEAjwqJ67BRCzzJ7Hy-LYlFYSJABwp9PGVDS18sHZd5D41RhzKAju0rj7DOmQEPbgOQBnu_2MZxoCphzw_wcB&conv=881505419";

    /**
     * Key names for login-related values; these fields hold only the names, not the values.
     */
    public static String accessTokenKey = "access_token";
    public static String usernameKey = "username";
    public static String passwordKey = "password";
    public static String authenTypeKey = "authenType";
    public static String accountIdKey = "accountId";

    public static String screenResolution = "";

    /**
     * The authentication type and the device type are numeric codes kept as strings.
     */
    public static String defaultAuthenType = "2";
    public static String deviceType = "4";

    public static String gameVersion = "";
    public static String sdkVersion = "2.0.17";

    public static String lastLoginType = "";

    public static String accountNameKey = "accountName";
    public static String accessTokenField = "accessToken";

    public static String secureCodeKey = "secureCode";
    public static String secureTypeKey = "secureType";

    public static String gameVersionKey = "gameVersion";

    public static String areaId = "";

    public static String firstLoginKey = "firstLogin";

    public static String receivedStatus = "RECEIVED";
    public static String clickedStatus = "CLICKED";

    public static String sdkNotiAccountIdKey = "sdkNotiAccountId";
    public static String sdkNotiAccountNameKey = "sdkNotiAccountName";

    public static String sdkNotiTimeKey = "sdkNotiTime";
    public static String sdkNotiIdKey = "sdkNotiId";

    public static String sdkNotiClientIdKey = "sdkNotiClientId";
    public static String sdkNotiMessageKey = "sdkNotiMessage";

    /**
     * Configuration entry names, all sharing the sdk_ prefix.
     */
    public static String facebookAppIdKey = "sdk_facebook_app_id";
    public static String googleClientIdKey = "sdk_google_client_id";
    public static String googleClientSecretKey = "sdk_google_client_secret";
    public static String gcmIdKey = "sdk_gcm_id";
    public static String appsFlyerDevKeyName = "sdk_appsflyer_dev_key";
    public static String clientIdKey = "sdk_client_id";
    public static String clientSecretKeyName = "sdk_client_secret_key";

    public static String directDownloadKey = "sdk_direct_download";
    public static String utmKey = "sdk_utm";

    public static String notificationKey = "sdk_notification";

    /**
     * Integrity results, all starting empty: SignatureChecker.collectDigests appends name:digest
     * pairs to digestSummary and sets the three library digests below.
     */
    public static String rootStatus = "";
    public static String signature = "";
    public static String appVersion = "";
    /**
     * collectDigests appends to this field without clearing it, so calling it twice repeats every
     * pair.
     */
    public static String digestSummary = "";

    /**
     * collectDigests writes these with an "armeabi: " or "x86: " label before the hex digest,
     * while assemblyDigest holds the bare hex digest.
     */
    public static String armeabiDigest = "";
    public static String x86Digest = "";

    public static String assemblyDigest = "";
}
