/*
 * Drives MainActivity's search against the ReplacementServer. Text typed into the field sends
 * requests whose answers fill the RecyclerView. The tests check the four-character minimum, the
 * search action that skips it, escaped names being decoded, a row tap starting ImageViewActivity,
 * and that bad answers leave the list alone. Answered searches are counted through log lines
 * tagged UserSearchFragment. Rows are read after usernameAt measures and lays out the list at
 * 480×800.
 */
package com.syvalin.zoominstagrampp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.NetworkDispatcher;
import com.syvalin.zoominstapp.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity activity;
    private EditText search;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        AppHost.setUp();
        activity = Robolectric.setupActivity(MainActivity.class);
        search = activity.findViewById(R.id.search_user_editText);
        list = activity.findViewById(R.id.list_users);
    }

    /**
     * Each answered search, failed or not, is taken to log once under UserSearchFragment, so count
     * is the number of answers so far.
     */
    private void waitForAnswers(int count) throws InterruptedException {
        AppHost.idleUntil(() -> ShadowLog.getLogsForTag("UserSearchFragment").size() >= count);
    }

    /**
     * Only rows that fit in the 800-pixel height become children. getChildAt gives null for any
     * other row, and this throws.
     */
    private String usernameAt(int row) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return ((TextView) list.getChildAt(row).findViewById(R.id.item_user_name)).getText().toString();
    }

    @Test
    public void startsWithFocusedSearchEmptyListAdAndSavedPhotosMenu() {
        assertTrue(search.hasFocus());
        assertEquals(0, list.getAdapter().getItemCount());
        assertNotNull(activity.findViewById(R.id.mainBannerAdView));

        RoboMenu menu = new RoboMenu(activity);
        assertTrue(activity.onCreateOptionsMenu(menu));
        MenuItem item = menu.findItem(R.id.action_show_downloads);
        assertTrue(activity.onOptionsItemSelected(item));
        assertEquals(SavedPhotosActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void typingFourCharactersListsMatchingProfilesWithAvatars() throws Exception {
        // Four characters start a search. The server matches sunn against usernames and full names
        // without case, which here gives only sunny_days.
        search.setText("sunn");
        AppHost.idleUntil(() -> list.getAdapter().getItemCount() > 0);

        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("sunny_days", usernameAt(0));
        View row = list.getChildAt(0);
        assertEquals("Sunny Day", ((TextView) row.findViewById(R.id.item_full_name)).getText().toString());
        ImageView avatar = row.findViewById(R.id.item_user_image_view);
        // The avatar comes separately through Picasso from the server's /images/avatar/ URL, so it
        // needs its own wait.
        AppHost.idleUntil(() -> avatar.getDrawable() != null);

        // Quotes and non-ASCII letters arrive escaped.
        search.setText("jose_");
        // Waits for the first username to change rather than for the count, since the list already
        // has one row from the previous search.
        AppHost.idleUntil(() -> "jose_rocky".equals(usernameAt(0)));
        // The server escapes é, ñ and the quotes inside a JSON string that is itself quoted. The
        // app must undo both levels to show these characters.
        assertEquals("Jos\u00e9 \"Rocky\" Pe\u00f1a",
                ((TextView) list.getChildAt(0).findViewById(R.id.item_full_name)).getText().toString());
    }

    @Test
    public void tappingARowOpensImageViewWithThatUser() throws Exception {
        search.setText("mountain");
        AppHost.idleUntil(() -> list.getAdapter().getItemCount() > 0);
        // Called only for its measure and layout, so that row 0 exists as a child to click.
        usernameAt(0);

        list.getChildAt(0).performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageViewActivity.class.getName(), started.getComponent().getClassName());
        // The user travels as a Serializable extra under intent_extra_user, the same key that
        // ImageViewActivityTest sends.
        assertEquals("mountain_mike", ((InstaUser) started.getSerializableExtra("intent_extra_user")).getUsername());
    }

    @Test
    public void shortTextSendsNothingButTheSearchActionSearchesAtOnce() throws Exception {
        search.setText("sun");
        // The real sleep lets any delayed send fire. idleUntil(() -> true) then runs one 20 ms
        // round of main-looper work before the check that nothing was logged.
        Thread.sleep(300);
        AppHost.idleUntil(() -> true);
        assertEquals(0, ShadowLog.getLogsForTag("UserSearchFragment").size());
        assertEquals(0, list.getAdapter().getItemCount());

        // The search action searches despite the three-character text, and sun matches two of the
        // server's users.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppHost.idleUntil(() -> list.getAdapter().getItemCount() == 2);
    }

    @Test
    public void failedRequestOrUnexpectedBodyLeavesTheListAsItWas() throws Exception {
        // sunse matches only sunset_lover. The later bad answers must leave this list untouched.
        search.setText("sunse");
        waitForAnswers(1);
        assertEquals("sunset_lover", usernameAt(0));
        long dispatchers = networkDispatchers();

        // An answer that is not the quoted JSON: the full-size page of a user.
        System.setProperty("search.url", AppHost.base + "/instadp_fullsize/?id=");
        // The server answers sunny_days with a 200 HTML page, so the body arrives but does not
        // parse as the expected JSON.
        search.setText("sunny_days");
        waitForAnswers(2);
        // A failed request.
        System.setProperty("search.url", AppHost.base + "/api/missing/");
        // No handler is registered for /api/missing/, so HttpServer answers 404 and the request
        // fails.
        search.setText("mountain_mike");
        waitForAnswers(3);

        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("sunset_lover", usernameAt(0));
        // Each search goes through the same request queue.
        assertEquals(dispatchers, networkDispatchers());
    }

    /**
     * Counts live Volley NetworkDispatcher threads. Each new RequestQueue would start more of them
     * and raise this count.
     */
    private static long networkDispatchers() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }
}
