/*
 * Each test drives the SDK through ChannelManager, SDKManager or a service, the way the game
 * would. Each then checks what the base test case records: the messages in received, the request
 * bodies the server records per path, and stored preferences. Asynchronous results are polled with
 * waitFor before asserting. activityTypes turns the recorded /sdk/app/activity bodies into a list
 * of activity types, so tests can count each one with Collections.frequency.
 */
package com.dorbetor.intecom.vtc;

import static com.dorbetor.intecom.vtc.Async.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.appsflyer.AppsFlyerLib;
import com.dorbetor.intecom.vtc.common.BackgroundTask;
import com.dorbetor.intecom.vtc.common.Common;
import com.dorbetor.intecom.vtc.common.Constants;
import com.dorbetor.intecom.vtc.common.ImageLoadTask;
import com.dorbetor.intecom.vtc.config.GameInfo;
import com.dorbetor.intecom.vtc.service.RegistrationService;
import com.dorbetor.intecom.vtc.tracking.SDKManager;
import com.dorbetor.intecom.vtc.vtclogin.R;
import com.google.ads.conversiontracking.AdWordsConversionReporter;
import com.qualelio.game.channel.ChannelManager;
import com.qualelio.game.channel.Message;
import com.qualelio.game.utils.SharedData;
import com.qualelio.xiaoHuaXian.channel.VtcSdk;
import com.standin.ShareActivity;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import example.GameActivity;

/**
 * The app's start and the game's other calls: install tracking, sign-out, user info, game values,
 * sharing, push, images and the integrity info sent at sign-in.
 */
public class AppTest extends SdkTestCase {

    @Test
    public void startReadsTheConfigAndTheServersTrackingInfo() {
        // The first thing the game receiver got is the successful init result. The ids after it
        // come from the config and the server's tracking info.
        assertEquals("init:true", received.get(0));
        assertEquals("100001", Constants.clientId);
        assertEquals("UA-100001-1", Constants.gaTrackingId);
        // The tracking id is also kept in preferences under "GA_ID".
        assertEquals("UA-100001-1", Common.getPreferenceUtil(game).getString("GA_ID"));
        assertEquals(1, GameInfo.facebookLoginEnabled);
        assertEquals(1, GameInfo.googleLoginEnabled);
        // Only the latest conversion report is checked.
        AdWordsConversionReporter.Report conversion =
                AdWordsConversionReporter.reports.get(AdWordsConversionReporter.reports.size() - 1);
        assertEquals("AW-100001", conversion.conversionId);
    }

    @Test
    public void deviceTokenStartsInstallTrackingOnce() throws Exception {
        // Starting the service runs onHandleIntent, whose broadcast starts install tracking
        // asynchronously; waitFor polls until the open-app activity is recorded.
        Robolectric.buildService(RegistrationService.class).create().startCommand(0, 1);
        waitFor(() -> activityTypes().contains(GameInfo.openAppType));
        assertFalse(Constants.deviceToken.isEmpty());
        assertEquals(Constants.deviceToken, Common.getPreferenceUtil(game).getString("DeviceToken"));
        // The first token yields exactly one installed and one first-open activity.
        assertEquals(1, Collections.frequency(activityTypes(), GameInfo.installedType));
        assertEquals(1, Collections.frequency(activityTypes(), GameInfo.firstOpenType));

        // The next token asks the server no more: the app is installed and was opened before.
        // A second start replaces the token receiver rather than adding one.
        ChannelManager.start(game, gameReceiver);
        // Exactly one receiver is registered for the token action after the second start.
        assertEquals(1, shadowOf(game.getApplication()).getReceiversForIntent(
                new Intent("intecom.vtc.sdk.devicetoken")).size());
        Robolectric.buildService(RegistrationService.class).create().startCommand(0, 2);
        // The second token only adds another open-app activity. Both counts asserted next stay at
        // 1.
        waitFor(() -> Collections.frequency(activityTypes(), GameInfo.openAppType) == 2);
        assertEquals(1, Collections.frequency(activityTypes(), GameInfo.installedType));
        assertEquals(1, Collections.frequency(activityTypes(), GameInfo.firstOpenType));
    }

