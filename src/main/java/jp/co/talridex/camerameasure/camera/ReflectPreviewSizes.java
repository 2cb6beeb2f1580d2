/*
 * Looks up Camera.Parameters.getSupportedPreviewSizes by reflection once, when the class is
 * initialised, and invokes it on request. If the lookup failed, the field stays null and the
 * getter returns null instead of throwing, so callers must handle a null list.
 */
package jp.co.talridex.camerameasure.camera;

import android.hardware.Camera;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

/**
 * 対応Previewサイズ取得Reflection Class
 */
public class ReflectPreviewSizes {

	static
	{
		initCompatibility();
	};

	/**
	 * Null when the method could not be found; only the static initialiser sets it.
	 */
	private static Method Parameters_getSupportedPreviewSizes;

	private static void initCompatibility() {
		try {
			Parameters_getSupportedPreviewSizes = Camera.Parameters.class.getMethod("getSupportedPreviewSizes");
		} catch (NoSuchMethodException nsme) {
			/* ignore */
		}
	}

	@SuppressWarnings("unchecked")
	public static List<Camera.Size> getSupportedPreviewSizes(Camera.Parameters parameters) {
		List<Camera.Size> sizes = null;
		try {
			sizes = Parameters_getSupportedPreviewSizes != null ? (List<Camera.Size>) Parameters_getSupportedPreviewSizes
					.invoke(parameters) : null;
		} catch (InvocationTargetException ite) {
			Throwable cause = ite.getCause();
			// An exception thrown inside the camera method is rethrown unwrapped, while a checked
			// one is wrapped in RuntimeException.
			if (cause instanceof RuntimeException)
				throw (RuntimeException) cause;
			else if (cause instanceof Error) {
				throw (Error) cause;
			} else {
				throw new RuntimeException(ite);
			}
		} catch (IllegalAccessException ie) {
			/* ignore */
		}
		return sizes;
	}
}
