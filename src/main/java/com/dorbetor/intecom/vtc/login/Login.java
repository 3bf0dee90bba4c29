/*
 * Android activity that signs a player in with a typed username and password, with Facebook, or
 * with Google, and reports success to its caller by setting RESULT_OK and finishing. Each path
 * ends in a "/sdk/login" request through ApiClient, and the replies come back through
 * onPostExecuteSuccess or onPostExecuteError tagged with the ActionType the request was sent with.
 * On success the token and account fields are written both to preferences and to
 * SDKManager.userModel. Some error codes open an OTP screen (request 9) or a confirmation dialog,
 * and the retry re-enters through onActivityResult or the dialog listener. The fields socialType
 * and socialAccessToken remember which sign-in path ran last, so a retry resends the same kind of
 * login.
 */
package com.dorbetor.intecom.vtc.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.plus.Plus;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.dorbetor.intecom.vtc.network.ApiClient;
import com.dorbetor.intecom.vtc.network.ParamEncoder;
import com.dorbetor.intecom.vtc.common.Common;
import com.dorbetor.intecom.vtc.common.Constants;
import com.dorbetor.intecom.vtc.common.Device;
import com.dorbetor.intecom.vtc.input.ConfirmDialog;
import com.dorbetor.intecom.vtc.enums.ActionType;
import com.dorbetor.intecom.vtc.listener.ApiResponseListener;
import com.dorbetor.intecom.vtc.config.GameInfo;
import com.dorbetor.intecom.vtc.util.PasswordEncoder;
import com.dorbetor.intecom.vtc.login.changepassword.ChangePassword;
import com.dorbetor.intecom.vtc.login.register.Register;
import com.dorbetor.intecom.vtc.login.resetpassword.ResetPassword;
import com.dorbetor.intecom.vtc.tracking.SDKManager;
import com.dorbetor.intecom.vtc.vtclogin.R;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the form and as the ApiResponseListener for every request it
 * sends.
 */
