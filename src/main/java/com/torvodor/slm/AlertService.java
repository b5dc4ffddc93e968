/*
 * Posts one notification that counts the stored apps that have expired or will soon expire.
 * onStartCommand reads two preferences and calls loadData, which resets and refills the two count
 * fields from tbl_apps. It then picks one of three message strings from those counts and posts it
 * under a fixed ID, so a newer alert replaces the one already shown. The counts are instance
 * fields, so loadData must run before the message is chosen. Returning START_NOT_STICKY means the
 * system does not recreate the service if it is killed after posting.
 */
package com.torvodor.slm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.IBinder;
import android.preference.PreferenceManager;

import java.util.Calendar;
import java.util.Date;

public class AlertService extends Service {

	/**
	 * Fixed ID: every notify call reuses it, so each alert replaces the previous one instead of
	 * stacking.
	 */
	private final int notificationID = 0;
	/**
	 * Filled by loadData, which zeroes both first so repeated starts of the same instance do not
	 * add up.
	 */
	private int totalExpired = 0, totalExpiring = 0;
	
	@Override
	public IBinder onBind(Intent intent) {
		// Only started, never bound, so no binder is offered.
		return null;
	}

	@Override
	public int onStartCommand(Intent i, int f, int sId) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		
		boolean silentAlerts 		= pref.getBoolean		(PrefData.PREF_ENABLE_SILENT_ALERTS, false);
		boolean showExpiredOnly 	= pref.getBoolean		(PrefData.PREF_EXPIRED_LICENSE_ALERT_ONLY, false);
		
		loadData();
		
		if(totalExpired > 0 || totalExpiring > 0) {
			
			String alertMessage = "";
			
			// Expired apps win when the user wants only expired alerts or when nothing is
			// expiring. With expired-only set and, say, 0 expired and 3 expiring, no branch
			// matches, the message stays empty and nothing is posted.
			if ( ( showExpiredOnly && totalExpired > 0 ) || ( totalExpired > 0 && totalExpiring == 0 ) ) {
				alertMessage = String.format(getString ( R.string.alert_info_1 ), totalExpired + "");
			}else if( !showExpiredOnly ) {
				if ( totalExpired == 0 && totalExpiring > 0) {
					alertMessage = String.format( getString( R.string.alert_info_2 ), totalExpiring + "");
				}else if ( totalExpired > 0 && totalExpiring > 0 ) {
					// The expiring count is passed before the expired count, matching the argument
					// order alert_info_3 expects.
					alertMessage = String.format( getString( R.string.alert_info_3 ), totalExpiring + "", totalExpired + "");
				}
			}
			
			// Only show if alertMessage is not empty
			if(!alertMessage.equals("")) {
				NotificationManager mNotifyMgr 	= (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
				Intent notifyIntent 			= new Intent(getApplicationContext(), LaunchActivity.class);
				PendingIntent pIntent			= PendingIntent.getActivity(this, 0, notifyIntent, 0);

				// Silent alerts drop only the sound; the vibration pattern and blue light are
				// still set. Tapping opens LaunchActivity and auto-cancel removes the alert.
				Notification mNotify  = new Notification.Builder(this)
						.setContentTitle(getString(R.string.app_name))
						.setContentText(alertMessage)
						.setSmallIcon(R.mipmap.ic_launcher)
						.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
						.setContentIntent(pIntent)
						.setAutoCancel(true)
						.setSound(silentAlerts?null:RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
						.setVibrate(new long[]{1000, 1000, 1000, 1000, 1000})
						.setLights(Color.BLUE, 3000, 3000)
						.build();
				
				mNotifyMgr.notify(notificationID, mNotify);
			}
		}
		
		return START_NOT_STICKY;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	private void loadData() {
		DBHelper 			dbhelper 		= new DBHelper		(AlertService.this);
        SQLiteDatabase 		db 				= dbhelper.getWritableDatabase();
        Calendar 			d1 = Calendar.getInstance(), d2 = Calendar.getInstance();
    	
        d1.setTime(C.getDate(C.expiredDatePeriod));		// Oldest date
    	d2.setTime(C.getDate(C.expiringDatePeriod));			// No. of day/s to be added to the current date
        
        // Dates are compared as text inside SQLite, which orders correctly for zero-padded
        // yyyy-MM-dd strings; rows with an empty date are excluded.
        DBHelper.SQL_QUERY = "SELECT * FROM tbl_apps WHERE (app_expiration_date BETWEEN '" + C.getDate(d1.getTime(), "yyyy-MM-dd") + "' AND '" + C.getDate(d2.getTime(), "yyyy-MM-dd") + "') AND app_expiration_date <> '' ORDER BY app_name ASC;";
        Cursor c = db.rawQuery(DBHelper.SQL_QUERY, null);
        
        totalExpired = 0; totalExpiring = 0;
        c.moveToFirst(); Date d;

        if (c.moveToPosition(0)) {
            do {
				d = C.getDate(c.getString(c.getColumnIndex("app_expiration_date")));
				// Rows in the window dated before C.getDate(0) count as expired, and all the
				// others count as expiring.
				if(  d.before(C.getDate(0))  ) {
                    totalExpired++;
                }else {
                    totalExpiring++;
                }
            } while (c.moveToNext());
        }
        
        // The cursor is closed before the database and helper are released.
        c.close();
        C.cleanUpDB(db, dbhelper);
	}

}
