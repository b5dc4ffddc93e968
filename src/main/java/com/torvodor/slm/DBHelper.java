/*
 * Creates the app's SQLite database through SQLiteOpenHelper and holds the table and column names
 * that other code uses to build SQL. When the database is first created, onCreate builds four
 * tables (user config, groups, apps with many text license fields, and search keywords) and seeds
 * the user table with one blank row. Each table has an autoincrementing integer id in addition to
 * any string id column. The static helpers double single quotes for hand-built SQL literals and
 * convert booleans to and from 0/1 and "true"/"false". SQL_QUERY is a static, public and mutable
 * string reused for each statement, so all instances share it.
 */
package com.torvodor.slm;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper{

    // Database Version && Name
    private static final int DATABASE_VERSION = 1;
    /**
     * Database file name, passed to the super constructor together with version 1.
     */
    private static final String DATABASE_NAME = "torvodor_slm_app_db";

    /**
     * Overwritten by each statement in onCreate; afterwards it still holds the last statement run,
     * the search table definition.
     */
    public static String SQL_QUERY = "";

    // Tables Names
    public static final String TABLE_USER_CONFIG = "tbl_user";
    public static final String TABLE_GROUPS = "tbl_groups";
    public static final String TABLE_APPS = "tbl_apps";
    public static final String TABLE_SEARCH = "tbl_search";

    //Columns Names
    public static final String COLUMN_ID = "id";

    public static final String COLUMN_USER_FULL_NAME = "user_name";
    public static final String COLUMN_USER_EMAIL_ADDRESS = "user_email";
    public static final String COLUMN_USER_TOKEN = "user_token";
    public static final String COLUMN_USER_PRO = "user_pro";
    public static final String COLUMN_USER_SECURITY_TYPE = "user_security_type";
    public static final String COLUMN_USER_SECURITY_CODE = "user_security_code";

    public static final String COLUMN_SEARCH_KEYWORD = "search_keyword";

    public static final String COLUMN_GROUP_ID = "group_id";
    public static final String COLUMN_GROUP_NAME = "group_name";
    public static final String COLUMN_GROUP_ORDER = "group_order";
    public static final String COLUMN_GROUP_NO_OF_APPS = "no_of_apps";

    public static final String COLUMN_APP_ID = "app_id";
    public static final String COLUMN_APP_GROUP_ID = "app_group_id";
    public static final String COLUMN_APP_NAME = "app_name";
    public static final String COLUMN_APP_VERSION = "app_version";
    public static final String COLUMN_APP_VERSION_TYPE = "app_version_type";
    public static final String COLUMN_APP_VENDOR_NAME = "app_vendor";
    public static final String COLUMN_APP_VENDOR_EMAIL = "app_vendor_email";
    public static final String COLUMN_APP_VENDOR_URL = "app_vendor_url";
    public static final String COLUMN_APP_VENDOR_PHONE = "app_vendor_phone";
    public static final String COLUMN_APP_VENDOR_FAX = "app_vendor_fax";
    public static final String COLUMN_APP_VENDOR_ADDRESS = "app_vendor_address";
    public static final String COLUMN_APP_ORDER_NUMBER = "app_order_number";
    public static final String COLUMN_APP_INVOICE_NUMBER = "app_invoice_number";
    public static final String COLUMN_APP_ORDER_QUANTITY = "app_order_quantity";
    public static final String COLUMN_APP_ORDER_PRICE = "app_order_price";
    public static final String COLUMN_APP_LICENSE_TYPE = "app_license_type";
    public static final String COLUMN_APP_PURCHASED_DATE = "app_purchased_date";
    public static final String COLUMN_APP_EXPIRATION_DATE = "app_expiration_date";
    public static final String COLUMN_APP_LICENSE_RESTRICTIONS = "app_license_restrictions";
    public static final String COLUMN_APP_USERNAME = "app_username";
    public static final String COLUMN_APP_SYSTEM_ID = "app_system_id";
    public static final String COLUMN_APP_REGISTRATION_CODE = "app_registration_code";
    public static final String COLUMN_APP_ACTIVATION_CODE = "app_activation_code";
    public static final String COLUMN_APP_REQUEST_CODE = "app_request_code";
    public static final String COLUMN_APP_HASH_CODE = "app_hash_code";
    public static final String COLUMN_APP_PRODUCT_ID = "app_product_id";
    public static final String COLUMN_APP_SERIAL_NUMBER_1 = "app_serial_number_1";
    public static final String COLUMN_APP_SERIAL_NUMBER_2 = "app_serial_number_2";
    public static final String COLUMN_APP_SERIAL_NUMBER_3 = "app_serial_number_3";
    public static final String COLUMN_APP_SERIAL_NUMBER_4 = "app_serial_number_4";
    public static final String COLUMN_APP_SERIAL_NUMBER_5 = "app_serial_number_5";
    public static final String COLUMN_APP_SERIAL_NUMBER_6 = "app_serial_number_6";
    public static final String COLUMN_APP_SERIAL_NUMBER_7 = "app_serial_number_7";
    public static final String COLUMN_APP_SERIAL_NUMBER_8 = "app_serial_number_8";
    public static final String COLUMN_APP_SERIAL_NUMBER_9 = "app_serial_number_9";
    public static final String COLUMN_APP_SERIAL_NUMBER_10 = "app_serial_number_10";
    public static final String COLUMN_APP_COMMENTS = "app_comments";

    /**
     * The constructor does not open the database. The helper opens it when first asked for a
     * readable or writable handle, and onCreate runs at that point if the file does not exist yet.
     */
    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQL statement to create user table
        SQL_QUERY = "CREATE TABLE IF NOT EXISTS " + TABLE_USER_CONFIG + " (" +
                COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                COLUMN_USER_FULL_NAME + " TEXT, " +
                COLUMN_USER_EMAIL_ADDRESS + " TEXT, " +
                COLUMN_USER_TOKEN + " TEXT, " +
                COLUMN_USER_PRO + " INTEGER, " +
                COLUMN_USER_SECURITY_TYPE + " INTEGER, " +
                COLUMN_USER_SECURITY_CODE + " TEXT" + ");";
        // The user table is created first because the seeding step below queries it.
        db.execSQL(SQL_QUERY);

        // Seed a single empty user row if the table has none
        Cursor cursor = db.query(TABLE_USER_CONFIG, new String[]{COLUMN_ID}, null, null, null, null, null);
        cursor.moveToFirst();
        // moveToPosition(0) fails on an empty cursor, so dataFound is true only when at least one
        // user row already exists; this keeps the seed from adding a second row.
        boolean dataFound = cursor.moveToPosition(0);
        cursor.close();
        if(!dataFound){
            SQL_QUERY = "INSERT INTO " + TABLE_USER_CONFIG + " (" +
                    COLUMN_USER_FULL_NAME + ", " +
                    COLUMN_USER_EMAIL_ADDRESS + ", " +
                    COLUMN_USER_TOKEN + ", " +
                    COLUMN_USER_PRO + ", " +
                    COLUMN_USER_SECURITY_TYPE + ", " +
                    COLUMN_USER_SECURITY_CODE +
                    ") VALUES('', '', '', 0, 0, '');";
            // The seeded row has empty text fields, pro set to 0 and security type set to 0, so
            // code that reads the first user row always finds one.
            db.execSQL(SQL_QUERY);
        }

        // SQL statement to create group table
        SQL_QUERY = "CREATE TABLE IF NOT EXISTS " + TABLE_GROUPS + " (" +
                COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                COLUMN_GROUP_ID + " TEXT, " +
                COLUMN_GROUP_NAME + " TEXT, " +
                COLUMN_GROUP_ORDER + " INTEGER, " +
                COLUMN_GROUP_NO_OF_APPS + " INTEGER" + ");";
        // group_id is a text key separate from the integer id; the order and app count columns are
        // integers.
        db.execSQL(SQL_QUERY);

        // SQL statement to create apps table
        SQL_QUERY = "CREATE TABLE IF NOT EXISTS " + TABLE_APPS + " (" +
                COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                COLUMN_APP_ID + " TEXT, " +
                COLUMN_APP_GROUP_ID + " TEXT, " +
                COLUMN_APP_NAME + " TEXT, " +
                COLUMN_APP_VERSION + " TEXT, " +
                COLUMN_APP_VERSION_TYPE + " TEXT, " +
                COLUMN_APP_VENDOR_NAME + " TEXT, " +
                COLUMN_APP_VENDOR_EMAIL + " TEXT, " +
                COLUMN_APP_VENDOR_URL + " TEXT, " +
                COLUMN_APP_VENDOR_PHONE + " TEXT, " +
                COLUMN_APP_VENDOR_FAX + " TEXT, " +
                COLUMN_APP_VENDOR_ADDRESS + " TEXT, " +
                COLUMN_APP_ORDER_NUMBER + " TEXT, " +
                COLUMN_APP_INVOICE_NUMBER + " TEXT, " +
                COLUMN_APP_ORDER_QUANTITY + " TEXT, " +
                COLUMN_APP_ORDER_PRICE + " TEXT, " +
                COLUMN_APP_LICENSE_TYPE + " TEXT, " +
                COLUMN_APP_PURCHASED_DATE + " DATETIME DEFAULT CURRENT_TIMESTAMP, " +
                COLUMN_APP_EXPIRATION_DATE + " DATETIME DEFAULT CURRENT_TIMESTAMP, " +
                COLUMN_APP_LICENSE_RESTRICTIONS + " TEXT, " +
                COLUMN_APP_USERNAME + " TEXT, " +
                COLUMN_APP_SYSTEM_ID + " TEXT, " +
                COLUMN_APP_REGISTRATION_CODE + " TEXT, " +
                COLUMN_APP_ACTIVATION_CODE + " TEXT, " +
                COLUMN_APP_REQUEST_CODE + " TEXT, " +
                COLUMN_APP_HASH_CODE + " TEXT, " +
                COLUMN_APP_PRODUCT_ID + " TEXT, " +
                COLUMN_APP_SERIAL_NUMBER_1 + " TEXT, " +
                COLUMN_APP_SERIAL_NUMBER_2 + " TEXT, " +
                COLUMN_APP_SERIAL_NUMBER_3 + " TEXT, " +
                COLUMN_APP_SERIAL_NUMBER_4 + " TEXT, " +
                COLUMN_APP_SERIAL_NUMBER_5 + " TEXT, " +
                COLUMN_APP_SERIAL_NUMBER_6 + " TEXT, " +
                COLUMN_APP_SERIAL_NUMBER_7 + " TEXT, " +
                COLUMN_APP_SERIAL_NUMBER_8 + " TEXT, " +
                COLUMN_APP_SERIAL_NUMBER_9 + " TEXT, " +
                COLUMN_APP_SERIAL_NUMBER_10 + " TEXT, " +
                COLUMN_APP_COMMENTS + " TEXT" + ");";
        // Quantity and price are stored as TEXT. The purchased and expiration dates default to
        // SQLite's CURRENT_TIMESTAMP when an insert leaves them out. That value is UTC text in
        // "YYYY-MM-DD HH:MM:SS" form, the same layout that C.getDate(String) parses.
        db.execSQL(SQL_QUERY);

        // SQL statement to create search table
        SQL_QUERY = "CREATE TABLE IF NOT EXISTS " + TABLE_SEARCH + " (" +
                COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                COLUMN_SEARCH_KEYWORD + " TEXT" + ");";
        // This table has a single keyword column besides the integer id.
        db.execSQL(SQL_QUERY);
    }

    /**
     * Runs only when DATABASE_VERSION is raised above the version stored in the file. Its body is
     * empty, so such a bump leaves the existing tables unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}

    // Escapes single quotes for use inside SQL string literals
    public static String sqlSafe(String sql){
        // Each single quote becomes two, so it's becomes it''s. The result is only meant to go
        // inside a quoted SQL string literal.
        return sql.replace("'", "''");
    }

    /**
     * Produces the 1/0 form stored in INTEGER columns such as user_pro.
     */
    public static int sqlBoolInt(boolean b){
        return b ? 1 : 0;
    }

    /**
     * Text form of a boolean, for places that compare against the words rather than 0/1.
     */
    public static String sqlBoolString(boolean b){
        return b ? "true" : "false";
    }

    /**
     * Only exactly 1 maps to true; 0, 2 and -1 all give false.
     */
    public static boolean sqlBool(int i){
        return i == 1;
    }
}
