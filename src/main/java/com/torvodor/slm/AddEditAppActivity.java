/*
 * Presents a four-tab form for creating, editing or cloning one row of tbl_apps. onCreate opens a
 * writable database and fills the group spinner from tbl_groups, with a leading "no group" entry
 * whose id is the empty string. It then either copies an existing row into the form (edit, or a
 * clone limited to the sections chosen by the cloneSet1 to cloneSet4 extras) or preselects a group
 * for a new entry. The date pickers update both the shown label and the raw
 * purchaseDate/expirationDate fields, which saveApp writes along with every form field as an
 * UPDATE or INSERT, keeping each group's no_of_apps count in step. The static DBHelper.SQL_QUERY
 * string is reused as scratch for every statement, and db and dbhelper are handed to C.cleanUpDB
 * on every exit path.
 */
package com.torvodor.slm;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import com.torvodor.slm.libs.AnimatedTabHostListener;

import java.util.ArrayList;
import java.util.Calendar;

public class AddEditAppActivity extends AppCompatActivity {

	// DataBase Variables
	SQLiteDatabase db;
	/**
	 * The database is opened once in onCreate and held for the whole life of the activity; every
	 * query and write below runs on it from the main thread.
	 */
	DBHelper dbhelper;

	// Variables
	TabHost   tabHost;
	/**
	 * Spinner positions line up one to one with groupIdData and groupNamesData, so a selected
	 * position is used directly as an index into groupIdData.
	 */
	Spinner   selectGroupSpinner;
	/**
	 * Parallel lists: index 0 holds "" and the "no group" label, and each later index holds one
	 * tbl_groups row in group_name order. Both lists must grow together or spinner positions stop
	 * matching ids.
	 */
	ArrayList<String> groupIdData      = new ArrayList<String>();
	ArrayList<String> groupNamesData   = new ArrayList<String>();

	/**
	 * Id of the row being edited, or of the source row when cloning; saveApp overwrites it with a
	 * fresh id before an INSERT.
	 */
	String    appID;
	String    groupID;
	/**
	 * Group stored in the row when it was loaded; saveApp compares it with the chosen group to
	 * decide whether the counts must move.
	 */
	String    currentGroupID;

	/**
	 * A clone starts with editMode false and cloneApp true; cloneApp only steers what is loaded,
	 * while editMode alone picks UPDATE over INSERT in saveApp.
	 */
	boolean   editMode = false;
	boolean   cloneApp = false;

