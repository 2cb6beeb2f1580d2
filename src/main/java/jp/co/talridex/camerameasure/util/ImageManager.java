/*
 * Inserts a bitmap into the shared MediaStore image collection, using a title and description
 * built from the current time in milliseconds, and turns any exception into a null result.
 */
package jp.co.talridex.camerameasure.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.provider.MediaStore;

/**
 * 画像をギャラリー(MediaStore)に保存する
 */
public class ImageManager {

	/**
	 * @return 保存先、失敗したらnull
	 */
	public static String addImageAsApplication(final Context context, final Bitmap bitmap) {
		String title = "CameraMeasure_" + System.currentTimeMillis();
		try {
			return MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, title, title);
		} catch (Exception e) {
			return null;
		}
	}
}
