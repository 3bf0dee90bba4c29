package com.dorbetor.intecom.vtc.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.dorbetor.intecom.vtc.common.Constants;
import com.dorbetor.intecom.vtc.vtclogin.R;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

/**
 * Asks for the one-time code of an account that needs a second step to sign in, and its
 * verification method. Returns them with RESULT_OK as the extras {@link Constants#secureCodeKey}
 * (the code) and {@link Constants#secureTypeKey} (the method's position in R.array.otp_type, as
 * text); Back finishes without a result.
 */
public class LoginOtp extends Activity implements View.OnClickListener,
        AdapterView.OnItemSelectedListener {

    private EditText codeEdit;

    /** Position in R.array.otp_type; 0 is the "not chosen" placeholder. */
    private int otpTypeIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sdk_ui_login_otp);
        initViews();
    }

    private void initViews() {
        Spinner otpTypeSpinner = findViewById(R.id.sp_Otp_Type);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.sdk_spiner_item,
                getResources().getStringArray(R.array.otp_type));
        adapter.setDropDownViewResource(R.layout.sdk_spiner_dropdown);
        otpTypeSpinner.setAdapter(adapter);
        otpTypeSpinner.setOnItemSelectedListener(this);

        codeEdit = findViewById(R.id.edit_Code);

        findViewById(R.id.btn_Confirm).setOnClickListener(this);
        findViewById(R.id.btn_Back).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_Confirm) {
            String secureCode = codeEdit.getText().toString().trim();
            if (secureCode.isEmpty()) {
                Crouton.makeText(this, "Chưa nhập mã xác thực", Style.ALERT).show();
            } else if (otpTypeIndex == 0) {
                Crouton.makeText(this, "Chưa chọn phương thức xác thực", Style.ALERT).show();
            } else {
                Intent data = new Intent();
                data.putExtra(Constants.secureCodeKey, secureCode);
                data.putExtra(Constants.secureTypeKey, String.valueOf(otpTypeIndex));
                setResult(RESULT_OK, data);
                finish();
            }
        } else if (id == R.id.btn_Back) {
            finish();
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
    protected void onDestroy() {
        Crouton.clearCroutonsForActivity(this);
        super.onDestroy();
    }
}
