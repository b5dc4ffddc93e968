/*
 * Lets the user buy the pro upgrade through Google Play billing and records it in both C.ISPRO and
 * tbl_user. onCreate opens a writable database, notes whether the screen was launched with a
 * "firstRun" extra, sets up billing and wires the two buttons. If the upgrade is already owned,
 * setPremium runs straight away; in firstRun mode without a purchase, the screen closes without
 * showing the offer. setPremium either finishes at once (firstRun) or confirms with a dialog that
 * returns RESULT_OK. Every finish() call here comes right after C.cleanUpDB.
 */
package com.torvodor.slm;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;

public class GoPremiumActivity extends AppCompatActivity {

    boolean firstRun = false;

    DBHelper dbhelper;
    SQLiteDatabase db;
    BillingProcessor bp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_go_premium);

        dbhelper = new DBHelper(this);
        db = dbhelper.getWritableDatabase();

        // Only the extra's presence is checked; its value is never read.
        firstRun = getIntent().hasExtra("firstRun");

        setupInAppPayment();

        findViewById(R.id.goPremiumButton).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                goPremium();
            }
        });

        findViewById(R.id.cancelPremiumText).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                C.cleanUpDB(db, dbhelper);
                GoPremiumActivity.this.finish();
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The billing processor gets first claim on the result of its purchase flow, and only
        // results it does not handle reach the superclass.
        if (!bp.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroy() {
        // bp stays null when the billing service is unavailable, so it is only released if it was
        // created.
        if (bp != null) {
            bp.release();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        C.cleanUpDB(db, dbhelper);
        super.onBackPressed();
    }

    private void setupInAppPayment() {

        // Without the billing service the screen stays open with a toast, and bp is never created.
        if (!BillingProcessor.isIabServiceAvailable(GoPremiumActivity.this)) {
            Toast.makeText(GoPremiumActivity.this,
                    R.string.no_in_app_purchase, Toast.LENGTH_LONG).show();
            C.ISPRO = false;
        } else {
            bp = new BillingProcessor(GoPremiumActivity.this, "YOUR_GOOGLE_PLAY_LICENSE_KEY", new BillingProcessor.IBillingHandler() {
                @Override
                public void onProductPurchased(String productId, TransactionDetails transactionDetails) {
                    setPremium();
                }

                @Override
                public void onPurchaseHistoryRestored() {

                }

                @Override
                public void onBillingError(int errorCode, Throwable error) {

                }

                @Override
                public void onBillingInitialized() {

                }
            });

            // Refreshes the library's record of owned purchases so the isPurchased check below can
            // see an upgrade bought earlier.
            bp.loadOwnedPurchasesFromGoogle();

            if (bp.isPurchased("slm_upgrade_to_pro")) {
                setPremium();
            } else if (firstRun) {
                C.cleanUpDB(db, dbhelper);
                finish();
            }

        }
    }

    /**
     * The UPDATE has no WHERE clause, so user_pro is set on every row of tbl_user; LaunchActivity
     * reads it back into C.ISPRO on the next start.
     */
    private void setPremium() {
        C.ISPRO = true;

        DBHelper.SQL_QUERY = "UPDATE tbl_user SET user_pro = 1;";
        db.execSQL(DBHelper.SQL_QUERY);

        // In firstRun mode the screen closes silently and sets no result; otherwise the caller
        // gets RESULT_OK only after the user confirms.
        if (firstRun) {
            C.cleanUpDB(db, dbhelper);
            finish();
        } else {
            new AlertDialog.Builder(this, R.style.AlertDialogCustom)
                    .setMessage(R.string.premium_confirm_message)
                    .setCancelable(false)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            setActivityResults();
                            C.cleanUpDB(db, dbhelper);
                            finish();
                        }
                    })
                    .create()
                    .show();
        }
    }

    private void goPremium() {
        try {
            // A completed purchase comes back through onActivityResult and then
            // onProductPurchased, which calls setPremium; any exception thrown here shows a toast
            // and leaves the user non-pro.
            bp.purchase(GoPremiumActivity.this, "slm_upgrade_to_pro");
        } catch (Exception e) {
            Toast.makeText(GoPremiumActivity.this,
                    R.string.no_in_app_purchase, Toast.LENGTH_LONG).show();
            C.ISPRO = false;
        }
    }

    private void setActivityResults() {
        setResult(RESULT_OK);
    }

}
