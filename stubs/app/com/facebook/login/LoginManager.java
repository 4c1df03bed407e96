// Stand-in for the Facebook SDK's LoginManager (sign-in is a service that is not rebuilt here).
// There is no Facebook app or login screen: the intent that would start the login screen already
// holds its answer, the account that the device would sign in with. Nobody is signed in on the
// device unless a test's own call sets one (setDeviceAccount), so a login ends as cancelled; handed
// back as the activity result (RESULT_OK) it signs that account in.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;

public class LoginManager {

    /** The request code of the login screen's result. */
    public static final int LOGIN_REQUEST_CODE = 64206;
    public static final String ACTION_LOGIN = "com.facebook.login.stand_in.LOGIN";
    private static final String EXTRA_PERMISSIONS = "permissions";
    private static final String EXTRA_TOKEN = "access_token";
    private static final String EXTRA_APPLICATION_ID = "application_id";
    private static final String EXTRA_USER_ID = "user_id";

    private static LoginManager instance;
    private static AccessToken deviceAccount;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    /** Stand-in only, for a test's own call: the account the device signs in with (null: none). */
    public static synchronized void setDeviceAccount(AccessToken account) {
        deviceAccount = account;
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(ACTION_LOGIN);
        intent.putStringArrayListExtra(EXTRA_PERMISSIONS, new ArrayList<>(permissions));
        AccessToken account;
        synchronized (LoginManager.class) {
            account = deviceAccount;
        }
        if (account != null) {
            intent.putExtra(EXTRA_TOKEN, account.getToken());
            intent.putExtra(EXTRA_APPLICATION_ID, account.getApplicationId());
            intent.putExtra(EXTRA_USER_ID, account.getUserId());
        }
        activity.startActivityForResult(intent, LOGIN_REQUEST_CODE);
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        ((CallbackManager.Impl) callbackManager).registerCallback(LOGIN_REQUEST_CODE,
                new CallbackManager.ResultHandler() {
                    @Override
                    public boolean onActivityResult(int resultCode, Intent data) {
                        if (resultCode == Activity.RESULT_OK && data != null && data.getStringExtra(EXTRA_TOKEN) != null) {
                            AccessToken token = new AccessToken(data.getStringExtra(EXTRA_TOKEN),
                                    data.getStringExtra(EXTRA_APPLICATION_ID), data.getStringExtra(EXTRA_USER_ID));
                            AccessToken.setCurrentAccessToken(token);
                            ArrayList<String> granted = data.getStringArrayListExtra(EXTRA_PERMISSIONS);
                            callback.onSuccess(new LoginResult(token,
                                    granted != null ? new HashSet<>(granted) : new HashSet<String>()));
                        } else {
                            callback.onCancel();
                        }
                        return true;
                    }
                });
    }
}
