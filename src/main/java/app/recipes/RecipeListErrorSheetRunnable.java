/*
 * Shows a bottom sheet on the UI thread with the server's raw response as its text and an apply
 * button that only closes it. The sheet's two TextViews are stored in the fragment's sheetText and
 * applyText fields, so each new sheet replaces the fragment's references to the previous one.
 */
package app.recipes;

import android.view.View;
import android.widget.TextView;

import com.soltelio.choithramsnew.R;
import com.google.android.material.bottomsheet.BottomSheetDialog;

class RecipeListErrorSheetRunnable implements Runnable {
    final RecipeListCallback callback;
    final String message;

    RecipeListErrorSheetRunnable(RecipeListCallback callback, String message) {
        this.callback = callback;
        this.message = message;
    }

    @Override
    public void run() {
        final BottomSheetDialog sheetDialog = new BottomSheetDialog(callback.fragment.activity);
        sheetDialog.setContentView(R.layout.bootmsheet_dialog);
        callback.fragment.applyText = (TextView) sheetDialog.findViewById(R.id.apply);
        callback.fragment.sheetText = (TextView) sheetDialog.findViewById(R.id.listViewBtmSheet);
        callback.fragment.sheetText.setText(message);
        callback.fragment.applyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sheetDialog.dismiss();
            }
        });
        sheetDialog.show();
    }
}
