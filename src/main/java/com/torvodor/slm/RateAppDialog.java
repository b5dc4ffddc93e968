/*
 * Counts app launches in the default shared preferences and, on every ninth count, slides the
 * rate-app panel into view after a one-second delay. Yes opens the Play Store listing and stores
 * -1 so that counting stops; No only hides the panel. init is called once per launch with the id
 * of a view that contains rateAppLayout and its two buttons.
 */
package com.torvodor.slm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;

public class RateAppDialog {

    private static final String APP_PREFIX = "SoftwareLicenseManager";
    private static final String APP_PLAY_STORE_URL = "market://details?id=com.torvodor.slm";
    private static final String PREF_RATE_APP = "pref_key_rate_app";

    /**
     * Reloaded from preferences on every init; it defaults to 1 when nothing is stored, and -1
     * means the app was rated.
     */
    private static int appUseCount = 1;
    private static final int appRateCount = 9;
    private static final int appRateDelay = 1000;

    public static void init(Activity activity, final int viewID) {

        final Context context = activity.getApplicationContext();
        final View view = activity.findViewById(viewID);

        // Show dialog based on appuse count

        appUseCount = PreferenceManager.getDefaultSharedPreferences(context).getInt(PREF_RATE_APP, 1);

        if (appUseCount != -1) {
            Log.i(APP_PREFIX, "Rate app run# " + appUseCount);
            // Stored counts from 1 to 8 are only incremented; at 9, 18, 27 and so on the panel is
            // shown. For example, a count of 9 shows the panel and then stores 10.
            if (appUseCount % appRateCount == 0) {
                final Runnable autoHideRunnable = new Runnable() {
                    @Override
                    public void run() {
                        C.slideUpDown(context, view.findViewById(R.id.rateAppLayout));
                    }
                };
                Handler autoHideHandler = new Handler();
                autoHideHandler.removeCallbacks(autoHideRunnable);
                // The panel is shown 1000 ms after init runs.
                autoHideHandler.postDelayed(autoHideRunnable, appRateDelay);
            }
            SharedPreferences.Editor setPref = PreferenceManager.getDefaultSharedPreferences(context).edit();
            setPref.putInt(PREF_RATE_APP, appUseCount + 1).apply();
        } else {
            Log.i(APP_PREFIX, "App already rated");
        }

        // Setup button listeners

        view.findViewById(R.id.rateAppYesButton).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.i(APP_PREFIX, "User rating app in Play Store");

                try {
                    Intent playStoreIntent = new Intent(Intent.ACTION_VIEW);
                    playStoreIntent.setData(Uri.parse(APP_PLAY_STORE_URL));
                    // Started from the application context, so a new task is required
                    playStoreIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(playStoreIntent);
                    // -1 is stored only after the Play Store intent starts; if it throws, the
                    // counter is kept and the panel stays visible.
                    PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(PREF_RATE_APP, -1).apply();
                    view.findViewById(R.id.rateAppLayout).setVisibility(View.GONE);
                } catch (Exception e) {
                    Log.e(APP_PREFIX, "Unable to launch play store.\n" + e.getMessage());
                }
            }
        });

        view.findViewById(R.id.rateAppNoButton).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // No leaves the counter unchanged, so the panel comes back at the next multiple of
                // nine.
                C.slideUpDown(context, view.findViewById(R.id.rateAppLayout));
            }
        });

    }

}
