/*
 * Tests call SDKManager's tracking methods and check three places for the result. The first is the
 * JSON records posted to the test server at "/sdk/app/activity", which waitForActivity reads. The
 * second is the hits kept by the default analytics tracker, which lastHit reads. The third is the
 * event names kept by AppsFlyerLib. The server and game come from SdkTestCase, and the posts
 * arrive on their own time, so each check polls with waitFor first.
 */
package com.dorbetor.intecom.vtc;

import static com.dorbetor.intecom.vtc.Async.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.appsflyer.AppsFlyerLib;
import com.dorbetor.intecom.vtc.common.Constants;
import com.dorbetor.intecom.vtc.config.GameInfo;
import com.dorbetor.intecom.vtc.enums.TypeActionHitActivity;
import com.dorbetor.intecom.vtc.tracking.SDKManager;
import com.dorbetor.intecom.vtc.tracking.Services;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * SDKManager's tracking calls, each reaching the server's activity records or the stand-in that
 * it names.
 */
public class TrackingTest extends SdkTestCase {

    @Test
    public void hitActivityPostsTheActivity() throws Exception {
        SDKManager.hitActivity(TypeActionHitActivity.TYPE_ACTION_OTHER, "vtcplayer", 100000002, "levelUp", 50);

        JSONObject hit = waitForActivity(1);
        // TYPE_ACTION_OTHER is posted as type 0, and the action name goes upper-cased into
        // activityTypeExtend: "levelUp" becomes "LEVELUP".
        assertEquals(0, hit.getInt("activityType"));
        assertEquals("LEVELUP", hit.getString("activityTypeExtend"));
        assertEquals(50, hit.getInt("amount"));
        assertEquals("vtcplayer", hit.getString("accountName"));
    }

    @Test
    public void appEventsPostTheirTypeAndReachAnalytics() throws Exception {
        // With an int as the last argument, that number becomes activityType, here 9. The value 3
        // reaches the analytics hit as the string "3".
        SDKManager.AnalyticsAppEvent(game, "inappEvent", "buyItem", "sword", 3, 9);
        JSONObject typed = waitForActivity(1);
        assertEquals(9, typed.getInt("activityType"));
        assertEquals("buyItem", typed.getJSONObject("trackingModel").getString("action"));
        Map<String, String> hit = lastHit();
        assertEquals("buyItem", hit.get("&ea"));
        assertEquals("3", hit.get("&ev"));

        // With a String as the last argument instead, the type is 0 and the upper-cased string,
        // "VIPUP", goes into activityTypeExtend.
        SDKManager.AnalyticsAppEvent(game, "inappEvent", "vipUp", "vip2", 2, "vipUp");
        // Waits for record 2, because the first event's record still sits at index 0.
        JSONObject extended = waitForActivity(2);
        assertEquals(0, extended.getInt("activityType"));
        assertEquals("VIPUP", extended.getString("activityTypeExtend"));
    }

    @Test
    public void paymentEventPostsATopUp() throws Exception {
        // "20000" is posted as a top-up, type 6 with category topupVcoin, and is also the hit's
        // value.
        SDKManager.AnalyticsPaymentEvent(game, "vtcPay", "goi_20k", "20000", "", "100000002");

        JSONObject topUp = waitForActivity(1);
        assertEquals(6, topUp.getInt("activityType"));
        assertEquals("topupVcoin", topUp.getJSONObject("trackingModel").getString("category"));
        assertEquals("20000", lastHit().get("&ev"));
    }

    @Test
    public void trackerMadeBeforeTheGaIdArrivedSendsWithTheIdAfterIt() throws Exception {
        String gaId = Constants.gaTrackingId;
        // Clearing both the id and the cached tracker makes the next login event build a tracker
        // while no id is known.
        Constants.gaTrackingId = "";
        resetStatic("gaTracker", null);
        SDKManager.AnalyticsLoginEvent("vtc", ""); // before the server's answer: no id yet

        // The server's answer sets Constants.gaTrackingId, and waitFor blocks until it is
        // non-empty.
        SDKManager.initStartSDK(game);
        waitFor(() -> !Constants.gaTrackingId.isEmpty());
        SDKManager.AnalyticsLoginEvent("vtc", "");
        assertEquals(gaId, lastHit().get("&tid"));
    }

    @Test
    public void tutorialAndLevelGoToAppsFlyer() {
        // AppsFlyerLib is one instance shared by every test, so positions are counted from the
        // size before these calls.
        List<String> events = AppsFlyerLib.getInstance().trackedEventNames;
        int before = events.size();
        SDKManager.CompleteTutorial(game);
        SDKManager.LevelAchieved(game);
        assertEquals("af_tutorial_completion", events.get(before));
        assertEquals("af_level_achieved", events.get(before + 1));
    }

    @Test
    public void removingTheAppsTaskSendsCloseApp() throws Exception {
        Robolectric.buildService(Services.class).create().get().onTaskRemoved(new Intent());

        JSONObject closeApp = waitForActivity(1);
        assertEquals(GameInfo.closeAppType, closeApp.getInt("activityType"));
        assertEquals("closeApp", closeApp.getJSONObject("trackingModel").getString("action"));
    }

    @Test
    public void crashIsReportedThenHandedOn() throws Exception {
        Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
        final List<Throwable> handedOn = new ArrayList<Throwable>();
        // Records whatever is handed on, so the test can check that the crash reaches this
        // handler.
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> handedOn.add(error));
        try {
            SDKManager.AnalyticsUncaughtExceptionsEvent();
            IllegalStateException crash = new IllegalStateException("boom");
            // Calls the installed handler directly instead of throwing, so the test thread keeps
            // running.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);

            JSONObject reported = waitForActivity(1);
            assertEquals(GameInfo.crashType, reported.getInt("activityType"));
            assertTrue(reported.getJSONObject("trackingModel").getString("label").contains("boom"));
            assertSame(crash, handedOn.get(0));
        } finally {
            // Restores the handler that was in place so later tests are not affected.
            Thread.setDefaultUncaughtExceptionHandler(original);
        }
    }

    /** Waits for the n-th activity record and returns it. */
    private JSONObject waitForActivity(final int n) throws Exception {
        // n is 1-based: waitForActivity(2) waits for at least two records and returns the second.
        waitFor(() -> server.records("/sdk/app/activity").size() >= n);
        return new JSONObject(server.records("/sdk/app/activity").get(n - 1));
    }

    private Map<String, String> lastHit() {
        // Looks up the tracker for the current id; if that tracker has no hits yet, get(-1)
        // throws.
        List<Map<String, String>> hits = SDKManager.getDefaultTracker(game, Constants.gaTrackingId).sentHits;
        return hits.get(hits.size() - 1);
    }
}
