/*
 * Draws a cross at the centre of the screen whose arms are as long as the chosen ruler would look
 * at the entered distance. The user moves until the real ruler matches the cross. calculate turns
 * the distance, the ruler size and the camera angle into that pixel length. getMinDistance and
 * getMaxDistanse reverse it to find the distances at which the ruler fills the full width or
 * shrinks to 25 px. Ruler, unit, color and angle are read from settings here and later set by
 * FixedDistanceActivity.
 */
package jp.co.talridex.camerameasure.measure;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.View;

import jp.co.talridex.camerameasure.setting.SettingConfig;
import jp.co.talridex.camerameasure.setting.SettingConfigManager;
import jp.co.talridex.camerameasure.setting.SettingConst;
import jp.co.talridex.camerameasure.setting.ruler.Ruler;
import jp.co.talridex.camerameasure.setting.ruler.RulerConfig;
import jp.co.talridex.camerameasure.setting.ruler.RulerConfigManager;

/**
 * 定点測定用の定規
 *
 */
public class FixedDistanceOverLay extends View {

	private Paint paint;

	private Paint verge;

	private RulerConfig rulerConfig;

	private SettingConfig settingConfig;

	private Ruler ruler;

	/**
	 * Entered distance; while it is 0, calculate returns -1 and no cross is drawn.
	 */
	private float distance;

	private float angle;

	/**
	 * Unit that distance is in; changing it through setunit does not trigger a redraw.
	 */
	private int unit;

	private Matrix matrix;

	/**
	 * コンストラクタ
	 * @param context コンテキスト
	 */
	public FixedDistanceOverLay(Context context) {
		super(context);
		settingConfig = SettingConfigManager.get(context);
		rulerConfig = RulerConfigManager.get(context);
		paint = new Paint();
		paint.setTextSize(30);
		setColor(settingConfig.getInt("color", 0xFFFFFFFF));
		paint.setStrokeWidth(2);

		verge = new Paint();
		verge.setTextSize(30);
		verge.setColor(Color.BLACK);

		matrix = new Matrix();
		// Ruler thumbnails are drawn at three-quarter size from the top-left corner.
		matrix.postScale(0.75f, 0.75f);

		setRuler(settingConfig.getString("ruler", "A4(Long)"));
		setunit(Integer.parseInt(settingConfig.getString("unit", "0")));

		setAngle(settingConfig.getFloat("angle", 26.5f));

	}

	/** {@inheritDoc} */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawColor(Color.TRANSPARENT);
		// Without a thumbnail, the ruler name is drawn as outlined text, first in black one pixel
		// off and then in the chosen color.
		if (ruler.hasThumbnail(getContext())) {
			canvas.drawBitmap(ruler.getThumbnail(), matrix, null);
		} else {
			canvas.drawText(ruler.getName(), 0 - 1, 30 + 1, verge);
			canvas.drawText(ruler.getName(), 0, 30, paint);

		}

