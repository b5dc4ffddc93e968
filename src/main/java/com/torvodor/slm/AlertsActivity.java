/*
 * Lists the apps whose expiration dates fall in the same window the alert service counts, split
 * into an expired tab and an expiring tab whose titles show the counts. onCreate opens one
 * database that is kept for the activity's life, builds the tabs, fills both lists through
 * loadData and then attaches click handlers. Tapping an item opens ViewAppActivity for that app's
 * ID. When it returns RESULT_OK, the lists are reloaded and this activity also reports RESULT_OK
 * so its own caller can refresh. The database is released in onDestroy and also when the up button
 * is pressed.
 */
package com.torvodor.slm;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.torvodor.slm.libs.AnimatedTabHostListener;
import com.torvodor.slm.lists.AppsList;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Shows apps whose expiration date falls in the queried window, split into an expired and an
 * expiring tab.
 */
public class AlertsActivity extends AppCompatActivity {

    TabHost 			tabHost;
    ListView 			expiredListView, expiringListView;
    DBHelper 			dbhelper;
    SQLiteDatabase 		db;
    int 				expiredCount, expiringCount;
    /**
     * These lists back the adapters and are indexed by position in the click handlers. loadData
     * clears and refills them, so they always match what the lists display.
     */
    List<AppsList> 		expiredAppsList 	= new ArrayList<>(), expiringAppsList 	= new ArrayList<>();

