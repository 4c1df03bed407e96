/*
 * Shows the given message, such as a raw response body from RecipesCallback, in a bottom-sheet
 * dialog whose apply view dismisses it.
 */
package app.recipes;

import android.view.View;
import android.widget.TextView;

import com.soltelio.choithramsnew.R;
import com.google.android.material.bottomsheet.BottomSheetDialog;

class ErrorSheetRunnable implements Runnable {
    final RecipesCallback callback;
    final String message;

    ErrorSheetRunnable(RecipesCallback callback, String message) {
        this.callback = callback;
        this.message = message;
    }

    @Override
    public void run() {
        final BottomSheetDialog sheetDialog = new BottomSheetDialog(callback.fragment.activity);
        sheetDialog.setContentView(R.layout.bootmsheet_dialog);
        // The sheet's views are stored on the fragment's fields, so each new sheet overwrites the
        // references from the previous one.
        callback.fragment.applyText=(TextView) sheetDialog.findViewById(R.id.apply);
        callback.fragment.sheetList=(TextView) sheetDialog.findViewById(R.id.listViewBtmSheet);
        callback.fragment.sheetList.setText(message);
        callback.fragment.applyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sheetDialog.dismiss();
            }
        });
        sheetDialog.show();
    }
}