		float lookSize = calculate(distance, ruler.getSize(), ruler.getUnit());
		// The cross has a horizontal and a vertical line, each lookSize long, with end ticks
		// lookSize/15 long.
		if (0 < lookSize) {
			int centerX = getWidth() / 2;
			int centerY = getHeight() / 2;
			canvas.drawLine(centerX - lookSize / 2, centerY, lookSize / 2 + centerX, centerY, paint);
			canvas.drawLine(centerX - lookSize / 2, centerY - lookSize / 30, centerX - lookSize / 2, lookSize / 30
					+ centerY, paint);
			canvas.drawLine(lookSize / 2 + centerX, centerY - lookSize / 30, lookSize / 2 + centerX, lookSize / 30
					+ centerY, paint);

			canvas.drawLine(centerX, centerY - lookSize / 2, centerX, lookSize / 2 + centerY, paint);

			canvas.drawLine(centerX - lookSize / 30, centerY - lookSize / 2, lookSize / 30 + centerX, centerY - lookSize
					/ 2, paint);
			canvas.drawLine(centerX - lookSize / 30, lookSize / 2 + centerY, lookSize / 30 + centerX, lookSize / 2
					+ centerY, paint);
		}

	}

	/**
	 * 画面上でのルーラーの長さを計算する。
	 * @param distance 距離
	 * @param rulerSize ルーラーの大きさ
	 * @param rulerUnit ルーラーの単位
	 * @return 画面上の長さ。表示できる範囲外なら-1
	 */
	float calculate(float distance, float rulerSize, int rulerUnit) {
		// Twice the distance times tan(angle) is the field width seen at that distance; distance
		// 100 with angle 26.5 (tan about 0.499) gives about 99.7.
		float length = (float) (2 * distance * Math.tan(this.angle / 180 * Math.PI));
		switch (unit) {
		case SettingConst.Unit.INCH:
			length *= SettingConst.Unit.INCH_COEFFICIENT;
			break;
		case SettingConst.Unit.MM:
			length *= SettingConst.Unit.MILI_COEFFICIENT;
			break;
		}

		// The screen width is scaled by the ruler's share of that field, so a size-30 ruler in a
		// 99.7 field on a 1000 px view covers about 301 px.
		float width = getWidth() * rulerSize / length;
		switch (rulerUnit) {
		case SettingConst.Unit.INCH:
			width = width * SettingConst.Unit.INCH_COEFFICIENT;
			break;
		case SettingConst.Unit.MM:
			width = width * SettingConst.Unit.MILI_COEFFICIENT;
			break;
		}
		// A zero distance gives an infinite width, and a view with width 0 gives 0; both fall
		// outside this range and return -1.
		if (25 <= width && width <= getWidth()) {
			return width;
		} else {
			return -1;
		}
	}

	/**
	 * 選択しているルーラーで指定できる最小の距離を返す。
	 * @param rulerName ルーラーの名前
	 * @return 最小の距離
	 */
	float getMinDistance(String rulerName) {
		Ruler ruler = rulerConfig.getRuler(getContext(), rulerName);
		float length = ruler.getSize();
		switch (ruler.getUnit()) {
		case SettingConst.Unit.INCH:
			length *= SettingConst.Unit.INCH_COEFFICIENT;
			break;
		case SettingConst.Unit.MM:
			length *= SettingConst.Unit.MILI_COEFFICIENT;
			break;
		}
		// Finds the distance at which the ruler spans the full field; with size 30 and angle 26.5,
		// 30/0.997 is about 30.08.
		float distance = (float) (length / (2 * Math.tan(this.angle / 180 * Math.PI)));
		switch (unit) {
		case SettingConst.Unit.INCH:
			distance /= SettingConst.Unit.INCH_COEFFICIENT;
			break;
		case SettingConst.Unit.MM:
			distance /= SettingConst.Unit.MILI_COEFFICIENT;
			break;
		}
		// Rounding up, 30.08 to 31, moves the ruler farther away, so at the smallest offered
		// distance the guide is no wider than the screen.
		return (float) Math.ceil(distance);
	}

	/**
	 * 選択しているルーラーで指定できる、最大の距離を返す。
	 * @param rulerName ルーラー名
	 * @param width 画面の幅
	 * @return 最大の距離
	 */
	float getMaxDistanse(String rulerName, float width) {
		Ruler ruler = rulerConfig.getRuler(getContext(), rulerName);
		// Size times width/25 is the field width when the ruler covers 25 px, the lower bound in
		// calculate; 30 × 1000 / 25 = 1200 gives a distance of about 1203.
		float length = ruler.getSize() * width / 25;
		switch (ruler.getUnit()) {
		case SettingConst.Unit.INCH:
			length *= SettingConst.Unit.INCH_COEFFICIENT;
			break;
		case SettingConst.Unit.MM:
			length *= SettingConst.Unit.MILI_COEFFICIENT;
			break;
		}
		float distance = (float) (length / (2 * Math.tan(this.angle / 180 * Math.PI)));
		switch (unit) {
		case SettingConst.Unit.INCH:
			distance /= SettingConst.Unit.INCH_COEFFICIENT;
			break;
		case SettingConst.Unit.MM:
			distance /= SettingConst.Unit.MILI_COEFFICIENT;
			break;
		}
		// Rounding down keeps the guide at 25 px or more at the largest offered distance.
		return (float) Math.floor(distance);
	}

	/**
	 * 選択された距離を設定する。
	 * @param distance 選択された距離
	 */
	void setDistance(float distance) {
		this.distance = distance;
		invalidate();
	}

	/**
	 * 定規の色を設定する。
	 * @param color 定規の色
	 */
	void setColor(int color) {
		paint.setColor(color);
		invalidate();
	}

	/**
	 * 定規を設定する。
	 * @param rulerName 定規の名前
	 */
	void setRuler(String rulerName) {
		this.ruler = rulerConfig.getRuler(getContext(), rulerName);
		invalidate();
	}

	/**
	 * 単位を設定する。
	 * @param unit　距離の単位
	 */
	void setunit(int unit) {
		// Unlike the other setters this does not invalidate, so callers must redraw themselves.
		this.unit = unit;
	}

	/**
	 * カメラの撮像角を設定する。
	 * @param angle カメラの撮像角
	 */
	void setAngle(float angle) {
		this.angle = angle;
		invalidate();
	}

	/**
	 * 選択されている距離を取得する。
	 * @return 選択されている距離
	 */
	float getDiatance() {
		return distance;
	}
}
