package com.facebook;

import android.os.Bundle;

import com.standin.TypedSignInActivity;

/**
 * Stand-in for the Facebook SDK's login screen. The user types an access token and presses OK,
 * which finishes with RESULT_OK and the token in {@link #EXTRA_ACCESS_TOKEN} (no extra when the
 * field is empty). Back finishes with RESULT_CANCELED. The screen is {@link TypedSignInActivity}.
 */
public class FacebookActivity extends TypedSignInActivity {

    /** Result extra: the access token typed by the user. */
    public static final String EXTRA_ACCESS_TOKEN = "access_token";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showForm("Log in with Facebook", "Access token", EXTRA_ACCESS_TOKEN);
    }
}
