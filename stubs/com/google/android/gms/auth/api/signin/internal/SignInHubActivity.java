package com.google.android.gms.auth.api.signin.internal;

import android.os.Bundle;

import com.standin.TypedSignInActivity;

/**
 * Stand-in for Google Play services' sign-in screen. The user types a server auth code and
 * presses OK, which finishes with RESULT_OK and the code in {@link #EXTRA_SERVER_AUTH_CODE} (no
 * extra when the field is empty). Back finishes with RESULT_CANCELED. The screen is
 * {@link TypedSignInActivity}.
 */
public class SignInHubActivity extends TypedSignInActivity {

    /** Result extra: the server auth code typed by the user. */
    public static final String EXTRA_SERVER_AUTH_CODE = "server_auth_code";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showForm("Sign in with Google", "Server auth code", EXTRA_SERVER_AUTH_CODE);
    }
}
