/*
 * Opens the settings screen the way a user does, through MainActivity's setting item. It checks
 * each preference's default summary, changes values through the same taps and list dialogs, and
 * reads back both the summary and the stored SettingConfig value. click and choose idle the main
 * looper after acting, so dialog results and summaries have been applied before the test reads
 * them. The second test shows that unticking the grid setting hides the camera screen's grid.
 */
package jp.co.talridex.camerameasure.setting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import jp.co.talridex.camerameasure.MainActivity;
import jp.co.talridex.camerameasure.R;
import jp.co.talridex.camerameasure.TestSupport;
import jp.co.talridex.camerameasure.camera.CameraActivity;
import jp.co.talridex.camerameasure.camera.LatticeView;
import jp.co.talridex.camerameasure.coverflow.CoverFlowExample;

@RunWith(RobolectricTestRunner.class)
public class PreferenceSettingTest {

	private PreferenceSetting screen;

	@Before
	public void setUp() throws Exception {
		TestSupport.resetConfigs();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
		main.findViewById(R.id.feature_setting_item).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		// Builds the settings screen from the intent MainActivity started, so it receives whatever
		// that intent carries.
		screen = Robolectric.buildActivity(PreferenceSetting.class, intent).setup().visible().get();
	}

	/** 利用者がするように設定項目をタップする */
	private Preference click(String key) {
		Preference p = screen.findPreference(key);
		// Passing the preference screen makes the click behave as it would in the list, opening
		// dialogs or starting activities.
		p.performClick(screen.getPreferenceScreen());
		shadowOf(Looper.getMainLooper()).idle();
		return p;
	}

	/** 一覧のダイアログで index 番目を選ぶ */
	private String choose(String key, int index) {
		Preference p = click(key);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
		shadowOf(Looper.getMainLooper()).idle();
		// Returns the summary after the choice, so the caller sees the label the screen now shows.
		return p.getSummary().toString();
	}

	private String summary(String key) {
		return screen.findPreference(key).getSummary().toString();
	}

	@Test
	public void settingsShowAndChangeValues() {
		SettingConfig config = SettingConfigManager.get(screen);
		assertEquals("cm", summary("unit"));
		assertEquals("X", summary("axis"));
		assertEquals(" R : 255 G : 255 B : 255", summary("color"));
		assertEquals("A4(Long)", summary("ruler"));
		assertEquals("1.0", summary("version"));

		assertEquals("inch", choose("unit", 1));
		// The stored value is the chosen index as a string, not the label.
		assertEquals("1", config.getString("unit", null));
		assertEquals("Y", choose("axis", 1));
		assertEquals("1", config.getString("axis", null));

		click("color");
		TestSupport.pickColor(10, 50);
		// Picking at (10, 50) stores pure red, and the summary shows it as RGB components.
		assertEquals(0xffff0000, config.getInt("color", 0));
		assertEquals(" R : 255 G : 0 B : 0", summary("color"));

		click("ruler");
		assertEquals(CoverFlowExample.class.getName(),
				shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		click("link2area");
		Intent store = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("https://market.android.com/details?id=jp.co.talridex.chamoismeasure", store.getDataString());

		click("capture_icon");
		click("capture_solid_line");
		// Each tap flips the checkbox, so one tap turns a false default to true.
		assertEquals(true, config.getBoolean("capture_icon", false));
		assertEquals(true, config.getBoolean("capture_solid_line", false));
	}

	@Test
	public void gridTickedOffHidesCameraGrid() {
		click("grid");
		CameraActivity camera = Robolectric.buildActivity(CameraActivity.class).setup().get();
		ViewGroup content = (ViewGroup) camera.findViewById(android.R.id.content);
		// The grid view is expected to be the last child added to the camera's content view.
		View grid = content.getChildAt(content.getChildCount() - 1);
		assertEquals(LatticeView.class, grid.getClass());
		assertEquals(View.INVISIBLE, grid.getVisibility());
	}
}
