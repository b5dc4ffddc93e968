/*
 * Collects a password, either to set up a new one or to check the stored one; the mode depends on
 * whether the launching intent has an isSetup extra. Pressing Enter runs confirmPassword. In setup
 * mode it asks for the password twice, then stores the TorvoDor.Crypt.encrypt form and sets
 * UserInfo.SecurityType. In check mode it encrypts the typed text and compares it with the stored
 * code. On success the screen sets RESULT_OK and finishes so the caller can act on it. The field
 * newPassword carries state between presses: the first entry during setup, or the stored encrypted
 * code during a check.
 */
package com.torvodor.slm;

import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.torvodor.slm.libs.TorvoDor;

/**
 * Screen to define the application password
 */

public class SecurityPasswordActivity extends AppCompatActivity {

    EditText passwordText;
    TextView pageTitle;
    TextView showHidePassword;

    /**
     * Only the presence of the isSetup extra is tested; its value is never read.
     */
    boolean isSetup = false;
    /**
     * An empty string means nothing has been captured yet; confirmPassword uses this to tell which
     * step it is on.
     */
    String newPassword = "";
    /**
     * True while the text is shown in plain form. Each tap on showHidePassword flips it.
     */
    boolean showPassword = false;

    DBHelper dbhelper;
    SQLiteDatabase db;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_security_password);

        /*
         * The different elements processed in this view
         */
        isSetup = getIntent().hasExtra("isSetup");

        // The handle stays open for the life of the activity and is closed in exitActivity or
        // onDestroy.
        dbhelper = new DBHelper(this);
        db = dbhelper.getWritableDatabase();
        pageTitle = findViewById(R.id.pageTitleTxt);
        passwordText = findViewById(R.id.passwordText);
        showHidePassword = findViewById(R.id.showHidePassword);

        // Setup a new security password
        if(isSetup) {
            pageTitle.setText(R.string.enter_new_password);
        }

        passwordText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                boolean consumed = false;

                // Only the key release triggers a submit, so one Enter press runs confirmPassword
                // once rather than on both key down and key up.
                if(keyEvent.getAction() == KeyEvent.ACTION_UP) {
                    switch(keyCode) {
                        // Submit the typed in password for authentication
                        case KeyEvent.KEYCODE_ENTER:
                            consumed = true;
                            confirmPassword();
                            break;
                    }
                }
                // Other keys return false, so the EditText still handles normal typing.
                return consumed;
            }
        });
        showHidePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Hide a shown password
                if(showPassword) {
                    // Masking is switched by changing the input type: the PASSWORD variation hides
                    // the characters and NORMAL shows them.
                    passwordText.setInputType(InputType.TYPE_CLASS_TEXT
                                            | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    showHidePassword.setText(R.string.show_password);
                    showPassword = false;

                // Show password
                } else {
                    passwordText.setInputType(InputType.TYPE_CLASS_TEXT
                                              | InputType.TYPE_TEXT_VARIATION_NORMAL);
                    showHidePassword.setText(R.string.hide_password);
                    showPassword = true;
                }
            }
        });

        // Set up keyboard for immediate use
        passwordText.requestFocus();
    }

    @Override
    protected void onDestroy() {
        // Also runs after exitActivity has already closed the DB, so C.cleanUpDB can be called
        // twice.
        C.cleanUpDB(db, dbhelper);
        super.onDestroy();
    }

    /*
     * Confirm the password meets SLM security requirements and save to the database
     */
    private void confirmPassword() {
        String encryptCode;
        String typedCode;

        // Basic password strength check
        if(passwordText.getText().toString().trim().length() < 6) {
            // Runs before any setup or check step. The length is measured after trim, so "  abc  "
            // counts as 3 characters and is rejected.
            new AlertDialog.Builder(this, R.style.AlertDialogCustom)
                    .setMessage(R.string.password_not_valid)
                    .setCancelable(false)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            passwordText.requestFocus();
                        }
                    }).create().show();
            return;
        }

        // Setup a new password step 1 - enter the new password
        if(isSetup && newPassword.equals("")) {
            // Step 1 keeps the untrimmed text and clears the field for the confirmation entry.
            newPassword = passwordText.getText().toString();
            pageTitle.setText(R.string.confirm_password);
            passwordText.setText("");
            passwordText.requestFocus();
            return;
        }

        // Setup a new password step 2 - confirm the new password
        if(isSetup && !passwordText.getText().toString().equals(newPassword)) {
            // On a mismatch, the dialog's OK handler empties newPassword, which sends the next
            // Enter back to step 1.
            new AlertDialog.Builder(this, R.style.AlertDialogCustom)
                    .setMessage(R.string.password_did_not_match)
                    .setCancelable(false)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            newPassword = "";
                            pageTitle.setText(R.string.enter_new_password);
                            passwordText.setText("");
                            passwordText.requestFocus();
                        }
                    }).create().show();

            return;

        } else if(isSetup && passwordText.getText().toString().equals(newPassword)) {
            // encrypt newPassword
            encryptCode = TorvoDor.Crypt.encrypt("CRYPT_KEY_PLACEHOLDER", newPassword);

            // The encrypted code is bound as a parameter. With no WHERE clause, every tbl_user row
            // gets type 2 and this code.
            DBHelper.SQL_QUERY = "UPDATE tbl_user SET user_security_type = 2, user_security_code = ?";

            db.execSQL(DBHelper.SQL_QUERY, new Object[] {encryptCode});
            UserInfo.SecurityType = C.SECURITY_PASSWORD;


            // The caller treats RESULT_OK from a setup run as "password enabled".
            setActivityResults();

            exitActivity();
        } else {

            // Get the encrypted password saved in the DB if on auth checking step 1
            if(newPassword.equals("")) {

                // Read only on the first attempt. Afterwards newPassword holds the stored
                // encrypted code, so later attempts skip this query.
                DBHelper.SQL_QUERY = "SELECT user_security_code FROM tbl_user;";
                Cursor cursor = db.rawQuery(DBHelper.SQL_QUERY, null);

                cursor.moveToFirst();

                // Read the saved security code if defined
                if (cursor.moveToPosition(0)) {
                    newPassword = cursor.getString(cursor.getColumnIndex("user_security_code"));

                }
                cursor.close();

            }

            // Check typed in password against saved password.
            typedCode = TorvoDor.Crypt.encrypt("CRYPT_KEY_PLACEHOLDER", passwordText.getText().toString());
            // Encrypted forms are compared, so a match depends on encrypt giving the same output
            // for the same key and text.
            if (typedCode.equals(newPassword)) {
                setActivityResults();

                exitActivity();
            } else {
                new AlertDialog.Builder(this, R.style.AlertDialogCustom)
                        .setMessage(R.string.incorrect_password)
                        .setCancelable(false)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                passwordText.setText("");
                                passwordText.requestFocus();
                            }
                        }).create().show();
            }
        }
    }

    /*
     * Exit the activity with a OK result
     */
    private void setActivityResults() {
        setResult(RESULT_OK);
    }

    /*
     * Close the DB before exiting activity
     */
    private void exitActivity() {
        // Closes the DB before finish. onDestroy later calls C.cleanUpDB on the same objects
        // again.
        C.cleanUpDB(db, dbhelper);
        finish();
    }
}
