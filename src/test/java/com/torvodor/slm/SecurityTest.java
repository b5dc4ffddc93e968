/*
 * Walks the four locks (PIN, password, fingerprint, pattern) through the same sequence. Each is
 * set up from SecurityActivity with its input rules and confirm step, checked when the app
 * launches, and removed by answering it from SecurityActivity. The lock in force is read from
 * user_security_type in tbl_user and from the status line of a newly built SecurityActivity.
 * unlockAtStart and remove are generic over the lock's activity class and take callbacks that give
 * a wrong or right answer, so all four tests share the launch and removal checks.
 */
package com.torvodor.slm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvodor.slm.libs.TorvoDor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;

@RunWith(RobolectricTestRunner.class)
public class SecurityTest {

    @Before
    public void setUp() {
        Db.reset();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Types the text and presses the on-screen keyboard's Done key. */
    private static void enter(Activity screen, int field, String text) {
        EditText editText = screen.findViewById(field);
        editText.setText(text);
        // The Done action goes through the field's editor-action handling, as the keyboard key
        // would. Idling the main looper then runs anything the screen posted.
        editText.onEditorAction(EditorInfo.IME_ACTION_DONE);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void refused(String message) {
        assertEquals(message, Ui.message(Ui.dialog()));
        // The dialog's positive button dismisses it before the next entry.
        Ui.press(Ui.dialog(), DialogInterface.BUTTON_POSITIVE);
    }

    private static SecurityActivity security() {
        return Robolectric.buildActivity(SecurityActivity.class).setup().get();
    }

    private static void assertLock(int type, String status) {
        // The type is stored as text. The status line comes from a new SecurityActivity, so it
        // reflects what was stored.
        assertEquals(String.valueOf(type), Db.string("SELECT user_security_type FROM tbl_user"));
        assertEquals(status, text(security(), R.id.pin_status_text));
    }

    /** At start, the lock screen opens; a wrong answer is refused, the right one opens the list. */
    private static <T extends Activity> void unlockAtStart(Class<T> lock, java.util.function.Consumer<T> wrong, java.util.function.Consumer<T> right) {
        // First launch: the lock screen opens instead of the list.
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        T screen = Ui.follow(launch, lock);
        wrong.accept(screen);
        // A wrong answer keeps the lock screen open. The right one finishes it, and once its
        // result reaches the launch screen, MainActivity is started.
        assertFalse(screen.isFinishing());
        right.accept(screen);
        assertTrue(screen.isFinishing());
        Ui.back(launch, screen);
        assertEquals(MainActivity.class.getName(), shadowOf(launch).getNextStartedActivity().getComponent().getClassName());

        // Second launch: backing out of the lock screen finishes the launch screen as well.
        launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        screen = Ui.follow(launch, lock);
        screen.onBackPressed();
        Ui.back(launch, screen);
        assertTrue(launch.isFinishing());
        // Drains every intent the launch screen started. Only the lock screen may appear, so
        // MainActivity was never opened.
        for (Intent next; (next = shadowOf(launch).getNextStartedActivity()) != null; ) {
            assertEquals(lock.getName(), next.getComponent().getClassName());
        }
    }

    /** Tapping the enabled lock's row asks for it; the right answer removes the lock. */
    private static <T extends Activity> void remove(int row, Class<T> lock, java.util.function.Consumer<T> right) {
        SecurityActivity security = security();
        // With a lock on, tapping its row asks for that lock before removing it.
        security.findViewById(row).performClick();
        T screen = Ui.follow(security, lock);
        right.accept(screen);
        Ui.back(security, screen);
        // After the right answer, the status reads No lock is set and the type is back to 0.
        assertEquals("No lock is set", text(security, R.id.pin_status_text));
        assertEquals("0", Db.string("SELECT user_security_type FROM tbl_user"));
    }

    @Test
    public void pinIsSetCheckedAtStartAndRemoved() {
        SecurityActivity security = security();
        assertEquals("No lock is set", text(security, R.id.pin_status_text));
        // The status icon is identified by the drawable resource it was created from.
        assertEquals(R.drawable.unlocked_icon, shadowOf(((ImageView) security.findViewById(R.id.profile_status_icon)).getDrawable()).getCreatedFromResId());
        security.findViewById(R.id.pinActionLayout).performClick();
        SecurityPinCodeActivity pin = Ui.follow(security, SecurityPinCodeActivity.class);
        assertEquals("Enter a new PIN", text(pin, R.id.pageTitleTxt));
        // Three digits are refused. Four are taken, and the title then asks for the PIN again.
        enter(pin, R.id.pinCodeText, "123");
        refused("The PIN must have at least 4 digits.");
        enter(pin, R.id.pinCodeText, "1234");
        assertEquals("Enter the PIN again", text(pin, R.id.pageTitleTxt));
        enter(pin, R.id.pinCodeText, "4321");
        // A mismatch is refused and nothing is stored. The test then enters 1234 twice to set the
        // PIN.
        refused("The PINs did not match.");
        assertEquals("0", Db.string("SELECT user_security_type FROM tbl_user"));
        enter(pin, R.id.pinCodeText, "1234");
        enter(pin, R.id.pinCodeText, "1234");
        assertTrue(pin.isFinishing());
        // The stored code equals TorvoDor.Crypt.encrypt of the PIN under the same key, not the PIN
        // as typed.
        assertEquals(TorvoDor.Crypt.encrypt("CRYPT_KEY_PLACEHOLDER", "1234"), Db.string("SELECT user_security_code FROM tbl_user"));
        Ui.back(security, pin);
        assertEquals("PIN lock is on", text(security, R.id.pin_status_text));
        assertEquals("Disable PIN", text(security, R.id.pin_action_text));
        assertEquals(R.drawable.locked_icon, shadowOf(((ImageView) security.findViewById(R.id.profile_status_icon)).getDrawable()).getCreatedFromResId());

        // At launch, 9999 is refused and 1234 opens the list.
        unlockAtStart(SecurityPinCodeActivity.class, s -> {
            enter(s, R.id.pinCodeText, "9999");
            refused("Incorrect PIN.");
        }, s -> enter(s, R.id.pinCodeText, "1234"));
        remove(R.id.pinActionLayout, SecurityPinCodeActivity.class, s -> enter(s, R.id.pinCodeText, "1234"));
    }

    @Test
    public void passwordIsSetShownCheckedAtStartAndRemoved() {
        SecurityActivity security = security();
        security.findViewById(R.id.passwordActionLayout).performClick();
        SecurityPasswordActivity password = Ui.follow(security, SecurityPasswordActivity.class);
        EditText field = password.findViewById(R.id.passwordText);
        // The toggle switches the field's input variation between normal and password and changes
        // its own label. Only the variation bits are compared.
        password.findViewById(R.id.showHidePassword).performClick();
        assertEquals(InputType.TYPE_TEXT_VARIATION_NORMAL, field.getInputType() & InputType.TYPE_MASK_VARIATION);
        assertEquals("Hide password", text(password, R.id.showHidePassword));
        password.findViewById(R.id.showHidePassword).performClick();
        assertEquals(InputType.TYPE_TEXT_VARIATION_PASSWORD, field.getInputType() & InputType.TYPE_MASK_VARIATION);

        // Five characters are refused and six or more are taken; the two entries must then match.
        enter(password, R.id.passwordText, "short");
        refused("The password must have at least 6 characters.");
        enter(password, R.id.passwordText, "secret1");
        enter(password, R.id.passwordText, "secret2");
        refused("The passwords did not match.");
        // Kept as typed, the space at the end too
        enter(password, R.id.passwordText, "secret1 ");
        enter(password, R.id.passwordText, "secret1 ");
        Ui.back(security, password);
        assertEquals("Password lock is on", text(security, R.id.pin_status_text));
        assertLock(2, "Password lock is on");

        // At launch, secret1 without the trailing space is refused.
        unlockAtStart(SecurityPasswordActivity.class, s -> {
            enter(s, R.id.passwordText, "secret1");
            refused("Incorrect password.");
        }, s -> enter(s, R.id.passwordText, "secret1 "));
        remove(R.id.passwordActionLayout, SecurityPasswordActivity.class, s -> enter(s, R.id.passwordText, "secret1 "));
    }

    /**
     * Reports a recognised or unrecognised finger to the authentication pending on the shadowed
     * manager.
     */
    private static void touch(FingerprintManager reader, boolean known) {
        if (known) {
            ((ShadowFingerprintManager) Shadow.extract(reader)).authenticationSucceeds();
        } else {
            ((ShadowFingerprintManager) Shadow.extract(reader)).authenticationFails();
        }
    }

    @Test
    public void fingerprintIsSetCheckedAtStartAndRemoved() {
        // Until permission, feature, hardware and an enrolled finger are all present, the
        // fingerprint row is hidden.
        assertEquals(View.GONE, security().findViewById(R.id.fingerprintActionLayout).getVisibility());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.USE_FINGERPRINT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        FingerprintManager reader = RuntimeEnvironment.getApplication().getSystemService(FingerprintManager.class);
        ((ShadowFingerprintManager) Shadow.extract(reader)).setIsHardwareDetected(true);
        ((ShadowFingerprintManager) Shadow.extract(reader)).setDefaultFingerprints(1);

        // A screen left in the background stops listening, and listens again when it comes back
        ActivityController<SecurityFingerprintActivity> away = Robolectric.buildActivity(SecurityFingerprintActivity.class).setup().pause();
        // While the screen is paused, nothing is pending, so reporting a touch throws. After
        // resume it listens again, and a failed touch shows the error text.
        assertThrows(IllegalStateException.class, () -> touch(reader, true));
        away.resume();
        touch(reader, false);
        assertEquals("Fingerprint not recognised.", text(away.get(), R.id.fingerprint_login_error));

        SecurityActivity security = security();
        assertEquals(View.VISIBLE, security.findViewById(R.id.fingerprintActionLayout).getVisibility());
        security.findViewById(R.id.fingerprintActionLayout).performClick();
        SecurityFingerprintActivity fingerprint = Ui.follow(security, SecurityFingerprintActivity.class);
        // An unknown finger shows the error and leaves the screen open. A known finger finishes it
        // and sets type 3.
        touch(reader, false);
        assertEquals("Fingerprint not recognised.", text(fingerprint, R.id.fingerprint_login_error));
        assertFalse(fingerprint.isFinishing());
        touch(reader, true);
        assertTrue(fingerprint.isFinishing());
        Ui.back(security, fingerprint);
        assertLock(3, "Fingerprint lock is on");

        // At launch, an unknown finger is refused and a known one opens the list.
        unlockAtStart(SecurityFingerprintActivity.class, s -> touch(reader, false), s -> touch(reader, true));
        remove(R.id.fingerprintActionLayout, SecurityFingerprintActivity.class, s -> touch(reader, true));
    }

    /** Draws a pattern by touch across the dots given by index (row * 3 + column). */
    private static void draw(Activity screen, int... dots) {
        View view = screen.findViewById(R.id.patterLockView);
        long time = SystemClock.uptimeMillis();
        for (int i = 0; i < dots.length; i++) {
            // Centre of the dot's cell, with column dots[i] % 3 and row dots[i] / 3. For example,
            // dot 5 gives x = 2.5 * width / 3 and y = 1.5 * height / 3.
            float x = (dots[i] % 3 + 0.5f) * view.getWidth() / 3, y = (dots[i] / 3 + 0.5f) * view.getHeight() / 3;
            // The first dot starts the stroke with ACTION_DOWN, and later dots extend it with
            // ACTION_MOVE, all with the same timestamp.
            view.dispatchTouchEvent(MotionEvent.obtain(time, time, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
        }
        // ACTION_UP ends the stroke so the screen checks the pattern.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    @Test
    public void patternIsSetCheckedAtStartAndRemoved() {
        SecurityActivity security = security();
        security.findViewById(R.id.patternActionLayout).performClick();
        SecurityPatternActivity pattern = Ui.follow(security, SecurityPatternActivity.class);
        assertEquals("Draw a new unlock pattern", text(pattern, R.id.patternHeaderText));
        ((CheckBox) pattern.findViewById(R.id.hidePatternCheckBox)).performClick();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(pattern).getBoolean("pref_key_hide_pattern", false));
        // Three dots are refused. Four are taken as the new pattern, and confirmation is asked
        // for.
        draw(pattern, 0, 1, 2);
        assertEquals("Connect at least 4 dots.", text(pattern, R.id.patternHeaderText));
        draw(pattern, 0, 1, 2, 5);
        assertEquals("Draw the pattern again to confirm", text(pattern, R.id.patternHeaderText));
        // A different fourth dot fails confirmation and nothing is stored. Two matching draws of
        // 0, 1, 2, 5 then finish the screen with type 4.
        draw(pattern, 0, 1, 2, 4);
        assertEquals("The patterns did not match. Try again.", text(pattern, R.id.patternHeaderText));
        assertEquals("0", Db.string("SELECT user_security_type FROM tbl_user"));
        draw(pattern, 0, 1, 2, 5);
        draw(pattern, 0, 1, 2, 5);
        assertTrue(pattern.isFinishing());
        Ui.back(security, pattern);
        assertLock(4, "Pattern lock is on");

        unlockAtStart(SecurityPatternActivity.class, s -> {
            // The same dots drawn in reverse order are refused at launch.
            draw(s, 5, 2, 1, 0);
            assertEquals("Incorrect pattern.", text(s, R.id.patternHeaderText));
        }, s -> draw(s, 0, 1, 2, 5));
        // The hide choice carries over to a newly built pattern screen.
        assertTrue(((CheckBox) Robolectric.buildActivity(SecurityPatternActivity.class).setup().get().findViewById(R.id.hidePatternCheckBox)).isChecked());
        remove(R.id.patternActionLayout, SecurityPatternActivity.class, s -> draw(s, 0, 1, 2, 5));
    }
}
