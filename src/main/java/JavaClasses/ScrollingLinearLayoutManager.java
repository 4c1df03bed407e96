/*
 * Times a RecyclerView smooth scroll from an estimated pixel distance rather than the default
 * per-item speed. smoothScrollToPosition guesses the distance from the first child's height and
 * how many positions away the target is. PositionSmoothScroller turns that distance into a total
 * duration, capped at maxScrollTime for long jumps. It then hands out time in proportion to each
 * step's pixels.
 */
package JavaClasses;

import android.content.Context;
import android.graphics.PointF;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

public class ScrollingLinearLayoutManager extends LinearLayoutManager {

    /**
     * Duration in milliseconds, used whenever the estimated distance reaches 10000 pixels.
     */
    private final int maxScrollTime;

    public ScrollingLinearLayoutManager(Context context, int orientation, boolean reverseLayout, int maxScrollTime) {
        super(context, orientation, reverseLayout);
        this.maxScrollTime = maxScrollTime;
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {

        // Requires at least one attached child. The first visible child's height stands in for
        // every row's height.
        View view = recyclerView.getChildAt(0);
        int viewHeight = view.getHeight();
        // Example: first child at position 3, height 200, target 8 gives |(3 - 8) * 200| = 1000
        // pixels.
        int scrollDistance = Math.abs((recyclerView.getChildPosition(view) - position) * viewHeight);
        // When the target is the first child itself, the distance is how far that child is shifted
        // from its resting Y.
        if (scrollDistance == 0) {
            scrollDistance = (int) Math.abs(view.getY());
        }

        PositionSmoothScroller positionSmoothScroller = new PositionSmoothScroller(recyclerView.getContext(), scrollDistance, maxScrollTime);
        positionSmoothScroller.setTargetPosition(position);
        startSmoothScroll(positionSmoothScroller);
    }

    private class PositionSmoothScroller extends LinearSmoothScroller {

        private final float distance;
        private final float duration;

        public PositionSmoothScroller(Context context, int distance, int maxScrollTime) {
            super(context);
            this.distance = distance;

            // calculateSpeedPerPixel yields milliseconds per pixel, despite the variable name.
            float millisecondsPerInch = calculateSpeedPerPixel(context.getResources().getDisplayMetrics());
            // Example: 1000 px at 0.15 ms per pixel gives 150 ms. Any distance of 10000 or more
            // uses maxScrollTime instead.
            duration = distance < 10000
                    ? (int) (Math.abs(distance) * millisecondsPerInch)
                    : maxScrollTime;
        }

        @Override
        public PointF computeScrollVectorForPosition(int targetPosition) {
            // Direction comes from the outer layout manager, so orientation and reverseLayout are
            // respected.
            return ScrollingLinearLayoutManager.this.computeScrollVectorForPosition(targetPosition);
        }

        @Override
        protected int calculateTimeForScrolling(int dx) {
            // Each chunk gets its share of the total duration. Example: dx 500 of a 1000 px
            // distance with a 150 ms duration returns 75 ms.
            float proportion = (float) dx / distance;
            return (int) (duration * proportion);
        }
    }
}
