package app.recipes;

import android.content.DialogInterface;
import android.content.Intent;

import com.soltelio.choithramsnew.Login_Activity;

/**
 * Click listener for the "PROCEED TO SIGN IN" button of the sign-in dialog:
 * opens the login screen and finishes the current activity.
 */
class SignInRedirectListener implements DialogInterface.OnClickListener {

    /**
     * Only its activity is used, to start the login screen and then finish.
     */
    final ProfileFragment fragment;

    SignInRedirectListener(ProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        Intent intent = new Intent(fragment.activity, Login_Activity.class);
        fragment.activity.startActivity(intent);
        // Finished so that Back from the login screen does not return to this activity.
        fragment.activity.finish();
    }
}
