/*
 * Tests FixedDistanceActivity, which asks for a distance to a chosen ruler in an
 * InputDistanceDialog and draws the result on a FixedDistanceOverLay. The tests cover reaching it
 * from the Distance menu, checking the distance against the range the overlay reports, switching
 * units, choosing a ruler through CoverFlowExample, the colour and angle menus, and whether the
 * range bounds match what calculate accepts. start refreshes the activity, overlay and dialog
 * fields, so the helpers always use the dialog from the latest start.
 */
package jp.co.talridex.camerameasure.measure;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import jp.co.talridex.camerameasure.DistanceActivity;
import jp.co.talridex.camerameasure.R;
import jp.co.talridex.camerameasure.TestSupport;
import jp.co.talridex.camerameasure.coverflow.CoverFlowExample;
import jp.co.talridex.camerameasure.setting.SettingConfig;
import jp.co.talridex.camerameasure.setting.SettingConfigManager;
import jp.co.talridex.camerameasure.setting.ruler.RulerConfigManager;

@RunWith(RobolectricTestRunner.class)
public class FixedDistanceTest {

	private FixedDistanceActivity activity;
	private FixedDistanceOverLay overlay;
	private Dialog dialog;

	@Before
	public void setUp() throws Exception {
		TestSupport.resetConfigs();
	}

	private void start(Intent intent) {
		activity = Robolectric.buildActivity(FixedDistanceActivity.class, intent).setup().visible().get();
		// The overlay is expected to be the second child of the content view.
		overlay = (FixedDistanceOverLay) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(1);
		// The latest dialog just after start is the distance dialog the activity opens by itself.
		dialog = ShadowDialog.getLatestDialog();
	}

	private static void addRuler(String name, float size, int unit) {
		RulerConfigManager.get(RuntimeEnvironment.getApplication())
				.addRuler(RuntimeEnvironment.getApplication(), name, size, unit, null);
	}

	private TextView text(int id) {
		return (TextView) dialog.findViewById(id);
	}

	private void click(Dialog d, int id) {
		d.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** 距離を入れて OK。受け付けられたら true */
	private boolean enter(String distance) {
		text(R.id.dialog_input_distance_distance).setText(distance);
		// An error alert counts only if it is newer than the one seen before the click and is
		// showing, so old alerts from earlier checks are ignored.
		Dialog before = ShadowAlertDialog.getLatestAlertDialog();
		click(dialog, R.id.dialog_input_distance_ok_btn);
		Dialog error = ShadowAlertDialog.getLatestAlertDialog();
		if (error != before && error.isShowing()) {
			// A refused value leaves the input dialog open, while an accepted value closes it.
			assertTrue(dialog.isShowing());
			error.dismiss();
			return false;
		}
		assertFalse(dialog.isShowing());
		return true;
	}

	private String range(String ruler) {
		// Builds the range as min~max, the form the dialog shows before the unit. The maximum
		// depends on the display width.
		return overlay.getMinDistance(ruler) + "~" + overlay.getMaxDistanse(ruler,
				activity.getWindowManager().getDefaultDisplay().getWidth());
	}

	@Test
	public void fixedDistanceFromDistanceMenu() {
		DistanceActivity menu = Robolectric.buildActivity(DistanceActivity.class).setup().visible().get();
		ExpandableListView list = menu.getExpandableListView();
		list.expandGroup(0);
		// After group 0 is expanded, flat position 2 is its second child, the fixed-camera row.
		list.performItemClick(null, 2, 0);
		Intent intent = shadowOf(menu).getNextStartedActivity();
		assertEquals(FixedDistanceActivity.class.getName(), intent.getComponent().getClassName());
		start(intent);

		assertTrue(dialog instanceof jp.co.talridex.camerameasure.dialog.InputDistanceDialog);
		assertTrue(dialog.isShowing());
		// The first dialog cannot be cancelled, unlike the one reopened from the menu later.
		assertFalse(shadowOf(dialog).isCancelable());
		assertEquals("A4(Long)", text(R.id.dialog_input_ruler_name).getText().toString());
		assertEquals(range("A4(Long)") + "cm", text(R.id.dialog_input_distance_range).getText().toString());
		assertEquals(activity.getWindowManager().getDefaultDisplay().getWidth(), overlay.getWidth());

		assertTrue(enter("50"));
		assertEquals("50.0cm", ((TextView) activity.findViewById(R.id.measure_result)).getText().toString());
		SettingConfig config = SettingConfigManager.get(activity);
		assertEquals("A4(Long)", config.getString("ruler", null));
		// The unit is saved as text, with 0 for cm.
		assertEquals("0", config.getString("unit", null));
		assertTrue(ShadowToast.getTextOfLatestToast().contains("50.0cm"));

		// 色: パレットのセルに触れて OK
		shadowOf(activity).clickMenuItem(R.id.menu_fixed_measure_color);
		Dialog picker = ShadowDialog.getLatestDialog();
		TestSupport.pickColor(30, 30);
		int color = config.getInt("color", 0);
		// The top byte is alpha, and it must not be zero or the drawn colour would not show.
		assertNotEquals(0, color >>> 24);
		Bitmap bitmap = Bitmap.createBitmap(overlay.getWidth(), overlay.getHeight(), Bitmap.Config.ARGB_8888);
		overlay.draw(new Canvas(bitmap));
		assertEquals(color, bitmap.getPixel(overlay.getWidth() / 2, overlay.getHeight() / 2));
		// The colour shows at the overlay's centre, while the point at a quarter of the width and
		// height stays transparent.
		assertEquals(0, bitmap.getPixel(overlay.getWidth() / 4, overlay.getHeight() / 4));

		// 角度調整
		float size = overlay.calculate(50, 29.7f, 0);
		shadowOf(activity).clickMenuItem(R.id.menu_fixed_measure_adjust);
		Dialog adjust = ShadowDialog.getLatestDialog();
		((SeekBar) adjust.findViewById(R.id.dialog_angle_seekbar)).setProgress(0);
		click(adjust, R.id.dialog_angle_ok_btn);
		// Seek bar progress 0 is expected to save the angle 29.5, which makes the calculated size
		// smaller.
		assertEquals(29.5f, config.getFloat("angle", 0), 0.01f);
		assertTrue(overlay.calculate(50, 29.7f, 0) < size);

		// 距離を入れ直すダイアログ
		shadowOf(activity).clickMenuItem(R.id.menu_fixed_measure_distance);
		assertNotSame(picker, ShadowDialog.getLatestDialog());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(shadowOf(ShadowDialog.getLatestDialog()).isCancelable());
	}

	@Test
	public void dialogUnitsRulerChoiceErrorsAndCancel() {
		// Mine is 297 with unit code 2, which is the same length as A4(Long)'s 29.7 cm given in
		// mm.
		addRuler("Mine", 297f, 2);
		start(new Intent());
		assertFalse(enter(""));

		click(dialog, R.id.dialog_input_select_btn);
		Intent pick = shadowOf(activity).getNextStartedActivity();
		assertEquals(CoverFlowExample.class.getName(), pick.getComponent().getClassName());
		// The chooser opens with notConservation, so the pick comes back in ruler_name without
		// changing the saved ruler.
		assertTrue(pick.getBooleanExtra("notConservation", false));
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("ruler_name", "Mine"));
		assertEquals("Mine", text(R.id.dialog_input_ruler_name).getText().toString());
		assertEquals(range("Mine") + "cm", text(R.id.dialog_input_distance_range).getText().toString());

		// Starting from cm, each click moves the unit to inch, mm, cm and back to inch, and the
		// range is shown again in the new unit.
		for (String unit : new String[] {"inch", "mm", "cm", "inch"}) {
			click(dialog, R.id.dialog_input_unit_change);
			assertEquals(unit, text(R.id.dialog_input_distance_unit).getText().toString());
			assertEquals(range("Mine") + unit, text(R.id.dialog_input_distance_range).getText().toString());
		}
		float max = overlay.getMaxDistanse("Mine", overlay.getWidth());
		// One above the maximum is refused and the maximum itself is accepted, so the upper bound
		// is inclusive.
		assertFalse(enter(String.valueOf(max + 1)));
		assertTrue(enter(String.valueOf(max)));
		assertEquals(max + "inch", ((TextView) activity.findViewById(R.id.measure_result)).getText().toString());
		assertEquals("Mine", SettingConfigManager.get(activity).getString("ruler", null));
		// The unit inch is saved as 1.
		assertEquals("1", SettingConfigManager.get(activity).getString("unit", null));

		start(new Intent());
		// Cancelling the first dialog finishes the activity.
		click(dialog, R.id.dialog_input_distance_no_btn);
		assertTrue(activity.isFinishing());
	}

