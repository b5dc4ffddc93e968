/*
 * Shows one stored license record, read from tbl_apps by the "appID" extra of the launching
 * intent, across four tabs. It lets the user copy or share serial numbers, contact the vendor, and
 * edit, clone or delete the record. onCreate opens one writable database handle that loadData and
 * deleteApp share, and loadData fills the appName, appVersion and groupID fields that the share
 * and delete paths later read. setData hides each empty value together with its label or action
 * icons through setChild. Edits and clones run in AddEditAppActivity; when that returns RESULT_OK
 * the record is reloaded and this screen also reports RESULT_OK to its caller, as deleteApp does
 * before finishing.
 */
package com.torvodor.slm;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.torvodor.slm.libs.AnimatedTabHostListener;

public class ViewAppActivity extends AppCompatActivity {

    /**
     * Created together in onCreate and always handed together to C.cleanUpDB; loadData and
     * deleteApp send every query through db.
     */
    DBHelper dbhelper;
    SQLiteDatabase db;

    /**
     * Key of the shown row, read once from the intent. It is the WHERE key for both the select and
     * the delete, and it is passed on to AddEditAppActivity under "appID" for edits and
     * "cloneAppID" for clones.
     */
    String appID;
    /**
     * Filled by loadData from the current row. appVersion joins the version and version type with
     * a space, so "2.1" and "Pro" give "2.1 Pro". shareSerial puts both at the head of shared
     * text, and deleteApp uses groupID to decide whether a group count changes.
     */
    String appName;
    String appVersion;
    String groupID;

    /**
     * The edit and the clone launches both use this request code, so onActivityResult handles
     * their results the same way.
     */
    final int ACTIVITY_RESULTS_EDIT_APP = 1;

