package com.facebook;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.standin.TypedSignInActivity;

import java.util.ArrayList;

/**
 * Stand-in for the Facebook SDK's login screen. The user types an access token and presses OK,
 * which finishes with RESULT_OK and the token in {@link #EXTRA_ACCESS_TOKEN} (no extra when the
 * field is empty). Back finishes with RESULT_CANCELED. The screen is {@link TypedSignInActivity}.
 */
public class FacebookActivity extends TypedSignInActivity {

    /** Result extra: the access token typed by the user. */
    public static final String EXTRA_ACCESS_TOKEN = "access_token";
    /** Optional result extra: the Facebook user id of the token. */
    public static final String EXTRA_USER_ID = "user_id";
    /** Start extra: the asked-for read permissions (ArrayList of String). */
    public static final String EXTRA_PERMISSIONS = "permissions";
    /** Start extra: the Facebook application id. */
    public static final String EXTRA_APPLICATION_ID = "application_id";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showForm(buildPrompt(getIntent()), "Access token", EXTRA_ACCESS_TOKEN);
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
}
