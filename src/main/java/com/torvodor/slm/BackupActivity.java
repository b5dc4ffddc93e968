/*
 * Backs up and restores the app's database of groups and apps through files in the app's folder on
 * external storage. Both exports read the tables through the shared db handle and write a new
 * timestamped file there: JSON carries both tables, while CSV carries only the apps and adds
 * translated column titles. An import first needs a confirmation dialog and then a file picker.
 * onActivityResult accepts only a name ending in "slm.json" and passes it to importFile, which
 * parses the text and hands the group and app arrays to SyncData. The database opened in onCreate
 * is released through C.cleanUpDB on up navigation, on a missing permission and in onDestroy.
 */
package com.torvodor.slm;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.OpenableColumns;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.torvodor.slm.libs.TorvoDor;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

public class BackupActivity extends AppCompatActivity
{
    /**
     * Opened once in onCreate and used by both export methods for their raw queries; both this and
     * db are passed to C.cleanUpDB whenever the screen closes.
     */
    DBHelper dbhelper;
    SQLiteDatabase db;
    /**
     * Request code for the file picker started in importData; onActivityResult acts only on
     * results that carry this value.
     */
    final int ACTIVITY_RESULTS_FILE = 1;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_backup);

        dbhelper = new DBHelper(this);
        // A writable handle is opened even though this screen only reads here, so the same
        // connection stays open for the whole life of the activity.
        db = dbhelper.getWritableDatabase();

        ActionBar actionBar = getSupportActionBar();

        if(actionBar != null)
        {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setElevation(0);
        }

        // finish() inside checkAppPermission only asks for the activity to close, so the click
        // listeners below are still attached when permission is missing.
        checkAppPermission();

        findViewById(R.id.importLayout).setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                new AlertDialog.Builder(BackupActivity.this, R.style.AlertDialogCustom).setTitle(R.string.before_you_import).setMessage(R.string.confirm_import)
                        .setCancelable(false).setNegativeButton(R.string.cancel, null).setPositiveButton(R.string.i_understand, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                        importData();
                    }
                }).create().show();
            }
        });

        // Export runs right on the UI thread inside the click, so the screen waits until the
        // database is read and the file is written.
        findViewById(R.id.exportLayout).setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                exportJSON();
            }
        });

        findViewById(R.id.exportCSVLayout).setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                exportCSV();
            }
        });
    }

    /**
     * Up navigation closes the database before finishing and reports the event as handled; every
     * other item goes to the superclass, and its result is returned unchanged.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean retVal = true;

        switch (item.getItemId())
        {
            case android.R.id.home:
                C.cleanUpDB(db, dbhelper);
                finish();
                break;

            default:
                retVal = super.onOptionsItemSelected(item);
        }

        return retVal;
    }

    /**
     * Only the picker result is handled, and only when the user actually chose a file. A cancelled
     * picker returns a result other than RESULT_OK and is ignored without any message.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode)
        {
            case ACTIVITY_RESULTS_FILE:
                if(Activity.RESULT_OK == resultCode)
                {
                    // The check only looks at how the file name ends (the provider's display name,
                    // else the URI string), not at the file contents, so exported JSON names must
                    // keep the "slm.json" suffix that genFileName appends for this import to accept
                    // them. data is assumed non-null whenever the result is RESULT_OK.
                    String fileName = data.getData().toString();
                    // The display name is preferred because a content URI string often doesn't
                    // contain the real file name. When the provider returns no cursor, an empty
                    // cursor or a null name, the URI string is kept as the fallback.
                    Cursor cursor = getContentResolver().query(data.getData(), new String[] {OpenableColumns.DISPLAY_NAME}, null, null, null);
                    if(cursor != null)
                    {
                        if(cursor.moveToFirst() && cursor.getString(0) != null) fileName = cursor.getString(0);
                        cursor.close();
                    }
                    // The match is case-sensitive and checks only the end of the name.
                    // "backup_slm.json" is accepted, while "backup.json" and "backup_SLM.JSON" get
                    // the invalid-file dialog.
                    if(fileName.endsWith("slm.json"))
                    {
                        importFile(data.getData());
                    }
                    else
                    {
                        new AlertDialog.Builder(this, R.style.AlertDialogCustom).setTitle(R.string.invalid_file).setMessage(R.string.invalid_import_file).setCancelable(false).setPositiveButton(R.string.ok, null).create().show();
                    }
                }
                break;
        }
    }

    @Override
    protected void onDestroy()
    {
        // The same release call also runs on up navigation and in checkAppPermission, so for one
        // activity instance it can run more than once.
        C.cleanUpDB(db, dbhelper);
        super.onDestroy();
    }

    private void checkAppPermission()
    {
        // Only the write permission is tested, but the request below asks for both read and write,
        // because the import reads and the exports write in the same folder.
        if(!(C.checkPermission(BackupActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)))
        {
            //Permission has not been granted, so generate a request to get permission from the user
            String perms[] = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
            // The request is only started here; the activity closes at once without waiting for
            // the user's answer, so after granting, the user has to open this screen again.
            C.getPermissions(BackupActivity.this, perms);

            //Close the current activity since the App doesn't have ability to Write to the SD Card
            C.cleanUpDB(db, dbhelper);
            BackupActivity.this.finish();
        }
    }

    private void importData()
    {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        // The app folder path is given as the intent data as a starting-place hint for the picker;
        // the chosen result comes back as a content URI, not as this path.
        Uri uri = Uri.parse(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + C.APP_EXT_DIR);
        intent.setDataAndType(uri, "*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);

        try
        {
            // When no app can handle the chooser, startActivityForResult throws, and the broad
            // catch turns that into a toast asking the user to install a file manager.
            startActivityForResult(Intent.createChooser(intent, getString(R.string.select_file)), ACTIVITY_RESULTS_FILE);
        }
        catch(Exception ex)
        {
            Toast.makeText(BackupActivity.this, R.string.install_file_manager, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds the group and app arrays in separate builders so it can tell whether each table has
     * rows. It then wraps them in one object with the keys GroupData and AppData, the same keys
     * importFile reads back.
     */
    private void exportJSON()
    {
        StringBuilder JSONData = new StringBuilder();
        StringBuilder JSONGData = new StringBuilder();
        StringBuilder JSONAData = new StringBuilder();
        boolean hasGroups = false;
        boolean hasApps = false;

        //Get group data
        DBHelper.SQL_QUERY = "SELECT * FROM tbl_groups ORDER BY id ASC;";

        Cursor cursor = db.rawQuery(DBHelper.SQL_QUERY, null);
        cursor.moveToFirst();
        // On an empty result moveToPosition(0) returns false, so hasGroups stays false and the
        // do-while loop, which would otherwise read a missing row, is skipped.
        hasGroups = cursor.moveToPosition(0);

        if(hasGroups)
        {
            do
            {
                // A separator goes before every object except the first, so there is no trailing
                // comma: three groups give two separators.
                if(JSONGData.length() != 0)
                {
                    JSONGData.append("," + System.getProperty("line.separator"));
                }

                // Every field is written as an escaped JSON string, including GroupOrder and
                // NoOfApps, so the reading side must accept numbers given as text.
                JSONGData.append("  {" + System.getProperty("line.separator") +
                        "    \"GroupID\":\"" + formatJSONText(cursor.getString(cursor.getColumnIndex("group_id"))) + "\"," + System.getProperty("line.separator") +
                        "    \"GroupName\":\"" + formatJSONText(cursor.getString(cursor.getColumnIndex("group_name"))) + "\"," + System.getProperty("line.separator") +
                        "    \"GroupOrder\":\"" + formatJSONText(cursor.getString(cursor.getColumnIndex("group_order"))) + "\"," + System.getProperty("line.separator") +
                        "    \"NoOfApps\":\"" + formatJSONText(cursor.getString(cursor.getColumnIndex("no_of_apps"))) + "\"" + System.getProperty("line.separator") +
                        "  }");
            }
            while (cursor.moveToNext());
        }

        cursor.close();

        //Get app data
        DBHelper.SQL_QUERY = "SELECT * FROM tbl_apps ORDER BY id ASC;";

        cursor = db.rawQuery(DBHelper.SQL_QUERY, null);
        cursor.moveToFirst();
        hasApps = cursor.moveToPosition(0);

        // Rows come out in id order, the same order used for groups, so exported apps keep their
        // insertion order.
        if(hasApps)
        {
            do
            {
                if(JSONAData.length() != 0)
                {
                    JSONAData.append("," + System.getProperty("line.separator"));
                }

                // Each app keeps its group link through app_group_id under the GroupID key. Every
                // field except SerialNumber10 ends with a comma, which keeps the object valid
                // JSON.
                JSONAData.append("  {" + System.getProperty("line.separator") +
                        "    \"GroupID\":\"" + formatJSONText(cursor.getString(cursor.getColumnIndex("app_group_id"))) + "\"," + System.getProperty("line.separator") +
                        "    \"AppID\":\"" + formatJSONText(cursor.getString(cursor.getColumnIndex("app_id"))) + "\"," + System.getProperty("line.separator") +
                        "    \"AppName\":\"" + formatJSONText(cursor.getString(cursor.getColumnIndex("app_name"))) + "\"," + System.getProperty("line.separator") +
                        "    \"Version\":\"" + formatJSONText(cursor.getString(cursor.getColumnIndex("app_version"))) + "\"," + System.getProperty("line.separator") +
                        "    \"VersionType\":\"" + formatJSONText(cursor.getString(cursor.getColumnIndex("app_version_type"))) + "\"," + System.getProperty("line.separator") +
                        "    \"VendorName\":\"" + formatJSONText(cursor.getString(cursor.getColumnIndex("app_vendor"))) + "\"," + System.getProperty("line.separator") +
                        "    \"VendorEmail\":\"" + formatJSONText(cursor.getString(cursor.getColumnIndex("app_vendor_email"))) + "\"," + System.getProperty("line.separator") +
                        "    \"VendorWebsite\":\"" + formatJSONText(cursor.getString(cursor.getColumnIndex("app_vendor_url"))) + "\"," + System.getProperty("line.separator") +
                        "    \"VendorPhone\":\"" + formatJSONText(cursor.getString(cursor.getColumnIndex("app_vendor_phone"))) + "\"," + System.getProperty("line.separator") +
                        "    \"VendorFax\":\"" + formatJSONText(cursor.getString(cursor.getColumnIndex("app_vendor_fax"))) + "\"," + System.getProperty("line.separator") +
                        "    \"VendorAddress\":\"" + formatJSONText(cursor.getString(cursor.getColumnIndex("app_vendor_address"))) + "\"," + System.getProperty("line.separator") +
                        "    \"OrderNumber\":\"" + formatJSONText(cursor.getString(cursor.getColumnIndex("app_order_number"))) + "\"," + System.getProperty("line.separator") +
                        "    \"InvoiceNumber\":\"" + formatJSONText(cursor.getString(cursor.getColumnIndex("app_invoice_number"))) + "\"," + System.getProperty("line.separator") +
                        "    \"Quantity\":\"" + formatJSONText(cursor.getString(cursor.getColumnIndex("app_order_quantity"))) + "\"," + System.getProperty("line.separator") +
                        "    \"Price\":\"" + formatJSONText(cursor.getString(cursor.getColumnIndex("app_order_price"))) + "\"," + System.getProperty("line.separator") +
                        "    \"LicenseType\":\"" + formatJSONText(cursor.getString(cursor.getColumnIndex("app_license_type"))) + "\"," + System.getProperty("line.separator") +
                        "    \"PurchaseDate\":\"" + formatJSONText(cursor.getString(cursor.getColumnIndex("app_purchased_date"))) + "\"," + System.getProperty("line.separator") +
                        "    \"ExpirationDate\":\"" + formatJSONText(cursor.getString(cursor.getColumnIndex("app_expiration_date"))) + "\"," + System.getProperty("line.separator") +
                        "    \"LicenseRestriction\":\"" + formatJSONText(cursor.getString(cursor.getColumnIndex("app_license_restrictions"))) + "\"," + System.getProperty("line.separator") +
                        "    \"Comments\":\"" + formatJSONText(cursor.getString(cursor.getColumnIndex("app_comments"))) + "\"," + System.getProperty("line.separator") +
                        "    \"Username\":\"" + formatJSONText(cursor.getString(cursor.getColumnIndex("app_username"))) + "\"," + System.getProperty("line.separator") +
                        "    \"SystemID\":\"" + formatJSONText(cursor.getString(cursor.getColumnIndex("app_system_id"))) + "\"," + System.getProperty("line.separator") +
                        "    \"RegistrationCode\":\"" + formatJSONText(cursor.getString(cursor.getColumnIndex("app_registration_code"))) + "\"," + System.getProperty("line.separator") +
                        "    \"ActivationCode\":\"" + formatJSONText(cursor.getString(cursor.getColumnIndex("app_activation_code"))) + "\"," + System.getProperty("line.separator") +
                        "    \"RequestCode\":\"" + formatJSONText(cursor.getString(cursor.getColumnIndex("app_request_code"))) + "\"," + System.getProperty("line.separator") +
                        "    \"HashCode\":\"" + formatJSONText(cursor.getString(cursor.getColumnIndex("app_hash_code"))) + "\"," + System.getProperty("line.separator") +
                        "    \"ProductID\":\"" + formatJSONText(cursor.getString(cursor.getColumnIndex("app_product_id"))) + "\"," + System.getProperty("line.separator") +
                        "    \"SerialNumber1\":\"" + formatJSONText(cursor.getString(cursor.getColumnIndex("app_serial_number_1"))) + "\"," + System.getProperty("line.separator") +
                        "    \"SerialNumber2\":\"" + formatJSONText(cursor.getString(cursor.getColumnIndex("app_serial_number_2"))) + "\"," + System.getProperty("line.separator") +
                        "    \"SerialNumber3\":\"" + formatJSONText(cursor.getString(cursor.getColumnIndex("app_serial_number_3"))) + "\"," + System.getProperty("line.separator") +
                        "    \"SerialNumber4\":\"" + formatJSONText(cursor.getString(cursor.getColumnIndex("app_serial_number_4"))) + "\"," + System.getProperty("line.separator") +
                        "    \"SerialNumber5\":\"" + formatJSONText(cursor.getString(cursor.getColumnIndex("app_serial_number_5"))) + "\"," + System.getProperty("line.separator") +
                        "    \"SerialNumber6\":\"" + formatJSONText(cursor.getString(cursor.getColumnIndex("app_serial_number_6"))) + "\"," + System.getProperty("line.separator") +
                        "    \"SerialNumber7\":\"" + formatJSONText(cursor.getString(cursor.getColumnIndex("app_serial_number_7"))) + "\"," + System.getProperty("line.separator") +
                        "    \"SerialNumber8\":\"" + formatJSONText(cursor.getString(cursor.getColumnIndex("app_serial_number_8"))) + "\"," + System.getProperty("line.separator") +
                        "    \"SerialNumber9\":\"" + formatJSONText(cursor.getString(cursor.getColumnIndex("app_serial_number_9"))) + "\"," + System.getProperty("line.separator") +
                        "    \"SerialNumber10\":\"" + formatJSONText(cursor.getString(cursor.getColumnIndex("app_serial_number_10"))) + "\"" + System.getProperty("line.separator") +
                        "  }");
            }
            while (cursor.moveToNext());
        }

        cursor.close();

        // Nothing is written only when both tables are empty. If just one table has rows, the
        // other array is written with no elements; for example, groups with no apps give an
        // AppData array holding only a blank line.
        if(!hasGroups && !hasApps)
        {
            new AlertDialog.Builder(this, R.style.AlertDialogCustom).setMessage(R.string.no_apps_to_export).setCancelable(false).setPositiveButton(R.string.ok, null).create().show();
        }
        else
        {
            // The slide animation runs for a fixed three seconds and doesn't track the write
            // below, which finishes synchronously.
            showLoadScreen();

            // The outer object is assembled only here, after both tables were read, with the
            // arrays placed between the bracket lines.
            JSONData.append("{");
            JSONData.append(System.getProperty("line.separator"));
            JSONData.append("  \"GroupData\":[");
            JSONData.append(System.getProperty("line.separator"));
            JSONData.append(JSONGData.toString());
            JSONData.append(System.getProperty("line.separator"));
            JSONData.append("  ],");
            JSONData.append(System.getProperty("line.separator"));
            JSONData.append("  \"AppData\":[");
            JSONData.append(System.getProperty("line.separator"));
            JSONData.append(JSONAData.toString());
            JSONData.append(System.getProperty("line.separator"));
            JSONData.append("  ]");
            JSONData.append(System.getProperty("line.separator"));
            JSONData.append("}");

            File root = Environment.getExternalStorageDirectory();
            File dir = new File(root.getAbsolutePath() + "/" + C.APP_EXT_DIR);

            // mkdirs is called only when the folder is missing. If it can't be created, the
            // FileOutputStream below throws, and the catch block reports the error.
            if(!dir.exists())
            {
                if (!dir.isDirectory())
                {
                    dir.mkdirs();
                }
            }

            // The timestamp prefix gives each export its own name, and the "slm.json" suffix is
            // exactly what onActivityResult requires before it accepts the file back for import.
            File file = new File(dir, genFileName("slm.json"));

            try(FileOutputStream stream = new FileOutputStream(file))
            {
                // getBytes uses the platform default charset, which on Android is UTF-8, so
                // non-ASCII names keep their characters in the file.
                stream.write(JSONData.toString().getBytes());

                setStatusMessage(getString(R.string.file_successfully_exported) + "\n" + file.getAbsolutePath());
            }
            catch(Exception ex)
            {
                ex.printStackTrace();

                // The error is shown both as a dialog and as the status text, so it can still be
                // read after the dialog is closed.
                new AlertDialog.Builder(this, R.style.AlertDialogCustom).setMessage(getString(R.string.unable_to_export) + "\n\n" + ex.getMessage()).setCancelable(false).setPositiveButton(R.string.ok, null).create().show();
                setStatusMessage(getString(R.string.unable_to_export) + "\n\n" + ex.getMessage());
            }
        }
    }

    /**
     * Exports only the apps table, sorted by name, for viewing in a spreadsheet. The file has a
     * header row of 34 translated titles and one row of 34 quoted fields per app. Groups aren't
     * included, and onActivityResult rejects this file for import because of its "slm.csv" suffix.
     */
    private void exportCSV()
    {
        StringBuilder CSVData = new StringBuilder();
        boolean hasApps = false;

        //Get app data
        DBHelper.SQL_QUERY = "SELECT * FROM tbl_apps ORDER BY app_name ASC;";

        //Create the headers for the CSV file
        CSVData.append(getString(R.string.application_name) + "," + getString(R.string.version) + "," + getString(R.string.vendor_name) + "," + getString(R.string.vendor_email) + "," + getString(R.string.vendor_website) + "," + getString(R.string.vendor_phone) + "," +
                getString(R.string.vendor_fax) + "," + getString(R.string.vendor_address) + "," + getString(R.string.order_number) + "," + getString(R.string.invoice_number) + "," + getString(R.string.order_quantity) + "," + getString(R.string.invoice_price) + "," +
                getString(R.string.license_type) + "," + getString(R.string.purchase_date) + "," + getString(R.string.expiration_date) + "," + getString(R.string.license_restrictions) + "," + getString(R.string.comments) + "," + getString(R.string.username) + "," +
                getString(R.string.system_id) + "," + getString(R.string.registration_code) + "," + getString(R.string.activation_code) + "," + getString(R.string.request_code) + "," + getString(R.string.hash_code) + "," + getString(R.string.product_id) + "," +
                getString(R.string.serial_number1) + "," + getString(R.string.serial_number2) + "," + getString(R.string.serial_number3) + "," + getString(R.string.serial_number4) + "," + getString(R.string.serial_number5) + "," + getString(R.string.serial_number6) + "," +
                getString(R.string.serial_number7) + "," + getString(R.string.serial_number8) + "," + getString(R.string.serial_number9) + "," + getString(R.string.serial_number10));

        CSVData.append(System.getProperty("line.separator"));

        Cursor cursor = db.rawQuery(DBHelper.SQL_QUERY, null);
        cursor.moveToFirst();
        // An empty result makes hasApps false, which skips the loop and later shows the
        // nothing-to-export dialog; the header built above is then discarded.
        hasApps = cursor.moveToPosition(0);

        if(hasApps)
        {
            do
            {
                // Every field is wrapped in double quotes after escaping. Version and version type
                // share one column joined by a space, so "2.1" and "Pro" become "2.1 Pro", which
                // keeps the data count at the 34 header columns.
                CSVData.append("\"" + formatExportText(cursor.getString(cursor.getColumnIndex("app_name"))) + "\"," +
                        "\"" + formatExportText(cursor.getString(cursor.getColumnIndex("app_version")) + " " + cursor.getString(cursor.getColumnIndex("app_version_type"))) + "\"," +
                        "\"" + formatExportText(cursor.getString(cursor.getColumnIndex("app_vendor"))) + "\"," +
                        "\"" + formatExportText(cursor.getString(cursor.getColumnIndex("app_vendor_email"))) + "\"," +
                        "\"" + formatExportText(cursor.getString(cursor.getColumnIndex("app_vendor_url"))) + "\"," +
                        "\"" + formatExportText(cursor.getString(cursor.getColumnIndex("app_vendor_phone"))) + "\"," +
                        "\"" + formatExportText(cursor.getString(cursor.getColumnIndex("app_vendor_fax"))) + "\"," +
                        "\"" + formatExportText(cursor.getString(cursor.getColumnIndex("app_vendor_address"))) + "\"," +
                        "\"" + formatExportText(cursor.getString(cursor.getColumnIndex("app_order_number"))) + "\"," +
                        "\"" + formatExportText(cursor.getString(cursor.getColumnIndex("app_invoice_number"))) + "\"," +
                        "\"" + formatExportText(cursor.getString(cursor.getColumnIndex("app_order_quantity"))) + "\"," +
                        "\"" + formatExportText(cursor.getString(cursor.getColumnIndex("app_order_price"))) + "\"," +
                        "\"" + formatExportText(cursor.getString(cursor.getColumnIndex("app_license_type"))) + "\"," +
                        "\"" + formatExportText(cursor.getString(cursor.getColumnIndex("app_purchased_date"))) + "\"," +
                        "\"" + formatExportText(cursor.getString(cursor.getColumnIndex("app_expiration_date"))) + "\"," +
                        "\"" + formatExportText(cursor.getString(cursor.getColumnIndex("app_license_restrictions"))) + "\"," +
                        "\"" + formatExportText(cursor.getString(cursor.getColumnIndex("app_comments"))) + "\"," +
                        "\"" + formatExportText(cursor.getString(cursor.getColumnIndex("app_username"))) + "\"," +
                        "\"" + formatExportText(cursor.getString(cursor.getColumnIndex("app_system_id"))) + "\"," +
                        "\"" + formatExportText(cursor.getString(cursor.getColumnIndex("app_registration_code"))) + "\"," +
                        "\"" + formatExportText(cursor.getString(cursor.getColumnIndex("app_activation_code"))) + "\"," +
                        "\"" + formatExportText(cursor.getString(cursor.getColumnIndex("app_request_code"))) + "\"," +
                        "\"" + formatExportText(cursor.getString(cursor.getColumnIndex("app_hash_code"))) + "\"," +
                        "\"" + formatExportText(cursor.getString(cursor.getColumnIndex("app_product_id"))) + "\"," +
                        "\"" + formatExportText(cursor.getString(cursor.getColumnIndex("app_serial_number_1"))) + "\"," +
                        "\"" + formatExportText(cursor.getString(cursor.getColumnIndex("app_serial_number_2"))) + "\"," +
                        "\"" + formatExportText(cursor.getString(cursor.getColumnIndex("app_serial_number_3"))) + "\"," +
                        "\"" + formatExportText(cursor.getString(cursor.getColumnIndex("app_serial_number_4"))) + "\"," +
                        "\"" + formatExportText(cursor.getString(cursor.getColumnIndex("app_serial_number_5"))) + "\"," +
                        "\"" + formatExportText(cursor.getString(cursor.getColumnIndex("app_serial_number_6"))) + "\"," +
                        "\"" + formatExportText(cursor.getString(cursor.getColumnIndex("app_serial_number_7"))) + "\"," +
                        "\"" + formatExportText(cursor.getString(cursor.getColumnIndex("app_serial_number_8"))) + "\"," +
                        "\"" + formatExportText(cursor.getString(cursor.getColumnIndex("app_serial_number_9"))) + "\"," +
                        "\"" + formatExportText(cursor.getString(cursor.getColumnIndex("app_serial_number_10"))) + "\"");

                CSVData.append(System.getProperty("line.separator"));
            }
            while(cursor.moveToNext());
        }

        cursor.close();

        // The file is written only when at least one app row was read.
        if(hasApps)
        {
            showLoadScreen();

            File root = Environment.getExternalStorageDirectory();
            File dir = new File(root.getAbsolutePath() + "/" + C.APP_EXT_DIR);

            if(!dir.exists())
            {
                if(!dir.isDirectory())
                {
                    dir.mkdirs();
                }
            }

            // The CSV suffix leaves the name outside the import filter, which accepts only names
            // ending in "slm.json".
            File file = new File(dir, genFileName("slm.csv"));

            try(FileOutputStream stream = new FileOutputStream(file))
            {
                stream.write(CSVData.toString().getBytes());

                setStatusMessage(getString(R.string.file_successfully_exported) + "\n" + file.getAbsolutePath());
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
                new AlertDialog.Builder(this, R.style.AlertDialogCustom).setMessage(getString(R.string.unable_to_export) + "\n\n" + ex.getMessage()).setCancelable(false).setPositiveButton(R.string.ok, null).create().show();
                setStatusMessage(getString(R.string.unable_to_export) + "\n\n" + ex.getMessage());
            }
        }
        else
        {
            new AlertDialog.Builder(this, R.style.AlertDialogCustom).setMessage(R.string.no_apps_to_export).setCancelable(false).setPositiveButton(R.string.ok, null).create().show();
        }
    }

    /**
     * Makes a value fit inside a quoted CSV field: platform line breaks become spaces, so each
     * record stays on one line, and quotes are doubled as CSV requires. For example, He said "hi"
     * becomes He said ""hi"".
     */
    private String formatExportText(String Value)
    {
        return Value.replace(System.getProperty("line.separator"), " ").replace("\"", "\"\"");
    }

    private String formatJSONText(String Value)
    {
        // JSON escaping (quotes, backslashes, line breaks), without the enclosing quotes that
        // JSONObject.quote adds; the CSV doubling of quotes would make the backup unreadable.
        String quoted = JSONObject.quote(Value);
        // Drops the first and last character, which are the quotes JSONObject.quote adds. For
        // example, a"b is quoted as "a\"b" and returned as a\"b; a null value is quoted as two
        // bare quotes and returned as an empty string.
        return quoted.substring(1, quoted.length() - 1);
    }

    /**
     * Puts the date format's 8 digits, an underscore, 6 digits and an underscore in front of the
     * given name, so the name passed in always stays at the end where the import check looks for
     * it.
     */
    private String genFileName(String FileName)
    {
        return C.getDate(C.getDate(0), "yyyyMMdd_HHmmss_") + FileName;
    }

    /**
     * The view is looked up on each call rather than kept in a field; C.setText does the actual
     * update.
     */
    private void setStatusMessage(String Message)
    {
        TextView tvStatusMessage = findViewById(R.id.statusMessage);

        C.setText(tvStatusMessage, Message);
    }

    /**
     * Reads the whole file into memory line by line and joins the lines with the platform
     * separator. That only changes whitespace between JSON tokens, so the parsed data is the same.
     */
    private void importFile(Uri url)
    {
        showLoadScreen();

        try(InputStream istream = getContentResolver().openInputStream(url))
        {
            BufferedReader reader = new BufferedReader(new InputStreamReader(istream));
            StringBuilder JSONGData = new StringBuilder();
            String Line;

            while((Line=reader.readLine()) != null)
            {
                JSONGData.append(Line).append(System.getProperty("line.separator"));
            }

            // Closing the reader also closes the stream it wraps; the try-with-resources then
            // closes that stream again on exit.
            reader.close();

            TorvoDor.JSON JSONImportData = new TorvoDor.JSON();

            JSONImportData.setJSONData(JSONGData.toString());

            // Both arrays are read from the parsed text before SyncData is created, so a file
            // without a GroupData or AppData key fails here and goes to the catch block.
            SyncData syncData = new SyncData(BackupActivity.this, JSONImportData.getJSONArray("GroupData"), JSONImportData.getJSONArray("AppData"));

            syncData.execute();

            // The result and the success text are set as soon as execute() returns, so they
            // confirm that the file was read and parsed, whatever SyncData goes on to do.
            setActivityResults();
            setStatusMessage(getString(R.string.file_successfully_imported));
        }
        catch(Exception ex)
        {
            // Any failure to open, read or parse the file ends here with the exception message in
            // a dialog; the status text and the activity result stay unchanged.
            new AlertDialog.Builder(this, R.style.AlertDialogCustom).setMessage(getString(R.string.unable_to_import) + "\n" + ex.getMessage()).setCancelable(false).setPositiveButton(R.string.ok, null).create().show();
        }
    }

    /**
     * Slides the button layout out and posts a task that slides it back after 3000 ms. The Handler
     * is created on the UI thread, so the delayed task runs there too, even if the work ends
     * sooner or later than that.
     */
    private void showLoadScreen()
    {
        C.slideLeft(BackupActivity.this, findViewById(R.id.ioLayout), null);

        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                C.slideRight(BackupActivity.this, null, findViewById(R.id.ioLayout));
            }
        }, 3000);
    }

    private void setActivityResults()
    {
        // Tells the activity that started this screen that imported data may have changed its
        // lists; without it the caller gets the default cancelled result.
        setResult(Activity.RESULT_OK);
    }
}
