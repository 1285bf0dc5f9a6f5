/*
 * Handles the schedule-stop alarm. When night mode is active in AppPreference, it starts
 * SmartScreenService; otherwise the broadcast does nothing.
 */
package receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import raldabex.android.smartscreen.AppPreference;

import service.SmartScreenService;

public class ScheduleStopReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		AppPreference appPreference = AppPreference.getInstance(context);
		if (appPreference.isActiveNightMode()){
			Intent mIntent = new Intent(context, SmartScreenService.class);
			context.startService(mIntent);
		}
	}
}
