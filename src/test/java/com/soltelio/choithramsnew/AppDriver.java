package com.soltelio.choithramsnew;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import JavaClasses.ApiUrls;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPausedMessageQueue;

/**
 * Drives the app under Robolectric as a user would, against the backend stand-in started in this
 * process (the surefire settings point the app's base address at its port): the start command
 * (AppStart) and the job tests use it.
 */
final class AppDriver {

    private AppDriver() {
    }

    /**
     * Starts the backend stand-in once for this run, and grants the app the location permission
     * that its screens ask for, as a user who allowed it. Answers still on their way to an earlier
     * test's screens would land in this test: they are waited for (OkHttp names a thread after
     * the call it runs) and what they posted to the main looper is dropped.
     */
    static void startBackend() throws Exception {
        long deadline = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < deadline && callsRunning()) {
            Thread.sleep(20);
        }
        ((ShadowPausedMessageQueue) Shadow.extract(Looper.getMainLooper().getQueue())).reset();
        backend.BackendServer.shared();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** A call to the backend stand-in as the given user ("" for none); the reply's body. */
    static String call(String method, String url, String token, String json) throws Exception {
        Request.Builder request = new Request.Builder().url(url)
                .method(method, json == null ? null : RequestBody.create(json, MediaType.parse("application/json")));
        if (!token.isEmpty()) {
            request.header("Authorization", "Token " + token);
        }
        try (Response response = new OkHttpClient().newCall(request.build()).execute()) {
            return response.body().string();
        }
    }

    /** Stores a signed-in session as a login does: the user's token, and whether it has an address. */
    static void storeSession(String token, String address) {
        RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefsFile", android.content.Context.MODE_PRIVATE).edit()
                .putString("TOKEN", token).putString("LOGOUT", "0").putString("address", address).commit();
    }

    /** The main screen, reached from the splash by a user signed in with the token who has an address. */
    static com.soltelio.choithramsnew.ViewPager_Activity openMainScreen(String token) throws Exception {
        storeSession(token, "1");
        return (com.soltelio.choithramsnew.ViewPager_Activity) follow(Robolectric.buildActivity(SplashActivity.class).setup().get());
    }

    /** The seeded user's token, from the backend's login. */
    static String loginToken() throws Exception {
        String reply = call("POST", ApiUrls.loginUrl, "",
                "{\"username\":\"demo@shop.example\",\"password\":\"demo12345\"}");
        return new JSONObject(reply).getString("token");
    }

    /**
     * Lets the app's time pass (posted and delayed work on the main looper) while the backend's
     * answers come in on OkHttp's threads, until {@code done} holds; false after 20 s.
     */
    static boolean waitUntil(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        return true;
    }

    /** Lets the given real time pass the same way. */
    static void pause(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        waitUntil(() -> System.currentTimeMillis() > end);
    }

    /** The home tab's chain of requests runs on after a test's last step: lets it end. */
    static void letTheHomeTabFinish() throws InterruptedException {
        waitUntil(() -> RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE)
                .getLong("ONCE_A_DAY", 0) != 0);
        pause(1000);
    }

    /** Waits for the activity to start another one, and starts that one as Android would. */
    static Activity follow(Activity from) throws Exception {
        Intent[] next = new Intent[1];
        if (!waitUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null)) {
            throw new AssertionError(from.getClass().getSimpleName() + " started no screen");
        }
        if (next[0].getComponent() == null) {
            throw new AssertionError(from.getClass().getSimpleName() + " started " + next[0]);
        }
        Class<? extends Activity> type =
                Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class);
        Activity started = Robolectric.buildActivity(type, next[0]).setup().get();
        // The new screen's own loads (the home tab's chain of requests) end before the test goes on,
        // so that their loading dialogs and answers don't come between the test's later steps.
        int[] quiet = {0};
        waitUntil(() -> (quiet[0] = callsRunning() ? 0 : quiet[0] + 1) >= 5);
        return started;
    }

    private static boolean callsRunning() {
        return Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().startsWith("OkHttp http"));
    }

    /** The texts that a view shows, in order: its visible TextViews, and each list's first row. */
    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            String text = ((TextView) view).getText().toString().trim();
            if (!text.isEmpty()) {
                out.add(text);
            }
        } else if (view instanceof RecyclerView) {
            RecyclerView list = (RecyclerView) view;
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            int count = list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
            List<String> first = new ArrayList<>();
            if (list.getChildCount() > 0) {
                collect(list.getChildAt(0), first);
            }
            out.add("[list of " + count + (first.isEmpty() ? "" : ", first: " + String.join(" / ", first)) + "]");
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
