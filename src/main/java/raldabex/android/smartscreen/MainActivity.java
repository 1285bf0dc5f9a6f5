/*
 * Shows the settings screen from R.xml.settings and reacts to two of its switches: the service
 * switch starts or stops the background service through MainUltis, and the night-mode switch sets
 * or cancels the nightly schedule.
 */
package raldabex.android.smartscreen;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import ultis.MainUltis;

public class MainActivity extends PreferenceActivity implements Preference.OnPreferenceChangeListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);
        // If either key is missing from the XML, findPreference returns null and onCreate throws
        // here.
        findPreference(Constants.KEY_SETTING_SERVICE_STATUS).setOnPreferenceChangeListener(this);
        findPreference(getString(R.string.key_setting_night_mode)).setOnPreferenceChangeListener(this);
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Only the two switches get this listener, so newValue is a Boolean; a list or text
        // preference registered here would fail this cast.
        boolean isOn = (Boolean) newValue;
        if (Constants.KEY_SETTING_SERVICE_STATUS.equals(preference.getKey())) {
            if (isOn) {
                MainUltis.startService(this);
            } else {
                MainUltis.stopService(this);
            }
        } else if (isOn) {
            MainUltis.setSchedule(this);
        } else {
            MainUltis.cancelSchedule(this);
        }
        // Returning true lets the preference save the new value, so AppPreference reads it
        // afterwards.
        return true;
    }
}
