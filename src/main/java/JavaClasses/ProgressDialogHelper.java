/*
 * Shows a modal spinner dialog inflated from the progress_bar layout, using the NewDialog style.
 * The three shorter show methods each fill in one default and pass down the chain: a null message,
 * not cancelable, and no cancel listener. The last dialog shown is kept so callers can dismiss it
 * later through getDialog.
 */
package JavaClasses;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

import com.soltelio.choithramsnew.R;

public final class ProgressDialogHelper {

    /**
     * Each show call replaces this reference, so getDialog returns only the most recently shown
     * dialog.
     */
    private Dialog dialog;

    /**
     * Returns null until one of the show methods has run.
     */
    public Dialog getDialog() {
        return dialog;
    }

    public Dialog showProgress(Context context) {
        return showProgressWithMessage(context,  null);
    }

    public Dialog showProgressWithMessage(Context context,  CharSequence message) {
        return showProgressWithMessageAndCancel(context,  message, false);
    }

    public Dialog showProgressWithMessageAndCancel(Context context,  CharSequence message, boolean cancel) {
        return showProgressDialog(context, message, cancel, null);
    }

    public Dialog showProgressDialog(Context context,
                                                           CharSequence message,
                                                           boolean cancel,
                                                           DialogInterface.OnCancelListener listener) {
        LayoutInflater inflater =
                (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view   = inflater.inflate(R.layout.progress_bar,null);
        // A new Dialog is built on every call; earlier dialogs are not reused.
        dialog = new android.app.Dialog(context, R.style.NewDialog);
        dialog.setContentView(view);

        // The cancel flag controls only the back button. The next line blocks outside touches from
        // cancelling in every case.
        dialog.setCancelable(cancel);
        dialog.setCanceledOnTouchOutside(false);
        // A null listener means nothing extra runs when the dialog is cancelled.
        dialog.setOnCancelListener(listener);
        dialog.show();
        return dialog;
    }
}
