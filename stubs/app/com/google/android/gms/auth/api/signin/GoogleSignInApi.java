// Stand-in for Google sign-in's GoogleSignInApi (play-services-auth: sign-in is a service that is
// not rebuilt here).
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public interface GoogleSignInApi {

    GoogleSignInResult getSignInResultFromIntent(Intent data);
}
