package com.google.android.gms.auth.api.signin.internal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for Google Play services' sign-in screen. The user types a server auth code and
 * presses OK, which finishes with RESULT_OK and the code in {@link #EXTRA_SERVER_AUTH_CODE} (no
 * extra when the field is empty). Back finishes with RESULT_CANCELED. The UI is built in code.
 */
public class SignInHubActivity extends Activity {

    /** Result extra: the server auth code typed by the user. */
    public static final String EXTRA_SERVER_AUTH_CODE = "server_auth_code";

    /** View id of the auth code field. */
    public static final int ID_AUTH_CODE_INPUT = 1;
    /** View id of the OK button. */
    public static final int ID_OK_BUTTON = 2;

    private EditText authCodeInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);

        TextView prompt = new TextView(this);
        prompt.setText("Sign in with Google");
        layout.addView(prompt);

        authCodeInput = new EditText(this);
        authCodeInput.setId(ID_AUTH_CODE_INPUT);
        authCodeInput.setHint("Server auth code");
        authCodeInput.setSingleLine(true);
        layout.addView(authCodeInput);

        Button okButton = new Button(this);
        okButton.setId(ID_OK_BUTTON);
        okButton.setText(android.R.string.ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithAuthCode();
            }
        });
        layout.addView(okButton);

        setContentView(layout);
    }

    private void finishWithAuthCode() {
        String authCode = authCodeInput.getText().toString().trim();
        Intent result = new Intent();
        if (authCode.length() > 0) {
            result.putExtra(EXTRA_SERVER_AUTH_CODE, authCode);
        }
        setResult(RESULT_OK, result);
        finish();
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        finish();
    }
}
