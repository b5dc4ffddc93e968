/*
 * Tests the backup screen's JSON and CSV export, its JSON import and the files it refuses, the
 * storage permission request, and the premium screen's unpaid path. The path of each export is
 * read back from the status text. An import goes through the confirm dialog and a content chooser,
 * whose result is fed back by hand. Table contents are compared as text dumps taken before export
 * and after import.
 */
package com.torvodor.slm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BackupTest {

    @Before
    public void setUp() {
        Db.reset();
    }

    private static BackupActivity backup() {
        // Both storage permissions are granted before the activity is built; without them it asks
        // for them and closes, as withoutStoragePermissionItAsksAndCloses shows.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        return Robolectric.buildActivity(BackupActivity.class).setup().get();
    }

    private static File exported(BackupActivity backup, int button) {
        backup.findViewById(button).performClick();
        String status = ((TextView) backup.findViewById(R.id.statusMessage)).getText().toString();
        // The path is whatever follows the first line break of the status message; with no break,
        // indexOf gives -1 and the whole text is taken.
        File file = new File(status.substring(status.indexOf('\n') + 1));
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Software License Manager"), file.getParentFile());
        // The name must be 8 digits, an underscore, 6 digits, and then _slm.json or _slm.csv.
        assertTrue(file.getName().matches("\\d{8}_\\d{6}_slm\\.(json|csv)"));
        return file;
    }

    private static String table(String table) {
        StringBuilder rows = new StringBuilder();
        // Rows are ordered by id and column 0 is left out. Each value is followed by '|' and each
        // row by a newline, and a null value appears as the word null.
        android.database.Cursor c = Db.db().rawQuery("SELECT * FROM " + table + " ORDER BY id", null);
        while (c.moveToNext()) {
            for (int i = 1; i < c.getColumnCount(); i++) {
                rows.append(c.getString(i)).append('|');
            }
            rows.append('\n');
        }
        c.close();
        return rows.toString();
    }

    private static void pick(BackupActivity backup, Uri file) {
        backup.findViewById(R.id.importLayout).performClick();
        // Import asks for confirmation first. The chooser wraps the ACTION_GET_CONTENT intent in
        // EXTRA_INTENT, and receiveResult delivers the picked file as though the user had chosen
        // it.
        Ui.press(Ui.dialog(), DialogInterface.BUTTON_POSITIVE);
        Intent chooser = shadowOf(backup).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        shadowOf(backup).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(file));
    }

    @Test
    public void exportThenImportGivesBackTheData() throws Exception {
        Db.group("g1", "Work", 2, 1);
        // The name contains quotes and the comment a line break, so escaping is tested in both
        // formats.
        Db.app("a1", "Paint \"Pro\"", "g1", C.getDate(30), "app_comments", "line one\nline two", "app_serial_number_10", "SN-10");
        Db.app("a2", "Office", "", null);
        String groups = table("tbl_groups"), apps = table("tbl_apps");
        BackupActivity backup = backup();
        File json = exported(backup, R.id.exportLayout);
        File csv = exported(backup, R.id.exportCSVLayout);
        List<String> lines = Files.readAllLines(csv.toPath());
        // The file holds a header plus one line per entry, so the comment's line break does not
        // add a line.
        assertEquals(3, lines.size());
        assertTrue(lines.get(0).startsWith("Application name,Version,Vendor name,"));
        // Office comes before Paint. Embedded quotes are doubled inside a quoted field, and the
        // version and its type are joined as "1.0 Pro".
        assertTrue(lines.get(2).startsWith("\"Paint \"\"Pro\"\"\",\"1.0 Pro\","));

        // Deleting the apps and renaming the group checks that the import restores both, including
        // overwriting the changed row.
        Db.db().execSQL("DELETE FROM tbl_apps");
        Db.db().execSQL("UPDATE tbl_groups SET group_name = 'Changed'");
        pick(backup, Uri.fromFile(json));
        assertEquals(groups, table("tbl_groups"));
        assertEquals(apps, table("tbl_apps"));
        assertEquals(Activity.RESULT_OK, shadowOf(backup).getResultCode());
        assertEquals("File successfully imported.", ((TextView) backup.findViewById(R.id.statusMessage)).getText().toString());
    }

    @Test
    public void otherFilesAndEmptyDataAreRefused() throws Exception {
        BackupActivity backup = backup();
        backup.findViewById(R.id.exportLayout).performClick();
        // An empty database gives nothing to export as JSON, and a group with no entries still
        // gives nothing to export as CSV.
        assertEquals("There is nothing to export.", Ui.message(Ui.dialog()));
        Ui.press(Ui.dialog(), DialogInterface.BUTTON_POSITIVE);
        Db.group("g1", "Work", 0, 0);
        backup.findViewById(R.id.exportCSVLayout).performClick();
        assertEquals("There is nothing to export.", Ui.message(Ui.dialog()));
        Ui.press(Ui.dialog(), DialogInterface.BUTTON_POSITIVE);

        File other = File.createTempFile("backup", ".csv");
        // A file whose name does not end in slm.json is refused before any data changes.
        pick(backup, Uri.fromFile(other));
        assertEquals("Please choose a backup file ending in slm.json.", Ui.message(Ui.dialog()));
        assertEquals(1, Db.count("tbl_groups"));
        Ui.press(Ui.dialog(), DialogInterface.BUTTON_POSITIVE);

        // A backup with a field missing is refused and the stored data stays
        File broken = File.createTempFile("broken_", "_slm.json");
        // The group lacks GroupName, so the import must fail with that field named, keep the
        // stored group and leave the result cancelled.
        Files.write(broken.toPath(), "{\"GroupData\":[{\"GroupID\":\"g2\"}],\"AppData\":[]}".getBytes());
        pick(backup, Uri.fromFile(broken));
        assertEquals("Unable to import.\nNo value for GroupName", Ui.message(Ui.dialog()));
        assertEquals(1, Db.count("tbl_groups"));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(backup).getResultCode());
    }

    @Test
    public void withoutStoragePermissionItAsksAndCloses() {
        BackupActivity backup = Robolectric.buildActivity(BackupActivity.class).setup().get();
        // Without the permissions, the activity requests both and finishes at once.
        assertTrue(backup.isFinishing());
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                shadowOf(backup).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void goPremiumAnswersUnpaid() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((android.widget.ListView) main.findViewById(R.id.navListView)).performItemClick(null, 6, 0);
        GoPremiumActivity premium = Ui.follow(main, GoPremiumActivity.class);
        // Under the test runner purchase is unavailable, so the toast appears on opening and again
        // on the button.
        assertEquals("In-app purchase is not available on this device.", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        premium.findViewById(R.id.goPremiumButton).performClick();
        assertEquals("In-app purchase is not available on this device.", ShadowToast.getTextOfLatestToast());
        // The user stays free in both the static flag and tbl_user.
        assertFalse(C.ISPRO);
        assertEquals("0", Db.string("SELECT user_pro FROM tbl_user"));
        assertFalse(premium.isFinishing());
        premium.findViewById(R.id.cancelPremiumText).performClick();
        assertTrue(premium.isFinishing());
        Ui.back(main, premium);
        assertFalse(main.isFinishing());

        premium = Robolectric.buildActivity(GoPremiumActivity.class).setup().get();
        // Back also finishes the screen, and its bp field is null afterwards.
        premium.onBackPressed();
        assertTrue(premium.isFinishing());
        assertNull(premium.bp);
    }
}
