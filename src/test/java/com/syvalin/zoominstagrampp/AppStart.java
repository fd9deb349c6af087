/*
 * Launches MainActivity under Robolectric after registering PicassoProvider, fills a RoboMenu
 * through onCreateOptionsMenu, and prints the search and picture URLs together with the screen's
 * first state. It asserts nothing. The URLs come from system properties that this class never
 * sets, so they print as null unless they were given on the command line.
 */
package com.syvalin.zoominstagrampp;

import android.view.Menu;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.PicassoProvider;
import com.syvalin.zoominstapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

/**
 * The start: Robolectric is the app's host here. This does the host's part, creating Picasso's
 * provider and launching MainActivity, then prints what it shows. Not part of the test run; the
 * README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() {
        // Registered before the activity starts, as AppHost does for the tests, so Picasso has a
        // context once the screen needs it.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.syvalin.zoominstapp.com.squareup.picasso");
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        Menu menu = new RoboMenu(activity);
        // The menu is filled by calling onCreateOptionsMenu directly. Without this, findItem below
        // gives null and getTitle throws.
        activity.onCreateOptionsMenu(menu);

        EditText search = activity.findViewById(R.id.search_user_editText);
        RecyclerView list = activity.findViewById(R.id.list_users);
        System.out.println("MainActivity is up, searching " + System.getProperty("search.url")
                + " and fetching pictures from " + System.getProperty("fullsize.url"));
        // The result count is the adapter's size before any search, which MainActivityTest expects
        // to be 0.
        System.out.println("search field focused: " + search.hasFocus() + "; results: "
                + list.getAdapter().getItemCount() + "; banner ad view: "
                + (activity.findViewById(R.id.mainBannerAdView) != null) + "; menu: "
                + menu.findItem(R.id.action_show_downloads).getTitle());
    }
}
