/*
 * Holds one app's id, name, version, version type, vendor and expiry date, set once in the
 * constructor and read through getters.
 */
package com.torvodor.slm.lists;

import java.util.Date;

public class AppsList {

    private String appID, appName, appVersion, appVersionType, appVendor;
    /**
     * The Date is stored as passed and returned as is, so later changes the caller makes to that
     * object show through getExpDate.
     */
    private Date expDate;

    public AppsList(String appID, String appName, String appVersion, String appVersionType, String appVendor, Date expDate) {
        this.appID              = appID;
        this.appName            = appName;
        this.appVersion         = appVersion;
        this.appVersionType     = appVersionType;
        this.appVendor          = appVendor;
        this.expDate            = expDate;
    }

    public String getAppID() {
        return appID;
    }

    public String getAppName() {
        return appName;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getAppVersionType() { return appVersionType; }

    public String getAppVendor() { return appVendor; }

    public Date getExpDate() {
        return expDate;
    }
}
