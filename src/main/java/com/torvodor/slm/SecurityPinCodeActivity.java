/*
 * Runs a PIN screen in one of two modes: setting a new PIN, which is typed twice and then stored
 * encrypted in tbl_user, or checking a typed PIN against the stored one. Pressing Enter passes the
 * text to confirmPin. That method validates it, moves through the setup steps using the newPin
 * field, and then either shows a dialog or closes with RESULT_OK. One writable database is opened
 * in onCreate and handed to C.cleanUpDB both on success and in onDestroy.
 */
package com.torvodor.slm;

import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.torvodor.slm.libs.TorvoDor;

/**
 * Screen to define or check the application PIN
 */

public class SecurityPinCodeActivity extends AppCompatActivity {

    EditText pinCodeText;
    TextView pageTitle;

    boolean isSetup = false;
    /**
     * Holds the first entry during setup; while it is empty, confirmPin treats the next valid
     * entry as the first step.
     */
    String newPin = "";

    DBHelper dbhelper;
    SQLiteDatabase db;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_security_pin_code);

        // Only the extra's presence counts, so any value, even false, selects setup mode.
        isSetup = getIntent().hasExtra("isSetup");

        dbhelper = new DBHelper(this);
        db = dbhelper.getWritableDatabase();
        pageTitle = findViewById(R.id.pageTitleTxt);
        pinCodeText = findViewById(R.id.pinCodeText);

        // Setup a new security PIN
        if(isSetup) {
            pageTitle.setText(R.string.enter_new_pin);
        }

        pinCodeText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                // Submit the typed in PIN
                if(keyEvent.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_ENTER) {
                    confirmPin();
                    return true;
                }
                // Returning false lets every other key reach the EditText as normal input.
                return false;
            }
        });

        pinCodeText.requestFocus();
    }

    @Override
    protected void onDestroy() {
        C.cleanUpDB(db, dbhelper);
        super.onDestroy();
    }

    /*
     * Confirm the PIN is 4 or more digits, then save it (setup) or check it against the saved one
     */
    private void confirmPin() {
        String pin = C.getText(pinCodeText);

        // The whole string must be at least four ASCII digits: "1234" and "000000" pass, while
        // "123" and "12a4" are refused before any step changes.
        if(!pin.matches("[0-9]{4,}")) {
            showMessage(R.string.pin_not_valid);
            return;
        }

        // Setup a new PIN step 1 - enter the new PIN
        if(isSetup && newPin.equals("")) {
            newPin = pin;
            pageTitle.setText(R.string.confirm_pin);
            pinCodeText.setText("");
            return;
        }

        // Setup a new PIN step 2 - confirm the new PIN
        if(isSetup && !pin.equals(newPin)) {
            newPin = "";
            pageTitle.setText(R.string.enter_new_pin);
            showMessage(R.string.pin_did_not_match);
        } else if(isSetup) {
            // The UPDATE has no WHERE clause, so every row of tbl_user gets security type 1 and
            // the new code.
            DBHelper.SQL_QUERY = "UPDATE tbl_user SET user_security_type = 1, user_security_code = ?";
            db.execSQL(DBHelper.SQL_QUERY, new Object[] {TorvoDor.Crypt.encrypt("CRYPT_KEY_PLACEHOLDER", newPin)});
            // Keeps the static security type in step with the row just written.
            UserInfo.SecurityType = C.SECURITY_PIN;
            exitActivity();
        } else {
            DBHelper.SQL_QUERY = "SELECT user_security_code FROM tbl_user;";
            Cursor cursor = db.rawQuery(DBHelper.SQL_QUERY, null);
            // Only the first row is read; with no row, savedPin is empty.
            String savedPin = cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndex("user_security_code")) : "";
            cursor.close();

            // The stored code is kept encrypted, so the typed PIN is encrypted with the same key
            // and compared as text.
            if (TorvoDor.Crypt.encrypt("CRYPT_KEY_PLACEHOLDER", pin).equals(savedPin)) {
                exitActivity();
            } else {
                showMessage(R.string.incorrect_pin);
            }
        }
    }

    private void showMessage(int message) {
        // A dialog that cannot be cancelled forces the OK button, so the field is always cleared
        // after any message.
        new AlertDialog.Builder(this, R.style.AlertDialogCustom)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Clearing and refocusing lets the user type the next attempt right away.
                        pinCodeText.setText("");
                        pinCodeText.requestFocus();
                    }
                }).create().show();
    }

    /*
     * Close the DB and exit the activity with a OK result
     */
    private void exitActivity() {
        // The result is set before finish so that the caller receives RESULT_OK.
        setResult(RESULT_OK);
        C.cleanUpDB(db, dbhelper);
        finish();
    }
}
