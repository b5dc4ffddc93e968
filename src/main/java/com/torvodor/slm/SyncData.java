package com.torvodor.slm;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings("all")
public class SyncData {
    private Context context;

    private JSONArray JSONGroupItems;
    private JSONArray JSONAppItems;
    private JSONObject JSONItem;

    private DBHelper dbhelper;
    private SQLiteDatabase db;

    private ArrayList<String> groupID = new ArrayList();
    private ArrayList<String> groupName = new ArrayList();
    private ArrayList<Integer> groupOrder = new ArrayList();
    private ArrayList<Integer> noOfApps = new ArrayList();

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
                String group_id;
                String group_name;
                int group_order;
                int no_of_apps;

                JSONItem = this.JSONGroupItems.getJSONObject(i);

                group_id = JSONItem.getString("GroupID");
                group_name = JSONItem.getString("GroupName");
                group_order = JSONItem.getInt("GroupOrder");
                no_of_apps = JSONItem.getInt("NoOfApps");

                groupID.add(group_id);
                groupName.add(group_name);
                groupOrder.add(group_order);
                noOfApps.add(no_of_apps);
            }

            for (int i = 0; i < this.JSONAppItems.length(); i++) {
                String app_id;
                String app_group_id;
                String app_name;
                String app_version;
                String app_version_type;
                String vendor_name;
                String vendor_email;
                String vendor_url;
                String vendor_phone;
                String vendor_fax;
                String vendor_address;
                String order_number;
                String invoice_number;
                String order_quantity;
                String order_price;
                String license_type;
                String purchased_date;
                String expiration_date;
                String license_restrictions;
                String username;
                String system_id;
                String registration_code;
                String activation_code;
                String request_code;
                String hash_code;
                String product_id;
                String serial_number1;
                String serial_number2;
                String serial_number3;
                String serial_number4;
                String serial_number5;
                String serial_number6;
                String serial_number7;
                String serial_number8;
                String serial_number9;
                String serial_number10;
                String comments;

                JSONItem = this.JSONAppItems.getJSONObject(i);

                app_id = JSONItem.getString("AppID");
                app_group_id = JSONItem.getString("GroupID");
                app_name = JSONItem.getString("AppName");
                app_version = JSONItem.getString("Version");
                app_version_type = JSONItem.getString("VersionType");
                vendor_name = JSONItem.getString("VendorName");
                vendor_email = JSONItem.getString("VendorEmail");
                vendor_url = JSONItem.getString("VendorWebsite");
                vendor_phone = JSONItem.getString("VendorPhone");
                vendor_fax = JSONItem.getString("VendorFax");
                vendor_address = JSONItem.getString("VendorAddress");
                order_number = JSONItem.getString("OrderNumber");
                invoice_number = JSONItem.getString("InvoiceNumber");
                order_quantity = JSONItem.getString("Quantity");
                order_price = JSONItem.getString("Price");
                license_type = JSONItem.getString("LicenseType");
                purchased_date = JSONItem.getString("PurchaseDate");
                expiration_date = JSONItem.getString("ExpirationDate");
                license_restrictions = JSONItem.getString("LicenseRestriction");
                username = JSONItem.getString("Username");
                system_id = JSONItem.getString("SystemID");
                registration_code = JSONItem.getString("RegistrationCode");
                activation_code = JSONItem.getString("ActivationCode");
                request_code = JSONItem.getString("RequestCode");
                hash_code = JSONItem.getString("HashCode");
                product_id = JSONItem.getString("ProductID");
                serial_number1 = JSONItem.getString("SerialNumber1");
                serial_number2 = JSONItem.getString("SerialNumber2");
                serial_number3 = JSONItem.getString("SerialNumber3");
                serial_number4 = JSONItem.getString("SerialNumber4");
                serial_number5 = JSONItem.getString("SerialNumber5");
                serial_number6 = JSONItem.getString("SerialNumber6");
                serial_number7 = JSONItem.getString("SerialNumber7");
                serial_number8 = JSONItem.getString("SerialNumber8");
                serial_number9 = JSONItem.getString("SerialNumber9");
                serial_number10 = JSONItem.getString("SerialNumber10");
                comments = JSONItem.getString("Comments");

                appID.add(app_id);
                appGroupID.add(app_group_id);
                appName.add(app_name);
                appVersion.add(app_version);
                appVersionType.add(app_version_type);
                vendorName.add(vendor_name);
                vendorEmail.add(vendor_email);
                vendorURL.add(vendor_url);
                vendorPhone.add(vendor_phone);
                vendorFax.add(vendor_fax);
                vendorAddress.add(vendor_address);
                orderNumber.add(order_number);
                invoiceNumber.add(invoice_number);
                orderQuantity.add(order_quantity);
                orderPrice.add(order_price);
                licenseType.add(license_type);
                purchaseDate.add(purchased_date);
                expirationDate.add(expiration_date);
                licenseRestrictions.add(license_restrictions);
                userName.add(username);
                systemID.add(system_id);
                registrationCode.add(registration_code);
                activationCode.add(activation_code);
                requestCode.add(request_code);
                hashCode.add(hash_code);
                productID.add(product_id);
                serialNumber1.add(serial_number1);
                serialNumber2.add(serial_number2);
                serialNumber3.add(serial_number3);
                serialNumber4.add(serial_number4);
                serialNumber5.add(serial_number5);
                serialNumber6.add(serial_number6);
                serialNumber7.add(serial_number7);
                serialNumber8.add(serial_number8);
                serialNumber9.add(serial_number9);
                serialNumber10.add(serial_number10);
                this.comments.add(comments);
            }
        } catch (Exception e) {
            // A file that cannot be read leaves the stored data as it is
            throw new RuntimeException(e.getMessage(), e);
        }

        /**
         * Save the new data into the local database
         */
        dbhelper = new DBHelper(context);
        db = dbhelper.getWritableDatabase();
        // The deletes and both inserts are kept or undone together
        db.beginTransactionNonExclusive();

        DBHelper.SQL_QUERY = "DELETE FROM tbl_groups;";
        db.execSQL(DBHelper.SQL_QUERY);

        DBHelper.SQL_QUERY = "DELETE FROM tbl_apps;";
        db.execSQL(DBHelper.SQL_QUERY);

        DBHelper.SQL_QUERY = "INSERT INTO tbl_groups (group_id, group_name, group_order, no_of_apps) VALUES(?, ?, ?, ?);";
        db.beginTransactionNonExclusive();
        SQLiteStatement stmt = db.compileStatement(DBHelper.SQL_QUERY);

        for (int i = 0; i < groupID.size(); i++) {
            stmt.bindString(1, groupID.get(i));
            stmt.bindString(2, groupName.get(i));
            stmt.bindLong(3, groupOrder.get(i));
            stmt.bindLong(4, noOfApps.get(i));
            stmt.execute();
            stmt.clearBindings();
        }
        db.setTransactionSuccessful();
        db.endTransaction();
        stmt.close();

        DBHelper.SQL_QUERY = "INSERT INTO tbl_apps (app_id, app_group_id, app_name, app_version, app_version_type, app_vendor, app_vendor_email, app_vendor_url, app_vendor_phone, app_vendor_fax, app_vendor_address, app_order_number, app_invoice_number, app_order_quantity, app_order_price, app_license_type, app_purchased_date, app_expiration_date, app_license_restrictions, app_username, app_system_id, app_registration_code, app_activation_code, app_request_code, app_hash_code, app_product_id, app_serial_number_1, app_serial_number_2, app_serial_number_3, app_serial_number_4, app_serial_number_5, app_serial_number_6, app_serial_number_7, app_serial_number_8, app_serial_number_9, app_serial_number_10, app_comments) VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);";
        db.beginTransactionNonExclusive();
        stmt = db.compileStatement(DBHelper.SQL_QUERY);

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
            stmt.bindString(37, comments.get(i));
            stmt.execute();
            stmt.clearBindings();
        }
        db.setTransactionSuccessful();
        db.endTransaction();
        stmt.close();
        db.setTransactionSuccessful();
        db.endTransaction();

        /**
         * Clean up the execution properly
         */
        C.cleanUpDB(db, dbhelper);
    }
}
