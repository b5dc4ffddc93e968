/*
 * Drives MainActivity under Robolectric against rows seeded through Db before the screen is built.
 * The tests cover the paged app list with its status colours, the group filter panel, free and
 * advanced search, the navigation drawer, the order in which back closes things, the rate-app
 * prompt and ads. Rows are read by inflating them straight from each ListView's adapter rather
 * than from laid-out children. After Db.pro() a test builds a new screen with start() and checks
 * the paid-user layout on that new instance, not on the one built before.
 */
package com.torvodor.slm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainListTest {

    @Before
    public void setUp() {
        Db.reset();
    }

    /**
     * setup() runs create, start, resume and makes the window visible, with no extras in the
     * intent, so the screen opens on the full list under the default title.
     */
    private MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static ListView list(MainActivity main, int id) {
        return main.findViewById(id);
    }

    /**
     * The view under id must be a TextView, or the cast throws.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Asks the adapter for the row at position with no recycled view. This gives the bound row
     * even for positions the ListView has not laid out.
     */
    private static View row(ListView listView, int position) {
        return listView.getAdapter().getView(position, null, listView);
    }

    @Test
    public void listShowsStatusPagesAndOpensEntry() {
        // Three dated entries plus 22 undated ones make 25 in all, more than one page.
        Db.app("a-expired", "A expired", "", C.getDate(-3));
        Db.app("b-expiring", "B expiring", "", C.getDate(10));
        Db.app("c-good", "C good", "", C.getDate(100));
        for (int i = 0; i < 22; i++) {
            Db.app("d" + i, String.format("D%02d", i), "", null);
        }
        MainActivity main = start();
        ListView apps = list(main, R.id.appsListView);
        // Only a first page of 20 is loaded at start, leaving 5 for later.
        assertEquals(20, apps.getAdapter().getCount());

        // The assertions rely on position 0 being the A entry, 1 the B entry, and 2 and 3 the C
        // entry and an undated one.
        View expired = row(apps, 0);
        assertEquals("A expired", text(expired, R.id.appName));
        assertEquals("1.0 Pro", text(expired, R.id.appVersion));
        assertEquals("Vendor A expired", text(expired, R.id.appVendorName));
        // An expired row is marked by its status text and by the status image's background colour.
        assertEquals("Expired", text(expired, R.id.appStatus));
        int red = main.getResources().getColor(R.color.status_expired);
        assertEquals(red, ((ColorDrawable) expired.findViewById(R.id.appStatusImage).getBackground()).getColor());
        View expiring = row(apps, 1);
        assertEquals("Expiring", text(expiring, R.id.appStatus));
        // An expiring row is checked through the status text colour instead of the image.
        assertEquals(main.getResources().getColor(R.color.status_expiring), ((TextView) expiring.findViewById(R.id.appStatus)).getCurrentTextColor());
        for (int position : new int[]{2, 3}) {
            View good = row(apps, position);
            // Good rows, dated or not, hide the status text while keeping its space (INVISIBLE,
            // not GONE) and colour the image with status_good.
            assertEquals(View.INVISIBLE, good.findViewById(R.id.appStatus).getVisibility());
            assertEquals(main.getResources().getColor(R.color.status_good), ((ColorDrawable) good.findViewById(R.id.appStatusImage).getBackground()).getColor());
        }

        // Scrolled to its end, the list loads the rest
        apps.setSelection(19);
        // The layout pass applies the selection, and idling the main looper runs the work it
        // posted. After that the count moves from 20 to 25.
        apps.layout(0, 0, apps.getWidth(), apps.getHeight());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(25, apps.getAdapter().getCount());

        // Position 1 is the expiring entry, so the started ViewAppActivity carries its ID in the
        // appID extra.
        apps.performItemClick(null, 1, 0);
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(ViewAppActivity.class.getName(), view.getComponent().getClassName());
        assertEquals("b-expiring", view.getStringExtra("appID"));
    }

    @Test
    public void groupMenuFiltersListAndSetsTitle() {
        Db.group("g-work", "Work", 1, 1);
        Db.group("g-home", "Home", 0, 0);
        Db.app("a1", "In work", "g-work", null);
        Db.app("a2", "No group", "", null);
        MainActivity main = start();
        View panel = main.findViewById(R.id.groupMenuLayout);
        // The group panel starts hidden, and the group menu item shows it.
        assertEquals(View.GONE, panel.getVisibility());
        main.onOptionsItemSelected(new RoboMenuItem(R.id.menu_main_view_group));
        assertEquals(View.VISIBLE, panel.getVisibility());

        ListView groups = list(main, R.id.groupListView);
        // Three rows: an All apps row at position 0, then the two groups, Home before Work.
        assertEquals(3, groups.getAdapter().getCount());
        assertEquals("All apps", text(row(groups, 0), R.id.groupName));
        // All apps counts both entries, grouped or not, while Work counts only a1.
        assertEquals("2", text(row(groups, 0), R.id.groupNoOfApps));
        assertEquals("Home", text(row(groups, 1), R.id.groupName));
        assertEquals("Work", text(row(groups, 2), R.id.groupName));
        assertEquals("1", text(row(groups, 2), R.id.groupNoOfApps));

        // Choosing a group hides the panel, puts the group's name in the title and narrows the
        // list to that group's entries.
        groups.performItemClick(null, 2, 0);
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals("Work", main.getSupportActionBar().getTitle().toString());
        ListAdapter apps = list(main, R.id.appsListView).getAdapter();
        assertEquals(1, apps.getCount());
        assertEquals("In work", text(row(list(main, R.id.appsListView), 0), R.id.appName));

        // Choosing All apps brings back the app title and both entries.
        groups.performItemClick(null, 0, 0);
        assertEquals("Software License Manager", main.getSupportActionBar().getTitle().toString());
        assertEquals(2, list(main, R.id.appsListView).getAdapter().getCount());
    }

    /**
     * Searches by filling the box and clicking the search button.
     */
    private static void search(MainActivity main, String keyword) {
        AutoCompleteTextView box = main.findViewById(R.id.searchBox);
        box.setText(keyword);
        main.findViewById(R.id.searchButton).performClick();
    }

    @Test
    public void freeSearchMatchesNamesAndKeepsHistory() {
        Db.app("a1", "Alpha", "", null, "app_vendor", "Zeta Corp");
        Db.app("a2", "Zeta Tool", "", null);
        MainActivity main = start();
        // An empty keyword leaves both entries listed and adds no history row.
        search(main, "");
        assertEquals(2, list(main, R.id.appsListView).getAdapter().getCount());
        assertEquals(0, Db.count("tbl_search"));

        // Free search matches names only. a1 would match only through its vendor and is left out,
        // so one entry remains.
        search(main, "zeta");
        assertEquals("Search 'zeta'", main.getSupportActionBar().getTitle().toString());
        assertEquals(1, list(main, R.id.appsListView).getAdapter().getCount());
        // The keyword is stored as typed and comes back as the first suggestion in the box's
        // adapter.
        assertEquals("zeta", Db.string("SELECT search_keyword FROM tbl_search"));
        ListAdapter suggestions = ((AutoCompleteTextView) main.findViewById(R.id.searchBox)).getAdapter();
        assertEquals("zeta", suggestions.getItem(0));
    }

    @Test
    public void proSearchMatchesOtherColumnsAndEnterKeySearches() {
        Db.app("a1", "Alpha", "", null, "app_vendor", "Zeta Corp");
        Db.app("a2", "Zeta Tool", "", null);
        Db.app("a3", "Beta", "", null, "app_serial_number_3", "ZETA-123");
        Db.app("a4", "Gamma", "", null, "app_comments", "bought for zeta");
        Db.app("a5", "Delta", "", null);
        Db.pro();
        MainActivity main = start();
        // Once Db.pro() has run, the search mode line names advanced search over all fields.
        assertEquals("Advanced search: all fields", ((TextView) main.findViewById(R.id.searchModeText)).getText().toString());
        AutoCompleteTextView box = main.findViewById(R.id.searchBox);
        box.setText("zeta");
        // The Enter key release alone runs the search. Alpha matches by vendor, Zeta Tool by name
        // and Gamma by comments; Beta and Delta do not match, which gives 3.
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        // Serial numbers are not among the searched columns
        assertEquals(3, list(main, R.id.appsListView).getAdapter().getCount());
    }

    @Test
    public void drawerOpensEachScreen() {
        MainActivity main = start();
        ListView nav = list(main, R.id.navListView);
        // Free users get seven drawer rows, and positions 2 and 6 both lead to GoPremiumActivity.
        assertEquals(7, nav.getAdapter().getCount());
        Class<?>[] screens = {ManageGroupsActivity.class, AlertsActivity.class, GoPremiumActivity.class,
                SecurityActivity.class, SettingsActivity.class, AboutActivity.class, GoPremiumActivity.class};
        for (int i = 0; i < screens.length; i++) {
            nav.performItemClick(null, i, 0);
            // getNextStartedActivity removes the intent it returns, so every click is checked
            // against its own started screen.
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }

        // Position 5 is About, and its version line reads Version 1.0.
        nav.performItemClick(null, 5, 0);
        AboutActivity about = Ui.follow(main, AboutActivity.class);
        assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.aboutVersion)).getText().toString());

        Db.pro();
        main = start();
        nav = list(main, R.id.navListView);
        // With premium the drawer has six rows, and position 2 opens BackupActivity where free
        // users get GoPremiumActivity.
        assertEquals(6, nav.getAdapter().getCount());
        nav.performItemClick(null, 2, 0);
        assertEquals(BackupActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** The drawer slides on while it is drawn: frames are drawn here as a screen would. */
    private static void settle(View drawer) {
        // 60 frames of 16 ms move the looper clock on by 960 ms. Calling computeScroll after each
        // frame lets the drawer's scroller advance so its open or closed state settles.
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
    }

    @Test
    public void menuKeyTogglesDrawerAndBackClosesPanelsFirst() {
        MainActivity main = start();
        android.support.v4.widget.DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        View navView = main.findViewById(R.id.navView);
        // The menu key release opens the drawer. Both the DrawerLayout and the activity's
        // drawerOpen field are checked, so the two must agree.
        main.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(navView));
        assertTrue(main.drawerOpen);

        // Back closes an open drawer before doing anything else.
        main.onBackPressed();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(navView));
        assertFalse(main.drawerOpen);

        // With the group panel open, back hides it and the activity stays open; only the next back
        // finishes it.
        main.onOptionsItemSelected(new RoboMenuItem(R.id.menu_main_view_group));
        main.onBackPressed();
        assertEquals(View.GONE, main.findViewById(R.id.groupMenuLayout).getVisibility());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void rateAppPanelShowsEveryNinthStart() {
        // With the counter seeded at 8, the first start leaves the panel hidden and the start
        // after it shows the panel.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt("pref_key_rate_app", 8).commit();
        MainActivity main = start();
        // Two seconds of looper time run any delayed work before the panel is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        View panel = main.findViewById(R.id.rateAppLayout);
        assertEquals(View.GONE, panel.getVisibility());

        main = start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        panel = main.findViewById(R.id.rateAppLayout);
        assertEquals(View.VISIBLE, panel.getVisibility());
        // The No button hides the panel.
        main.findViewById(R.id.rateAppNoButton).performClick();
        assertEquals(View.GONE, panel.getVisibility());

        // Seeded at 18, the Yes button opens the store page for the package as a market URI, hides
        // the panel and sets the counter to -1.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt("pref_key_rate_app", 18).commit();
        main = start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        main.findViewById(R.id.rateAppYesButton).performClick();
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("market://details?id=com.torvodor.slm", store.getDataString());
        assertEquals(View.GONE, main.findViewById(R.id.rateAppLayout).getVisibility());
        assertEquals(-1, PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getInt("pref_key_rate_app", 0));
    }

    @Test
    public void adsShowForFreeUsersOnly() {
        MainActivity main = start();
        // Free users get the ad layout with an AdView inside it.
        assertEquals(View.VISIBLE, main.findViewById(R.id.adLayout).getVisibility());
        assertTrue(main.findViewById(R.id.adView) instanceof com.google.android.gms.ads.AdView);

        Db.pro();
        main = start();
        // With premium the ad layout is gone and the adView field stays null.
        assertEquals(View.GONE, main.findViewById(R.id.adLayout).getVisibility());
        assertNull(main.adView);
    }
}
