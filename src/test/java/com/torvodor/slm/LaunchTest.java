/*
 * Checks that with no lock stored, the launch screen goes straight to MainActivity, and that a
 * MainActivity built from that same intent shows the app title in its action bar.
 */
package com.torvodor.slm;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void startWithoutLockOpensMain() {
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // getNextStartedActivity returns the first intent the launch screen started, so the
        // class-name check fails if anything other than MainActivity was started first.
        Intent next = shadowOf(launch).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertEquals("Software License Manager", main.getSupportActionBar().getTitle().toString());
    }
}
