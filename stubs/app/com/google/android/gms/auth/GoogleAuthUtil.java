// Stand-in for Google auth's GoogleAuthUtil (play-services-auth: sign-in is a service that is not
// rebuilt here): hands out the token of the Google account signed in on the device (the one a
// test's own call set with GoogleSignIn.setDeviceAccount) and refuses any other account.
package com.google.android.gms.auth;

import android.accounts.Account;
import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import java.io.IOException;

public final class GoogleAuthUtil {

    private GoogleAuthUtil() {
    }

    public static String getToken(Context context, Account account, String scope)
            throws IOException, UserRecoverableAuthException, GoogleAuthException {
        GoogleSignInAccount signedIn = GoogleSignIn.getDeviceAccount();
        if (account == null || signedIn == null || !account.name.equals(signedIn.getEmail())) {
            throw new GoogleAuthException("BadAuthentication");
        }
        if (scope == null || !scope.startsWith("oauth2:")) {
            throw new GoogleAuthException("Invalid scope " + scope);
        }
        return signedIn.getIdToken();
    }
}
