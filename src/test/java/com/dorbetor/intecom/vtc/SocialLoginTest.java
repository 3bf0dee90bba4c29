/*
 * Covers the Facebook and Google buttons on Login and Register without running the providers'
 * screens. Each test takes the intent the SDK started for result, checks its target class, and
 * answers with RESULT_OK and an extra holding a token or a Google server auth code. A token that
 * no account is linked to makes the SDK show a ConfirmDialog asking for a user name. A taken name
 * brings a new dialog, and once the token is linked the same sign-in finishes without asking. The
 * Google code is exchanged at GameInfo.googleTokenServer, which startGame points at the
 * AccountServer and some tests repoint at an unreachable port or a local HttpServer.
 */
package com.dorbetor.intecom.vtc;

import static com.dorbetor.intecom.vtc.Async.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.dorbetor.intecom.vtc.config.GameInfo;
import com.dorbetor.intecom.vtc.input.ConfirmDialog;
import com.dorbetor.intecom.vtc.login.Login;
import com.dorbetor.intecom.vtc.login.register.Register;
import com.dorbetor.intecom.vtc.vtclogin.R;
import com.facebook.FacebookActivity;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * Facebook and Google sign-in through their stand-ins, and the user name that the server asks for
 * a token that no account is linked to yet.
 */
public class SocialLoginTest extends SdkTestCase {

    @Test
    public void facebookTokenAsksForAUserNameThenSignsIn() throws Exception {
        Login login = openLogin();
        click(login, R.id.btn_LoginFacebook);
        // Facebook's answer carries the access token itself, which goes to the server.
        standInAnswers(login, FacebookActivity.class, FacebookActivity.EXTRA_ACCESS_TOKEN, "fb-token-1");

        // With no argument, any ConfirmDialog is accepted.
        ConfirmDialog dialog = waitForConfirmDialog();
        ((EditText) dialog.findViewById(R.id.etxt_input)).setText("vtcplayer");
        // "vtcplayer" already belongs to an account, so this name is refused.
        dialog.findViewById(R.id.btnOK).performClick();
        // -501: the name is taken, so the dialog asks again.
        ConfirmDialog again = waitForConfirmDialog(dialog);
        ((EditText) again.findViewById(R.id.etxt_input)).setText("fbplayer");
        again.findViewById(R.id.btnOK).performClick();

        // Login finishes only after a name is accepted and the token is linked to it.
        waitFor(() -> login.isFinishing());
        handBack(game, login);
        assertEquals("fbplayer", new JSONObject(received.get(received.size() - 1)).getString("userName"));

        // The token is linked now: the next Facebook sign-in needs no name.
        Login next = openLogin();
        click(next, R.id.btn_LoginFacebook);
        standInAnswers(next, FacebookActivity.class, FacebookActivity.EXTRA_ACCESS_TOKEN, "fb-token-1");
        // No dialog is answered here, so Login finishing proves the linked token signed in
        // directly.
        waitFor(() -> next.isFinishing());
    }

    @Test
    public void facebookOnRegisterSignsInThroughLogin() throws Exception {
        Login login = openLogin();
        Register register = open(login, R.id.tv_Register, Register.class);
        click(register, R.id.btn_Login_Facebook);
        standInAnswers(register, FacebookActivity.class, FacebookActivity.EXTRA_ACCESS_TOKEN, "fb-token-2");
        waitFor(() -> register.isFinishing());
        // Register finishes with the token. Handed back, Login carries the sign-in on, and
        // fb-token-2 is not linked yet, so the name dialog follows.
        handBack(login, register);

        assertTrue(waitForConfirmDialog().isShowing());
    }

    @Test
    public void buttonsFollowTheServerFlags() throws Exception {
        Login shown = openLogin();
        assertEquals(View.VISIBLE, shown.findViewById(R.id.btn_LoginFacebook).getVisibility());
        // At first both buttons show, with the flags as the channel start left them.
        assertEquals(View.VISIBLE, shown.findViewById(R.id.btn_LoginGoogle).getVisibility());

        GameInfo.facebookLoginEnabled = 0;
        // The flags are read when a screen is created, so only screens opened after this line hide
        // the buttons.
        GameInfo.googleLoginEnabled = 0;
        Login hidden = openLogin();
        assertEquals(View.GONE, hidden.findViewById(R.id.btn_LoginFacebook).getVisibility());
        assertEquals(View.GONE, hidden.findViewById(R.id.btn_LoginGoogle).getVisibility());
        Register register = open(hidden, R.id.tv_Register, Register.class);
        assertEquals(View.GONE, register.findViewById(R.id.btn_Login_Facebook).getVisibility());
    }

