/*
 * Hosts a preference fragment built from R.xml.preferences and placed in the window content, with
 * the action bar's home arrow finishing the screen. The result is set once, at creation, before
 * the user changes anything. Only the clear-search-history entry has code here: it deletes every
 * row of tbl_search through its own database helper and confirms with a toast.
 */
package com.torvodor.slm;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.Toast;

/**
 * The settings whose keys PrefData holds, kept in the default shared preferences
 */

public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setElevation(0);
        }

        // The list reloads search history and the daily alarm however this screen is left
        setResult(RESULT_OK);

        // Replacing android.R.id.content puts the fragment in the window's content area, so this
        // activity sets no layout of its own.
        getFragmentManager().beginTransaction().replace(android.R.id.content, new SettingsFragment()).commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public static class SettingsFragment extends PreferenceFragment {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.preferences);

            findPreference(PrefData.PREF_CLEAR_SEARCH_HISTORY).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // A helper and database are opened for each click and released through
                    // C.cleanUpDB before the toast appears.
                    DBHelper dbhelper = new DBHelper(getActivity());
                    SQLiteDatabase db = dbhelper.getWritableDatabase();
                    DBHelper.SQL_QUERY = "DELETE FROM tbl_search;";
                    db.execSQL(DBHelper.SQL_QUERY);
                    C.cleanUpDB(db, dbhelper);
                    Toast.makeText(getActivity(), R.string.search_history_cleared, Toast.LENGTH_SHORT).show();
                    // Returning true marks the click as handled.
                    return true;
                }
            });
        }
    }
}
