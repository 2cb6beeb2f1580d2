/*
 * Calls Camera.Parameters.setExposureCompensation through reflection. The method is looked up once
 * when the class loads, so callers on platforms without it get null instead of an error.
 */
package jp.co.talridex.camerameasure.camera;

import android.hardware.Camera;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 露出設定Reflection Class
 */
public class ReflectExposure {
	
	static
	{
		initCompatibility();
	};

	/**
	 * Declared without an initializer, so the value set by the static block above is not
	 * overwritten when static initializers run in textual order.
	 */
	private static Method Parameters_setExposureCompensation;

	private static void initCompatibility() {
		try {
			Parameters_setExposureCompensation = Camera.Parameters.class.getMethod("setExposureCompensation",
					int.class);
		} catch (NoSuchMethodException nsme) {
			/* ignore */
		}
	}

	public static Camera.Parameters setExposureCompensation(Camera.Parameters parameters,
			int value) {
		Camera.Parameters parameter = null;
		try {
			// Yields null when the method was not found or access was denied, and otherwise the
			// invoke result cast to Parameters.
			parameter = Parameters_setExposureCompensation != null ? (Camera.Parameters) Parameters_setExposureCompensation
					.invoke(parameters, value) : null;
		} catch (InvocationTargetException ite) {
			// Unwraps the target's exception so that unchecked causes propagate unchanged and
			// checked ones are wrapped.
			Throwable cause = ite.getCause();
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
		return parameter;
	}
}
