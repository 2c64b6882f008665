/*
 * Calls UtilityClass directly from a started main screen and checks the intents its app actions
 * start. With no active network, each of three of those actions must show a toast and start
 * nothing.
 */
package com.zaltenia.gharelu.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.zaltenia.gharelu.BackendTestBase;
import com.zaltenia.gharelu.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UtilityClassTest extends BackendTestBase {

    @Test
    public void appActionsOpenTheirPagesAndNeedANetworkToDoSo() {
        MainActivity caller = startMain();
        UtilityClass utility = new UtilityClass(caller);

        // shareApp goes through a chooser; the shared text holds the store page link.
        Intent share = startedBy(caller, utility::shareApp).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("https://play.google.com/store/apps/details?id="));

        Intent feedback = startedBy(caller, utility::sendFeedback).getParcelableExtra(Intent.EXTRA_INTENT);
        // Feedback is an ACTION_SENDTO mailto intent inside a chooser.
        assertEquals(Intent.ACTION_SENDTO, feedback.getAction());
        assertEquals("mailto:", feedback.getDataString());
        assertEquals("feedback@apps.example", feedback.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        assertEquals("market://search?q=pub:Sample Publisher", startedBy(caller, utility::findMoreApps).getDataString());
        assertEquals("market://details?id=com.zaltenia.gharelu", startedBy(caller, utility::rateApp).getDataString());

        ConnectivityManager connectivity = (ConnectivityManager) caller.getSystemService(Context.CONNECTIVITY_SERVICE);
        // From here ConnectionDetector sees no active network.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // The count is taken here because the main screen may already have shown toasts.
        int toasts = ShadowToast.shownToastCount();
        // startedBy returns null only if none of the three actions started anything.
        assertNull(startedBy(caller, () -> {
            utility.sendFeedback();
            utility.findMoreApps();
            utility.rateApp();
        }));
        // One toast per action gives three more.
        assertEquals(toasts + 3, ShadowToast.shownToastCount());
        assertEquals("Not connected to internet, please try again...", ShadowToast.getTextOfLatestToast());
    }
}
