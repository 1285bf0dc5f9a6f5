/*
 * Tests the nightly pause end to end. Turning night mode on in the settings screen schedules two
 * alarms. Firing the start alarm stops the service, and firing the end alarm starts it again. The
 * restarted service's onStartCommand then sets the next night's pair. A second test checks that
 * both receivers do nothing while night mode is off.
 */
package receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowSensor;

import raldabex.android.smartscreen.Constants;
import raldabex.android.smartscreen.MainActivity;
import raldabex.android.smartscreen.R;

import service.SmartScreenService;

@RunWith(RobolectricTestRunner.class)
public class ScheduleReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowApplication shadowApp = shadowOf(app);
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

    /**
     * Alarms are picked by the action saved in their PendingIntent, because the scheduled list
     * holds both the start and the end alarm.
     */
    private void fire(String action) {
        for (ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (action.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                alarms.fireAlarm(alarm);
            }
        }
        // The fired broadcast only reaches its receiver once the main looper runs; without this
        // idle the stopped and started service queues would still be empty at the asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void nightAlarmsStopTheServiceAndStartItAgainEveryNight() {
        MainActivity settings = Robolectric.setupActivity(MainActivity.class);
        settings.findPreference(app.getString(R.string.key_setting_night_mode)).performClick(settings.getPreferenceScreen());

        fire(Constants.ACTION_SCHEDULE_TIME_START);
        assertEquals(SmartScreenService.class.getName(), shadowApp.getNextStoppedService().getComponent().getClassName());

        fire(Constants.ACTION_SCHEDULE_TIME_END);
        Intent started = shadowApp.getNextStartedService();
        assertEquals(SmartScreenService.class.getName(), started.getComponent().getClassName());
        // Both alarms fired once and none is left, so nothing re-arms the next night unless the
        // service does it.
        assertNull(alarms.peekNextScheduledAlarm());

        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY));
        // The service is built from the exact intent the end alarm started; startCommand runs
        // onStartCommand, which sees night mode still on and sets two alarms again.
        Robolectric.buildService(SmartScreenService.class, started).create().startCommand(0, 1);
        assertEquals(2, alarms.getScheduledAlarms().size());
    }

    @Test
    public void receiversDoNothingWithNightModeOff() {
        // Night mode is off in a fresh test, so empty intents to both receivers must leave both
        // service queues empty.
        new ScheduleStartReceiver().onReceive(app, new Intent());
        new ScheduleStopReceiver().onReceive(app, new Intent());
        assertNull(shadowApp.getNextStoppedService());
        assertNull(shadowApp.getNextStartedService());
    }
}
