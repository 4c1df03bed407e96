/*
 * Shows a server reply that was neither 200 nor 201 as text in a bottom sheet, whose apply button
 * closes it. It is posted to the UI thread by ProductListResponseCallback and does nothing once
 * the fragment has detached, since the dialog needs an activity context. The sheet's views are
 * stored in the fragment's applyText and messageText fields.
 */
package app.recipes;

import android.view.View;
import android.widget.TextView;

import com.soltelio.choithramsnew.R;
import com.google.android.material.bottomsheet.BottomSheetDialog;

class ShowErrorSheetRunnable implements Runnable {
    final ProductListResponseCallback callback;

    final String message;

    ShowErrorSheetRunnable(ProductListResponseCallback callback, String message) {
        this.callback = callback;
        this.message = message;
    }

    public void run() {
        if (this.callback.fragment.getActivity() == null) return;
        final BottomSheetDialog mBottomSheetDialog = new BottomSheetDialog(this.callback.fragment.getActivity());
        mBottomSheetDialog.setContentView(R.layout.bootmsheet_dialog);
        this.callback.fragment.applyText = (TextView) mBottomSheetDialog.findViewById(R.id.apply);
        this.callback.fragment.messageText = (TextView) mBottomSheetDialog.findViewById(R.id.listViewBtmSheet);
        this.callback.fragment.messageText.setText(this.message);
        this.callback.fragment.applyText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mBottomSheetDialog.dismiss();
            }
        });
        mBottomSheetDialog.show();
    }
}
