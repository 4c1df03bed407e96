/*
 * Shows a bottom sheet on the UI thread with the text that MoreRecipesCallback passes in. This
 * happens for a status other than 200 or 201, or for a body that fails to parse. The callback's
 * fragment supplies the activity context and the text and button fields that this sheet fills.
 */
package app.recipes;

import android.view.View;
import android.widget.TextView;

import com.soltelio.choithramsnew.R;
import com.google.android.material.bottomsheet.BottomSheetDialog;

class MoreRecipesErrorSheetRunnable implements Runnable {
    final MoreRecipesCallback callback;
    final String message;
    MoreRecipesErrorSheetRunnable(MoreRecipesCallback callback, String message){
        this.callback=callback;
        this.message=message;
    }
    @Override public void run() {
        // Shows the raw response body in a bottom sheet. The fragment's applyButton and sheetText
        // fields are reassigned to this sheet's views each time.
        final BottomSheetDialog mBottomSheetDialog = new BottomSheetDialog(callback.fragment.activity);
        // The content must be set before the lookups below, or the two views are not found.
        mBottomSheetDialog.setContentView(R.layout.bootmsheet_dialog);
        callback.fragment.applyButton = (TextView) mBottomSheetDialog.findViewById(R.id.apply);
        callback.fragment.sheetText = (TextView) mBottomSheetDialog.findViewById(R.id.listViewBtmSheet);
        callback.fragment.sheetText.setText(message);
        callback.fragment.applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing is all the button does; no new request is made.
                mBottomSheetDialog.dismiss();
            }
        });
        mBottomSheetDialog.show();
    }
}
