/*
 * Stand-in for the ad service's SDK (com.google.android.gms.ads), which is not rebuilt here: it
 * lets the app's code run and serves no ads. Only the members the app calls.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    public static void initialize(Context context, String applicationCode) {
    }
}
