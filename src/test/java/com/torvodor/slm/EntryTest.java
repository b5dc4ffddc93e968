/*
 * Tests adding, editing, cloning, viewing and deleting an entry end to end through the real
 * screens, with rows set up and checked in tbl_apps and tbl_groups through Db. Small helpers type
 * into a field, read what a field shows, read one column of an app row, and pick a date through
 * the date dialog. Most flows start from MainActivity or ViewAppActivity, follow the started form
 * with Ui.follow, and hand results back with Ui.back so the caller's refresh runs.
 */
package com.torvodor.slm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EntryTest {

    @Before
    public void setUp() {
        Db.reset();
    }

    /**
     * setText runs the field's text watchers, so a formatted field such as the phone number
     * changes as it would when typed.
     */
    private static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    private static String shown(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String column(String column, String appId) {
        // The app id is bound as an argument, while the column name is joined into the SQL.
        return Db.string("SELECT " + column + " FROM tbl_apps WHERE app_id = ?", appId);
    }

    /**
     * The month is zero-based as in DatePickerDialog, so 0 is January and 11 is December.
     */
    private static void pickDate(AddEditAppActivity form, int button, int year, int month, int day) {
        form.findViewById(button).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets work queued by the click run before the field is read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void addSavesEveryFieldAndRaisesGroupCount() {
        Db.group("g1", "Work", 0, 0);
        // The saved last group makes the new form preselect Work.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("pref_last_group_id", "g1").commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.floatingActionButtonLayout).performClick();
        AddEditAppActivity form = Ui.follow(main, AddEditAppActivity.class);
        assertEquals("New entry", form.getSupportActionBar().getTitle().toString());
        assertEquals("Work", ((Spinner) form.findViewById(R.id.selectGroupSpinner)).getSelectedItem());
        // The version-type box offers 8 suggestions.
        assertEquals(8, ((AutoCompleteTextView) form.findViewById(R.id.appVersionType)).getAdapter().getCount());

        type(form, R.id.appName, "Office");
        type(form, R.id.appVersion, "2019");
        type(form, R.id.appVersionType, "Professional");
        type(form, R.id.vendorPhone, "2125551234");
        // Ten digits are shown as (212) 555-1234 and are stored in that form as well.
        assertEquals("(212) 555-1234", shown(form, R.id.vendorPhone));
        type(form, R.id.orderNumber, "ORD-1");
        type(form, R.id.productID, "PID-9");
        type(form, R.id.serialNumber10, "SN-10");
        pickDate(form, R.id.purchaseDateImage, 2024, 0, 5);
        pickDate(form, R.id.expirationDateImage, 2030, 11, 31);
        // The form shows long dates, while the table stores them as yyyy-MM-dd 00:00:00.
        assertEquals("January 5, 2024", shown(form, R.id.purchaseDate));
        assertEquals("December 31, 2030", shown(form, R.id.expirationDate));
        form.onOptionsItemSelected(new RoboMenuItem(R.id.menu_add_edit_save));
        assertTrue(form.isFinishing());
        Ui.back(main, form);

        String id = Db.string("SELECT app_id FROM tbl_apps");
        assertEquals("g1", column("app_group_id", id));
        assertEquals("Professional", column("app_version_type", id));
        assertEquals("(212) 555-1234", column("app_vendor_phone", id));
        assertEquals("ORD-1", column("app_order_number", id));
        assertEquals("PID-9", column("app_product_id", id));
        assertEquals("SN-10", column("app_serial_number_10", id));
        assertEquals("2024-01-05 00:00:00", column("app_purchased_date", id));
        assertEquals("2030-12-31 00:00:00", column("app_expiration_date", id));
        // Saving into g1 raised its entry count from 0 to 1.
        assertEquals("1", Db.string("SELECT no_of_apps FROM tbl_groups"));
        assertEquals("g1", PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("pref_last_group_id", ""));
        ListView apps = main.findViewById(R.id.appsListView);
        // Back in MainActivity, the list already holds the new entry.
        assertEquals(1, apps.getAdapter().getCount());
    }

    @Test
    public void emptyNameShowsDialogAndFirstTab() {
        // An empty groupID extra opens the form with no group.
        AddEditAppActivity form = Robolectric.buildActivity(AddEditAppActivity.class, new Intent().putExtra("groupID", "")).setup().get();
        TabHost tabs = form.findViewById(R.id.searchTabs);
        // Starting on the fourth tab shows that the failed save jumps back to the first tab, where
        // the name field is.
        tabs.setCurrentTab(3);
        form.onOptionsItemSelected(new RoboMenuItem(R.id.menu_add_edit_save));
        assertEquals("Please enter the application name.", Ui.message(Ui.dialog()));
        Ui.press(Ui.dialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, tabs.getCurrentTab());
        assertFalse(form.isFinishing());
        assertEquals(0, Db.count("tbl_apps"));

        form.onOptionsItemSelected(new RoboMenuItem(R.id.menu_add_edit_cancel));
        assertTrue(form.isFinishing());
        // Cancel finishes with RESULT_CANCELED and writes nothing.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(form).getResultCode());
    }

    private ViewAppActivity view(String appId) {
        return Robolectric.buildActivity(ViewAppActivity.class, new Intent().putExtra("appID", appId)).setup().get();
    }

    @Test
    public void editLoadsFieldsAndMovesGroupCounts() {
        Db.group("g1", "A", 0, 1);
        Db.group("g2", "B", 0, 0);
        // The stored purchase date is shown in the edit form as February 03 2020, a different
        // pattern from the one the add form shows after picking.
        Db.app("a1", "Paint", "g1", null, "app_vendor_email", "sales@paint.test", "app_hash_code", "H1", "app_purchased_date", "2020-02-03 00:00:00");
        ViewAppActivity view = view("a1");
        view.onOptionsItemSelected(new RoboMenuItem(R.id.menu_view_app_edit));
        AddEditAppActivity form = Ui.follow(view, AddEditAppActivity.class);
        assertEquals("Edit entry", form.getSupportActionBar().getTitle().toString());
        assertEquals("Paint", shown(form, R.id.appName));
        assertEquals("sales@paint.test", shown(form, R.id.vendorEmail));
        assertEquals("H1", shown(form, R.id.hashCode));
        assertEquals("February 03 2020", shown(form, R.id.purchaseDate));
        assertEquals("A", ((Spinner) form.findViewById(R.id.selectGroupSpinner)).getSelectedItem());

        type(form, R.id.appName, "Paint Pro");
        ((Spinner) form.findViewById(R.id.selectGroupSpinner)).setSelection(2);
        form.onOptionsItemSelected(new RoboMenuItem(R.id.menu_add_edit_save));
        Ui.back(view, form);
        assertEquals(1, Db.count("tbl_apps"));
        assertEquals("Paint Pro", column("app_name", "a1"));
        assertEquals("g2", column("app_group_id", "a1"));
        // The untouched purchase date survives the save unchanged.
        assertEquals("2020-02-03 00:00:00", column("app_purchased_date", "a1"));
        // Moving the entry lowers g1's count to 0 and raises g2's count to 1.
        assertEquals("0", Db.string("SELECT no_of_apps FROM tbl_groups WHERE group_id = 'g1'"));
        assertEquals("1", Db.string("SELECT no_of_apps FROM tbl_groups WHERE group_id = 'g2'"));
        // The view screen reloads after the edit and reports RESULT_OK to its caller.
        assertEquals("Paint Pro", shown(view, R.id.appName));
        assertEquals(Activity.RESULT_OK, shadowOf(view).getResultCode());
    }

    @Test
    public void cloneCopiesTickedBlocksIntoNewRow() {
        // Four different fields are seeded so the clone can be checked block by block.
        Db.app("a1", "Paint", "", null, "app_vendor_email", "sales@paint.test", "app_order_number", "ORD",
                "app_activation_code", "ACT", "app_serial_number_1", "SN-1");
        ViewAppActivity view = view("a1");
        view.onOptionsItemSelected(new RoboMenuItem(R.id.menu_view_app_clone));
        assertEquals(View.VISIBLE, view.findViewById(R.id.cloneMenuLayout).getVisibility());
        ((CheckBox) view.findViewById(R.id.cloneOption1)).setChecked(true);
        ((CheckBox) view.findViewById(R.id.cloneOption4)).setChecked(true);
        view.findViewById(R.id.cloneButton).performClick();
        assertEquals(View.GONE, view.findViewById(R.id.cloneMenuLayout).getVisibility());

        AddEditAppActivity form = Ui.follow(view, AddEditAppActivity.class);
        assertEquals("Paint", shown(form, R.id.appName));
        assertEquals("sales@paint.test", shown(form, R.id.vendorEmail));
        assertEquals("", shown(form, R.id.orderNumber));
        assertEquals("", shown(form, R.id.activationCode));
        assertEquals("SN-1", shown(form, R.id.serialNumber1));
        form.onOptionsItemSelected(new RoboMenuItem(R.id.menu_add_edit_save));

        // Saving the clone adds a row with a new id and leaves the source row's order number as it
        // was.
        assertEquals(2, Db.count("tbl_apps"));
        String copy = Db.string("SELECT app_id FROM tbl_apps WHERE app_id <> 'a1'");
        assertEquals("sales@paint.test", column("app_vendor_email", copy));
        assertEquals("", column("app_order_number", copy));
        assertEquals("SN-1", column("app_serial_number_1", copy));
        assertEquals("ORD", column("app_order_number", "a1"));
    }

    @Test
    public void viewHidesEmptyFieldsAndStartsVendorActions() {
        Db.app("a1", "Paint", "", null, "app_vendor_email", "sales@paint.test", "app_vendor_url", "paint.test",
                "app_vendor_phone", "555-0100", "app_vendor_address", "1 Main St\nSpringfield", "app_serial_number_2", "SN-2");
        ViewAppActivity view = view("a1");
        assertEquals("1.0 Pro", shown(view, R.id.appVersion));
        assertEquals("http://paint.test", shown(view, R.id.vendorURL));
        // An empty field is hidden along with its icon, its label and its copy and share buttons.
        assertEquals(View.GONE, view.findViewById(R.id.vendorFax).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.vendorFaxIcon).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.orderNumberText).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.orderNumber).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.serialNumber1Copy).getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.serialNumber2Share).getVisibility());

        view.findViewById(R.id.vendorEmailIcon).performClick();
        // The email action is wrapped in a chooser, so the real intent sits in EXTRA_INTENT.
        Intent email = shadowOf(view).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("sales@paint.test", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        view.findViewById(R.id.vendorURLIcon).performClick();
        assertEquals("http://paint.test", shadowOf(view).getNextStartedActivity().getDataString());
        view.findViewById(R.id.vendorPhoneIcon).performClick();
        Intent dial = shadowOf(view).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:555-0100", dial.getDataString());
        view.findViewById(R.id.vendorAddressIcon).performClick();
        // For the map link, the address's line break becomes a space and the spaces become + in
        // the query.
        assertEquals("http://maps.google.com/maps?q=1+Main+St+Springfield", shadowOf(view).getNextStartedActivity().getDataString());

        view.findViewById(R.id.serialNumber2Copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) view.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copy puts the serial number on the clipboard and confirms with a toast.
        assertEquals("SN-2", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Copied to clipboard", ShadowToast.getTextOfLatestToast());
        view.findViewById(R.id.serialNumber2Share).performClick();
        Intent share = shadowOf(view).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // Share sends the name, version and type on the first line and the serial number on the
        // second.
        assertEquals("Paint 1.0 Pro\nSN-2", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void deleteAsksThenRemovesAndLowersGroupCount() {
        Db.group("g1", "A", 0, 1);
        Db.app("a1", "Paint", "g1", null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ListView) main.findViewById(R.id.appsListView)).performItemClick(null, 0, 0);
        ViewAppActivity view = Ui.follow(main, ViewAppActivity.class);

        view.onOptionsItemSelected(new RoboMenuItem(R.id.menu_view_app_delete));
        assertEquals("Delete this entry?", Ui.message(Ui.dialog()));
        // The negative button keeps both the entry and the screen.
        Ui.press(Ui.dialog(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, Db.count("tbl_apps"));
        assertFalse(view.isFinishing());

        view.onOptionsItemSelected(new RoboMenuItem(R.id.menu_view_app_delete));
        Ui.press(Ui.dialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(view.isFinishing());
        assertEquals(0, Db.count("tbl_apps"));
        // Deleting lowers g1's count back to 0.
        assertEquals("0", Db.string("SELECT no_of_apps FROM tbl_groups"));
        Ui.back(main, view);
        // MainActivity refreshes its list once the view screen closes.
        assertEquals(0, ((ListView) main.findViewById(R.id.appsListView)).getAdapter().getCount());
    }
}
