/*
 * Dialog button listener that dismisses its dialog whichever button is clicked.
 */
package app.recipes;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {
    DismissClickListener(ProfileFragment msgBox) {
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
