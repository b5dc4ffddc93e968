/*
 * Takes an unlock pattern drawn on a PatternLockView, either to set a new one or to check it
 * against the stored one, depending on an isSetup intent extra. In check mode, onCreate reads the
 * stored encrypted code into lockString2 before any pattern is drawn. Each finished pattern is
 * turned into a string in lockString and passed to completeSetup or checkPattern, which share both
 * strings as state. Setup needs two matching patterns of at least four dots, then stores the
 * encrypted form and sets UserInfo.SecurityType. Success in either mode returns RESULT_OK and
 * finishes. A checkbox saves a hide-pattern preference.
 */
package com.torvodor.slm;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.andrognito.patternlockview.PatternLockView;
import com.andrognito.patternlockview.listener.PatternLockViewListener;
import com.andrognito.patternlockview.utils.PatternLockUtils;
import com.torvodor.slm.libs.TorvoDor;

import java.util.List;

/**
 * Pattern pass Activity.
 */
public class SecurityPatternActivity extends AppCompatActivity {

    private static final String PREF_HIDE_PATTERN = "pref_key_hide_pattern";

    private PatternLockView mPatternLockView;
    CheckBox hidePatternCheckBox;
    TextView headerText;

    /**
     * lockString holds the latest drawn pattern. lockString2 holds the first setup pattern, or in
     * check mode the stored encrypted code. An empty string means nothing has been captured.
     */
    String lockString = "";
    String lockString2 = "";
    boolean isSetup = false;

    DBHelper dbhelper;
    SQLiteDatabase db;

