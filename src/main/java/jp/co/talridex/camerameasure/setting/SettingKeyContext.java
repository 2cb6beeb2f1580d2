/*
 * String keys under which each setting's value is stored and looked up.
 */
package jp.co.talridex.camerameasure.setting;

public class SettingKeyContext {
    public static final String COLOR = "color";
    public static final String UNIT = "unit";
    public static final String RULER = "ruler";
    public static final String AXIS = "axis";
    public static final String CAPTURE_ICON = "capture_icon";

    public static final String GRID = "grid";
    public static final String CAPTURE_SOLID_LINE = "capture_solid_line";
    public static final String ANGLE = "angle";
}
