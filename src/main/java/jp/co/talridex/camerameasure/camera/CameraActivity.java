/*
 * Hosts a full-screen camera preview with a grid overlay and hands the snapped image back to the
 * caller as an activity result. onCreate wires the preview view to two callbacks. One is a picture
 * callback that puts the captured bytes in the result under "bmp" and finishes. The other is an
 * open-failure listener that shows an error dialog whose button finishes. The grid's visibility
 * and colour live in the shared SettingConfig under "grid" and "color". The options menu writes
 * those keys and then asks the overlay to reread them, so a setting must be stored before the view
 * is refreshed.
 */
package jp.co.talridex.camerameasure.camera;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import jp.co.talridex.camerameasure.R;
import jp.co.talridex.camerameasure.dialog.ColorPickerDialog;
import jp.co.talridex.camerameasure.setting.SettingConfig;
import jp.co.talridex.camerameasure.setting.SettingConfigManager;

public class CameraActivity extends Activity {

	/**
	 * スナップ時のコールバック
	 */
	private Camera.PictureCallback mPictureListener = new Camera.PictureCallback() {
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			Intent intent = new Intent();
			// The extra is attached before the null check, but when data is null only the bare
			// RESULT_CANCELED is set, so the caller gets no intent in that case.
			intent.putExtra("bmp", data);
			if (data != null) {
				setResult(RESULT_OK, intent);
			} else {
				setResult(RESULT_CANCELED);
				Toast.makeText(getApplicationContext(), R.string.snap_fail, Toast.LENGTH_SHORT)
						.show();
				Log.i(getClass().getName(), "data is null");
			}
			// Finishes in both branches, so a single snap always ends the activity.
			finish();
		}
	};

	/**
	 * カメラが開けなかったときのコールバック
	 */
	private OnCameraFaileOpenListener mCameraFaileOpenListener = new OnCameraFaileOpenListener() {
		/**
		 * エラーダイアログ表示
		 */
		@Override
		public void showDialog() {
			new AlertDialog.Builder(CameraActivity.this)
					.setTitle(R.string.dialog_camera_error_title)
					.setMessage(R.string.dialog_camera_error_message)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setPositiveButton(
							R.string.dialog_positive,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									finish();
								}
							})
					.show();
		}
	};

	/**
	 * カメラが開けなかったときのCallbackのinterface
	 */
	static interface OnCameraFaileOpenListener {
		public void showDialog();
	}

	/**
	 * 設定のコンフィグ
	 */
	private SettingConfig settingConfig;

	/**
	 * グリッド表示
	 */
	private LatticeView latticeView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 状態バーを隠す
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// タイトルバーを隠す
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// プレビュー画面
		setContentView(R.layout.preview);

		// プレビュー表示
		CameraView cameraView = (CameraView) findViewById(R.id.preview);
		cameraView.setPictureCallback(mPictureListener);
		cameraView.setCameraNullListener(mCameraFaileOpenListener);

		// グリッド表示
		WindowManager wm = getWindowManager();
		Display disp = wm.getDefaultDisplay();
		// Sized from the default display, passing height before width as the constructor expects;
		// settingConfig is loaded below before setOverlayVisibility reads it.
		latticeView = new LatticeView(this.getApplicationContext(), disp.getHeight(),
				disp.getWidth());

		// 設定読み込み
		settingConfig = SettingConfigManager.get(getApplicationContext());

		// グリッド表示設定
		setOverlayVisibility();

		// グリッド追加
		addContentView(latticeView, new WindowManager.LayoutParams(WindowManager.LayoutParams.FILL_PARENT,
				WindowManager.LayoutParams.FILL_PARENT));
	}

	/**
	 * メニュー表示時
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = new MenuInflater(this);
		inflater.inflate(R.menu.menu_camera, menu);
		return true;
	}

	/**
	 * メニュー選択時
	 */
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		final int id = item.getItemId();
		switch (id) {
		// グリッド色変更
		case R.id.menu_camera_color:
			ColorPickerDialog mColorPickerDialog = new ColorPickerDialog(this,
					new ColorPickerDialog.OnColorChangedListener() {
						public void colorChanged(int color) {
							// 設定保存
							settingConfig.putInt("color", color);
							// setColor rereads "color" from the settings, so it only picks up the
							// new colour because putInt has already run.
							latticeView.setColor();
						}
					}, settingConfig.getInt("color", Color.BLACK));
			mColorPickerDialog.show();
			break;
			
		// グリッド表示/非表示
		case R.id.menu_camera_grid:
			// Flips the stored flag, treating a missing key as shown, then applies the new value
			// to the overlay.
			settingConfig.putBoolean("grid", !settingConfig.getBoolean("grid", true));
			setOverlayVisibility();
			break;
			
		default:
			break;
		}

		// Reports every item as handled, including ids this switch ignores.
		return true;
	}

	/**
	 * グリッド表示切替
	 */
	private void setOverlayVisibility() {
		if (settingConfig.getBoolean("grid", true)) {
			latticeView.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE hides the grid but keeps its place in the layout.
			latticeView.setVisibility(View.INVISIBLE);
		}
	}

	public void onClickMenu(View view) {
		openOptionsMenu();
	}

}
