/*
 * Robolectric tests that drive SmartScreenService with fake sensor events. Each test adds
 * proximity, light and accelerometer sensors with a maximum range of 5 and creates the service so
 * its detectors register listeners. It then feeds readings and advances the main looper's clock. A
 * screen-on shows up as a wake lock tagged "TempWakeLock" and the delayed screen-off as one tagged
 * "Your Tag", both read through ShadowPowerManager. Settings are changed through a real
 * MainActivity so the service reads them from the same default preferences.
 */
package service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.ListPreference;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSensor;

import raldabex.android.smartscreen.MainActivity;
import raldabex.android.smartscreen.R;

@RunWith(RobolectricTestRunner.class)
public class SmartScreenServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SensorManager sensorManager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
    /**
     * Field order matters: these sensors are added before the service field below is created, so
     * they are already registered when its onCreate starts the detectors.
     */
    private final Sensor proximity = addSensor(Sensor.TYPE_PROXIMITY);
    private final Sensor light = addSensor(Sensor.TYPE_LIGHT);
    private final Sensor accelerometer = addSensor(Sensor.TYPE_ACCELEROMETER);
    private final ServiceController<SmartScreenService> service = Robolectric.buildService(SmartScreenService.class).create();

    private Sensor addSensor(int type) {
        Sensor sensor = ShadowSensor.newInstance(type);
        // With a maximum range of 5, the proximity values 0 and 5 sent below are the two ends of
        // the sensor's range.
        shadowOf(sensor).setMaximumRange(5);
        shadowOf(sensorManager).addSensor(sensor);
        return sensor;
    }

    private void send(Sensor sensor, float... values) {
        shadowOf(sensorManager).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values).build(), sensor);
    }

    private void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private String latestWakeLockTag() {
        // Gives null when no wake lock was taken since the last clear, so tests can assert that
        // nothing has happened yet.
        return ShadowPowerManager.getLatestWakeLock() == null ? null : shadowOf(ShadowPowerManager.getLatestWakeLock()).getTag();
    }

    /**
     * Light at 100, proximity near at 0 then back to 5, then one second of looper time so any
     * posted callbacks run.
     */
    private void wave() {
        send(light, 100);
        send(proximity, 0);
        send(proximity, 5);
        idle(1000);
    }

    @Test
    public void waveTurnsTheScreenOnVibratingOnlyWhenSet() {
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        wave();
        assertEquals("TempWakeLock", latestWakeLockTag());
        assertEquals(0, shadowOf(vibrator).getMilliseconds());

        MainActivity settings = Robolectric.setupActivity(MainActivity.class);
        settings.findPreference(app.getString(R.string.key_setting_vibrate)).performClick(settings.getPreferenceScreen());
        // The first wave already left a wake lock; clearing it makes the next tag check prove that
        // the second wave took a new one.
        ShadowPowerManager.clearWakeLocks();
        wave();
        assertEquals("TempWakeLock", latestWakeLockTag());
        // With the vibrate switch on, the same wave also vibrates for 100 ms, where the first wave
        // gave 0 ms.
        assertEquals(100, shadowOf(vibrator).getMilliseconds());
    }

    @Test
    public void inPocketTurnsTheScreenOffAfterTheDelay() {
        MainActivity settings = Robolectric.setupActivity(MainActivity.class);
        ((ListPreference) settings.findPreference(app.getString(R.string.key_setting_delay_lock))).setValue("3");
        send(light, 0);
        send(proximity, 0);
        idle(2999);
        assertNull(latestWakeLockTag());
        idle(1);
        assertEquals("Your Tag", latestWakeLockTag());
    }

    @Test
    public void shakeTurnsTheScreenOn() {
        for (int i = 0; i < 30; i++) {
            // Thirty readings 50 ms apart, with z flipping between 5 and -5, give 1.5 seconds of
            // alternating motion that counts as a shake.
            send(accelerometer, 5, 5, i % 2 == 0 ? 5 : -5);
            idle(50);
        }
        assertEquals("TempWakeLock", latestWakeLockTag());
    }

    @Test
    public void liftFromTheTableTurnsTheScreenOn() {
        // Gravity of 9.8 on z alone takes no action; the tilted reading that follows, 5 on y and 8
        // on z, counts as lifting from the table.
        send(accelerometer, 0, 0, 9.8f);
        assertNull(latestWakeLockTag());
        send(accelerometer, 0, 5, 8);
        assertEquals("TempWakeLock", latestWakeLockTag());
    }

    @Test
    public void stopUnregistersTheSensorListeners() {
        // onCreate leaves two listeners registered, and destroy must remove every one of them.
        assertEquals(2, shadowOf(sensorManager).getListeners().size());
        service.destroy();
        assertTrue(shadowOf(sensorManager).getListeners().isEmpty());
    }
}
