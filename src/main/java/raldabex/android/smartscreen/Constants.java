/*
 * Holds the preference key and the two broadcast actions that tag the schedule start and end
 * alarms.
 */
package raldabex.android.smartscreen;

public class Constants {
    public static final String KEY_SETTING_SERVICE_STATUS = "KEY_SETTING_SERVICE_STATUS";
    public static final String ACTION_SCHEDULE_TIME_END = "squalle0nhart.action.SCHEDULE_TIME_END";
    public static final String ACTION_SCHEDULE_TIME_START = "squalle0nhart.action.TIME_START";
}
