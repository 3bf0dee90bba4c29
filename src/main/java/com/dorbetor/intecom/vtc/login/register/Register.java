/*
 * Signs a user up with a new account name and password, or lets them sign in with Facebook or
 * Google, and hands the outcome back to the calling activity. Registration runs
 * validateAndRegister, which sends the form through ApiClient, and onPostExecuteSuccess then
 * returns the account name, description and password with RESULT_OK. Facebook hands its access
 * token to a registered callback. Google goes from onActivityResult with request code 100 through
 * handleGoogleSignInResult to exchangeGoogleAuthCode, which trades the server auth code for an
 * access token over HTTP. Both social paths end in returnLoginResult with result code 1. The
 * progress dialog, the Facebook callback manager and the Google API client are kept in fields so
 * these asynchronous steps can reach them.
 */
package com.dorbetor.intecom.vtc.login.register;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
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
import com.dorbetor.intecom.vtc.common.Common;
import com.dorbetor.intecom.vtc.common.Device;
import com.dorbetor.intecom.vtc.common.Constants;
import com.dorbetor.intecom.vtc.enums.ActionType;
import com.dorbetor.intecom.vtc.listener.ApiResponseListener;
import com.dorbetor.intecom.vtc.config.GameInfo;
import com.dorbetor.intecom.vtc.network.ApiClient;
import com.dorbetor.intecom.vtc.service.RegistrationService;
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
 * The Class Register.
 */
public class Register extends Activity implements View.OnClickListener, ApiResponseListener  {

	private EditText userNameEdit;
	private EditText passwordEdit;
	private TextView errorMsgView;

	private LinearLayout containerLayout;

	private ApiClient requester;
	/**
	 * Screen dimensions from Common.getOrientation in onCreate, reused by onConfigurationChanged.
	 */
	private int width;
	private int height;

	private CallbackManager callbackManager;
	/**
	 * At most one dialog is open at a time: showProgressDialog closes the old one first, and
	 * dismissProgressDialog clears this field.
	 */
	private ProgressDialog progressDialog;

	/**
	 * Set to the activity in onCreate. getContext returns null before that, and showProgressDialog
	 * then does nothing.
	 */
	private Context context;
	private String userName = "";
	/**
	 * The raw password is kept after the request is sent so that onPostExecuteSuccess can return
	 * it to the caller.
	 */
	private String password = "";
	/**
	 * True while the password field is masked; each tap on the eye icon flips it.
	 */
	private boolean passwordVisible = true;
	private String savedAccountName = "";
	private String savedDescription = "";

