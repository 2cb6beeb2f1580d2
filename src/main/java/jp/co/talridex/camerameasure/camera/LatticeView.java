/*
 * Draws a square grid across the display size given at construction, with lines every LATTICE_SIZE
 * pixels in the colour stored under "color" in SettingConfig, or black if unset.
 */
package jp.co.talridex.camerameasure.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import jp.co.talridex.camerameasure.setting.SettingConfig;
import jp.co.talridex.camerameasure.setting.SettingConfigManager;

/**
 * グリッド描画
 */
public class LatticeView extends View {

	/**
	 * グリッド色
	 */
	private Paint paint;

	/**
	 * ディスプレイの幅
	 */
	private int displayWidth;

	/**
	 * ディスプレイの高さ
	 */
	private int displayHeight;

	/**
	 * 設定のコンフィグ
	 */
	private SettingConfig settingConfig;

	/**
	 * ラインのピクセルサイズ
	 */
	private static final float LATTICE_SIZE = 70;
	
	
	public LatticeView(Context context, int displayHeight, int displayWidth) {
		super(context);

		settingConfig = SettingConfigManager.get(context);

		// 線設定
		paint = new Paint();
		paint.setStrokeWidth(2);
		// Runs before the display size fields are set, which does no harm because drawing happens
		// later.
		setColor();

		this.displayHeight = displayHeight;
		this.displayWidth = displayWidth;
	}

	/**
	 * ドロー
	 */
	@Override
	protected void onDraw(Canvas canvas) {

		// 縦線
		for (float i = 0; displayWidth > i; i += LATTICE_SIZE) {
			// Lines start at x = 0 and stop before the width, so a 480-pixel width gives x = 0,
			// 70, ..., 420, which is seven vertical lines.
			canvas.drawLine(i, 0, i, displayHeight, paint);
		}

		// 横線
		for (float i = 0; displayHeight > i; i += LATTICE_SIZE) {
			canvas.drawLine(0, i, displayWidth, i, paint);
		}

	}

	/**
	 * Rereads the colour from the settings instead of taking it as an argument, and invalidate
	 * schedules a redraw with it.
	 */
	void setColor() {
		paint.setColor(settingConfig.getInt("color", Color.BLACK));
		invalidate();
	}

}
