package jp.co.talridex.camerameasure.measure;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import jp.co.talridex.camerameasure.setting.SettingConst;

/**
 * 長さ計測アプリの描画用{@link View}
 */
public class LengthOverlayView extends MeasureOverlayView {
	/**
	 * Rectangle for the thumbnail, rebuilt for each reference line on every draw; the thumbnail is
	 * scaled to one third of its size and anchored at the line.
	 */
	RectF dst;
	public LengthOverlayView(Context context,CalculateListener calcRsltListener) {
		super(context,calcRsltListener);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	@Override
	void drawLines(Canvas canvas) {
		if (axis == SettingConst.Axis.X) {
			for (int i = 0; i < 4; i++) {
				if (i < 2) {
					// In capture mode with captureSolidLine set, the reference lines and their
					// thumbnails are left out, but their number labels can still be drawn.
					if (captureSolidLine) {
						continue;
					}
					canvas.drawLine(barX[i], 0, barX[i], getHeight(), paint);
					dst = new RectF(barX[i], 0, barX[i] + ruler.getThumbnail().getWidth()/3, ruler.getThumbnail().getHeight()/3);
					canvas.drawBitmap(ruler.getThumbnail(), null, dst, null);
				} else {
					drawBrokenLine(canvas, barX[i], 0, barX[i], getHeight(), paint);
				}
				if(showLockNo && !captureMode) {
					// Each number is drawn twice, first offset by one pixel with the verge paint
					// and then with the line paint, so the label has an outline; the baseline sits
					// at the bottom edge of the view.
					canvas.drawText(String.valueOf(i+1),barX[i]-1,getHeight()+1,verge);
					canvas.drawText(String.valueOf(i+1),barX[i],getHeight(),paint);
				}
			}
		} else {
			for (int i = 0; i < 4; i++) {
				if (i < 2) {
					if (captureSolidLine) {
						continue;
					}
					canvas.drawLine(0, barY[i], getWidth(), barY[i], paint);
					dst = new RectF(0, barY[i], ruler.getThumbnail().getWidth()/3,barY[i] + ruler.getThumbnail().getHeight()/3);
					canvas.drawBitmap(ruler.getThumbnail(), null, dst, null);
				} else {
					drawBrokenLine(canvas, 0, barY[i], getWidth(), barY[i], paint);
				}
				if(showLockNo && !captureMode) {
					// Horizontal lines are labelled at the right edge, inset by the text size.
					canvas.drawText(String.valueOf(i+1),getWidth()-paint.getTextSize()-1,barY[i]+1,verge);
					canvas.drawText(String.valueOf(i+1),getWidth()-paint.getTextSize(),barY[i],paint);
				}
			}
		}
	}

	/**
	 * 始点から終点まで破線を描画する
	 */
	private void drawBrokenLine(Canvas canvas,float sx, float sy, float ex,float ey, Paint paint) {

		int linelength = 15; 									//長さ指定
		float ebx;
		float eby;

		double atan = Math.atan(Math.abs(ey - sy) / Math.abs(ex - sx));
		float lx,ly;

		// A zero run sets the step to exactly 0, so a vertical or horizontal line advances along
		// one axis only.
		if (Math.abs(ex - sx) == 0) {
			lx =0;
		} else {
			lx = (float)(linelength * Math.cos(atan));
		}

		if (Math.abs(ey - sy) == 0) {
			ly =0;
		} else {
			ly = (float)(linelength * Math.sin(atan));
		}

		// Draws a 15-pixel dash and then skips a 15-pixel gap, moving only toward larger x and y,
		// so the start must not be past the end. For example, a line from y=0 to 100 gets dashes
		// at 0-15, 30-45, 60-75 and 90-105, and the last one runs past the end point.
		while (true) {
			ebx = sx + lx;
			eby = sy + ly;
			canvas.drawLine(sx, sy, ebx, eby, paint);

			if (sx + lx <= ex && sy + ly <= ey) {
				sx = ebx + lx;
				sy = eby + ly;
			} else {
				break;
			}
		}
	}

	@Override
	int setCatchingBar(float x, float y) {
		switch(axis) {
		case SettingConst.Axis.X:
			for (int i = 0; i < 4; i++) {								//4つの線を調べループ
				// The first unlocked line within 20 pixels, in index order, wins; when none
				// matches, isCatching is left unchanged.
				if (Math.abs(x - barX[i]) < 20 && !lockList[i]) {		//x座標の距離が20以内でロックされていないなら
					isCatching = true;									//catchingをtrueに設定
					return i;											//番号を返す
				}
			}
			break;
		case SettingConst.Axis.Y:
			for (int i = 0; i < 4; i++) {								//4つの線を調べループ
				if (Math.abs(y - barY[i]) < 20 && !lockList[i]) {		//y座標の距離が20以内でロックされていないなら
					isCatching = true;									//catchingをtrueに設定
					return i;											//番号を返す
				}
			}
			break;
		}
		return -1; 														//いずれの線上でもなければ-1返す
	}

	@Override
	float calculate() {
		float lengthP2P = 0; 												//長さ計測用の変数
		float lengthP2P_2 = 0;

		switch (axis) {
		case SettingConst.Axis.X:
			lengthP2P = Math.abs(barX[0] - barX[1]);//基準線1と基準線2の間隔
			lengthP2P_2 = Math.abs(barX[2] - barX[3]);//計測線1と計測線2の間隔
			break;
		case SettingConst.Axis.Y:
			lengthP2P = Math.abs(barY[0] - barY[1]);//基準線1と基準線2の間隔
			lengthP2P_2 = Math.abs(barY[2] - barY[3]);//計測線1と計測線2の間隔
			break;
		}

		float length = ruler.getSize() * lengthP2P_2 / lengthP2P; //計測対象の長さ＝（基準にしたものの実際の長さ×計測線の間隔）÷基準線の間隔

		// Units other than inch and millimetre leave the length as computed.
		switch (ruler.getUnit()) {
		case SettingConst.Unit.INCH:
			length = length * SettingConst.Unit.INCH_COEFFICIENT;
			break;
		case SettingConst.Unit.MM:
			length = length * SettingConst.Unit.MILI_COEFFICIENT;
			break;
		}

		if(calculateListener != null) {
			calculateListener.setResult(length,unit);
		}

		return length;
	}
}
