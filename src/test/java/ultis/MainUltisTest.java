/*
 * Unit tests for two MainUltis helpers. setSchedule must arm exactly two alarms: the night start
 * at the next 23:00 and the end at the next 6:00. isActivePro must treat a purchase Bundle as
 * active only when its response code is 0 and its purchase list has an entry. The time test pins
 * the default zone so both hours lie at known distances from now.
 */
package ultis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import raldabex.android.smartscreen.Constants;

@RunWith(RobolectricTestRunner.class)
public class MainUltisTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void setScheduleSetsTheNextElevenPmAndTheNextSixAm() {
        TimeZone zone = TimeZone.getDefault();
        long before = System.currentTimeMillis();
        // a zone where it is now 12:00: 23:00 is still to come today, 6:00 has passed and goes to tomorrow
        TimeZone.setDefault(new SimpleTimeZone((int) (12 * 3600000L - before % 86400000L), "noon"));
        // setSchedule runs under the pinned zone, and finally restores the real one even if it
        // throws, so later tests keep the normal default.
        try {
            MainUltis.setSchedule(app);
        } finally {
            TimeZone.setDefault(zone);
        }
        long after = System.currentTimeMillis();

        AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        assertEquals(2, shadowOf(alarmManager).getScheduledAlarms().size());
        for (ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) {
            String action = shadowOf(alarm.operation).getSavedIntent().getAction();
            // From 12:00 local, 23:00 today is 11 hours ahead and 6:00 tomorrow is 18; the alarm's
            // action decides which one applies.
            long hoursAhead = (Constants.ACTION_SCHEDULE_TIME_START.equals(action) ? 11 : 18) * 3600000L;
            // The bounds use both before and after because setSchedule read the clock somewhere
            // between those two readings.
            assertTrue(action, alarm.getTriggerAtMs() >= before + hoursAhead && alarm.getTriggerAtMs() <= after + hoursAhead);
        }
    }

    @Test
    public void isActiveProNeedsResponseZeroAndAPurchase() {
        Bundle owned = new Bundle();
        owned.putInt("RESPONSE_CODE", 0);
        owned.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>(Collections.singletonList("{}")));
        // Response code 0 with one purchase entry counts as active; this test does not check the
        // entry's content ("{}").
        assertTrue(MainUltis.isActivePro(owned));

        owned.putInt("RESPONSE_CODE", 1);
        assertFalse(MainUltis.isActivePro(owned));

        owned.putInt("RESPONSE_CODE", 0);
        owned.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
        assertFalse(MainUltis.isActivePro(owned));
        // A null Bundle must give false, not throw.
        assertFalse(MainUltis.isActivePro(null));
    }
}
