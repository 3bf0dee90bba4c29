package com.qualelio.game.channel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.qualelio.xiaoHuaXian.channel.VtcSdk;

/**
 * The game's way into the channel sdk. The game's activity starts it; it then hands the game's
 * calls and the activity's lifecycle and results to the sdk, and hands what the sdk reports back
 * to the game's receiver.
 */
public class ChannelManager {

    /**
     * These are set by start and hold the activity until the next start replaces it.
     */
    public static Activity activity;
    public static Context context;

    /**
     * This stays null until start. Any call before start throws NullPointerException.
     */
    private static BaseSdk sdk;
    private static GameReceiver receiver;

    /**
     * What the game engine receives from the channel.
     */
    public interface GameReceiver {
        void onInitResult(boolean success);

        void onMessage(Message msg);

        void onLogoutSuccess();
    }

    /**
     * Sets the activity and context first, because the sdk's constructor starts the SDK with
     * them.
     */
    public static void start(Activity gameActivity, GameReceiver gameReceiver) {
        activity = gameActivity;
        // The application context outlives the activity it came from.
        context = gameActivity.getApplicationContext();
        receiver = gameReceiver;
        // Each start builds a new VtcSdk and replaces the receiver. The earlier sdk gets no
        // onDestroy from here.
        sdk = new VtcSdk();
        // This runs only after all three fields are set, because the sdk's start code reads them.
        sdk.initSdk();
    }

    /**
     * The sdk calls these three methods to reach the game. They go to whichever receiver the last
     * start set.
     */
    public static void dispatchInitResult(boolean success) {
        receiver.onInitResult(success);
    }

    public static void dispatchLogoutSuccess() {
        receiver.onLogoutSuccess();
    }

    public static void execute(Message msg) {
        receiver.onMessage(msg);
    }

    /**
     * Like every method below, this one needs start to have run first.
     */
    public static boolean inited() {
        return sdk.inited();
    }

    public static boolean isSupport(String name) {
        return sdk.isSupport(name);
    }

    public static void login() {
        sdk.login();
    }

    public static void logout() {
        sdk.logout();
    }

    public static void pay(Message msg) {
        sdk.pay(msg);
    }

    public static void showUserCenter() {
        sdk.showUserCenter();
    }

    public static void submitUserInfo(Message msg) {
        sdk.onSubmitUserInfo(msg);
    }

    public static void enterGame(Message msg) {
        sdk.onEnterGame(msg);
    }

    public static void exitGame(Message msg) {
        sdk.onExitGame(msg);
    }

    public static void onCreate() {
        sdk.onCreate();
    }

    public static void onStart() {
        sdk.onStart();
    }

    public static void onRestart() {
        sdk.onRestart();
    }

    public static void onResume() {
        sdk.onResume();
    }

    public static void onPause() {
        sdk.onPause();
    }

    public static void onStop() {
        sdk.onStop();
    }

    public static void onDestroy() {
        sdk.onDestroy();
    }

    public static void onBackPressed() {
        sdk.onBackPressed();
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        sdk.onActivityResult(requestCode, resultCode, data);
    }
}
