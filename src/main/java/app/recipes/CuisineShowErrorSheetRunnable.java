/*
 * Builds a BottomSheetDialog from the bootmsheet_dialog layout on the UI thread, puts the message
 * in its text view and shows it. The fragment reached through RecipeResponseCallback supplies the
 * activity context.
 */
package app.recipes;

import android.view.View;
import android.widget.TextView;

import com.soltelio.choithramsnew.R;
import com.google.android.material.bottomsheet.BottomSheetDialog;

/**
 * Shows the server's response body in a bottom sheet; its button only closes the sheet.
 */
class CuisineShowErrorSheetRunnable implements Runnable {
    final RecipeResponseCallback callback;
    final String message_;

    CuisineShowErrorSheetRunnable(RecipeResponseCallback recipeResponseCallback, String str) {
        this.callback = recipeResponseCallback;
        this.message_ = str;
    }

    public void run() {
        final BottomSheetDialog dialog = new BottomSheetDialog(this.callback.fragment.activity);
        dialog.setContentView(R.layout.bootmsheet_dialog);
        // Overwrites the fragment's applyButton and sheetText fields, so after several errors they
        // refer to the most recent sheet's views.
        this.callback.fragment.applyButton = (TextView) dialog.findViewById(R.id.apply);
        this.callback.fragment.sheetText = (TextView) dialog.findViewById(R.id.listViewBtmSheet);
        this.callback.fragment.sheetText.setText(this.message_);
        this.callback.fragment.applyButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
