/*
 * Robolectric tests of the alerts screen, the daily alarm for pro users, the search history
 * settings, and the notification the alarm produces. Every test starts from Db.reset, so static
 * flags and the shared database handle do not carry over. Data is written straight to the tables
 * with Db, screens are reached through the navigation list as a user would reach them, and the Ui
 * helpers follow started activities and answer dialogs.
 */
package com.torvodor.slm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class AlertsTest {

    @Before
    public void setUp() {
        Db.reset();
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    private static void setting(String key, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean(key, value).commit();
    }

    private static String tabTitle(TabHost tabs, int tab) {
        return ((TextView) tabs.getTabWidget().getChildAt(tab).findViewById(android.R.id.title)).getText().toString();
    }

    @Test
    public void alertsScreenSplitsExpiredAndExpiring() {
        // Dates are offsets in days from today. The two past dates count as expired and the date
        // 10 days ahead counts as expiring, while 100 days ahead and no date fall in neither tab.
        Db.app("a1", "Old", "", C.getDate(-5));
        Db.app("a2", "Older", "", C.getDate(-400));
        Db.app("a3", "Soon", "", C.getDate(10));
        Db.app("a4", "Later", "", C.getDate(100));
        Db.app("a5", "Never", "", null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ListView) main.findViewById(R.id.navListView)).performItemClick(null, 1, 0);
        AlertsActivity alerts = Ui.follow(main, AlertsActivity.class);
        TabHost tabs = alerts.findViewById(R.id.alertsTabs);
        // Each tab title carries its count in brackets.
        assertEquals("Expired (2)", tabTitle(tabs, 0));
        assertEquals("Expiring (1)", tabTitle(tabs, 1));
        tabs.setCurrentTab(1);
        // The expiring list sits on the second tab, which was just selected.
        ListView expiring = alerts.findViewById(R.id.appsList2);
        assertEquals("Soon", ((TextView) expiring.getAdapter().getView(0, null, expiring).findViewById(R.id.appName)).getText().toString());

        expiring.performItemClick(null, 0, 0);
        ViewAppActivity view = Ui.follow(alerts, ViewAppActivity.class);
        assertEquals("Soon", ((TextView) view.findViewById(R.id.appName)).getText().toString());
        // Deleting from the opened entry and then returning must refresh the alerts counts, and
        // the alerts screen then passes RESULT_OK back to its own caller.
        view.onOptionsItemSelected(new RoboMenuItem(R.id.menu_view_app_delete));
        Ui.press(Ui.dialog(), DialogInterface.BUTTON_POSITIVE);
        Ui.back(alerts, view);
        assertEquals("Expiring (0)", tabTitle(tabs, 1));
        assertEquals(Activity.RESULT_OK, shadowOf(alerts).getResultCode());
    }

    @Test
    public void proUserGetsOneDailyAlarmThatSettingCancels() {
        AlarmManager alarms = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
        Robolectric.buildActivity(MainActivity.class).setup();
        // A free user gets no alarm.
        assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());

        Db.pro();
        Robolectric.buildActivity(MainActivity.class).setup();
        Robolectric.buildActivity(MainActivity.class).setup();
        // After Db.pro, two MainActivity starts still leave only one scheduled alarm, so repeated
        // starts do not add a second one.
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getScheduledAlarms().get(0);
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        // The trigger time is checked by field, hour 0 and second 5 of the local clock; the minute
        // is not checked.
        assertEquals(0, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(5, at.get(Calendar.SECOND));
        // The pending intent targets AlertReceiver.
        assertEquals(AlertReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ListView) main.findViewById(R.id.navListView)).performItemClick(null, 4, 0);
        SettingsActivity settings = Ui.follow(main, SettingsActivity.class);
        // The preference is written directly. Leaving settings then hands its result back to
        // MainActivity, which must cancel the alarm.
        setting(PrefData.PREF_ENABLE_DAILY_ALERTS, false);
        settings.onBackPressed();
        Ui.back(main, settings);
        assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());

        setting(PrefData.PREF_ENABLE_DAILY_ALERTS, true);
        // Turning the setting back on takes effect at the next MainActivity start.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
    }

    @Test
    public void settingsStopAndClearSearchHistory() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AutoCompleteTextView searchBox = main.findViewById(R.id.searchBox);
        searchBox.setText("zeta");
        main.findViewById(R.id.searchButton).performClick();
        // With saving on, one search adds its term to the box's suggestion adapter.
        assertEquals(1, searchBox.getAdapter().getCount());

        ((ListView) main.findViewById(R.id.navListView)).performItemClick(null, 4, 0);
        SettingsActivity settings = Ui.follow(main, SettingsActivity.class);
        // Idling the main looper lets the fragment transaction commit, so the preference list
        // exists.
        shadowOf(Looper.getMainLooper()).idle();
        ListView preferences = settings.getFragmentManager().findFragmentById(android.R.id.content).getView().findViewById(android.R.id.list);
        // Position 1 is the clear-history entry, and position 0, clicked next, turns saving of
        // history off.
        preferences.performItemClick(null, 1, 0);
        assertEquals(0, Db.count("tbl_search"));
        assertEquals("Search history cleared.", ShadowToast.getTextOfLatestToast());
        preferences.performItemClick(null, 0, 0);
        assertEquals(false, PreferenceManager.getDefaultSharedPreferences(app()).getBoolean(PrefData.PREF_SAVE_SEARCH_HISTORY, true));
        settings.onBackPressed();
        Ui.back(main, settings);
        // With saving off, MainActivity drops the suggestion adapter, and later searches write
        // nothing to tbl_search.
        assertNull(searchBox.getAdapter());

        searchBox.setText("beta");
        main.findViewById(R.id.searchButton).performClick();
        assertEquals(0, Db.count("tbl_search"));
    }

    /** The alarm fires: the receiver starts the service, which posts its notification. */
    private static Notification fire() {
        new AlertReceiver().onReceive(app(), new Intent());
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(AlertService.class.getName(), service.getComponent().getClassName());
        // Flags 0 and start id 1 run the service once, as the system would after a start request.
        Robolectric.buildService(AlertService.class, service).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification id 0 is read, and null means the service posted nothing.
        return shadowOf(manager).getNotification(0);
    }

    @Test
    public void dailyAlertNotifiesCountsPerSettings() {
        // With no entries, nothing is posted.
        assertNull(fire());

        Db.app("a1", "Soon", "", C.getDate(10));
        setting(PrefData.PREF_EXPIRED_LICENSE_ALERT_ONLY, true);
        // With only expiring entries and the expired-only setting on, nothing is posted either.
        assertNull(fire());
        setting(PrefData.PREF_EXPIRED_LICENSE_ALERT_ONLY, false);
        Notification notification = fire();
        assertEquals("Software License Manager", shadowOf(notification).getContentTitle().toString());
        assertEquals("1 license(s) expiring soon.", shadowOf(notification).getContentText().toString());
        // A sound is set while silent alerts are off, and it is dropped once they are on.
        assertTrue(notification.sound != null);
        assertEquals(LaunchActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        Db.app("a2", "Old", "", C.getDate(-3));
        Db.app("a3", "Older", "", C.getDate(-30));
        setting(PrefData.PREF_ENABLE_SILENT_ALERTS, true);
        notification = fire();
        // With both counts above zero the text joins them; with expired-only on, the expiring
        // count is left out.
        assertEquals("1 license(s) expiring soon and 2 expired.", shadowOf(notification).getContentText().toString());
        assertNull(notification.sound);
        setting(PrefData.PREF_EXPIRED_LICENSE_ALERT_ONLY, true);
        assertEquals("2 license(s) expired.", shadowOf(fire()).getContentText().toString());
    }
}
