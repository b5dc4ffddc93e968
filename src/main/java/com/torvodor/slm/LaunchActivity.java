/*
 * Acts as the entry screen: it loads the stored user row into UserInfo and C.ISPRO, then sends the
 * user through the security check that matches the stored type before opening MainActivity. A
 * security screen that returns anything but RESULT_OK closes the app without showing the main
 * screen. Every path ends with C.cleanUpDB and finish().
 */
package com.torvodor.slm;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class LaunchActivity extends AppCompatActivity {

    /**
     * Request code that ties the result of any of the four security screens back to
     * onActivityResult.
     */
    final int ACTIVITY_RESULTS_SECURITY = 1;

    DBHelper dbhelper;
    SQLiteDatabase db;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_launch);

        dbhelper = new DBHelper(this);
        db = dbhelper.getWritableDatabase();

        DBHelper.SQL_QUERY = "SELECT * FROM tbl_user;";
        Cursor c = db.rawQuery(DBHelper.SQL_QUERY, null);
        c.moveToFirst();
        // Only the first row of tbl_user is read; on an empty table, UserInfo and C.ISPRO keep the
        // values they already held.
        if (c.moveToPosition(0)) {
            UserInfo.FullName = c.getString(c.getColumnIndex("user_name"));
            UserInfo.Email = c.getString(c.getColumnIndex("user_email"));
            UserInfo.Token = c.getString(c.getColumnIndex("user_token"));
            UserInfo.SecurityType = c.getInt(c.getColumnIndex("user_security_type"));
            C.ISPRO = DBHelper.sqlBool(c.getInt(c.getColumnIndex("user_pro")));
        }
        c.close();

        switch (UserInfo.SecurityType ) {
            case C.SECURITY_PIN:
                startActivityForResult(new Intent(LaunchActivity.this, SecurityPinCodeActivity.class),
                        ACTIVITY_RESULTS_SECURITY);
                break;
            case C.SECURITY_PASSWORD:
                startActivityForResult(new Intent(LaunchActivity.this, SecurityPasswordActivity.class),
                        ACTIVITY_RESULTS_SECURITY);
                break;
            case C.SECURITY_FINGERPRINT:
                startActivityForResult(new Intent(LaunchActivity.this, SecurityFingerprintActivity.class),
                        ACTIVITY_RESULTS_SECURITY);
                break;
            case C.SECURITY_PATTERN:
                startActivityForResult(new Intent(LaunchActivity.this, SecurityPatternActivity.class),
                        ACTIVITY_RESULTS_SECURITY);
                break;
            // Any security type that matches none of the four constants skips the check and opens
            // the main screen directly.
            default:
                launchMain();
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case ACTIVITY_RESULTS_SECURITY:
                // If the user backs out of or fails the security screen, it returns a result other
                // than RESULT_OK and the app closes.
                if (resultCode == RESULT_OK) {
                    launchMain();
                } else {
                    C.cleanUpDB(db, dbhelper);
                    finish();
                }
                break;
        }
    }

    private void launchMain() {
        // The launcher finishes after starting MainActivity, so pressing back on the main screen
        // does not return here.
        startActivity(new Intent(this, MainActivity.class));
        C.cleanUpDB(db, dbhelper);
        finish();
    }

}
