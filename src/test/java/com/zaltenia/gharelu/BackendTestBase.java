package com.zaltenia.gharelu;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;

import backend.StandInBackend;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

/** Runs each test against the stand-in backend, and waits for its replies on the main looper. */
public abstract class BackendTestBase {
    /** The app's page on the store's web site. */
    protected static final String PLAY_PAGE = "https://play.google.com/store/apps/details?id=com.zaltenia.gharelu";

    protected StandInBackend backend;

    @Before
    public void startBackend() throws Exception {
        serve(StandInBackend.defaultData());
    }

    /** Replaces the running backend with one that serves this data. */
    protected void serve(String data) throws Exception {
        if (backend != null) {
            backend.stop();
        }
        backend = new StandInBackend(data);
        backend.start();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** How many requests so far asked for a URI that contains this text. */
    protected int requests(String text) {
        synchronized (backend.requests) {
            return (int) backend.requests.stream().filter(uri -> uri.contains(text)).count();
        }
    }

    /** What the action starts from this activity, whatever was started before it. */
    protected static Intent startedBy(Activity activity, Runnable action) {
        shadowOf(activity).clearNextStartedActivities();
        action.run();
        return shadowOf(activity).getNextStartedActivity();
    }

    /** No market app answers on this device; a browser opens https links. */
    protected static void onlyABrowserAnswers() throws Exception {
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName browser = new ComponentName("com.example.browser", "com.example.browser.Browser");
        packages.addActivityIfNotPresent(browser);
        IntentFilter https = new IntentFilter(Intent.ACTION_VIEW);
        https.addCategory(Intent.CATEGORY_DEFAULT);
        https.addDataScheme("https");
        packages.addIntentFilterForActivity(browser, https);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
    }

    /** The app's start: MainActivity, created, started and resumed. */
    protected static MainActivity startMain() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    protected static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            idleFor(1);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Runs what reaches the main looper during this many rounds of 10 ms. */
    protected static void idleFor(int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Lays the view out now, at 480 x 800, so that its rows are bound. */
    protected static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
    }
}