    @Test
    public void notificationOfTheOpeningIntentIsShownAgain() throws Exception {
        // The opening intent carries the same extras that NotificationHelper puts on its tap
        // intent.
        Intent opened = new Intent(game, GameActivity.class)
                .putExtra(Constants.sdkNotiAccountNameKey, "vtcplayer")
                .putExtra(Constants.sdkNotiMessageKey, "Quà tặng đã về")
                .putExtra(Constants.sdkNotiIdKey, "42");
        // A fresh activity built with that intent is handed to ChannelManager.start.
        ChannelManager.start(Robolectric.buildActivity(GameActivity.class, opened).setup().get(), gameReceiver);
        Robolectric.buildService(RegistrationService.class).create().startCommand(0, 1);

        NotificationManager notifications = game.getSystemService(NotificationManager.class);
        // The notification appears asynchronously, so the test waits for exactly one.
        waitFor(() -> shadowOf(notifications).size() == 1);
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        // The message extra becomes the notification's content text.
        assertEquals("Quà tặng đã về", shown.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void signOutClearsTheSessionAndTellsTheGame() throws Exception {
        signIn("vtcplayer", "choigame123");
        ChannelManager.logout();

        // The last message the game received is "logout".
        assertEquals("logout", received.get(received.size() - 1));
        // All three session preferences are cleared to "".
        assertEquals("", Common.getPreferenceUtil(game).getString(Constants.accessTokenKey));
        assertEquals("", Common.getPreferenceUtil(game).getString(Constants.authenTypeKey));
        assertEquals("", Common.getPreferenceUtil(game).getString(Constants.accountIdKey));
    }

    @Test
    public void userInfoIsALevelEventOrThePaymentsServerInfo() throws Exception {
        Message level = new Message();
        // Type "6" is handled as a level event. Level "15" is reported as af_level_achieved with
        // "ai" as the integer 15.
        level.setString("type", "6");
        level.setString("chapter", "2");
        level.setString("level", "15");
        ChannelManager.submitUserInfo(level);
        List<String> events = AppsFlyerLib.getInstance().trackedEventNames;
        assertEquals("af_level_achieved", events.get(events.size() - 1));
        // The names and values lists run in step, so the last index pairs the event with its
        // values.
        assertEquals(15, AppsFlyerLib.getInstance().trackedEventValues.get(events.size() - 1).get("ai"));

        signIn("vtcplayer", "choigame123");
        Message info = new Message();
        // After sign-in, type "1" sets areaId to serverId. extendData becomes serverId, userId and
        // the account id joined by commas, here "s3,u77," plus the id.
        info.setString("type", "1");
        info.setString("serverId", "s3");
        info.setString("userId", "u77");
        ChannelManager.submitUserInfo(info);
        assertEquals("s3", Constants.areaId);
        assertEquals("s3,u77," + VtcSdk.accountId, Constants.extendData);
    }

    @Test
    public void gameValuesAreKept() {
        SharedData.setValue("lastServer", "s3");
        SharedData.setValue("music", false);
        // Each stored value comes back in place of the default given.
        assertEquals("s3", SharedData.getValue("lastServer", ""));
        assertFalse(SharedData.getValue("music", true));
    }

    @Test
    public void shareOpensTheShareScreenWhereFacebookIsInstalled() {
        SDKManager.shareFacebook("https://example.com/ngoisao");
        // Without a package named com.facebook.katana, sharing shows the not-installed toast.
        assertEquals(game.getString(R.string.dont_installed_facebook), ShadowToast.getTextOfLatestToast());

        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        shadowOf(game.getPackageManager()).installPackage(facebook);
        SDKManager.shareFacebook("https://example.com/ngoisao");
        // The intent that share started is built into a real ShareActivity so its screen can be
        // checked.
        ShareActivity link = Robolectric.buildActivity(ShareActivity.class,
                shadowOf(game).getNextStartedActivity()).setup().get();
        assertTrue(texts(link.getWindow().getDecorView()).contains("https://example.com/ngoisao"));

        Bitmap picture = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        SDKManager.shareFacebook(picture);
        ShareActivity photo = Robolectric.buildActivity(ShareActivity.class,
                shadowOf(game).getNextStartedActivity()).setup().get();
        ViewGroup shown = (ViewGroup) photo.findViewById(android.R.id.content);
        // The picture sits in the first child of the content view's first child. assertSame shows
        // it is the very Bitmap passed in.
        ImageView image = (ImageView) ((ViewGroup) shown.getChildAt(0)).getChildAt(0);
        assertSame(picture, ((BitmapDrawable) image.getDrawable()).getBitmap());
    }

    @Test
    public void backgroundTaskStartsNotCancelled() {
        // An anonymous subclass is enough to create the task.
        assertFalse(new BackgroundTask<Void, Void, Void>() { }.isCancelled());
    }

    @Test
    public void imageWithoutAddressShowsThePlaceholder() throws Exception {
        final ImageView image = new ImageView(game);
        image.setLayoutParams(new ViewGroup.LayoutParams(48, 48));
        // An empty address still sets a drawable, the placeholder, once the task finishes.
        new ImageLoadTask(game, image).execute("");
        waitFor(() -> image.getDrawable() != null);
        assertNotNull(image.getDrawable());
    }

    @Test
    public void signInSendsTheAppsIntegrityInfo() throws Exception {
        signIn("vtcplayer", "choigame123");
        // The login info is posted asynchronously after sign-in.
        waitFor(() -> !server.records("/sdk/loginfogame/createloginforgame").isEmpty());
        JSONObject sent = new JSONObject(server.records("/sdk/loginfogame/createloginforgame").get(0));

        // Expected signature: the SHA-256 of DeviceSetup.SIGNATURE's bytes as upper-case hex,
        // zero-padded to 64 digits.
        byte[] digest = MessageDigest.getInstance("SHA-256")
                .digest(DeviceSetup.SIGNATURE.getBytes());
        assertEquals("vtcplayer", sent.getString("accountName"));
        assertEquals(String.format("%064X", new BigInteger(1, digest)), sent.getString("signature"));
        assertEquals("1.0/1", sent.getString("version"));
        assertEquals(Constants.deviceToken, sent.getString("deviceToken"));
    }

    /**
     * Types come back in the order the requests were recorded, one per request, so counts track
     * how often each activity was sent.
     */
    private List<Integer> activityTypes() throws Exception {
        List<Integer> types = new ArrayList<Integer>();
        for (String record : server.records("/sdk/app/activity")) {
            types.add(new JSONObject(record).getInt("activityType"));
        }
        return types;
    }
}
