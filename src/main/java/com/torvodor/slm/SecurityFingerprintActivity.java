/*
 * Waits on the fingerprint sensor and leaves the outcome to FingerprintHandler. The manager and
 * handler are created only on API 23 and up, so on older devices both stay null and the resume and
 * pause hooks do nothing. Listening starts in onResume and stops in onPause, which ties the sensor
 * to the screen being visible.
 */
package com.torvodor.slm;

import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.torvodor.slm.libs.FingerprintHandler;

/**
 * Screen that waits for a fingerprint; FingerprintHandler stores the type and returns RESULT_OK
 */

public class SecurityFingerprintActivity extends AppCompatActivity {

    private FingerprintManager fingerprintManager;
    private FingerprintHandler fingerprintHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_security_fingerprint);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            fingerprintManager = getSystemService(FingerprintManager.class);
            fingerprintHandler = new FingerprintHandler(this);
        }
    }

    /** The sensor is listened to only while this screen is shown. */
    @Override
    protected void onResume() {
        super.onResume();
        if (fingerprintManager != null) {
            fingerprintHandler.startAuth(fingerprintManager, null);
        }
    }

    @Override
    protected void onPause() {
        if (fingerprintHandler != null) {
            // The handler is tested here rather than the manager; both are set in the same block,
            // so either test gives the same answer.
            fingerprintHandler.stopAuth();
        }
        super.onPause();
    }
}
