// Stand-in for Google auth's UserRecoverableAuthException (play-services-auth: sign-in is a service
// that is not rebuilt here): an auth error that the user can fix through the intent it holds.
package com.google.android.gms.auth;

import android.content.Intent;

public class UserRecoverableAuthException extends GoogleAuthException {

    private final Intent intent;

    public UserRecoverableAuthException(String message, Intent intent) {
        super(message);
        this.intent = intent;
    }

    public Intent getIntent() {
        return intent == null ? null : new Intent(intent);
    }
}