    /**
     * setContentView must run first, since every later findViewById looks in that layout.
     * Listeners are attached only after loadData has filled the fields they read.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_app);

        dbhelper = new DBHelper(this);
        // The database is opened writable because deleteApp runs DELETE and UPDATE through this
        // same handle. It stays open until deleteApp, the home button or onDestroy closes it.
        db = dbhelper.getWritableDatabase();

        //Get clicked apps ID
        appID = getIntent().getStringExtra("appID");

        //Setup action back arrow
        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar can return null when the theme has no action bar, so the up arrow
        // and flat elevation are set only when one exists.
        if(actionBar != null){
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setElevation(0);
        }

        // Builds the four tabs; loadData then fills the views inside them and hides the empty
        // ones.
        setupTabs();

        loadData();

        // The four icons share one listener, which tells them apart by the clicked view's ID.
        findViewById(R.id.vendorEmailIcon).setOnClickListener(vendorOptions);
        findViewById(R.id.vendorURLIcon).setOnClickListener(vendorOptions);
        findViewById(R.id.vendorPhoneIcon).setOnClickListener(vendorOptions);
        findViewById(R.id.vendorAddressIcon).setOnClickListener(vendorOptions);

        // The ten copy buttons share copySerial and the ten share buttons share shareSerial; each
        // listener maps the clicked button's ID to the matching serialNumberNText view.
        findViewById(R.id.serialNumber1Copy).setOnClickListener(copySerial);
        findViewById(R.id.serialNumber2Copy).setOnClickListener(copySerial);
        findViewById(R.id.serialNumber3Copy).setOnClickListener(copySerial);
        findViewById(R.id.serialNumber4Copy).setOnClickListener(copySerial);
        findViewById(R.id.serialNumber5Copy).setOnClickListener(copySerial);
        findViewById(R.id.serialNumber6Copy).setOnClickListener(copySerial);
        findViewById(R.id.serialNumber7Copy).setOnClickListener(copySerial);
        findViewById(R.id.serialNumber8Copy).setOnClickListener(copySerial);
        findViewById(R.id.serialNumber9Copy).setOnClickListener(copySerial);
        findViewById(R.id.serialNumber10Copy).setOnClickListener(copySerial);

        findViewById(R.id.serialNumber1Share).setOnClickListener(shareSerial);
        findViewById(R.id.serialNumber2Share).setOnClickListener(shareSerial);
        findViewById(R.id.serialNumber3Share).setOnClickListener(shareSerial);
        findViewById(R.id.serialNumber4Share).setOnClickListener(shareSerial);
        findViewById(R.id.serialNumber5Share).setOnClickListener(shareSerial);
        findViewById(R.id.serialNumber6Share).setOnClickListener(shareSerial);
        findViewById(R.id.serialNumber7Share).setOnClickListener(shareSerial);
        findViewById(R.id.serialNumber8Share).setOnClickListener(shareSerial);
        findViewById(R.id.serialNumber9Share).setOnClickListener(shareSerial);
        findViewById(R.id.serialNumber10Share).setOnClickListener(shareSerial);

        // Starts AddEditAppActivity with the source ID under "cloneAppID". For each checked option
        // 1 to 4 it adds a "cloneSetN" extra holding the string "true"; an unchecked option adds
        // no extra at all.
        findViewById(R.id.cloneButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent cloneAppIntent = new Intent(ViewAppActivity.this, AddEditAppActivity.class);
                cloneAppIntent.putExtra("cloneAppID", appID);
                if (((CheckBox)findViewById(R.id.cloneOption1)).isChecked()) {
                    cloneAppIntent.putExtra("cloneSet1", "true");
                }
                if (((CheckBox)findViewById(R.id.cloneOption2)).isChecked()) {
                    cloneAppIntent.putExtra("cloneSet2", "true");
                }
                if (((CheckBox)findViewById(R.id.cloneOption3)).isChecked()) {
                    cloneAppIntent.putExtra("cloneSet3", "true");
                }
                if (((CheckBox)findViewById(R.id.cloneOption4)).isChecked()) {
                    cloneAppIntent.putExtra("cloneSet4", "true");
                }
                // Because this uses the edit request code, a clone that returns RESULT_OK also
                // reloads this record and sets RESULT_OK here.
                startActivityForResult(cloneAppIntent, ACTIVITY_RESULTS_EDIT_APP);
                // The clone menu item and the cancel button make this same C.slideDownUp call on
                // cloneMenuLayout.
                C.slideDownUp(ViewAppActivity.this, findViewById(R.id.cloneMenuLayout));
            }
        });

        // Makes only the C.slideDownUp call on the clone panel and launches nothing.
        findViewById(R.id.cancelCloneButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                C.slideDownUp(ViewAppActivity.this, findViewById(R.id.cloneMenuLayout));
            }
        });
    }

    /**
     * Passes the shared handle and helper to C.cleanUpDB. The home button and deleteApp make the
     * same call before finish, so after those paths it is reached a second time here.
     */
    @Override
    protected void onDestroy() {
        C.cleanUpDB(db, dbhelper);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_view_app, menu);
        // Returning true lets the inflated menu be shown.
        return true;
    }

    /**
     * Returns true for the four items handled here and super's result for any other item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean returnVal = true;

        switch (item.getItemId()) {
            // The up arrow closes this screen directly instead of navigating to a parent activity.
            case android.R.id.home:
                //Close database and helper instances
                C.cleanUpDB(db, dbhelper);
                finish();
                break;
            case R.id.menu_view_app_edit:
                // An edit passes the ID as "appID", while a clone passes it as "cloneAppID"; both
                // results come back under ACTIVITY_RESULTS_EDIT_APP.
                startActivityForResult(new Intent(ViewAppActivity.this, AddEditAppActivity.class).putExtra("appID", appID), ACTIVITY_RESULTS_EDIT_APP);
                break;
            case R.id.menu_view_app_delete:
                // setCancelable(false) keeps the dialog open until a button is pressed. "No" has a
                // null listener, so it only dismisses the dialog, and "Yes" runs deleteApp.
                AlertDialog deleteConfirmation = new AlertDialog.Builder(this, R.style.AlertDialogCustom).setMessage(R.string.confirm_delete)
                        .setCancelable(false)
                        .setNegativeButton(R.string.no, null)
                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                deleteApp();
                            }
                        })
                        .create();
                deleteConfirmation.show();
                break;
            case R.id.menu_view_app_clone:
                // Makes the same C.slideDownUp call on the clone panel that its clone and cancel
                // buttons make.
                C.slideDownUp(this, findViewById(R.id.cloneMenuLayout));
                break;
            default:
                returnVal = super.onOptionsItemSelected(item);
                break;
        }

        return returnVal;
    }

    /**
     * Only the edit request code is handled. Any result other than RESULT_OK leaves the shown data
     * as it was.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {

            case ACTIVITY_RESULTS_EDIT_APP:
                if (resultCode == RESULT_OK) {
                    //Apply edits made to screen
                    loadData();
                    // The result set here stays in force until this screen finishes, so the caller
                    // sees RESULT_OK after any successful edit or clone.
                    setActivityResults();
                }
                break;
        }
    }

    /**
     * Each ID test is a separate if rather than else-if; since the ten IDs differ, at most one
     * assignment runs. The serial is read from the text view, so it is the value shown by the last
     * loadData.
     */
    View.OnClickListener copySerial = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String serial = "";

            if (v.getId() == R.id.serialNumber1Copy) {
                serial = C.getText(findViewById(R.id.serialNumber1Text));
            }
            if (v.getId() == R.id.serialNumber2Copy) {
                serial = C.getText(findViewById(R.id.serialNumber2Text));
            }
            if (v.getId() == R.id.serialNumber3Copy) {
                serial = C.getText(findViewById(R.id.serialNumber3Text));
            }
            if (v.getId() == R.id.serialNumber4Copy) {
                serial = C.getText(findViewById(R.id.serialNumber4Text));
            }
            if (v.getId() == R.id.serialNumber5Copy) {
                serial = C.getText(findViewById(R.id.serialNumber5Text));
            }
            if (v.getId() == R.id.serialNumber6Copy) {
                serial = C.getText(findViewById(R.id.serialNumber6Text));
            }
            if (v.getId() == R.id.serialNumber7Copy) {
                serial = C.getText(findViewById(R.id.serialNumber7Text));
            }
            if (v.getId() == R.id.serialNumber8Copy) {
                serial = C.getText(findViewById(R.id.serialNumber8Text));
            }
            if (v.getId() == R.id.serialNumber9Copy) {
                serial = C.getText(findViewById(R.id.serialNumber9Text));
            }
            if (v.getId() == R.id.serialNumber10Copy) {
                serial = C.getText(findViewById(R.id.serialNumber10Text));
            }

            // The clip is labelled "Serial Number" and replaces the current primary clip, then a
            // short toast confirms the copy.
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("Serial Number", serial);
            clipboard.setPrimaryClip(clip);

            Toast.makeText(ViewAppActivity.this, R.string.copied_to_clipboard, Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Picks the serial the same way copySerial does. The shared text puts name and version on the
     * first line and the serial on the second, so "Editor", "2.1 Pro" and "ABCD-1234" give "Editor
     * 2.1 Pro" and then "ABCD-1234".
     */
    View.OnClickListener shareSerial = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String serial = "";

            if (v.getId() == R.id.serialNumber1Share) {
                serial = C.getText(findViewById(R.id.serialNumber1Text));
            }
            if (v.getId() == R.id.serialNumber2Share) {
                serial = C.getText(findViewById(R.id.serialNumber2Text));
            }
            if (v.getId() == R.id.serialNumber3Share) {
                serial = C.getText(findViewById(R.id.serialNumber3Text));
            }
            if (v.getId() == R.id.serialNumber4Share) {
                serial = C.getText(findViewById(R.id.serialNumber4Text));
            }
            if (v.getId() == R.id.serialNumber5Share) {
                serial = C.getText(findViewById(R.id.serialNumber5Text));
            }
            if (v.getId() == R.id.serialNumber6Share) {
                serial = C.getText(findViewById(R.id.serialNumber6Text));
            }
            if (v.getId() == R.id.serialNumber7Share) {
                serial = C.getText(findViewById(R.id.serialNumber7Text));
            }
            if (v.getId() == R.id.serialNumber8Share) {
                serial = C.getText(findViewById(R.id.serialNumber8Text));
            }
            if (v.getId() == R.id.serialNumber9Share) {
                serial = C.getText(findViewById(R.id.serialNumber9Text));
            }
            if (v.getId() == R.id.serialNumber10Share) {
                serial = C.getText(findViewById(R.id.serialNumber10Text));
            }

            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_TEXT, appName + " " + appVersion + "\n" + serial);
            shareIntent.setType("text/plain");
            // Wrapping the intent in a chooser titled by share_using makes the user pick the
            // target app on each share.
            startActivity(Intent.createChooser(shareIntent, getText(R.string.share_using)));
        }
    };

    /**
     * TabHost.setup() must run before addTab, because this host comes from the layout rather than
     * from a TabActivity.
     */
    private void setupTabs() {
        TabHost tabHost = findViewById(R.id.searchTabs);
        tabHost.setup();

        // Each spec ties a tag, the container view shown for that tab and the label string. The
        // four are added in order, which fixes their indexes 0 to 3 in the tab widget.
        TabHost.TabSpec tabSpec = tabHost.newTabSpec("Tab1");
        tabSpec.setContent(R.id.tab1);
        tabSpec.setIndicator(getString(R.string.app_tab_1_2));
        tabHost.addTab(tabSpec);

        tabSpec = tabHost.newTabSpec("Tab2");
        tabSpec.setContent(R.id.tab2);
        tabSpec.setIndicator(getString(R.string.app_tab_2));
        tabHost.addTab(tabSpec);

        tabSpec = tabHost.newTabSpec("Tab3");
        tabSpec.setContent(R.id.tab3);
        tabSpec.setIndicator(getString(R.string.app_tab_3));
        tabHost.addTab(tabSpec);

        tabSpec = tabHost.newTabSpec("Tab4");
        tabSpec.setContent(R.id.tab4);
        tabSpec.setIndicator(getString(R.string.app_tab_4));
        tabHost.addTab(tabSpec);

        tabHost.setOnTabChangedListener(new AnimatedTabHostListener(this, tabHost));
        // A null divider drawable removes the lines between tab indicators.
        tabHost.getTabWidget().setDividerDrawable(null);

        // Restyles each indicator by index with the same background and alt_text title colour.
        // These indexes must match the number of addTab calls above, because getChildAt returns
        // null for an index past the last child.
        View tab = tabHost.getTabWidget().getChildAt(0);
        tab.setBackgroundResource(R.drawable.tab_indicator_ab_resultstabs);
        TextView tv = tab.findViewById(android.R.id.title);
        tv.setTextColor(getResources().getColor(R.color.alt_text));

        tab = tabHost.getTabWidget().getChildAt(1);
        tab.setBackgroundResource(R.drawable.tab_indicator_ab_resultstabs);
        tv = tab.findViewById(android.R.id.title);
        tv.setTextColor(getResources().getColor(R.color.alt_text));

        tab = tabHost.getTabWidget().getChildAt(2);
        tab.setBackgroundResource(R.drawable.tab_indicator_ab_resultstabs);
        tv = tab.findViewById(android.R.id.title);
        tv.setTextColor(getResources().getColor(R.color.alt_text));

        tab = tabHost.getTabWidget().getChildAt(3);
        tab.setBackgroundResource(R.drawable.tab_indicator_ab_resultstabs);
        tv = tab.findViewById(android.R.id.title);
        tv.setTextColor(getResources().getColor(R.color.alt_text));
    }

    /**
     * Reads the row for appID and pushes every column into its view. Only the first row is used.
     * If no row matches, nothing is updated, and appName, appVersion and groupID keep their
     * earlier values.
     */
    private void loadData() {
        //Get data and from table
        DBHelper.SQL_QUERY = "SELECT * FROM tbl_apps WHERE app_id = '" + DBHelper.sqlSafe(appID) + "';";
        Cursor cursorData = db.rawQuery(DBHelper.SQL_QUERY, null);

        cursorData.moveToFirst();
        if (cursorData.moveToPosition(0)) {

            appName = cursorData.getString(cursorData.getColumnIndex("app_name"));
            // Version and type are joined with one space. An empty type therefore leaves a
            // trailing space, as in "2.1 ".
            appVersion = cursorData.getString(cursorData.getColumnIndex("app_version")) + " " + cursorData.getString(cursorData.getColumnIndex("app_version_type"));
            groupID = cursorData.getString(cursorData.getColumnIndex("app_group_id"));

            // Name and version go through C.setText rather than setData, so they are never hidden
            // by the empty-value rule.
            C.setText(findViewById(R.id.appName), appName);
            C.setText(findViewById(R.id.appVersion), appVersion);

            final String vendorURL;
            final String defaultPrependURL = "http://";

            vendorURL = cursorData.getString(cursorData.getColumnIndex("app_vendor_url"));

            if (!vendorURL.startsWith("http") && !vendorURL.equals("")) {
                // Vendor name and email are set the same way in both branches; only the URL value
                // differs.
                setData(R.id.vendorName, cursorData.getString(cursorData.getColumnIndex("app_vendor")));
                setData(R.id.vendorEmail, cursorData.getString(cursorData.getColumnIndex("app_vendor_email")));
                setData(R.id.vendorURL, defaultPrependURL + vendorURL);
            } else {
                setData(R.id.vendorName, cursorData.getString(cursorData.getColumnIndex("app_vendor")));
                setData(R.id.vendorEmail, cursorData.getString(cursorData.getColumnIndex("app_vendor_email")));
                setData(R.id.vendorURL, vendorURL);
            }

            // Fax is set and hidden like the other vendor fields, and setChild toggles its icon as
            // well.
            setData(R.id.vendorPhone, cursorData.getString(cursorData.getColumnIndex("app_vendor_phone")));
            setData(R.id.vendorFax, cursorData.getString(cursorData.getColumnIndex("app_vendor_fax")));
            setData(R.id.vendorAddress, cursorData.getString(cursorData.getColumnIndex("app_vendor_address")));

            // Each order and license field is paired in setChild with a label view, which is
            // hidden with it when the value is empty.
            setData(R.id.orderNumberText, cursorData.getString(cursorData.getColumnIndex("app_order_number")));
            setData(R.id.invoiceNumberText, cursorData.getString(cursorData.getColumnIndex("app_invoice_number")));
            setData(R.id.orderQuantityText, cursorData.getString(cursorData.getColumnIndex("app_order_quantity")));
            setData(R.id.orderPriceText, cursorData.getString(cursorData.getColumnIndex("app_order_price")));
            setData(R.id.licenseTypeText, cursorData.getString(cursorData.getColumnIndex("app_license_type")));
            // An empty stored date is passed as empty so the row hides. A non-empty one goes
            // through C.formatDateTime with false as the third argument before display.
            setData(R.id.purchaseDateText, cursorData.getString(cursorData.getColumnIndex("app_purchased_date")).equals("") ? "" : C.formatDateTime(ViewAppActivity.this, cursorData.getString(cursorData.getColumnIndex("app_purchased_date")), false));
            setData(R.id.expirationDateText, cursorData.getString(cursorData.getColumnIndex("app_expiration_date")).equals("") ? "" : C.formatDateTime(ViewAppActivity.this, cursorData.getString(cursorData.getColumnIndex("app_expiration_date")), false));
            setData(R.id.licenseRestrictionsText, cursorData.getString(cursorData.getColumnIndex("app_license_restrictions")));
            setData(R.id.appCommentsText, cursorData.getString(cursorData.getColumnIndex("app_comments")));

            setData(R.id.appUsernameText, cursorData.getString(cursorData.getColumnIndex("app_username")));
            setData(R.id.systemIDText, cursorData.getString(cursorData.getColumnIndex("app_system_id")));
            setData(R.id.registrationCodeText, cursorData.getString(cursorData.getColumnIndex("app_registration_code")));
            setData(R.id.activationCodeText, cursorData.getString(cursorData.getColumnIndex("app_activation_code")));
            setData(R.id.requestCodeText, cursorData.getString(cursorData.getColumnIndex("app_request_code")));
            setData(R.id.hashCodeText, cursorData.getString(cursorData.getColumnIndex("app_hash_code")));
            setData(R.id.productIDText, cursorData.getString(cursorData.getColumnIndex("app_product_id")));

            // Columns app_serial_number_1 to app_serial_number_10 map in order to
            // serialNumber1Text to serialNumber10Text. For these, setChild also toggles the label,
            // copy and share button of each.
            setData(R.id.serialNumber1Text, cursorData.getString(cursorData.getColumnIndex("app_serial_number_1")));
            setData(R.id.serialNumber2Text, cursorData.getString(cursorData.getColumnIndex("app_serial_number_2")));
            setData(R.id.serialNumber3Text, cursorData.getString(cursorData.getColumnIndex("app_serial_number_3")));
            setData(R.id.serialNumber4Text, cursorData.getString(cursorData.getColumnIndex("app_serial_number_4")));
            setData(R.id.serialNumber5Text, cursorData.getString(cursorData.getColumnIndex("app_serial_number_5")));
            setData(R.id.serialNumber6Text, cursorData.getString(cursorData.getColumnIndex("app_serial_number_6")));
            setData(R.id.serialNumber7Text, cursorData.getString(cursorData.getColumnIndex("app_serial_number_7")));
            setData(R.id.serialNumber8Text, cursorData.getString(cursorData.getColumnIndex("app_serial_number_8")));
            setData(R.id.serialNumber9Text, cursorData.getString(cursorData.getColumnIndex("app_serial_number_9")));
            setData(R.id.serialNumber10Text, cursorData.getString(cursorData.getColumnIndex("app_serial_number_10")));

        }

        // The cursor is closed whether or not a row was found.
        cursorData.close();
    }

    /**
     * ID must name a TextView. An empty text hides that view and tells setChild to hide its
     * companions; any other text is shown and its companions are shown too. A field and its label
     * or icons therefore share one visibility.
     */
    private void setData(int ID, String text) {
        TextView target = findViewById(ID);

        if (text.equals("")) {
            target.setVisibility(View.GONE);
            setChild(ID, false);
        } else {
            // VISIBLE is set again here because a reload after an edit can fill a field that an
            // earlier load hid.
            target.setText(text);
            target.setVisibility(View.VISIBLE);
            setChild(ID, true);
        }
    }

    /**
     * Maps a value view's ID to its companion views. Vendor fields pair with their action icon,
     * order, license and code fields pair with their label, and each serial pairs with its label
     * plus copy and share buttons. An ID with no case, such as vendorName, changes nothing.
     */
    private void setChild(int ID, boolean show) {

        switch(ID) {
            case R.id.vendorEmail:
                findViewById(R.id.vendorEmailIcon).setVisibility(show ? View.VISIBLE : View.GONE);
                break;
            case R.id.vendorURL:
                findViewById(R.id.vendorURLIcon).setVisibility(show ? View.VISIBLE : View.GONE);
                break;
            case R.id.vendorPhone:
                findViewById(R.id.vendorPhoneIcon).setVisibility(show ? View.VISIBLE : View.GONE);
                break;
            case R.id.vendorFax:
                findViewById(R.id.vendorFaxIcon).setVisibility(show ? View.VISIBLE : View.GONE);
                break;
            case R.id.vendorAddress:
                findViewById(R.id.vendorAddressIcon).setVisibility(show ? View.VISIBLE : View.GONE);
                break;
            case R.id.orderNumberText:
                findViewById(R.id.orderNumber).setVisibility(show ? View.VISIBLE : View.GONE);
                break;
            case R.id.invoiceNumberText:
                findViewById(R.id.invoiceNumber).setVisibility(show ? View.VISIBLE : View.GONE);
                break;
            case R.id.orderQuantityText:
                findViewById(R.id.orderQuantity).setVisibility(show ? View.VISIBLE : View.GONE);
                break;
            case R.id.orderPriceText:
                findViewById(R.id.orderPrice).setVisibility(show ? View.VISIBLE : View.GONE);
                break;
            case R.id.licenseTypeText:
                findViewById(R.id.licenseType).setVisibility(show ? View.VISIBLE : View.GONE);
                break;
            case R.id.purchaseDateText:
                findViewById(R.id.purchaseDate).setVisibility(show ? View.VISIBLE : View.GONE);
                break;
            case R.id.expirationDateText:
                findViewById(R.id.expirationDate).setVisibility(show ? View.VISIBLE : View.GONE);
                break;
            case R.id.licenseRestrictionsText:
                findViewById(R.id.licenseRestrictions).setVisibility(show ? View.VISIBLE : View.GONE);
                break;
            case R.id.appCommentsText:
                findViewById(R.id.appComments).setVisibility(show ? View.VISIBLE : View.GONE);
                break;
            case R.id.appUsernameText:
                findViewById(R.id.appUsername).setVisibility(show ? View.VISIBLE : View.GONE);
                break;
            case R.id.systemIDText:
                findViewById(R.id.systemID).setVisibility(show ? View.VISIBLE : View.GONE);
                break;
            case R.id.registrationCodeText:
                findViewById(R.id.registrationCode).setVisibility(show ? View.VISIBLE : View.GONE);
                break;
            case R.id.activationCodeText:
                findViewById(R.id.activationCode).setVisibility(show ? View.VISIBLE : View.GONE);
                break;
            case R.id.requestCodeText:
                findViewById(R.id.requestCode).setVisibility(show ? View.VISIBLE : View.GONE);
                break;
            case R.id.hashCodeText:
                findViewById(R.id.hashCode).setVisibility(show ? View.VISIBLE : View.GONE);
                break;
            case R.id.productIDText:
                findViewById(R.id.productID).setVisibility(show ? View.VISIBLE : View.GONE);
                break;
            // Serial rows toggle three companions, so an empty serial leaves no copy or share
            // button that could act on a blank value.
            case R.id.serialNumber1Text:
                findViewById(R.id.serialNumber1).setVisibility(show ? View.VISIBLE : View.GONE);
                findViewById(R.id.serialNumber1Copy).setVisibility(show ? View.VISIBLE : View.GONE);
                findViewById(R.id.serialNumber1Share).setVisibility(show ? View.VISIBLE : View.GONE);
                break;
            case R.id.serialNumber2Text:
                findViewById(R.id.serialNumber2).setVisibility(show ? View.VISIBLE : View.GONE);
                findViewById(R.id.serialNumber2Copy).setVisibility(show ? View.VISIBLE : View.GONE);
                findViewById(R.id.serialNumber2Share).setVisibility(show ? View.VISIBLE : View.GONE);
                break;
            case R.id.serialNumber3Text:
                findViewById(R.id.serialNumber3).setVisibility(show ? View.VISIBLE : View.GONE);
                findViewById(R.id.serialNumber3Copy).setVisibility(show ? View.VISIBLE : View.GONE);
                findViewById(R.id.serialNumber3Share).setVisibility(show ? View.VISIBLE : View.GONE);
                break;
            case R.id.serialNumber4Text:
                findViewById(R.id.serialNumber4).setVisibility(show ? View.VISIBLE : View.GONE);
                findViewById(R.id.serialNumber4Copy).setVisibility(show ? View.VISIBLE : View.GONE);
                findViewById(R.id.serialNumber4Share).setVisibility(show ? View.VISIBLE : View.GONE);
                break;
            case R.id.serialNumber5Text:
                findViewById(R.id.serialNumber5).setVisibility(show ? View.VISIBLE : View.GONE);
                findViewById(R.id.serialNumber5Copy).setVisibility(show ? View.VISIBLE : View.GONE);
                findViewById(R.id.serialNumber5Share).setVisibility(show ? View.VISIBLE : View.GONE);
                break;
            case R.id.serialNumber6Text:
                findViewById(R.id.serialNumber6).setVisibility(show ? View.VISIBLE : View.GONE);
                findViewById(R.id.serialNumber6Copy).setVisibility(show ? View.VISIBLE : View.GONE);
                findViewById(R.id.serialNumber6Share).setVisibility(show ? View.VISIBLE : View.GONE);
                break;
            case R.id.serialNumber7Text:
                findViewById(R.id.serialNumber7).setVisibility(show ? View.VISIBLE : View.GONE);
                findViewById(R.id.serialNumber7Copy).setVisibility(show ? View.VISIBLE : View.GONE);
                findViewById(R.id.serialNumber7Share).setVisibility(show ? View.VISIBLE : View.GONE);
                break;
            case R.id.serialNumber8Text:
                findViewById(R.id.serialNumber8).setVisibility(show ? View.VISIBLE : View.GONE);
                findViewById(R.id.serialNumber8Copy).setVisibility(show ? View.VISIBLE : View.GONE);
                findViewById(R.id.serialNumber8Share).setVisibility(show ? View.VISIBLE : View.GONE);
                break;
            case R.id.serialNumber9Text:
                findViewById(R.id.serialNumber9).setVisibility(show ? View.VISIBLE : View.GONE);
                findViewById(R.id.serialNumber9Copy).setVisibility(show ? View.VISIBLE : View.GONE);
                findViewById(R.id.serialNumber9Share).setVisibility(show ? View.VISIBLE : View.GONE);
                break;
            case R.id.serialNumber10Text:
                findViewById(R.id.serialNumber10).setVisibility(show ? View.VISIBLE : View.GONE);
                findViewById(R.id.serialNumber10Copy).setVisibility(show ? View.VISIBLE : View.GONE);
                findViewById(R.id.serialNumber10Share).setVisibility(show ? View.VISIBLE : View.GONE);
                break;
        }
    }

    /**
     * Each branch reads the value currently shown in the matching view, so it follows the last
     * loadData, including the prefixed URL.
     */
    View.OnClickListener vendorOptions = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch(view.getId()) {
                case R.id.vendorEmailIcon:
                    Intent emailIntent = new Intent(Intent.ACTION_SEND);
                    emailIntent.setType("plain/text");
                    // EXTRA_EMAIL takes an array of recipient addresses, so the single vendor
                    // address is wrapped in a one-element array.
                    emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { C.getText(findViewById(R.id.vendorEmail)) });
                    //Make it look a bit fancier using a chooser dialog
                    startActivity(Intent.createChooser(emailIntent, getString(R.string.send_email)));
                    break;

                case R.id.vendorURLIcon:
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(C.getText(findViewById(R.id.vendorURL))));
                    startActivity(browserIntent);
                    break;

                case R.id.vendorPhoneIcon:
                    Intent phoneIntent = new Intent(Intent.ACTION_DIAL);
                    // ACTION_DIAL only opens the dialer with the number filled in and places no
                    // call, so no call permission is needed.
                    phoneIntent.setData(Uri.parse("tel:" + C.getText(findViewById(R.id.vendorPhone))));
                    startActivity(phoneIntent);
                    break;

                // Turns an address such as "1 Main St\nSpringfield" into the query
                // "1+Main+St+Springfield"; other reserved characters such as # and & are encoded.
                case R.id.vendorAddressIcon:
                    //Replace line breaks and spaces with plus signs for the maps query
                    Intent addressIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?q=" +
                            Uri.encode(C.getText(findViewById(R.id.vendorAddress)).replace("\n", "+").replace(" ", "+"), "+")
                    ));
                    // The query is built from a "+"-joined string, with "+" passed to Uri.encode
                    // as an allowed character so the joins survive encoding.
                    startActivity(addressIntent);
                    break;
            }
        }
    };

    /**
     * Deletes the row, then lowers its group's count when groupID is non-empty. It then sets
     * RESULT_OK, passes db to C.cleanUpDB and finishes. Both statements must run before the
     * cleanup call, since they use the shared handle.
     */
    private void deleteApp() {
        //Delete App and also need to decrement any groups count
        DBHelper.SQL_QUERY = "DELETE FROM tbl_apps WHERE app_id = '" + DBHelper.sqlSafe(appID) + "';";
        db.execSQL(DBHelper.SQL_QUERY);

        //If in a group need to decrement group
        if (!groupID.equals("")) {
            // Subtracts one from the group's stored count, so a group holding 5 apps drops to 4.
            // groupID is the value read by the last loadData.
            DBHelper.SQL_QUERY = "UPDATE tbl_groups SET no_of_apps = no_of_apps - 1 WHERE group_id = '" + DBHelper.sqlSafe(groupID) + "';";
            db.execSQL(DBHelper.SQL_QUERY);
        }

        // Set before finish so the caller receives RESULT_OK for the deletion.
        setActivityResults();

        //Close database and helper instances
        C.cleanUpDB(db, dbhelper);

        finish();
    }

    /**
     * The single place where edits, clones and deletion report RESULT_OK. No data intent is
     * attached, so the caller learns only that something changed.
     */
    private void setActivityResults() {
        setResult(RESULT_OK);
    }
}
