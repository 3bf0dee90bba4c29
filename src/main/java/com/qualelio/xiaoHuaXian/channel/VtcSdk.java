/*
 * Connects the BaseSdk channel calls to the SDKManager sign-in and shop screens, and reports
 * results back through ChannelManager. Login takes two steps: login opens a sign-in activity, and
 * onActivityResult later reads the signed-in user, keeps the account fields in static state and
 * sends a Login message to ChannelManager.execute. onSubmitUserInfo then uses that stored account
 * id when it passes game info, and it sends level events to AppsFlyer. Most lifecycle hooks just
 * defer to BaseSdk.
 */
package com.qualelio.xiaoHuaXian.channel;

import android.app.Activity;
import android.content.Intent;

import com.appsflyer.AppsFlyerLib;
import com.dorbetor.intecom.vtc.tracking.SDKManager;
import com.qualelio.game.channel.BaseSdk;
import com.qualelio.game.channel.ChannelManager;
import com.qualelio.game.channel.Message;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class VtcSdk extends BaseSdk {
    /**
     * onActivityResult fills these after a sign-in. Because they are static, every instance and
     * onSubmitUserInfo see the same value, and the value stays empty until then.
     */
    public static String accountId = "";
    public static String accountName = "";
    public static String orderId = "";
    public static int payPrice = 0;
    /**
     * These request codes go to the sign-in and shop activities. onActivityResult matches them
     * again to tell those results apart.
     */
    public static int LoginRequestCode = 200;
    public static int PayRequestCode = 300;

    private long exitTime = 0L;

    public VtcSdk() {
        // This runs during construction, so ChannelManager.activity must already be set.
        SDKManager.setEnviroment(SDKManager.ENVIRONMENT_REAL);
        SDKManager.initStartSDK(ChannelManager.activity);
    }

    public void initSdk() {
        super.initSdk();
        ChannelManager.dispatchInitResult(true);
    }

    public void login() {
        SDKManager.SignIn(ChannelManager.activity, LoginRequestCode);
    }

    public void logout() {
        // The callback is registered before Signout so that it is in place when the sign-out
        // finishes.
        SDKManager.setOnSignOutCallBack(new SDKManager.onSignOutCallBack() {
            @Override
            public void onSignout() {
                ChannelManager.dispatchLogoutSuccess();
            }
        });
        SDKManager.Signout();
    }

    public boolean inited() {
        return true;
    }

    public boolean isSupport(String name) {
        return false;
    }


    public void pay(Message pMsg) {
        SDKManager.setDidPurchaseSuccessfully(new SDKManager.DidPurchaseSuccessfully() {
            @Override
            public void onDidPurchaseSuccessfully() {

            }
        });
        SDKManager.openShop(ChannelManager.activity, PayRequestCode);
    }

    public void showUserCenter() {
        SDKManager.SignIn(ChannelManager.activity, LoginRequestCode);
    }

    public void onEnterGame(Message pMsg) {
        super.onEnterGame(pMsg);
    }

    public void onExitGame(Message pMsg) {
        super.onExitGame(pMsg);
    }

    public void onSubmitUserInfo(Message pMsg) {
        try {
            // Type 6 sends a level event, and any other type updates game info. A missing key
            // throws, and the exception is only printed.
            if(pMsg.getInt("type") == 6)
            {
                int chapter = pMsg.getInt("chapter");
                int level   = pMsg.getInt("level");

                Map<String, Object> eventValue = new HashMap<String, Object>();
                eventValue.put("chuong", chapter);
                eventValue.put("ai", level);

                AppsFlyerLib.getInstance().trackEvent(ChannelManager.activity, "af_level_achieved", eventValue);
            }
            else {
                String serverId = pMsg.getString("serverId");
                String userId = pMsg.getString("userId");

                // For example, serverId "3", userId "77" and accountId "a1" give "3,77,a1". Before
                // sign-in the string ends in a bare comma, as in "3,77,".
                String payParam = serverId + "," + userId + "," + accountId;
                SDKManager.updateGameInfo(serverId, payParam);}
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onCreate() {
        super.onCreate();
    }

    public void onStart() {
        super.onStart();
    }

    public void onRestart() {
        super.onRestart();
    }

    public void onResume() {
        super.onResume();
    }

    public void onPause() {
        super.onPause();
    }

    public void onStop() {
        super.onStop();
    }

    public void onDestroy() {
    }

    public void onBackPressed() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The two checks are separate, so both run for each result. A result code of 1 from the
        // shop request starts sign-in again.
        if (resultCode == 1) {
            if (requestCode == PayRequestCode) {
                SDKManager.SignIn(ChannelManager.activity, LoginRequestCode);
            }
        }

        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == LoginRequestCode) {
                // These are stored statically so that later calls, such as onSubmitUserInfo, can
                // use the account id.
                accountName = SDKManager.userModel.getAccountName();
                accountId = SDKManager.userModel.getAccountId();

                SDKManager.userModel.getVcoinBalance();
                String session = SDKManager.userModel.getAccessToken();

                try {
                    Message msg = new Message();
                    msg.setString("action", "Login");
                    msg.setString("userId", VtcSdk.accountId);
                    msg.setString("userName", VtcSdk.accountName);
                    msg.setString("session", session);

                    ChannelManager.execute(msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
