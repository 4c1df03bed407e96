/*
 * Shows a server error text in a bottom-sheet dialog; WishlistProductsCallback posts it to the UI
 * thread when the list request returns a status other than 200 or 201, and the sheet's apply
 * button only closes it.
 */
package app.recipes;

import android.view.View;
import android.widget.TextView;

import com.soltelio.choithramsnew.R;
import com.google.android.material.bottomsheet.BottomSheetDialog;

class WishlistErrorSheetRunnable implements Runnable {
        final WishlistProductsCallback productsCallback;
        final String message;
        WishlistErrorSheetRunnable(WishlistProductsCallback productsCallback,String message){
                this.productsCallback=productsCallback;
                this.message = message;
        }
        @Override
        public void run() {

                final BottomSheetDialog dialog = new BottomSheetDialog(productsCallback.fragment.activity);
                dialog.setContentView(R.layout.bootmsheet_dialog);
                // The sheet's views are stored in the fragment's applyButton and sheetListView
                // fields, so each run replaces whatever views an earlier sheet left there.
                productsCallback.fragment.applyButton = (TextView) dialog.findViewById(R.id.apply);
                productsCallback.fragment.sheetListView = (TextView) dialog.findViewById(R.id.listViewBtmSheet);
                // The raw response body is shown unchanged, so an empty body leaves the sheet's
                // text blank.
                productsCallback.fragment.sheetListView.setText(message);
                productsCallback.fragment.applyButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                                dialog.dismiss();
                        }
                });
                dialog.show();



        }
}
