package com.dorbetor.intecom.vtc.login.resetpassword;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.dorbetor.intecom.vtc.common.Common;
import com.dorbetor.intecom.vtc.common.Constants;
import com.dorbetor.intecom.vtc.enums.ActionType;
import com.dorbetor.intecom.vtc.listener.ApiResponseListener;
import com.dorbetor.intecom.vtc.network.ApiClient;
import com.dorbetor.intecom.vtc.vtclogin.R;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sets a new password for a user who forgot it: user name, new password twice, and a one-time
 * code with its verification method. Finishes with RESULT_OK once the server accepts it, or with
 * {@link #RESULT_REGISTER} when the user asks to register instead.
 */
public class ResetPassword extends Activity implements View.OnClickListener,
        AdapterView.OnItemSelectedListener, ApiResponseListener {

    /** Result code telling the caller to open Register instead. */
    public static final int RESULT_REGISTER = 2;

    private ApiClient requester;
    private EditText userNameEdit;
    private EditText newPasswordEdit;
    private EditText newPasswordConfirmEdit;
    private EditText codeEdit;

    /** Position in R.array.otp_type; 0 is the "not chosen" placeholder. */
    private int otpTypeIndex = 0;

    private String accountName = "";
    private String newPassword = "";
    private String secureCode = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sdk_ui_reset_password);
        initViews();
    }

    private void initViews() {
        requester = new ApiClient(this, this);

        Spinner otpTypeSpinner = findViewById(R.id.sp_Otp_Type);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.sdk_spiner_item,
                getResources().getStringArray(R.array.otp_type));
        adapter.setDropDownViewResource(R.layout.sdk_spiner_dropdown);
        otpTypeSpinner.setAdapter(adapter);
        otpTypeSpinner.setOnItemSelectedListener(this);

        userNameEdit = findViewById(R.id.edit_UserName);
        newPasswordEdit = findViewById(R.id.edit_New_Password);
        newPasswordConfirmEdit = findViewById(R.id.edit_New_Password_2);
        codeEdit = findViewById(R.id.edit_Code);

        findViewById(R.id.btn_Confirm).setOnClickListener(this);
        findViewById(R.id.btn_Back).setOnClickListener(this);
        findViewById(R.id.tv_Register).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_Confirm) {
            if (validateInput()) {
                sendResetPasswordRequest();
            }
        } else if (id == R.id.tv_Register) {
            setResult(RESULT_REGISTER);
            finish();
        } else if (id == R.id.btn_Back) {
            finish();
        }
    }

    /** Reads the fields (trimmed) and shows what is wrong, if anything. */
    private boolean validateInput() {
        accountName = userNameEdit.getText().toString().trim();
        newPassword = newPasswordEdit.getText().toString().trim();
        String newPasswordConfirm = newPasswordConfirmEdit.getText().toString().trim();
        secureCode = codeEdit.getText().toString().trim();

        if (accountName.isEmpty() || newPassword.isEmpty() || newPasswordConfirm.isEmpty()
                || secureCode.isEmpty()) {
            Crouton.makeText(this, "Nhập thông tin chưa đầy đủ", Style.ALERT).show();
            return false;
        }
        if (!newPassword.equals(newPasswordConfirm)) {
            Crouton.makeText(this, "Mật khẩu không trùng nhau.", Style.ALERT).show();
            return false;
        }
        if (otpTypeIndex == 0) {
            Crouton.makeText(this, "Chưa chọn phương thức xác thực", Style.ALERT).show();
            return false;
        }
        return true;
    }

    private void sendResetPasswordRequest() {
        try {
            JSONObject body = new JSONObject();
            body.put("accountName", accountName);
            body.put("newPassword", newPassword);
            body.put("secureCode", secureCode);
            // The spinner position is the secure type the server expects.
            body.put("secureType", otpTypeIndex);
            body.put("clientId", Constants.clientId);
            body.put("deviceType", 4);
            body.put("deviceToken", Constants.deviceToken);
            body.put("sdkVersion", Constants.sdkVersion);
            body.put("bundleId", getPackageName());

            // The password is left out of the log
            JSONObject logObject = new JSONObject(body.toString());
            logObject.remove("newPassword");
            Common.showLog("resetPass:" + logObject);

            requester.sendRequest(ActionType.TYPE_ACTION_RESET_PASSWORD, body,
                    "/sdk/user/resetpassword");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        otpTypeIndex = position;
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public void onPostExecuteError(ActionType keyType, String errorCode, String msg,
            String info, String responseFullData) {
        if (keyType == ActionType.TYPE_ACTION_RESET_PASSWORD) {
            // A failed connection comes without a message from the server.
            String text = msg == null || msg.isEmpty() || msg.equals("null")
                    ? getString(R.string.sdk_error_message) : msg;
            Crouton.makeText(this, text, Style.ALERT).show();
        }
    }

    @Override
    public void onPostExecuteSuccess(ActionType keyType, String response, String responseFullData) {
        if (keyType == ActionType.TYPE_ACTION_RESET_PASSWORD) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        Crouton.clearCroutonsForActivity(this);
        super.onDestroy();
    }
}
