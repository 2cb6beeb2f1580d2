/*
 * Draws four movable measuring lines over a view, vertical ones placed by barX or horizontal ones
 * by barY depending on axis, and lets the user drag one by touch. Color, ruler, unit, axis and
 * angle are read from settings once in the constructor; each setter stores its value and calls
 * invalidate so onDraw repaints. onDraw hands line drawing to drawLines, adds hand and lock icons
 * at the chosen bar's coordinate, then calls calculate. Touch events pick a bar through
 * setCatchingBar and move it through setLinePosition, and subclasses supply the drawing, the
 * calculation and the hit test.
 */
package jp.co.talridex.camerameasure.measure;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import jp.co.talridex.camerameasure.R;
import jp.co.talridex.camerameasure.setting.SettingConfig;
import jp.co.talridex.camerameasure.setting.SettingConfigManager;
import jp.co.talridex.camerameasure.setting.SettingConst.Axis;
import jp.co.talridex.camerameasure.setting.ruler.Ruler;
import jp.co.talridex.camerameasure.setting.ruler.RulerConfig;
import jp.co.talridex.camerameasure.setting.ruler.RulerConfigManager;

public abstract class MeasureOverlayView extends View {

	private SettingConfig settingConfig;

	private RulerConfig rulerConfig;

	// XY方向の初期の目盛り値
	float[] barX = {100, 200, 300, 400};
	float[] barY = {50, 100, 150, 200};
	/**
	 * One lock flag per bar, all false at start; onDraw draws a lock icon for each true entry.
	 */
	boolean[] lockList = new boolean[4];
	
	//手アイコンの取得
	Bitmap catchHand;
	
	private Matrix matrix;

	//計測軸（X/Y）
	int axis;
	//最近触った線
	int catchingBar;

	float angle;
	boolean isCatching;
	
	//ロックアイコンの取得
	Bitmap lockIcon;

	//線の描画
	Paint paint;

	//数字を隠すための塗りつぶし
	Paint verge;

	int unit;

	//使用するルーラ
	Ruler ruler;

	//計算結果の通知先
	CalculateListener calculateListener;

	//ロック番号を表示するかどうか
	boolean showLockNo;
	
	//キャプチャモードを区別するフラグ
	protected boolean captureMode = false;
	
	//キャプチャモードが実線の時trueとするフラグ
	protected boolean captureSolidLine = false;

	//コンストラクタ
	public MeasureOverlayView(Context context, CalculateListener calculateListener){
		super(context);
				
		//リスナーの登録
		this.calculateListener = calculateListener;

		settingConfig = SettingConfigManager.get(context);
		rulerConfig = RulerConfigManager.get(context);

		//View更新時に行う文字描画の設定
		this.paint = new Paint();
		paint.setTextSize(30);

		// paint must be created before this call because setColor writes into it.
		setColor(settingConfig.getInt("color", 0xffffffff));

		//OverlayViewで使用される線の設定
		paint.setStrokeWidth(2);

		//縁取り用の黒いPaint
		verge = new Paint();
		verge.setTextSize(30);
		verge.setColor(Color.BLACK);

		//アイコンのサイズを変更するためのMatrix
		this.matrix = new Matrix();
		// Shrinks both icons to 75% in each direction, e.g. a 40x40 bitmap becomes 30x30.
		matrix.postScale(0.75f, 0.75f);

		//手アイコンとロックアイコンのBitmapを生成
		this.catchHand = BitmapFactory.decodeResource(context.getResources(), R.drawable.hand);
		this.lockIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.lock_icon);
		// The scaled copy replaces the decoded bitmap; the filter flag smooths the downscale.
		this.catchHand = Bitmap.createBitmap(catchHand, 0, 0, catchHand.getWidth(), catchHand.getHeight(), matrix, true);
		this.lockIcon = Bitmap.createBitmap(lockIcon, 0, 0, lockIcon.getWidth(), lockIcon.getHeight(), matrix, true);

