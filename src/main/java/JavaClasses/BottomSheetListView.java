/*
 * Keeps a vertical scroll gesture inside this list when it sits in a bottom sheet or another
 * intercepting parent. On every intercepted or handled touch, isAtTopOrBottom checks the current
 * scroll position again. If the list is scrolled away from the top, the parent is asked to stop
 * intercepting.
 */
package JavaClasses;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;

public class BottomSheetListView extends ListView {

    public BottomSheetListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // True when the list is scrolled away from its first item
    public boolean isAtTopOrBottom(AbsListView listView) {

        // A null list or one with no children returns false, so the parent keeps its normal touch
        // handling.
        if (listView != null && listView.getChildCount() > 0) {
            // Example: first visible position 0 with the first child's top at 0 gives false. First
            // visible position 0 with the first child's top at -12 gives true.
            boolean scrolledFromTop = listView.getFirstVisiblePosition() != 0
                    || listView.getChildAt(0).getTop() != 0;
            // This can only be true when scrolledFromTop is already true, so the returned value is
            // decided by scrolledFromTop alone.
            boolean lastItemVisible = scrolledFromTop
                    && listView.getLastVisiblePosition() == listView.getChildCount();
            return scrolledFromTop || lastItemVisible;
        } else {
            return false;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // requestDisallowInterceptTouchEvent(true) holds for the rest of the current gesture. This
        // lets the list keep a drag that the parent would otherwise take.
        if (isAtTopOrBottom(this))
            getParent().requestDisallowInterceptTouchEvent(true);

        // ListView handling still runs after the parent request, so normal scrolling is unchanged.
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (isAtTopOrBottom(this))
            getParent().requestDisallowInterceptTouchEvent(true);

        return super.onTouchEvent(ev);
    }
}
