/*
 * Runs fixed-distance measuring. The user enters the distance to a subject and chooses a ruler,
 * and a FixedDistanceOverLay laid over the preview draws a guide sized for that ruler at that
 * distance. onCreate opens InputDistanceDialog, whose listener checks the distance with the
 * overlay's calculate and then stores distance, ruler and unit in the overlay, the settings and
 * the result text. Choosing a ruler goes to CoverFlowExample and comes back through
 * onActivityResult, which refreshes the dialog held in the dialog field. The overlay's unit may
 * change while the dialog is open, and it is restored from the settings each time the dialog
 * closes.
 */
package jp.co.talridex.camerameasure.measure;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import jp.co.talridex.camerameasure.R;
import jp.co.talridex.camerameasure.coverflow.CoverFlowExample;
import jp.co.talridex.camerameasure.dialog.AngleAdjustDialog;
import jp.co.talridex.camerameasure.dialog.ColorPickerDialog;
import jp.co.talridex.camerameasure.dialog.InputDistanceDialog;
import jp.co.talridex.camerameasure.setting.SettingConfig;
import jp.co.talridex.camerameasure.setting.SettingConfigManager;
import jp.co.talridex.camerameasure.setting.SettingConst;
import jp.co.talridex.camerameasure.setting.ruler.Ruler;

/**
 * 定点測定用のActivity
 */
public class FixedDistanceActivity extends Activity {

	/**
	 * Dialog built by the latest showEditDialog call; onActivityResult and the unit-change
	 * callback use it, so it must be created before either runs.
	 */
	private InputDistanceDialog dialog;

	private SettingConfig settingConfig;


	private ResultTextView resultTextView = null;

	/** 定点測定用定規 */
	private FixedDistanceOverLay fixedDistanceOverLay;

	/** 定規を選択用のIntent用のリクエストコード */
	private static final int RQ_CODE_RULER = 0;

	/**
	 * Display width in pixels, passed to getMaxDistanse in place of the overlay's own width.
	 */
	private float width;

	/** 距離設定ダイアログのリスナ */
	private InputDistanceDialog.OnChlickListener onChlickListener = new InputDistanceDialog.OnChlickListener() {

		@Override
		public void OnChlickPositive(Dialog dialog, float distance, Ruler ruler, int unit) {
			// calculate returns -1 when the ruler would be under 25 px or wider than the view at
			// this distance, and this includes the 0 sent for unreadable input, so only a positive
			// result is accepted.
			if (0 < fixedDistanceOverLay.calculate(distance, ruler.getSize(), ruler.getUnit())) {
				fixedDistanceOverLay.setDistance(distance);
				fixedDistanceOverLay.setRuler(ruler.getName());
				settingConfig.putString("ruler", ruler.getName());
				// The unit is saved before dismiss because the dismiss listener restores the
				// overlay unit from this setting, so the new unit survives.
				settingConfig.putString("unit", String.valueOf(unit));
				// The distance is multiplied by the coefficient for inch or mm and by 1 for any
				// other unit.
				resultTextView.setResult(distance * (unit == SettingConst.Unit.INCH ? SettingConst.Unit.INCH_COEFFICIENT
						: unit == SettingConst.Unit.MM ? SettingConst.Unit.MILI_COEFFICIENT : 1), unit);
				dialog.dismiss();
				String howtoFixedText = String.format(getResources().getString(R.string.toast_howto_fixes), distance
						+ SettingConst.Unit.unitString(unit));
				Toast.makeText(getApplicationContext(), howtoFixedText, Toast.LENGTH_LONG).show();
			} else {
				// The input dialog stays open behind the error, so the user can correct the value.
				new AlertDialog.Builder(dialog.getContext())
						.setTitle(R.string.dialog_error_title)
						.setMessage(R.string.dialog_error_distance)
						.setPositiveButton(R.string.dialog_positive, null).show();
			}

		}

		@Override
		public void OnClickRequestChangeRuler() {
			Intent intent = new Intent(getApplicationContext(), CoverFlowExample.class);
			intent.putExtra("notConservation", true);
			startActivityForResult(intent, RQ_CODE_RULER);
		}

		@Override
		public void onChlikUnitChange(String rulerName, int unit) {
			// Only the overlay's unit changes and nothing is saved, so a cancel reverts it through
			// the dismiss listener. Here dialog is the activity field, because this callback has
			// no dialog parameter.
			fixedDistanceOverLay.setunit(unit);
			dialog.setRange(fixedDistanceOverLay.getMinDistance(rulerName),
					fixedDistanceOverLay.getMaxDistanse(rulerName, width));

		}

		@Override
		public void OnClickNegative(Dialog dialog) {
			dialog.dismiss();
			// 距離が未設定なら終了する
			if (0 < fixedDistanceOverLay.getDiatance()) {

			} else {
				// Reached only when no distance has ever been accepted, which leaves nothing to
				// measure with.
				finish();
			}

		}
	};

