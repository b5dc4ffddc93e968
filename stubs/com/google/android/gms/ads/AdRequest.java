/*
 * Stand-in for the ad service's SDK (com.google.android.gms.ads): an ad request that is never
 * sent. Only the members the app calls.
 */
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