    @Test
    public void googleCodeIsTradedForATokenThatAsksForAUserNameThenSignsIn() throws Exception {
        Login login = openLogin();
        click(login, R.id.btn_LoginGoogle);
        // Google's answer carries a server auth code, which the SDK trades for a token at
        // googleTokenServer.
        standInAnswers(login, SignInHubActivity.class, SignInHubActivity.EXTRA_SERVER_AUTH_CODE, "google-code-1");

        ConfirmDialog dialog = waitForConfirmDialog();
        ((EditText) dialog.findViewById(R.id.etxt_input)).setText("ggplayer");
        dialog.findViewById(R.id.btnOK).performClick();
        waitFor(() -> login.isFinishing());
        handBack(game, login);
        assertEquals("ggplayer", new JSONObject(received.get(received.size() - 1)).getString("userName"));

        // The same code gives the same token, which is linked now: no name is asked.
        Login next = openLogin();
        click(next, R.id.btn_LoginGoogle);
        standInAnswers(next, SignInHubActivity.class, SignInHubActivity.EXTRA_SERVER_AUTH_CODE, "google-code-1");
        waitFor(() -> next.isFinishing());
        // The latest dialog is not a ConfirmDialog, so no name prompt followed this sign-in.
        assertFalse(ShadowDialog.getLatestDialog() instanceof ConfirmDialog);
        handBack(game, next);
        assertEquals("ggplayer", new JSONObject(received.get(received.size() - 1)).getString("userName"));
    }

    @Test
    public void cancelledGoogleSignInIsReported() throws Exception {
        Login login = openLogin();
        click(login, R.id.btn_LoginGoogle);
        Intent request = shadowOf(login).getNextStartedActivityForResult().intent;
        // A cancelled answer with no data, as when the player backs out of the Google screen.
        shadowOf(login).receiveResult(request, Activity.RESULT_CANCELED, null);
        waitForText(login, "Xảy ra lỗi trong quá trình đăng nhập");
    }

    @Test
    public void failedGoogleTokenCallIsReported() throws Exception {
        // Nothing listens on port 1 of the loopback, so the exchange fails to connect.
        GameInfo.googleTokenServer = "http://127.0.0.1:1/oauth2/v4/token"; // can't be reached
        Login login = openLogin();
        click(login, R.id.btn_LoginGoogle);
        standInAnswers(login, SignInHubActivity.class, SignInHubActivity.EXTRA_SERVER_AUTH_CODE, "google-code-2");
        waitForText(login, "Xảy ra lỗi trong quá trình đăng nhập");
        // The last dialog shown is closed again after the failure.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // A token server that answers with an error status (an expired code, say) gives no token.
        HttpServer tokenServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Every path gets a 400 with a JSON error body.
        tokenServer.createContext("/", exchange -> {
            byte[] error = "{\"error\":\"invalid_grant\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(400, error.length);
            exchange.getResponseBody().write(error);
            exchange.close();
        });
        tokenServer.start();
        GameInfo.googleTokenServer = "http://127.0.0.1:" + tokenServer.getAddress().getPort() + "/oauth2/v4/token";
        try {
            // Login is still open after the failed sign-in, so Register can be opened from it.
            Register register = open(login, R.id.tv_Register, Register.class);
            click(register, R.id.btn_Login_Google);
            standInAnswers(register, SignInHubActivity.class, SignInHubActivity.EXTRA_SERVER_AUTH_CODE, "google-code-2");
            waitForText(register, "Xảy ra lỗi trong quá trình đăng ký");
            // The failure keeps Register open for another try.
            assertFalse(register.isFinishing());
        } finally {
            // stop(0) closes the server without waiting, in the finally block, so it also runs
            // when an assertion fails.
            tokenServer.stop(0);
        }
    }

    /** Hands a stand-in sign-in screen's answer back to the screen that opened it. */
    private static void standInAnswers(Activity caller, Class<? extends Activity> screen, String extra, String value) {
        Intent request = shadowOf(caller).getNextStartedActivityForResult().intent;
        assertEquals(screen.getName(), request.getComponent().getClassName());
        // Consumes the started intent and answers it with RESULT_OK, as the provider screen would.
        shadowOf(caller).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra(extra, value));
    }

    private static ConfirmDialog waitForConfirmDialog(final Dialog... notThese) throws Exception {
        // Only the first argument is checked: passing a shown dialog waits for a different, newer
        // ConfirmDialog.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog
                && (notThese.length == 0 || ShadowDialog.getLatestDialog() != notThese[0]));
        return (ConfirmDialog) ShadowDialog.getLatestDialog();
    }
}
