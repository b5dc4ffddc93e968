/*
 * Holds one navigation entry: a string id and two int values, all set once in the constructor.
 */
package com.torvodor.slm.lists;

public class NavList {

    private String navID;
    private int navText;
    private int navImage;

    public NavList(String navID, int navText, int navImage) {
        this.navID      = navID;
        this.navText    = navText;
        this.navImage   = navImage;
    }

    public String getNavID() {
        return navID;
    }

    public int getNavText() {
        return navText;
    }

    public int getNavImage() {
        return navImage;
    }
}
