/*
 * Lazily creates one SettingConfig shared by the whole process, built from the first Context
 * passed in. setPreferencesTarget makes a PreferenceActivity store its values in the same named
 * SharedPreferences.
 */
package jp.co.talridex.camerameasure.setting;

import android.content.Context;
import android.preference.PreferenceActivity;

public class SettingConfigManager {
    private static SettingConfig instance = null;

    private SettingConfigManager() {}

    public static SettingConfig get(Context context) {
        init(context);

        return instance;
    }

    public static void setPreferencesTarget(PreferenceActivity preferenceActivity) {
        init(preferenceActivity);

        preferenceActivity.getPreferenceManager().setSharedPreferencesName(SettingConfig.class.getCanonicalName());
    }

    /**
     * The lock makes concurrent first calls create only one instance.
     */
    private static synchronized void init(Context context) {
        if (instance == null) {
            instance = new SettingConfig(context, SettingConfig.class.getCanonicalName());
        }
    }
}
