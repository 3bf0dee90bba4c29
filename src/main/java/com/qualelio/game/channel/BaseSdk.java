package com.qualelio.game.channel;

import android.content.Intent;

/**
 * What ChannelManager drives in a channel's sdk. The game-state and lifecycle calls do nothing
 * unless a channel needs them; the rest each channel answers itself.
 */
public abstract class BaseSdk {

    /**
     * ChannelManager.start calls this right after the constructor, once ChannelManager's activity
     * and context are set.
     */
    public void initSdk() {
    }

    public void onEnterGame(Message pMsg) {
    }

    public void onExitGame(Message pMsg) {
    }

    /**
     * Each lifecycle hook is called only from ChannelManager's static method of the same name.
     */
    public void onCreate() {
    }

    public void onStart() {
    }

    public void onRestart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public abstract void login();

    public abstract void logout();

    public abstract void pay(Message pMsg);

    public abstract void showUserCenter();

    public abstract void onSubmitUserInfo(Message pMsg);

    /**
     * ChannelManager.inited returns this value unchanged.
     */
    public abstract boolean inited();

    public abstract boolean isSupport(String name);

    public abstract void onDestroy();

    public abstract void onBackPressed();

    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);
}
