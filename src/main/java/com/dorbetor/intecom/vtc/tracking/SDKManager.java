/*
 * Acts as the Android Application and as the static entry point a game uses to set up sign-in,
 * push tokens, attribution and analytics, and to open the login, payment and share screens.
 * onCreate prepares device data and registers this instance as the listener for server replies. An
 * activity must then call initStartSDK, which creates the shared ApiClient, reads app config and
 * registers a device-token receiver. When that broadcast arrives, the install link is fetched or
 * read back from preferences, stored, and checked against the server's first-install endpoint; the
 * reply leads to finishInstallTracking, which sends the open, first-open and installed hits and
 * installs the crash reporter. State is shared through the static fields here, through Constants
 * and GameInfo, and through preference keys such as url_install, GA_ID, GA_CLIENT_ID and
 * INSTALLED_FLAG.
 */
package com.dorbetor.intecom.vtc.tracking;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.Settings;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.applinks.AppLinkData;
import com.facebook.login.LoginManager;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.google.ads.conversiontracking.AdWordsConversionReporter;
import com.google.android.gms.analytics.ExceptionReporter;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.StandardExceptionParser;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.plus.Plus;
import com.dorbetor.intecom.vtc.VTCModel.Conversion;
import com.dorbetor.intecom.vtc.common.Common;
import com.dorbetor.intecom.vtc.common.Constants;
import com.dorbetor.intecom.vtc.common.Device;
import com.dorbetor.intecom.vtc.common.UserModel;
import com.dorbetor.intecom.vtc.config.GameInfo;
import com.dorbetor.intecom.vtc.enums.ActionType;
import com.dorbetor.intecom.vtc.enums.TypeActionHitActivity;
import com.dorbetor.intecom.vtc.listener.ApiResponseListener;
import com.dorbetor.intecom.vtc.login.Login;
import com.dorbetor.intecom.vtc.network.ApiClient;
import com.dorbetor.intecom.vtc.network.ParamEncoder;
import com.dorbetor.intecom.vtc.nofication.NotificationHelper;
import com.dorbetor.intecom.vtc.payment.Payment;
import com.dorbetor.intecom.vtc.service.RegistrationService;
import com.dorbetor.intecom.vtc.signature.RootDetector;
import com.dorbetor.intecom.vtc.signature.SignatureChecker;
import com.dorbetor.intecom.vtc.vtclogin.R;

