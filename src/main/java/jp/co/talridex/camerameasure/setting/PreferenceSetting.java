/*
 * Settings screen built from an XML preference resource, showing the stored unit, axis, ruler,
 * color and app version as summaries. Tapping color opens a picker dialog that saves the chosen
 * value to SettingConfig, tapping ruler opens a separate activity, and another entry opens a web
 * page. Unit and axis are list preferences whose change listeners update their own summaries.
 * onResume re-reads ruler and color so those summaries match values changed in the dialog or the
 * other activity.
 */
package jp.co.talridex.camerameasure.setting;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.view.WindowManager;

import jp.co.talridex.camerameasure.R;
import jp.co.talridex.camerameasure.coverflow.CoverFlowExample;
import jp.co.talridex.camerameasure.dialog.ColorPickerDialog;

public class PreferenceSetting extends PreferenceActivity implements Preference.OnPreferenceClickListener{

    private SettingConfig settingConfig;

	private PreferenceScreen color;
	private ListPreference unit;
    private PreferenceScreen ruler;
	private ListPreference axis;
    private PreferenceScreen version;
    private PreferenceScreen link2area;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);

    	getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

    	SettingConfigManager.setPreferencesTarget(this);

        addPreferencesFromResource(R.xml.setting);

        settingConfig = SettingConfigManager.get(getApplicationContext());

    	color = (PreferenceScreen) findPreference(getResources().getText(R.string.setting_key_color));
    	unit = (ListPreference) findPreference(getResources().getText(R.string.setting_key_unit));
        ruler = (PreferenceScreen) findPreference(getResources().getText(R.string.setting_key_ruler));
    	axis = (ListPreference) findPreference(getResources().getText(R.string.setting_key_axis));
    	link2area = (PreferenceScreen) findPreference(getResources().getText(R.string.setting_key_link2area));
        version = (PreferenceScreen) findPreference(getResources().getText(R.string.setting_key_version));

        // Unit and axis are stored as strings holding integers, with the CM and X constants as
        // defaults; a non-numeric stored value throws NumberFormatException in onCreate.
        unit.setSummary(SettingConst.Unit.unitString(Integer.parseInt(settingConfig.getString(SettingKeyContext.UNIT, String.valueOf(SettingConst.Unit.CM)))));
        axis.setSummary(SettingConst.Axis.axisString(Integer.parseInt(settingConfig.getString(SettingKeyContext.AXIS, String.valueOf(SettingConst.Axis.X)))));
        try {
            // If the package lookup fails, the exception is swallowed and the summary keeps
            // whatever the XML set.
            version.setSummary(this.getPackageManager().getPackageInfo(this.getPackageName(), PackageManager.GET_ACTIVITIES).versionName);
        } catch (PackageManager.NameNotFoundException e) {
        }

        color.setOnPreferenceClickListener(this);
        ruler.setOnPreferenceClickListener(this);
    	link2area.setOnPreferenceClickListener(this);

        unit.setOnPreferenceChangeListener(unitChange);
        axis.setOnPreferenceChangeListener(axisChange);
	}

    @Override
    protected void onResume() {
        // Runs on every return to this screen, which picks up a ruler chosen in the other
        // activity.
        invalidateSummary();

        super.onResume();
    }

	@Override
	public boolean onPreferenceClick(Preference pref) {
		// 色選択ダイアログ
		if (pref.getKey().equals(this.color.getKey())) {
			ColorPickerDialog mColorPickerDialog = new ColorPickerDialog(this, new ColorPickerDialog.OnColorChangedListener() {
				@Override
				public void colorChanged(int color) {
			        // The color is saved at once, and the summary then re-reads it from settings
			        // rather than using the argument.
			        settingConfig.putInt(SettingKeyContext.COLOR, color);
		            invalidateSummary();
				}
			}, settingConfig.getInt(SettingKeyContext.COLOR, 0xff000000));
			mColorPickerDialog.show();

		// 表紙フローActivity
		} else if (pref.getKey().equals(this.ruler.getKey())) {
			Intent intent = new Intent(this, CoverFlowExample.class);
			startActivity(intent);

		// リンク2エリア（マーケット）Activity
		} else if (pref.getKey().equals(this.link2area.getKey())) {
			Uri uri = Uri.parse("https://market.android.com/details?id=jp.co.talridex.chamoismeasure");
			startActivity(new Intent(Intent.ACTION_VIEW, uri));
		}
		// Returning false leaves the default click handling to run after the actions above.
		return false;
    }

    private void invalidateSummary() {
        ruler.setSummary(settingConfig.getString(SettingKeyContext.RULER, "A4(Long)"));
        color.setSummary(integerToRGB(settingConfig.getInt(SettingKeyContext.COLOR, 0xff000000)));
    }

    private String integerToRGB(int color){
    	// Alpha is dropped; e.g. 0xff336699 gives " R : 51 G : 102 B : 153".
    	return " R : " + ((color & 0xff0000) >> 16) + " G : " + ((color & 0xff00) >> 8) + " B : " + ((color & 0xff));
    }

    //Preference変更時のリスナー（単位）
    private Preference.OnPreferenceChangeListener unitChange = new Preference.OnPreferenceChangeListener() {

		@Override
		public boolean onPreferenceChange(Preference preference, Object newValue) {
			// ListPreference values arrive as strings, so this parses like onCreate; returning
			// true lets the new value be stored.
			unit.setSummary(SettingConst.Unit.unitString(Integer.parseInt((String)newValue)));

			return true;
		}
	};

	//Preference変更時のリスナー（計測する方向）
	private Preference.OnPreferenceChangeListener axisChange = new Preference.OnPreferenceChangeListener() {

		@Override
		public boolean onPreferenceChange(Preference preference, Object newValue) {
			// Same as the unit listener: parse, show the label, and return true to accept the
			// value.
			axis.setSummary(SettingConst.Axis.axisString(Integer.parseInt((String)newValue)));

			return true;
		}
	};
}
