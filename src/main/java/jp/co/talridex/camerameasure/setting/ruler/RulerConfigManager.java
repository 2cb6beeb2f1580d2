/*
 * Hands out one process-wide RulerConfig, created on first get under a class lock, in a
 * preferences file named after RulerConfig's canonical name.
 */
package jp.co.talridex.camerameasure.setting.ruler;

import android.content.Context;

public class RulerConfigManager {

	private RulerConfigManager() {
	}

	private static RulerConfig instance = null;

	public static RulerConfig get(Context context) {
		init(context);
		return instance;
	}

	private static synchronized void init(final Context context) {
		if (instance == null) {
			instance = new RulerConfig(context, RulerConfig.class.getCanonicalName());
		}
	}
}