import java.io.UnsupportedEncodingException;
import java.net.SocketException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SDKManager extends MultiDexApplication implements ApiResponseListener {

    /**
     * Set in onCreate to the application itself. It stays the context for preferences, receiver
     * registration and analytics while activities come and go.
     */
    private static Context appContext;
    /**
     * Holds the activity last passed to initStartSDK. Signout, sharing, the success popup and the
     * notification replay all act on it, so they need initStartSDK to have run first.
     */
    private static Activity currentActivity;
    /**
     * Created once by initStartSDK, or by hitActivity if it is still missing, and then reused for
     * every server request. Replies go to serverListener.
     */
    private static ApiClient vtcConnection;
    public static final int ENVIRONMENT_SANDBOX = 0;
    public static final int ENVIRONMENT_REAL = 1;
    /**
     * Writes the chosen environment into GameInfo. Pass ENVIRONMENT_SANDBOX or ENVIRONMENT_REAL.
     */
    public static void setEnviroment(int enviroment){
        GameInfo.environment = enviroment;
    }

    /**
     * Refers to the same application instance as appContext, assigned in onCreate.
     */
    private Context application;
    public SDKManager() {
    }

    @Override
    public Context getApplicationContext() {
        return super.getApplicationContext();
    }

    /**
     * Returns the activity stored by initStartSDK, or null before the first call.
     */
    public static Activity getmContext(){
        return currentActivity;
    }

    /**
     * Both helpers are rebuilt by initTrackingHelpers on each initStartSDK. initContent reads the
     * signature, the version and the root status through them.
     */
    private static SignatureChecker signatureInfo;
    private static RootDetector rootDetector;

    /**
     * Shared scratch values: the GA login, register and payment methods write a category and
     * action here and read them straight back while building the hit.
     */
    private static String analyticsCategory = "";
    private static String analyticsAction = "";
    private static String analyticsLabel = "";

    /**
     * Signout invokes this directly, so it must be set through setOnSignOutCallBack before Signout
     * runs.
     */
    public static onSignOutCallBack onSignOutCallBack;
    public static DidPurchaseSuccessfully didPurchaseSuccessfully;
    /**
     * Points at the application instance from onCreate. It is handed to each ApiClient so that
     * replies reach onPostExecuteSuccess and onPostExecuteError.
     */
    private static ApiResponseListener serverListener;
    /**
     * Built and connected in initStartSDK. Signout reads it to sign out of Google when it is
     * connected.
     */
    private static GoogleApiClient googleApiClient;
    /**
     * Cached by getDefaultTracker and replaced whenever a different tracking id is requested.
     */
    private static Tracker gaTracker;
    public static UserModel userModel = new UserModel();
    public static Conversion conversion = new Conversion();
    /**
     * Registered on appContext and kept here so that a later initStartSDK can unregister it before
     * registering a new one.
     */
    private static BroadcastReceiver deviceTokenReceiver;

    private static String getAnalyticsCategory() {
        return analyticsCategory;
    }

    private static String getAnalyticsAction() {
        return analyticsAction;
    }

    private static void setAnalyticsCategory(String analyticsCategory) {
        SDKManager.analyticsCategory = analyticsCategory;
    }

    private static void setAnalyticsAction(String analyticsAction) {
        SDKManager.analyticsAction = analyticsAction;
    }

    /**
     * Stays true except in the window between a first-install reply of "0" and the next
     * finishInstallTracking. That call sends the GA installed hit once and then sets this back to
     * true.
     */
    private static boolean pendingInstallEvent = true;
    /**
     * Guards against a second first-install request while one is still pending. It is cleared when
     * the request is sent and set again by either server reply.
     */
    private static boolean canCheckInstalled = true;

    @Override
    public void onCreate() {
        // The order matters: appContext and serverListener must be set before any activity calls
        // initStartSDK, because that method builds the ApiClient with serverListener.
        MultiDex.install(this);
        super.onCreate();
        appContext = this;
        serverListener = this;
        application = this;
        FacebookSdk.sdkInitialize(getApplicationContext());
        // The advertising id arrives later on a background thread, while device info is filled in
        // on this thread before that.
        loadAdsIdAsync(appContext);
        // Starts the Services service with the application context as soon as the application is
        // created.
        startService(new Intent(appContext, Services.class));

        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            // The version name becomes gameVersion, which every activity payload sends. If the
            // package lookup fails, gameVersion keeps its previous value.
            Constants.gameVersion = packageInfo.versionName;
            Common.showLog("versionName: " + Constants.gameVersion);
            Common.showLog("versioncode: " + packageInfo.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the advertising id in the background and collects device info.
     */
    private void loadAdsIdAsync(final Context context) {
        // Device.getAdvertisingId runs off the main thread. Its result goes into
        // Constants.advertisingId and the AdsID preference, which payloads and the first-install
        // query read later; until the thread finishes, they see the previous value.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Constants.advertisingId = Device.getAdvertisingId(context);
                Common.showLog("ADsID-----" + Constants.advertisingId);
                Common.getPreferenceUtil(context).putString("AdsID", Constants.advertisingId);
            }
        }).start();
        // Runs right away on the calling thread and does not wait for the advertising id thread
        // above.
        initDeviceInfo(context);
    }

    /**
     * Starts RegistrationService. initStartSDK calls this only when a non-empty GCM id is
     * configured.
     */
    private static void startRegistrationService(Context context) {
            Intent intent = new Intent(context, RegistrationService.class);
            context.startService(intent);
    }

    /**
     * Stores the area and the extra data in Constants. A null extentionData passes through
     * String.valueOf and is stored as the four-letter text "null", not as null.
     */
    public static void updateGameInfo(String areaID, String extentionData) {
        Constants.areaId = areaID;
        Constants.extendData = String.valueOf(extentionData);
    }

    /**
     * Does nothing unless a live activity is stored. Otherwise it clears the stored token, auth
     * type and account id, signs out of Facebook, signs out of Google if that client is connected,
     * and calls the sign-out callback. It needs initStartSDK (for googleApiClient) and a callback
     * that has been set.
     */
    public static void Signout() {
        if (currentActivity == null || currentActivity.isFinishing()) {

        } else {
            Common.getPreferenceUtil(currentActivity).remove(Constants.accessTokenKey);
            Common.getPreferenceUtil(currentActivity).remove(Constants.authenTypeKey);
            Common.getPreferenceUtil(currentActivity).remove(Constants.accountIdKey);

            // The Facebook SDK is initialised again on the activity's application context before
            // logOut is called.
            FacebookSdk.sdkInitialize(currentActivity.getApplicationContext());
            LoginManager.getInstance().logOut();
            if (googleApiClient.isConnected()) {
                signOutGoogle(googleApiClient);
            }
            // Runs at once and does not wait for the asynchronous Google sign-out result.
            getOnSignOutCallBack().onSignout();
        }
    }

    private static void signOutGoogle(GoogleApiClient googleApiClient) {
        // Google sign-out is asynchronous; its callback only logs, whatever the status.
        Auth.GoogleSignInApi.signOut(googleApiClient).setResultCallback(
                new ResultCallback<Status>() {
                    @Override
                    public void onResult(Status result) {
                        logGoogleSignOut(result);
                    }

                    public void logGoogleSignOut(Status status) {
                        Common.showLog("GooglesignOut:");
                    }
                });
    }

    public static onSignOutCallBack getOnSignOutCallBack() {
        return onSignOutCallBack;
    }

    public static void setOnSignOutCallBack(onSignOutCallBack onSignOutCallBack) {
        SDKManager.onSignOutCallBack = onSignOutCallBack;
    }

    public static DidPurchaseSuccessfully getDidPurchaseSuccessfully() {
        return didPurchaseSuccessfully;
    }

    public static void setDidPurchaseSuccessfully(DidPurchaseSuccessfully didPurchaseSuccessfully) {
        SDKManager.didPurchaseSuccessfully = didPurchaseSuccessfully;
    }

    /**
     * Stores manufacturer, model, OS version and local IP address.
     */
    private static void initDeviceInfo(Context context) {
        // Copies the static Device values into Constants. If reading the local IP throws
        // SocketException, clientIp keeps its previous value.
        Constants.manufacturer = Device.manufacturer;
        Constants.deviceModel = Device.model;
        Constants.osVersion = Device.androidRelease;
        try {
            Constants.clientIp = Device.getLocalIpAddress(context);
        } catch (SocketException e) {
            e.printStackTrace();
        }
    }

    /**
     * Forces the app locale to English.
     */
    public static void initLanguageConfig(Activity pActivity) {
        // Sets the English locale on the activity's resource configuration and applies it with the
        // current display metrics, so strings later read from those resources resolve in English.
        Resources res = pActivity.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = Locale.ENGLISH;
        res.updateConfiguration(conf, dm);
    }

    /**
     * Main method: reads the app config, sets up Google sign-in, Facebook,
     * push notifications and AppsFlyer, then requests the GA tracking id.
     */
    public static void initStartSDK(Activity activity) {
        // Each call moves popups, sharing and notification replay to the newest activity. The
        // ApiClient below, however, is built only once, with the first activity passed in.
        currentActivity = activity;
        if (vtcConnection == null) {
            vtcConnection = new ApiClient(currentActivity, serverListener);
        }
        // Only the notification config value "all" triggers the permission check.
        if (Common.getConfigValue(currentActivity, Constants.notificationKey).equals("all")) {
            Common.checkPerms(currentActivity);
        }
        Constants.packageName = currentActivity.getPackageName();
        // installUrl is reset to empty on each call. The tracking chain fills it in later from the
        // deferred link or from the cached url_install.
        Constants.installUrl = "";
        // When direct download is "yes", direct and downloadMode become 1, sdkVersion is replaced
        // and the configured UTM is saved as url_install. A non-empty url_install later makes
        // trackAppActivation reuse it instead of fetching the Facebook deferred link.
        if (Common.getConfigValue(currentActivity, Constants.directDownloadKey)!=null){
            if (Common.getConfigValue(currentActivity, Constants.directDownloadKey).equals("yes")){
                GameInfo.direct  = 1;
                Constants.sdkVersion = "2.0.17.1";
                GameInfo.downloadMode = 1;
                if (Common.getConfigValue(currentActivity, Constants.utmKey)!=null) {
                    Constants.directUtm = Common.getConfigValue(currentActivity, Constants.utmKey);
                }
            // Both this line and the next belong to the "yes" branch despite their indentation.
            // directUtm keeps its earlier value when no UTM is configured.
            Common.showLog("UTM_DIRECT: " + Constants.directUtm);
            Common.getPreferenceUtil(appContext).putString("url_install",Constants.directUtm);
            }
        }
        // Client id and secret come from app config. CLIENT_ID is also stored in preferences
        // because the activity payloads read it from there.
        Constants.clientId = Common.getConfigValue(currentActivity, Constants.clientIdKey);
        Constants.clientSecret = Common.getConfigValue(currentActivity, Constants.clientSecretKeyName);
        Common.getPreferenceUtil(appContext).putString("CLIENT_ID", Common.getConfigValue(currentActivity, Constants.clientIdKey));
        NotificationHelper.init(currentActivity);
        // The resolution string computed here is sent in every activity and hit payload.
        Constants.screenResolution = Common.initGetScreenResolution(currentActivity);
        Common.showLog("SCREEN_RESOLUTION: " +Constants.screenResolution);

        // Google sign-in requests the email. The client below connects asynchronously in optional
        // sign-in mode, which is why Signout checks isConnected first.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();

        googleApiClient = new GoogleApiClient.Builder(currentActivity)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .addApi(Plus.API)
                .build();
        googleApiClient.connect(GoogleApiClient.SIGN_IN_MODE_OPTIONAL);

        // initTrackingHelpers must run before initContent, which reads signatureInfo and
        // rootDetector. Swapping the two would make initContent throw on its first step and
        // swallow the error, leaving signature, version and root status unset.
        initTrackingHelpers();
        initContent();

        // The Google, Facebook and GCM values are loaded, and the device-token receiver
        // registered, only when the GCM id is non-empty. Without it, trackAppActivation is never
        // reached from here, so the install and open tracking chain does not start.
        if (Common.getConfigValue(currentActivity, Constants.gcmIdKey) != null && !Common.getConfigValue(currentActivity, Constants.gcmIdKey).equals("")) {
            Constants.googleClientSecret = Common.getConfigValue(currentActivity, Constants.googleClientSecretKey);
            Constants.facebookAppId = Common.getConfigValue(currentActivity, Constants.facebookAppIdKey);
            Constants.googleClientId = Common.getConfigValue(currentActivity, Constants.googleClientIdKey);
            Constants.gcmId = Common.getConfigValue(currentActivity, Constants.gcmIdKey);

            // The Facebook app id from config is applied to the SDK before token registration
            // starts.
            FacebookSdk.setApplicationId(Constants.facebookAppId);
            startRegistrationService(appContext);
            IntentFilter intentFilter = new IntentFilter("intecom.vtc.sdk.devicetoken");
            // Each initStartSDK call that reaches this point replaces the receiver of the call
            // before. When a notification opened the activity, the extras on its intent are shown
            // again through NotificationHelper.
            if (deviceTokenReceiver != null) {
                appContext.unregisterReceiver(deviceTokenReceiver);
            }
            deviceTokenReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    Common.showLog("==============Callback Device Token==================");
                    // Each token broadcast starts the install-link and first-install chain again.
                    trackAppActivation();
                    // The other notification extras are read only when the launching intent
                    // carries a notification account name; any of them that are missing arrive as
                    // null.
                    if (currentActivity!=null && currentActivity.getIntent().getStringExtra(Constants.sdkNotiAccountNameKey) != null) {

                        String sdkNotiAccountName = currentActivity.getIntent().getStringExtra(Constants.sdkNotiAccountNameKey);
                        String sdkNotiAccountId = currentActivity.getIntent().getStringExtra(Constants.sdkNotiAccountIdKey);
                        String sdkNotiMessage = currentActivity.getIntent().getStringExtra(Constants.sdkNotiMessageKey);
                        String sdkNotiId= currentActivity.getIntent().getStringExtra(Constants.sdkNotiIdKey);
                        String sdkNotiClientId= currentActivity.getIntent().getStringExtra(Constants.sdkNotiClientIdKey);
                        NotificationHelper.show(currentActivity, Constants.clickedStatus,sdkNotiClientId,sdkNotiAccountId,sdkNotiAccountName,sdkNotiMessage,sdkNotiId);
                    }
                }
            };
            appContext.registerReceiver(deviceTokenReceiver,intentFilter);
        } else {
            Log.d("initStartSDK:", "Error: AppConfig is null.");
        }
       // AppsFlyer starts only when its dev key is configured and non-empty; otherwise only a log
       // line is written.
       if (Common.getConfigValue(currentActivity, Constants.appsFlyerDevKeyName)!=null && !Common.getConfigValue(currentActivity, Constants.appsFlyerDevKeyName).equals("")){
           Common.showLog("DEV KEY is set");
           Constants.appsFlyerDevKey = Common.getConfigValue(currentActivity, Constants.appsFlyerDevKeyName);
           initAppsFlyer(currentActivity);
            }else {
           Common.showLog("DEV KEY is null or empty");
       }
        // The Facebook app id is loaded only inside the GCM branch above, so this error is also
        // logged whenever the GCM id is missing.
        if (Constants.facebookAppId == null || Constants.facebookAppId.isEmpty()) {
            Log.d("initStartSDK: ", "Error: FacebookAppID is null.");
        }
        // Sent on every call and asynchronous. Its reply sets gaTrackingId, the login button flags
        // and the conversion values in onPostExecuteSuccess.
        requestGaTrackingId();
    }

    private static void initTrackingHelpers() {
        // A fresh checker tied to the current activity and a fresh root detector are created on
        // each initStartSDK.
        signatureInfo = new SignatureChecker(currentActivity);
        rootDetector = new RootDetector();
    }


    private static void initAppsFlyer(Activity context) {
        // When ANDROID_ID is non-empty it is passed to AppsFlyer; an empty id turns Android id
        // collection off instead.
        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        Common.showLog("Android ID: " +deviceId);
        if (!deviceId.equals("")){
            AppsFlyerLib.getInstance().setAndroidIdData(deviceId);
        }else {
            AppsFlyerLib.getInstance().setCollectAndroidID(false);
        }
        // Uninstall tracking is enabled only if a GCM id was loaded earlier in initStartSDK.
        if (!TextUtils.isEmpty(Constants.gcmId)) {
            AppsFlyerLib.getInstance().enableUninstallTracking(Constants.gcmId);
        }
        // The application context is cast to Application because startTracking takes one; here
        // that context is the SDKManager instance.
        AppsFlyerLib.getInstance().startTracking((Application) context.getApplicationContext(),Constants.appsFlyerDevKey);
        AppsFlyerLib.getInstance().setDebugLog(true);
    }

    /**
     * Forwards a named event and its value map straight to AppsFlyer with the given context.
     */
    public static void hitActivityAppsFlyer(final Context mContext, String eventName, Map<String, Object> eventValue ){
        AppsFlyerLib.getInstance().trackEvent(mContext, eventName, eventValue);
    }

    // Sends the AppsFlyer tutorial completion event.
    public static void CompleteTutorial(final Context mContext) {
        // The event name and its single map key are the same string, with the value 1.
        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put("af_tutorial_completion", 1 );
        hitActivityAppsFlyer(mContext, "af_tutorial_completion", eventValue );
    }

    /**
     * Same shape as CompleteTutorial: one key equal to the event name, with the value 1.
     */
    public static void LevelAchieved(final Context mContext) {
        final Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put("af_level_achieved", 1 );
        hitActivityAppsFlyer(mContext, "af_level_achieved", eventValue );
    }

    /**
     * Activates Facebook app events, then fetches the Facebook deferred link
     * or reuses the cached install url.
     */
    private static void trackAppActivation() {
        // After activating Facebook app events, an empty url_install triggers a deferred-link
        // fetch, which reaches checkInstalledFlag through saveInstallUrl. A cached url instead
        // becomes installUrl and goes to checkInstalledFlag directly.
        AppEventsLogger.activateApp(appContext, Constants.facebookAppId);

        if (Common.getPreferenceUtil(appContext).getString("url_install").isEmpty()) {
            Common.showLog("initStartSDK: FACEBOOK_APP_ID" + Constants.facebookAppId);
            fetchDeferredLink(appContext);
        } else {
            Common.showLog("PreferenceUtil.URL_INSTALL is not Empty");
            Constants.installUrl = Common.getPreferenceUtil(appContext).getString("url_install");
            checkInstalledFlag();
        }
    }

    /**
     * Posts device, build and integrity data with the account name to the login-info endpoint. A
     * type of 1 tags the request as a login push, and any other value as a plain push. Nothing is
     * sent while vtcConnection is still null, which is the case before initStartSDK, and a
     * JSONException is only printed.
     */
    public static void pushContent(String accountName, int type) {
        try {
            JSONObject requestJOject = new JSONObject();
            requestJOject.put("clientId", Common.getPreferenceUtil(appContext).getString("CLIENT_ID"));
            requestJOject.put("deviceToken", Common.getPreferenceUtil(appContext).getString("DeviceToken"));
            requestJOject.put("manufacture", Device.manufacturer);
            requestJOject.put("modelName", Device.model);
            requestJOject.put("adsId", Common.getPreferenceUtil(appContext).getString("AdsID"));
            requestJOject.put("operatingSystemVersion", Device.androidRelease);
            requestJOject.put("bundle_id", Constants.packageName);
            requestJOject.put("direct", GameInfo.direct);
            // The root, signature and version fields hold whatever initContent last set, or their
            // earlier values if initContent failed.
            requestJOject.put("root", Constants.rootStatus);
            requestJOject.put("signature", Constants.signature);
            requestJOject.put("version", Constants.appVersion);
            requestJOject.put("dex", Constants.digestSummary);
            requestJOject.put("arm", Constants.armeabiDigest);
            requestJOject.put("x86", Constants.x86Digest);
            requestJOject.put("dll", Constants.assemblyDigest);
            requestJOject.put("accountName", accountName);
            Common.showLog("initPushContent:---" + requestJOject);

            if (vtcConnection != null) {
                if (type == 1) {
                    vtcConnection.sendRequest(ActionType.TYPE_ACTION_PUSH_CONTENT_LOGIN, requestJOject, "/sdk/loginfogame/createloginforgame", true, false);
                } else {
                    vtcConnection.sendRequest(ActionType.TYPE_ACTION_PUSH_CONTENT, requestJOject, "/sdk/loginfogame/createloginforgame", true, false);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static void fetchDeferredLink(Context context) {
        Common.showLog("FacebookUrlReceiver");
        try {

            // The handler runs asynchronously. With no link data, saveInstallUrl stores the
            // current installUrl, which is empty after initStartSDK. A non-null target URI becomes
            // installUrl before it is saved, and a synchronous exception also falls back to
            // saveInstallUrl.
            AppLinkData.fetchDeferredAppLinkData(
                    context.getApplicationContext(),
                    Constants.facebookAppId,
                    new AppLinkData.CompletionHandler() {
                        @Override
                        public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
                            if (appLinkData != null) {
                                Uri url = appLinkData.getTargetUri();
                                if (url != null) {
                                    String deepLink = url.toString();
                                    Common.showLog("FacebookUrlReceiver: " + deepLink);
                                    Constants.installUrl = deepLink;
                                    saveInstallUrl();
                                }
                            } else {
                                saveInstallUrl();
                            }
                        }
                    }
            );

        } catch (Exception e) {
            saveInstallUrl();
            e.printStackTrace();
        }
    }


    private static void requestGaTrackingId() {
        // Sends a GET with no body. The path ends in the client id from config, so initStartSDK
        // must already have loaded clientId and created vtcConnection.
        vtcConnection.sendRequest(ActionType.TYPE_ACTION_GET_GA_ID, null, "/sdk/manage/trackingid/" + Constants.clientId, false, false);
        Common.showLog("getGAInfo");
    }

    private static void saveInstallUrl() {
        Common.showLog("initCheckURL");
        try {
            String url = Constants.installUrl;
            // Worked example: "utm_source=fb&c=1" decodes to itself, so it gets encoded to
            // "utm_source%3Dfb%26c%3D1". "utm_source%3Dfb" decodes to "utm_source=fb", which
            // differs, so it is kept as it is, and an empty string stays empty.
            String defaultURL = URLDecoder.decode(url, "UTF-8");
            // decoding changed nothing, so the link is not encoded yet
            if ((Constants.installUrl.equals(defaultURL))) {
                Constants.installUrl = URLEncoder.encode(Constants.installUrl, "UTF-8");
            }

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // trackAppActivation reuses the stored value on later broadcasts. An empty stored value
        // means the deferred link is fetched again next time.
        Common.getPreferenceUtil(appContext).putString("url_install", Constants.installUrl);
        checkInstalledFlag();

    }

    /**
     * Collects signature, version and root information about the app.
     */
    public static void initContent() {
        try {
            // The first exception stops the remaining steps and is only printed, so every field
            // after it keeps its earlier value.
            Constants.signature = signatureInfo.getSignature(currentActivity.getPackageName(), true);
            Constants.appVersion = signatureInfo.getVersion(currentActivity.getPackageName());
            signatureInfo.collectDigests();
            Constants.rootStatus = rootDetector.isRooted() ? "Yes" : "No";
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A non-empty INSTALLED_FLAG means an earlier first-install reply succeeded, so tracking
     * finishes without asking the server. Otherwise only one request is sent at a time: a call
     * made while one is pending does nothing and relies on that reply to finish the chain.
     */
    private static void checkInstalledFlag() {
        if (!Common.getPreferenceUtil(appContext).getString("INSTALLED_FLAG").equals("")) {
            Common.showLog("CACHE_INSTALLED_FLAG: " + Common.getPreferenceUtil(appContext).getString("INSTALLED_FLAG"));
            finishInstallTracking();
        } else {
            if (canCheckInstalled) {
                canCheckInstalled = false;
                Common.showLog("initCheckInstalled");
                Map<String, String> urlPara = new HashMap<>();
                // The query carries the advertising id, which may not be set yet if its thread has
                // not finished, plus the client id, the bundle id and the direct flag.
                // ParamEncoder encodes them onto the path.
                urlPara.put("ads_id", Constants.advertisingId);
                urlPara.put("client_id", Constants.clientId);
                urlPara.put("bundle_id",Constants.packageName);
                urlPara.put("direct", String.valueOf(GameInfo.direct));
                vtcConnection.sendRequest(ActionType.TYPE_ACTION_GET_IS_INSTALLED, "/sdk/app/firstinstall" + ParamEncoder.encode(urlPara), false, "");
            }


        }

    }

    /**
     * Sends the first-open, installed and open-app hits and installs the crash reporter.
     */
    private static void finishInstallTracking() {
        // The GA client id is read from the tracker for the current gaTrackingId and stored as
        // GA_CLIENT_ID, which the activity payloads send.
        Constants.gaClientId = getDefaultTracker(appContext,Constants.gaTrackingId).get("&cid");
        Common.getPreferenceUtil(appContext).putString("GA_CLIENT_ID",Constants.gaClientId);
        // checkFirstOpen is an instance method. This throwaway instance only hosts the call, which
        // uses the context passed to it.
        new SDKManager().checkFirstOpen(appContext);
        // pendingInstallEvent is false only right after a "0" reply, so the GA installed hit goes
        // out once for each such reply.
        if (!pendingInstallEvent) {
            trackInstalled(appContext, Constants.installUrl);
            pendingInstallEvent = true;
        }
        // The open-app hit goes out on every finish, that is, on each device-token broadcast that
        // completes the chain.
        trackOpenApp(currentActivity, Constants.installUrl);
        // Calling this again is harmless, because the installer returns early once a reporter is
        // already the default handler.
        AnalyticsUncaughtExceptionsEvent();

    }

    /**
     * Get Google Analytics tracker
     *
     * @return Tracker
     */
    public synchronized static Tracker getDefaultTracker(Context context, String GA_TRACKING_ID) {
        // Lazily builds one tracker and reuses it under the class lock while the same id is
        // passed. A tracker made before the GA id arrived from the server is built again with
        // that id on the first call after it.
        if (gaTracker == null || !GA_TRACKING_ID.equals(gaTracker.get("&tid"))) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);
            gaTracker = analytics.newTracker(GA_TRACKING_ID);
            gaTracker.enableExceptionReporting(true);
            gaTracker.enableAdvertisingIdCollection(true);
            gaTracker.enableAutoActivityTracking(true);
        }
        return gaTracker;
    }

    /**
     * Sends a GA "openApp" event with campaign parameters parsed from the install url, then the
     * matching server activity event typed with GameInfo.openAppType.
     */
    private static void trackOpenApp(Context context, String utmSource) {
        Common.showLog("Open App");
        getDefaultTracker(context,Constants.gaTrackingId).send(new HitBuilders.EventBuilder()
                .setCampaignParamsFromUrl(utmSource)
                .setCategory("inappEvent")
                .setAction("openApp")
                .build());
        sendAppEvent(context, "inappEvent", "openApp", null, null,GameInfo.openAppType);
    }

    /**
     * Same pattern for "firstOpen". It is reached only from checkFirstOpen, when the first-open
     * marker is still empty.
     */
    private static void trackFirstOpen(Context context, String utmSource) {
        getDefaultTracker(context,Constants.gaTrackingId).send(new HitBuilders.EventBuilder()
                .setCampaignParamsFromUrl(utmSource)
                .setCategory("inappEvent")
                .setAction("firstOpen")
                .build());
        sendAppEvent(context,"inappEvent", "firstOpen", null, null,GameInfo.firstOpenType);
    }

    /**
     * Sends only the GA hit. The server-side "installed" event is sent from onPostExecuteSuccess.
     */
    private static void trackInstalled(Context context, String utmSource) {
        getDefaultTracker(context,Constants.gaTrackingId).send(new HitBuilders.EventBuilder()
                .setCampaignParamsFromUrl(utmSource)
                .setCategory("inappEvent")
                .setAction("installed")
                .build());
    }
    /**
     * Sends an activity hit to the tracking server.
     */

    public static void hitActivity(TypeActionHitActivity activityType, String accountName,int accountId, String activityTypeExtend) {
        // The four-argument form sends an amount of 0.
        hitActivity(activityType, accountName, accountId, activityTypeExtend, 0);
    }

    /**
     * Nests a GA-style tracking model, built from the stored GA_ID and GA_CLIENT_ID, inside an
     * activity payload with account, device, utm and version data, then posts it to
     * /sdk/app/activity. activityTypeExtend must be non-null because it is upper-cased, so "login"
     * is sent as "LOGIN". If no ApiClient exists yet, one is created with currentActivity.
     */
    public static void hitActivity(TypeActionHitActivity activityType, String accountName,int accountId, String activityTypeExtend, int vcoin) {
        try {
            JSONObject requestJOject = new JSONObject();
            requestJOject.put("gaTrackingId", Common.getPreferenceUtil(appContext).getString("GA_ID"));
            requestJOject.put("gaClientId", Common.getPreferenceUtil(appContext).getString("GA_CLIENT_ID"));
            requestJOject.put("hitType", "event");

            JSONObject requestJOjectService = new JSONObject();
            requestJOjectService.put("activityType", activityType.getValuesTypeAction());
            requestJOjectService.put("activityTypeExtend", activityTypeExtend.toUpperCase());
            requestJOjectService.put("amount", vcoin);
            requestJOjectService.put("accountName", accountName);
            requestJOjectService.put("accountId", accountId);
            requestJOjectService.put("clientId", Common.getPreferenceUtil(appContext).getString("CLIENT_ID"));
            requestJOjectService.put("deviceType", 4);
            requestJOjectService.put("deviceToken", Common.getPreferenceUtil(appContext).getString("DeviceToken"));
            requestJOjectService.put("manufacture", Device.manufacturer);
            requestJOjectService.put("modelName", Device.model);
            requestJOjectService.put("adsId", Common.getPreferenceUtil(appContext).getString("AdsID"));
            requestJOjectService.put("operatingSystem", Constants.platform + " " + Device.androidRelease);
            requestJOjectService.put("operatingSystemVersion", Device.androidRelease);
            requestJOjectService.put("utm", Common.getPreferenceUtil(appContext).getString("url_install"));
            // org.json drops a key whose value is put as null, so "agency" is not present in the
            // JSON that is sent.
            requestJOjectService.put("agency", null);
            requestJOjectService.put("trackingModel", requestJOject );
            requestJOjectService.put("screenResolution", Constants.screenResolution);
            requestJOjectService.put("gameVersion", Constants.gameVersion);
            requestJOjectService.put("sdkVersion",Constants.sdkVersion);
            requestJOjectService.put("bundleId", Constants.packageName);
            requestJOjectService.put("direct", GameInfo.direct);
            Common.showLog("hitActivityServer:---" + requestJOjectService);
            if (vtcConnection != null ){
                vtcConnection.sendRequest(ActionType.TYPE_ACTION_ACTIVITY_SERVER, "/sdk/app/activity", requestJOjectService, true, "");
            }else {
                vtcConnection = new ApiClient(currentActivity, serverListener);
                vtcConnection.sendRequest(ActionType.TYPE_ACTION_ACTIVITY_SERVER, "/sdk/app/activity", requestJOjectService, true, "");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * In this overload, type is sent as activityType with an empty extend. For example,
     * AnalyticsAppEvent(ctx, "shop", "buy", "gem", 5, 3) posts activityType 3 with extend "" and a
     * GA event whose value is 5.
     */
    public static void AnalyticsAppEvent(Context mContext, String category, String action, String label, int value, int type) {
        sendAppEvent(mContext,category,action,label,String.valueOf(value),type);
        getDefaultTracker(mContext, Constants.gaTrackingId).send(new HitBuilders.EventBuilder()
                .setCampaignParamsFromUrl(Constants.installUrl)
                .setCategory(category)
                .setAction(action)
                .setLabel(label)
                .setValue(value)
                .build());
    }

    /**
     * The internal path used by the open, first-open, installed and crash hits. Passing a null
     * connection selects the shared vtcConnection.
     */
    private static void sendAppEvent(Context mContext, String category, String action, String label, String value, int type){
        postActivityEvent(null, mContext, category, action, label, value, type,"");
    }

    /**
     * In this overload, type goes into activityTypeExtend, upper-cased, and activityType is 0. For
     * example, a type of "level" is sent as "LEVEL".
     */
    public static void AnalyticsAppEvent(Context mContext, String category, String action, String label, int value, String type) {
        postActivityEvent(null, mContext, category, action, label, String.valueOf(value), 0,type);
        getDefaultTracker(mContext, Constants.gaTrackingId).send(new HitBuilders.EventBuilder()
                .setCampaignParamsFromUrl(Constants.installUrl)
                .setCategory(category)
                .setAction(action)
                .setLabel(label)
                .setValue(value)
                .build());
    }



    /**
     * The parameter shadows the field: null falls back to SDKManager.vtcConnection, which must
     * already exist. A null label or value is dropped from the tracking model, as org.json does
     * for null puts.
     */
    private static void postActivityEvent(ApiClient vtcConnection, Context mContext, String category, String action, String label, String value, int type, String typeExtend) {

        try {
            JSONObject requestJOject = new JSONObject();
            requestJOject.put("gaTrackingId", Common.getPreferenceUtil(mContext).getString("GA_ID"));
            requestJOject.put("gaClientId", Common.getPreferenceUtil(mContext).getString("GA_CLIENT_ID"));
            requestJOject.put("hitType", "event");
            requestJOject.put("category", category);
            requestJOject.put("action", action);
            requestJOject.put("label", label);
            requestJOject.put("value", value);

            JSONObject requestJOjectService = new JSONObject();
            requestJOjectService.put("activityType", type);
            requestJOjectService.put("clientId", Common.getPreferenceUtil(mContext).getString("CLIENT_ID"));
            requestJOjectService.put("deviceType", 4);
            requestJOjectService.put("deviceToken", Common.getPreferenceUtil(mContext).getString("DeviceToken"));
            requestJOjectService.put("manufacture", Device.manufacturer);
            requestJOjectService.put("modelName", Device.model);
            requestJOjectService.put("adsId", Common.getPreferenceUtil(mContext).getString("AdsID"));
            requestJOjectService.put("operatingSystem", Constants.platform + " " + Device.androidRelease);
            requestJOjectService.put("operatingSystemVersion", Device.androidRelease);
            requestJOjectService.put("utm", Common.getPreferenceUtil(mContext).getString("url_install"));
            requestJOjectService.put("agency", null);
            requestJOjectService.put("trackingModel", requestJOject );
            requestJOjectService.put("screenResolution", Constants.screenResolution);
            requestJOjectService.put("gameVersion", Constants.gameVersion);
            requestJOjectService.put("sdkVersion",Constants.sdkVersion);
            // typeExtend is upper-cased, so callers must pass a non-null string; the internal
            // paths pass "".
            requestJOjectService.put("activityTypeExtend",typeExtend.toUpperCase());
            requestJOjectService.put("bundleId", Constants.packageName );
            requestJOjectService.put("direct", GameInfo.direct );

            Common.showLog("initHitActionServer:---" + requestJOjectService);
            if (vtcConnection == null){
                SDKManager.vtcConnection.sendRequest(ActionType.TYPE_ACTION_ACTIVITY_SERVER, "/sdk/app/activity", requestJOjectService, true, "");
            }else {
                vtcConnection.sendRequest(ActionType.TYPE_ACTION_ACTIVITY_SERVER, "/sdk/app/activity", requestJOjectService, true, "");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Sends a GA "closeApp" event and the matching server event. A null connection falls back to
     * the shared one in postActivityEvent.
     */
    public static void AnalyticsStopAppEvent(ApiClient vtcConnection, Context mContext, String utm) {
        getDefaultTracker(mContext,Constants.gaTrackingId).send(new HitBuilders.EventBuilder()
                .setCampaignParamsFromUrl(utm)
                .setCategory("inappEvent")
                .setAction("closeApp")
                .setLabel("closeApp")
                .build());

        postActivityEvent(vtcConnection, mContext, "inappEvent", "closeApp", null, null,  GameInfo.closeAppType,"");
    }

    /**
     * Sends only a GA login event, using appContext, with campaign parameters taken from utm.
     */
    public static void AnalyticsLoginEvent(String slabel, String utm) {
        setAnalyticsCategory("authen");
        setAnalyticsAction("Login");
        getDefaultTracker(appContext,Constants.gaTrackingId).send(new HitBuilders.EventBuilder()
                .setCampaignParamsFromUrl(utm)
                .setCategory(getAnalyticsCategory())
                .setAction(getAnalyticsAction())
                .setLabel(slabel)
                .build());
    }

    /**
     * Sends only a GA register event through the given context. It sets the same shared category
     * as login, with the action "Register".
     */
    public static void AnalyticsRegisterEvent(Context mContext, String slabel, String utm) {
        setAnalyticsCategory("authen");
        setAnalyticsAction("Register");
        getDefaultTracker(mContext,Constants.gaTrackingId).send(new HitBuilders.EventBuilder()
                .setCampaignParamsFromUrl(utm)
                .setCategory(getAnalyticsCategory())
                .setAction(getAnalyticsAction())
                .setLabel(slabel)
                .build());
    }

    /**
     * value must parse as a long: "50000" becomes GA value 50000, while a non-number throws
     * NumberFormatException before any hit is sent. The server event then goes out with category
     * topupVcoin, action vtcPay, type 6 and the account id.
     */
    public static void AnalyticsPaymentEvent(Context mContext, String action, String label, String value, String utm, String accountID) {

        setAnalyticsCategory("payment");
        getDefaultTracker(mContext,Constants.gaTrackingId).send(new HitBuilders.EventBuilder()
                .setCampaignParamsFromUrl(utm)
                .setCategory(getAnalyticsCategory())
                .setAction(action)
                .setLabel(label)
                .setValue(Long.parseLong(value))
                .build());
        postCampaignEvent(null,mContext, "topupVcoin", "vtcPay", label, value, 6,accountID);

    }

    /**
     * Wraps whatever default handler is currently installed, unless that is already a reporter,
     * so a crash is reported once. The parser reports a crash activity event before GA records
     * the description.
     */
    public static void AnalyticsUncaughtExceptionsEvent() {
        if (Thread.getDefaultUncaughtExceptionHandler() instanceof ExceptionReporter) {
            return;
        }

        final Context context = appContext;
        Tracker tracker = SDKManager.getDefaultTracker(appContext, Constants.gaTrackingId);
        ExceptionReporter myHandler = new ExceptionReporter(tracker, Thread.getDefaultUncaughtExceptionHandler(), appContext);

        myHandler.setExceptionParser(new StandardExceptionParser(context, null) {
            @Override
            public String getDescription(String threadName, Throwable t) {
                // The same thread-tagged stack text is sent as the crash event's label to the
                // server and returned for GA.
                String customInfo = "{" + threadName + "} " + Log.getStackTraceString(t);
                Common.showLog("Crash Game");
                sendAppEvent(context, "inappEvent", "crash", customInfo, null,GameInfo.crashType);
                return "{" + threadName + "} " + Log.getStackTraceString(t);
            }
        });

        Thread.setDefaultUncaughtExceptionHandler(myHandler);

    }

    /**
     * The check_first_open preference marks the first run. While it is empty, firstOpen is sent
     * and the marker is then set, so the hit goes out once for as long as app data is kept.
     */
    private void checkFirstOpen(Context context){
        if (Common.getPreferenceUtil(context).getString("check_first_open").isEmpty()){
            trackFirstOpen(context,Constants.installUrl);
            Common.getPreferenceUtil(context).putString("check_first_open","isFirstOpen");
            Common.showLog("Applicaton is first open");
        }else {
            Common.showLog("Applicaton is not first open");
        }
    }

    /**
     * Same payload as postActivityEvent, plus empty campaign fields, the account name stored in
     * preferences and the given account id.
     */
    private static void postCampaignEvent(ApiClient vtcConnection, Context mContext, String category, String action, String label, String value, int type, String accountID) {

        try {
            JSONObject requestJOject = new JSONObject();
            requestJOject.put("gaTrackingId", Common.getPreferenceUtil(mContext).getString("GA_ID"));
            requestJOject.put("gaClientId", Common.getPreferenceUtil(mContext).getString("GA_CLIENT_ID"));
            requestJOject.put("hitType", "event");
            requestJOject.put("category", category);
            requestJOject.put("action", action);
            requestJOject.put("label", label);
            requestJOject.put("value", value);

            JSONObject requestJOjectService = new JSONObject();
            requestJOjectService.put("activityType", type);
            requestJOjectService.put("clientId", Common.getPreferenceUtil(mContext).getString("CLIENT_ID"));
            requestJOjectService.put("deviceType", 4);
            requestJOjectService.put("deviceToken", Common.getPreferenceUtil(mContext).getString("DeviceToken"));
            requestJOjectService.put("manufacture", Device.manufacturer);
            requestJOjectService.put("modelName", Device.model);
            requestJOjectService.put("adsId", Common.getPreferenceUtil(mContext).getString("AdsID"));
            requestJOjectService.put("operatingSystem", Constants.platform + " " + Device.androidRelease);
            requestJOjectService.put("operatingSystemVersion", Device.androidRelease);
            requestJOjectService.put("utm", Common.getPreferenceUtil(mContext).getString("url_install"));
            // The campaign fields are sent as empty strings, and accountName is read from the
            // stored username preference.
            requestJOjectService.put("campaign","");
            requestJOjectService.put("medium","");
            requestJOjectService.put("source","");
            requestJOjectService.put("agency", null);
            requestJOjectService.put("trackingModel", requestJOject );
            requestJOjectService.put("accountName", Common.getPreferenceUtil(mContext).getString(Constants.usernameKey) );
            requestJOjectService.put("accountId", accountID);
            requestJOjectService.put("screenResolution", Constants.screenResolution);
            requestJOjectService.put("gameVersion", Constants.gameVersion);
            requestJOjectService.put("sdkVersion",Constants.sdkVersion);
            requestJOjectService.put("bundleId", Constants.packageName );
            requestJOjectService.put("direct", GameInfo.direct );

            Common.showLog("initHitActionServer:---" + requestJOjectService);
            if (vtcConnection == null){
                SDKManager.vtcConnection.sendRequest(ActionType.TYPE_ACTION_ACTIVITY_SERVER, "/sdk/app/activity", requestJOjectService, true, "");
            }else {
                vtcConnection.sendRequest(ActionType.TYPE_ACTION_ACTIVITY_SERVER, "/sdk/app/activity", requestJOjectService, true, "");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPostExecuteError(ActionType actionType, String errorCode, String errorMsg, String errorDetail, String rawResposne) {
        // Only a first-install failure is handled. The request guard reopens and tracking finishes
        // anyway, without INSTALLED_FLAG being written, so a later broadcast asks the server
        // again; pendingInstallEvent stays true, so no GA installed hit is sent.
        switch (actionType) {
            case TYPE_ACTION_GET_IS_INSTALLED:
                canCheckInstalled = true;
                finishInstallTracking();
                break;
        }
    }


    @Override
    public void onPostExecuteSuccess(ActionType actionType, String result, String rawResult) {
        switch (actionType) {
            case TYPE_ACTION_GET_IS_INSTALLED:

                // Success writes INSTALLED_FLAG whatever the result, so later runs skip the server
                // check. A result of "0" also sends the installed server event and arms the GA
                // installed hit before finishing.
                canCheckInstalled = true;
                Common.getPreferenceUtil(this).putString("INSTALLED_FLAG", "true");
                if (result.equals("0")) {
                    pendingInstallEvent = false;
                    sendAppEvent(appContext, "inappEvent", "installed", null, null,GameInfo.installedType);
                    finishInstallTracking();
                } else {
                    finishInstallTracking();
                }
                break;
            case TYPE_ACTION_GET_GA_ID:
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // optString and optInt give "" and 0 for missing keys. The conversion field is
                    // parsed as its own JSON text; if it is missing or is not JSON, the
                    // JSONException skips the AdWords report and the conversion values, while the
                    // GA id and button flags above are already stored.
                    Constants.gaTrackingId = jsonObject.optString("gaTrackingId");
                    GameInfo.googleLoginEnabled = jsonObject.optInt("showGoogleButton");
                    GameInfo.facebookLoginEnabled = jsonObject.optInt("showFacebookButton");
                    Common.getPreferenceUtil(this).putString("GA_ID", jsonObject.optString("gaTrackingId"));
                    Common.showLog("Google Analytics ID:" + Constants.gaTrackingId);
                    JSONObject jsonObjectConversion = new JSONObject(jsonObject.optString("conversion"));
                    AdWordsConversionReporter.reportWithConversionId(this, jsonObjectConversion.optString("conversionId"), jsonObjectConversion.optString("label"), jsonObjectConversion.optString("value"), false );
                    conversion.setConversionId(jsonObjectConversion.optString("conversionId"));
                    conversion.setConversionLabel(jsonObjectConversion.optString("label"));
                    conversion.setConversionValue(jsonObjectConversion.optString("value"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case TYPE_ACTION_ACTIVITY_SERVER:
                // Activity posts need nothing more than a log of the raw reply.
                Common.showLog("TYPE_ACTION_ACTIVITY_SERVER" + ":" + rawResult);
                break;

        }
    }


    public static void showPopupSuccess(String vang) {

            // Inflates the notification layout into a full-screen, focusable PopupWindow centred
            // on a new anchor layout built on currentActivity. Both buttons only dismiss it, and
            // the text view shows vang. This needs initStartSDK to have stored an activity.
            LinearLayout anchorLayout = new LinearLayout(currentActivity);

            LayoutInflater layoutInflater = (LayoutInflater)currentActivity.getSystemService(LAYOUT_INFLATER_SERVICE);
            View popupView = layoutInflater.inflate(R.layout.sdk_dl_notification, null);
            final PopupWindow popupWindow = new PopupWindow(
                    popupView,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, true);

            popupWindow.showAtLocation(anchorLayout, Gravity.CENTER, 0, 0);

            Button btnExit = popupView.findViewById(R.id.btn_Exit);
            btnExit.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                popupWindow.dismiss();
                }
            });


            Button btnOK = popupView.findViewById(R.id.btnOK);

            btnOK.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                }
            });

            TextView tv_vang = popupView.findViewById(R.id.tv_Vang);
            tv_vang.setText(vang);

    }

    // Shares a photo through the Facebook share dialog
    public static void shareFacebook(Bitmap bitmap) {

        if (currentActivity == null) {
            Log.e("sdkvtc","please init sdk");
            return;
        }

    ShareDialog shareDialog = new ShareDialog(currentActivity);

         // When the dialog can show photo content, the bitmap is wrapped as a user-generated photo
         // and shared. Otherwise a long toast shows the dont_installed_facebook string.
         if (shareDialog.canShow(SharePhotoContent.class)) {
        SharePhoto photo = new SharePhoto.Builder()
            .setBitmap(bitmap)
            .setUserGenerated(true)
            .build();
        SharePhotoContent content = new SharePhotoContent.Builder()
                .addPhoto(photo)
                .build();

        shareDialog.show(currentActivity, content);
    } else
    {
        Toast.makeText(currentActivity, currentActivity.getString(R.string.dont_installed_facebook), Toast.LENGTH_LONG).show();
    }
    }

    /**
     * Logs and returns before initStartSDK. Otherwise it parses the string as a Uri into link
     * content and shows it through the share dialog when canShow passes, or shows the same toast
     * as the photo variant.
     */
    public static void shareFacebook(String link) {
        if (currentActivity == null) {
            Log.e("sdkvtc","please init sdk");
            return;
        }
        ShareLinkContent content = new ShareLinkContent.Builder()
             .setContentUrl(Uri.parse(link)).build();

    ShareDialog shareDialog = new ShareDialog(currentActivity);

         if (shareDialog.canShow(SharePhotoContent.class)) {

        shareDialog.show(currentActivity, content);
    } else
    {
        Toast.makeText(currentActivity, currentActivity.getString(R.string.dont_installed_facebook), Toast.LENGTH_LONG).show();
    }
    }

    /**
     * Opens the Login screen; its result comes back to the caller's onActivityResult under
     * requestCode.
     */
    public static void SignIn(final Activity activity, final int requestCode){
        activity.startActivityForResult(new Intent(activity, Login.class), requestCode);
    }

    /**
     * The same Login screen as SignIn is used; loginMode 1 makes it open Register. It is set only
     * after the activity has been started.
     */
    public static void Register(final Activity activity, final int requestCode){
        activity.startActivityForResult(new Intent(activity, Login.class), requestCode);
        GameInfo.loginMode = 1;
    }

    /**
     * Opens the Payment screen; its result comes back to the caller's onActivityResult under
     * requestCode.
     */
    public static void openShop(final Activity activity, final int requestCode) {
        activity.startActivityForResult(new Intent(activity, Payment.class), requestCode);
    }

    /**
     * Starts the same Payment screen as openShop, and nothing here differs between the two.
     */
    public static void openShopNonSecure(final Activity activity, final int requestCode) {
        activity.startActivityForResult(new Intent(activity, Payment.class), requestCode);
    }

    public static void closeShop() {
    }

    /**
     * Called after the user signs out.
     */
    public interface onSignOutCallBack {
        void onSignout();
    }

    /**
     * The callback kept by setDidPurchaseSuccessfully and returned by its getter.
     */
    public interface DidPurchaseSuccessfully {
        void onDidPurchaseSuccessfully();
    }
}
