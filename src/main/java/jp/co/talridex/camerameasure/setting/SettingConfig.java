/*
 * Stores the app's settings in a private SharedPreferences file named by the caller, with a getter
 * and a setter for int, boolean, String and float, where each setter commits its single value at
 * once. The constructor adds the line colour only when the file does not have it yet.
 */
package jp.co.talridex.camerameasure.setting;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * アプリの設定をSharedPreferencesに保持する。
 * PreferenceSettingの設定画面も同じ名前のSharedPreferencesを読み書きする。
 */
public class SettingConfig {

	private SharedPreferences pref = null;

	/**
	 * Package-private, so only code in this package can create one.
	 */
	SettingConfig(final Context context, final String prefName) {
		this.pref = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
		if (!this.pref.contains(SettingKeyContext.COLOR)) {
			//初回は線の色を各画面の既定値と同じ不透明の白にする(色選択と設定画面の既定値は黒なので、そろえておく)
			this.putInt(SettingKeyContext.COLOR, 0xffffffff);
		}
	}

	public int getInt(String key, int defaultValue) {
		return this.pref.getInt(key, defaultValue);
	}
	public void putInt(String key, int value) {
		// commit() writes synchronously, so a getter called right afterwards, even through a new
		// instance on the same file, sees the value.
		SharedPreferences.Editor e = this.pref.edit();
		e.putInt(key, value);
		e.commit();
	}

	public boolean getBoolean(String key, boolean defaultValue) {
		return this.pref.getBoolean(key, defaultValue);
	}
	public void putBoolean(String key, boolean value) {
		SharedPreferences.Editor e = this.pref.edit();
		e.putBoolean(key, value);
		e.commit();
	}

	public String getString(String key, String defaultValue) {
		return this.pref.getString(key, defaultValue);
	}
	public void putString(String key, String value) {
		SharedPreferences.Editor e = this.pref.edit();
		e.putString(key, value);
		e.commit();
	}

	public float getFloat(String key, float defaultValue) {
		return this.pref.getFloat(key, defaultValue);
	}
	public void putFloat(String key, float value) {
		SharedPreferences.Editor e = this.pref.edit();
		e.putFloat(key, value);
		e.commit();
	}
}
