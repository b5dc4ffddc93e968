package com.torvodor.slm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AlertReceiver extends BroadcastReceiver {

	/**
	 * Only forwards the broadcast; counting and notifying happen in AlertService.
	 */
	@Override
	public void onReceive(Context c, Intent i) {
		// Create intent to start the alert service
		Intent intent = new Intent(c, AlertService.class);
		c.startService(intent);
	}

}
