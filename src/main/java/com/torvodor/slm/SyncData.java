/*
 * Replaces the locally stored groups and apps with the contents of two JSON arrays passed to the
 * constructor. execute works in two phases: first every array element is read into parallel lists,
 * one list per field, so any missing key stops the method before the database is touched. Then it
 * opens the database, empties tbl_groups and tbl_apps, and inserts one row per collected element.
 * Those inserts run in nested transactions inside one outer transaction, which is committed last.
 */
package com.torvodor.slm;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings("all")
public class SyncData {
    /**
     * Kept only so execute can open the DBHelper; nothing else reads it.
     */
    private Context context;

    /**
     * Read only by execute; each element must be an object holding every key read below, and both
     * arrays must be non-null because their length() is called without a check.
     */
    private JSONArray JSONGroupItems;
    private JSONArray JSONAppItems;
    /**
     * Scratch field reused for each array element in turn; it holds the last element read once the
     * loops finish.
     */
    private JSONObject JSONItem;

    /**
     * Both are created in execute and handed to C.cleanUpDB at its end.
     */
    private DBHelper dbhelper;
    private SQLiteDatabase db;

    /**
     * Parallel lists: index i in each holds one field of the i-th group element, so all four
     * always have the same size, and the insert loop relies on that.
     */
    private ArrayList<String> groupID = new ArrayList();
    private ArrayList<String> groupName = new ArrayList();
    private ArrayList<Integer> groupOrder = new ArrayList();
    private ArrayList<Integer> noOfApps = new ArrayList();

    /**
     * Thirty-seven parallel lists, one per app field; index i in each belongs to the i-th app
     * element, and their order matches bind positions 1 to 37 in the app insert.
     */
    private ArrayList<String> appID = new ArrayList();
    private ArrayList<String> appGroupID = new ArrayList();
    private ArrayList<String> appName = new ArrayList();
    private ArrayList<String> appVersion = new ArrayList();
    private ArrayList<String> appVersionType = new ArrayList();
    private ArrayList<String> vendorName = new ArrayList();
    private ArrayList<String> vendorEmail = new ArrayList();
    private ArrayList<String> vendorURL = new ArrayList();
    private ArrayList<String> vendorPhone = new ArrayList();
    private ArrayList<String> vendorFax = new ArrayList();
    private ArrayList<String> vendorAddress = new ArrayList();
    private ArrayList<String> orderNumber = new ArrayList();
    private ArrayList<String> invoiceNumber = new ArrayList();
    private ArrayList<String> orderQuantity = new ArrayList();
    private ArrayList<String> orderPrice = new ArrayList();
    private ArrayList<String> licenseType = new ArrayList();
    private ArrayList<String> purchaseDate = new ArrayList();
    private ArrayList<String> expirationDate = new ArrayList();
    private ArrayList<String> licenseRestrictions = new ArrayList();
    private ArrayList<String> userName = new ArrayList();
    private ArrayList<String> systemID = new ArrayList();
    private ArrayList<String> registrationCode = new ArrayList();
    private ArrayList<String> activationCode = new ArrayList();
    private ArrayList<String> requestCode = new ArrayList();
    private ArrayList<String> hashCode = new ArrayList();
    private ArrayList<String> productID = new ArrayList();
    private ArrayList<String> serialNumber1 = new ArrayList();
    private ArrayList<String> serialNumber2 = new ArrayList();
    private ArrayList<String> serialNumber3 = new ArrayList();
    private ArrayList<String> serialNumber4 = new ArrayList();
    private ArrayList<String> serialNumber5 = new ArrayList();
    private ArrayList<String> serialNumber6 = new ArrayList();
    private ArrayList<String> serialNumber7 = new ArrayList();
    private ArrayList<String> serialNumber8 = new ArrayList();
    private ArrayList<String> serialNumber9 = new ArrayList();
    private ArrayList<String> serialNumber10 = new ArrayList();
    private ArrayList<String> comments = new ArrayList();

    /**
     * Initiate the object
     *
     * @param context the application context
     */
    public SyncData(Context context, JSONArray JSONGroupItems, JSONArray JSONAppItems) {
        // No parsing or database work happens here; everything waits until execute is called.
        this.context = context;
        this.JSONGroupItems = JSONGroupItems;
        this.JSONAppItems = JSONAppItems;
    }