		setRuler(settingConfig.getString("ruler", "A4(Long)"));
		// Unit and axis are stored as strings, so a non-numeric stored value throws
		// NumberFormatException and aborts construction.
		setunit(Integer.parseInt(settingConfig.getString("unit", "0")));
		// setAxis also replaces the bar array for that axis with its default positions.
		setAxis(Integer.parseInt(settingConfig.getString("axis", "0")));
		setAngle(settingConfig.getFloat("angle", 26.5f));
	}

	//onDraw メソッドをオーバーライド
	//invalidate()などでシステムから呼び出され、もらったCanvasに描画する
	@Override
	protected void onDraw(Canvas canvas){
		super.onDraw(canvas);
		//キャンバスをもらったら透明で塗っちゃう
		canvas.drawColor(Color.TRANSPARENT);

		//線を描く
		drawLines(canvas);

		//Viewが触られていたら線の近くに手アイコンを描く。
		if(isCatching){
			// The hand sits on the caught bar at mid-height for X or mid-width for Y, shifted a
			// few pixels so it overlaps the line.
			switch (axis) {
			case Axis.X:
				canvas.drawBitmap(catchHand, barX[catchingBar]-12, this.getHeight()/2, null);
				break;
			case Axis.Y:
				canvas.drawBitmap(catchHand, this.getWidth()/2, barY[catchingBar]-15, null);
				break;
			default:
				break;
			}
		}
		// ロック状態を表示
		if(this.captureMode){
		// キャプチャ時はロック状態を表示しない
		}else{
			// Lock icons and the calculation are skipped in capture mode, so a captured image
			// shows only the lines.
			for(int j = 0 ; j < lockList.length; j ++){
				if(lockList[j]){
					switch (axis) {
					case Axis.X:
						canvas.drawBitmap(lockIcon, barX[j]-10, this.getHeight()/2, null);
						break;
					case Axis.Y:
						canvas.drawBitmap(lockIcon, this.getWidth()/2, barY[j]-10, null);
						break;
					default:
						break;
					}
				}
			}
			// キャプチャ時以外は計測結果を計算する
			calculate();
		}
	}

	//タッチイベント：掴んだ線を移動する。
	//常にtrueを返す。
	@Override
    public boolean onTouchEvent(MotionEvent event) {

        float x = event.getX();
        float y = event.getY();

        //最初に直線を掴んだかどうか判定
        if(isCatching){
	        switch (event.getAction()) {

	        // ACTION_DOWN falls through into ACTION_MOVE, so the bar jumps to the first touch
	        // point as well as following the finger.
	        case MotionEvent.ACTION_DOWN:

	        case MotionEvent.ACTION_MOVE:

	            setLinePosition(x, y);

	            break;

	        case MotionEvent.ACTION_UP:

	            // Releasing ends the drag; the next touch goes back to the hit test below.
	            isCatching = false;

	            break;
	        }
        }
        else{
        	//直線を掴んでいないが、直線の触れた位置が番号であらかじめ決められた距離以内にあるかどうか判定
        	this.catchingBar = setCatchingBar(x,y);
        }

        // Redraws after every event, even ones that changed nothing.
        invalidate(); //キャンバス書き換え

        return true;
	}

	//線の位置を設定するメソッド　タッチイベント中に呼ばれる
	void setLinePosition(float x,float y){
        // Only the coordinate for the current axis changes; an axis other than X or Y leaves both
        // arrays untouched.
        switch (axis) {
		case Axis.X:
			barX[catchingBar] = x;
			break;
		case Axis.Y:
			barY[catchingBar] = y;
			break;
		default:
			break;
		}
	}

	//線の色を設定するメソッド
	void setColor(int code){
		paint.setColor(code);
		invalidate();
	}

	//ルーラを設定するメソッド
	void setRuler(String ruler){
		this.ruler = rulerConfig.getRuler(getContext(), ruler);
		invalidate();
	}

	public boolean hasRulerThumbnail() {
	    return ruler.hasThumbnail(getContext());
	}

    public Bitmap getRulerThumbnail() {
        return this.ruler.getThumbnail();
    }

    public String getRulerName() {
        return this.ruler.getName();
    }

	//単位を設定
	void setunit(int unit){
		this.unit = unit;
		invalidate();
	}

	//x軸かy軸かの設定
	void setAxis(int axis){

		this.axis = axis;

		// Only the array for the new axis is reset; the other keeps its positions and lockList is
		// not cleared.
		switch (axis) {
		case Axis.X:
			//バーの初期位置をXにする
			barX = new float[]{100, 200, 300, 400};
			break;
		case Axis.Y:
			//バーの初期位置をYにする
			barY = new float[]{50, 100, 150, 200};
			break;
		default:
			break;
		}

		invalidate();
	}
	
	//角度を設定
	void setAngle(float angle){
		this.angle = angle;
		invalidate();
	}
	
	void setLock(int barNo, boolean isLocked) {
		// A barNo outside 0 to 3 throws ArrayIndexOutOfBoundsException.
		this.lockList[barNo] = isLocked;
		
		invalidate();
	}

	public void setShowLockNo(int visibility) {
		// Any value other than View.VISIBLE, including INVISIBLE and GONE, hides the numbers.
		this.showLockNo = (visibility == View.VISIBLE);
		invalidate();
	}

    public void set4Capture(boolean isSolidLine) {
        // Stays in capture mode until finish4Capture; meanwhile onDraw skips lock icons and the
        // calculation.
        this.captureMode = true;

        this.captureSolidLine = isSolidLine;

        invalidate();
    }

    public void finish4Capture() {
        this.captureMode = false;

        this.captureSolidLine = false;

        invalidate();
    }
	
	//線を表示する関数定義
	abstract void drawLines(Canvas c);
	//計算する関数定義
	abstract float calculate();
	//触れた位置から掴んだ線の番号を返す関数定義
	abstract int setCatchingBar(float x, float y);

}
