/*
 * Drives swipe gestures on cart rows so only each row's foreground layout slides, uncovering what
 * lies behind it. Every selection, draw and clear callback casts the holder to
 * CartAdapter3.CartViewHolder. The list must therefore hold only that holder type, or a
 * ClassCastException is thrown. Each finished swipe goes to the SwipeAltListener with the
 * direction and adapter position.
 */
package JavaClasses;

import android.graphics.Canvas;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.cart.CartAdapter3;

public class SwipeItemCallbackAlt extends ItemTouchHelper.SimpleCallback {

    /**
     * Assigned in the constructor and invoked once per completed swipe.
     */
    private SwipeItemCallbackAlt.SwipeAltListener listener;

    public SwipeItemCallbackAlt(int dragDirs, int swipeDirs, SwipeItemCallbackAlt.SwipeAltListener listener) {
        super(dragDirs, swipeDirs);
        this.listener = listener;
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {

        // Null arrives when the gesture goes idle, and no foreground is selected then.
        if (viewHolder != null) {
            RelativeLayout foregroundLayout = ((CartAdapter3.CartViewHolder) viewHolder).foregroundLayout;
            ItemTouchHelper.Callback.getDefaultUIUtil().onSelected(foregroundLayout);
        }

    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // The position may be RecyclerView.NO_POSITION if the row's binding changed mid-swipe.
        listener.onItemSwiped(viewHolder, direction, viewHolder.getAdapterPosition());
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        RelativeLayout foregroundLayout = ((CartAdapter3.CartViewHolder) viewHolder).foregroundLayout;
        // Clears the translation left on the foreground after release.
        ItemTouchHelper.Callback.getDefaultUIUtil().clearView(foregroundLayout);
    }

    @Override
    public int convertToAbsoluteDirection(int flags, int layoutDirection) {

        return super.convertToAbsoluteDirection(flags, layoutDirection);

    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        RelativeLayout foregroundLayout = ((CartAdapter3.CartViewHolder) viewHolder).foregroundLayout;
        // Only the foreground layout is moved by dX, so the row's back layer stays fixed and shows
        // through.
        ItemTouchHelper.Callback.getDefaultUIUtil().onDraw(c, recyclerView, foregroundLayout, dX, dY, actionState, isCurrentlyActive);
    }

    @Override
    public void onChildDrawOver(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        RelativeLayout foregroundLayout = ((CartAdapter3.CartViewHolder) viewHolder).foregroundLayout;
        // The draw-over pass uses the same foreground view as onChildDraw.
        ItemTouchHelper.Callback.getDefaultUIUtil().onDrawOver(c, recyclerView, foregroundLayout, dX, dY, actionState, isCurrentlyActive);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder current, RecyclerView.ViewHolder target) {
        // Any drag is accepted without touching the adapter. It has effect only if dragDirs is
        // nonzero.
        return true;
    }

    /**
     * Implemented by the cart screen to handle a swiped row.
     */
    public interface SwipeAltListener {
        void onItemSwiped(RecyclerView.ViewHolder viewHolder, int direction, int position);
    }
}
