/*
 * Lets a user change an account password: the form takes the account name, current password, new
 * password twice and a security code, and a spinner picks a verification method. A tap on confirm
 * runs validateInput, which trims and checks the fields into shared String fields, and only if
 * that passes runs sendChangePasswordRequest. That method packs those fields with device and app
 * data into JSON and sends it through ApiClient. The reply arrives in onPostExecuteSuccess or
 * onPostExecuteError: success sets RESULT_OK and closes the activity, and an error shows the
 * server message. Three eye icons switch the masking of the password fields on and off.
 */
package com.dorbetor.intecom.vtc.login.changepassword;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.dorbetor.intecom.vtc.common.Common;
import com.dorbetor.intecom.vtc.common.Device;
import com.dorbetor.intecom.vtc.common.Constants;
import com.dorbetor.intecom.vtc.enums.ActionType;
import com.dorbetor.intecom.vtc.listener.ApiResponseListener;
import com.dorbetor.intecom.vtc.config.GameInfo;
import com.dorbetor.intecom.vtc.network.ApiClient;
import com.dorbetor.intecom.vtc.vtclogin.R;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Class ChangePassword.
 */
public class ChangePassword extends Activity implements View.OnClickListener , AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener, ApiResponseListener  {

	private LinearLayout contentLayout;
	private ApiClient requester;
	private EditText userNameEdit;
	private EditText currentPasswordEdit;
	private EditText newPasswordEdit;
	private EditText newPasswordConfirmEdit;
	private EditText codeEdit;
	private TextView errorMsgView;
	
	/**
	 * Position of the chosen spinner item. validateInput treats 0 as no method chosen, and any
	 * other value is sent unchanged as secureType.
	 */
	private Integer otpTypeIndex = 0;
	
	private Spinner otpTypeSpinner;
	/**
	 * Dimensions taken from Common.getOrientation in onCreate, kept so onConfigurationChanged can
	 * hand them to Common.handleSwitchScreen.
	 */
	private int width ;
	private int height ;
	/**
	 * Each flag is true while its field is masked, so the first tap on the matching eye icon
	 * removes the masking and sets the flag to false.
	 */
	private boolean currentPasswordVisible = true;
	private boolean newPassword1Visible = true;
	private boolean newPassword2Visible = true;
	
