package com.dorbetor.intecom.vtc;

import static com.dorbetor.intecom.vtc.Async.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dorbetor.intecom.vtc.common.Constants;
import com.dorbetor.intecom.vtc.common.UserModel;
import com.dorbetor.intecom.vtc.config.GameInfo;
import com.dorbetor.intecom.vtc.login.Login;
import com.dorbetor.intecom.vtc.tracking.SDKManager;
import com.dorbetor.intecom.vtc.vtclogin.R;
import com.qualelio.game.channel.ChannelManager;
import com.qualelio.game.channel.Message;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import example.GameActivity;
import server.AccountServer;

/**
 * Starts the server replacement and the game's channel as the game does, and records what the
 * game receives. The SDK keeps its state in statics, which outlive a test in Robolectric's
 * sandbox, so the ones a test would inherit are reset first.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestCase {

    protected AccountServer server;
    protected GameActivity game;
    /** "init:true", "logout", or the text of each message, in the order the game got them. */
    protected final List<String> received = new ArrayList<String>();

    @Before
    public void startGame() throws Exception {
        server = AccountServer.start();
        // Points every server the SDK calls at the local replacement before any screen or channel
        // starts.
        GameInfo.environment = SDKManager.ENVIRONMENT_REAL;
        GameInfo.realServer = server.url();
        GameInfo.googleTokenServer = server.url() + "/oauth2/v4/token";
        // Statics that an earlier test in the same sandbox may have set.
        resetStatic("vtcConnection", null);
        resetStatic("gaTracker", null);
        resetStatic("canCheckInstalled", true);
        resetStatic("pendingInstallEvent", true);
        resetStatic("deviceTokenReceiver", null);
        SDKManager.userModel = new UserModel();
        Constants.deviceToken = "";
        // Cleared so the wait below sees only the value set by this start.
        Constants.gaTrackingId = "";

        game = Robolectric.buildActivity(GameActivity.class).setup().get();
        // Before the channel starts, because it reads the device ID and signature.
        DeviceSetup.prepare(game);

        ChannelManager.start(game, gameReceiver);
        // The channel's start fills in the tracking id, so a non-empty value shows init has got
        // its answer.
        waitFor(() -> !Constants.gaTrackingId.isEmpty());
    }

    /** Records what the game receives. */
    protected final ChannelManager.GameReceiver gameReceiver = new ChannelManager.GameReceiver() {
        @Override
        public void onInitResult(boolean success) {
            received.add("init:" + success);
        }

        @Override
        public void onMessage(Message msg) {
            received.add(msg.toString());
        }

        @Override
        public void onLogoutSuccess() {
            received.add("logout");
        }
    };

    @After
    public void stopServer() {
        // Crouton's queue is static, so messages left from this test are dropped before the next
        // one.
        Crouton.cancelAllCroutons();
        server.stop();
    }

    protected static void resetStatic(String name, Object value) throws Exception {
        Field field = SDKManager.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Builds the screen that caller started last, checking it is of the given class. */
    protected static <T extends Activity> T started(Activity caller, Class<T> screen) {
        // get, unlike peek, takes the request off the queue, so each started screen is built once.
        Intent request = shadowOf(caller).getNextStartedActivityForResult().intent;
        assertEquals(screen.getName(), request.getComponent().getClassName());
        // Built from the request intent so the screen sees the extras its caller sent.
        return Robolectric.buildActivity(screen, request).setup().get();
    }

    /** Clicks the view that opens a screen for result, and builds that screen. */
    protected static <T extends Activity> T open(Activity caller, int id, Class<T> screen) {
        click(caller, id);
        return started(caller, screen);
    }

    /** Delivers a finished screen's result to the activity that started it, as Android would. */
    public static void handBack(Activity caller, Activity finished) {
        // The finished screen's own intent is the request, which the shadow uses to find its
        // request code.
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
    }

    protected static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    protected static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
    }

    /** Clicks and runs the main looper until the screen has finished. */
    protected static void clickAndWaitForFinish(final Activity screen, int id) throws Exception {
        click(screen, id);
        waitFor(() -> screen.isFinishing());
    }

    /** Runs the main looper until the screen shows the text (a Crouton message, say). */
    protected static void waitForText(final Activity screen, final String text) throws Exception {
        // Searches every text view in the window, since Crouton messages are added to the decor
        // view's tree.
        waitFor(() -> texts(screen.getWindow().getDecorView()).contains(text));
    }

    protected static List<String> texts(View view) {
        List<String> texts = new ArrayList<String>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            // Depth first, so a parent's own text comes before its children's.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** Opens Login from the game's login call. */
    protected Login openLogin() {
        ChannelManager.login();
        return started(game, Login.class);
    }

    /** Signs in on the Login screen and hands the result to the game. */
    protected void signIn(String userName, String password) throws Exception {
        Login login = openLogin();
        type(login, R.id.txt_UserName, userName);
        type(login, R.id.txt_Password, password);
        clickAndWaitForFinish(login, R.id.btn_Login);
        handBack(game, login);
    }
}
