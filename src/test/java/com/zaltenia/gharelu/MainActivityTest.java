/*
 * Robolectric tests of the main screen's two category labels and its icon bar. Each click is
 * captured with startedBy, and its intent is checked for its target, extras or data. Each icon
 * click must also leave an analytics event in the log under the FirebaseAnalytics tag. The last
 * checks make mail and market apps unavailable to test the fallbacks.
 */
package com.zaltenia.gharelu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends BackendTestBase {

    @Test
    public void eachCategoryOpensItsListScreen() {
        MainActivity main = startMain();
        // Each label opens a different screen and passes its shown name and its numeric id, 1 or
        // 2.
        assertCategoryOpens(main, R.id.textView1, R.string.main_cat_1, ListActivity1.class, 1);
        assertCategoryOpens(main, R.id.textView2, R.string.main_cat_2, ListActivity.class, 2);
    }

    private static void assertCategoryOpens(MainActivity main, int view, int name, Class<?> screen, int id) {
        TextView category = main.findViewById(view);
        assertEquals(main.getString(name), category.getText().toString());
        Intent intent = startedBy(main, category::performClick);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertEquals(main.getString(name), intent.getStringExtra("categoryName"));
        // getIntExtra falls back to 0, so a missing id fails this check.
        assertEquals(id, intent.getIntExtra("categoryID", 0));
    }

    @Test
    public void iconBarRatesAsksAndSharesAndLogsEachClick() throws Exception {
        MainActivity main = startMain();

        Intent rate = startedBy(main, main.findViewById(R.id.icon_rate)::performClick);
        assertEquals("market://details?id=com.zaltenia.gharelu", rate.getDataString());
        assertLogged("icon_rate");

        Intent mail = startedBy(main, main.findViewById(R.id.icon_ask)::performClick)
                .getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(main.getString(R.string.feedback_email), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals(main.getString(R.string.feedback_title), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertLogged("icon_ask");

        Intent share = startedBy(main, main.findViewById(R.id.icon_share)::performClick);
        // Share goes straight to WhatsApp rather than through a chooser.
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("com.whatsapp", share.getPackage());
        // The message ends with a space followed by the app's store page.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)
                .endsWith(" " + PLAY_PAGE));
        assertLogged("icon_share");

        // Where no mail app answers, a toast says so; where no market app answers, rate opens the
        // store's web page.
        onlyABrowserAnswers();
        // Ask now finds no mail app, so a toast shows instead.
        main.findViewById(R.id.icon_ask).performClick();
        assertEquals(main.getString(R.string.feedback_error_toast), ShadowToast.getTextOfLatestToast());
        assertEquals(PLAY_PAGE, startedBy(main, main.findViewById(R.id.icon_rate)::performClick).getDataString());
    }

    private static void assertLogged(String event) {
        // Each logged event message starts with "event", its name and a space; the trailing space
        // keeps icon_rate from matching a longer name.
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream()
                .anyMatch(log -> log.msg.startsWith("event " + event + " ")));
    }
}
