/*
 * Lets the user turn one app lock type (PIN, password, fingerprint or pattern) on or off. Each
 * option row opens its own screen for a result, and the request code tells onActivityResult what a
 * RESULT_OK means: either the active type was verified and should be removed, or a new type was
 * set up. The shared static UserInfo.SecurityType picks the request code for each row and drives
 * the labels that securityMode shows. It is reset here when security is removed, and the password
 * and pattern screens set it when they save. The fingerprint row stays visible only when the
 * device reports a reader and the permission is granted.
 */
package com.torvodor.slm;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Screen to manage application security types
 */

public class SecurityActivity extends AppCompatActivity {

    /**
     * Request codes sent with startActivityForResult and matched in onActivityResult, so each
     * value must be distinct. All four rows share RESULTS_REMOVE_SECURITY when their type is
     * already active, because the screen they open then only checks the existing code.
     */
    final int RESULTS_REMOVE_SECURITY = 0;
    final int RESULTS_PIN = 1;
    final int RESULTS_PASSWORD = 2;
    final int RESULTS_FINGERPRINT = 3;
    final int RESULTS_PATTERN = 4;

    /**
     * Opened only inside disableSecurity and released there by C.cleanUpDB, so these fields hold
     * no open connection between calls.
     */
    DBHelper dbhelper;
    SQLiteDatabase db;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_security);

        ActionBar actionBar = getSupportActionBar();

        if(actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setElevation(0);
        }

        // Set up the current securityMode
        securityMode(UserInfo.SecurityType);

        /*
         * Set up pin action
         */
        findViewById(R.id.pinActionLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // When PIN is already active, no isSetup extra is passed, so the PIN screen checks
                // the existing PIN rather than asking for a new one.
                Intent pinCodeIntent = new Intent(SecurityActivity.this, SecurityPinCodeActivity.class);

                // Tell the PIN activity this is a new setup
                if (UserInfo.SecurityType != C.SECURITY_PIN) {
                    pinCodeIntent.putExtra("isSetup", "true");
                }
                // Example: with SecurityType == C.SECURITY_PIN the request code is 0, so a
                // successful check disables security. With any other type it is 1, so success
                // switches the UI to PIN.
                startActivityForResult(pinCodeIntent,
                                       UserInfo.SecurityType == C.SECURITY_PIN ?
                                       RESULTS_REMOVE_SECURITY : RESULTS_PIN);
            }
        });


        /*
         * Set up password action
         */
        findViewById(R.id.passwordActionLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent passwordIntent = new Intent(SecurityActivity.this, SecurityPasswordActivity.class);

                // Tell the password activity if this is a new setup
                if(UserInfo.SecurityType != C.SECURITY_PASSWORD) {
                    passwordIntent.putExtra("isSetup", "true");
                }
                // Same rule as the PIN row: request code 0 when password is active, otherwise 2.
                startActivityForResult(passwordIntent,
                                       UserInfo.SecurityType == C.SECURITY_PASSWORD ?
                                       RESULTS_REMOVE_SECURITY : RESULTS_PASSWORD);
            }
        });

        /*
         * Set up fingerprint action
         */
        findViewById(R.id.fingerprintActionLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // No isSetup extra is added here. Only the request code separates removal (0) from
                // enabling (3).
                Intent fingerprintIntent = new Intent(SecurityActivity.this, SecurityFingerprintActivity.class);
                startActivityForResult(fingerprintIntent,
                                       UserInfo.SecurityType == C.SECURITY_FINGERPRINT ?
                                       RESULTS_REMOVE_SECURITY : RESULTS_FINGERPRINT);
            }
        });

        /*
         * Set up pattern action
         */
        findViewById(R.id.patternActionLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent patternIntent = new Intent(SecurityActivity.this, SecurityPatternActivity.class);

                // Tell the pattern activity this is a new setup
                if (UserInfo.SecurityType != C.SECURITY_PATTERN) {
                    patternIntent.putExtra("isSetup", "true");
                }

                // Request code 0 when pattern is active, otherwise 4.
                startActivityForResult(patternIntent,
                                      UserInfo.SecurityType == C.SECURITY_PATTERN ?
                                      RESULTS_REMOVE_SECURITY : RESULTS_PATTERN);
            }
        });

        // Determine if there is a valid fingerprint system
        checkFingerPrint();
    }

    /*
     * Handle up navigation
     */
    public boolean onOptionsItemSelected(final MenuItem item) {
        int itemId;
        boolean callSuper = false;

        itemId = item.getItemId();

        // Only the action bar up arrow (android.R.id.home) is handled here, and it closes this
        // screen. Every other item goes to the superclass.
        switch (itemId) {
            case android.R.id.home:
                finish();
                break;

            default:
                callSuper = true;
        }
        if (callSuper) {
            return super.onOptionsItemSelected(item);
        } else {
            // Returning true marks the up press as consumed.
            return true;
        }
    }

    /*
     * Receive and process a returning activity result
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result other than RESULT_OK, such as the user backing out, falls through the checks
        // below and leaves the security type and UI as they were.
        switch (requestCode) {

            // Remove a security code from the database
            case RESULTS_REMOVE_SECURITY:
                if(resultCode == Activity.RESULT_OK){
                    disableSecurity();
                }
                break;

            // Set the security type to PIN
            case RESULTS_PIN:
                if(resultCode == Activity.RESULT_OK) {
                    // securityMode only refreshes the labels and icon and writes nothing to the
                    // database.
                    securityMode(C.SECURITY_PIN);
                }
                break;

            // Set the security type to password
            case RESULTS_PASSWORD:
                if(resultCode == Activity.RESULT_OK) {
                    securityMode(C.SECURITY_PASSWORD);
                }
                break;

            // Set the security type to fingerprint
            case RESULTS_FINGERPRINT:
                if(resultCode == Activity.RESULT_OK) {
                    securityMode(C.SECURITY_FINGERPRINT);
                }
                break;

            // Set the security type to pattern
            case RESULTS_PATTERN:
                if(resultCode == Activity.RESULT_OK) {
                    securityMode(C.SECURITY_PATTERN);
                }
                break;
        }
    }

    /*
     * Update the UI to reflect the current security type
     * 0 = none; 1 = PIN; 2 = password; 3 = fingerprint; 4 = Pattern
     */
    private void securityMode(int mode) {
        // Builds one flag per type from mode. A value that matches none of them, such as 0 after
        // disableSecurity, leaves all four false, so every row offers "enable", the header shows
        // security disabled and the icon is unlocked.
        boolean isPin;
        boolean isPassword;
        boolean isFingerprint;
        boolean isPattern;
        int headerText;

        isPin = false;
        isPassword = false;
        isFingerprint = false;
        isPattern = false;

        if (mode == C.SECURITY_PIN) { isPin = true; }
        if (mode == C.SECURITY_PASSWORD) { isPassword = true; }
        if (mode == C.SECURITY_FINGERPRINT) { isFingerprint = true; }
        if (mode == C.SECURITY_PATTERN) { isPattern = true; }

        // Display the correct text labels for each security mode
        ((TextView) findViewById(R.id.pin_action_text)).setText(isPin ?
                R.string.disable_pin : R.string.enable_pin);
        ((TextView) findViewById(R.id.password_action_text)).setText(isPassword ?
                R.string.disable_password : R.string.enable_password);
        ((TextView) findViewById(R.id.fingerprint_action_text)).setText(isFingerprint ?
                R.string.disable_fingerprint : R.string.enable_fingerprint);
        ((TextView) findViewById(R.id.pattern_action_text)).setText(isPattern ?
                R.string.disable_pattern : R.string.enable_pattern);

        /*
         * If a mode is enabled use a lock icon for the header image.
         *
         * If the mode is unlocked the mode is 0 so display unlocked icon
         */
        headerText = R.string.security_disabled;
        if(isPin) {
            headerText = R.string.pin_enabled;
        }
        if(isPassword) {
            headerText = R.string.password_enabled;
        }
        if(isFingerprint) {
            headerText = R.string.fingerprint_enabled;
        }
        if(isPattern) {
            headerText = R.string.pattern_enabled;
        }
        ((TextView) findViewById(R.id.pin_status_text)).setText(headerText);
        ((ImageView) findViewById(R.id.profile_status_icon)).setImageResource(isPin
                                         || isPassword
                                         || isFingerprint
                                         || isPattern ?
                                         R.drawable.locked_icon : R.drawable.unlocked_icon);
    }

    /*
     * Remove any saved security code
     */
    private void disableSecurity() {

        // Clear the security code and type in the database.
        dbhelper = new DBHelper(this);
        // A fresh helper and writable handle are opened for this single update and closed again by
        // C.cleanUpDB before the UI is refreshed.
        db = dbhelper.getWritableDatabase();

        // There is no WHERE clause, so every row of tbl_user gets a blank code and type 0.
        DBHelper.SQL_QUERY = "UPDATE tbl_user SET user_security_code = '', user_security_type = 0;";
        db.execSQL(DBHelper.SQL_QUERY);
        C.cleanUpDB(db, dbhelper);

        // Resetting the shared value makes later row clicks send their enable request codes
        // instead of the removal code.
        UserInfo.SecurityType = 0;
        securityMode(UserInfo.SecurityType);
    }

    /*
     * Check for a fingerprint reader system
     */
    private void checkFingerPrint() {
        boolean hasFingerprint =false;
        // FingerprintManager only exists from API 23, so on older devices the row is hidden
        // without any further checks.
        if(Build.VERSION.SDK_INT < 23) {
            findViewById(R.id.fingerprintActionLayout).setVisibility(View.GONE);
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Both the USE_FINGERPRINT permission and detected hardware are required. Because &&
            // short-circuits, the hardware query runs only after the permission is granted.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.USE_FINGERPRINT) ==
                    PackageManager.PERMISSION_GRANTED
                    && getSystemService(FingerprintManager.class).isHardwareDetected()) {
                hasFingerprint = true;
            }
        } else {
            hasFingerprint = FingerprintManagerCompat.from(this).isHardwareDetected();
        }
        findViewById(R.id.fingerprintActionLayout).setVisibility(
                hasFingerprint ? View.VISIBLE : View.GONE);
    }
}
