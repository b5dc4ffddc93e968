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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_security_fingerprint);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            FingerprintManager fingerprintManager = getSystemService(FingerprintManager.class);
            if (fingerprintManager != null) {
                new FingerprintHandler(this).startAuth(fingerprintManager, null);
            }
        }
    }
}
