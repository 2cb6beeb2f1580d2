/*
 * Defines integer codes for measurement modes and actions, and the Intent extra key under which
 * such a code is passed.
 */
package jp.co.talridex.camerameasure.measure;

/**
 *計測モードを管理する。
 */
public class ActionFlags {

	public final static int FLAGS_LENGTH_PICTURE = 0;
	public final static int FLAGS_LENGTH_CAMERA = 1;
	public final static int FLAGS_DISTANCE_PICTURE = 2;
	public final static int FLAGS_DISTANCE_CAMERA_TARGET = 3;

	/**
	 * These action codes share values with the mode codes above, so the reader of a value must
	 * know which set it belongs to.
	 */
	public final static int TAKE_PICTURE = 1;
	public final static int MEASURE_DISTANCE = 2;

	/**
	 * Intentの追加するKey
	 */
	public final static String EXTRA_KEY = "action_flags";

}
