/*
 * Drives CameraActivity with a shadowed device camera. It checks that a touch focuses and takes a
 * picture that reaches MeasureActivity, the failures for missing or undecodable data and for a
 * camera that cannot open, the grid and colour menu items, and the choice of preview and picture
 * sizes. The static fields of Cam are shared by all tests and reset in setUp. The surface helper
 * has to report a surface before the preview is checked.
 */
package jp.co.talridex.camerameasure.camera;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import jp.co.talridex.camerameasure.R;
import jp.co.talridex.camerameasure.TestSupport;
import jp.co.talridex.camerameasure.measure.MeasureActivity;
import jp.co.talridex.camerameasure.setting.SettingConfigManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraTest.Cam.class)
public class CameraTest {

	/** 端末のカメラ: 撮影で data を渡す。broken なら開けない */
	@Implements(Camera.class)
	public static class Cam extends ShadowCamera {
		/**
		 * The camera opened most recently, so tests can read its parameters and drive its shadow.
		 */
		static Camera last;
		static boolean broken;
		static byte[] data;

		@Implementation
		protected static Camera open() {
			if (broken) {
				throw new RuntimeException("Fail to connect to camera service");
			}
			// ShadowCamera.open(0) builds the camera; the same object is kept in last and
			// returned.
			return last = ShadowCamera.open(0);
		}

		@Implementation
		protected void takePicture(Camera.ShutterCallback s, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
			// The JPEG callback runs at once with data, which may be null or not a picture, so a
			// whole shot finishes inside this call.
			jpeg.onPictureTaken(data, last);
		}
	}

	@Before
	public void setUp() throws Exception {
		TestSupport.resetConfigs();
		Cam.broken = false;
		Cam.data = TestSupport.jpeg(640, 480);
	}

	private CameraActivity camera(Intent intent) {
		return Robolectric.buildActivity(CameraActivity.class, intent).setup().get();
	}

	/** 画面に面が来て、その大きさが w x h になる */
	private void surface(CameraActivity a, boolean create, int w, int h) {
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((CameraView) a.findViewById(R.id.preview))
				.getFakeSurfaceHolder();
		for (SurfaceHolder.Callback c : holder.getCallbacks()) {
			if (create) {
				c.surfaceCreated(holder);
			}
			// surfaceChanged is always sent, so a later call with create false only resizes the
			// surface.
			c.surfaceChanged(holder, 0, w, h);
		}
	}

