/*
 * Reads the app's default SharedPreferences, the same store the settings screen writes to. Each
 * getInstance call wraps that store in a new object. isActiveNightMode looks up the night-mode
 * switch by its string-resource key.
 */
package raldabex.android.smartscreen;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class AppPreference {
    private final Context mContext;
    private final SharedPreferences mPreferences;

    private AppPreference(Context context) {
        mContext = context;
        mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Builds a new wrapper on every call instead of keeping one.
     */
    public static AppPreference getInstance(Context context) {
        return new AppPreference(context);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return mPreferences.getBoolean(key, defValue);
    }

    public String getString(String key, String defValue) {
        return mPreferences.getString(key, defValue);
    }

    public boolean isActiveNightMode() {
        // A key that was never saved reads as false, so night mode is off until its switch has
        // been turned on once.
        return getBoolean(mContext.getString(R.string.key_setting_night_mode), false);
    }
}
