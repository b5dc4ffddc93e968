/*
 * Exercises the group manager screen. It covers adding a group through the floating button's
 * add/edit panel and seeing it in MainActivity's group menu, refusing a blank name, renaming, the
 * three choices when deleting a group that has entries, and the three-group limit for free users.
 * Screens are either built directly or reached from the main drawer. Results are read from views
 * and through Db queries on tbl_groups and tbl_apps.
 */
package com.torvodor.slm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ManageGroupsTest {

    @Before
    public void setUp() {
        Db.reset();
    }

    /**
     * Inflates a group row straight from the adapter, so its edit and delete images can be clicked
     * without a layout pass.
     */
    private static View row(ManageGroupsActivity screen, int position) {
        ListView list = screen.findViewById(R.id.groupListView);
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * Fills the name field found inside the add/edit panel and clicks Save; used both for new
     * groups and for edits.
     */
    private static void save(ManageGroupsActivity screen, String name) {
        ((EditText) screen.findViewById(R.id.addNewGroupLayout).findViewById(R.id.groupNameText)).setText(name);
        screen.findViewById(R.id.saveButton).performClick();
    }

    @Test
    public void addedGroupShowsInMainGroupMenu() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ListView) main.findViewById(R.id.navListView)).performItemClick(null, 0, 0);
        ManageGroupsActivity screen = Ui.follow(main, ManageGroupsActivity.class);
        screen.findViewById(R.id.floatingActionButtonLayout).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.addNewGroupLayout).getVisibility());
        save(screen, "Work");
        // Saving hides the panel again.
        assertEquals(View.GONE, screen.findViewById(R.id.addNewGroupLayout).getVisibility());
        screen.onBackPressed();
        Ui.back(main, screen);

        // Back in MainActivity, the group menu holds All apps plus Work, and Work has 0 entries.
        ListView groups = main.findViewById(R.id.groupListView);
        assertEquals(2, groups.getAdapter().getCount());
        View work = groups.getAdapter().getView(1, null, groups);
        assertEquals("Work", ((TextView) work.findViewById(R.id.groupName)).getText().toString());
        assertEquals("0", ((TextView) work.findViewById(R.id.groupNoOfApps)).getText().toString());
    }

    @Test
    public void emptyNameIsRefusedAndEditRenames() {
        Db.group("g1", "Wrok", 0, 0);
        ManageGroupsActivity screen = Robolectric.buildActivity(ManageGroupsActivity.class).setup().get();
        screen.findViewById(R.id.floatingActionButtonLayout).performClick();
        // A name of spaces only counts as empty. A dialog refuses it, and the table still holds
        // just g1.
        save(screen, "  ");
        assertEquals("Please enter a group name.", Ui.message(Ui.dialog()));
        Ui.press(Ui.dialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, Db.count("tbl_groups"));
        screen.findViewById(R.id.cancelButton).performClick();

        // The edit image fills the panel with the current name. Saving then renames g1 in place
        // rather than adding a row.
        row(screen, 0).findViewById(R.id.editGroupImage).performClick();
        assertEquals("Wrok", ((EditText) screen.findViewById(R.id.addNewGroupLayout).findViewById(R.id.groupNameText)).getText().toString());
        save(screen, "Work");
        assertEquals("Work", Db.string("SELECT group_name FROM tbl_groups WHERE group_id = 'g1'"));
        assertEquals(1, Db.count("tbl_groups"));
    }

    @Test
    public void deleteRemovesEntriesOrMovesThem() {
        Db.group("g1", "A", 0, 1);
        Db.group("g2", "B", 0, 1);
        Db.app("a1", "In A", "g1", null);
        Db.app("a2", "In B", "g2", null);
        ManageGroupsActivity screen = Robolectric.buildActivity(ManageGroupsActivity.class).setup().get();

        // Deleting row 0 (group A) asks what to do with its entries; the neutral button cancels,
        // and both groups stay.
        row(screen, 0).findViewById(R.id.deleteGroupImage).performClick();
        Ui.press(Ui.dialog(), DialogInterface.BUTTON_NEUTRAL);
        assertEquals(2, Db.count("tbl_groups"));

        row(screen, 0).findViewById(R.id.deleteGroupImage).performClick();
        // The positive button deletes group A together with its entry a1.
        Ui.press(Ui.dialog(), DialogInterface.BUTTON_POSITIVE);
        assertNull(Db.string("SELECT app_id FROM tbl_apps WHERE app_id = 'a1'"));

        // Row 0 is now group B. The negative button deletes the group but keeps a2 with an empty
        // group ID, and the list ends up empty.
        row(screen, 0).findViewById(R.id.deleteGroupImage).performClick();
        Ui.press(Ui.dialog(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(0, Db.count("tbl_groups"));
        assertEquals("", Db.string("SELECT app_group_id FROM tbl_apps WHERE app_id = 'a2'"));
        assertEquals(0, ((ListView) screen.findViewById(R.id.groupListView)).getAdapter().getCount());
    }

    @Test
    public void freeUserPastThreeGroupsGoesPremium() {
        Db.group("g1", "A", 0, 0);
        Db.group("g2", "B", 0, 0);
        Db.group("g3", "C", 0, 0);
        ManageGroupsActivity screen = Robolectric.buildActivity(ManageGroupsActivity.class).setup().get();
        // With three groups, a free user's add button opens GoPremiumActivity and the panel stays
        // hidden.
        screen.findViewById(R.id.floatingActionButtonLayout).performClick();
        assertEquals(GoPremiumActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertEquals(View.GONE, screen.findViewById(R.id.addNewGroupLayout).getVisibility());

        // After Db.pro(), a newly built screen lets a fourth group be saved.
        Db.pro();
        screen = Robolectric.buildActivity(ManageGroupsActivity.class).setup().get();
        screen.findViewById(R.id.floatingActionButtonLayout).performClick();
        save(screen, "D");
        assertEquals(4, Db.count("tbl_groups"));
    }
}