    @Override
    protected void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_security_pattern);
        Log.i(C.APP_PREFIX, "** Start " + getString(R.string.app_name) + " - Pattern unlock **");

        isSetup = getIntent().hasExtra("isSetup");

        mPatternLockView = findViewById(R.id.patterLockView);
        headerText = findViewById(R.id.patternHeaderText);
        hidePatternCheckBox = findViewById(R.id.hidePatternCheckBox);

        if(isSetup) {
            headerText.setText(R.string.draw_new_unlock_pattern);
        } else {

            Log.i(C.APP_PREFIX, "DB connection");

            dbhelper = new DBHelper(this);
            db = dbhelper.getWritableDatabase();

            // There is no selection, so all rows are returned and only the first one is read.
            Cursor cursor = db.query("tbl_user",
                                    new String[] {"user_security_code"},
                                    null,
                                    null,
                                    null,
                                    null,
                                    null);

            cursor.moveToFirst();

            if (cursor.moveToPosition(0)) {
                lockString2 = cursor.getString(cursor.getColumnIndex("user_security_code"));
            }
            cursor.close();

            // The DB is closed right after this read. completeSetup opens its own connection when
            // it saves.
            C.cleanUpDB(db, dbhelper);
        }

        // This setting is overridden just below by setStealthMode according to the saved
        // preference.
        mPatternLockView.setTactileFeedbackEnabled(true);
        mPatternLockView.addPatternLockListener(mPatternLockViewListener);

        final SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Falls back to showing the pattern when the preference has never been saved.
        final boolean stealthMode = defaultSharedPreferences.getBoolean(PREF_HIDE_PATTERN, false);
        setStealthMode(stealthMode);
        hidePatternCheckBox.setChecked(stealthMode);
        hidePatternCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                // apply() writes the preference asynchronously, while the view switches mode
                // immediately.
                PreferenceManager.getDefaultSharedPreferences(SecurityPatternActivity.this)
                        .edit()
                        .putBoolean(PREF_HIDE_PATTERN, isChecked)
                        .apply();
                setStealthMode(isChecked);
            }
        });
    }

    /**
     * Switch to stealth mode.
     * @param isStealth If set to true then run in stealth mode.
     */
    private void setStealthMode(final boolean isStealth) {
        if (isStealth) {
            // Stealth mode hides the drawn path and also turns off vibration feedback.
            mPatternLockView.setTactileFeedbackEnabled(false);
            mPatternLockView.setInStealthMode(true);
        } else {
            mPatternLockView.setTactileFeedbackEnabled(true);
            mPatternLockView.setInStealthMode(false);
        }
    }

    /**
     * The listener we will use for the PatternLockView
     */
    private PatternLockViewListener mPatternLockViewListener = new PatternLockViewListener() {
        @Override
        public void onStarted() {

        }

        @Override
        public void onProgress(List<PatternLockView.Dot> progressPattern) {

        }

        @Override
        public void onComplete(List<PatternLockView.Dot> pattern) {

            // patternToString encodes the sequence of dots, so drawing the same path gives the
            // same string for the comparisons below.
            lockString = PatternLockUtils.patternToString(mPatternLockView, pattern);

            if(isSetup) {
                completeSetup(pattern.size());
            } else {
                checkPattern();
            }
        }

        @Override
        public void onCleared() {

        }
    };


    /*
     * Make sure a pattern is good and confirmed, then save the pattern
     */
    private void completeSetup(int dots) {
        String encryptCode;

        // A pattern that is too short resets both strings, so setup starts again from the first
        // draw. For example, a 3-dot pattern fails here.
        if(dots < 4) {
            lockString = "";
            lockString2 = "";
            headerText.setText(R.string.pattern_too_short);
            mPatternLockView.setViewMode(PatternLockView.PatternViewMode.WRONG);
        }
        else if(lockString2.equals("")){
            // The first valid pattern is kept in lockString2, and the view is cleared for the
            // confirmation draw.
            lockString2 = lockString;
            lockString = "";
            headerText.setText(R.string.confirm_new_unlock_pattern);
            mPatternLockView.clearPattern();
        }
        else if(!lockString.equals(lockString2)){
            // On a mismatch both strings are reset, so the user must draw a new first pattern.
            lockString = "";
            lockString2 = "";
            headerText.setText(R.string.unlock_pattern_not_match);
            mPatternLockView.setViewMode(PatternLockView.PatternViewMode.WRONG);
        }
        else{
            encryptCode = TorvoDor.Crypt.encrypt("CRYPT_KEY_PLACEHOLDER", lockString);

            Log.i(C.APP_PREFIX, "DB connection");

            dbhelper = new DBHelper(this);
            db = dbhelper.getWritableDatabase();

            // The code is bound as a parameter. With no WHERE clause, every tbl_user row gets type
            // 4 and this code.
            DBHelper.SQL_QUERY = "UPDATE tbl_user SET user_security_code = ?, user_security_type = 4;";
            db.execSQL(DBHelper.SQL_QUERY, new Object[] {encryptCode});

            C.cleanUpDB(db, dbhelper);

            UserInfo.SecurityType = C.SECURITY_PATTERN;

            Log.i(C.APP_PREFIX, "New pattern saved");

            setResults(true);
        }
    }

    /*
     * Check an entered pattern against the encrypted pattern saved in the database
     */
    private void checkPattern() {

        // Encrypts the drawn string and compares it with the stored code, so only the same dot
        // sequence matches.
        if (TorvoDor.Crypt.encrypt("CRYPT_KEY_PLACEHOLDER", lockString).equals(lockString2)){
            Log.i(C.APP_PREFIX, "Correct pattern");
            setResults(true);
        } else {
            // On failure the screen stays open with the view in WRONG mode, and the next draw
            // tries again.
            mPatternLockView.setViewMode(PatternLockView.PatternViewMode.WRONG);
            headerText.setText(R.string.incorrect_unlock_pattern);
            Log.i(C.APP_PREFIX, "Incorrect pattern");
        }
    }

    /*
     * Exit the activity with a OK result
     */
    private void setResults(boolean exit) {
        // Both callers pass true, so every success also finishes the activity.
        setResult(RESULT_OK);
        if(exit) {
            finish();
        }
    }
}
