/*
 * Static helpers for decoding, scaling, rotating and cropping bitmaps. The two decoders read the
 * image bounds first, choose a power-of-two sample size with sampleSize, and then decode again at
 * that reduced size.
 */
package jp.co.talridex.camerameasure.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;

import java.io.InputStream;

/**
 * Bitmapの読み込み・加工
 */
public class BitmapUtil {

	public static Bitmap res2bmp(final Context context, final int id) {
		return BitmapFactory.decodeResource(context.getResources(), id);
	}

	public static Bitmap resizeBitmap(final Bitmap bmp, final int width, final int height) {
		return Bitmap.createScaledBitmap(bmp, width, height, true);
	}

	/**
	 * Uriの画像を、幅・高さに必要な大きさまで間引いて読み込む。
	 * @return 読み込めなければnull
	 */
	public static Bitmap uri2bmp(final Context context, final Uri uri, final int width, final int height) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			// The stream is opened twice because the bounds pass consumes it; any failure, such as
			// a uri that cannot be opened, ends in null.
			InputStream in = context.getContentResolver().openInputStream(uri);
			BitmapFactory.decodeStream(in, null, options);
			in.close();
			options.inSampleSize = sampleSize(options, width, height);
			options.inJustDecodeBounds = false;
			in = context.getContentResolver().openInputStream(uri);
			Bitmap bmp = BitmapFactory.decodeStream(in, null, options);
			in.close();
			return bmp;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 画像データを、幅・高さに必要な大きさまで間引いて読み込む。
	 * @return 読み込めなければnull
	 */
	public static Bitmap data2bmp(final byte[] data, final int width, final int height) {
		if (data == null) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		options.inSampleSize = sampleSize(options, width, height);
		options.inJustDecodeBounds = false;
		// Unlike uri2bmp, nothing is caught here; BitmapFactory returns null when the data cannot
		// be decoded.
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}

	/** 幅・高さを下回らない最大の間引き率(2のべき乗) */
	private static int sampleSize(final BitmapFactory.Options options, final int width, final int height) {
		int size = 1;
		// Doubles the size while the next halving still meets both targets. For example, a
		// 3000×2000 image for 800×600 gives 2 (1500×1000) but not 4, because 750 falls below 800.
		while (options.outWidth / (size * 2) >= width && options.outHeight / (size * 2) >= height) {
			size *= 2;
		}
		return size;
	}

	public static Bitmap rotateBitmap90(final Bitmap bmp) {
		Matrix matrix = new Matrix();
		matrix.postRotate(90);
		// Rotates 90 degrees clockwise, swapping width and height, with filtering on.
		return Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
	}

	public static Bitmap cutBitmap(final Bitmap bmp, final int x, final int y, final int width, final int height) {
		// The region must lie inside bmp, or createBitmap throws.
		return Bitmap.createBitmap(bmp, x, y, width, height);
	}
}
