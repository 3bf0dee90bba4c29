package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Stand-in for the Facebook SDK's login screen. The user types an access token and presses OK,
 * which finishes with RESULT_OK and the token in {@link #EXTRA_ACCESS_TOKEN} (no extra when the
 * field is empty). Back finishes with RESULT_CANCELED. The UI is built in code.
 */
public class FacebookActivity extends Activity {

    /** Result extra: the access token typed by the user. */
    public static final String EXTRA_ACCESS_TOKEN = "access_token";
    /** Optional result extra: the Facebook user id of the token. */
    public static final String EXTRA_USER_ID = "user_id";
    /** Start extra: the asked-for read permissions (ArrayList of String). */
    public static final String EXTRA_PERMISSIONS = "permissions";
    /** Start extra: the Facebook application id. */
    public static final String EXTRA_APPLICATION_ID = "application_id";

    /** View id of the token field. */
    public static final int ID_TOKEN_INPUT = 1;
    /** View id of the OK button. */
    public static final int ID_OK_BUTTON = 2;

    private EditText tokenInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);

        TextView prompt = new TextView(this);
        prompt.setText(buildPrompt(getIntent()));
        layout.addView(prompt);

        tokenInput = new EditText(this);
        tokenInput.setId(ID_TOKEN_INPUT);
        tokenInput.setHint("Access token");
        tokenInput.setSingleLine(true);
        layout.addView(tokenInput);

        Button okButton = new Button(this);
        okButton.setId(ID_OK_BUTTON);
        okButton.setText(android.R.string.ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithToken();
            }
        });
        layout.addView(okButton);

        setContentView(layout);
    }

    private static String buildPrompt(Intent intent) {
        StringBuilder prompt = new StringBuilder("Log in with Facebook");
        String appId = intent.getStringExtra(EXTRA_APPLICATION_ID);
        if (!TextUtils.isEmpty(appId)) {
            prompt.append(" to app ").append(appId);
        }
        ArrayList<String> permissions = intent.getStringArrayListExtra(EXTRA_PERMISSIONS);
        if (permissions != null && !permissions.isEmpty()) {
            prompt.append("\nPermissions: ").append(TextUtils.join(", ", permissions));
        }
        return prompt.toString();
    }

    private void finishWithToken() {
        String token = tokenInput.getText().toString().trim();
        Intent result = new Intent();
        if (token.length() > 0) {
            result.putExtra(EXTRA_ACCESS_TOKEN, token);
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
