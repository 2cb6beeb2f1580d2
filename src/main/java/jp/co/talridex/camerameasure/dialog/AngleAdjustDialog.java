/*
 * Lets the user adjust a stored angle with a 0–60 seek bar, previewing each new value through the
 * listener while the bar moves. The bar position maps linearly to angles from 29.5 down to 23.5 in
 * 0.1 steps, and the label shows the position as an offset from the middle. Only the OK button
 * writes the angle to the settings and to the angle field. Every dismissal reports the angle field
 * to the listener, so closing any other way reverts the preview to the angle held before.
 */
package jp.co.talridex.camerameasure.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import jp.co.talridex.camerameasure.R;
import jp.co.talridex.camerameasure.setting.SettingConfig;
import jp.co.talridex.camerameasure.setting.SettingConfigManager;

/**
 * 角度調整ダイアログ
 *
 */
public class AngleAdjustDialog extends Dialog
		implements SeekBar.OnSeekBarChangeListener, DialogInterface.OnDismissListener, View.OnClickListener {

	/** 調整値0の時の角度 */
	private static final float MIN_ANGLE = 29.5f;

	/** 調整バー */
	private SeekBar adjust_bar;

	/** 角度 */
	private float angle;

	/** 調整数値 */
	private TextView adjust_tv;

	/** 決定ボタン */
	private Button positive_btn;

	/** キャンセルボタン */
	private Button negative_btn;

	// 設定クラス
	private SettingConfig settingConfig;

	/** 角度データリスナ */
	private OnAngleChangeListener angleChangeListener;

	/**
	 * コンストラクタ
	 * 
	 * @param context コンテキスト
	 * @param listener 角度データリスナ
	 */
	public AngleAdjustDialog(final Context context, final OnAngleChangeListener listener) {
		super(context);
		angleChangeListener = listener;
		settingConfig = SettingConfigManager.get(context);
		// With no saved value, 26.5 is used, which maps to bar position 30 and a displayed offset
		// of 0.
		angle = settingConfig.getFloat("angle", 26.5f);
		setOnDismissListener(this);
	}

	/**
	 * 画面生成時に実行されます。
	 */
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.angle_adjust_dialog);

		adjust_bar = (SeekBar) findViewById(R.id.dialog_angle_seekbar);
		adjust_tv  = (TextView) findViewById(R.id.dialog_angle_text);
		positive_btn = (Button)findViewById(R.id.dialog_angle_ok_btn);
		negative_btn = (Button)findViewById(R.id.dialog_angle_no_btn);

		// The change listener is attached before setProgress, so setting the start position can
		// already send that angle to the listener.
		adjust_bar.setOnSeekBarChangeListener(this);
		adjust_bar.setMax(60);
		adjust_bar.setProgress(convert2AdjustAngle(angle));
		positive_btn.setOnClickListener(this);
		negative_btn.setOnClickListener(this);

		setAdjustText(convert2AdjustAngle(angle));
	}

	/**
	 * 角度を調整値に変換します。
	 * 
	 * @param angle 角度
	 * @return 調整値
	 */
	private int convert2AdjustAngle(float angle) {
		// Example: 26.5 gives (26.5 - 29.5) / -0.1 = 30. Rounding absorbs float error such as
		// 29.99.
		return Math.round((angle - MIN_ANGLE) / -0.1f);
	}

	/**
	 * 調整値を角度に変換します。
	 * 
	 * @param adjust 調整値
	 * @return 角度
	 */
	private float convert2Angle(int adjust) {
		// Position 0 gives 29.5 and position 60 gives 23.5, so moving the bar right lowers the
		// angle.
		return (adjust * -0.1f) + MIN_ANGLE;
	}

	/**
	 * 調整数値を表示します。
	 * 
	 * @param adjustAngle 調整数値
	 */
	private void setAdjustText(int adjustAngle) {
		// Subtracting 30 turns positions 0–60 into offsets from -30 to +30 around the middle.
		adjust_tv.setText(String.valueOf(adjustAngle - 30));
	}

	/**
	 * ボタンをクリックした時に実行されます。
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_angle_ok_btn:
			// Only this branch changes the angle field, which onDismiss then reports.
			angle = convert2Angle(adjust_bar.getProgress());
			settingConfig.putFloat("angle", angle);
			break;

		default:
			break;
		}
		dismiss();
	}

	/**
	 * プログレスバー値変更
	 */
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		setAdjustText(progress);
		// This is only a preview. Nothing is saved until OK is pressed.
		angleChangeListener.onAngleChange(convert2Angle(progress));
	}

	/**
	 * プログレスバータッチ開始
	 */
	public void onStartTrackingTouch(SeekBar seekBar) {
		// 何もしない
	}

	/**
	 * プログレスバータッチ終了
	 */
	public void onStopTrackingTouch(SeekBar seekBar) {
		// 何もしない
	}

	/**
	 * ダイアログを閉じた時に実行されます。
	 */
	public void onDismiss(DialogInterface dialog) {
		// 角度データを渡す
		angleChangeListener.onAngleChange(angle);
	}


	/**
	 * 角度データの変更を通知する
	 */
	public interface OnAngleChangeListener {
		
		/**
		 * 角度データ適用時に実行されます。
		 * 
		 * @param angle 角度データ
		 */
		public void onAngleChange(float angle);

	}
}
