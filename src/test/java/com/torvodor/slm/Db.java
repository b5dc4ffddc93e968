/*
 * Test helper that reads and writes the app's SQLite database through one cached writable handle
 * opened with the app's own DBHelper. reset closes that handle and clears the static pro and
 * security flags, so each test begins with a fresh open. group and app insert rows with chosen
 * fields, string and count read single values, and pro makes the user pro in both the table and
 * the flag.
 */
package com.torvodor.slm;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.robolectric.RuntimeEnvironment;

import java.util.Date;

/** Test data written straight into the app's database, and queries to check what the app wrote. */
final class Db {

    /** The app keeps these in statics, which outlive a test. */
    static void reset() {
        C.ISPRO = false;
        UserInfo.SecurityType = 0;
        // Closing and nulling the handle makes db() open a fresh one on its next call, under the
        // new test's application.
        if (db != null) {
            db.close();
        }
        db = null;
    }

    private static SQLiteDatabase db;

    static SQLiteDatabase db() {
        if (db == null) {
            db = new DBHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        }
        return db;
    }

    static void group(String id, String name, int order, int count) {
        ContentValues v = new ContentValues();
        v.put("group_id", id);
        v.put("group_name", name);
        v.put("group_order", order);
        v.put("no_of_apps", count);
        db().insert("tbl_groups", null, v);
    }

    /** An entry with every text column "" but those given; expires is null for no date. */
    static void app(String id, String name, String groupId, Date expires, String... columnValuePairs) {
        ContentValues v = new ContentValues();
        Cursor c = db().rawQuery("PRAGMA table_info(tbl_apps)", null);
        while (c.moveToNext()) {
            if (!c.getString(1).equals("id")) {
                v.put(c.getString(1), "");
            }
        }
        c.close();
        v.put("app_id", id);
        v.put("app_name", name);
        v.put("app_group_id", groupId);
        v.put("app_version", "1.0");
        v.put("app_version_type", "Pro");
        v.put("app_vendor", "Vendor " + name);
        // Dates are stored as text in yyyy-MM-dd HH:mm:ss form.
        v.put("app_expiration_date", expires == null ? "" : C.getDate(expires, "yyyy-MM-dd HH:mm:ss"));
        // Extra arguments are read as column, value pairs, so "app_comments", "hi" sets that
        // column; an odd count throws at the last index.
        for (int i = 0; i < columnValuePairs.length; i += 2) {
            v.put(columnValuePairs[i], columnValuePairs[i + 1]);
        }
        db().insert("tbl_apps", null, v);
    }

    static String string(String sql, String... args) {
        Cursor c = db().rawQuery(sql, args);
        String value = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        return value;
    }

    static int count(String table) {
        return Integer.parseInt(string("SELECT COUNT(*) FROM " + table));
    }

    static void pro() {
        db().execSQL("UPDATE tbl_user SET user_pro = 1");
        C.ISPRO = true;
    }
}
