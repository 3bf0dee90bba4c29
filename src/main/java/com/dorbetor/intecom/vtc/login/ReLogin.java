package com.dorbetor.intecom.vtc.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dorbetor.intecom.vtc.common.Constants;
import com.dorbetor.intecom.vtc.vtclogin.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Offers to continue with the account of an automatic sign-in. Started with the "responseData"
 * extra (the whole sign-in response, whose "info" holds the account): "Tiếp tục" hands that extra
 * back with RESULT_OK; "Tài khoản khác", like Back, finishes with RESULT_CANCELED.
 */
public class ReLogin extends Activity implements View.OnClickListener {

    private static final String RESPONSE_DATA_KEY = "responseData";

    private String responseData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sdk_ui_relogin);
        initViews();
    }

    private void initViews() {
        responseData = getIntent().getStringExtra(RESPONSE_DATA_KEY);

        TextView accountView = findViewById(R.id.tv_ReLogin_Account);
        accountView.setText(getString(R.string.sdk_relogin_continue_as, accountNameOf(responseData)));

        findViewById(R.id.btn_Continue).setOnClickListener(this);
        findViewById(R.id.btn_Other_Account).setOnClickListener(this);
    }

    /** info.accountName of the response, or "" where it has none. */
    private static String accountNameOf(String responseData) {
        if (responseData == null) {
            return "";
        }
        try {
            JSONObject info = new JSONObject(responseData).optJSONObject("info");
            return info == null ? "" : info.optString(Constants.accountNameKey);
        } catch (JSONException e) {
            return "";
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_Continue) {
            Intent data = new Intent();
            data.putExtra(RESPONSE_DATA_KEY, responseData);
            setResult(RESULT_OK, data);
            finish();
        } else if (id == R.id.btn_Other_Account) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }
}
