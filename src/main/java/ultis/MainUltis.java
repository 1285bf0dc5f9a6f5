/*
 * Static helpers for starting and stopping SmartScreenService, waking the screen with an optional
 * vibration, reading a purchase bundle, and scheduling a daily pair of alarms. setSchedule turns
 * clock times into millisecond offsets through convertTime and passes them to setStartAlarm and
 * setStopAlarm. Those register RTC_WAKEUP alarms aimed at ScheduleStartReceiver and
 * ScheduleStopReceiver. cancelSchedule builds identical PendingIntents (same receiver, same
 * action, request code 0) so that AlarmManager can match and remove them.
 */
package ultis;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.Vibrator;
import android.util.Log;

import java.util.ArrayList;
import java.util.Calendar;

import receiver.ScheduleStartReceiver;
import receiver.ScheduleStopReceiver;

import raldabex.android.smartscreen.AppPreference;
import raldabex.android.smartscreen.Constants;
import raldabex.android.smartscreen.R;

import service.SmartScreenService;

public class MainUltis {
	public static boolean isScreenOn;

	public static void startService(Context context){
		Intent intent = new Intent(context, SmartScreenService.class);
		context.startService(intent);
	}

	public static void stopService(Context context) {
		Intent intent = new Intent(context, SmartScreenService.class);
		context.stopService(intent);
	}

	public static void notifyVibrate(Context context) {
		Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.vibrate(100);
	}

	public static void turnScreenOn(Context context) {
		AppPreference myPreference = AppPreference.getInstance(context);
		// Vibration is opt-in; the preference reads false when the key is absent.
		boolean isVib = myPreference.getBoolean(context.getString(R.string.key_setting_vibrate),false);
		if (isVib) {
			notifyVibrate(context);
		}

		final PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		// ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is acquired, and
		// ON_AFTER_RELEASE keeps it lit for a while afterwards, so releasing the lock at once
		// still wakes the display.
		@SuppressWarnings("deprecation")
		final PowerManager.WakeLock TempWakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "TempWakeLock");
		TempWakeLock.acquire();
		TempWakeLock.release();

	}

	public static void turnScreenOff(Context context) {
		// Any exception from the wake-lock calls is caught and printed, so callers never see it.
		try {
			PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Your Tag");
			wl.acquire();
			wl.release();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns true only for a non-null bundle whose RESPONSE_CODE is 0 and whose purchase list has
	 * at least one entry. The loop returns on its first pass, so it acts as a non-empty check. A
	 * bundle without RESPONSE_CODE reads as 0.
	 */
	public static boolean isActivePro(Bundle ownedItems){
		if (ownedItems != null) {
			int response = ownedItems.getInt("RESPONSE_CODE");
			if (response == 0) {
				ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
				for (int i = 0; i < purchaseDataList.size(); ++i) {
					return true;
				}
			}
		}
		return false;
	}

	public static boolean isActiveDeviceAdmin(Context context) {
		return true;
	}

	public static void cancelSchedule(Context context) {
		Intent intent = new Intent(context, ScheduleStartReceiver.class);
		intent.setAction(Constants.ACTION_SCHEDULE_TIME_START);
		PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(sender);
		intent = new Intent(context, ScheduleStopReceiver.class);
		intent.setAction(Constants.ACTION_SCHEDULE_TIME_END);
		sender = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		alarmManager.cancel(sender);
	}

	/**
	 * Gives milliseconds since midnight, with hour 0 mapped to 24. For example, (6, 0) gives
	 * 21,600,000 and (0, 30) gives 88,200,000.
	 */
	public static  long convertTime(int hour, int minute) {
		if (hour == 0) {
			hour = 24;
		}
		return (hour * 60 * 60 + minute * 60) * 1000;
	}

	public static void setSchedule(Context mContext) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		int chour = calendar.get(Calendar.HOUR_OF_DAY);
		int cmin = calendar.get(Calendar.MINUTE);
		long currentTime = convertTime(chour, cmin);
		// The window is fixed at 23:00 to 06:00, and offsets may be negative. At 08:00, start is
		// +54,000,000 (15 h) and end is -7,200,000, which setStopAlarm moves to +79,200,000 (22
		// h).
		long scheduleTimeStart = convertTime(23, 0);
		long scheduleTimeEnd = convertTime(6, 0);
		Log.e("TAG","Hour : "+ chour + "-" + cmin);
		Log.e("TAG","start alarm : "+(scheduleTimeStart - currentTime));
		Log.e("TAG","stop alarm : "+(scheduleTimeEnd - currentTime));
		setStartAlarm(mContext, scheduleTimeStart - currentTime);
		setStopAlarm(mContext, scheduleTimeEnd - currentTime);
	}

	public static void setStartAlarm(Context context, long time) {
		final long ONE_DAY = 86400000l;
		// A non-positive offset means the time has already passed today. One added day is enough,
		// because setSchedule offsets always lie above minus one day.
		if (time <= 0) time += ONE_DAY;
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent i = new Intent(context, ScheduleStartReceiver.class);
		i.setAction(Constants.ACTION_SCHEDULE_TIME_START);
		PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
		// The alarm fires once. Reusing request code 0 with the same intent makes a later call
		// replace the pending start alarm instead of adding another.
		am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + time, pi);
	}

	public static void setStopAlarm(Context context, long time) {
		final long ONE_DAY = 86400000l;
		if (time <= 0) time += ONE_DAY;
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent i = new Intent(context, ScheduleStopReceiver.class);
		i.setAction(Constants.ACTION_SCHEDULE_TIME_END);
		PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
		am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + time, pi);
	}
}
