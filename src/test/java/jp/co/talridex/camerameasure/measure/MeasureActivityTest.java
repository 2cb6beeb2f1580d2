/*
 * Runs MeasureActivity end to end under Robolectric at a 320x533dp hdpi screen. Each test starts
 * the activity with an "action_flags" extra and answers the gallery pick it fires with a generated
 * JPEG. It then drags lines on the overlay and reads the result text after forcing a draw. The
 * field a holds the current activity and every helper reads it, so open (or an explicit build)
 * must come before answer, drag, shown or adjustOffered. Setting changes go through menu items and
 * dialogs, and the tests check both the shown text and what SettingConfigManager stored.
 */
package jp.co.talridex.camerameasure.measure;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import jp.co.talridex.camerameasure.R;
import jp.co.talridex.camerameasure.TestSupport;
import jp.co.talridex.camerameasure.coverflow.CoverFlowExample;
import jp.co.talridex.camerameasure.setting.SettingConfigManager;

/** 計測画面: 長さ・距離・メニュー・保存 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h533dp-hdpi")
public class MeasureActivityTest {
	/**
	 * Activity under test; open and pickCancelledOrNoPicture replace it, and each helper works on
	 * whatever it holds at that moment.
	 */
	MeasureActivity a;

	@Before
	public void setUp() throws Exception {
		// Runs before every test so each starts from the same stored settings; the expected
		// results below, such as 29.7cm, rely on that starting state.
		TestSupport.resetConfigs();
	}

	/** 長さ/距離メニューと同じ Intent で起動し、ギャラリーの答えを返す */
	ActivityController<MeasureActivity> open(int flag, int w, int h) throws Exception {
		// Flag 0 gives a LengthOverlayView and flag 2 a DistanceOverlayView, as the tests assert.
		Intent start = new Intent(RuntimeEnvironment.getApplication(), MeasureActivity.class).putExtra("action_flags", flag);
		// visible() gives the decor view a real size; shown() needs it, because
		// Bitmap.createBitmap throws on a zero width or height.
		ActivityController<MeasureActivity> c = Robolectric.buildActivity(MeasureActivity.class, start).setup().visible();
		a = c.get();
		answer(Uri.fromFile(TestSupport.jpegFile(a.getCacheDir(), w, h)));
		return c;
	}

	void answer(Uri uri) {
		// getNextStartedActivity consumes the recorded intent. A second answer without a new pick
		// gets null here and fails on getAction.
		Intent pick = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
		// Idles the main looper so work posted while handling the result, such as loading the
		// picture, runs before the test goes on.
		idle();
	}

	void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	View overlay() {
		// Index 1 of baselayout is where the tests expect the overlay, either LengthOverlayView or
		// DistanceOverlayView.
		return ((ViewGroup) a.findViewById(R.id.baselayout)).getChildAt(1);
	}

	/** 画面を描く(結果は描画時に計算される)と出る結果 */
	String shown() {
		View decor = a.getWindow().getDecorView();
		// The canvas bitmap is thrown away; only the text the draw pass leaves in measure_result
		// matters.
		decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
		idle();
		return ((TextView) a.findViewById(R.id.measure_result)).getText().toString();
	}

	void touch(View v, int action, float p) {
		// Passes p as both x and y, so one number reaches whichever axis the overlay currently
		// measures along.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, p, p, 0));
	}

	/** 線を掴んで from から to へ動かす(X軸なら x, Y軸なら y) */
	void drag(float from, float to) {
		View v = overlay();
		// Sends DOWN at from and then a second DOWN at to, followed by MOVE and UP at to; the
		// expected results depend on this exact sequence.
		touch(v, MotionEvent.ACTION_DOWN, from);
		touch(v, MotionEvent.ACTION_DOWN, to);
		touch(v, MotionEvent.ACTION_MOVE, to);
		touch(v, MotionEvent.ACTION_UP, to);
	}

	boolean adjustOffered() {
		// Builds a fresh menu and runs create then prepare, so the item's visibility reflects the
		// activity's current state rather than a stale menu.
		RoboMenu menu = new RoboMenu(a);
		a.onCreateOptionsMenu(menu);
		a.onPrepareOptionsMenu(menu);
		return menu.findItem(R.id.menu_measure_adjust).isVisible();
	}

	@Test
	public void lengthInPictureAndLock() throws Exception {
		// The 480x640 picture is taller than wide, yet the next assertion expects the shown bitmap
		// to be wider than tall.
		open(0, 480, 640);
		Bitmap shownPicture = ((BitmapDrawable) ((ImageView) a.findViewById(R.id.measure_pict)).getDrawable()).getBitmap();
		assertTrue(shownPicture.getWidth() > shownPicture.getHeight());
		assertTrue(overlay() instanceof LengthOverlayView);
		assertEquals("29.7cm", shown());
		drag(300, 350);
		// Result after the drag; length mode does not offer the angle adjust item.
		assertEquals("14.9cm", shown());
		assertFalse(adjustOffered());

		ViewGroup base = (ViewGroup) a.findViewById(R.id.baselayout);
		// The last child of baselayout opens the lock list; in length mode lock button 3 is
		// visible.
		base.getChildAt(base.getChildCount() - 1).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.measure_lock_list).getVisibility());
		View lock3 = a.findViewById(R.id.measure_lock_btn03);
		assertEquals(View.VISIBLE, lock3.getVisibility());
		lock3.performClick();
		drag(350, 370);
		// After lock button 3 is pressed, the drag from 350 no longer changes the result.
		assertEquals("14.9cm", shown());
	}

	@Test
	public void distanceInPicture() throws Exception {
		open(2, 640, 480);
		assertTrue(overlay() instanceof DistanceOverlayView);
		// Lock button 3 is hidden in distance mode.
		assertEquals(View.GONE, a.findViewById(R.id.measure_lock_btn03).getVisibility());
		// 29.7cm * 480px / 100px / 2 / tan(26.5°)
		assertEquals("143.0cm", shown());
		drag(200, 260);
		assertEquals("89.4cm", shown());
	}

	@Test
	public void menu() throws Exception {
		ActivityController<MeasureActivity> c = open(2, 640, 480);
		shadowOf(a).clickMenuItem(R.id.menu_measure_reuptake);
		// The reuptake item fires a new pick intent, answered with a 320x200 picture.
		answer(Uri.fromFile(TestSupport.jpegFile(a.getCacheDir(), 320, 200)));

		shadowOf(a).clickMenuItem(R.id.menu_measure_axis);
		assertEquals("1", SettingConfigManager.get(a).getString("axis", null));
		drag(100, 150);
		// Still 143.0cm after switching to the Y axis and dragging 100→150.
		assertEquals("143.0cm", shown());

		shadowOf(a).clickMenuItem(R.id.menu_measure_unit);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		// List item 1 selects inch: 142.96cm / 2.54 ≈ 56.28, shown as 56.3inch.
		assertEquals("56.3inch", shown());

		shadowOf(a).clickMenuItem(R.id.menu_measure_color);
		TestSupport.pickColor(10, 10);
		int red = SettingConfigManager.get(a).getInt("color", 0);
		assertEquals(0xFFFF9999, red);
		assertEquals(red, ((MeasureOverlayView) overlay()).paint.getColor());
		// The picked colour is stored and applied to both the overlay paint and the result text.
		assertEquals(red, ((TextView) a.findViewById(R.id.measure_result)).getCurrentTextColor());

		shadowOf(a).clickMenuItem(R.id.menu_measure_ruler);
		CoverFlowExample rulers = Robolectric.buildActivity(CoverFlowExample.class, shadowOf(a).getNextStartedActivity()).setup().get();
		rulers.onItemSelected(null, null, 1, 1);
		rulers.onItemClick(null, null, 1, 1);
		// Pausing and resuming makes the activity pick up the ruler chosen in CoverFlowExample.
		c.pause().resume();
		// Only the ruler size changes, so 56.28 × 21.0 / 29.7 ≈ 39.8.
		assertEquals("39.8inch", shown()); // A4(Short) 21.0cm

		assertTrue(adjustOffered());
		shadowOf(a).clickMenuItem(R.id.menu_measure_adjust);
		Dialog adjust = ShadowDialog.getLatestDialog();
		SeekBar bar = (SeekBar) adjust.findViewById(R.id.dialog_angle_seekbar);
		bar.setProgress(40); // 25.5°
		// The seek bar change takes effect before OK: 39.8 × tan(26.5°) / tan(25.5°) ≈ 0.4986 /
		// 0.4770 × 39.8 ≈ 41.6.
		assertEquals("41.6inch", shown());
		adjust.findViewById(R.id.dialog_angle_no_btn).performClick();
		idle();
		// Cancelling restores the earlier angle.
		assertEquals("39.8inch", shown());
		shadowOf(a).clickMenuItem(R.id.menu_measure_adjust);
		adjust = ShadowDialog.getLatestDialog();
		((SeekBar) adjust.findViewById(R.id.dialog_angle_seekbar)).setProgress(40);
		adjust.findViewById(R.id.dialog_angle_ok_btn).performClick();
		idle();
		assertEquals("41.6inch", shown());
		assertEquals(25.5f, SettingConfigManager.get(a).getFloat("angle", 0), 0.001f);
		// 開き直しても OK で決めた位置のまま
		for (int p = 0; p <= 60; p++) {
			shadowOf(a).clickMenuItem(R.id.menu_measure_adjust);
			bar = (SeekBar) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_angle_seekbar);
			assertEquals(p == 0 ? 40 : p - 1, bar.getProgress());
			bar.setProgress(p);
			ShadowDialog.getLatestDialog().findViewById(R.id.dialog_angle_ok_btn).performClick();
		}
	}

	@Test
	public void saveToGallery() throws Exception {
		open(0, 640, 480);
		drag(300, 350);
		assertEquals("14.9cm", shown());
		// The decor view fills the display height, so what is saved covers the whole screen.
		assertEquals(a.getWindowManager().getDefaultDisplay().getHeight(), a.getWindow().getDecorView().getHeight());
		shadowOf(a).clickMenuItem(R.id.menu_measure_save);
		// Saving waits for the positive button of the confirmation dialog.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(a.getString(R.string.save_success), ShadowToast.getTextOfLatestToast());
		Cursor cur = a.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] {"_id"}, null, null, null);
		// Takes the newest image row as the one just saved.
		assertTrue(cur.moveToLast());
		Uri saved = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cur.getString(0));
		Bitmap b = BitmapFactory.decodeStream(a.getContentResolver().openInputStream(saved));
		// 480 is the 320dp width at hdpi's 1.5 density.
		assertEquals(480, b.getWidth());
		assertTrue(Color.red(b.getPixel(96, 300)) < 50); // 写真(青)
		assertTrue(Color.red(b.getPixel(100, 300)) > 200); // 基準線1
		assertTrue(Color.blue(b.getPixel(5, 50)) > 200); // 物差し(青い A4)
	}

	@Test
	public void pickCancelledOrNoPicture() throws Exception {
		Intent start = new Intent(RuntimeEnvironment.getApplication(), MeasureActivity.class).putExtra("action_flags", 0);
		a = Robolectric.buildActivity(MeasureActivity.class, start).setup().get();
		// The first activity is never idled; a cancelled pick alone finishes it.
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		assertTrue(a.isFinishing());

		a = Robolectric.buildActivity(MeasureActivity.class, start).setup().get();
		File text = new File(a.getCacheDir(), "note.txt");
		FileOutputStream out = new FileOutputStream(text);
		out.write("no picture".getBytes());
		out.close();
		// A file that is not an image makes loading fail, which shows get_picture_fail and
		// finishes the activity.
		answer(Uri.fromFile(text));
		assertEquals(a.getString(R.string.get_picture_fail), ShadowToast.getTextOfLatestToast());
		assertTrue(a.isFinishing());
	}
}
