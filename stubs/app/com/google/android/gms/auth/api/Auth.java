// Stand-in for Google sign-in's Auth (play-services-auth: sign-in is a service that is not rebuilt
// here): GoogleSignInApi reads the sign-in screen's answer from its result intent.
package com.google.android.gms.auth.api;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.Status;

public final class Auth {

    /** Status code of a sign-in that the user cancelled. */
    private static final int SIGN_IN_CANCELLED = 12501;

    private Auth() {
    }

    public static final GoogleSignInApi GoogleSignInApi = new GoogleSignInApi() {
        @Override
        public GoogleSignInResult getSignInResultFromIntent(Intent data) {
            GoogleSignInAccount account = data == null ? null : GoogleSignInAccount.fromIntent(data);
            if (account == null) {
                return new GoogleSignInResult(null, new Status(SIGN_IN_CANCELLED));
            }
            return new GoogleSignInResult(account, Status.RESULT_SUCCESS);
        }
    };
}
