/*
 * Shows the raw response text of a failed product request in a bottom sheet whose apply button
 * only closes it. The sheet's button and text views are stored in the fragment's applyButton and
 * sheetText fields, replacing any views held from an earlier sheet.
 */
package app.recipes;

import android.view.View;
import android.widget.TextView;

import com.soltelio.choithramsnew.R;
import com.google.android.material.bottomsheet.BottomSheetDialog;

class ShowSheetRunnable implements Runnable{
    final GridProductsCallback callback;
    final String message;
    ShowSheetRunnable(GridProductsCallback callback, String message){
        this.callback = callback;
        this.message = message;
    }
    @Override
    public void run() {
        final BottomSheetDialog dialog = new BottomSheetDialog(callback.fragment.getActivity());
        dialog.setContentView(R.layout.bootmsheet_dialog);
        callback.fragment.applyButton = (TextView) dialog.findViewById(R.id.apply);
        callback.fragment.sheetText = (TextView) dialog.findViewById(R.id.listViewBtmSheet);
        callback.fragment.sheetText.setText(message);
        callback.fragment.applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
