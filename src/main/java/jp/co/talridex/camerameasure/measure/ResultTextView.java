/*
 * A TextView that receives a measured length through the CalculateListener callback and shows it
 * as text. The length is taken to be in centimetres and is converted to the chosen unit only for
 * display. The result is rounded to one decimal place, and the unit suffix comes from the matching
 * SettingConst.Unit code.
 */
package jp.co.talridex.camerameasure.measure;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

import java.math.BigDecimal;
import java.math.RoundingMode;

import jp.co.talridex.camerameasure.setting.SettingConst;

public class ResultTextView extends TextView implements CalculateListener {
    public ResultTextView(Context context) {
        super(context);
    }

    public ResultTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ResultTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    //計算結果を表示するためのメソッド
    @Override
    public void setResult(float result, int unit) {
        // An infinite or NaN value cannot be formatted by BigDecimal, so it is only logged and the
        // text already on screen is left unchanged.
        if (Float.isInfinite(result) || Float.isNaN(result)) {
            Log.w(this.getClass().getName(), "calculated result was Infinite or NaN.");
        }
        else {
            String resultText = null;
            switch (unit) {
            case SettingConst.Unit.CM:
                // The float widens to a double and BigDecimal keeps its exact binary value, so
                // HALF_UP rounds that value; for example, 12.34 shows as "12.3cm".
                BigDecimal cm = new BigDecimal(result);
                resultText = cm.setScale(1, RoundingMode.HALF_UP) + "cm";
                break;
            case SettingConst.Unit.INCH:
                try {
                    // Dividing centimetres by 2.54 gives inches; for example, 12.7 becomes about
                    // 5.0 and shows as "5.0inch". If the quotient overflows to infinity, the
                    // constructor throws and resultText stays null.
                    BigDecimal inch = new BigDecimal(result/SettingConst.Unit.INCH_COEFFICIENT);
                    resultText = inch.setScale(1, RoundingMode.HALF_UP) + "inch";
                } catch (NumberFormatException nfe) {
                    //result value is very large or very small
                }
                break;
            case SettingConst.Unit.MM:
                try {
                    // Dividing by 0.1 multiplies by ten, so 1.23 cm becomes about 12.3 and shows
                    // as "12.3mm".
                    BigDecimal mm = new BigDecimal(result/SettingConst.Unit.MILI_COEFFICIENT);

                    resultText = mm.setScale(1, RoundingMode.HALF_UP) + "mm";
                } catch (NumberFormatException nfe) {
                    //result value is very large or very small
                }
                break;
            }
            setText(resultText);
        }
    }
}