	private AngleAdjustDialog.OnAngleChangeListener angleChangeListener = new AngleAdjustDialog.OnAngleChangeListener() {

		@Override
		public void onAngleChange(float angle) {
			fixedDistanceOverLay.setAngle(angle);
		}
	};

	/** {@inheritDoc} */
	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		settingConfig = SettingConfigManager.get(getApplicationContext());
		setContentView(R.layout.preview);
		resultTextView = (ResultTextView) findViewById(R.id.measure_result);
		resultTextView.setTextColor(settingConfig.getInt("color", 0xFFFFFFFF));
		fixedDistanceOverLay = new FixedDistanceOverLay(getApplicationContext());

		addContentView(fixedDistanceOverLay, new WindowManager.LayoutParams(WindowManager.LayoutParams.FILL_PARENT,
				WindowManager.LayoutParams.FILL_PARENT));

		width = getWindow().getWindowManager().getDefaultDisplay().getWidth();

		showEditDialog();

		Toast.makeText(getApplicationContext(), R.string.toast_input_distance, Toast.LENGTH_LONG).show();
	}

	/** {@inheritDoc} */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other outcome falls back to the saved ruler. Both branches refresh the dialog's
		// ruler and its range.
		if (resultCode == RESULT_OK && requestCode == RQ_CODE_RULER) {
			// 選択したルーラーの取得
			Bundle extras = data.getExtras();
			String rulerName = extras.getString("ruler_name");
			dialog.setRuler(rulerName);
			dialog.setRange(fixedDistanceOverLay.getMinDistance(rulerName), fixedDistanceOverLay.getMaxDistanse(
					rulerName, width));

		} else {
			// 選択していなければ、そのまま。
			String rulerName = settingConfig.getString("ruler", "A4(Long)");
			dialog.setRuler(rulerName);
			dialog.setRange(fixedDistanceOverLay.getMinDistance(rulerName), fixedDistanceOverLay.getMaxDistanse(
					rulerName, width));
		}
	}

	/** {@inheritDoc} */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = new MenuInflater(this);
		inflater.inflate(R.menu.menu_fixed_measure, menu);
		return true;
	}

	/** {@inheritDoc} */
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		int id = item.getItemId();
		switch (id) {
		case R.id.menu_fixed_measure_distance:
			showEditDialog();
			break;
		case R.id.menu_fixed_measure_color:
			ColorPickerDialog mColorPickerDialog = new ColorPickerDialog(this,
					new ColorPickerDialog.OnColorChangedListener() {

						@Override
						public void colorChanged(int color) {
							settingConfig.putInt("color", color);
							// The chosen color is saved and applied to both the guide and the
							// result text, so the two match.
							fixedDistanceOverLay.setColor(color);
							resultTextView.setTextColor(color);
						}
					}, settingConfig.getInt("color", Color.BLACK));
			mColorPickerDialog.show();
			break;
		case R.id.menu_fixed_measure_adjust:
			AngleAdjustDialog adjustDialog = new AngleAdjustDialog(this, angleChangeListener);
			adjustDialog.setTitle(R.string.dialog_angle_ajust);
			adjustDialog.show();
			break;
		}
		return true;
	}

	void showEditDialog() {
		dialog = new InputDistanceDialog(this, onChlickListener);
		dialog.setTitle(R.string.dialog_distance_title);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface d) {
				// キャンセル時は保存された単位に戻す
				fixedDistanceOverLay.setunit(Integer.parseInt(settingConfig.getString("unit", "0")));
				fixedDistanceOverLay.invalidate();
			}
		});
		// Until a distance has been accepted, Back cannot close the dialog, so the user has to
		// press OK or cancel.
		if (0 < fixedDistanceOverLay.getDiatance()) {
			dialog.setCancelable(true);
		} else {
			dialog.setCancelable(false);
		}
		String rulerName = settingConfig.getString("ruler", "A4(Long)");
		// setRange comes after show() because show() runs the dialog's onCreate, which looks up
		// the range view.
		dialog.show();
		dialog.setRange(fixedDistanceOverLay.getMinDistance(rulerName), fixedDistanceOverLay.getMaxDistanse(rulerName,
				width));
	}

	public void onClickMenu(View v) {
		this.openOptionsMenu();
	}
}
