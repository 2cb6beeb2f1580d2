/*
 * Holds the integer codes for measurement units and axes, plus helpers that turn each code into
 * its display text. The unit codes are the ones ResultTextView switches on when formatting a
 * length.
 */
package jp.co.talridex.camerameasure.setting;

public class SettingConst {
    public static class Unit {
        public static final int CM = 0;
        public static final int INCH = 1;

        public static final int MM = 2;

    	/**
    	 * Number of centimetres in one inch, used as a divisor to convert a centimetre value to
    	 * inches.
    	 */
    	public static float INCH_COEFFICIENT = 2.54f;

    	/**
    	 * Centimetres per millimetre, so dividing a centimetre value by it gives millimetres.
    	 */
    	public static float MILI_COEFFICIENT = 0.1f;

        /**
         * Returns the suffix for a unit code, or null for any code other than CM, INCH or MM.
         */
        public static String unitString(int unit) {
            String unitString = null;

            switch (unit) {
                case CM:
                    unitString = "cm";
                    break;
                case INCH:
                    unitString = "inch";
                    break;

                case MM:
                    unitString = "mm";
                    break;
            }

            return unitString;
        }

    }

    public static class Axis {
        public static final int X = 0;
        public static final int Y = 1;

        /**
         * Returns "X" or "Y" for the axis code, or null for any other value.
         */
        public static String axisString(int axis) {
            String axisString = null;

            switch (axis) {
                case X:
                    axisString = "X";
                    break;
                case Y:
                    axisString = "Y";
                    break;
            }

            return axisString;
        }
    }
}
