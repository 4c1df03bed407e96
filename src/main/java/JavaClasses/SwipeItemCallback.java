/*
 * Drives swipe gestures on wishlist rows so only each row's foreground layout moves, leaving the
 * rest of the row in place beneath it. Every selection, draw and clear callback casts the holder
 * to WishlistAdapter2.WishlistViewHolder. The RecyclerView must therefore hold only that holder
 * type, or a ClassCastException is thrown. Completed swipes go to the SwipeListener together with
 * the adapter position.
 */
package JavaClasses;

import android.graphics.Canvas;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.cart.WishlistAdapter2;

public class SwipeItemCallback extends ItemTouchHelper.SimpleCallback {

    /**
     * Set once in the constructor and called on each completed swipe.
     */
    private SwipeItemCallback.SwipeListener listener;

    public SwipeItemCallback(int dragDirs, int swipeDirs, SwipeItemCallback.SwipeListener listener) {
        super(dragDirs, swipeDirs);
        this.listener = listener;
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {

        // ItemTouchHelper passes null when the gesture ends, so nothing is selected then.
        if (viewHolder != null) {
            RelativeLayout foregroundLayout = ((WishlistAdapter2.WishlistViewHolder) viewHolder).foregroundLayout;
            ItemTouchHelper.Callback.getDefaultUIUtil().onSelected(foregroundLayout);
        }

    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // getAdapterPosition can be RecyclerView.NO_POSITION if the item's binding changed during
        // the swipe, so the listener should check it.
        listener.onItemSwiped(viewHolder, direction, viewHolder.getAdapterPosition());
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {

        RelativeLayout foregroundLayout = ((WishlistAdapter2.WishlistViewHolder) viewHolder).foregroundLayout;
        // Resets the foreground's translation once the swipe or release finishes.
        ItemTouchHelper.Callback.getDefaultUIUtil().clearView(foregroundLayout);
    }

    @Override
    public int convertToAbsoluteDirection(int flags, int layoutDirection) {

        return super.convertToAbsoluteDirection(flags, layoutDirection);

    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        // Passing the foreground layout instead of itemView means only that layout shifts by dX.
        // Whatever sits behind it in the row is then uncovered.
        RelativeLayout foregroundLayout = ((WishlistAdapter2.WishlistViewHolder) viewHolder).foregroundLayout;
        ItemTouchHelper.Callback.getDefaultUIUtil().onDraw(c, recyclerView, foregroundLayout, dX, dY, actionState, isCurrentlyActive);
    }

    @Override
    public void onChildDrawOver(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        // Draw-over uses the same foreground layout, keeping both drawing passes on one view.
        RelativeLayout foregroundLayout = ((WishlistAdapter2.WishlistViewHolder) viewHolder).foregroundLayout;
        ItemTouchHelper.Callback.getDefaultUIUtil().onDrawOver(c, recyclerView, foregroundLayout, dX, dY, actionState, isCurrentlyActive);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder current, RecyclerView.ViewHolder target) {
        // Reports every drag as a successful move without changing the adapter. Drag only happens
        // when dragDirs is nonzero.
        return true;
    }

    /**
     * Implemented by the screen that reacts to a swiped row, for example by removing it.
     */
    public interface SwipeListener {
        void onItemSwiped(RecyclerView.ViewHolder viewHolder, int direction, int position);
    }
}
