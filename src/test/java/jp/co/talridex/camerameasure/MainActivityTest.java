/*
 * Checks MainActivity's dashboard. The title must show the app name and the about text must be
 * laid out. Each of the three feature items, once focused, must show its own about text, and a
 * click on it must start its screen.
 */
package jp.co.talridex.camerameasure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jp.co.talridex.camerameasure.setting.PreferenceSetting;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.resetConfigs();
	}

	@Test
	public void dashboardExplainsFocusedFeatureAndOpensIt() {
		// D-pad や トラックボールで操作する端末のように、タッチモードを抜ける
		InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
		// setup() runs create, start and resume, and visible() attaches the window, so views get
		// the real size the width and height check needs.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
		TextView title = (TextView) activity.findViewById(R.id.title_dashboard);
		TextView about = (TextView) activity.findViewById(R.id.about);
		assertEquals(activity.getString(R.string.app_name), title.getText().toString());
		assertTrue(about.getWidth() > 0 && about.getHeight() > 0);

		// The three arrays are parallel: index i pairs an item with the about text it must show
		// and the screen it must start.
		int[] items = {R.id.feature_distance_item, R.id.feature_length_item, R.id.feature_setting_item};
		int[] abouts = {R.string.about_distance, R.string.about_length, R.string.about_setting};
		Class<?>[] screens = {DistanceActivity.class, LengthActivity.class, PreferenceSetting.class};
		for (int i = 0; i < items.length; i++) {
			View item = activity.findViewById(items[i]);
			// Outside touch mode the item can take focus, and that focus is what changes the about
			// text.
			assertTrue(item.requestFocus());
			assertEquals(activity.getString(abouts[i]), about.getText().toString());
			item.performClick();
			Intent started = shadowOf(activity).getNextStartedActivity();
			assertEquals(screens[i].getName(), started.getComponent().getClassName());
		}
	}
}