public class Login extends Activity
    implements View.OnClickListener, ApiResponseListener {

    private String[] defaultValues = new String[] {""};

    /**
     * Created in onCreate with this activity as both arguments, because the activity is the
     * Context and also the listener that receives the replies.
     */
    private ApiClient apiClient;

    /**
     * Set to this activity in onCreate; the progress dialog and the Facebook toasts use it as
     * their Context.
     */
    private Context appContext;

    /**
     * Starts true. Each img_Password click flips it together with the field's transformation
     * method, so the flag and the field stay in step.
     */
    private boolean passwordHidden = true;

    // For Changing screen layout support
    private int screenWidth;
    /**
     * Measured in showLoginScreen and handed back to Common.handleSwitchScreen on every
     * configuration change.
     */
    private int screenHeight;
    private LinearLayout containerLayout;

    private EditText userNameInput;
    private EditText passwordInput;
    private TextView errorMessageView;
    private CheckBox savePasswordBox;
    private LinearLayout containerView;

    /**
     * Stays null until the first Facebook attempt and is replaced on each one; onActivityResult
     * forwards results to it only when it exists.
     */
    private CallbackManager facebookCallbackManager;
    /**
     * Rebuilt on each Google attempt after the old client is disconnected, and disconnected again
     * in onDestroy.
     */
    private GoogleApiClient googleApiClient = null;
    /**
     * Holds at most one dialog, because showProgressDialog dismisses any earlier one before it
     * stores a new one.
     */
    private ProgressDialog progressDialog;

    /**
     * Set to 1 when a password login goes out with first_login=1. After that login succeeds, the
     * stored first-login key is removed and this goes back to 0.
     */
    private int pendingFirstLogin = 0;
    public static String pendingAccessToken = "";
    public static String pendingUserName = "";
    public static String pendingSecret = "";

    /**
     * Last social token obtained from Facebook, from the Google code exchange, or from a Register
     * result; the confirmation dialog resends it with a username.
     */
    String socialAccessToken;
    /**
     * Records which login kind ran last: "0" for password, "2" for Google, "3" for Facebook. The
     * OTP retry in onActivityResult case 9 picks its request from this value.
     */
    String socialType = "0";

    /**
     * Becomes true only after the user submits the confirmation dialog. The next successful
     * Facebook or Google login then logs a completion event and clears it, and every new social
     * attempt resets it to false.
     */
    private boolean registrationPending = false;

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        // The client must exist before the form is built, since any button can send a request.
        apiClient = new ApiClient(this, this);

        appContext = this;

        if (!Common.getPreferenceUtil(this).getString(Constants.accessTokenKey).isEmpty()
            && GameInfo.loginMode != 1)
        {
            showLoginScreen();
        } else {
            showLoginScreen();
        }
    }

    // when switch screen from portrait to landscape or vice versa
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Works only after showLoginScreen has filled screenWidth, screenHeight and
        // containerLayout, which onCreate always does first.
        Common.handleSwitchScreen(newConfig, screenWidth, screenHeight, containerLayout);
    }

    /**
     * Binds the views of the current layout, restores the saved name and password state, and wires
     * the listeners. It must run after setContentView, because every findViewById here reads the
     * newly inflated layout.
     */
    private void initViews() {
        // Instantiate Content View
        containerView = findViewById(R.id.lout_container_view);

        // Instantiate Save Password CheckBox
        savePasswordBox = findViewById(R.id.checkBox_SavePassword);

        // A checked box shows black text and an unchecked box shows gray text.
        savePasswordBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    savePasswordBox.setTextColor(Color.BLACK);
                } else {
                    savePasswordBox.setTextColor(Color.GRAY);
                }
            }
        });

        // Instantiate UserName input
        userNameInput = findViewById(R.id.txt_UserName);

        // A stored name equal to the text "null" is treated the same as no stored name and leaves
        // the field empty.
        if (!Common.getPreferenceUtil(this).getString(Constants.usernameKey).isEmpty()) {
            if (Common.getPreferenceUtil(this).getString(Constants.usernameKey).equals("null")) {
                userNameInput.setText("");
            } else {
                userNameInput.setText(Common.getPreferenceUtil(this).getString(Constants.usernameKey));
            }

        } else {
            userNameInput.setText("");
        }

        // Instantiate Password input
        passwordInput = findViewById(R.id.txt_Password);
        // Focusing the password field wipes both the placeholder and the saved encoded password.
        // The next sendVtcLogin then encodes whatever is typed instead of reusing the stored
        // value.
        passwordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {

                    passwordInput.setText("");
                    Common.getPreferenceUtil(Login.this).remove(Constants.passwordKey);

                }

            }
        });

        // The real saved value never goes into the field; sendVtcLogin reads it straight from
        // preferences. A stored "null" or an empty value counts as no saved password and leaves
        // the box unchecked.
        if (!Common.getPreferenceUtil(this).getString(Constants.passwordKey).isEmpty()) {
            if (!Common.getPreferenceUtil(this).getString(Constants.passwordKey).equals("")) {
                if (!Common.getPreferenceUtil(this).getString(Constants.passwordKey).equals("null")) {
                    // Placeholder shown while a saved password exists
                    passwordInput.setText("11111111");
                    savePasswordBox.setChecked(true);
                } else {
                    passwordInput.setText("");
                    savePasswordBox.setChecked(false);
                }

            } else {
                passwordInput.setText("");
                savePasswordBox.setChecked(false);
            }
        } else {
            passwordInput.setText("");
            savePasswordBox.setChecked(false);
        }

        try {
            // If the package lookup fails, GameInfo.gameVersion keeps its previous value and the
            // label below shows that value.
            GameInfo.gameVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            Common.showLog("Version Code: " + GameInfo.gameVersion);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        TextView sdkVersionText = findViewById(R.id.tv_SdkVersion);
        TextView gameVersionText = findViewById(R.id.tv_GameVersion);

        // Each label is the localized title resource followed directly by the version text.
        sdkVersionText.setText(getResources().getString(R.string.sdk_sdk_version_title)
            + Constants.sdkVersion);
        gameVersionText.setText(getResources().getString(R.string.sdk_game_version_title)
            + GameInfo.gameVersion);

        // Instantiate TextView Register, Change Password, Reset Password
        findViewById(R.id.tv_Register).setOnClickListener(this);
        findViewById(R.id.tv_Change_Password).setOnClickListener(this);
        findViewById(R.id.tv_ResetPassword).setOnClickListener(this);

        // Instantiate password visibility toggle
        findViewById(R.id.img_Password).setOnClickListener(this);

        // Instantiate Button Login
        findViewById(R.id.btn_Login).setOnClickListener(this);

        // Instantiate Button Login Facebook
        Button fbButton = findViewById(R.id.btn_LoginFacebook);

        // The listener is attached even when the button is hidden; hiding it with GONE is enough
        // to stop clicks.
        fbButton.setOnClickListener(this);

        if (GameInfo.facebookLoginEnabled == 1) {
            fbButton.setVisibility(View.VISIBLE);
        } else {
            fbButton.setVisibility(View.GONE);
        }

        // Instantiate Button Login Google
        Button loginGoogle = findViewById(R.id.btn_LoginGoogle);

        loginGoogle.setOnClickListener(this);

        if (GameInfo.googleLoginEnabled == 1) {
            loginGoogle.setVisibility(View.VISIBLE);
        } else {
            loginGoogle.setVisibility(View.GONE);
        }

        // Instantiate Error Message TextView
        errorMessageView = findViewById(R.id.tv_ErrorMsg);

        // With loginMode 1 the register screen opens at once as request 1. Resetting loginMode to
        // 0 stops a later rebuild of this form, such as after a cancelled re-login, from opening
        // it again.
        if (GameInfo.loginMode == 1) {
            Intent registerIntent = new Intent(Login.this, Register.class);
            startActivityForResult(registerIntent, 1);
            GameInfo.loginMode = 0;
        }

    }

    /**
     * Copies the server's login object into SDKManager.userModel and then closes this screen with
     * RESULT_OK. Missing string fields become "" through optString and a missing userStatus
     * becomes 0. If the JSON does not parse, nothing is stored, no result is set and the activity
     * stays open.
     */
    private void saveLoginResponse(String requestData) {

        Common.showLog("initCallBack");
        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put("af_login", 1);
        SDKManager.hitActivityAppsFlyer(Login.this, "af_login", eventValue);

        // The AppsFlyer login event above is sent before parsing, so it is logged even when the
        // JSON is invalid.
        try {
            JSONObject requestObj = new JSONObject(requestData);
            SDKManager.userModel.setAccessToken(requestObj
                .optString("accessToken"));
            SDKManager.userModel.setBillingAccessToken(requestObj
                .optString("billingAccessToken"));
            SDKManager.userModel.setExpiration(requestObj
                .optString("expiration"));
            SDKManager.userModel.setAccountId(requestObj.optString("accountId"));
            SDKManager.userModel.setAccountName(requestObj
                .optString("accountName"));
            SDKManager.userModel.setEmail(requestObj.optString("email"));
            SDKManager.userModel.setMobile(requestObj
                .optString("mobile"));
            SDKManager.userModel.setUserStatus(requestObj
                .optInt("userStatus"));
            SDKManager.userModel.setAvatarUrl(requestObj
                .optString("avatarUrl"));
            SDKManager.userModel.setGameVersion(requestObj
                .optString("gameVersion"));

            // A push failure is caught here so that it cannot keep setResult and finish from
            // running.
            try {
                SDKManager.pushContent(requestObj.optString("accountName"), 1);
            } catch (Exception e) {
                e.printStackTrace();
            }

            setResult(RESULT_OK);
            finish();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Inflates the login layout, measures the container and binds the views. It can run again
     * after a cancelled re-login or an auto-login error, and each call re-inflates the layout and
     * rebinds every view field.
     */
    private void showLoginScreen() {
        Common.showLog("initShowLogin");
        setContentView(R.layout.sdk_ui_login);
        containerLayout = findViewById(R.id.lout_Container);

        Map<String, Integer> orientation = Common.getOrientation(this, containerLayout);

        // The map from Common.getOrientation must hold "width" and "height"; the values are
        // unboxed straight into ints.
        screenWidth = orientation.get("width");
        screenHeight = orientation.get("height");

        initViews();

    }

    @Override
    public void onClick(View view) {

        // The request codes used here (1 register, 2 change password, 3 reset password) are
        // matched again in onActivityResult.
        int id = view.getId();

        if (id == R.id.tv_Register) {
            Intent registerIntent = new Intent(Login.this, Register.class);
            startActivityForResult(registerIntent, 1);

        } else if (id == R.id.tv_Change_Password) {
            Intent changePasswordIntent = new Intent(Login.this, ChangePassword.class);
            startActivityForResult(changePasswordIntent, 2);

        } else if (id == R.id.btn_Login) {

            // Only a form with both fields filled sends a request. The OTP fields are null on this
            // first attempt.
            if (validateInput()) {
                sendVtcLogin(getUserNameText(), getPasswordText(), null, null);
            }

        } else if (id == R.id.btn_LoginFacebook) {
            // When no Facebook app id is configured, the click does nothing. Any existing session
            // is logged out first so that LoginManager runs a fresh sign-in and returns a new
            // token.
            if (Constants.facebookAppId == null || Constants.facebookAppId.isEmpty()) {
                return;
            }
            if (AccessToken.getCurrentAccessToken() != null) {
                LoginManager.getInstance().logOut();
            }
            loginWithFacebook();
        } else if (id == R.id.btn_LoginGoogle) {
            // Without a Google client id the click does nothing.
            if (Constants.googleClientId == null || Constants.googleClientId.isEmpty()) {
                return;
            }
            loginWithGoogle();
        }

        else if (id == R.id.img_Password) {
            if (passwordHidden) {
                // A null transformation method shows the password as plain text.
                passwordInput.setTransformationMethod(null);
                passwordHidden = false;
            } else {
                passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                passwordHidden = true;
            }
        }

        else if (id == R.id.tv_ResetPassword) {
            Intent resetPasswordIntent = new Intent(Login.this, ResetPassword.class);
            startActivityForResult(resetPasswordIntent, 3);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Common.showLog("onActivityResult");
        Common.showLog("requestCode: " + requestCode + "----resultCode: " + resultCode);
        // Google sign-in result
        if (requestCode == 0) {
            // Turns the returned intent into a GoogleSignInResult; handleGoogleSignInResult then
            // either exchanges its auth code or shows the error.
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);

            handleGoogleSignInResult(result);
        }

        // Every result goes to Facebook's callback manager, so a cancelled or failed Facebook
        // sign-in reaches onCancel or onError.
        if (facebookCallbackManager != null) {
            facebookCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1: // register
                    if (data != null)
                    {
                        if (data != null) {
                            // String.valueOf turns a missing extra into the text "null". The saved
                            // password is removed next, so the next login encodes the password
                            // that was just put in the field instead of sending the old stored
                            // value.
                            String userName = String.valueOf(data.getExtras().get("accountName"));
                            String password = String.valueOf(data.getExtras().get("password"));
                            userNameInput.setText(userName);
                            passwordInput.setText(password);
                            Common.getPreferenceUtil(this).remove(Constants.passwordKey);

                            Crouton.makeText(this, data.getExtras().get("description").toString(),
                                Style.CONFIRM).show();
                        }
                    }
                    break;
                case 2: // change password
                    Crouton.makeText(this, "Đổi mật khẩu thành công", Style.CONFIRM).show();
                    break;
                case 3: // reset password
                    Crouton.makeText(this, "Lấy lại mật khẩu thành công", Style.CONFIRM).show();
                    break;
                case 6: // relogin

                    Common.showLog("REQUEST_CODE_RELOGIN");

                    // ReLogin returns the full response that the auto-login branch of
                    // onPostExecuteSuccess put into its extras. Its "info" object is the login
                    // payload that saveLoginResponse expects.
                    String requestData = data.getExtras().getString("responseData");

                    try {
                        JSONObject objData = new JSONObject(requestData);

                        String dataString = objData.optJSONObject("info").toString();

                        saveLoginResponse(dataString);

                    } catch (JSONException e) {

                        e.printStackTrace();
                    }
                    break;

                case 9: // login OTP
                    // The OTP screen returns the secure type and code, and the same login is
                    // resent with them. For example, with socialType "3" the Facebook request is
                    // rebuilt from the stored access token with auto_authen "1". With socialType
                    // "0" the form's name and password are sent again.
                    String secure_code = String.valueOf(data.getExtras().get(
                        Constants.secureCodeKey));
                    String secure_type = String.valueOf(data.getExtras().get(
                        Constants.secureTypeKey));

                    Common
                        .showLog("socialType:" + socialType);

                    if (socialType.equals("3")) {
                        sendSocialLogin(Common.getPreferenceUtil(this)
                            .getString(Constants.accessTokenKey), "", "3",
                            "1", secure_type, secure_code);
                    } else if (socialType.equals("2")) {
                        sendSocialLogin(Common.getPreferenceUtil(this)
                            .getString(Constants.accessTokenKey), "", "2",
                            "1", secure_type, secure_code);
                    } else {
                        sendVtcLogin(getUserNameText(), getPasswordText(), secure_type, secure_code);
                    }
                    break;

                default:
                    break;
            }

        }

        else if (resultCode == 2) {
            // Result code 2 from the reset-password screen (request 3) hands the user over to
            // registration.
            switch (requestCode) {
                case 3:
                    Intent registerIntent = new Intent(Login.this, Register.class);
                    startActivityForResult(registerIntent, 1);
                    break;

                default:
                    break;
            }
        }

        else if (resultCode == RESULT_CANCELED) {
            // Declining the re-login screen clears the five stored session keys and rebuilds the
            // empty form, so the user has to sign in manually.
            if (requestCode == 6) {
                Common.showLog("REQUEST_CODE_RELOGIN");
                Common.getPreferenceUtil(this).remove(Constants.accessTokenKey);
                Common.getPreferenceUtil(this).remove(Constants.usernameKey);
                Common.getPreferenceUtil(this).remove(Constants.passwordKey);
                Common.getPreferenceUtil(this).remove(Constants.authenTypeKey);
                Common.getPreferenceUtil(this).remove(Constants.accountIdKey);

                showLoginScreen();
            }
        }

        else if (resultCode == 1 && requestCode == 1 && data != null) {
            // Register can return a social token instead of a password account. Its type is kept
            // in socialType so that a following OTP retry or confirmation dialog resends the same
            // kind of login.
            socialAccessToken = String.valueOf(data.getExtras().get("accesToken"));

            socialType = String.valueOf(data.getExtras().get("socialType"));
            String autoAuthen = String.valueOf(data.getExtras().get("authenLogin"));
            loginWithSocial(socialAccessToken, "", socialType,
                autoAuthen);
        }

    }

    // GOOGLE
    private void loginWithGoogle() {
        // Clears any earlier confirmation mark, so a completion event is logged only when this
        // attempt goes through the dialog.
        registrationPending = false;

        // Asks for email, profile, id, an ID token and a server auth code. The server auth code is
        // the value that exchangeGoogleAuthCode later trades for an access token.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(
            GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().requestProfile().requestId()
            .requestIdToken(Constants.googleClientId).requestServerAuthCode(Constants.googleClientId, false)
            .build();
        Common.showLog("VTCString.GOOGLE_CLIENT_ID:" + Constants.googleClientId);
        if (googleApiClient != null) {
            googleApiClient.disconnect();
        }
        googleApiClient = new GoogleApiClient.Builder(this)
            .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
            .addApi(Plus.API)
            .addScope(new Scope("profile"))
            .build();
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
        // The sign-in result comes back to onActivityResult under request code 0. The progress
        // dialog opened next stays up until the exchange finishes or showGoogleError closes it.
        startActivityForResult(signInIntent, 0);

        showProgressDialog();

        googleApiClient.connect(GoogleApiClient.SIGN_IN_MODE_OPTIONAL);
    }

    private void handleGoogleSignInResult(GoogleSignInResult result) {
        // Only a successful result carries a server auth code; every failure ends in the error
        // message, which also closes the progress dialog.
        if (result.isSuccess()) {
            Common.showLog("Google:isSuccess:" + result.isSuccess());
            exchangeGoogleAuthCode(result.getSignInAccount().getServerAuthCode());
        } else {
            Common.showLog("Login failed:" + "handleSignInResult:" + result.getStatus());
            showGoogleError();
        }
    }

    protected Context getAppContext() {
        return appContext;
    }

    private void showProgressDialog() {

        // Any earlier dialog is dismissed first, so only one dialog is tracked and the next
        // dismiss closes the visible one. The last argument makes the dialog indeterminate.
        if (getAppContext() != null) {
            dismissProgressDialog();

            progressDialog = ProgressDialog.show(this.getAppContext(), this.getAppContext()
                .getResources().getString(R.string.sdk_dialog_message_title), this.getAppContext()
                .getResources().getString(R.string.sdk_dialog_process_txt), true);

        }

    }

    private void dismissProgressDialog() {
        if (null != progressDialog) {
            progressDialog.dismiss();
            progressDialog = null;

        }
    }

    /**
     * The username is trimmed before the check but the password is not. For example, a username of
     * "  " counts as empty, shows the alert and returns false.
     */
    private boolean validateInput() {

        boolean isValid = false;

        String userName = userNameInput.getText().toString().trim();
        String password = passwordInput.getText().toString();

        if (userName.equals("") || password.equals("")) {
            Crouton
                .makeText(
                    Login.this,
                    "Tài khoản hoặc mật khẩu để trống. Vui lòng thử lại.",
                    Style.ALERT).show();
        } else {
            isValid = true;
        }

        return isValid;
    }

    private void loginWithFacebook() {
        registrationPending = false;

        // A new CallbackManager is made on each attempt and only afterwards is the callback
        // registered. The result still reaches it later, because onActivityResult forwards every
        // result to the current manager.
        facebookCallbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().logInWithReadPermissions(this,
            Arrays.asList("email", "user_photos", "public_profile", "user_birthday"));
        LoginManager.getInstance().registerCallback(
            facebookCallbackManager, new FacebookCallback<LoginResult>() {

                @Override
                public void onSuccess(LoginResult loginResult) {
                    loginResult.getAccessToken().getUserId();
                    String accesToken = loginResult.getAccessToken().getToken();

                    // The token is kept so that a -500/-501 reply can resend it from the
                    // confirmation dialog. socialType "3" and auto_authen "1" select the Facebook
                    // request in sendSocialLogin.
                    socialAccessToken = accesToken;

                    socialType = "3";

                    loginWithSocial(accesToken, "", socialType,
                        "1");
                }

                @Override
                public void onCancel() {
                    Toast.makeText(appContext, "Login attempt canceled.", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onError(FacebookException error) {
                    Common.showLog("Login Unsuccess:" + error.toString());
                    Toast.makeText(appContext, error.toString(), Toast.LENGTH_SHORT).show();
                }

            });

    }

    /**
     * First social attempt, sent without OTP fields.
     */
    private void loginWithSocial(String accessToken, String userName, String oauthSystem,
            String autoAuthenNumber) {

        sendSocialLogin(accessToken, userName, oauthSystem, autoAuthenNumber, null, null);
    }

    /**
     * Builds the form parameters shared with the password login and adds the social token and the
     * oauth system id. The request goes out only for oauthSystem "3" (Facebook) or "2" (Google);
     * any other value builds the parameters but sends nothing.
     */
    private void sendSocialLogin(String accessToken, String userName, String oauthSystem,
            String autoAuthenNumber, String secure_type, String secure_code) {

        Common.showLog("username:" + userName + "------oauthSystem:"
            + oauthSystem + "----------autoAuthen:" + autoAuthenNumber + "-------secureType:"
            + secure_type);

        String social_type = "";

        // Used only as the analytics event label: "3" becomes "fb" and every other value becomes
        // "google".
        if (oauthSystem.equals("3")) {
            social_type = "fb";
        } else {
            social_type = "google";
        }

        Map<String, String> parameters = new HashMap<String, String>();
        // Send client information
        parameters.put("client_id", Constants.clientId);
        parameters.put("client_secret", Constants.clientSecret);

        parameters.put("grant_type", "password");

        parameters.put("service_id", "100000");

        // The confirmation dialog resends with "0"; every other caller shown here passes the value
        // "1" or the value that Register returned.
        parameters.put("auto_authen", autoAuthenNumber);

        parameters.put("authen_social", "1");

        // For Device Information
        parameters.put("manufacture", Device.manufacturer);
        parameters.put("model_name", Device.model);
        parameters.put("operating_system", Constants.platform
            + " " + Device.androidRelease);
        parameters.put("operating_system_version", Device.androidRelease);
        parameters.put("campaign", "");
        parameters.put("medium", "");
        parameters.put("source", "");
        parameters.put("agency", null);
        parameters.put("device_type", Constants.deviceType);
        parameters.put("device_token", Constants.deviceToken);

        parameters.put("hit_type", "event");

        parameters.put("event_category", "authen");

        parameters.put("event_action", "Login");

        parameters.put("event_label", social_type);

        parameters.put("access_token", accessToken);
        // Empty on the first attempt; after a -500 or -501 reply it holds the name the user typed
        // in the confirmation dialog.
        parameters.put("username", userName);
        parameters.put("oauth_system_id", oauthSystem);
        parameters.put("client_ip", Constants.clientIp);
        parameters.put("gatracking_id", Constants.gaTrackingId);
        parameters.put("gaclient_id", Constants.gaClientId);

        parameters.put("secure_type", secure_type);
        parameters.put("secure_code", secure_code);
        parameters.put("game_version", Constants.gameVersion);
        parameters.put("ads_id", Constants.advertisingId);
        parameters.put("email", SDKManager.userModel.getEmail());
        parameters.put("sdk_version", Constants.sdkVersion);
        parameters.put("utm",
            Common.getPreferenceUtil(this).getString("url_install"));
        parameters.put("bundle_id", getPackageName());
        parameters.put("direct", String.valueOf(GameInfo.direct));

        // The ActionType chosen here decides which branch of onPostExecuteSuccess or
        // onPostExecuteError handles the reply.
        if (oauthSystem.equals("3")) {
            apiClient.sendRequest(ActionType.TYPE_ACTION_LOGIN_FB, "/sdk/login"
                + ParamEncoder.encode(parameters));
        } else if (oauthSystem.equals("2")) {
            apiClient.sendRequest(ActionType.TYPE_ACTION_LOGIN_GOOGLE, "/sdk/login"
                + ParamEncoder.encode(parameters));
        }

    }

    private void sendVtcLogin(String userName, String password, String secure_type,
            String secure_code) {
        // An empty typed password, or the text "null", is sent as an empty password instead of
        // being encoded. For example, with nothing saved and "secret" typed, the request carries
        // PasswordEncoder.encode("secret").
        String mPassword = "";

        // A saved (already encoded) password takes precedence over the typed one
        if (!Common.getPreferenceUtil(Login.this).getString(Constants.passwordKey).isEmpty()) {
            if (!Common.getPreferenceUtil(Login.this).getString(Constants.passwordKey).equals("")) {
                mPassword = Common.getPreferenceUtil(Login.this).getString(Constants.passwordKey);
            } else {
                if (password.equals("") || password.equals("null")) {
                    mPassword = "";
                } else {
                    mPassword = PasswordEncoder.encode(password);
                }
            }
        } else {
            if (password.equals("") || password.equals("null")) {
                mPassword = "";
            } else {
                mPassword = PasswordEncoder.encode(password);
            }
        }

        // get the user login details
        Map<String, String> loginParameters = new HashMap<String, String>();

        loginParameters.put("username", userName);
        loginParameters.put("password", mPassword);

        loginParameters.put("client_id", Constants.clientId);
        loginParameters.put("client_secret", Constants.clientSecret);

        loginParameters.put("grant_type", "password");
        loginParameters.put("service_id", "100000");

        loginParameters.put("authen_type", "0");

        loginParameters.put("model_name", Device.model);
        loginParameters.put("manufacture", Device.manufacturer);
        loginParameters.put("operating_system", Constants.platform
            + " " + Device.androidRelease);
        loginParameters.put("operating_system_version", Device.androidRelease);
        loginParameters.put("campaign", "");
        loginParameters.put("medium", "");
        loginParameters.put("source", "");
        loginParameters.put("agency", null);
        loginParameters.put("device_type", Constants.deviceType);
        loginParameters.put("device_token", Constants.deviceToken);

        loginParameters.put("hit_type", "event");

        loginParameters.put("event_category", "authen");

        loginParameters.put("event_action", "Login");

        loginParameters.put("event_label", "vtc");

        loginParameters.put("oauth_system_id", "3");

        loginParameters.put("client_ip", Constants.clientIp);

        loginParameters.put("gatracking_id", Constants.gaTrackingId);
        loginParameters.put("gaclient_id", Constants.gaClientId);

        loginParameters.put("secure_type", secure_type);
        loginParameters.put("secure_code", secure_code);

        loginParameters.put("game_version", Constants.gameVersion);
        loginParameters.put("ads_id", Constants.advertisingId);

        loginParameters.put("email", SDKManager.userModel.getEmail());
        loginParameters.put("sdk_version", Constants.sdkVersion);
        loginParameters.put("utm",
            Common.getPreferenceUtil(this).getString("url_install"));
        loginParameters.put("bundle_id", getPackageName());
        loginParameters.put("direct", String.valueOf(GameInfo.direct));

        // first_login is sent only when the stored first-login name matches the name being signed
        // in. The key is removed only after that login succeeds, so a failed attempt sends the
        // flag again next time.
        if (Common.getPreferenceUtil(Login.this).getString(Constants.firstLoginKey) != ""
            && Common.getPreferenceUtil(this).getString(Constants.firstLoginKey).equals(userName)) {

            loginParameters.put("first_login", "1");

            Common.showLog("first_login");
            pendingFirstLogin = 1;
        }

        Common.showLog("Login VTC");

        apiClient.sendRequest(ActionType.TYPE_ACTION_LOGIN, "/sdk/login"
            + ParamEncoder.encode(loginParameters));
    }

    private String getUserNameText() {
        // Returns "" before initViews has bound the field; otherwise it returns the trimmed field
        // text.
        return userNameInput == null ? "" : userNameInput.getText().toString().trim();
    }

    private String getPasswordText() {
        return passwordInput == null ? "" : passwordInput.getText().toString().trim();
    }

    private void showConfirmDialog(String socialType, String accessToken) {
        // After the user submits the dialog, the same social login is resent with the typed
        // username and auto_authen "0". The pending flag makes the next success log a
        // registration-complete event.
        ConfirmDialog confirmDialog = new ConfirmDialog(this, socialType, accessToken);

        confirmDialog.setListener(new ConfirmDialog.ConfirmListener() {

            @Override
            public void onInput(String userName, String socialType, String accessToken) {
                loginWithSocial(accessToken, userName, socialType, "0");
                Common.showLog("Click Ok");
                registrationPending = true;
            }
        });
        confirmDialog.show();
    }

    @Override
    public void onPostExecuteError(ActionType keyTypeConnection, String errorCode, String msg,
            String data, String reponseFullData) {

        Common.showLog("ErrorCode-----" + errorCode);
        Common.showLog("Msg-----" + msg);
        Common.showLog("Info-----" + data);

        if (keyTypeConnection == ActionType.TYPE_ACTION_LOGIN) {

            // -1000 means the account needs a one-time code, and the OTP screen's result comes
            // back as request 9.
            if (errorCode.equals("-1000")) {
                Intent intentLoginOtp = new Intent(Login.this, LoginOtp.class);
                startActivityForResult(intentLoginOtp, 9);
            }

        } else if (keyTypeConnection == ActionType.TYPE_ACTION_LOGIN_FB
            || keyTypeConnection == ActionType.TYPE_ACTION_LOGIN_GOOGLE) {
            // -500 and -501 both open the confirmation dialog for the token and type kept from the
            // last social attempt.
            if (errorCode.equals("-500")) {
                showConfirmDialog(socialType, socialAccessToken);
            } else if (errorCode.equals("-501")) {
                showConfirmDialog(socialType, socialAccessToken);
            } else if (errorCode.equals("-1000")) {
                Intent intentLoginOtp = new Intent(Login.this, LoginOtp.class);
                startActivityForResult(intentLoginOtp, 9);
            }
        } else if (keyTypeConnection == ActionType.TYPE_ACTION_AUTO_LOGIN) {
            if (!msg.equals("") && !msg.equals("null")) {
                showLoginScreen();
            } else {
                showLoginScreen();
            }
            return;

        }

        if (!msg.equals("") && !msg.equals("null")) {
            Crouton.makeText(Login.this, msg, Style.ALERT).show();
        } else {
            Crouton.makeText(Login.this, getResources().getString(R.string.sdk_error_message),
                Style.ALERT).show();

        }

    }

    @Override
    public void onPostExecuteSuccess(ActionType keyType, String data, String reponseFullData) {

        if (data.equals("") || data.equals("null")) {
            return;
        }

        JSONObject objData = null;

        try {
            objData = new JSONObject(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (keyType == ActionType.TYPE_ACTION_LOGIN_FB) {

            SDKManager.AnalyticsLoginEvent("fb", Constants.analyticsUtm);

            if (registrationPending) {
                registrationPending = false;

                Map<String, Object> eventValue = new HashMap<String, Object>();
                eventValue.put("fb_mobile_complete_registration", 1);
                SDKManager.hitActivityAppsFlyer(Login.this,
                    "fb_mobile_complete_registration", eventValue);
            }
            Common.showLog("Login FB Response");

            String accesstoken = objData.optString(Constants.accessTokenField);
            String accountName = objData.optString(Constants.accountNameKey);
            Common.getPreferenceUtil(this).putString(Constants.accessTokenKey, accesstoken);
            Common.getPreferenceUtil(this).putString(Constants.usernameKey, accountName);

            // A social login never keeps a saved password, so a later password login encodes the
            // typed text.
            Common.getPreferenceUtil(this).remove(Constants.passwordKey);
            Common.getPreferenceUtil(this).putString(Constants.authenTypeKey, "1");
            Common.getPreferenceUtil(this).putString(Constants.accountIdKey,
                objData.optString(Constants.accountIdKey));

            GameInfo.serverGameVersion = objData.optString(Constants.gameVersionKey);

            socialType = "3";

            saveLoginResponse(data);

        } else if (keyType == ActionType.TYPE_ACTION_LOGIN) {
            SDKManager.AnalyticsLoginEvent("vtc", Constants.analyticsUtm);
            Common.showLog("Login Response");

            String accesstoken = objData.optString(Constants.accessTokenField);
            String accountName = objData.optString(Constants.accountNameKey);
            Common.getPreferenceUtil(this).putString(Constants.accessTokenKey, accesstoken);
            Common.getPreferenceUtil(this).putString(Constants.usernameKey, accountName);
            String mPassword = "";

            // With the box checked, a password is stored only when none is saved yet, and an
            // existing saved value is kept unchanged. Clearing the box removes the saved value.
            // For example, a first login with the box checked and "secret" typed stores
            // PasswordEncoder.encode("secret").
            if (savePasswordBox != null && savePasswordBox.isChecked()) {
                if (Common.getPreferenceUtil(Login.this).getString(Constants.passwordKey).equals("")
                    || Common.getPreferenceUtil(Login.this).getString(Constants.passwordKey).isEmpty()) {
                    if (getPasswordText().equals("") || getPasswordText().equals("null")) {
                        mPassword = "";
                    } else {
                        mPassword = PasswordEncoder.encode(getPasswordText());
                    }
                    Common.getPreferenceUtil(this).putString(Constants.passwordKey, mPassword);
                }
            } else {
                Common.getPreferenceUtil(this).remove(Constants.passwordKey);
            }

            Common.getPreferenceUtil(this).putString(Constants.authenTypeKey, "0");
            Common.getPreferenceUtil(this).putString(Constants.accountIdKey,
                objData.optString(Constants.accountIdKey));

            GameInfo.serverGameVersion = objData.optString(Constants.gameVersionKey);

            socialType = "0";

            saveLoginResponse(data);

            // This still runs after saveLoginResponse calls finish, because finish only schedules
            // the close and then returns.
            if (pendingFirstLogin == 1) {
                Common.getPreferenceUtil(this).remove(Constants.firstLoginKey);

                pendingFirstLogin = 0;
            }

        } else if (keyType == ActionType.TYPE_ACTION_LOGIN_GOOGLE) {

            SDKManager.AnalyticsLoginEvent("google", Constants.analyticsUtm);

            if (registrationPending) {
                registrationPending = false;

                Map<String, Object> eventValue = new HashMap<String, Object>();
                eventValue.put("gg_mobile_complete_registration", 1);
                SDKManager.hitActivityAppsFlyer(Login.this,
                    "gg_mobile_complete_registration", eventValue);
            }

            Common.showLog("Login GG Response");

            String accesstoken = objData.optString(Constants.accessTokenField);
            String accountName = objData.optString(Constants.accountNameKey);
            Common.getPreferenceUtil(this).putString(Constants.accessTokenKey, accesstoken);
            Common.getPreferenceUtil(this).putString(Constants.usernameKey, accountName);

            Common.getPreferenceUtil(this).remove(Constants.passwordKey);
            Common.getPreferenceUtil(this).putString(Constants.authenTypeKey, "2");
            Common.getPreferenceUtil(this).putString(Constants.accountIdKey,
                objData.optString(Constants.accountIdKey));

            GameInfo.serverGameVersion = objData.optString(Constants.gameVersionKey);

            socialType = "2";

            saveLoginResponse(data);

        } else if (keyType == ActionType.TYPE_ACTION_AUTO_LOGIN) {
            Common.showLog("Get AUTO Response");

            Common.getPreferenceUtil(this).putString(Constants.accessTokenKey,
                objData.optString(Constants.accessTokenField));
            Common.getPreferenceUtil(this).putString(Constants.usernameKey,
                objData.optString(Constants.accountNameKey));

            Common.getPreferenceUtil(this).putString(Constants.accountIdKey,
                objData.optString(Constants.accountIdKey));
            GameInfo.serverGameVersion = objData.optString(Constants.gameVersionKey);

            // The full response, not just the data part, is forwarded; case 6 in onActivityResult
            // reads its "info" object back out.
            Intent changeIntent = new Intent(Login.this, ReLogin.class);
            Bundle extraData = new Bundle();
            extraData.putString("responseData", reponseFullData);
            changeIntent.putExtras(extraData);
            startActivityForResult(changeIntent, 6);

        }
    }

    /**
     * Trades the Google server auth code for an access token with a form POST to
     * GameInfo.googleTokenServer. OkHttp calls the callbacks on a background thread, so the
     * follow-up login is posted to the UI thread, and showGoogleError switches threads itself.
     */
    private void exchangeGoogleAuthCode(String authCode) {
        OkHttpClient client = new OkHttpClient();
        Common.showLog("Authen Code");

        RequestBody requestBody = new FormEncodingBuilder().add("grant_type", "authorization_code")
            .add("client_id", Constants.googleClientId)
            .add("client_secret", Constants.googleClientSecret)
            .add("redirect_uri", "").add("code", authCode).build();

        Request request = new Request.Builder().url(GameInfo.googleTokenServer)
            .post(requestBody).build();

        client.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Request request, IOException e) {
                Common.showLog("LOG" + e.toString());
                showGoogleError();
            }

            @Override
            public void onResponse(Response response) throws IOException {
                try {
                    dismissProgressDialog();
                    // The body is read before the status is checked, so an error reply is parsed
                    // too. A body that is not JSON lands in the catch and shows the error.
                    JSONObject requestObj = new JSONObject(response.body().string());
                    Common.showLog("Response received");
                    // An error status (an expired or used code, say) carries no access token.
                    if (!response.isSuccessful()) {
                        showGoogleError();
                        return;
                    }
                    // optString yields "" when the reply has no access_token field.
                    final String accesToken = requestObj.optString("access_token");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // socialType "2" makes sendSocialLogin send the Google request, and a
                            // later OTP retry then takes the Google path.
                            socialAccessToken = accesToken;
                            socialType = "2";
                            loginWithSocial(accesToken, "", socialType,
                                "1");
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                    showGoogleError();
                }
            }
        });
    }

    /** Closes the progress dialog and tells the user that the Google sign-in failed. */
    private void showGoogleError() {
        // Posted to the UI thread because the OkHttp callbacks call this method from a background
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissProgressDialog();
                Crouton.makeText(Login.this, "Xảy ra lỗi trong quá trình đăng nhập", Style.ALERT).show();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (googleApiClient != null) {
            googleApiClient.disconnect();
        }
        // Cancels the queued Crouton messages so none is left waiting to show on this destroyed
        // activity.
        Crouton.cancelAllCroutons();
    }

    @Override
    public void onBackPressed() {
        // Leaving with Back sets no result of its own, so the caller receives RESULT_CANCELED
        // unless a result was set earlier.
        super.onBackPressed();

        finish();
    }
}