    /**
     * Request code that marks a return from ViewAppActivity in onActivityResult.
     */
    final int ACTIVITY_RESULTS_VIEW_APP = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alerts);

        dbhelper 		= new DBHelper		(AlertsActivity.this);
        // Kept open because loadData queries it again whenever an edited app comes back.
        db 				= dbhelper.getWritableDatabase();

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled	(true);
            actionBar.setElevation				(0.0f);
        }

        expiredListView = findViewById(R.id.appsList1);
        expiringListView = findViewById(R.id.appsList2);

        // The tabs must exist before loadData, because loadData ends by writing the counts into
        // the tab title views.
        setupTabs();			//Initialize tab and list view
        loadData();				//Updates apps lists
        setupItemClick();		//Sets up events for the apps lists
    }

    @Override
    protected void onDestroy() {
        C.cleanUpDB(db, dbhelper);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean val;

        switch (item.getItemId()) {
            case android.R.id.home:
                // The database is released here and again by onDestroy once finish completes.
                C.cleanUpDB(db, dbhelper);
                finish();
                val = true;
                break;
            default:
                val = super.onOptionsItemSelected(item);
                break;
        }

        return val;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case ACTIVITY_RESULTS_VIEW_APP:
                // A cancelled or failed return leaves the lists as they were.
                if (resultCode == Activity.RESULT_OK) {
                    loadData				();
                    // Passes the change back so the screen that opened this one knows data
                    // changed.
                    setActivityResults		();
                }
                break;
        }
    }

    /**
     * Tab child 0 is the expired tab and child 1 is the expiring tab, because of the order they
     * are added; the styling below and updateTabCounter both rely on those indexes.
     */
    private void setupTabs() {
        tabHost = findViewById(R.id.alertsTabs);
        tabHost.setup();

        TabHost.TabSpec tabSpec = tabHost.newTabSpec("Tab1");
        tabSpec.setContent(R.id.tab1);
        tabSpec.setIndicator(getString(R.string.status_expired));
        tabHost.addTab(tabSpec);

        tabSpec = tabHost.newTabSpec("Tab2");
        tabSpec.setContent(R.id.tab2);
        tabSpec.setIndicator(getString(R.string.status_expiring));
        tabHost.addTab(tabSpec);

        tabHost.setOnTabChangedListener(new AnimatedTabHostListener(this, tabHost));

        // Removes the default dividers, then gives each tab indicator the same background and
        // title color.
        tabHost.getTabWidget().setDividerDrawable(null);
        View view = tabHost.getTabWidget().getChildAt(0);
        view.setBackgroundResource(R.drawable.tab_indicator_ab_resultstabs);
        ( (TextView) view.findViewById(android.R.id.title) ).setTextColor(getResources().getColor(R.color.alt_text));

        view = tabHost.getTabWidget().getChildAt(1);
        view.setBackgroundResource(R.drawable.tab_indicator_ab_resultstabs);
        ( (TextView) view.findViewById(android.R.id.title) ).setTextColor(getResources().getColor(R.color.alt_text));
    }

    private void loadData() {
        // Clearing first keeps a reload after ViewAppActivity from duplicating entries.
        expiredAppsList.clear		();
        expiringAppsList.clear		();
        expiredCount = 0;
        expiringCount = 0;

        Calendar d1 = Calendar.getInstance(), d2 = Calendar.getInstance();

        d1.setTime(C.getDate(C.expiredDatePeriod));		// Oldest date
    	d2.setTime(C.getDate(C.expiringDatePeriod));			// No. of day/s to be added to the current date

        // Same window query as the alert service, so both screens count the same apps.
        DBHelper.SQL_QUERY = "SELECT * FROM tbl_apps WHERE (app_expiration_date BETWEEN '" + C.getDate(d1.getTime(), "yyyy-MM-dd") + "' AND '" + C.getDate(d2.getTime(), "yyyy-MM-dd") + "') AND app_expiration_date <> '' ORDER BY app_name ASC;";
        Cursor c = db.rawQuery(DBHelper.SQL_QUERY, null);
        c.moveToFirst(); Date d;

        if (c.moveToPosition(0)) {
            do {
                d = C.getDate(c.getString(c.getColumnIndex("app_expiration_date")));
                // Same split as the alerts: dated before C.getDate(0) goes to expired, anything
                // else in the window goes to expiring.
                if (d.before(C.getDate(0))) {
                    expiredAppsList.add(new AppsList(
                            c.getString		(c.getColumnIndex("app_id")),
                            c.getString		(c.getColumnIndex("app_name")),
                            c.getString		(c.getColumnIndex("app_version")),
                            c.getString		(c.getColumnIndex("app_version_type")),
                            c.getString		(c.getColumnIndex("app_vendor")),
                            null
                    ));
                    expiredCount++;
                } else {
                    expiringAppsList.add(new AppsList(
                            c.getString		(c.getColumnIndex("app_id")),
                            c.getString		(c.getColumnIndex("app_name")),
                            c.getString		(c.getColumnIndex("app_version")),
                            c.getString		(c.getColumnIndex("app_version_type")),
                            c.getString		(c.getColumnIndex("app_vendor")),
                            null
                    ));
                    expiringCount++;
                }

            } while (c.moveToNext());
        }

        c.close();

        // New adapters are built on each reload; mode 1 selects the expired list and mode 2 the
        // expiring list.
        expiredListView.setAdapter(new AppsListAdapter(1));
        expiringListView.setAdapter(new AppsListAdapter(2));

        updateTabCounter();
    }

    private void setupItemClick() {
        expiredListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AppsList app = expiredAppsList.get(position);
                startActivityForResult( new Intent(AlertsActivity.this, ViewAppActivity.class).putExtra("appID", app.getAppID()), ACTIVITY_RESULTS_VIEW_APP);
            }
        });

        expiringListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AppsList app = expiringAppsList.get(position);
                startActivityForResult( new Intent(AlertsActivity.this, ViewAppActivity.class).putExtra("appID", app.getAppID()), ACTIVITY_RESULTS_VIEW_APP);
            }
        });
    }

    /**
     * Mode 1 binds the expired list and any other value binds the expiring list. getView reads the
     * item straight from that list by position.
     */
    private class AppsListAdapter extends ArrayAdapter<AppsList> {

        int mode;

        private AppsListAdapter(int mode) {
            super(AlertsActivity.this, R.layout.layout_app_list, (mode == 1)?expiredAppsList:expiringAppsList);
            this.mode = mode;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View itemView = convertView;
            // Reuses a recycled row when one is given and inflates a new one only when none is.
            if (itemView == null)
                itemView = getLayoutInflater().inflate(R.layout.layout_app_list, parent, false);

            AppsList currentItem;
            if (mode == 1) currentItem = expiredAppsList.get(position);
            else currentItem = expiringAppsList.get(position);

            ( (TextView) itemView.findViewById(R.id.appName) ).setText(currentItem.getAppName());
            ( (TextView) itemView.findViewById(R.id.appVersion) ).setText(currentItem.getAppVersion() + " " + currentItem.getAppVersionType());
            ( (TextView) itemView.findViewById(R.id.appVendorName) ).setText(currentItem.getAppVendor());
            // The status color comes from the mode. The status text is hidden, since the tab
            // already shows the status.
            itemView.findViewById(R.id.appStatusImage).setBackgroundColor((mode == 1)?getResources().getColor(R.color.status_expired):getResources().getColor(R.color.status_expiring));
            itemView.findViewById(R.id.appStatus).setVisibility(View.INVISIBLE);
            return itemView;
        }
    }

    /**
     * The count is appended to the tab label, so 3 expired apps give the expired label followed by
     * " (3)".
     */
    private void updateTabCounter(){
        ( (TextView) tabHost.getTabWidget().getChildAt(0).findViewById(android.R.id.title) ).setText( getString(R.string.status_expired ) + " (" + expiredCount + ")" );
        ( (TextView) tabHost.getTabWidget().getChildAt(1).findViewById(android.R.id.title) ).setText( getString(R.string.status_expiring ) + " (" + expiringCount + ")" );
    }

    /**
     * Sets OK with no data; the caller only needs to know that something changed.
     */
    private void setActivityResults() {
        setResult(Activity.RESULT_OK);
    }

}