	/**
	 * Pattern used only for the visible date labels; the stored date strings follow the yyyy-MM-dd
	 * HH:mm:ss pattern instead.
	 */
	final String dateFormat = "MMMM d, yyyy";
	/**
	 * An empty string means no date has been set, which makes the label show its placeholder text
	 * and writes an empty value on save.
	 */
	String    purchaseDate  = "";
	String    expirationDate = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_edit_app);

		dbhelper = new DBHelper(this);
		db = dbhelper.getWritableDatabase();

		Intent intent = getIntent();
		// If both extras are present, the clone id wins at the appID lookup, and editMode is
		// cleared again once the row is loaded.
		if (intent.hasExtra("appID")) { editMode = true; }
		if (intent.hasExtra("cloneAppID")) { cloneApp = true; }

		ActionBar actionBar = getSupportActionBar();
		if(actionBar != null) {
			// For a clone, editMode is still false here, so the title reads as a new entry.
			actionBar.setTitle(editMode ? R.string.edit_entry : R.string.new_entry);
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setElevation(0);
		}

		selectGroupSpinner  = findViewById(R.id.selectGroupSpinner);

		setupTabs();

		// Set Group Spinner / Drop Down List
		groupIdData.add("");
		// The placeholder entry makes index 0 stand for "no group", so an app_group_id of "" maps
		// to the first spinner item.
		groupNamesData.add(getString(R.string.no_group));
		Cursor cursor;

		// SQL_QUERY is a shared static string that each statement in this class overwrites just
		// before it runs.
		DBHelper.SQL_QUERY = "SELECT group_id, group_name FROM tbl_groups ORDER BY group_name ASC;";
		cursor = db.rawQuery(DBHelper.SQL_QUERY, null);
		cursor.moveToFirst();
		// moveToPosition(0) returns false on an empty result, so with no groups the loop is
		// skipped and only the placeholder entry remains.
		if (cursor.moveToPosition(0)) {
			do {
				groupIdData.add(cursor.getString(cursor.getColumnIndex("group_id")));
				groupNamesData.add(cursor.getString(cursor.getColumnIndex("group_name")));
			} while (cursor.moveToNext());
		}
		cursor.close();

		// The same layout serves both the closed spinner and its dropdown rows.
		ArrayAdapter<String> groupNameDataAdapter = new ArrayAdapter<String>(this, R.layout.layout_spinner_dropdown, groupNamesData);
		groupNameDataAdapter.setDropDownViewResource(R.layout.layout_spinner_dropdown);
		selectGroupSpinner.setAdapter(groupNameDataAdapter);

		AutoCompleteTextView versionType = findViewById(R.id.appVersionType);
		// The version type field only offers suggestions from the string array resource; any typed
		// text is still accepted and saved.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.layout_autocomplete, getResources().getStringArray(R.array.version_type_list));
		versionType.setAdapter(adapter);

		// Set the Phone Number TextWatcher to auto-format phone numbers
		EditText phone = findViewById(R.id.vendorPhone);
		// The watcher reformats the number as the user types; the same is done for the fax field.
		phone.addTextChangedListener(new PhoneNumberFormattingTextWatcher());

		EditText fax   = findViewById(R.id.vendorFax);
		fax.addTextChangedListener(new PhoneNumberFormattingTextWatcher());

		// Both edit and clone load the source row; the only differences are which sections get
		// copied and what happens at save.
		if (editMode || cloneApp) {
			// Entry Data
			appID = cloneApp ? intent.getStringExtra("cloneAppID") : intent.getStringExtra("appID");

			// At most the first matching row is read; if no row matches, the form stays blank.
			DBHelper.SQL_QUERY = "SELECT * FROM tbl_apps WHERE app_id = '" + DBHelper.sqlSafe(appID) + "';";
			cursor = db.rawQuery(DBHelper.SQL_QUERY, null);
			cursor.moveToFirst();
			if (cursor.moveToPosition(0)) {
				currentGroupID = cursor.getString(cursor.getColumnIndex("app_group_id"));
				// indexOf finds the group's position in the parallel id list, which is also its
				// spinner position.
				selectGroupSpinner.setSelection(groupIdData.indexOf(cursor.getString(cursor.getColumnIndex("app_group_id"))));
				C.setText(findViewById(R.id.appName),        cursor.getString(cursor.getColumnIndex("app_name")));
				C.setText(findViewById(R.id.appVersion),     cursor.getString(cursor.getColumnIndex("app_version")));
				C.setText(findViewById(R.id.appVersionType), cursor.getString(cursor.getColumnIndex("app_version_type")));
				// When editing, all four sections are copied. When cloning, each section is copied
				// only if its extra is present: set 1 covers vendor details, set 2 order, license
				// and dates, set 3 registration codes, set 4 serial numbers.
				if (!cloneApp || intent.hasExtra("cloneSet1")) {
					C.setText(findViewById(R.id.vendorName),     cursor.getString(cursor.getColumnIndex("app_vendor")));
					C.setText(findViewById(R.id.vendorEmail),    cursor.getString(cursor.getColumnIndex("app_vendor_email")));
					C.setText(findViewById(R.id.vendorURL),      cursor.getString(cursor.getColumnIndex("app_vendor_url")));
					C.setText(findViewById(R.id.vendorPhone),    cursor.getString(cursor.getColumnIndex("app_vendor_phone")));
					C.setText(findViewById(R.id.vendorFax),      cursor.getString(cursor.getColumnIndex("app_vendor_fax")));
					C.setText(findViewById(R.id.vendorAddress),  cursor.getString(cursor.getColumnIndex("app_vendor_address")));
				}
				if (!cloneApp || intent.hasExtra("cloneSet2")) {
					// Raw stored date strings are kept in the fields, so a save writes them back
					// unchanged unless the picker is used; a clone without cloneSet2 keeps "" and
					// the new row gets no dates.
					purchaseDate        = cursor.getString(cursor.getColumnIndex("app_purchased_date"));
					expirationDate      = cursor.getString(cursor.getColumnIndex("app_expiration_date"));
					C.setText(findViewById(R.id.orderNumber),    cursor.getString(cursor.getColumnIndex("app_order_number")));
					C.setText(findViewById(R.id.invoiceNumber),  cursor.getString(cursor.getColumnIndex("app_invoice_number")));
					C.setText(findViewById(R.id.orderQuantity),  cursor.getString(cursor.getColumnIndex("app_order_quantity")));
					C.setText(findViewById(R.id.orderPrice),     cursor.getString(cursor.getColumnIndex("app_order_price")));
					C.setText(findViewById(R.id.licenseType),    cursor.getString(cursor.getColumnIndex("app_license_type")));
					// An empty stored date shows the placeholder string instead of a formatted
					// date.
					C.setText(findViewById(R.id.purchaseDate),   purchaseDate.equals("") ? getString(R.string.purchase_date)     : C.formatDateTime(this, purchaseDate, false));
					C.setText(findViewById(R.id.expirationDate), expirationDate.equals("") ? getString(R.string.expiration_date) : C.formatDateTime(this, expirationDate, false));
					C.setText(findViewById(R.id.licenseRestrictions), cursor.getString(cursor.getColumnIndex("app_license_restrictions")));
					C.setText(findViewById(R.id.appComments),    cursor.getString(cursor.getColumnIndex("app_comments")));
				}
				if (!cloneApp || intent.hasExtra("cloneSet3")) {
					C.setText(findViewById(R.id.appUsername),        cursor.getString(cursor.getColumnIndex("app_username")));
					C.setText(findViewById(R.id.systemID),           cursor.getString(cursor.getColumnIndex("app_system_id")));
					C.setText(findViewById(R.id.registrationCode),   cursor.getString(cursor.getColumnIndex("app_registration_code")));
					C.setText(findViewById(R.id.activationCode),     cursor.getString(cursor.getColumnIndex("app_activation_code")));
					C.setText(findViewById(R.id.requestCode),        cursor.getString(cursor.getColumnIndex("app_request_code")));
					C.setText(findViewById(R.id.hashCode),           cursor.getString(cursor.getColumnIndex("app_hash_code")));
					C.setText(findViewById(R.id.productID),          cursor.getString(cursor.getColumnIndex("app_product_id")));
				}
				if (!cloneApp || intent.hasExtra("cloneSet4")) {
					C.setText(findViewById(R.id.serialNumber1),  cursor.getString(cursor.getColumnIndex("app_serial_number_1")));
					C.setText(findViewById(R.id.serialNumber2),  cursor.getString(cursor.getColumnIndex("app_serial_number_2")));
					C.setText(findViewById(R.id.serialNumber3),  cursor.getString(cursor.getColumnIndex("app_serial_number_3")));
					C.setText(findViewById(R.id.serialNumber4),  cursor.getString(cursor.getColumnIndex("app_serial_number_4")));
					C.setText(findViewById(R.id.serialNumber5),  cursor.getString(cursor.getColumnIndex("app_serial_number_5")));
					C.setText(findViewById(R.id.serialNumber6),  cursor.getString(cursor.getColumnIndex("app_serial_number_6")));
					C.setText(findViewById(R.id.serialNumber7),  cursor.getString(cursor.getColumnIndex("app_serial_number_7")));
					C.setText(findViewById(R.id.serialNumber8),  cursor.getString(cursor.getColumnIndex("app_serial_number_8")));
					C.setText(findViewById(R.id.serialNumber9),  cursor.getString(cursor.getColumnIndex("app_serial_number_9")));
					C.setText(findViewById(R.id.serialNumber10), cursor.getString(cursor.getColumnIndex("app_serial_number_10")));
				}
			}
			cursor.close();
			// From here a clone behaves as a new entry: saveApp takes the INSERT branch, generates
			// a new appID and increments the chosen group's count.
			if (cloneApp) { editMode = false; }
		} else {
			// else this is a new entry
			if (intent.getStringExtra("groupID").equals("")) {
				// This preference is written by saveApp after each insert; an empty stored value
				// leaves the spinner on "no group".
				String lastGroupID = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getString(PrefData.PREF_LAST_GROUP_ID, "");
				if (!lastGroupID.equals("")) {
					selectGroupSpinner.setSelection(groupIdData.indexOf(lastGroupID));
				}
			} else {
				// The group passed by the caller is preselected through its index in the parallel
				// id list.
				selectGroupSpinner.setSelection(groupIdData.indexOf(intent.getStringExtra("groupID")));
			}
		}

		// Each date image opens the picker for its own field; the boolean selects purchase (true)
		// or expiration (false).
		findViewById(R.id.purchaseDateImage).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				setAppDate(true);
			}
		});

		findViewById(R.id.expirationDateImage).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				setAppDate(false);
			}
		});
	}

	@Override
	protected void onDestroy() {
		// This runs on every destroy, whichever path ended the activity.
		C.cleanUpDB(db, dbhelper);
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_add_edit, menu);
		// Returning true shows the menu with its save and cancel items.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handled items return true; anything else falls through to the superclass.
		boolean returnBoolean = true;
		switch (item.getItemId()) {
			// Back and cancel both finish without saving and without setting a result, so any
			// edits in the form are dropped.
			case android.R.id.home:
				// Auto-Back button
				C.cleanUpDB(db, dbhelper);
				this.finish();
				break;
			case R.id.menu_add_edit_save:
				saveApp();
				break;
			case R.id.menu_add_edit_cancel:
				C.cleanUpDB(db, dbhelper);
				this.finish();
				break;
			default:
				returnBoolean = super.onOptionsItemSelected(item);
				break;
		}
		return returnBoolean;
	}

	/**
	 * Builds the four tabs in order, attaches the animated change listener, and restyles each
	 * indicator; saveApp relies on tab index 0 holding the name field.
	 */
	private void setupTabs(){
		tabHost = findViewById(R.id.searchTabs);          // get the tab host
		tabHost.setup();                                            // setup the tab host

		TabHost.TabSpec tabSpec = tabHost.newTabSpec("Tab1");       // start 1st tab
		tabSpec.setContent(R.id.tab1);                              // set the 1st tab content
		tabSpec.setIndicator(getString(R.string.app_tab_1));           // set text on tab top
		tabHost.addTab(tabSpec);

		tabSpec = tabHost.newTabSpec("Tab2");                       // start 2nd tab
		tabSpec.setContent(R.id.tab2);                              // set the 2nd tab content
		tabSpec.setIndicator(getString(R.string.app_tab_2));           // set 2nd tab text on tab top
		tabHost.addTab(tabSpec);

		tabSpec = tabHost.newTabSpec("Tab3");                       // start 3rd tab
		tabSpec.setContent(R.id.tab3);                              // set the 3rd tab content
		tabSpec.setIndicator(getString(R.string.app_tab_3));           // set 3rd tab text on tab top
		tabHost.addTab(tabSpec);

		tabSpec = tabHost.newTabSpec("Tab4");                       // start 4th tab
		tabSpec.setContent(R.id.tab4);                              // set the 4th tab content
		tabSpec.setIndicator(getString(R.string.app_tab_4));           // set 4th tab text on tab top
		tabHost.addTab(tabSpec);

		// The listener receives the tab host so it can animate between tab contents on each
		// change.
		tabHost.setOnTabChangedListener(new AnimatedTabHostListener(this, tabHost));

		// Remove the dividers between tabs
		tabHost.getTabWidget().setDividerDrawable(null);

		// Style each tab indicator
		View customTabView = tabHost.getTabWidget().getChildAt(0);
		// getChildAt indices 0 to 3 follow the addTab order above, so this styling must come after
		// all four tabs are added.
		customTabView.setBackgroundResource(R.drawable.tab_indicator_ab_resultstabs);
		TextView tabTxt = customTabView.findViewById(android.R.id.title);
		tabTxt.setTextColor(getResources().getColor(R.color.alt_text));

		customTabView = tabHost.getTabWidget().getChildAt(1);
		customTabView.setBackgroundResource(R.drawable.tab_indicator_ab_resultstabs);
		tabTxt = customTabView.findViewById(android.R.id.title);
		tabTxt.setTextColor(getResources().getColor(R.color.alt_text));

		customTabView = tabHost.getTabWidget().getChildAt(2);
		customTabView.setBackgroundResource(R.drawable.tab_indicator_ab_resultstabs);
		tabTxt = customTabView.findViewById(android.R.id.title);
		tabTxt.setTextColor(getResources().getColor(R.color.alt_text));

		customTabView = tabHost.getTabWidget().getChildAt(3);
		customTabView.setBackgroundResource(R.drawable.tab_indicator_ab_resultstabs);
		tabTxt = customTabView.findViewById(android.R.id.title);
		tabTxt.setTextColor(getResources().getColor(R.color.alt_text));
	}

	/**
	 * Opens a date picker seeded from the currently stored value of the chosen field, then writes
	 * the picked date back to that field and its label.
	 */
	private void setAppDate(final boolean isPurchase) {
		// Calendar Picker
		Calendar calendar = Calendar.getInstance();
		// The picker starts on the stored date, so reopening it shows the value already chosen or
		// loaded.
		calendar.setTime(C.getDate(isPurchase ? purchaseDate : expirationDate));

		final DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
				// DatePicker months are zero-based, hence the +1. For example, selectedMonth 2 and
				// selectedDay 5 produce a string ending in "-3-5 00:00:00", with no zero padding.
				String datePicked = selectedYear + "-" + (selectedMonth + 1) + "-" + selectedDay + " 00:00:00";

				if (isPurchase) {
					((TextView)findViewById(R.id.purchaseDate)).setText(C.getDate(datePicked, dateFormat));
					// The label and the stored field are updated together, so the text on screen
					// always matches what a save will write.
					purchaseDate = C.getDate(C.getDate(datePicked), "yyyy-MM-dd HH:mm:ss"); // saves the date as yyyy-MM-dd HH:mm:ss
				} else {
					((TextView)findViewById(R.id.expirationDate)).setText(C.getDate(datePicked, dateFormat));
					expirationDate = C.getDate(C.getDate(datePicked), "yyyy-MM-dd HH:mm:ss"); // saves the date as yyyy-MM-dd HH:mm:ss
				}
			}
		};

		// Create the Date Picker
		DatePickerDialog datePicker = new DatePickerDialog(this, R.style.DateTimePicker, datePickerListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		// Back presses and outside taps do not close the dialog; it closes only through its own
		// buttons.
		datePicker.setCancelable(false);
		datePicker.show();
	}

	/**
	 * Requires a name, then writes the whole form as either an UPDATE or an INSERT, keeps group
	 * counts in step, and closes with RESULT_OK. With an empty name, nothing is written and the
	 * activity stays open.
	 */
	private void saveApp() {
		// Pressing OK in the dialog switches to the first tab, where the name field sits, so the
		// user lands on the missing field.
		if (C.emptyText(findViewById(R.id.appName))) {
			new AlertDialog.Builder(this, R.style.AlertDialogCustom)
				.setMessage(R.string.enter_enter_name)
				.setCancelable(false)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						tabHost.getTabWidget().getChildAt(0).performClick();
					}
				}).create().show();
		} else {
			// The spinner position indexes the parallel id list; position 0 gives "", meaning no
			// group.
			groupID = groupIdData.get(selectGroupSpinner.getSelectedItemPosition());
			if (editMode) {
				// Every column is rewritten from the current form and date fields, including tabs
				// the user never opened, so values loaded in onCreate are saved back unchanged.
				DBHelper.SQL_QUERY = "UPDATE tbl_apps SET app_group_id = '" + DBHelper.sqlSafe(groupID) + "'" +
						", app_name = '"                  + DBHelper.sqlSafe(C.getText(findViewById(R.id.appName)))         + "'" +
						", app_version = '"               + DBHelper.sqlSafe(C.getText(findViewById(R.id.appVersion)))       + "'" +
						", app_version_type = '"          + DBHelper.sqlSafe(C.getText(findViewById(R.id.appVersionType)))   + "'" +
						", app_vendor = '"                + DBHelper.sqlSafe(C.getText(findViewById(R.id.vendorName)))       + "'" +
						", app_vendor_email = '"          + DBHelper.sqlSafe(C.getText(findViewById(R.id.vendorEmail)))      + "'" +
						", app_vendor_url = '"            + DBHelper.sqlSafe(C.getText(findViewById(R.id.vendorURL)))        + "'" +
						", app_vendor_phone = '"          + DBHelper.sqlSafe(C.getText(findViewById(R.id.vendorPhone)))      + "'" +
						", app_vendor_fax = '"            + DBHelper.sqlSafe(C.getText(findViewById(R.id.vendorFax)))        + "'" +
						", app_vendor_address = '"        + DBHelper.sqlSafe(C.getText(findViewById(R.id.vendorAddress)))    + "'" +
						", app_order_number = '"          + DBHelper.sqlSafe(C.getText(findViewById(R.id.orderNumber)))      + "'" +
						", app_invoice_number = '"        + DBHelper.sqlSafe(C.getText(findViewById(R.id.invoiceNumber)))    + "'" +
						", app_order_quantity = '"        + DBHelper.sqlSafe(C.getText(findViewById(R.id.orderQuantity)))    + "'" +
						", app_order_price = '"           + DBHelper.sqlSafe(C.getText(findViewById(R.id.orderPrice)))       + "'" +
						", app_license_type = '"          + DBHelper.sqlSafe(C.getText(findViewById(R.id.licenseType)))      + "'" +
						", app_purchased_date = '"        + DBHelper.sqlSafe(purchaseDate)                                   + "'" +
						", app_expiration_date = '"       + DBHelper.sqlSafe(expirationDate)                                 + "'" +
						", app_license_restrictions = '"  + DBHelper.sqlSafe(C.getText(findViewById(R.id.licenseRestrictions))) + "'" +
						", app_username = '"              + DBHelper.sqlSafe(C.getText(findViewById(R.id.appUsername)))        + "'" +
						", app_system_id = '"             + DBHelper.sqlSafe(C.getText(findViewById(R.id.systemID)))          + "'" +
						", app_registration_code = '"     + DBHelper.sqlSafe(C.getText(findViewById(R.id.registrationCode)))  + "'" +
						", app_activation_code = '"       + DBHelper.sqlSafe(C.getText(findViewById(R.id.activationCode)))    + "'" +
						", app_request_code = '"          + DBHelper.sqlSafe(C.getText(findViewById(R.id.requestCode)))       + "'" +
						", app_hash_code = '"             + DBHelper.sqlSafe(C.getText(findViewById(R.id.hashCode)))          + "'" +
						", app_product_id = '"            + DBHelper.sqlSafe(C.getText(findViewById(R.id.productID)))         + "'" +
						", app_serial_number_1 = '"       + DBHelper.sqlSafe(C.getText(findViewById(R.id.serialNumber1)))    + "'" +
						", app_serial_number_2 = '"       + DBHelper.sqlSafe(C.getText(findViewById(R.id.serialNumber2)))    + "'" +
						", app_serial_number_3 = '"       + DBHelper.sqlSafe(C.getText(findViewById(R.id.serialNumber3)))    + "'" +
						", app_serial_number_4 = '"       + DBHelper.sqlSafe(C.getText(findViewById(R.id.serialNumber4)))    + "'" +
						", app_serial_number_5 = '"       + DBHelper.sqlSafe(C.getText(findViewById(R.id.serialNumber5)))    + "'" +
						", app_serial_number_6 = '"       + DBHelper.sqlSafe(C.getText(findViewById(R.id.serialNumber6)))    + "'" +
						", app_serial_number_7 = '"       + DBHelper.sqlSafe(C.getText(findViewById(R.id.serialNumber7)))    + "'" +
						", app_serial_number_8 = '"       + DBHelper.sqlSafe(C.getText(findViewById(R.id.serialNumber8)))    + "'" +
						", app_serial_number_9 = '"       + DBHelper.sqlSafe(C.getText(findViewById(R.id.serialNumber9)))    + "'" +
						", app_serial_number_10 = '"      + DBHelper.sqlSafe(C.getText(findViewById(R.id.serialNumber10)))   + "'" +
						", app_comments = '"              + DBHelper.sqlSafe(C.getText(findViewById(R.id.appComments)))      + "'" +
						" WHERE app_id = '" + DBHelper.sqlSafe(appID) + "';";
				// The row is updated before the counts are touched, so the count changes below
				// follow an already saved group change.
				db.execSQL(DBHelper.SQL_QUERY);

				// If group has been changed, re-update each group's number of apps
				if (!currentGroupID.equals(groupID)) {
					DBHelper.SQL_QUERY = "UPDATE tbl_groups SET no_of_apps = no_of_apps - 1 WHERE group_id = '" + DBHelper.sqlSafe(currentGroupID) + "';";
					db.execSQL(DBHelper.SQL_QUERY);
					DBHelper.SQL_QUERY = "UPDATE tbl_groups SET no_of_apps = no_of_apps + 1 WHERE group_id = '" + DBHelper.sqlSafe(groupID) + "';";
					db.execSQL(DBHelper.SQL_QUERY);
				}
			} else {
				// Else this is a new entry
				appID = C.generateID();

				// The column list and the VALUES list are matched by position, so adding or
				// reordering a column means changing both in the same order.
				DBHelper.SQL_QUERY = "INSERT INTO tbl_apps(app_id, app_group_id, app_name, app_version, app_version_type, app_vendor, app_vendor_email, app_vendor_url, app_vendor_phone, app_vendor_fax, app_vendor_address, app_order_number, app_invoice_number, app_order_quantity, app_order_price, app_license_type, app_purchased_date, app_expiration_date, app_license_restrictions, app_username, app_system_id, app_registration_code, app_activation_code, app_request_code, app_hash_code, app_product_id, app_serial_number_1, app_serial_number_2, app_serial_number_3, app_serial_number_4, app_serial_number_5, app_serial_number_6, app_serial_number_7, app_serial_number_8, app_serial_number_9, app_serial_number_10, app_comments) " +
						"VALUES ('" + appID + "', '" +
						DBHelper.sqlSafe(groupID)                                 + "', '" +
						DBHelper.sqlSafe(C.getText(findViewById(R.id.appName)))         + "', '" +
						DBHelper.sqlSafe(C.getText(findViewById(R.id.appVersion)))       + "', '" +
						DBHelper.sqlSafe(C.getText(findViewById(R.id.appVersionType)))   + "', '" +
						DBHelper.sqlSafe(C.getText(findViewById(R.id.vendorName)))       + "', '" +
						DBHelper.sqlSafe(C.getText(findViewById(R.id.vendorEmail)))      + "', '" +
						DBHelper.sqlSafe(C.getText(findViewById(R.id.vendorURL)))        + "', '" +
						DBHelper.sqlSafe(C.getText(findViewById(R.id.vendorPhone)))      + "', '" +
						DBHelper.sqlSafe(C.getText(findViewById(R.id.vendorFax)))        + "', '" +
						DBHelper.sqlSafe(C.getText(findViewById(R.id.vendorAddress)))    + "', '" +
						DBHelper.sqlSafe(C.getText(findViewById(R.id.orderNumber)))      + "', '" +
						DBHelper.sqlSafe(C.getText(findViewById(R.id.invoiceNumber)))    + "', '" +
						DBHelper.sqlSafe(C.getText(findViewById(R.id.orderQuantity)))    + "', '" +
						DBHelper.sqlSafe(C.getText(findViewById(R.id.orderPrice)))       + "', '" +
						DBHelper.sqlSafe(C.getText(findViewById(R.id.licenseType)))      + "', '" +
						DBHelper.sqlSafe(purchaseDate)                                   + "', '" +
						DBHelper.sqlSafe(expirationDate)                                 + "', '" +
						DBHelper.sqlSafe(C.getText(findViewById(R.id.licenseRestrictions))) + "', '" +
						DBHelper.sqlSafe(C.getText(findViewById(R.id.appUsername)))          + "', '" +
						DBHelper.sqlSafe(C.getText(findViewById(R.id.systemID)))             + "', '" +
						DBHelper.sqlSafe(C.getText(findViewById(R.id.registrationCode)))     + "', '" +
						DBHelper.sqlSafe(C.getText(findViewById(R.id.activationCode)))       + "', '" +
						DBHelper.sqlSafe(C.getText(findViewById(R.id.requestCode)))          + "', '" +
						DBHelper.sqlSafe(C.getText(findViewById(R.id.hashCode)))             + "', '" +
						DBHelper.sqlSafe(C.getText(findViewById(R.id.productID)))            + "', '" +
						DBHelper.sqlSafe(C.getText(findViewById(R.id.serialNumber1)))       + "', '" +
						DBHelper.sqlSafe(C.getText(findViewById(R.id.serialNumber2)))       + "', '" +
						DBHelper.sqlSafe(C.getText(findViewById(R.id.serialNumber3)))       + "', '" +
						DBHelper.sqlSafe(C.getText(findViewById(R.id.serialNumber4)))       + "', '" +
						DBHelper.sqlSafe(C.getText(findViewById(R.id.serialNumber5)))       + "', '" +
						DBHelper.sqlSafe(C.getText(findViewById(R.id.serialNumber6)))       + "', '" +
						DBHelper.sqlSafe(C.getText(findViewById(R.id.serialNumber7)))       + "', '" +
						DBHelper.sqlSafe(C.getText(findViewById(R.id.serialNumber8)))       + "', '" +
						DBHelper.sqlSafe(C.getText(findViewById(R.id.serialNumber9)))       + "', '" +
						DBHelper.sqlSafe(C.getText(findViewById(R.id.serialNumber10)))      + "', '" +
						DBHelper.sqlSafe(C.getText(findViewById(R.id.appComments)))          + "');";
				db.execSQL(DBHelper.SQL_QUERY);

				// Entries saved with no group do not change any group's count.
				if (!groupID.equals("")) {
					DBHelper.SQL_QUERY = "UPDATE tbl_groups SET no_of_apps = no_of_apps + 1 WHERE group_id = '" + DBHelper.sqlSafe(groupID) + "';";
					db.execSQL(DBHelper.SQL_QUERY);
				}

				// Remember the last selected group for future new entries
				SharedPreferences.Editor setPref = PreferenceManager.getDefaultSharedPreferences(this).edit();
				// The chosen group, even "", becomes the default preselection the next time a new
				// entry is opened without a groupID.
				setPref.putString(PrefData.PREF_LAST_GROUP_ID, groupID).apply();
			}
			// Reached only after one of the write branches has run; the empty-name path returns
			// without leaving the activity.
			exitActivity();
		}
	}

	/**
	 * Shared exit for a successful save: hands the database objects to C.cleanUpDB, then reports
	 * success.
	 */
	private void exitActivity() {
		C.cleanUpDB(db, dbhelper);

		// RESULT_OK tells the caller that a row was written; the back and cancel paths leave the
		// default RESULT_CANCELED.
		setResult(RESULT_OK);
		finish();
	}
}
