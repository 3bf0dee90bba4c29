/*
 * Drives the SDK's sign-in screens through Robolectric against the AccountServer that SdkTestCase
 * starts. Each test opens Login the way the game's login call does, types into fields and clicks.
 * It then runs the main looper until a message shows or the screen finishes, and hands the
 * finished screen's result to its caller as Android would. Screens started from Login only affect
 * Login once their result is handed back to it. What the game got is read from the last entry of
 * received, parsed as the JSON of the latest sign-in.
 */
package com.dorbetor.intecom.vtc;

import static com.dorbetor.intecom.vtc.Async.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.dorbetor.intecom.vtc.common.Common;
import com.dorbetor.intecom.vtc.common.Constants;
import com.dorbetor.intecom.vtc.login.Login;
import com.dorbetor.intecom.vtc.login.LoginOtp;
import com.dorbetor.intecom.vtc.login.changepassword.ChangePassword;
import com.dorbetor.intecom.vtc.login.register.Register;
import com.dorbetor.intecom.vtc.login.resetpassword.ResetPassword;
import com.dorbetor.intecom.vtc.tracking.SDKManager;
import com.dorbetor.intecom.vtc.util.PasswordEncoder;
import com.dorbetor.intecom.vtc.vtclogin.R;

import org.json.JSONObject;
import org.junit.Test;

/**
 * Sign-in, register, change and reset password, and the one-time code, from the game's calls.
 */
public class LoginTest extends SdkTestCase {

    @Test
    public void signInHandsTheAccountToTheGame() throws Exception {
        // signIn also hands Login's result to the game, so the sign-in message is in received
        // before the reads below.
        signIn("vtcplayer", "choigame123");

        // received can also hold earlier entries, such as the init result, so only the last one is
        // parsed.
        JSONObject login = new JSONObject(received.get(received.size() - 1));
        assertEquals("Login", login.getString("action"));
        assertEquals("vtcplayer", login.getString("userName"));
        // userId must match the account that the SDK keeps in its static userModel, which
        // startGame replaces with a fresh UserModel before each test.
        assertEquals(SDKManager.userModel.getAccountId(), login.getString("userId"));
        assertEquals(Common.getPreferenceUtil(game).getString(Constants.accessTokenKey), login.getString("session"));
        // Without this check, an empty stored token and an empty session would still pass the
        // equality above.
        assertFalse(login.getString("session").isEmpty());
    }

    @Test
    public void emptyFieldsAndServerErrorsAreShown() throws Exception {
        Login login = openLogin();
        // Both fields are still empty here, so the screen's own check answers without a server
        // call.
        click(login, R.id.btn_Login);
        waitForText(login, "Tài khoản hoặc mật khẩu để trống. Vui lòng thử lại.");

        type(login, R.id.txt_UserName, "vtcplayer");
        type(login, R.id.txt_Password, "sai-mat-khau");
        click(login, R.id.btn_Login);
        waitForText(login, "Sai tên đăng nhập hoặc mật khẩu");
        // A rejected sign-in leaves Login open so the player can try again.
        assertFalse(login.isFinishing());
    }

    @Test
    public void rememberedPasswordSignsInAgain() throws Exception {
        Login login = openLogin();
        type(login, R.id.txt_UserName, "vtcplayer");
        type(login, R.id.txt_Password, "choigame123");
        ((CheckBox) login.findViewById(R.id.checkBox_SavePassword)).setChecked(true);
        clickAndWaitForFinish(login, R.id.btn_Login);
        // The saved password is the PasswordEncoder form, not the typed text.
        assertEquals(PasswordEncoder.encode("choigame123"), Common.getPreferenceUtil(game).getString(Constants.passwordKey));

        // The first Login's result was never handed to the game. A new Login reads the saved name
        // and checkbox back, and signing in with nothing typed shows that the saved password is
        // used.
        Login again = openLogin();
        assertEquals("vtcplayer", ((EditText) again.findViewById(R.id.txt_UserName)).getText().toString());
        assertTrue(((CheckBox) again.findViewById(R.id.checkBox_SavePassword)).isChecked());
        clickAndWaitForFinish(again, R.id.btn_Login);
        // Only this second screen is handed back, so the last received entry can only come from
        // it.
        handBack(game, again);
        assertEquals("vtcplayer", new JSONObject(received.get(received.size() - 1)).getString("userName"));
    }

    @Test
    public void registerFromTheGameComesBackFilledInAndSignsIn() throws Exception {
        SDKManager.Register(game, 200);
        // The game's register call starts Login first, and Login then starts Register, so the two
        // are built in that order.
        Login login = started(game, Login.class);
        Register register = started(login, Register.class);
        type(register, R.id.txt_Register_UserName, "ngoisao02");
        type(register, R.id.txt_Register_Password, "thoitrang02");
        clickAndWaitForFinish(register, R.id.btn_Register);
        // Handing Register's result to Login fills Login's name field. No password is typed before
        // the sign-in below, so what Register handed back is enough to sign in.
        handBack(login, register);

        assertEquals("ngoisao02", ((EditText) login.findViewById(R.id.txt_UserName)).getText().toString());
        clickAndWaitForFinish(login, R.id.btn_Login);
        handBack(game, login);
        assertEquals("ngoisao02", new JSONObject(received.get(received.size() - 1)).getString("userName"));
    }

