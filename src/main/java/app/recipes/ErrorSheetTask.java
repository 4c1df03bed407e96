/*
 * Shows a bottom sheet whose text is the given message and whose apply view dismisses it;
 * RecipeCallback posts it with the raw response body. The sheet's two views are stored in the
 * fragment's applyView and listViewBtmSheet fields, replacing whatever an earlier sheet left
 * there.
 */
package app.recipes;

import android.view.View;
import android.widget.TextView;

import com.soltelio.choithramsnew.R;
import com.google.android.material.bottomsheet.BottomSheetDialog;

class ErrorSheetTask implements Runnable {

    final RecipeCallback callback;

    final String message;

    ErrorSheetTask(RecipeCallback callback, String message) {

        this.callback = callback;
        this.message = message;

    }

    @Override
    public void run() {

        // The sheet is built on the fragment's activity, so this task must run on the UI thread,
        // which is why callers post it with runOnUiThread.
        final BottomSheetDialog mbottomSheetDialog = new BottomSheetDialog (callback.fragment.activity);
        mbottomSheetDialog.setContentView(R.layout.bootmsheet_dialog);
        callback.fragment.applyView = (TextView)mbottomSheetDialog.findViewById(R.id.apply);
        callback.fragment.listViewBtmSheet = (TextView)mbottomSheetDialog.findViewById(R.id.listViewBtmSheet);
        callback.fragment.listViewBtmSheet.setText(message);
        callback.fragment.applyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mbottomSheetDialog.dismiss();

            }
        });
        mbottomSheetDialog.show();

    }

}
