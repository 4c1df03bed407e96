package com.soltelio.choithramsnew;

import android.app.Activity;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (README): the backend stand-in on 127.0.0.1, then the app from its launcher,
 * SplashActivity, followed as a user goes: the routing to the login screen, a login with the
 * seeded user, the main screen with the home tab loaded. Prints each screen reached and its texts.
 * Not a test (surefire runs *Test classes): started with -Dtest=AppStart.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        AppDriver.startBackend();
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        show(splash);

        Activity login = AppDriver.follow(splash);
        show(login);
        ((EditText) login.findViewById(R.id.email)).setText("demo@shop.example");
        ((EditText) login.findViewById(R.id.password)).setText("demo12345");
        System.out.println("-- log in as demo@shop.example");
        login.findViewById(R.id.btlogin).performClick();

        Activity main = AppDriver.follow(login);
        Fragment[] home = new Fragment[1];
        AppDriver.waitUntil(() -> {
            home[0] = ((ViewPager_Activity) main).getSupportFragmentManager().findFragmentById(R.id.frame_container);
            return home[0] != null && home[0].getView() != null
                    && AppDriver.texts(home[0].getView()).toString().contains("first:");
        });
        AppDriver.pause(3000); // the rest of the home sections' loads
        show(main);
        System.out.println("   home tab: " + home[0].getClass().getSimpleName());
        System.out.println("   cart badge: " + ViewPager_Activity.notificationBadge.getText());
    }

    private static void show(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName());
        for (String text : AppDriver.texts(activity.getWindow().getDecorView())) {
            System.out.println("   " + text);
        }
    }
}
