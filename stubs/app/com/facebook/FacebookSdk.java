// Stand-in for the Facebook SDK's FacebookSdk (sign-in is a service that is not rebuilt here): the
// one start-up call that the recipe search screen makes; it records the application context.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private static Context applicationContext;

    private FacebookSdk() {
    }

    public static void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }
}
