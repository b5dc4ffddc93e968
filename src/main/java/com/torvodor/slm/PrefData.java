/*
 * Gathers the preference key strings as constants, so every piece of code that reads or writes a
 * setting uses the same key spelling.
 */
package com.torvodor.slm;

public class PrefData {

    public static final String PREF_CLEAR_SEARCH_HISTORY = "pref_clear_search_history";
    public static final String PREF_SAVE_SEARCH_HISTORY = "pref_save_search_history";
    public static final String PREF_ENABLE_SILENT_ALERTS = "pref_enable_silent_alerts";
    public static final String PREF_ENABLE_DAILY_ALERTS = "pref_enable_daily_alerts";
    public static final String PREF_EXPIRED_LICENSE_ALERT_ONLY = "pref_expired_license_alert_only";
    public static final String PREF_LAST_GROUP_ID = "pref_last_group_id";

}
