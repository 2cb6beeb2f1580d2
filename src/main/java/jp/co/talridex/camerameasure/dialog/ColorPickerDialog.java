/*
 * Dialog that shows a palette view above a confirm button. The palette is an inner class that
 * reads and writes the dialog's color field: touching a cell stores that cell's color and redraws
 * the swatch under the grid. The button reports the field to the listener and then dismisses the
 * dialog. Until a cell is touched, the reported color is initialColor.
 */
package jp.co.talridex.camerameasure.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import jp.co.talridex.camerameasure.R;

/**
 * 色選択ダイアログ。
 * パレットに触れた色が選択中の色になり、決定ボタンでリスナに渡して閉じる。
 */
public class ColorPickerDialog extends Dialog {

	/** 色選択の通知を受け取る */
	public interface OnColorChangedListener {
		void colorChanged(int color);
	}

	private OnColorChangedListener listener;

	private int color;

	public ColorPickerDialog(Context context, OnColorChangedListener listener, int initialColor) {
		super(context);
		this.listener = listener;
		this.color = initialColor;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.color_dialog_title);

		LinearLayout layout = new LinearLayout(getContext());
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(new PaletteView(getContext()), new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		Button positive = new Button(getContext());
		positive.setText(R.string.dialog_positive);
		positive.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only this button calls the listener; a dialog closed any other way reports
				// nothing.
				listener.colorChanged(color);
				dismiss();
			}
		});
		layout.addView(positive);
		setContentView(layout);
	}

	/**
	 * 色相を横に、明るさを縦に並べたパレットと、その下に選択中の色の見本を描く。
	 */
	private class PaletteView extends View {

		private static final int COLUMNS = 12;

		private static final int ROWS = 6;

		private static final int CELL = 20;

		private Paint paint = new Paint();

		PaletteView(Context context) {
			super(context);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// Fixed size: 12 × 20 = 240 wide, and six palette rows plus two cells for the swatch,
			// 8 × 20 = 160 high.
			setMeasuredDimension(COLUMNS * CELL, (ROWS + 2) * CELL);
		}

		/** パレット上の位置の色。最下段は白から黒への灰色。 */
		int colorAt(int column, int row) {
			// Bottom row: column 0 gives 255 (white), and column 11 gives 255 − 255·11/11 = 0
			// (black).
			if (row == ROWS - 1) {
				int v = 255 - 255 * column / (COLUMNS - 1);
				return Color.rgb(v, v, v);
			}
			// Hue advances 30 degrees per column. Rows 0 and 1 are pale, with saturation 0.4 and
			// 0.7; rows 2 to 4 are fully saturated, with brightness 1, 0.75 and 0.5.
			float hue = 360f * column / COLUMNS;
			float[] hsv;
			if (row < 2) {
				hsv = new float[] {hue, 0.4f + 0.3f * row, 1f};
			} else {
				hsv = new float[] {hue, 1f, 1f - 0.25f * (row - 2)};
			}
			return Color.HSVToColor(hsv);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			for (int row = 0; row < ROWS; row++) {
				for (int column = 0; column < COLUMNS; column++) {
					paint.setColor(colorAt(column, row));
					canvas.drawRect(column * CELL, row * CELL, (column + 1) * CELL, (row + 1) * CELL, paint);
				}
			}
			paint.setColor(color);
			// The swatch starts half a cell below the grid, at y = 130, and fills to the bottom
			// edge at 160.
			canvas.drawRect(0, ROWS * CELL + CELL / 2, COLUMNS * CELL, (ROWS + 2) * CELL, paint);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			int column = (int) (event.getX() / CELL);
			int row = (int) (event.getY() / CELL);
			// A touch outside the grid, including the swatch area, leaves the color unchanged.
			// Returning true keeps the move events arriving, so dragging across cells updates the
			// choice.
			if (0 <= column && column < COLUMNS && 0 <= row && row < ROWS) {
				color = colorAt(column, row);
				invalidate();
			}
			return true;
		}
	}
}
