/*
 * Item-touch callback that refuses dragging. On a swipe it removes the product from
 * WishlistFragment2's static adapter when the fragment's permission argument is "true"; otherwise
 * it shows a permission banner for two seconds.
 */
package app.recipes;

import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.ItemTouchHelper;

import com.soltelio.choithramsnew.R;

class WishlistSwipeCallback extends ItemTouchHelper.SimpleCallback {
    /**
     * Must be set before any swipe arrives; onSwiped reads the arguments, products and activity
     * through it.
     */
    WishlistFragment2 fragment;
    protected WishlistSwipeCallback() {
        // This constructor enables no drag or swipe directions; ItemTouchHelper only calls
        // onSwiped once swipe directions are set, for example with setDefaultSwipeDirs.
        super(0,0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        return false;
    }


    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        if ("true".equals(fragment.getArguments().getString("Your_Permission"))) {
            // remove the item from recycler view

            int adapterPosition = viewHolder.getAdapterPosition();

            // The swiped position is looked up in fragment.products and must lie within that list.
            String productPk = fragment.products.get(viewHolder.getAdapterPosition()).getPk();
            WishlistFragment2.adapter.removeProduct(adapterPosition, productPk);
        } else {
            fragment.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Animation slide_up = AnimationUtils.loadAnimation(fragment.activity, R.anim.slide_up);
                    fragment.activity.alertLayout.startAnimation(slide_up);
                    fragment.activity.alertSubText.setText("You dont have permission to do this action");
                    fragment.activity.alertLayout.setVisibility(View.VISIBLE);
                    // After 2000 ms the banner slides down only if it is still visible.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (fragment.activity.alertLayout.getVisibility() == View.VISIBLE) {
                                Animation slide_down = AnimationUtils.loadAnimation(fragment.activity, R.anim.slide_down);
                                fragment.activity.alertLayout.startAnimation(slide_down);
                                fragment.activity.alertLayout.setVisibility(View.GONE);
                            }

                        }
                    }, 2000L);

                }
            });

        }
    }
}