    /**
     * Read the JSON items and replace the local database content with them
     */
    public void execute() {
        try {
            for (int i = 0; i < this.JSONGroupItems.length(); i++) {
                JSONItem = this.JSONGroupItems.getJSONObject(i);

                // getString and getInt throw when a key is absent, and getInt also throws when the
                // value cannot be read as a number, so one bad group aborts the whole method.
                groupID.add(JSONItem.getString("GroupID"));
                groupName.add(JSONItem.getString("GroupName"));
                groupOrder.add(JSONItem.getInt("GroupOrder"));
                noOfApps.add(JSONItem.getInt("NoOfApps"));
            }

            for (int i = 0; i < this.JSONAppItems.length(); i++) {
                JSONItem = this.JSONAppItems.getJSONObject(i);

                appID.add(JSONItem.getString("AppID"));
                // The app's group link reads the same "GroupID" key the groups use and is kept as
                // text, with no check that a matching group was collected.
                appGroupID.add(JSONItem.getString("GroupID"));
                appName.add(JSONItem.getString("AppName"));
                appVersion.add(JSONItem.getString("Version"));
                appVersionType.add(JSONItem.getString("VersionType"));
                vendorName.add(JSONItem.getString("VendorName"));
                vendorEmail.add(JSONItem.getString("VendorEmail"));
                vendorURL.add(JSONItem.getString("VendorWebsite"));
                vendorPhone.add(JSONItem.getString("VendorPhone"));
                vendorFax.add(JSONItem.getString("VendorFax"));
                vendorAddress.add(JSONItem.getString("VendorAddress"));
                orderNumber.add(JSONItem.getString("OrderNumber"));
                invoiceNumber.add(JSONItem.getString("InvoiceNumber"));
                // Quantity and Price are read as strings and later bound with bindString, so they
                // are stored as text exactly as the JSON gives them.
                orderQuantity.add(JSONItem.getString("Quantity"));
                orderPrice.add(JSONItem.getString("Price"));
                licenseType.add(JSONItem.getString("LicenseType"));
                purchaseDate.add(JSONItem.getString("PurchaseDate"));
                expirationDate.add(JSONItem.getString("ExpirationDate"));
                licenseRestrictions.add(JSONItem.getString("LicenseRestriction"));
                userName.add(JSONItem.getString("Username"));
                systemID.add(JSONItem.getString("SystemID"));
                registrationCode.add(JSONItem.getString("RegistrationCode"));
                activationCode.add(JSONItem.getString("ActivationCode"));
                requestCode.add(JSONItem.getString("RequestCode"));
                hashCode.add(JSONItem.getString("HashCode"));
                productID.add(JSONItem.getString("ProductID"));
                serialNumber1.add(JSONItem.getString("SerialNumber1"));
                serialNumber2.add(JSONItem.getString("SerialNumber2"));
                serialNumber3.add(JSONItem.getString("SerialNumber3"));
                serialNumber4.add(JSONItem.getString("SerialNumber4"));
                serialNumber5.add(JSONItem.getString("SerialNumber5"));
                serialNumber6.add(JSONItem.getString("SerialNumber6"));
                serialNumber7.add(JSONItem.getString("SerialNumber7"));
                serialNumber8.add(JSONItem.getString("SerialNumber8"));
                serialNumber9.add(JSONItem.getString("SerialNumber9"));
                serialNumber10.add(JSONItem.getString("SerialNumber10"));
                comments.add(JSONItem.getString("Comments"));
            }
        } catch (Exception e) {
            // A file that cannot be read leaves the stored data as it is
            throw new RuntimeException(e.getMessage(), e);
        }

        /**
         * Save the new data into the local database
         */
        dbhelper = new DBHelper(context);
        // If opening the database throws, no transaction has started yet and no table has been
        // changed.
        db = dbhelper.getWritableDatabase();
        // The deletes and both inserts are kept or undone together
        db.beginTransactionNonExclusive();

        // Both tables are emptied before anything is inserted, so any row absent from the new JSON
        // is gone after the commit.
        DBHelper.SQL_QUERY = "DELETE FROM tbl_groups;";
        db.execSQL(DBHelper.SQL_QUERY);

        DBHelper.SQL_QUERY = "DELETE FROM tbl_apps;";
        db.execSQL(DBHelper.SQL_QUERY);

        // The shared static DBHelper.SQL_QUERY is reused as a holder for each statement's text in
        // turn.
        DBHelper.SQL_QUERY = "INSERT INTO tbl_groups (group_id, group_name, group_order, no_of_apps) VALUES(?, ?, ?, ?);";
        // A nested transaction: ending it only records its outcome, and nothing is written until
        // the outer transaction ends; an inner one ended without setTransactionSuccessful would
        // make the outer one roll back as well.
        db.beginTransactionNonExclusive();
        // Compiled once and reused for every row, with only the bound values changing.
        SQLiteStatement stmt = db.compileStatement(DBHelper.SQL_QUERY);

        // For example, two group elements give two rows; group_order and no_of_apps are unboxed
        // from Integer and bound as longs.
        for (int i = 0; i < groupID.size(); i++) {
            stmt.bindString(1, groupID.get(i));
            stmt.bindString(2, groupName.get(i));
            stmt.bindLong(3, groupOrder.get(i));
            stmt.bindLong(4, noOfApps.get(i));
            stmt.execute();
            // Clearing the bindings keeps a value from one row from carrying over into the next.
            stmt.clearBindings();
        }
        db.setTransactionSuccessful();
        db.endTransaction();
        // Closed after its transaction has ended; the variable is then reused for the app
        // statement.
        stmt.close();

        // The column list and the 37 placeholders must stay in the same order as the bind indexes
        // in the loop below.
        DBHelper.SQL_QUERY = "INSERT INTO tbl_apps (app_id, app_group_id, app_name, app_version, app_version_type, app_vendor, app_vendor_email, app_vendor_url, app_vendor_phone, app_vendor_fax, app_vendor_address, app_order_number, app_invoice_number, app_order_quantity, app_order_price, app_license_type, app_purchased_date, app_expiration_date, app_license_restrictions, app_username, app_system_id, app_registration_code, app_activation_code, app_request_code, app_hash_code, app_product_id, app_serial_number_1, app_serial_number_2, app_serial_number_3, app_serial_number_4, app_serial_number_5, app_serial_number_6, app_serial_number_7, app_serial_number_8, app_serial_number_9, app_serial_number_10, app_comments) VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);";
        db.beginTransactionNonExclusive();
        stmt = db.compileStatement(DBHelper.SQL_QUERY);

        // One row per app element; index i picks the same element's value out of every list.
        for (int i = 0; i < appID.size(); i++) {
            stmt.bindString(1, appID.get(i));
            stmt.bindString(2, appGroupID.get(i));
            stmt.bindString(3, appName.get(i));
            stmt.bindString(4, appVersion.get(i));
            stmt.bindString(5, appVersionType.get(i));
            stmt.bindString(6, vendorName.get(i));
            stmt.bindString(7, vendorEmail.get(i));
            stmt.bindString(8, vendorURL.get(i));
            stmt.bindString(9, vendorPhone.get(i));
            stmt.bindString(10, vendorFax.get(i));
            stmt.bindString(11, vendorAddress.get(i));
            stmt.bindString(12, orderNumber.get(i));
            stmt.bindString(13, invoiceNumber.get(i));
            stmt.bindString(14, orderQuantity.get(i));
            stmt.bindString(15, orderPrice.get(i));
            stmt.bindString(16, licenseType.get(i));
            stmt.bindString(17, purchaseDate.get(i));
            stmt.bindString(18, expirationDate.get(i));
            stmt.bindString(19, licenseRestrictions.get(i));
            stmt.bindString(20, userName.get(i));
            stmt.bindString(21, systemID.get(i));
            stmt.bindString(22, registrationCode.get(i));
            stmt.bindString(23, activationCode.get(i));
            stmt.bindString(24, requestCode.get(i));
            stmt.bindString(25, hashCode.get(i));
            stmt.bindString(26, productID.get(i));
            stmt.bindString(27, serialNumber1.get(i));
            stmt.bindString(28, serialNumber2.get(i));
            stmt.bindString(29, serialNumber3.get(i));
            stmt.bindString(30, serialNumber4.get(i));
            stmt.bindString(31, serialNumber5.get(i));
            stmt.bindString(32, serialNumber6.get(i));
            stmt.bindString(33, serialNumber7.get(i));
            stmt.bindString(34, serialNumber8.get(i));
            stmt.bindString(35, serialNumber9.get(i));
            stmt.bindString(36, serialNumber10.get(i));
            // Comments fills the last placeholder, 37, matching the last column in the list.
            stmt.bindString(37, comments.get(i));
            stmt.execute();
            stmt.clearBindings();
        }
        db.setTransactionSuccessful();
        db.endTransaction();
        stmt.close();
        // Marks the outer transaction, opened before the deletes, successful; ending it on the
        // next line writes the deletes and both inserts at once.
        db.setTransactionSuccessful();
        // Only after the outer transaction has ended are db and dbhelper passed to C.cleanUpDB.
        db.endTransaction();

        /**
         * Clean up the execution properly
         */
        C.cleanUpDB(db, dbhelper);
    }
}
