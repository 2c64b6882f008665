/*
 * Robolectric tests of the two category list screens, each opened by a real click on the main
 * screen so that it gets the same extras the app passes. The tests wait for the backend's pages to
 * arrive and lay the list out so its rows are bound. They then scroll to the end to drive
 * ListAdapter's load-more path, including pages that fail and are asked for again. Other tests
 * cover the no-network retry dialog, the copy, share and WhatsApp buttons on a row, and the
 * toolbar menu.
 */
package com.zaltenia.gharelu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import backend.StandInBackend;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ListActivityTest extends BackendTestBase {

    /** Opens a category's list screen by its click on the main screen. */
    private static <T extends Activity> T open(int category, Class<T> screen) {
        // Each open builds a new main screen, so its launch ad request counts toward the backend's
        // requests and toasts too.
        MainActivity main = startMain();
        // The intent comes from the real click, so it carries the category name and id extras that
        // MainActivity sets.
        Intent intent = startedBy(main, main.findViewById(category)::performClick);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static RecyclerView loadedList(Activity screen) throws Exception {
        RecyclerView list = screen.findViewById(R.id.recyclerViewAppList);
        // The first page arrives asynchronously; the page is in place once any row is present,
        // because all of its rows are added together.
        idleUntil(() -> list.getAdapter().getItemCount() > 0);
        // Laying out binds the visible rows, which text() and findViewHolderForAdapterPosition
        // need.
        layOut(list);
        return list;
    }

    private static String text(RecyclerView list, int position, int view) {
        // The position must be among the rows bound by the last layout or scroll, or there is no
        // holder to read.
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        return ((TextView) row.findViewById(view)).getText().toString();
    }

    private void assertShowsFirstPage(RecyclerView list, String category) {
        List<String[]> articles = backend.records("article", category);
        // A first page holds PAGE_SIZE rows; fields 2 and 3 of an article record are its title and
        // text.
        assertEquals(StandInBackend.PAGE_SIZE, list.getAdapter().getItemCount());
        assertEquals(articles.get(0)[2], text(list, 0, R.id.textTitle));
        assertEquals(articles.get(0)[3], text(list, 0, R.id.textMessage));
    }

    @Test
    public void pagesLoadAsTheEndOfTheListIsReached() throws Exception {
        // The second category label opens ListActivity on category 5.
        ListActivity screen = open(R.id.textView2, ListActivity.class);
        RecyclerView list = loadedList(screen);
        assertShowsFirstPage(list, "5");
        assertEquals(View.GONE, screen.findViewById(R.id.progressBar).getVisibility());

        // Scrolling far past the end shows the last row, so the scroll listener fires and the
        // screen appends a null loading row at once: 10 articles plus 1 gives 11 rows.
        list.scrollBy(0, 100000);
        RecyclerView.Adapter<?> adapter = list.getAdapter();
        assertEquals(11, adapter.getItemCount());
        // Row 10 is the loading row, whose holder is the bare ProgressBar.
        assertTrue(adapter.createViewHolder(list, adapter.getItemViewType(10)).itemView instanceof ProgressBar);
        // Page 2's ten articles replace the loading row, giving 20 rows, and row 10 becomes an
        // article row of the same type as row 0.
        idleUntil(() -> adapter.getItemCount() == 20 && adapter.getItemViewType(10) == adapter.getItemViewType(0));
        // Two requests so far: pages 1 and 2.
        assertEquals(2, requests("category=5"));

        list.scrollBy(0, 100000);
        // Page 3 brings only 3 articles, so category 5 holds 20 + 3 = 23 in all.
        idleUntil(() -> adapter.getItemCount() == 23 && adapter.getItemViewType(20) == adapter.getItemViewType(0));
        List<String[]> articles = backend.records("article", "5");
        // This scroll binds row 22 before its text is read.
        list.scrollBy(0, 100000);
        assertEquals(articles.get(22)[2], text(list, 22, R.id.textTitle));

        // After the last page, the end of the list asks for nothing more.
        list.scrollBy(0, 100000);
        // 20 rounds of 10 ms give any request started by the last scroll time to arrive.
        idleFor(20);
        assertEquals(23, adapter.getItemCount());
        // Still 3 requests: pages 1 to 3 and no more.
        assertEquals(3, requests("category=5"));
    }

    @Test
    public void listActivity1LoadsItsFirstPage() throws Exception {
        // The first category label opens ListActivity1 on category 4.
        ListActivity1 screen = open(R.id.textView1, ListActivity1.class);
        assertShowsFirstPage(loadedList(screen), "4");
        assertEquals(View.GONE, screen.findViewById(R.id.progressBar).getVisibility());
    }

    @Test
    public void withoutNetworkRetryDialogLoadsOnceTheNetworkIsBack() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so it can be restored before retrying.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ListActivity screen = open(R.id.textView2, ListActivity.class);

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog cannot be cancelled, so its retry button is the only way on.
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals(screen.getString(R.string.internet_not_found_text),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals(screen.getString(R.string.internet_not_found_title),
                ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        // While offline, the screen sends no request.
        assertEquals(0, requests("category=5"));

        shadowOf(connectivity).setActiveNetworkInfo(network);
        // Retry checks the network again and, now connected, loads page 1 and closes the dialog.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertShowsFirstPage(loadedList(screen), "5");
        assertFalse(dialog.isShowing());
    }

    @Test
    public void failedRequestShowsServerError() throws Exception {
        // With the server down, every request fails, including the main screen's ads request.
        backend.stop();
        open(R.id.textView2, ListActivity.class);
        // The main screen's launch ad request fails too, with the same toast.
        idleUntil(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("Server Error", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFailedPageLoadsAtTheNextScrollToTheEnd() throws Exception {
        // Both list screens handle a failed page in the same way.
        assertFailedPagesLoadAgain(open(R.id.textView2, ListActivity.class), "5");
        assertFailedPagesLoadAgain(open(R.id.textView1, ListActivity1.class), "4");
    }

    /**
     * Page 2 fails twice, once with an error status and once with no server. Each time a toast
     * shows and page 1 stays without its loading row, and the next scroll to the end asks again.
     */
    private void assertFailedPagesLoadAgain(Activity screen, String category) throws Exception {
        RecyclerView list = loadedList(screen);
        RecyclerView.Adapter<?> adapter = list.getAdapter();
        // From here the backend answers with an error status.
        backend.failing = true;
        list.scrollBy(0, 100000);
        // After the failure exactly PAGE_SIZE rows remain, so the loading row was removed again.
        idleUntil(() -> requests("category=" + category) == 2 && adapter.getItemCount() == StandInBackend.PAGE_SIZE);
        assertEquals("Server Error", ShadowToast.getTextOfLatestToast());

        // Now there is no server at all, so the next request fails with no reply.
        backend.stop();
        // The list is already at its end, so it first moves up a little; otherwise the second
        // scroll would not move it and no scroll event would fire.
        list.scrollBy(0, -100);
        list.scrollBy(0, 100000);
        // The loading row is added at once, which shows the flag was cleared after the earlier
        // failure.
        assertEquals(StandInBackend.PAGE_SIZE + 1, adapter.getItemCount());
        idleUntil(() -> adapter.getItemCount() == StandInBackend.PAGE_SIZE);

        // A new backend starts with an empty request log, hence the single request counted below.
        serve(StandInBackend.defaultData());
        list.scrollBy(0, -100);
        list.scrollBy(0, 100000);
        int articles = backend.records("article", category).size();
        // Page 2 adds up to PAGE_SIZE more rows; a category with 23 articles stops at min(23, 20)
        // = 20, and one with 14 stops at 14.
        idleUntil(() -> adapter.getItemCount() == Math.min(articles, 2 * StandInBackend.PAGE_SIZE));
        assertEquals(1, requests("category=" + category));
    }

    @Test
    public void rowsCopyShareAndSendTheirText() throws Exception {
        ListActivity1 screen = open(R.id.textView1, ListActivity1.class);
        RecyclerView list = loadedList(screen);
        // Row 1 is used so the button's position lookup is checked away from row 0.
        View row = list.findViewHolderForAdapterPosition(1).itemView;
        String text = backend.records("article", "4").get(1)[3];

        row.findViewById(R.id.btnCopy).performClick();
        ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(text, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // The copy action also shows its confirmation toast.
        assertEquals("संदेश कॉपी हो गया है", ShadowToast.getTextOfLatestToast());

        // Share goes through a chooser that wraps an ACTION_SEND carrying the row's text.
        Intent chooser = startedBy(screen, row.findViewById(R.id.btnShare)::performClick);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(text, share.getStringExtra(Intent.EXTRA_TEXT));

        Intent whatsApp = startedBy(screen, row.findViewById(R.id.btnWhatsApp)::performClick);
        assertEquals(Intent.ACTION_SEND, whatsApp.getAction());
        // The WhatsApp intent is addressed to that app's package.
        assertEquals("com.whatsapp", whatsApp.getPackage());
        assertEquals(text, whatsApp.getStringExtra(Intent.EXTRA_TEXT));

        // Where no WhatsApp answers, the install dialog shows instead.
        shadowOf(screen.getApplication()).checkActivities(true);
        // With checkActivities(true), Robolectric fails a start that no activity resolves, and
        // that failure is what must bring up this dialog.
        row.findViewById(R.id.btnWhatsApp).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(screen.getString(R.string.whatsapp_dialog_msg),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void menuRatesWritesAndGoesHome() throws Exception {
        ListActivity screen = open(R.id.textView2, ListActivity.class);
        Toolbar toolbar = screen.findViewById(R.id.toolbar);
        // The toolbar title is the category name that the click passed along.
        assertEquals(screen.getString(R.string.main_cat_2),
                ((TextView) screen.findViewById(R.id.toolbarTitle)).getText().toString());
        assertTrue(toolbar.getMenu().findItem(R.id.action_rate) != null);

        Intent rate = startedBy(screen, () -> shadowOf(screen).clickMenuItem(R.id.action_rate));
        // Rate opens the app's own market page.
        assertEquals("market://details?id=com.zaltenia.gharelu", rate.getDataString());

        // The feedback mail is wrapped in a chooser, so its fields are read from the inner intent.
        Intent mail = startedBy(screen, () -> shadowOf(screen).clickMenuItem(R.id.action_write))
                .getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(screen.getString(R.string.feedback_email), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals(screen.getString(R.string.feedback_title), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // Where no mail app answers, a toast says so; where no market app answers, rate opens the
        // store's web page, on either list screen.
        onlyABrowserAnswers();
        // Write now finds no mail app and toasts instead.
        shadowOf(screen).clickMenuItem(R.id.action_write);
        assertEquals(screen.getString(R.string.feedback_error_toast), ShadowToast.getTextOfLatestToast());
        assertEquals(PLAY_PAGE, startedBy(screen, () -> shadowOf(screen).clickMenuItem(R.id.action_rate)).getDataString());
        // ListActivity1 falls back to the web page in the same way.
        ListActivity1 other = open(R.id.textView1, ListActivity1.class);
        assertEquals(PLAY_PAGE, startedBy(other, () -> shadowOf(other).clickMenuItem(R.id.action_rate)).getDataString());

        // Home finishes the screen rather than starting another main screen.
        shadowOf(screen).clickMenuItem(android.R.id.home);
        assertTrue(screen.isFinishing());
    }
}
