/*
 * Shows the about screen with the installed version name filled into a formatted label, and lets
 * the action bar's home arrow finish the screen. The version comes from the package manager's
 * entry for this app's own package; if that lookup throws, the label keeps whatever text the
 * layout gives it.
 */
package com.torvodor.slm;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.TextView;

/**
 * Shows the app's name and version
 */

public class AboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setElevation(0);
        }

        try {
            // Flags 0 asks for no extra package details; only versionName is read, and it becomes
            // the format argument of version_label.
            String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            ((TextView) findViewById(R.id.aboutVersion)).setText(getString(R.string.version_label, version));
        } catch (PackageManager.NameNotFoundException e) {
            //
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
