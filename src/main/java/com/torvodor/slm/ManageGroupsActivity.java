/*
 * Lists the groups in tbl_groups alphabetically and lets the user add, rename or delete them. One
 * slide-up form (addNewGroupLayout) serves both adding and renaming: the mode field records which,
 * and groupID holds the id of the row being edited. Every save or delete runs its SQL, reloads the
 * list and sets RESULT_OK with the original intent so the caller can refresh. Users who are not
 * pro are sent to GoPremiumActivity instead of the form once three groups exist.
 */
package com.torvodor.slm;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvodor.slm.lists.GroupList;

import java.util.ArrayList;
import java.util.List;

public class ManageGroupsActivity extends AppCompatActivity {

    ListView groupListView;
    RelativeLayout addGroupLayout;
    EditText groupName;
    private List<GroupList> groupList = new ArrayList<>();

    DBHelper dbhelper;
    SQLiteDatabase db;

    /**
     * Id of the group being edited; in "new" mode saveGroup overwrites it with a freshly generated
     * id.
     */
    String groupID = "";
    /**
     * Set to "new" by the add button and to "edit" by editGroup; saveGroup picks its INSERT or
     * UPDATE from it.
     */
    String mode = "";
    /**
     * Number of rows loaded by the last loadGroupList call, used for the free-tier limit.
     */
    int groupCounter = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_manage_groups);

        dbhelper = new DBHelper(this);
        db = dbhelper.getWritableDatabase();

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setElevation(0);
        }

        groupListView = findViewById(R.id.groupListView);
        addGroupLayout = findViewById(R.id.addNewGroupLayout);
        groupName = findViewById(R.id.groupNameText);

        findViewById(R.id.floatingActionButtonLayout).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // With 0 to 2 groups the form opens; at 3 or more a non-pro user goes to
                // GoPremiumActivity instead. Because a purchase there sets C.ISPRO, the next tap
                // after upgrading opens the form.
                if (groupCounter >= 3 && !C.ISPRO) {
                    startActivity(new Intent(ManageGroupsActivity.this, GoPremiumActivity.class));
                } else {
                    // The field is cleared because it may still hold the name from an earlier
                    // edit.
                    groupName.setText("");
                    C.slideUpDown(ManageGroupsActivity.this, findViewById(R.id.addNewGroupLayout));
                    groupName.requestFocus();
                    mode = "new";
                }
            }
        });

        findViewById(R.id.saveButton).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                saveGroup();
            }
        });

        findViewById(R.id.cancelButton).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Cancel hides the form without saving; the mode is reset the next time the form
                // is opened.
                C.slideUpDown(ManageGroupsActivity.this, findViewById(R.id.addNewGroupLayout));
            }
        });

        loadGroupList();

    }

    @Override
    protected void onDestroy() {
        C.cleanUpDB(db, dbhelper);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        boolean handled;

        switch (id) {
            case android.R.id.home:
                // The up arrow closes an open form first, the same way back does, and only leaves
                // the screen when the form is hidden.
                if (addGroupLayout.getVisibility() == View.VISIBLE) {
                    C.slideUpDown(ManageGroupsActivity.this, findViewById(R.id.addNewGroupLayout));
                } else {
                    exitActivity();
                }
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;

    }

    @Override
    public void onBackPressed() {
        if (addGroupLayout.getVisibility() == View.VISIBLE) {
            C.slideUpDown(ManageGroupsActivity.this, findViewById(R.id.addNewGroupLayout));
        } else {
            exitActivity();
        }
    }

    private void loadGroupList() {
        // The list and the counter are reset first so that repeated reloads do not duplicate rows
        // or overcount.
        groupList.clear();
        groupCounter = 0;

        DBHelper.SQL_QUERY = "SELECT * FROM tbl_groups ORDER BY group_name ASC;";
        Cursor c = db.rawQuery(DBHelper.SQL_QUERY, null);
        c.moveToFirst();
        // moveToPosition(0) is false on an empty result, so the loop is skipped and the adapter
        // gets an empty list.
        if (c.moveToPosition(0)) {
            do {
                groupList.add(new GroupList(
                        c.getString(c.getColumnIndex("group_id")),
                        c.getString(c.getColumnIndex("group_name")),
                        c.getInt(c.getColumnIndex("group_order")),
                        c.getInt(c.getColumnIndex("no_of_apps"))));
                groupCounter++;
            } while (c.moveToNext());
        }
        c.close();

        // A new adapter is attached on every reload, backed by the same groupList.
        groupListView.setAdapter(new GroupListAdapter());
    }

    /**
     * The parameters shadow the fields of the same names, so this. is needed to store the id and
     * to reach the EditText.
     */
    private void editGroup(String groupID, String groupName) {
        this.groupID = groupID;
        this.groupName.setText(groupName);
        mode = "edit";

        C.slideUpDown(ManageGroupsActivity.this, findViewById(R.id.addNewGroupLayout));
    }

    private void saveGroup() {

        // An empty name opens a dialog instead of saving; after OK, focus returns to the field if
        // it is still empty.
        if (C.emptyText(groupName)) {
            new AlertDialog.Builder(this, R.style.AlertDialogCustom)
                    .setMessage(R.string.enter_group_name)
                    .setCancelable(false)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            if (C.emptyText(groupName)) {
                                groupName.requestFocus();
                            }
                        }
                    })
                    .create()
                    .show();
        } else {
            // New groups get an id from C.generateID; edits keep the id that editGroup stored.
            groupID = mode.equals("new") ? C.generateID() : groupID;

            switch (mode) {
                case "new":
                    // A new group starts with no_of_apps 0 and group_order 0; the typed name goes
                    // through DBHelper.sqlSafe before it is joined into the statement.
                    DBHelper.SQL_QUERY = "INSERT INTO tbl_groups("
                            + "group_id, group_name, no_of_apps, "
                            + "group_order) VALUES ('" + groupID + "', '"
                            + DBHelper.sqlSafe(C.getText(groupName)) + "', 0, 0);";
                    break;
                case "edit":
                    DBHelper.SQL_QUERY = "UPDATE tbl_groups SET group_name = '"
                            + DBHelper.sqlSafe(C.getText(groupName)) + "' WHERE group_id = '" + groupID
                            + "';";
                    break;
            }

            db.execSQL(DBHelper.SQL_QUERY);

            // After a save the form is hidden, the list is reloaded so the new or renamed group
            // sorts into place, and the keyboard is dismissed.
            C.slideUpDown(ManageGroupsActivity.this, findViewById(R.id.addNewGroupLayout));
            loadGroupList();
            setIntentResult();
            C.hideKeyboard(this);
        }

    }

    /**
     * Offers two ways to remove a group: Delete also removes its rows in tbl_apps, while Move
     * keeps those apps and clears their group id. Cancel does nothing.
     */
    private void deleteGroup(final String groupID) {
        new AlertDialog.Builder(this, R.style.AlertDialogCustom)
                .setTitle(R.string.before_deleting)
                .setMessage(R.string.delete_group_info)
                .setCancelable(false)
                .setNeutralButton(R.string.cancel, null)
                .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        DBHelper.SQL_QUERY = "DELETE FROM tbl_groups WHERE group_id = '"
                                + groupID + "';";
                        db.execSQL(DBHelper.SQL_QUERY);

                        DBHelper.SQL_QUERY = "DELETE FROM tbl_apps WHERE app_group_id"
                                + " = '" + groupID + "';";
                        db.execSQL(DBHelper.SQL_QUERY);

                        loadGroupList();
                        setIntentResult();
                    }
                })
                .setNegativeButton(R.string.move, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        DBHelper.SQL_QUERY = "DELETE FROM tbl_groups WHERE group_id = '"
                                + groupID + "';";
                        db.execSQL(DBHelper.SQL_QUERY);

                        // The apps are kept but their app_group_id is set to an empty string, so
                        // they no longer belong to any group.
                        DBHelper.SQL_QUERY = "UPDATE tbl_apps SET app_group_id"
                                + " = '' WHERE app_group_id = '" + groupID
                                + "';";
                        db.execSQL(DBHelper.SQL_QUERY);

                        loadGroupList();
                        setIntentResult();
                    }
                })
                .create()
                .show();
    }

    private void exitActivity() {
        C.cleanUpDB(db, dbhelper);
        finish();
    }

    /**
     * Returns the calling intent with RESULT_OK to signal that groups changed; it is called after
     * every save and delete.
     */
    private void setIntentResult() {
        setResult(RESULT_OK, getIntent());
    }

    // ------------------------------------------------------------------------------------------ //
    // ------------------------------------ List Adapter -------------------------------------- //
    // ---------------------------------------------------------------------------------------- //

    private class GroupListAdapter extends ArrayAdapter<GroupList> {

        /**
         * The adapter reads groupList directly, so loadGroupList must refill that same list before
         * it attaches a new adapter.
         */
        public GroupListAdapter() {
            super(ManageGroupsActivity.this, R.layout.layout_groups_list, groupList);
        }

        @Override
        public View getView(final int position, View itemView, ViewGroup parent) {
            // Recycled row views are reused and only new ones are inflated.
            if (itemView == null)
                itemView = getLayoutInflater().inflate(R.layout.layout_groups_list, parent, false);

            final GroupList currentItem = groupList.get(position);

            ((TextView) itemView.findViewById(R.id.groupNameText)).setText(currentItem.getGroupName());

            // Listeners are set again on every bind so that a recycled row acts on its current
            // item, not on the one it showed before.
            itemView.findViewById(R.id.editGroupImage).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    editGroup(currentItem.getGroupID(), currentItem.getGroupName());
                }
            });

            itemView.findViewById(R.id.deleteGroupImage).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    deleteGroup(currentItem.getGroupID());
                }
            });

            return itemView;
        }

    }

}
