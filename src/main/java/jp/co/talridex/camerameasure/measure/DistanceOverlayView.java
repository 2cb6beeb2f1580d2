/*
 * Measures how far away a ruler of known size is, from two bars the user lines up with its two
 * ends. The bars, axis, locks, paints, angle and listener come from MeasureOverlayView. This
 * subclass draws the bars, tests touches to grab one, and computes the distance, which it reports
 * to the listener.
 */
package jp.co.talridex.camerameasure.measure;

import android.content.Context;
import android.graphics.Canvas;

import jp.co.talridex.camerameasure.setting.SettingConst;

/**
 * 定規をオーバレイさせるViewクラス。
 * 距離の計測を行う。
 *
 */
public class DistanceOverlayView extends MeasureOverlayView {

	/**
	 * コンストラクタ
	 * @param context　コンテキスト
	 * @param calculateListener 計測結果のリスナ
	 */
	public DistanceOverlayView(Context context, CalculateListener calculateListener) {
		super(context, calculateListener);
	}

	/** {@inheritDoc} */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	/** {@inheritDoc} */
	@Override
	void drawLines(Canvas canvas) {
		// axis 0: 縦線, 1: 横線
		if (axis == SettingConst.Axis.X) {
			for (int i = 0; i < 2; i++) {
				canvas.drawLine(barX[i], 0, barX[i], getHeight(), paint);
				if (showLockNo && !captureMode) {
					// Drawing the number first in verge, one pixel off, then in paint gives it an
					// outline.
					canvas.drawText(String.valueOf(i + 1), barX[i] - 1, getHeight() + 1, verge);
					canvas.drawText(String.valueOf(i + 1), barX[i], getHeight(), paint);
				}
			}
		} else {
			for (int i = 0; i < 2; i++) {
				canvas.drawLine(0, barY[i], getWidth(), barY[i], paint);
				if (showLockNo && !captureMode) {
					canvas.drawText(String.valueOf(i + 1), getWidth() - paint.getTextSize() - 1, barY[i] + 1, verge);
					canvas.drawText(String.valueOf(i + 1), getWidth() - paint.getTextSize(), barY[i], paint);
				}
			}
		}
	}

	/** {@inheritDoc} */
	@Override
	int setCatchingBar(float x, float y) {
		switch (axis) {
		case SettingConst.Axis.Y:
			for (int i = 0; i < 2; i++) {
				// A touch within 20 px of an unlocked bar grabs it. Bar 0 is tested first and wins
				// when both are near; -1 means none was grabbed.
				if (Math.abs(y - barY[i]) < 20 && !lockList[i]) {
					isCatching = true;
					return i;
				}
			}
			break;
		case SettingConst.Axis.X:
			for (int i = 0; i < 2; i++) {
				if (Math.abs(x - barX[i]) < 20 && !lockList[i]) {
					isCatching = true;
					return i;
				}
			}
			break;

		}
		return -1;
	}

	/**
	 * 距離を求める。
	 *
	 * @return 距離
	 */
	@Override
	float calculate() {
		float lengthP2P = 0;

		switch (axis) {
		case SettingConst.Axis.X:
			lengthP2P = Math.abs(barX[0] - barX[1]);
			break;
		case SettingConst.Axis.Y:
			lengthP2P = Math.abs(barY[0] - barY[1]);
			break;
		}
		// The ruler spans lengthP2P pixels, so the full width covers size*width/lengthP2P; a
		// size-30 ruler with bars 300 px apart on a 1000 px view gives 100.
		float maxSight = ruler.getSize() * getWidth() / lengthP2P;
		switch (ruler.getUnit()) {
		case SettingConst.Unit.INCH:
			maxSight *= SettingConst.Unit.INCH_COEFFICIENT;
			break;
		case SettingConst.Unit.MM:
			maxSight *= SettingConst.Unit.MILI_COEFFICIENT;
			break;
		}

		// Half that width over tan(angle) is the distance; with 100 and angle 26.5 (tan about
		// 0.499) this is about 100.3.
		float length = (float) (maxSight / 2 / Math.tan(this.angle / 180 * Math.PI));
		if (calculateListener != null) {
			calculateListener.setResult(length, unit);
		}
		return length;
	}

}
