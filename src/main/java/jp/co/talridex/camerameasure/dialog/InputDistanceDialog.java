/*
 * Dialog where the user types a distance, picks a ruler and cycles the unit. It keeps no result of
 * its own; every button press goes to the OnChlickListener given at construction, which decides
 * what to accept or close. Its views are looked up in onCreate, which Android runs on the first
 * show(), so setRuler and setRange work only after the dialog has been shown. The starting ruler
 * and unit come from the saved "ruler" and "unit" settings, and the owner pushes later changes
 * back through setRuler and setRange.
 */
package jp.co.talridex.camerameasure.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import jp.co.talridex.camerameasure.R;
import jp.co.talridex.camerameasure.setting.SettingConfig;
import jp.co.talridex.camerameasure.setting.SettingConfigManager;
import jp.co.talridex.camerameasure.setting.SettingConst;
import jp.co.talridex.camerameasure.setting.ruler.Ruler;
import jp.co.talridex.camerameasure.setting.ruler.RulerConfig;
import jp.co.talridex.camerameasure.setting.ruler.RulerConfigManager;

public class InputDistanceDialog extends Dialog implements View.OnClickListener {

	/**
	 * Receives all four button events; the dialog never dismisses itself, so this listener is
	 * responsible for closing it.
	 */
	private OnChlickListener chlickListener;
	private SettingConfig settingConfig;
	private RulerConfig rulerConfig;

	private TextView ruler_name_tv;
	private ImageView ruler_iv;
	private Button select_ruler_btn;
	private TextView range_tv;
	private EditText distance_et;
	private TextView unit_tv;
	private ImageButton change_unit_btn;
	private Button positive_btn, negative_btn;

	/**
	 * Ruler currently shown, replaced by setRuler and handed back with OK.
	 */
	private Ruler ruler;
	/**
	 * Unit index in the same form as the "unit" setting; the unit button cycles it through 0, 1
	 * and 2.
	 */
	private int unit = 0;

	public InputDistanceDialog(Context context, OnChlickListener chlickListener) {
		super(context);
		this.chlickListener = chlickListener;
	}

	/** {@inheritDoc} */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.input_distance_dialog);

		this.settingConfig = SettingConfigManager.get(getContext());
		this.rulerConfig = RulerConfigManager.get(getContext());

		ruler_name_tv = (TextView) findViewById(R.id.dialog_input_ruler_name);
		ruler_iv = (ImageView) findViewById(R.id.dialog_input_ruler_image);
		select_ruler_btn = (Button) findViewById(R.id.dialog_input_select_btn);
		range_tv = (TextView) findViewById(R.id.dialog_input_distance_range);
		distance_et = (EditText) findViewById(R.id.dialog_input_distance_distance);
		unit_tv = (TextView) findViewById(R.id.dialog_input_distance_unit);
		change_unit_btn = (ImageButton) findViewById(R.id.dialog_input_unit_change);
		positive_btn = (Button) findViewById(R.id.dialog_input_distance_ok_btn);
		negative_btn = (Button) findViewById(R.id.dialog_input_distance_no_btn);

		// Must run after the view lookups above, because setRuler writes into ruler_name_tv and
		// ruler_iv.
		setRuler(settingConfig.getString("ruler", "A4(Long)"));
		// The setting is stored as a string, so it is parsed here, with "0" when nothing is saved.
		unit = Integer.parseInt(settingConfig.getString("unit", "0"));
		unit_tv.setText(SettingConst.Unit.unitString(unit));

		select_ruler_btn.setOnClickListener(this);
		change_unit_btn.setOnClickListener(this);
		positive_btn.setOnClickListener(this);
		negative_btn.setOnClickListener(this);

	}

	/** {@inheritDoc} */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_input_select_btn:
			// ルーラー選択ボタンリスナ
			this.chlickListener.OnClickRequestChangeRuler();
			break;
		case R.id.dialog_input_unit_change:
			// 単位変換ボタンリスナ
			unit = (unit + 1) % 3;
			unit_tv.setText(SettingConst.Unit.unitString(unit));
			// Sends the ruler name so the owner can recompute the allowed range for the new unit
			// and call setRange.
			this.chlickListener.onChlikUnitChange(ruler.getName(), unit);
			break;

		case R.id.dialog_input_distance_ok_btn:
			// 確定ボタン
			float distance = 0;
			try {
				// Empty or non-numeric text leaves distance at 0, which is still sent to the
				// listener to accept or reject.
				distance = Float.parseFloat(String.valueOf(distance_et.getText()));
			} catch (NumberFormatException e) {
				// 数値でなければ0のまま
			}
			this.chlickListener.OnChlickPositive(this, distance, ruler, unit);

			break;
		case R.id.dialog_input_distance_no_btn:
			// キャンセルボタン
			this.chlickListener.OnClickNegative(this);
			break;

		default:
			break;
		}

	}

	/**
	 * ルーラーを変更する。
	 * @param rulerName　ルーラーの名前
	 */
	public void setRuler(String rulerName) {
		ruler = rulerConfig.getRuler(getContext(), rulerName);
		ruler_name_tv.setText(rulerName);
		ruler_iv.setImageBitmap(ruler.getThumbnail());
	}

	/**
	 * 距離の範囲を設定する。
	 * @param min 距離の最小値
	 * @param max 距離の最大値
	 */
	public void setRange(float min, float max) {
		// Floats are joined as text, so in the cm case min 31 and max 1203 show "31.0~1203.0cm". A
		// unit outside the three cases leaves range null.
		String range = null;
		switch (unit) {
		case SettingConst.Unit.CM:
			range = min + "~" + max + "cm";
			break;
		case SettingConst.Unit.INCH:
			range = min + "~" + max + "inch";
			break;
		case SettingConst.Unit.MM:
			range = min + "~" + max + "mm";
			break;
		default:
			break;
		}
		range_tv.setText(range);
	}

	public interface OnChlickListener {

		/**
		 * 距離設定(OK)が押されたときに呼び出されるメソッド。
		 * @param dialog このダイアログのインスタンス
		 * @param distance 設定された距離
		 * @param ruler 使用するルーラー
		 * @param unit 使用する距離の単位
		 */
		public void OnChlickPositive(Dialog dialog, float distance, Ruler ruler, int unit);

		/**
		 * 距離設定(NG)が押されたときに呼び出されるメソッド。
		 * @param dialog このダイアログのインスタンス
		 */
		public void OnClickNegative(Dialog dialog);

		/**
		 * ルーラー変更が押されたときに呼び出されるメソッド。
		 */
		public void OnClickRequestChangeRuler();

		/**
		 * 単位変更が押されたときに呼び出されるメソッド。
		 * @param rulerName 使用ルーラー名の名前
		 * @param unit 使用する単位
		 */
		public void onChlikUnitChange(String rulerName, int unit);

	}

}
