/*
 * Tests the ruler chooser CoverFlowExample: choosing among four built-in rulers, and adding,
 * altering and deleting user rulers through the edit dialog, including refused input and icon
 * files. Rulers live in RulerConfigManager, the chosen ruler's name in the ruler setting, and each
 * icon in a file named after the ruler plus .jpg in the files directory. When opened with
 * notConservation true, a choice goes back in the result intent instead of into the setting.
 */
package jp.co.talridex.camerameasure.coverflow;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import jp.co.talridex.camerameasure.R;
import jp.co.talridex.camerameasure.TestSupport;
import jp.co.talridex.camerameasure.setting.SettingConfigManager;
import jp.co.talridex.camerameasure.setting.ruler.RulerConfigManager;

@RunWith(RobolectricTestRunner.class)
public class CoverFlowExampleTest {

	/**
	 * The Robolectric application, used as the context for settings, rulers and the files and
	 * cache directories.
	 */
	Context c = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		TestSupport.resetConfigs();
	}

	/** 設定画面が渡すインテントで開く */
	CoverFlowExample open(boolean notConservation) {
		Intent i = new Intent(c, CoverFlowExample.class).putExtra("notConservation", notConservation);
		CoverFlowExample a = Robolectric.buildActivity(CoverFlowExample.class, i).setup().get();
		// Idling after setup lets the initial selection and its labels settle before the tests
		// read them.
		idle();
		return a;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void set(Dialog d, String name, String size) {
		((TextView) d.findViewById(R.id.dialog_edit_ruler_name)).setText(name);
		((TextView) d.findViewById(R.id.dialog_edit_ruler_size)).setText(size);
	}

	/** ギャラリーの画像をアイコンに選ぶ */
	void pickIcon(Activity a, Dialog d) throws Exception {
		d.findViewById(R.id.dialog_edit_select_btn).performClick();
		// The select button must start an ACTION_PICK intent, and the answer it gets is a Uri to a
		// 320x200 JPEG file, delivered by the test.
		Intent pick = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		File jpg = TestSupport.jpegFile(c.getCacheDir(), 320, 200);
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpg)));
	}

	File icon(String name) {
		return new File(c.getFilesDir(), name + ".jpg");
	}

	Bitmap pic() throws Exception {
		// A 107x107 JPEG, the size the add test expects stored icons to have, decoded into a
		// Bitmap to pass to addRuler.
		return BitmapFactory.decodeFile(TestSupport.jpegFile(c.getCacheDir(), 107, 107).getPath());
	}

	String current() {
		return SettingConfigManager.get(c).getString("ruler", null);
	}

	@Test
	public void choose() {
		CoverFlowExample a = open(false);
		CoverFlow cf = a.coverFlow;
		assertEquals(4, cf.getCount());
		for (int i = 0; i < 4; i++) {
			ImageView v = (ImageView) cf.getAdapter().getView(i, null, cf);
			// Every built-in cover is expected to be 107 + 4 + 53 = 164 pixels high.
			assertEquals(107 + 4 + 53, ((BitmapDrawable) v.getDrawable()).getBitmap().getHeight());
		}
		assertEquals(0, cf.getSelectedItemPosition());
		// Position 0 is A4(Long) at 29.7 cm. Labels are checked as the name followed by the size.
		assertEquals("A4(Long)29.7cm", text(a, R.id.rulername) + text(a, R.id.rulersize));
		cf.setSelection(2);
		idle();
		assertEquals("Card(Long)8.6cm", text(a, R.id.rulername) + text(a, R.id.rulersize));
		// Built-in rulers can be neither altered nor deleted.
		assertFalse(a.findViewById(R.id.ruler_alter).isEnabled() || a.findViewById(R.id.ruler_delete).isEnabled());
		// A click on the selected item saves its name in the ruler setting and closes the chooser.
		cf.performItemClick(cf.getSelectedView(), 2, 2);
		assertEquals("Card(Long)", current());
		assertTrue(a.isFinishing());

		a = open(true);
		// The chooser reopens at the saved ruler, Card(Long) at index 2.
		assertEquals(2, a.coverFlow.getSelectedItemPosition());
		a.coverFlow.setSelection(3);
		idle();
		a.coverFlow.performItemClick(a.coverFlow.getSelectedView(), 3, 3);
		// In this mode the name comes back in ruler_name and the saved setting stays unchanged.
		assertEquals("Card(Short)", shadowOf(a).getResultIntent().getStringExtra("ruler_name"));
		assertEquals("Card(Long)", current());
	}

	@Test
	public void add() throws Exception {
		// Adds R4 to R28, which is 25 rulers, so with the 4 built-ins there are 29 before the
		// dialog adds the thirtieth.
		for (int i = 4; i < 29; i++) {
			RulerConfigManager.get(c).addRuler(c, "R" + i, 1f, 0, null);
		}
		CoverFlowExample a = open(false);
		a.findViewById(R.id.ruler_add).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		set(d, "Mine", "12.5");
		// One unit change turns the starting cm into inch, as the label check below shows.
		d.findViewById(R.id.dialog_edit_unit_change).performClick();
		pickIcon(a, d);
		d.findViewById(R.id.dialog_edit_ruler_ok_btn).performClick();
		idle();
		assertFalse(d.isShowing());
		assertEquals(30, a.coverFlow.getCount());
		// The new ruler is selected at index 29 and its alter button is enabled, while the add
		// button is expected to be disabled once there are 30 rulers.
		assertEquals(29, a.coverFlow.getSelectedItemPosition());
		assertEquals("Mine12.5inch", text(a, R.id.rulername) + text(a, R.id.rulersize));
		assertTrue(a.findViewById(R.id.ruler_alter).isEnabled());
		assertFalse(a.findViewById(R.id.ruler_add).isEnabled());
		// The 320x200 picture that was picked is expected to be stored as a 107x107 icon.
		assertEquals(107, BitmapFactory.decodeFile(icon("Mine").getPath()).getWidth());
		assertEquals(107, BitmapFactory.decodeFile(icon("Mine").getPath()).getHeight());
	}

	/** 空欄・重複名・数値でないサイズはエラー、クリアしたアイコンは保存しない、保存できないアイコンは知らせる */
	@Test
	public void addRefused() throws Exception {
		CoverFlowExample a = open(false);
		a.findViewById(R.id.ruler_add).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		// The arrays are parallel: an empty name and a size that is only a dot both give
		// dialog_error_blank, and a built-in name gives dialog_error_repeated.
		int[] errors = {R.string.dialog_error_blank, R.string.dialog_error_repeated, R.string.dialog_error_blank};
		String[] names = {"", "A4(Long)", "Dot"};
		String[] sizes = {"3", "3", "."};
		for (int i = 0; i < 3; i++) {
			set(d, names[i], sizes[i]);
			d.findViewById(R.id.dialog_edit_ruler_ok_btn).performClick();
			AlertDialog e = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(c.getString(errors[i]), shadowOf(e).getMessage().toString());
		}
		// None of the three refused tries was stored, so only the 4 built-ins remain.
		assertEquals(4, RulerConfigManager.get(c).getRulerList(c).length);
		set(d, "Plain", "3");
		pickIcon(a, d);
		// Clear drops the picked picture, so Plain is saved with no icon file.
		d.findViewById(R.id.dialog_edit_clear_btn).performClick();
		d.findViewById(R.id.dialog_edit_ruler_ok_btn).performClick();
		assertEquals(5, RulerConfigManager.get(c).getRulerList(c).length);
		assertFalse(icon("Plain").exists());
		a.findViewById(R.id.ruler_add).performClick();
		d = ShadowDialog.getLatestDialog();
		set(d, "1/2", "3");
		pickIcon(a, d);
		d.findViewById(R.id.dialog_edit_ruler_ok_btn).performClick();
		assertEquals(c.getString(R.string.save_fail), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void alter() throws Exception {
		// Mine becomes the fifth ruler, at index 4, with an icon file, and it is made the saved
		// ruler.
		RulerConfigManager.get(c).addRuler(c, "Mine", 10f, 0, pic());
		SettingConfigManager.get(c).putString("ruler", "Mine");
		CoverFlowExample a = open(false);
		// The first edit renames Mine to Yours. The second keeps that name and changes only the
		// size, which must not be refused as a duplicate of itself.
		String[][] edits = {{"Yours", "20"}, {"Yours", "15"}};
		for (String[] e : edits) {
			a.findViewById(R.id.ruler_alter).performClick();
			Dialog d = ShadowDialog.getLatestDialog();
			set(d, e[0], e[1]);
			d.findViewById(R.id.dialog_edit_ruler_ok_btn).performClick();
			idle();
			assertEquals(5, a.coverFlow.getCount());
			assertEquals(4, a.coverFlow.getSelectedItemPosition());
			// Sizes are shown with one decimal in cm, so 20 becomes 20.0cm.
			assertEquals(e[0] + e[1] + ".0cm", text(a, R.id.rulername) + text(a, R.id.rulersize));
			assertTrue(icon("Yours").exists());
		}
		assertFalse(icon("Mine").exists());
		// The rename also moved the icon file and the saved ruler name to Yours.
		assertEquals("Yours", current());
		// 他の定規の名前には変えられない
		a.findViewById(R.id.ruler_alter).performClick();
		set(ShadowDialog.getLatestDialog(), "A4(Long)", "1");
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_edit_ruler_ok_btn).performClick();
		assertEquals(5, RulerConfigManager.get(c).getRulerList(c).length);
		assertEquals(c.getString(R.string.dialog_error_repeated), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void delete() throws Exception {
		// With M1 and M2 there are 6 rulers, and M1, the one with an icon, is made the saved
		// ruler.
		RulerConfigManager.get(c).addRuler(c, "M1", 1f, 0, pic());
		RulerConfigManager.get(c).addRuler(c, "M2", 2f, 0, null);
		SettingConfigManager.get(c).putString("ruler", "M1");
		CoverFlowExample a = open(false);
		assertTrue(icon("M1").exists());
		a.findViewById(R.id.ruler_delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// Deleting M1 leaves 5 rulers, selects M2 and removes M1's icon, and the saved ruler is
		// expected to become Card(Short).
		assertEquals(5, a.coverFlow.getCount());
		assertEquals("M2", text(a, R.id.rulername));
		assertFalse(icon("M1").exists());
		assertEquals("Card(Short)", current());
	}
}
