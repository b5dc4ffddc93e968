/*
 * Listens for a fingerprint touch through FingerprintManager and shows the outcome in the
 * activity's fingerprint_login_error label. startAuth starts listening, and stopAuth cancels
 * through the same CancellationSignal field. The system then calls one of the four callback
 * methods, and each of them passes its message to update. On success, update writes fingerprint as
 * the security type into the user table, hides the label and finishes the activity with RESULT_OK.
 * The constructor looks up the label by id, so it must run after the activity's layout is set.
 */
package com.torvodor.slm.libs;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.TextView;

import com.torvodor.slm.C;
import com.torvodor.slm.DBHelper;
import com.torvodor.slm.R;
import com.torvodor.slm.UserInfo;

@TargetApi(Build.VERSION_CODES.M)
public class FingerprintHandler extends FingerprintManager.AuthenticationCallback {

    private Context context;
    private TextView textView;
    private Activity activity;
    private CancellationSignal cancellationSignal;

    public FingerprintHandler(Activity activity) {
        this.activity = activity;
        context = activity.getApplicationContext();
        textView = activity.findViewById(R.id.fingerprint_login_error);
    }

    public void startAuth(FingerprintManager manager, FingerprintManager.CryptoObject cryptoObject) {
        // Each call replaces the signal, so stopAuth only cancels the most recent request.
        cancellationSignal = new CancellationSignal();
        // Without USE_FINGERPRINT the method returns quietly, so no callback fires and the label
        // is never updated.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        manager.authenticate(cryptoObject, cancellationSignal, 0, this, null);
    }

    /** Stops listening to the sensor, as when the screen is left before a touch. */
    public void stopAuth() {
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
        }
    }

    @Override
    public void onAuthenticationError(int errMsgId, CharSequence errString) {
        update(context.getString(R.string.fingerprint_authentication_error) + "\n" + errString, false);
    }

    @Override
    public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
        // Help text such as a partial touch is shown under the same error heading, with the
        // system's message on a new line.
        update(context.getString(R.string.fingerprint_authentication_error) + "\n" + helpString, false);
    }

    @Override
    public void onAuthenticationFailed() {
        // A non-matching finger comes with no system text, so only the heading is shown.
        update(context.getString(R.string.fingerprint_authentication_error), false);
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        update("", true);
    }

    /**
     * isSuccess is a boxed Boolean, so passing null throws when the if unboxes it.
     */
    public void update(String s, Boolean isSuccess) {
        textView.setText(s);
        textView.setVisibility(View.VISIBLE);
        if(isSuccess) {
            // Store fingerprint as the user's security type
            saveFingerprint();
            textView.setVisibility(View.INVISIBLE);
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        }
    }

    private void saveFingerprint() {
        DBHelper dbhelper = new DBHelper(context); SQLiteDatabase db = dbhelper.getWritableDatabase();
        // The statement has no WHERE clause, so every row of tbl_user has its security code
        // cleared and its type set to 3.
        DBHelper.SQL_QUERY = "UPDATE tbl_user SET user_security_code = '', user_security_type = 3;";
        db.execSQL(DBHelper.SQL_QUERY); C.cleanUpDB(db, dbhelper);
        // Keeps the in-memory security type in step with the row just written.
        UserInfo.SecurityType = C.SECURITY_FINGERPRINT;
    }
}
