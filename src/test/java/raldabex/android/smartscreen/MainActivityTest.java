/*
 * Robolectric tests for the settings screen. Each test builds the activity through its lifecycle,
 * then clicks preferences to flip them. It checks the effects of the change listener: intents
 * queued on the shadow application for starting and stopping the service, and alarms held by the
 * shadow AlarmManager.
 */
package raldabex.android.smartscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.preference.PreferenceScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import service.SmartScreenService;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit makes a new test instance per test method, so these initializers give every test a
     * fresh activity and preference screen.
     */
    private final MainActivity activity = Robolectric.setupActivity(MainActivity.class);
    private final PreferenceScreen screen = activity.getPreferenceScreen();

    private void click(String key) {
        // Clicking a two-state preference flips its value and calls onPreferenceChange, the same
        // path as a user tap.
        activity.findPreference(key).performClick(screen);
    }

    @Test
    public void showsTheFourSettings() {
        // Top-level count of four: service switch, vibrate, delay lock and night mode; adding a
        // setting means changing this number.
        assertEquals(4, screen.getPreferenceCount());
        assertNotNull(activity.findPreference(Constants.KEY_SETTING_SERVICE_STATUS));
        assertNotNull(activity.findPreference(app.getString(R.string.key_setting_vibrate)));
        assertNotNull(activity.findPreference(app.getString(R.string.key_setting_delay_lock)));
        assertNotNull(activity.findPreference(app.getString(R.string.key_setting_night_mode)));
    }

    @Test
    public void serviceSwitchStartsAndStopsTheService() {
        ShadowApplication shadowApp = shadowOf(app);
        // The first click turns the switch on, so only a start intent is queued; the second click
        // turns it off and queues the stop.
        click(Constants.KEY_SETTING_SERVICE_STATUS);
        assertEquals(SmartScreenService.class.getName(), shadowApp.getNextStartedService().getComponent().getClassName());
        assertNull(shadowApp.getNextStoppedService());
        click(Constants.KEY_SETTING_SERVICE_STATUS);
        assertEquals(SmartScreenService.class.getName(), shadowApp.getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void nightModeSetsAndCancelsTheAlarms() {
        AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        click(app.getString(R.string.key_setting_night_mode));
        // Turning night mode on leaves two alarms, one for the start and one for the end of the
        // nightly pause; the next click cancels both, leaving zero.
        assertEquals(2, shadowOf(alarmManager).getScheduledAlarms().size());
        click(app.getString(R.string.key_setting_night_mode));
        assertEquals(0, shadowOf(alarmManager).getScheduledAlarms().size());
    }
}
