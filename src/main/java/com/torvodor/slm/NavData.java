/*
 * Holds three parallel arrays for the navigation entries, in which one index gives an entry's
 * label, its string id and its icon.
 */
package com.torvodor.slm;

public class NavData {

    /**
     * Each array has seven items in the same order; for example, index 2 is the backup entry in
     * all three, so any add or reorder must change all three arrays together.
     */
    public static final int[] navName = new int[]{
            R.string.nav_group_settings,
            R.string.nav_alerts,
            R.string.nav_backup_restore,
            R.string.nav_security,
            R.string.nav_settings,
            R.string.nav_about,
            R.string.nav_go_premium
    };

    public static final String[] navID = new String[]{
            "group",
            "alerts",
            "backup",
            "security",
            "settings",
            "about",
            "premium"
    };

    public static final int[] navIcon = new int[]{
            R.drawable.nav_group_settings,
            R.drawable.nav_alert,
            R.drawable.nav_backup,
            R.drawable.nav_security,
            R.drawable.nav_settings,
            R.drawable.nav_about,
            R.drawable.nav_go_premium
    };

}
