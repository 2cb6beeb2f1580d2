/*
 * Shared helpers for the Robolectric tests: they reset the settings singletons between tests, make
 * striped JPEG pictures in memory or on disk, and pick a colour in the open colour picker dialog.
 */
package jp.co.talridex.camerameasure;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.ViewGroup;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import org.robolectric.shadows.ShadowDialog;

import jp.co.talridex.camerameasure.setting.SettingConfigManager;
import jp.co.talridex.camerameasure.setting.ruler.RulerConfigManager;

/** テストの共通処理 */
public class TestSupport {

	/** 設定の singleton は前のテストの SharedPreferences を持つので、テストごとに捨てる */
	public static void resetConfigs() throws Exception {
		// Each manager keeps its object in a private static field named instance. Nulling it
		// through reflection drops the object tied to the previous test.
		for (Class<?> c : new Class<?>[] {SettingConfigManager.class, RulerConfigManager.class}) {
			Field f = c.getDeclaredField("instance");
			f.setAccessible(true);
			f.set(null, null);
		}
	}

	/** 縞模様の JPEG のバイト列 */
	public static byte[] jpeg(int width, int height) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);
		Paint paint = new Paint();
		paint.setColor(Color.BLUE);
		// Blue stripes 20 pixels wide start every 40 pixels on white, so the picture has detail;
		// for example, width 640 gives 16 stripes.
		for (int x = 0; x < width; x += 40) {
			canvas.drawRect(x, 0, x + 20, height, paint);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	/** 開いている ColorPickerDialog のパレットの (x, y) に触れて OK を押す */
	public static void pickColor(float x, float y) {
		ViewGroup content = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
		ViewGroup layout = (ViewGroup) content.getChildAt(0);
		// Child 0 of the dialog's layout is used as the palette and child 1 as the OK button. Only
		// ACTION_DOWN is sent to the palette.
		layout.getChildAt(0).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		layout.getChildAt(1).performClick();
	}

	/** JPEG をファイルに書く */
	public static File jpegFile(File dir, int width, int height) throws Exception {
		// The file name carries the size, so a file of the same size overwrites the old one, while
		// files of different sizes sit side by side in dir.
		File file = new File(dir, "picture" + width + "x" + height + ".jpg");
		FileOutputStream out = new FileOutputStream(file);
		out.write(jpeg(width, height));
		out.close();
		return file;
	}
}