    @Test
    public void registerRejectsEmptyAndTakenNames() throws Exception {
        Register register = open(openLogin(), R.id.tv_Register, Register.class);
        click(register, R.id.btn_Register);
        waitForText(register, "Chưa nhập tên tài khoản");

        type(register, R.id.txt_Register_UserName, "vtcplayer");
        type(register, R.id.txt_Register_Password, "matkhau");
        click(register, R.id.btn_Register);
        // "vtcplayer" is an account the server already has, so registering it is refused and the
        // screen stays open.
        waitForText(register, "Tên tài khoản đã tồn tại");
        assertFalse(register.isFinishing());
    }

    @Test
    public void changePasswordChecksItsFieldsThenChangesIt() throws Exception {
        Login login = openLogin();
        ChangePassword change = open(login, R.id.tv_Change_Password, ChangePassword.class);
        click(change, R.id.btn_Confirm);
        // The checks run in a fixed order: empty fields, then mismatched new passwords, then no
        // verification method. Each step below fixes only the fault just reported.
        waitForText(change, "Nhập thông tin chưa đầy đủ");

        type(change, R.id.edit_UserName, "vtcplayer");
        type(change, R.id.edit_Current_Password, "choigame123");
        type(change, R.id.edit_New_Password, "moi12345");
        type(change, R.id.edit_New_Password_2, "khac12345");
        type(change, R.id.edit_Code, "000000");
        click(change, R.id.btn_Confirm);
        waitForText(change, "Mật khẩu không trùng nhau.");

        type(change, R.id.edit_New_Password_2, "moi12345");
        click(change, R.id.btn_Confirm);
        // The spinner still sits at its first position, which the screen treats as no method
        // chosen.
        waitForText(change, "Chưa chọn phương thức xác thực");

        // Position 1 picks a verification method, and the code typed above goes with it.
        choose(change, 1);
        clickAndWaitForFinish(change, R.id.btn_Confirm);
        handBack(login, change);
        // Login shows the outcome only after ChangePassword's result is handed to it.
        waitForText(login, "Đổi mật khẩu thành công");

        type(login, R.id.txt_UserName, "vtcplayer");
        type(login, R.id.txt_Password, "moi12345");
        // Signing in with the new password shows the server really changed it. If the sign-in
        // fails, clickAndWaitForFinish ends with its 10 s AssertionError.
        clickAndWaitForFinish(login, R.id.btn_Login);
    }

    @Test
    public void resetPasswordNeedsTheCodeThenSetsIt() throws Exception {
        Login login = openLogin();
        ResetPassword reset = open(login, R.id.tv_ResetPassword, ResetPassword.class);
        type(reset, R.id.edit_UserName, "vtcplayer");
        type(reset, R.id.edit_New_Password, "moi12345");
        type(reset, R.id.edit_New_Password_2, "moi12345");
        type(reset, R.id.edit_Code, "123456");
        choose(reset, 1);
        click(reset, R.id.btn_Confirm);
        // "vtcplayer" has no verification method on the server, so the reset is refused while the
        // other fields stay filled.
        waitForText(reset, "Tài khoản chưa đăng ký phương thức xác thực, không thể lấy lại mật khẩu");

        // Only the name changes; "otpuser" has a method registered, and the reset goes through.
        type(reset, R.id.edit_UserName, "otpuser");
        clickAndWaitForFinish(reset, R.id.btn_Confirm);
        handBack(login, reset);
        waitForText(login, "Lấy lại mật khẩu thành công");
    }

    @Test
    public void resetPasswordOffersRegisterInstead() throws Exception {
        Login login = openLogin();
        ResetPassword reset = open(login, R.id.tv_ResetPassword, ResetPassword.class);
        clickAndWaitForFinish(reset, R.id.tv_Register);
        handBack(login, reset);
        // Handing back ResetPassword's result makes Login start Register, which started checks by
        // class name.
        started(login, Register.class);
    }

    @Test
    public void oneTimeCodeResendsTheSignIn() throws Exception {
        Login login = openLogin();
        type(login, R.id.txt_UserName, "otpuser");
        type(login, R.id.txt_Password, "matkhau123");
        click(login, R.id.btn_Login);
        // peek leaves the started intent in place, so started below can still take it.
        waitFor(() -> shadowOf(login).peekNextStartedActivityForResult() != null);
        LoginOtp otp = started(login, LoginOtp.class);
        type(otp, R.id.edit_Code, "123456");
        choose(otp, 2);
        clickAndWaitForFinish(otp, R.id.btn_Confirm);
        handBack(login, otp);

        // Once the code is handed back, Login resends the sign-in and finishes when it succeeds.
        waitFor(() -> login.isFinishing());
        handBack(game, login);
        assertEquals("otpuser", new JSONObject(received.get(received.size() - 1)).getString("userName"));
    }

    private static void choose(android.app.Activity screen, int position) {
        Spinner spinner = (Spinner) screen.findViewById(R.id.sp_Otp_Type);
        spinner.setSelection(position);
        // The listener is called directly, with a null view and the position as id, so the choice
        // reaches the screen straight away.
        spinner.getOnItemSelectedListener().onItemSelected(spinner, null, position, position);
    }
}
