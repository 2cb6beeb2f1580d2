/*
 * Saves, loads, renames and deletes JPEG thumbnails in the app's private files directory, naming
 * each file by appending ".jpg" to the given base name. saveThumbnail compresses a bitmap and
 * passes the bytes to writeDataFile. getThumbnail reads them back through the byte-array
 * readDataFile and decodes them. Write failures show a toast, and read failures yield null.
 */
package jp.co.talridex.camerameasure.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

import jp.co.talridex.camerameasure.R;

public class FileUtil {

	private static final String JPG = ".jpg";

	public static boolean exist(final Context context, final String fileName) {
		File file = new File(context.getFilesDir(), fileName);
		return file.exists();
	}

	public static boolean existThumbnail(final Context context, final String fileName) {
		File file = new File(context.getFilesDir(), fileName + JPG);
		// Reports true only if the file also decodes, so a corrupt or empty file counts as absent;
		// the check reads and decodes the whole image.
		return file.exists() && FileUtil.getThumbnail(context, fileName) != null;
	}
	public static Bitmap getThumbnail(final Context context, final String fileName) {
		File file =  new File(context.getFilesDir(), fileName + JPG);
		// getName keeps only the last path segment (base "a" gives "a.jpg"), because openFileInput
		// accepts a bare name with no separators.
		byte[] data = FileUtil.readDataFile(context, file.getName());
		if (data != null) {
			return BitmapFactory.decodeByteArray(data, 0, data.length);
		}
		return null;
	}

	public static void saveThumbnail(final Context context, final String fileName, final Bitmap thumbnail) {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		try {
			// Quality 80 on the 0–100 JPEG scale; if compressing throws, the method returns before
			// writing, so any existing thumbnail is left intact.
			thumbnail.compress(Bitmap.CompressFormat.JPEG, 80, os);
		} catch (IllegalStateException e) {
			Toast.makeText(context, R.string.save_fail, Toast.LENGTH_SHORT).show();
			e.printStackTrace();
			return;
		}
		FileUtil.writeDataFile(context, fileName + JPG, os.toByteArray());
	}

	public static void renameThumbnail(final Context context, final String oldFileName, final String newFileName) {
		File file = new File(context.getFilesDir(), oldFileName + JPG);
		File dest = new File(context.getFilesDir(), newFileName + JPG);
		// The boolean result is ignored, so a missing source file changes nothing and reports no
		// error.
		file.renameTo(dest);
	}
	public static void deleteThumbnail(final Context context, final String fileName) {
		File file = new File(context.getFilesDir(), fileName + JPG);
		file.delete();
	}

	/**
	 * Unlike the private byte-array overload, this decodes with the platform default charset and
	 * rethrows any failure after closing the stream.
	 */
	public static String readDataFile(String name, Context context) throws Exception {

	    InputStream in = null;
	    try {
	        in = context.openFileInput(name);
	        // Reads in 100 KB chunks until read returns -1, so files of any size are read in full.
	        byte[] buffer = new byte[1024 * 100];
	        ByteArrayOutputStream out = new ByteArrayOutputStream();
	        int size;
	        while ((size = in.read(buffer)) != -1) out.write(buffer, 0, size);
	        in.close();
	        return new String(out.toByteArray());
	    } catch (Exception e) {
	        if (in != null) try { in.close(); } catch (Exception ignore) {}
	        throw e;
	    }
	}

	private static void writeDataFile(Context context, String name, byte[] data) {
	    OutputStream out = null;
	    try {
	        // MODE_PRIVATE replaces any existing file of the same name.
	        out = context.openFileOutput(name, Context.MODE_PRIVATE);
	        out.write(data, 0, data.length);
	        out.close();
	    } catch (Exception e) {
	        if (out != null) try { out.close(); } catch (Exception ignore) {}
	        Toast.makeText(context, R.string.save_fail, Toast.LENGTH_SHORT).show();
	        e.printStackTrace();
	    }
	}

	private static byte[] readDataFile(Context context, String name) {
	    InputStream in = null;
	    byte[] newBuffer;
	    try {
	        in = context.openFileInput(name);
	        byte[] buffer = new byte[1024 * 100];
	        ByteArrayOutputStream out = new ByteArrayOutputStream();
	        int size;
	        while ((size = in.read(buffer)) != -1) out.write(buffer, 0, size);
	        in.close();
	        newBuffer = out.toByteArray();
	    } catch (Exception e) {
	        if (in != null) try { in.close(); } catch (Exception ignore) {}
	        // Null marks a missing or unreadable file, which getThumbnail passes on as null.
	        newBuffer = null;
	    }
	    return newBuffer;
	}

}
