/*
 * Stand-in for the ad service's SDK (com.google.android.gms.ads): no ad ever loads, so none of
 * these is called. Only the members the app overrides.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdLeftApplication() {
    }

    public void onAdClosed() {
    }
}
