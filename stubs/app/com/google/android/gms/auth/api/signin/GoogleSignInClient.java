// Stand-in for Google sign-in's GoogleSignInClient (play-services-auth: sign-in is a service that
// is not rebuilt here). There is no sign-in screen: the intent that would start it already holds
// its answer, the device's Google account (none unless a test set one), with the e-mail only when
// the options ask for it. Handed back as the activity result, Auth.GoogleSignInApi reads it.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {

    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    private final Activity activity;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Activity activity, GoogleSignInOptions options) {
        this.activity = activity;
        this.options = options;
    }

    public Intent getSignInIntent() {
        Intent intent = new Intent(ACTION_SIGN_IN).setPackage(activity.getPackageName());
        GoogleSignInAccount account = GoogleSignIn.getDeviceAccount();
        if (account != null) {
            new GoogleSignInAccount(account.getId(), options.isEmailRequested() ? account.getEmail() : null,
                    account.getDisplayName(), options.getServerClientId() != null ? account.getIdToken() : null)
                    .writeTo(intent);
        }
        return intent;
    }

    /** Nothing stays signed in to this app between sign-ins, so signing out has nothing to undo. */
    public Task<Void> signOut() {
        return Tasks.forResult(null);
    }
}