	/**
	 * Filled by validateInput with trimmed text and read by sendChangePasswordRequest, so
	 * validation must run before every send.
	 */
	String accountName = "";
	String oldPassword = "";
	String newPassword = "";
	String newPasswordConfirm = "";
	String secureCode = "";
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Keeps the soft keyboard closed when the screen first opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.sdk_ui_change_password); 
		
		contentLayout = this.findViewById(R.id.lout_ChangePass_Content);
		
		Map<String, Integer> mapDimen = Common.getOrientation(this, contentLayout);

		 // Both keys must be in the map, because a missing key gives null and unboxing null into
		 // an int throws.
		 width = mapDimen.get("width");
		 height = mapDimen.get("height");

		initViews();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Common.handleSwitchScreen(newConfig,width,height,contentLayout);
	}

	/**
	 * Inits the views.
	 */
	private void initViews() {
		// Replies to requests sent through this client come back to the ApiResponseListener
		// methods below, which tell them apart by ActionType.
		requester = new ApiClient(this, this);
		otpTypeSpinner = findViewById(R.id.sp_Otp_Type);
        String[] items = getResources().getStringArray(R.array.otp_type); 
        ArrayAdapter<String> adapter = new ArrayAdapter<String> (this,  R.layout.sdk_spiner_item, items);
        adapter.setDropDownViewResource(R.layout.sdk_spiner_dropdown);
        otpTypeSpinner.setAdapter(adapter);
        // From here on, each selection stores its position in otpTypeIndex.
        otpTypeSpinner.setOnItemSelectedListener(this);
		
		userNameEdit = findViewById(R.id.edit_UserName);
		currentPasswordEdit = findViewById(R.id.edit_Current_Password);
		newPasswordEdit = findViewById(R.id.edit_New_Password);
		newPasswordConfirmEdit = findViewById(R.id.edit_New_Password_2);
		codeEdit = findViewById(R.id.edit_Code);
		
		ImageView currentPasswordImg = findViewById(R.id.img_show_Current_Password);
		currentPasswordImg.setOnClickListener(this);
		
		ImageView newPassword1Img = findViewById(R.id.img_show_Now_Password_1);
		newPassword1Img.setOnClickListener(this);
		
		ImageView newPassword2Img = findViewById(R.id.img_show_Now_Password_2);
		newPassword2Img.setOnClickListener(this);

		Button confirmButton = findViewById(R.id.btn_Confirm);
		confirmButton.setOnClickListener(this);
		
		Button backButton = findViewById(R.id.btn_Back);
		backButton.setOnClickListener(this);
		
		errorMsgView = findViewById(R.id.tv_ErrorMsg);
	}

	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View view) {
		final int id = view.getId();
		if (id == R.id.img_icon) {

		} else if (id == R.id.btn_Confirm) {

			// Nothing is sent unless every check passes; validateInput has already shown the alert
			// for the first failed check.
			if (validateInput()) {
				sendChangePasswordRequest();
			}

		} else if (id == R.id.img_show_Current_Password) {
			// A null transformation shows the text in plain form, and setting
			// PasswordTransformationMethod again masks it.
			if (currentPasswordVisible) {
				currentPasswordEdit.setTransformationMethod(null);
				currentPasswordVisible = false;
			} else {
				currentPasswordEdit
						.setTransformationMethod(PasswordTransformationMethod
								.getInstance());
				currentPasswordVisible = true;

			}
		} else if (id == R.id.img_show_Now_Password_1) {
			if (newPassword1Visible) {
				newPasswordEdit.setTransformationMethod(null);
				newPassword1Visible = false;
			} else {
				newPasswordEdit
						.setTransformationMethod(PasswordTransformationMethod
								.getInstance());
				newPassword1Visible = true;

			}
		} else if (id == R.id.img_show_Now_Password_2) {

			if (newPassword2Visible) {
				newPasswordConfirmEdit.setTransformationMethod(null);
				newPassword2Visible = false;
			} else {
				newPasswordConfirmEdit
						.setTransformationMethod(PasswordTransformationMethod
								.getInstance());
				newPassword2Visible = true;

			}
		} else if (id == R.id.btn_Back) {
			finish();
		}
	}

	/**
	 * Validate input.
	 */
	private boolean validateInput() {
		// Validate data
		boolean validateResult = true;
		String username = String.valueOf(userNameEdit.getText());
        // Every field is trimmed before checking, so input of only spaces counts as empty, and a
        // new password typed as "abc " matches a confirmation of "abc".
        accountName = username.trim();
        oldPassword = String.valueOf(currentPasswordEdit.getText()).trim();
        newPassword = String.valueOf(newPasswordEdit.getText()).trim();
        newPasswordConfirm = String.valueOf(newPasswordConfirmEdit.getText()).trim();
        secureCode = String.valueOf(codeEdit.getText()).trim();

		// The checks run in order and only the first failure is reported: empty fields first, then
		// a new password that differs from its confirmation, then a verification method still at
		// position 0.
		if (accountName.equals("") || oldPassword.equals("")
				|| newPassword.equals("") || newPasswordConfirm.equals("")
				|| secureCode.equals("")) {

			Crouton.makeText(this, "Nhập thông tin chưa đầy đủ", Style.ALERT).show();

			validateResult = false;
		} else if (!newPassword.equals(newPasswordConfirm)) {

			Crouton.makeText(this, "Mật khẩu không trùng nhau.", Style.ALERT).show();
			validateResult = false;

		} else if (otpTypeIndex == 0) {
			Crouton.makeText(this, "Chưa chọn phương thức xác thực", Style.ALERT).show();
			validateResult = false;
		}

		return validateResult;
	}

	/**
	 * Send change password request.
	 */
	private void sendChangePasswordRequest() {

		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("clientIp", Constants.clientIp);
			// deviceType is always sent as 4. The verification method goes out as secureType, for
			// example 2 when the third spinner item is chosen.
			jsonObject.put("deviceType", 4);
			jsonObject.put("deviceToken", Constants.deviceToken);
			jsonObject.put("clientId", Constants.clientId);
			jsonObject.put("manufacture", Device.manufacturer);
			jsonObject.put("model_name", Device.model);
			jsonObject.put("operating_system", Constants.platform + " " + Device.androidRelease);
			jsonObject.put("operating_system_version", Device.androidRelease);
			jsonObject.put("newPassword", newPassword);
			jsonObject.put("oldPassword", oldPassword);
			jsonObject.put("secureCode", secureCode);
			jsonObject.put("secureType", otpTypeIndex);
			jsonObject.put("accountName", accountName);
			jsonObject.put("screenResolution", Constants.screenResolution);
			jsonObject.put("gameVersion", Constants.gameVersion);
			jsonObject.put("sdkVersion", Constants.sdkVersion);
            jsonObject.put("bundleId", this.getPackageName());
            jsonObject.put("direct", GameInfo.direct);
			// Passwords are left out of the log
			JSONObject logObject = new JSONObject(jsonObject.toString());
			logObject.remove("newPassword");
			logObject.remove("oldPassword");
			Common.showLog("changePass:" + logObject.toString());
			// The action type TYPE_ACTION_CHANGE_PASSWORD is what both response callbacks check
			// before acting.
			requester.sendRequest(ActionType.TYPE_ACTION_CHANGE_PASSWORD, jsonObject,
					"/sdk/user/changepassword");
		} catch (JSONException e1) {
			// On a JSONException no request is sent and no alert is shown; only the stack trace is
			// printed.
			e1.printStackTrace();
		}
	}

	/* (non-Javadoc)
	 * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
	}

	/* (non-Javadoc)
	 * @see android.widget.AdapterView.OnItemSelectedListener#onItemSelected(android.widget.AdapterView, android.view.View, int, long)
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// Stores the raw position, so going back to the first item makes validateInput reject the
		// form again.
		otpTypeIndex = position;
	}

	/* (non-Javadoc)
	 * @see android.widget.AdapterView.OnItemSelectedListener#onNothingSelected(android.widget.AdapterView)
	 */
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}

	/* (non-Javadoc)
	 * @see com.dorbetor.intecom.vtc.listener.ApiResponseListener#onPostExecuteError(com.dorbetor.intecom.vtc.enums.ActionType, java.lang.String, java.lang.String, java.lang.String, java.lang.String)
	 */
	@Override
	public void onPostExecuteError(ActionType keyType, String errorcode, String msg,
			String info, String reponseFullData) {
		
		// Only change-password errors produce an alert; errors for any other action type are
		// ignored.
		if (keyType == ActionType.TYPE_ACTION_CHANGE_PASSWORD ) {
						Crouton.makeText(this, msg, Style.ALERT).show();

				} 
	}

	/* (non-Javadoc)
	 * @see com.dorbetor.intecom.vtc.listener.ApiResponseListener#onPostExecuteSuccess(com.dorbetor.intecom.vtc.enums.ActionType, java.lang.String, java.lang.String)
	 */
	@Override
	public void onPostExecuteSuccess(ActionType keyType, String response, String reponseFullData) {
		if (keyType == ActionType.TYPE_ACTION_CHANGE_PASSWORD) {
			try {
				// A reply that does not parse as a JSON object leaves the activity open with no
				// result set. Otherwise the caller gets RESULT_OK and the screen closes.
				JSONObject json = new JSONObject(response);
				setResult(Activity.RESULT_OK);
				finish();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} 
	}
	
	@Override
	public void onBackPressed() {
		// Closes without calling setResult, so the caller receives the default RESULT_CANCELED.
		finish();
	}

	
}
