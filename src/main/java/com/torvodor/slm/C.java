/*
 * Static helpers shared across the app: fixed limits and security-type codes, network and keyboard
 * checks, email and password validation, view show/hide animations, random ID generation, date
 * parsing and friendly formatting, and runtime permission checks. The date helpers build on one
 * another: the string forms use the pattern "yyyy-MM-dd HH:mm:ss" in the default locale, and
 * formatDateTime and getDate(String, String) both parse through getDate(String). The slide and
 * fade helpers cast their views to RelativeLayout and pick a direction from the view's current
 * visibility, so repeated calls flip the view back and forth. ISPRO is the only non-final field,
 * and any code in the process reads and writes the same value.
 */
package com.torvodor.slm;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.format.DateFormat;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class C {
    /**
     * Public, static and mutable, starting at false; setting it anywhere changes what every later
     * reader sees.
     */
    public static boolean ISPRO = false;

    public static final String APP_PREFIX = "SoftwareLicenseManager";
    public static final String APP_EXT_DIR = "Software License Manager";

    public static final int maxAppsPerLoad = 20;
    public static final int maxGroupNotPro = 3;

    public static final String IAB_PRODUCT_ID = "slm_upgrade_to_pro";
    public static final String IAB_PRODUCT_KEY = "YOUR_GOOGLE_PLAY_LICENSE_KEY";

    public static final String ENCRYPTION_KEY = "YOUR_ENCRYPTION_KEY";

    public static final String fontName = "fonts/Roboto-Light.ttf";
    /**
     * Evaluates to -7300, which as a day count is twenty 365-day years back, ignoring leap days.
     */
    public static final int expiredDatePeriod = -365 * 20;
    public static final int expiringDatePeriod = 60;

    /**
     * Security type codes run from 1 to 4; the user row that DBHelper seeds starts with type 0,
     * which matches none of them.
     */
    public static final int SECURITY_PIN = 1;
    public static final int SECURITY_PASSWORD = 2;
    public static final int SECURITY_FINGERPRINT = 3;
    public static final int SECURITY_PATTERN = 4;

    /**
     * True only when there is an active network that is connected or connecting; with no active
     * network the info is null and the result is false.
     */
    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    /**
     * The window token comes from the focused view, so when nothing has focus the call does
     * nothing.
     */
    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static boolean isValidEmailAddress(String email, boolean strict) {
        String stricterFilterString = "[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,4}";
        String laxString = ".+@.+\\.[A-Za-z]{2}[A-Za-z]*";
        // The chosen pattern is compiled again on every call.
        Pattern p = Pattern.compile(strict ? stricterFilterString : laxString );
        Matcher m = p.matcher(email);
        return m.matches();
    }

    /**
     * Any visibility other than GONE, including INVISIBLE, counts as shown, so the view slides
     * down and becomes GONE. A view that is not a RelativeLayout makes the cast throw a
     * ClassCastException.
     */
    public static void slideUpDown(Context context, View view){
        RelativeLayout layout = (RelativeLayout) view;

        if (layout.getVisibility() == View.GONE) {
            Animation animateSlideUp= AnimationUtils.loadAnimation(context, R.animator.slide_up);
            layout.startAnimation(animateSlideUp);
            layout.setVisibility( View.VISIBLE);
        }
        else {
            Animation animateSlideDown = AnimationUtils.loadAnimation(context, R.animator.slide_down);
            layout.startAnimation(animateSlideDown);
            layout.setVisibility( View.GONE);
        }
    }

    /**
     * Same toggle as slideUpDown with the animation pair swapped: slide_down2 when showing,
     * slide_up2 when hiding.
     */
    public static void slideDownUp(Context context, View view){
        RelativeLayout layout = (RelativeLayout) view;

        if (layout.getVisibility() == View.GONE) {
            Animation animateSlideDown= AnimationUtils.loadAnimation(context, R.animator.slide_down2);
            layout.startAnimation(animateSlideDown);
            layout.setVisibility( View.VISIBLE);
        }
        else {
            Animation animateSlideUp = AnimationUtils.loadAnimation(context, R.animator.slide_up2);
            layout.startAnimation(animateSlideUp);
            layout.setVisibility( View.GONE);
        }
    }

    /**
     * Either view may be null and is then skipped. When both are given, both animations start in
     * the same call, so the incoming view slides in while the outgoing one slides out and ends up
     * GONE.
     */
    public static void slideLeft(Context context, View toView, View fromView){
        if(toView != null){
            RelativeLayout layoutTo = (RelativeLayout) toView;
            Animation animateSlideLeft= AnimationUtils.loadAnimation(context, R.animator.slide_left);
            layoutTo.startAnimation(animateSlideLeft);
            layoutTo.setVisibility( View.VISIBLE);
        }

        if(fromView != null){
            RelativeLayout layoutFrom = (RelativeLayout) fromView;
            Animation animateSlideLeftOut =  AnimationUtils.loadAnimation(context, R.animator.slide_left_out);
            layoutFrom.startAnimation(animateSlideLeftOut);
            layoutFrom.setVisibility( View.GONE);
        }
    }

    /**
     * Mirror of slideLeft using the right-hand animations; null views are skipped the same way.
     */
    public static void slideRight(Context context, View toView, View fromView){
        if(toView != null){
            RelativeLayout layoutTo = (RelativeLayout) toView;
            Animation animateSlideRight= AnimationUtils.loadAnimation(context, R.animator.slide_right);
            layoutTo.startAnimation(animateSlideRight);
            layoutTo.setVisibility( View.VISIBLE);
        }

        if(fromView != null){
            RelativeLayout layoutFrom = (RelativeLayout) fromView;
            Animation animateSlideRightOut =  AnimationUtils.loadAnimation(context, R.animator.slide_right_out);
            layoutFrom.startAnimation(animateSlideRightOut);
            layoutFrom.setVisibility( View.GONE);
        }
    }

    /**
     * Uses a default duration of 1000 ms.
     */
    public static void toggleFade(Context context, View view){
        toggleFade(context, view, 1000);
    }

    /**
     * Unlike the slide helpers this checks VISIBLE, so an INVISIBLE or GONE view fades in.
     * setDuration replaces whatever duration the framework fade resource sets.
     */
    public static void toggleFade(Context context, View view, long duration){
        RelativeLayout layout = (RelativeLayout) view;

        if (layout.getVisibility() == View.VISIBLE) {
            Animation animateFadeOut= AnimationUtils.loadAnimation(context, android.R.anim.fade_out);
            animateFadeOut.setDuration(duration);
            layout.startAnimation(animateFadeOut);
            layout.setVisibility( View.GONE);
        }
        else {
            Animation animateFadeIn= AnimationUtils.loadAnimation(context, android.R.anim.fade_in);
            animateFadeIn.setDuration(duration);
            layout.startAnimation(animateFadeIn);
            layout.setVisibility( View.VISIBLE);
        }
    }

    /**
     * Ten digits followed by the 26 lowercase letters, so generated strings never contain
     * uppercase letters.
     */
    private static final String ALLOWED_CHARACTERS ="0123456789qwertyuiopasdfghjklzxcvbnm";

    /**
     * Gives exactly length characters, and zero or less gives "". Each character is drawn from the
     * 36 characters above, with a new Random on every call.
     */
    public static String genRandom(int length){
        Random random = new Random();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(ALLOWED_CHARACTERS.charAt(random.nextInt(ALLOWED_CHARACTERS.length())));
        }
        return sb.toString();
    }

    /**
     * Closes the database handle first and then the helper that opened it; neither is usable
     * afterwards.
     */
    public static void cleanUpDB(SQLiteDatabase db, DBHelper dbhelper){
        db.close();
        dbhelper.close();
    }

    /**
     * Text that is only whitespace counts as empty, since it is trimmed before the comparison.
     * Views other than EditText make the cast throw.
     */
    public static boolean emptyText(View view){
        EditText editText = (EditText) view;
        return editText.getText().toString().trim().equals("");
    }

    /**
     * EditText is a subclass of TextView, so both branches return the same trimmed text for an
     * EditText. Any other kind of view gives null.
     */
    public static String getText(View view){
        if(view instanceof EditText){
            return ((EditText)view).getText().toString().trim();
        }else if(view instanceof TextView){
            return ((TextView)view).getText().toString().trim();
        }else{
            return null;
        }
    }

    /**
     * Text is set as given, without trimming; views that are not TextViews are silently ignored.
     */
    public static void setText(View view, CharSequence text){
        if(view instanceof EditText){
            ((EditText)view).setText(text);
        }else if(view instanceof TextView){
            ((TextView)view).setText(text);
        }
    }

    /**
     * Length is counted after trimming, so "  abcde  " counts as 5 characters and is rejected,
     * while "abcdef" passes.
     */
    public static boolean validPassword(View view){
        EditText editText = (EditText) view;
        return !emptyText(editText) && getText(editText).length() >= 6;
    }

    /**
     * Three random groups of 4, 8 and 4 characters joined by dashes, which is 18 characters in
     * total.
     */
    public static String generateID(){
        return genRandom(4) + "-" + genRandom(8) + "-" + genRandom(4);
    }

    public static String formatDateTime(Context context, String dateTime) {
        return formatDateTime(context, dateTime, true);
    }

    /**
     * Text that cannot be parsed falls back to the current moment and is therefore shown as today.
     * Year, month and day are compared against today and then against yesterday. The yesterday
     * value comes from adding -1 to the calendar date, so month and year boundaries roll back
     * correctly. Dates in the current year leave out the year, and older dates include it.
     */
    public static String formatDateTime(Context context, String dateTime, boolean addTime) {
        String newDate;
        Calendar userDate = Calendar.getInstance();
        Calendar today = Calendar.getInstance();
        Calendar yesterday = Calendar.getInstance();

        userDate.setTime(C.getDate(dateTime));
        today.setTime(C.getDate(0));
        yesterday.setTime(C.getDate(-1));

        if ((userDate.get(Calendar.YEAR) == today.get(Calendar.YEAR)) && (userDate.get(Calendar.MONTH) == today.get(Calendar.MONTH)) && (userDate.get(Calendar.DATE) == today.get(Calendar.DATE))) {
            // The time pattern gives something like "3:05PM", which toLowerCase turns into
            // "3:05pm" after the localized prefix string.
            newDate = addTime ? context.getString(R.string.today_at) + " " + DateFormat.format("h:mma", C.getDate(dateTime)).toString().toLowerCase() : context.getString(R.string.today);
        }else if ((userDate.get(Calendar.YEAR) == yesterday.get(Calendar.YEAR)) && (userDate.get(Calendar.MONTH) == yesterday.get(Calendar.MONTH)) && (userDate.get(Calendar.DATE) == yesterday.get(Calendar.DATE))) {
            newDate = addTime ? context.getString(R.string.yesterday_at) + " " + DateFormat.format("h:mma", C.getDate(dateTime)).toString().toLowerCase() : context.getString(R.string.yesterday);
        }else if (userDate.get(Calendar.YEAR) == today.get(Calendar.YEAR)) {
            newDate = addTime ? DateFormat.format("MMM dd, h:mma", C.getDate(dateTime)).toString() : DateFormat.format("MMMM dd", C.getDate(dateTime)).toString();
        }else{
            newDate = addTime ? DateFormat.format("MMM dd yyyy, h:mma", C.getDate(dateTime)).toString() : DateFormat.format("MMMM dd yyyy", C.getDate(dateTime)).toString();
        }

        // The branches without toLowerCase still carry uppercase AM/PM from the "a" pattern
        // letter. The replacement only matches uppercase, so other text in the result is left as
        // it is.
        newDate = newDate.replace("AM", "am");
        newDate = newDate.replace("PM", "pm");

        return newDate;
    }

    /**
     * Keeps the current time of day and shifts only the date; getDate(0) is now and getDate(-1) is
     * the same time yesterday.
     */
    public static Date getDate(int days){
        GregorianCalendar newDate = new GregorianCalendar();
        newDate.add(Calendar.DATE, days);
        return newDate.getTime();
    }

    /**
     * Uses the same pattern that getDate(String) parses, so its output can be read back, accurate
     * to the second.
     */
    public static String getDate(){
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date date = new Date();
        return dateFormat.format(date);
    }

    // Falls back to the current date when the text cannot be parsed
    public static Date getDate(String dateTime){
        Date date = new Date();
        java.text.DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        try { date = format.parse(dateTime); } catch (Exception ex){}
        return date;
    }

    /**
     * Parses with the fixed stored pattern, then re-renders with the caller's pattern; unparseable
     * input comes out as the current time in the new pattern.
     */
    public static String getDate(String dateTime, String dateFormat){
        Date date = C.getDate(dateTime);
        java.text.DateFormat format = new SimpleDateFormat(dateFormat, Locale.getDefault());
        return format.format(date);
    }

    public static String getDate(Date dateTime, String dateFormat){
        java.text.DateFormat format = new SimpleDateFormat(dateFormat, Locale.getDefault());
        return format.format(dateTime);
    }

    /**
     * field is a Calendar field constant such as Calendar.MONTH, and value may be negative. The
     * shift starts from the current moment.
     */
    public static Date addDate(int value, int field) {
        GregorianCalendar newDate = new GregorianCalendar();
        newDate.add(field, value);
        return newDate.getTime();
    }

    /**
     * The given Date is only read and the shifted result is returned as a separate Date; overflow
     * rolls into larger fields, so adding 1 month to a 31st can land on a shorter month's last
     * day.
     */
    public static Date addDate(Date date, int value, int field) {
        GregorianCalendar newDate = new GregorianCalendar();
        newDate.setTime(date);
        newDate.add(field, value);
        return newDate.getTime();
    }

    /**
     * Below API 23, permissions are granted at install time, so the result there is always true.
     */
    public static boolean checkPermission(Activity activity, String permission){
        return Build.VERSION.SDK_INT >= 23 ? ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED : true;
    }

    public static void getPermissions(Activity activity, String[] permissions){
        // The request code is always 1, so the activity's permission result callback cannot tell
        // apart requests made through this method.
        ActivityCompat.requestPermissions(activity, permissions, 1);
    }
}
