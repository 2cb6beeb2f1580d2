/*
 * Opens the Length and Distance menus as a user would, by clicking the dashboard, and checks the
 * rows of their expandable lists and the screen and action_flags that each row starts. The helpers
 * lay the list out before reading rows, because list children exist only after layout.
 */
package jp.co.talridex.camerameasure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jp.co.talridex.camerameasure.measure.FixedDistanceActivity;
import jp.co.talridex.camerameasure.measure.MeasureActivity;

@RunWith(RobolectricTestRunner.class)
public class MenusTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.resetConfigs();
	}

	/** ダッシュボードの項目をタップして開いたメニュー画面 */
	private <T extends Activity> T open(int item, Class<T> menu) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
		main.findViewById(item).performClick();
		// The menu is built from the intent the dashboard started, so it gets the same extras.
		Intent intent = shadowOf(main).getNextStartedActivity();
		return Robolectric.buildActivity(menu, intent).setup().visible().get();
	}

	/** 一覧の pos 行目の id の文字 */
	private String text(ExpandableListView list, int pos, int id) {
		// Runs posted main-thread work before the forced 480x800 layout that creates the row
		// views.
		shadowOf(Looper.getMainLooper()).idle();
		list.layout(0, 0, 480, 800);
		// getChildAt counts only the rows that are laid out, so pos is a flat index over the
		// visible groups and children.
		return ((TextView) list.getChildAt(pos).findViewById(id)).getText().toString();
	}

	/** pos 行目をタップして開始された画面 */
	private Intent click(Activity menu, ExpandableListView list, int pos) {
		list.performItemClick(list.getChildAt(pos), pos, pos);
		return shadowOf(menu).getNextStartedActivity();
	}

	private void assertStarted(Intent intent, Class<?> c, int flags) {
		assertEquals(c.getName(), intent.getComponent().getClassName());
		// getIntExtra returns -1 when the intent has no action_flags extra, as expected for
		// FixedDistanceActivity below.
		assertEquals(flags, intent.getIntExtra("action_flags", -1));
	}

	@Test
	public void lengthMenuOpensCameraAndPictureMode() {
		LengthActivity menu = open(R.id.feature_length_item, LengthActivity.class);
		ExpandableListView list = menu.getExpandableListView();
		assertEquals("Length", ((TextView) menu.findViewById(R.id.title_dashboard)).getText().toString());
		assertEquals(menu.getString(R.string.length_camera), text(list, 0, R.id.list_group_account));
		assertEquals(menu.getString(R.string.length_picture), text(list, 1, R.id.list_group_account));
		// The camera row starts the measuring screen with action_flags 1, and the picture row with
		// 0.
		assertStarted(click(menu, list, 0), MeasureActivity.class, 1);
		// Lays the list out again after the first click, so row 1 is a current child before it is
		// clicked.
		text(list, 1, R.id.list_group_account);
		assertStarted(click(menu, list, 1), MeasureActivity.class, 0);
	}

	@Test
	public void distanceMenuOpensTargetFixedAndPictureMode() {
		DistanceActivity menu = open(R.id.feature_distance_item, DistanceActivity.class);
		ExpandableListView list = menu.getExpandableListView();
		assertEquals("Distance", ((TextView) menu.findViewById(R.id.title_dashboard)).getText().toString());
		assertEquals(menu.getString(R.string.distance_picture), text(list, 1, R.id.list_group_account));
		// Row 0 is a group and starts nothing. After it opens, rows 1 and 2 are its camera and
		// fixed-camera children (textview2), and the picture group moves to row 3 with flags 2.
		assertNull(click(menu, list, 0));
		assertEquals(menu.getString(R.string.distance_camera), text(list, 1, R.id.textview2));
		assertEquals(menu.getString(R.string.distance_fixed_camera), text(list, 2, R.id.textview2));
		assertStarted(click(menu, list, 1), MeasureActivity.class, 3);
		assertStarted(click(menu, list, 2), FixedDistanceActivity.class, -1);
		assertStarted(click(menu, list, 3), MeasureActivity.class, 2);
	}
}
