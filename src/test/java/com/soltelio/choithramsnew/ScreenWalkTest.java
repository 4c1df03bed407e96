package com.soltelio.choithramsnew;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import app.recipes.ProductGridFragment;
import app.recipes.ProfileFragment;
import app.recipes.RecipesFragment;
import app.recipes.ShoppingCartFragment;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The screens on a phone of 360 by 740 dp, drawn as on a device: from the start, by touch, to the
 * login screen, the main screen and each of its tabs. On each, every text and control of the app's
 * that shows has a size, lies on the screen (or in a list or scroll view that brings it there), and
 * a touch at its centre reaches it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenWalkTest {

    @Test
    public void eachScreenFromTheStartShowsItsControlsWithinReach() throws Exception {
        AppDriver.startBackend();
        Activity login = AppDriver.follow(Robolectric.buildActivity(SplashActivity.class).setup().get());
        assertFits("login", login);
        ((EditText) login.findViewById(R.id.email)).setText("demo@shop.example");
        ((EditText) login.findViewById(R.id.password)).setText("demo12345");
        touch(login.findViewById(R.id.btlogin));

        ViewPager_Activity main = (ViewPager_Activity) AppDriver.follow(login);
        AppDriver.letTheHomeTabFinish();
        assertFits("home", main);
        int[] tabs = {R.id.navigation_reciepe, R.id.navigation_cart, R.id.navigation_stores, R.id.navigation_notifi};
        Class<?>[] screens = {ProductGridFragment.class, ShoppingCartFragment.class, RecipesFragment.class, ProfileFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            int tab = tabs[i];
            touch(main.findViewById(tab));
            AppDriver.pause(1500);
            assertSame(screens[i], main.getSupportFragmentManager().findFragmentById(R.id.frame_container).getClass());
            assertFits(main.getResources().getResourceEntryName(tab), main);
            if (tab == R.id.navigation_cart) {
                // the cart hides the bottom bar; its Back brings it back
                touch(main.findViewById(R.id.backtext));
                AppDriver.pause(1500);
            }
        }
    }

    private static void assertFits(String screen, Activity activity) {
        List<String> faults = new ArrayList<>();
        View root = activity.getWindow().getDecorView();
        collectFaults(root, root, faults);
        assertTrue(screen + ": " + faults, faults.isEmpty());
    }

    /** The app's texts and controls under the view that are 0 px, off the screen, or out of a touch's reach. */
    private static void collectFaults(View view, View root, List<String> faults) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        boolean control = view.isClickable() || view instanceof TextView && ((TextView) view).length() > 0
                || view instanceof ImageView && ((ImageView) view).getDrawable() != null;
        if (control && view.getId() != View.NO_ID
                && "com.soltelio.choithramsnew".equals(view.getResources().getResourcePackageName(view.getId()))) {
            String name = view.getResources().getResourceEntryName(view.getId());
            Rect shown = new Rect();
            if (view.getWidth() == 0 || view.getHeight() == 0) {
                faults.add(name + " is 0 px");
            } else if (!view.getGlobalVisibleRect(shown) || !shown.contains(centre(view)[0], centre(view)[1])) {
                if (!inScrollingParent(view)) {
                    faults.add(name + " is off the screen");
                }
            } else if (!reaches(hit(root, centre(view)[0], centre(view)[1]), view)) {
                faults.add(name + " is covered");
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectFaults(group.getChildAt(i), root, faults);
            }
        }
    }

    private static boolean inScrollingParent(View view) {
        for (Object parent = view.getParent(); parent instanceof View; parent = ((View) parent).getParent()) {
            if (parent instanceof ScrollView || parent instanceof NestedScrollView || parent instanceof HorizontalScrollView
                    || parent instanceof RecyclerView || parent instanceof AbsListView) {
                return true;
            }
        }
        return false;
    }

    private static int[] centre(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return new int[] {at[0] + view.getWidth() / 2, at[1] + view.getHeight() / 2};
    }

    /** Whether a touch on {@code hit} lands on the view: the view itself or a view inside it. */
    private static boolean reaches(View hit, View view) {
        for (View v = hit; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v == view) {
                return true;
            }
        }
        return false;
    }

    /** The topmost view at the window point that shows something or takes touches, as drawing order has it. */
    private static View hit(View view, int x, int y) {
        Rect shown = new Rect();
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(shown) || !shown.contains(x, y)) {
            return null;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View inner = hit(group.getChildAt(i), x, y);
                if (inner != null) {
                    return inner;
                }
            }
        }
        return view.isClickable() || view.getBackground() != null || view instanceof TextView || view instanceof ImageView
                ? view : null;
    }

    /** A finger's tap at the view's centre, brought onto the screen first as a user scrolls to it. */
    private static void touch(View view) throws InterruptedException {
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        AppDriver.pause(100);
        int[] c = centre(view);
        assertTrue(view + " is out of a touch's reach", reaches(hit(view.getRootView(), c[0], c[1]), view));
        long now = SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, c[0], c[1], 0));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, c[0], c[1], 0));
    }
}
