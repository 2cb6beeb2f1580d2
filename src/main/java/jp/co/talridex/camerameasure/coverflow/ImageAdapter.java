/*
 * Adapter that turns each Ruler's thumbnail into an ImageView with a fading mirror image
 * underneath, for display in a Gallery. createReflectedImages must run, directly or through
 * setRulers, before getView is called, because getView only returns views from that prebuilt array
 * and the constructor builds none.
 */
package jp.co.talridex.camerameasure.coverflow;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import jp.co.talridex.camerameasure.setting.ruler.Ruler;

/**
 * 定規の画像を、下に映り込みを付けてCoverFlowに渡す
 */
public class ImageAdapter extends BaseAdapter {

	/** 画像と映り込みの間の隙間 */
	private static final int REFLECTION_GAP = 4;

	private Context context;

	private Ruler[] rulers;

	/**
	 * Prebuilt views, indexed like rulers; null until createReflectedImages runs.
	 */
	private ImageView[] images;

	public ImageAdapter(Context context, Ruler[] rulers) {
		this.context = context;
		this.rulers = rulers;
	}

	/** 定規リストを入れ替え、画像を作り直す */
	public void setRulers(Ruler[] rulers) {
		this.rulers = rulers;
		createReflectedImages();
	}

	/** 各定規の画像の下に、上下反転して薄れていく映り込みを付けた画像を作る */
	public void createReflectedImages() {
		images = new ImageView[rulers.length];
		for (int i = 0; i < rulers.length; i++) {
			Bitmap original = rulers[i].getThumbnail();
			int width = original.getWidth();
			int height = original.getHeight();

			Matrix matrix = new Matrix();
			matrix.preScale(1, -1);
			// Flipped copy of the lower half only: for a thumbnail 100 pixels tall, rows 50 to 99
			// are mirrored into a strip 50 pixels high.
			Bitmap reflection = Bitmap.createBitmap(original, 0, height / 2, width, height / 2, matrix, false);

			// Room for the original, the gap and the half-height reflection: 100 + 4 + 50 = 154
			// pixels high.
			Bitmap withReflection = Bitmap.createBitmap(width, height + REFLECTION_GAP + height / 2,
					Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(withReflection);
			canvas.drawBitmap(original, 0, 0, null);
			canvas.drawBitmap(reflection, 0, height + REFLECTION_GAP, null);

			Paint paint = new Paint();
			paint.setShader(new LinearGradient(0, height, 0, withReflection.getHeight(), 0x70ffffff, 0x00ffffff,
					Shader.TileMode.CLAMP));
			// DST_IN scales the pixels already drawn by the gradient's alpha, so the reflection
			// fades from partly opaque at its top to fully transparent at the bottom.
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
			canvas.drawRect(0, height, width, withReflection.getHeight(), paint);

			ImageView imageView = new ImageView(context);
			imageView.setImageBitmap(withReflection);
			imageView.setLayoutParams(new Gallery.LayoutParams(width, withReflection.getHeight()));
			images[i] = imageView;
		}
	}

	public int getCount() {
		return rulers.length;
	}

	public Object getItem(int position) {
		return rulers[position];
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * convertView is ignored, and the same prebuilt view is returned each time for a position.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		return images[position];
	}
}