	/**
	 * Replaced on each Google attempt after the previous client is disconnected, and disconnected
	 * again in onDestroy.
	 */
	private GoogleApiClient googleApiClient = null;

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.sdk_ui_register);
		context = this;
		containerLayout = this.findViewById(R.id.lout_Container);
		Map<String, Integer> mapDimen = Common.getOrientation(this, containerLayout);
		// Both keys must be present, since a null value cannot be unboxed into an int.
		width = mapDimen.get("width");
		height = mapDimen.get("height");
		initViews();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Common.handleSwitchScreen(newConfig,width,height,containerLayout);
	}

	/**
	 * Inits the views.
	 */
	private void initViews() {
		// Replies to requests sent through this client arrive in onPostExecuteSuccess and
		// onPostExecuteError.
		requester = new ApiClient(this, this);

		// When no device token is known yet, RegistrationService is started. The Play services
		// check only adds a stopService call before the start, so startService runs in both cases.
		if(Constants.deviceToken.isEmpty()){
			Intent intent = new Intent(Register.this, RegistrationService.class);
			if(!Common.checkPlayServices(this)){
				stopService(intent);
			}
			startService(intent);
		}

		userNameEdit = findViewById(R.id.txt_Register_UserName);
		passwordEdit = findViewById(R.id.txt_Register_Password);

		Button registerBtn = findViewById(R.id.btn_Register);
		registerBtn.setOnClickListener(this);
		ImageView eyePasswordImg = findViewById(R.id.img_Password);
		eyePasswordImg.setOnClickListener(this);

		TextView loginView = findViewById(R.id.tv_login);
		loginView.setOnClickListener(this);

		errorMsgView = findViewById(R.id.txtMessageError);

        // Facebook
		Button loginFacebookButton = findViewById(R.id.btn_Login_Facebook);
        loginFacebookButton.setOnClickListener(this);
        // Only the value 1 shows the button and any other value hides it. A tap still runs
        // Facebook login only when an app id is set.
        if (GameInfo.facebookLoginEnabled == 1) {
            loginFacebookButton.setVisibility(View.VISIBLE);
        } else {
            loginFacebookButton.setVisibility(View.GONE);
        }

        // Google
        Button loginGoogleButton = findViewById(R.id.btn_Login_Google);
        loginGoogleButton.setOnClickListener(this);
        // Same rule as for Facebook: only 1 shows the Google button.
        if (GameInfo.googleLoginEnabled == 1) {
            loginGoogleButton.setVisibility(View.VISIBLE);
        } else {
            loginGoogleButton.setVisibility(View.GONE);
        }
	}

	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View view) {
		final int id = view.getId();
		if (id == R.id.tv_login) {
			// RESULT_OK with null data separates this case from a finished registration, whose
			// RESULT_OK carries an Intent with the account extras.
			setResult(RESULT_OK, null);
			finish();
		} else if (id == R.id.btn_Register) {
			validateAndRegister();
		} else if (id == R.id.img_Password) {
			if (passwordVisible) {
				passwordEdit.setTransformationMethod(null);
				passwordVisible = false;
			} else {
				passwordEdit
						.setTransformationMethod(PasswordTransformationMethod
								.getInstance());
				passwordVisible = true;
			}
        } else if (id == R.id.btn_Login_Facebook) {
            // Facebook login runs only when a Facebook app id is set; otherwise the tap does nothing.
            if (Constants.facebookAppId != null && !Constants.facebookAppId.isEmpty())
                loginWithFacebook();
        } else if (id == R.id.btn_Login_Google) {
            // Google sign-in needs Constants.googleClientId as the client id, so without it the
            // tap is ignored.
            if (Constants.googleClientId != null && !Constants.googleClientId.isEmpty())
                loginWithGoogle();
        }

	}

    private void loginWithFacebook() {
        // A new callback manager is made on each attempt. onActivityResult forwards the Facebook
        // result to it when it exists, whatever the result code.
        callbackManager = CallbackManager.Factory.create();
        // Login starts before the callback is registered. The outcome only reaches the callback
        // later, when onActivityResult passes it to callbackManager.
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("email", "user_photos", "public_profile", "user_birthday"));
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                handleLoginResult(loginResult);
            }

            public void handleLoginResult(LoginResult loginResult) {
                String userId = loginResult.getAccessToken().getUserId();
                String token = loginResult.getAccessToken().getToken();
                // Facebook logins go back with socialType "3" and Google logins with "2"; both
                // send authenLogin "1".
                returnLoginResult(token, "3", "1");
            }

            @Override
            public void onCancel() {
                // A cancelled or failed Facebook login leaves the activity open with no result
                // set.
                Toast.makeText(Register.this, "Login attempt canceled.", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(FacebookException exception) {
                Toast.makeText(Register.this, "TEST" + exception.toString(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void returnLoginResult(String token, String socialType, String authenLogin) {
        Intent intent = new Intent();
        // The key is spelled "accesToken", and the caller must read the same spelling.
        intent.putExtra("accesToken", token);
        intent.putExtra("socialType", socialType);
        intent.putExtra("authenLogin", authenLogin);
        // Result code 1 equals Activity.RESULT_FIRST_USER. This separates a social login from
        // RESULT_OK (registration or the login link) and from RESULT_CANCELED (back).
        setResult(1, intent);
        finish();
    }

    // --- ### GOOGLE ### ---
    private void loginWithGoogle() {
        // Configure sign-in to request the user's ID, email address, and basic
        // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
        GoogleSignInOptions signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestProfile()
                .requestId()
                .requestIdToken(Constants.googleClientId)
                .requestServerAuthCode(Constants.googleClientId, false)
                .build();

        Common.showLog("VTCString.GOOGLE_CLIENT_ID:" + Constants.googleClientId);
        // A client left from an earlier attempt is disconnected before it is replaced.
        if (googleApiClient != null) {
            googleApiClient.disconnect();
        }
        googleApiClient = new GoogleApiClient.Builder(this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, signInOptions)
                .addApi(Plus.API)
                .addScope(new Scope("profile"))
                .build();
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
        // onActivityResult matches request code 100 to send the outcome to
        // handleGoogleSignInResult.
        startActivityForResult(signInIntent, 100);
        // The dialog stays up until the sign-in fails or the token exchange ends.
        showProgressDialog();
        googleApiClient.connect(GoogleApiClient.SIGN_IN_MODE_OPTIONAL);
    }

    private void handleGoogleSignInResult(GoogleSignInResult result) {
        Common.showLog("handleSignInGoogleResult Register");
        // On success the server auth code is passed on, and the dialog is left open while the
        // exchange runs.
        if (result.isSuccess()) {
            Common.showLog("Google:isSuccess:" + result.isSuccess());
            GoogleSignInAccount account = result.getSignInAccount();
            String serverAuthCode = account.getServerAuthCode();
            exchangeGoogleAuthCode(serverAuthCode);
        } else {
            dismissProgressDialog();
            Common.showLog("Register failed:handleSignInResult:" + result.getStatus());
            Crouton.makeText(this, "Xảy ra lỗi trong quá trình đăng ký", Style.ALERT).show();
        }
    }

    protected Context getContext() {
        return context;
    }

    // --- ### PRGRESS ### ---
    private void showProgressDialog() {
        if (getContext() != null) {
            // Any open dialog is closed first, so repeated calls never stack dialogs.
            dismissProgressDialog();
            progressDialog = ProgressDialog.show(getContext(),
                    getContext().getResources().getString(R.string.sdk_dialog_message_title),
                    getContext().getResources().getString(R.string.sdk_dialog_process_txt), true);
        }
    }

    private void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            // Clearing the field makes a second call do nothing.
            progressDialog = null;
        }
    }


    // GOOGLE
    private void exchangeGoogleAuthCode(final String authCode) {
        // A new OkHttp client is made for each exchange. enqueue runs the request off the main
        // thread and calls back on a background thread, which is why the UI work below goes
        // through runOnUiThread.
        final OkHttpClient client = new OkHttpClient();
        // The auth code and tokens are secrets and are not logged
        Common.showLog("Authen Code received");

        // An OAuth 2.0 authorization-code grant: the code from Google sign-in, the client id and
        // secret from Constants and an empty redirect URI, posted as a form to
        // GameInfo.googleTokenServer.
        RequestBody formBody = new FormEncodingBuilder()
                .add("grant_type", "authorization_code")
                .add("client_id", Constants.googleClientId)
                .add("client_secret", Constants.googleClientSecret)
                .add("redirect_uri", "")
                .add("code", authCode)
                .build();

        Request request = new Request.Builder()
                .url(GameInfo.googleTokenServer)
                .post(formBody)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                // On a network failure the dialog is closed and the user is told.
                dismissProgressDialog();
                Common.showLog("LOG" + e.toString());
                showGoogleError();
            }

            @Override
            public void onResponse(Response response) throws IOException {
                try {
                    // The dialog is closed first so it goes away whatever the outcome.
                    dismissProgressDialog();
                    // The body can be read only once, so it is parsed here before the status is
                    // checked. A body that is not JSON goes to the catch block and shows the
                    // error.
                    JSONObject emailJS = new JSONObject(response.body().string());
                    Common.showLog("Response:-----" + response.code());
                    Common.showLog("Access Token:-----" + (emailJS.optString("access_token").isEmpty() ? "missing" : "received"));
                    // An error status (an expired or used code, say) carries no access token, so
                    // nothing is returned to the caller.
                    if (!response.isSuccessful()) {
                        showGoogleError();
                        return;
                    }
                    final String accessToken = emailJS.optString("access_token");
                    // returnLoginResult calls setResult and finish, so it is posted to the UI
                    // thread.
                    Register.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            returnLoginResult(accessToken, "2", "1");
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                    showGoogleError();
                }
            }
        });
    }

    /** Tells the user, on the UI thread, that the Google sign-in failed. */
    private void showGoogleError() {
        // Posting to the UI thread lets the OkHttp background callbacks call this method.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Crouton.makeText(Register.this, "Xảy ra lỗi trong quá trình đăng ký", Style.ALERT).show();
            }
        });
    }

	/**
	 * Validate and register.
	 */
	private boolean validateAndRegister() {
		// The text is not trimmed, so a name made only of spaces has a nonzero length and passes.
		userName = userNameEdit.getText().toString();
		password = passwordEdit.getText().toString();

		// Reset error status
		errorMsgView.setText("");
		boolean validate = true;
		// Start to validate
		if (userName.length() == 0) {
			validate = false;
            Crouton.makeText(this, "Chưa nhập tên tài khoản", Style.ALERT).show();
		} else if (password.length() == 0) {
			validate = false;
            Crouton.makeText(this, "Chưa nhập mật khẩu", Style.ALERT).show();
		} else {
			registerAccount(userName, password);
		}
		return validate;
	}

	/**
	 * Register account.
	 *
	 * @param username the username
	 * @param password the password
	 */
	private void registerAccount(String username, String password) {
		try {
			JSONObject jsonObject = new JSONObject();
			JSONObject jsonTracking = new JSONObject();
			// The analytics event fields travel in a nested object under trackingModel.
			jsonTracking.put("gatracking_id", Constants.gaTrackingId);
			jsonTracking.put("gaClientId", Constants.gaClientId);
			jsonTracking.put("hitType", "event");
			jsonTracking.put("category", "authen");
			jsonTracking.put("action", "Register");
			jsonTracking.put("label", "vtc");

			jsonObject.put("manufacture", Device.manufacturer);
			jsonObject.put("modelName", Device.model);
			jsonObject.put("operatingSystem", Constants.platform + " " + Device.androidRelease);
			jsonObject.put("operatingSystemVersion", Device.androidRelease);
			// utm is read from the stored preference under the key url_install.
			jsonObject.put("utm", Common.getPreferenceUtil(this).getString("url_install"));
			jsonObject.put("campaign", "");
			jsonObject.put("medium", "");
			jsonObject.put("source", "");
			// org.json's put with a null value removes the key, so agency, and email below, are
			// left out of the request rather than sent as null.
			jsonObject.put("agency", null);
			jsonObject.put("clientId", Constants.clientId);
			jsonObject.put("accountName", username);
			jsonObject.put("deviceType", 4);
			jsonObject.put("deviceToken", Constants.deviceToken);
			jsonObject.put("password", password);
			jsonObject.put("email", null);
			jsonObject.put("trackingModel", jsonTracking);
			// registerType 2 and serviceId 100000, like deviceType 4 above, are fixed values sent
			// as given.
			jsonObject.put("registerType", 2);
			jsonObject.put("serviceId", 100000);
			jsonObject.put("clientIp", Constants.clientIp);
			jsonObject.put("version", Constants.gameVersion);
			jsonObject.put("adsId", Constants.advertisingId);
			jsonObject.put("screenResolution", Constants.screenResolution);
			jsonObject.put("gameVersion", Constants.gameVersion);
			jsonObject.put("sdkVersion", Constants.sdkVersion);
            jsonObject.put("bundleId", this.getPackageName());
            jsonObject.put("direct", GameInfo.direct);

			// The password is left out of the log
			JSONObject logObject = new JSONObject(jsonObject.toString());
			logObject.remove("password");
			Common.showLog("Register Json Request:-----" + logObject.toString());
			requester.sendRequest(ActionType.TYPE_ACTION_REGISTER, jsonObject,
					"/sdk/user/registerVtc");
		} catch (JSONException e1) {
			// On a JSONException nothing is sent and only the stack trace is printed.
			e1.printStackTrace();
		}
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		Common.showLog("requestCodeRegister: " + requestCode + "----resultCodeRegister: "
				+ resultCode);
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 102 only re-shows the container. Any other result, a cancelled one too,
		// goes to the Facebook callback manager if one exists.
		if (resultCode == RESULT_OK && requestCode == 102) {
			containerLayout.setVisibility(View.VISIBLE);
		} else if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
		// This check is separate from the one above, so a result with code 100 is handled here
		// even after it was passed to callbackManager.
		if(requestCode == 100){
			Common.showLog("onActivityResult: requestCode:" + String.valueOf(100));
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
			handleGoogleSignInResult(result);
		}
	}

	/* (non-Javadoc)
	 * @see com.dorbetor.intecom.vtc.listener.ApiResponseListener#onPostExecuteError(com.dorbetor.intecom.vtc.enums.ActionType, java.lang.String, java.lang.String, java.lang.String, java.lang.String)
	 */
	@Override
	public void onPostExecuteError(ActionType keyTypeConnection,
			String errorcode, String msg, String info, String reponseFullData) {
		// Shows the server message for every action type, not only for registration.
		Crouton.makeText(this, msg, Style.ALERT).show();
	}


	@Override
	public void onPostExecuteSuccess(ActionType keyType, String response, String reponseFullData) {
		if (keyType == ActionType.TYPE_ACTION_REGISTER) {
			try {
                Map<String, Object> eventValue = new HashMap<String, Object>();
                eventValue.put("af_complete_registration", 1);
                // The AppsFlyer event is sent before the reply is parsed, so it fires even when
                // parsing then fails.
                SDKManager.hitActivityAppsFlyer(this, "af_complete_registration", eventValue);
                JSONObject json = new JSONObject(response);
				Common.showLog("Register Response:-----" + json.toString());
				SDKManager.AnalyticsRegisterEvent(this, "vtc", Constants.analyticsUtm);
				// The returned account name is saved in preferences under Constants.firstLoginKey.
				Common.getPreferenceUtil(this).putString(Constants.firstLoginKey, json.optString("accountName"));
				Intent intent = new Intent();
				intent.putExtra("description", json.optString("description"));
				intent.putExtra("accountName", json.optString("accountName"));
				// The password comes from the form field kept in this activity, not from the
				// reply.
				intent.putExtra("password", password);
				setResult(Activity.RESULT_OK, intent);
				finish();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} 
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the Google client if a Google sign-in was ever started.
		if (googleApiClient != null) {
			googleApiClient.disconnect();
		}
	}

	@Override
	public void onBackPressed() {
		// The explicit cancel separates this case from the social login result 1 and from
		// RESULT_OK.
		setResult(RESULT_CANCELED);
		finish();
		
	}

}