	/** 単位を変えてキャンセルしたら、定規は保存された単位に戻る */
	@Test
	public void unitChangeThenCancelKeepsSavedUnit() {
		start(new Intent());
		assertTrue(enter("80"));
		// The size for 80 cm, taken before a unit change that is then cancelled.
		float size = overlay.calculate(80, 29.7f, 0);
		shadowOf(activity).clickMenuItem(R.id.menu_fixed_measure_distance);
		dialog = ShadowDialog.getLatestDialog();
		click(dialog, R.id.dialog_input_unit_change);
		click(dialog, R.id.dialog_input_distance_no_btn);
		// Exact equality shows that the cancelled unit change left the overlay's calculation as it
		// was.
		assertEquals(size, overlay.calculate(80, 29.7f, 0), 0);
	}

	@Test
	public void rangeIsWhatCalculateAcceptsInEveryUnit() {
		addRuler("Inch", 11.69f, 1);
		addRuler("Milli", 297f, 2);
		start(new Intent());
		// The same length in three forms: 29.7 with unit 0, 11.69 with 1 and 297 with 2.
		float[][] rulers = {{29.7f, 0}, {11.69f, 1}, {297f, 2}};
		String[] names = {"A4(Long)", "Inch", "Milli"};
		for (int unit = 0; unit < 3; unit++) {
			overlay.setunit(unit);
			for (int r = 0; r < 3; r++) {
				float min = overlay.getMinDistance(names[r]);
				float max = overlay.getMaxDistanse(names[r], overlay.getWidth());
				float size = rulers[r][0];
				int ru = (int) rulers[r][1];
				// For every display unit and every ruler unit, calculate is positive at both
				// bounds and negative one unit outside them.
				assertTrue(overlay.calculate(min, size, ru) > 0);
				assertTrue(overlay.calculate(max, size, ru) > 0);
				assertTrue(overlay.calculate(min - 1, size, ru) < 0);
				assertTrue(overlay.calculate(max + 1, size, ru) < 0);
			}
		}
	}
}
