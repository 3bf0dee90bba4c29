package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import android.text.TextUtils;

import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

/**
 * Stand-in for Google Play services' sign-in calls (reached as Auth.GoogleSignInApi). Sign-in
 * runs through {@link SignInHubActivity}, which hands back a server auth code.
 */
public final class GoogleSignInApi {

    /** Status code of a sign-in that gave no account. */
    private static final int SIGN_IN_FAILED = 12500;
    /** Status code of a sign-out asked of a client that is not connected. */
    private static final int API_NOT_CONNECTED = 17;

    /** Made once, by Auth. */
    public GoogleSignInApi() {
    }

    /** The intent that opens the sign-in screen; start it for a result. */
    public Intent getSignInIntent(GoogleApiClient client) {
        return new Intent(client.getContext(), SignInHubActivity.class);
    }

    /**
     * Reads the result of the sign-in screen: success with an account carrying the server auth
     * code when data holds one, otherwise (including a null data) a failure.
     */
    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        String authCode = data == null
                ? null : data.getStringExtra(SignInHubActivity.EXTRA_SERVER_AUTH_CODE);
        if (TextUtils.isEmpty(authCode)) {
            return new GoogleSignInResult(null, new Status(SIGN_IN_FAILED, "No sign-in result"));
        }
        return new GoogleSignInResult(new GoogleSignInAccount(authCode), Status.RESULT_SUCCESS);
    }

    /** Signs out: a connected client is disconnected and the answer is a success Status. */
    public PendingResult<Status> signOut(GoogleApiClient client) {
        if (!client.isConnected()) {
            return new PendingResult<Status>(new Status(API_NOT_CONNECTED, "Client not connected"));
        }
        // Play services' signOut clears the signed-in account but leaves the client connected;
        // this stub disconnects it.
        client.disconnect();
        return new PendingResult<Status>(Status.RESULT_SUCCESS);
    }
}