	/** 計測画面が開くカメラ画面で、画面に触れて撮る */
	private CameraActivity snap(MeasureActivity m) {
		Intent i = shadowOf(m).getNextStartedActivity();
		assertEquals(CameraActivity.class.getName(), i.getComponent().getClassName());
		CameraActivity a = camera(i);
		surface(a, true, 480, 320);
		assertTrue(shadowOf(Cam.last).isPreviewing());
		// A touch at (9, 9) must request autofocus. Reporting success is then expected to take the
		// picture and finish the activity.
		a.findViewById(R.id.preview).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 9, 9, 0));
		assertTrue(shadowOf(Cam.last).hasRequestedAutoFocus());
		shadowOf(Cam.last).invokeAutoFocusCallback(true, Cam.last);
		assertTrue(a.isFinishing());
		// The camera activity's result code and intent are handed to the measuring screen here,
		// because the test delivers results itself.
		shadowOf(m).receiveResult(i, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
		return a;
	}

	private MeasureActivity measure(int flags) {
		return Robolectric.buildActivity(MeasureActivity.class, new Intent().putExtra("action_flags", flags))
				.setup().get();
	}

	/** 長さ・目標距離のカメラ撮影 → 計測画面に写真 */
	@Test
	public void snapReachesMeasuringScreen() {
		// Flags 1 and 3 are the ones the Length and Distance menus send from their camera rows.
		for (int flags : new int[] {1, 3}) {
			MeasureActivity m = measure(flags);
			CameraActivity a = snap(m);
			assertEquals(RESULT_OK, shadowOf(a).getResultCode());
			assertTrue(((ImageView) m.findViewById(R.id.measure_pict)).getDrawable() instanceof BitmapDrawable);
			assertFalse(m.isFinishing());
		}
	}

	/** 写真データなし → snap_fail で取消、写真でないデータ → get_picture_fail で計測画面を閉じる */
	@Test
	public void snapWithoutPicture() {
		// With no data, the camera activity cancels and shows snap_fail.
		Cam.data = null;
		assertEquals(RESULT_CANCELED, shadowOf(snap(measure(1))).getResultCode());
		assertEquals(string(R.string.snap_fail), ShadowToast.getTextOfLatestToast());

		// Bytes that are not a JPEG get past the camera activity. The measuring screen then fails
		// to decode them, shows get_picture_fail and closes.
		Cam.data = "no picture".getBytes();
		MeasureActivity m = measure(1);
		snap(m);
		assertEquals(string(R.string.get_picture_fail), ShadowToast.getTextOfLatestToast());
		assertTrue(m.isFinishing());
	}

	/** グリッドの表示切替と色はメニューから選び、設定に残る */
	@Test
	public void gridAndColourFromMenu() {
		CameraActivity a = camera(null);
		View grid = grid(a);
		assertEquals(View.VISIBLE, grid.getVisibility());
		shadowOf(a).clickMenuItem(R.id.menu_camera_grid);
		assertEquals(View.INVISIBLE, grid.getVisibility());
		// A new camera activity starts with the grid hidden, which shows that the toggle was saved
		// in the settings.
		assertEquals(View.INVISIBLE, grid(camera(null)).getVisibility());
		shadowOf(a).clickMenuItem(R.id.menu_camera_grid);
		assertEquals(View.VISIBLE, grid.getVisibility());

		shadowOf(a).clickMenuItem(R.id.menu_camera_color);
		// The palette cell at (5, 45) is expected to give red, stored under the color key and then
		// used to draw the grid.
		TestSupport.pickColor(5, 45);
		assertEquals(Color.RED, SettingConfigManager.get(a).getInt("color", 0));
		Bitmap b = Bitmap.createBitmap(9, 9, Bitmap.Config.ARGB_8888);
		grid.draw(new Canvas(b));
		assertEquals(Color.RED, b.getPixel(0, 5));
	}

	private View grid(CameraActivity a) {
		return ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(1);
	}

	/** 開けないカメラ → エラーダイアログ、OK で閉じる */
	@Test
	public void cameraThatCannotOpen() {
		Cam.broken = true;
		CameraActivity a = camera(null);
		surface(a, true, 480, 320);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(string(R.string.dialog_camera_error_message), shadowOf(d).getMessage());
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Lets posted main-thread work run before checking that the activity is finishing.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(a.isFinishing());
	}

	/** 大きすぎる面は縮め(800x600 → 666x500)、縦横比の合うもの、なければ高さの近いもの */
	@Test
	public void sizesChosenFromSupported() {
		CameraActivity a = camera(null);
		surface(a, true, 480, 320);
		Camera.Parameters p = Cam.last.getParameters();
		// 720x500 matches the shrunk height of 500 exactly but not the 4:3 shape, and 640x480 is
		// still expected, so shape is chosen before height.
		p.set("preview-size-values", "320x240,640x480,800x600,720x500");
		p.set("picture-size-values", "1920x1080,1280x720");
		// 800x600 shrinks to height 500: 800 * 500 / 600 = 666.67, truncated to 666. The expected
		// preview is 640x480, the 4:3 size that fits. Neither picture size is 4:3, so 1280x720 is
		// expected, because 720 is nearer to 500 than 1080 is.
		surface(a, false, 800, 600);
		assertEquals("640x480", Cam.last.getParameters().get("preview-size"));
		assertEquals("1280x720", Cam.last.getParameters().get("picture-size"));
		p.remove("picture-size-values");
		surface(a, false, 800, 600);
		// When no picture sizes are listed, the shrunk surface size itself is expected as the
		// picture size.
		assertEquals("666x500", Cam.last.getParameters().get("picture-size"));
	}

	private String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}
}
