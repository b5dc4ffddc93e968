package com.torvodor.slm;

public class UserInfo {
    /**
     * Data of the logged in user
     */
    public static String FullName = "";
    public static String Email = "";
    public static String Token = "";
    public static int SecurityType = 0;

    /**
     * Constants
     */
    public static final String LoginError = "error";
}
