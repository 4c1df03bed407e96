// Stand-in for Google sign-in's GoogleSignInAccount (play-services-auth: sign-in is a service that
// is not rebuilt here): a Google account as the sign-in screen hands it back.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public class GoogleSignInAccount {

    private static final String EXTRA_ID = "googleSignInAccount.id";
    private static final String EXTRA_EMAIL = "googleSignInAccount.email";
    private static final String EXTRA_NAME = "googleSignInAccount.displayName";
    private static final String EXTRA_TOKEN = "googleSignInAccount.idToken";

    private final String id;
    private final String email;
    private final String displayName;
    private final String idToken;

    /**
     * A public constructor that takes the four values as given; the library's account class has
     * none, since Google sign-in builds its accounts itself.
     */
    public GoogleSignInAccount(String id, String email, String displayName, String idToken) {
        this.id = id;
        this.email = email;
        this.displayName = displayName;
        this.idToken = idToken;
    }

    public String getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getIdToken() {
        return idToken;
    }

    void writeTo(Intent intent) {
        intent.putExtra(EXTRA_ID, id);
        intent.putExtra(EXTRA_EMAIL, email);
        intent.putExtra(EXTRA_NAME, displayName);
        intent.putExtra(EXTRA_TOKEN, idToken);
    }

    /** The account an intent holds, or null. */
    public static GoogleSignInAccount fromIntent(Intent intent) {
        if (!intent.hasExtra(EXTRA_ID)) {
            return null;
        }
        return new GoogleSignInAccount(intent.getStringExtra(EXTRA_ID), intent.getStringExtra(EXTRA_EMAIL),
                intent.getStringExtra(EXTRA_NAME), intent.getStringExtra(EXTRA_TOKEN));
    }
}
