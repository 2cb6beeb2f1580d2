/*
 * Launches MainActivity under Robolectric, prints every shown non-empty text in the view tree, and
 * saves a drawing of the whole window as a PNG so the screen can be looked at. It asserts nothing.
 */
package jp.co.talridex.camerameasure;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * アプリの起動: MainActivity を起動し、画面の文字を表示して target/dashboard.png に保存する。
 * mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
		View root = activity.getWindow().getDecorView();
		print(root);
		// The bitmap takes the decor view's size, which exists only because visible() attached the
		// window.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/dashboard.png");
		FileOutputStream out = new FileOutputStream(png);
		// PNG is lossless, so the quality value 100 has no effect.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screen saved: " + png.getAbsolutePath());
	}

	private void print(View view) {
		// Hidden views and empty labels are skipped. The recursion is depth first, so texts print
		// in tree order.
		if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
