/*
 * Robolectric tests of the ad shown at launch and of the ads grid shown on exit, run against the
 * backend that BackendTestBase starts. Each test starts the main screen and waits for its ads
 * request to be answered. It then takes the AdActivity start the main screen queued and builds
 * that activity from the captured intent. The exit tests press back on the main screen and build
 * ExitGridActivity in the same way. Store links are expected to open as a market URI unless only a
 * browser answers, in which case the backend's own link opens; any other link opens unchanged.
 */
package com.zaltenia.gharelu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.TransitionDrawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.zaltenia.gharelu.Ads.AdActivity;
import com.zaltenia.gharelu.Ads.ExitGridActivity;

import backend.StandInBackend;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdsTest extends BackendTestBase {

    private static final String OTHER_LINK = "http://offers.example/herbal-tea";

    @Before
    public void emptyImageCache() {
        // Glide outlives each test's application: a cached image would show without its fade.
        Glide.get(RuntimeEnvironment.getApplication()).clearMemory();
    }

    /** Waits for the main screen to start its launch ad, and takes that start. */
    private static Intent launchAd(MainActivity main) throws Exception {
        // The ad starts only after the ads reply reaches the main looper, so the looper is idled
        // until a start is queued.
        idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        // getNextStartedActivity consumes the start it returns, so it is not seen again by later
        // checks on this activity.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(AdActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Lets the main screen handle the ads API's reply, which starts nothing here. */
    private void assertNoLaunchAd(MainActivity main) throws Exception {
        // The loop waits for the single ads request, then idles 50 more rounds (about 500 ms), so
        // that any start queued after the reply would have appeared.
        idleUntil(() -> requests("appsadds") == 1);
        idleFor(50);
        assertNull(shadowOf(main).peekNextStartedActivity());
        // No image request means the ad was dropped before its picture was fetched.
        assertEquals(0, requests("/media/"));
    }

    private static String tapImage(Intent intent) {
        // setup() runs create, start and resume, so the image view is in place to be clicked.
        AdActivity ad = Robolectric.buildActivity(AdActivity.class, intent).setup().get();
        Intent opened = startedBy(ad, ad.findViewById(R.id.imageAd)::performClick);
        // A tap on the image both opens the link and closes the ad.
        assertTrue(ad.isFinishing());
        return opened.getDataString();
    }

    private static ExitGridActivity exitGrid(MainActivity main) throws Exception {
        // Back on the main screen finishes it and starts the exit grid instead of simply leaving.
        Intent intent = startedBy(main, main::onBackPressed);
        assertTrue(main.isFinishing());
        assertEquals(ExitGridActivity.class.getName(), intent.getComponent().getClassName());
        ExitGridActivity grid = Robolectric.buildActivity(ExitGridActivity.class, intent).setup().get();
        RecyclerView apps = grid.findViewById(R.id.app_exit_applist);
        // The grid fills only once its ads reply arrives; the default backend data holds four exit
        // ads.
        idleUntil(() -> apps.getAdapter().getItemCount() == 4);
        // Without a layout pass no rows are bound, and findViewHolderForAdapterPosition in
        // gridImage would return null.
        layOut(apps);
        return grid;
    }

    private static ImageView gridImage(ExitGridActivity grid, int position) {
        RecyclerView apps = grid.findViewById(R.id.app_exit_applist);
        return apps.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.app_imageView);
    }

    @Test
    public void launchAdShowsItsImageAndOpensItsApp() throws Exception {
        Intent intent = launchAd(startMain());
        // Field 3 of the first launch record is the ad's link, which the intent must carry as its
        // package extra.
        String link = backend.records("launch", "61").get(0)[3];
        assertEquals(link, intent.getStringExtra("package"));
        // The ad's image must already be saved in the app's files under this name by the time
        // AdActivity starts.
        File saved = new File(RuntimeEnvironment.getApplication().getFilesDir(), "com.zaltenia.gharelumyAdImage");
        assertTrue(saved.length() > 0);

        AdActivity ad = Robolectric.buildActivity(AdActivity.class, intent).setup().get();
        assertNotNull(((ImageView) ad.findViewById(R.id.imageAd)).getDrawable());
        ad.findViewById(R.id.imgClose).performClick();
        assertTrue(ad.isFinishing());

        // By default the tap opens a market URI for the advertised app; once only a browser
        // answers, it opens the backend's link itself.
        assertEquals("market://details?id=com.example.yogaguide", tapImage(intent));

        onlyABrowserAnswers();
        assertEquals(link, tapImage(intent));
    }

    @Test
    public void noLaunchAdForAnInstalledAppOrNone() throws Exception {
        // An ad whose app is already installed is not shown.
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.yogaguide";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(installed);
        assertNoLaunchAd(startMain());

        String link = backend.records("launch", "61").get(0)[3];
        // Serving none in place of the link also removes the launch ad.
        serve(StandInBackend.defaultData().replace("launch.png\t" + link, "launch.png\tnone"));
        assertNoLaunchAd(startMain());
    }

    @Test
    public void otherLinksOpenAsTheyStand() throws Exception {
        String link = backend.records("launch", "61").get(0)[3];
        // A link that is not a store page opens unchanged from the launch ad and from the fourth
        // item of the exit grid.
        serve(StandInBackend.defaultData().replace("launch.png\t" + link, "launch.png\t" + OTHER_LINK));
        MainActivity main = startMain();
        assertEquals(OTHER_LINK, tapImage(launchAd(main)));

        ExitGridActivity grid = exitGrid(main);
        // In this data the fourth exit record carries the same replaced link.
        assertEquals(OTHER_LINK, backend.records("exit", "61").get(3)[3]);
        assertEquals(OTHER_LINK, startedBy(grid, gridImage(grid, 3)::performClick).getDataString());
    }

    @Test
    public void exitGridShowsTheAdsAndOpensTheirApps() throws Exception {
        MainActivity main = startMain();
        launchAd(main);
        ExitGridActivity grid = exitGrid(main);
        RecyclerView apps = grid.findViewById(R.id.app_exit_applist);
        assertEquals(3, ((GridLayoutManager) apps.getLayoutManager()).getSpanCount());

        ImageView image = gridImage(grid, 0);
        // Each grid image runs a scale animation while it is shown.
        assertTrue(shadowOf(image).getAnimations().stream().anyMatch(animation -> animation instanceof ScaleAnimation));
        // The image fades from the ic_download placeholder to the ad's image.
        idleUntil(() -> image.getDrawable() instanceof TransitionDrawable);
        TransitionDrawable fade = (TransitionDrawable) image.getDrawable();
        assertEquals(R.mipmap.ic_download, shadowOf(fade.getDrawable(0)).getCreatedFromResId());
        assertTrue(fade.getDrawable(1) instanceof GlideBitmapDrawable);

        // With a market app answering, the grid also opens the market URI first.
        Intent opened = startedBy(grid, image::performClick);
        assertEquals("market://details?id=com.example.yogaguide", opened.getDataString());
        onlyABrowserAnswers();
        opened = startedBy(grid, image::performClick);
        // With only a browser answering, the exit ad's own link opens.
        assertEquals(backend.records("exit", "61").get(0)[3], opened.getDataString());

        // The exit button closes the grid and starts nothing.
        assertNull(startedBy(grid, grid.findViewById(R.id.app_img_exit)::performClick));
        assertTrue(grid.isFinishing());

        // A fresh main screen gives a fresh grid; its cancel button returns to MainActivity
        // instead of leaving the app.
        ExitGridActivity again = exitGrid(startMain());
        Intent main2 = startedBy(again, again.findViewById(R.id.app_exit_img_cancel)::performClick);
        assertTrue(again.isFinishing());
        assertEquals(MainActivity.class.getName(), main2.getComponent().getClassName());
    }
}
