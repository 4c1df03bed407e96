// Stand-in for Google sign-in's GoogleSignIn (play-services-auth: sign-in is a service that is not
// rebuilt here). There is no Google account on this device unless a test's own call sets one
// (setDeviceAccount); without one a sign-in ends as cancelled.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;

public final class GoogleSignIn {

    private static GoogleSignInAccount deviceAccount;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity, options);
    }

    /** Stand-in only, for a test's own call: the Google account on the device (null: none). */
    public static synchronized void setDeviceAccount(GoogleSignInAccount account) {
        deviceAccount = account;
    }

    public static synchronized GoogleSignInAccount getDeviceAccount() {
        return deviceAccount;
    }
}
