/*
 * Hosts the measuring screen. onCreate reads the launch flag bits to choose a distance or length
 * overlay and a camera or gallery source, wires the lock checkboxes, stacks the overlay into the
 * base layout and then requests a picture. onActivityResult scales the returned bitmap to the
 * screen width and crops it to the screen height before showing it. Menu actions change colour,
 * axis, unit, ruler and angle, store them in SettingConfig and pass them to the overlay. Saving
 * composes the image, the overlay, the result text and the ruler label onto one off-screen bitmap.
 */
package jp.co.talridex.camerameasure.measure;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import jp.co.talridex.camerameasure.R;
import jp.co.talridex.camerameasure.camera.CameraActivity;
import jp.co.talridex.camerameasure.coverflow.CoverFlowExample;
import jp.co.talridex.camerameasure.dialog.AngleAdjustDialog;
import jp.co.talridex.camerameasure.dialog.ColorPickerDialog;
import jp.co.talridex.camerameasure.setting.SettingConfig;
import jp.co.talridex.camerameasure.setting.SettingConfigManager;
import jp.co.talridex.camerameasure.util.BitmapUtil;
import jp.co.talridex.camerameasure.util.ImageManager;

/**
 * 画像を元に距離や長さを計測するActivity.<br>
 * {@link Activity}クラスを継承し、{@link CompoundButton.OnCheckedChangeListener}を実装する
 */
public class MeasureActivity extends Activity implements CompoundButton.OnCheckedChangeListener {
	/** カメラ起動時のリクエストコード */
	private static final int RQ_CODE_CAMERA	= 0;

	/** ギャラリー選択時のリクエストコード */
	private static final int RQ_CODE_GALLERY	= 1;

	/** ロック一覧の表示・非表示を制御するレイアウト */
	private LinearLayout lockLayoit;

	/**
	 * Each checkbox locks one overlay line, indices 0 to 3; lock_03 and lock_04 are only looked up
	 * in length mode and stay null in distance mode.
	 */
	private CheckBox lock_01;
	private CheckBox lock_02;
	private CheckBox lock_03;
	private CheckBox lock_04;

	/**　距離計測か長さ計測か判別するためのflag */
	private int behaviorFlag;

	/** 設定情報からのデータにアクセスための {@link SettingConfig} */
	private SettingConfig settingConfig;

	/** 計測対象の画像を描画する ImageView */
	private ImageView imageView = null;

	/** 計測済みの値を表示する ResultTextView */
	private ResultTextView resultTextView = null;

	/** 選択されている物差しのサムネイルを表示する ImageView */
	private ImageView rulerImage = null;

	/** 選択されている物差しの名前を表示する TextView */
	private TextView rulerName = null;

	/** 線などの書き込みを行う オーバレイ View */
	private MeasureOverlayView measureOverlayView = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.measure);						//レイアウトリソース指定

		// 設定情報からのデータにアクセスための SettingConfig を設定
		this.settingConfig = SettingConfigManager.get(getApplicationContext());

		this.imageView = (ImageView) findViewById(R.id.measure_pict);						//画像表示する部分
		// CENTER_CROP fills the view, so parts of a bitmap that does not match the view's
		// proportions are cut off.
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		this.rulerImage = (ImageView)findViewById(R.id.measure_ruler_image);
		this.rulerName = (TextView)findViewById(R.id.measure_ruler_name);
		this.resultTextView = (ResultTextView) findViewById(R.id.measure_result);
		this.resultTextView.setTextColor(settingConfig.getInt("color", 0xFFFFFFFF));

		Bundle bundle = getIntent().getExtras();
		// The flag is a bit set that is read by is4Distance and is4Camera; getExtras returns null
		// when the launching intent carried no extras.
		behaviorFlag = bundle.getInt(ActionFlags.EXTRA_KEY);				//距離計測 長さ計測分別するFlag

		lockLayoit = (LinearLayout)findViewById(R.id.measure_lock_list);
		lock_01 = (CheckBox)findViewById(R.id.measure_lock_btn01);
		lock_01.setVisibility(View.VISIBLE);
		lock_01.setOnCheckedChangeListener(this);
		lock_02 = (CheckBox)findViewById(R.id.measure_lock_btn02);
		lock_02.setVisibility(View.VISIBLE);
		lock_02.setOnCheckedChangeListener(this);

		// Distance mode shows only the first two lock buttons, and length mode shows all four.
		if (!is4Distance(behaviorFlag)) {
			lock_03 = (CheckBox)findViewById(R.id.measure_lock_btn03);
			lock_03.setVisibility(View.VISIBLE);
			lock_03.setOnCheckedChangeListener(this);
			lock_04 = (CheckBox)findViewById(R.id.measure_lock_btn04);
			lock_04.setVisibility(View.VISIBLE);
			lock_04.setOnCheckedChangeListener(this);
		}


		if(is4Distance(behaviorFlag)) {
			measureOverlayView = new DistanceOverlayView(getApplicationContext(), this.resultTextView);
		} else {
			measureOverlayView = new LengthOverlayView(getApplicationContext(), this.resultTextView);
		}
		RelativeLayout lay = (RelativeLayout)findViewById(R.id.baselayout);
		// Insertion at child index 1 places the overlay above the base layout's first child and
		// below any later children.
		lay.addView(measureOverlayView, 1);

		//画像取得
		getPcture();
	}

	@Override
	protected void onResume() {
		// レジューム時にレイアウトの色及びサイズを設定しなおす
		int color = this.settingConfig.getInt("color", 0xFFFFFFFF);
		// Colour and ruler are read again on every resume, so changes made on the ruler selection
		// screen, which is started from the menu, appear on return.
		this.measureOverlayView.setColor(color);
		this.resultTextView.setTextColor(color);

		// 選択されている物差しの情報をレイアウトにセットしなおす
		this.measureOverlayView.setRuler(settingConfig.getString("ruler", "A4(Long)"));
		// Exactly one of the thumbnail and the name is shown; save2MediaStore chooses which one to
		// capture by checking this visibility.
		if (this.measureOverlayView.hasRulerThumbnail()) {
			// 選択されている物差しにサムネイルが存在する場合
			this.rulerImage.setImageBitmap(this.measureOverlayView.getRulerThumbnail());
			this.rulerImage.setVisibility(View.VISIBLE);
			this.rulerName.setVisibility(View.INVISIBLE);
		} else {
			//選択されている物差しにサムネイルが存在しない場合
			this.rulerName.setText(this.measureOverlayView.getRulerName());
			this.rulerName.setTextColor(color);
			this.rulerName.setVisibility(View.VISIBLE);
			this.rulerImage.setVisibility(View.INVISIBLE);
		}
		super.onResume();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = new MenuInflater(this);
		inflater.inflate(R.menu.menu_measure, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Angle adjustment is offered only in distance mode.
		menu.findItem(R.id.menu_measure_adjust).setVisible(is4Distance(behaviorFlag));
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		int id = item.getItemId();
		switch (id) {
		case (R.id.menu_measure_reuptake):		// 再撮影
			getPcture();
			break;
		case (R.id.menu_measure_save):			// 判定結果の保存
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.dialog_save_title)
			.setMessage(R.string.dialog_save_message)
			.setPositiveButton(R.string.dialog_positive, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					save2MediaStore();
				}
			})
			.setNegativeButton(R.string.dialog_negative, null)
			.show();
			break;
		case (R.id.menu_measure_color):
			ColorPickerDialog mColorPickerDialog = new ColorPickerDialog(this, new ColorPickerDialog.OnColorChangedListener() {
					@Override
					public void colorChanged(int color) {			//色選択したらこれが呼ばれる
						settingConfig.putInt("color",color);//色を共有領域にセット
						measureOverlayView.setColor(color);
						resultTextView.setTextColor(color);
						rulerName.setTextColor(color);
					}
				},this.settingConfig.getInt("color",0xFF000000));

				mColorPickerDialog.show();
			break;
		case (R.id.menu_measure_ruler):			// 物差し選択画面を起動
			Intent intent = new Intent(this, CoverFlowExample.class);
			startActivity(intent);
			break;
		case (R.id.menu_measure_axis):			// 水平線／垂直線の切り替え
				// The axis is stored as the string "0" or "1"; (axis + 1) % 2 toggles it, so 0
				// becomes 1 and 1 becomes 0.
				int axis = Integer.parseInt(this.settingConfig.getString("axis", "0"));
				axis = (axis + 1) % 2; 					//axiを切り替え
				this.settingConfig.putString("axis", String.valueOf(axis));			//axisを共有領域にセット
				this.measureOverlayView.setAxis(axis);						//View側にセット
			break;
		case (R.id.menu_measure_unit):			// 単位の切り替え
			new AlertDialog.Builder(this)
			.setTitle(R.string.menu_measure_unit)
			.setItems(R.array.unit_entries, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// The chosen index in unit_entries is stored as a string and is also passed to
					// the overlay as the unit.
					settingConfig.putString("unit", String.valueOf(which));
					measureOverlayView.setunit(which);
				}
			}).show();
			break;
		case (R.id.menu_measure_adjust):		// 水平調整モード
			AngleAdjustDialog adjustDialog = new AngleAdjustDialog(this,angleChangeListener);
			adjustDialog.setTitle(R.string.dialog_angle_ajust);
			adjustDialog.show();

			break;
		}
		// Every item is reported as handled, including ids that no case matches.
		return true;
	}

	/** 角度調整ダイアログで角度が変更された時に呼び出されるリスナ実装 */
	private AngleAdjustDialog.OnAngleChangeListener angleChangeListener = new AngleAdjustDialog.OnAngleChangeListener() {
		// 回転角度をオーバレイにセット
		public void onAngleChange(float angle) {
			measureOverlayView.setAngle(angle);
		}
	};

	/** 計測画面を合成した画像を保存する */
	private void save2MediaStore() {
		// A null path after the try block means the save failed and selects the failure toast.
		String filePath = null;
		try {
			int height;
			// The bitmap height is the larger of the image view's height and the height of the
			// header view that will be drawn: the ruler view when capture_icon is false, otherwise
			// the result text.
			if(!settingConfig.getBoolean("capture_icon", false)) {
				if (this.measureOverlayView.hasRulerThumbnail()) {
					height = this.rulerImage.getHeight();
				} else {
					height = this.rulerName.getHeight();
				}
			} else {
				height = resultTextView.getHeight();
			}
			height = Math.max(height, this.imageView.getHeight());
			//描きこみ用のCanvas
			Bitmap offBitmap = Bitmap.createBitmap(this.imageView.getWidth(), height, Bitmap.Config.ARGB_8888);
			Canvas offScreen = new Canvas(offBitmap);
			// 計測対象画像を描画するImageView の上に、Captureモードにして最終のオーバレイ描画を実施
			offScreen.drawBitmap(((BitmapDrawable)this.imageView.getDrawable()).getBitmap(),null, new Rect(0, 0, this.imageView.getWidth(), this.imageView.getHeight()),null);
			// Capture mode changes how the overlay draws itself; the finally block always calls
			// finish4Capture, so the on-screen drawing is restored even when composing fails.
			this.measureOverlayView.set4Capture(this.settingConfig.getBoolean("capture_solid_line", false));
			// The old cache is dropped so that getDrawingCache renders a fresh snapshot in capture
			// mode.
			this.measureOverlayView.destroyDrawingCache();
			this.measureOverlayView.setDrawingCacheEnabled(true);
			// ImageView は画面中央に配置されているため、上下に余白があるのでそれを調節しなければならない
			int disH = getWindowManager().getDefaultDisplay().getHeight();
			// For example, with a display height of 800 and an image view height of 480, the
			// overlay strip is cut from y=160 to y=640.
			Bitmap overlayMap =Bitmap.createBitmap(this.measureOverlayView.getDrawingCache(),0,disH/2-this.imageView.getHeight()/2,this.imageView.getWidth(),this.imageView.getHeight());

			offScreen.drawBitmap(overlayMap,null, new Rect(0, 0, this.imageView.getWidth(), this.imageView.getHeight()),null);
			this.resultTextView.destroyDrawingCache();
			this.resultTextView.setDrawingCacheEnabled(true);
			Bitmap resultMap = this.resultTextView.getDrawingCache();
			// The result text is drawn into the top-right corner at its own size.
			offScreen.drawBitmap(resultMap, null, new Rect(this.imageView.getWidth() - resultMap.getWidth(), 0, this.imageView.getWidth(), resultMap.getHeight()), null);
			if(!settingConfig.getBoolean("capture_icon", false)) {
				View rulerView;
				// Whichever ruler view is visible is drawn into the top-left corner.
				if (this.rulerName.getVisibility() == View.VISIBLE) {
					rulerView = this.rulerName;
				} else {
					rulerView = rulerImage;
				}
				rulerView.destroyDrawingCache();
				rulerView.setDrawingCacheEnabled(true);
				Bitmap rulerMap = rulerView.getDrawingCache();
				offScreen.drawBitmap(rulerMap, null, new Rect(0, 0, rulerMap.getWidth(), rulerMap.getHeight()), null);
			}
			//保存
			filePath = ImageManager.addImageAsApplication(this, offBitmap);
		}catch (NullPointerException e) {
			// A failure leaves filePath null, so the user sees the failure toast.
			Log.d(this.getClass().getName(), "Null Pointer Failed");
			e.printStackTrace();
		}catch (Exception e) {
			Log.d(this.getClass().getName(), "Other Exception Failed");
			e.printStackTrace();
		}finally {
			this.measureOverlayView.finish4Capture();
		}

		if(filePath != null){																		// 保存完了
			Toast.makeText(getApplicationContext(), R.string.save_success, Toast.LENGTH_SHORT).show();	//Toastで保存完了と出す
		} else {
			Toast.makeText(getApplicationContext(), R.string.save_fail, Toast.LENGTH_SHORT).show();
		}
	}

	/** カメラ or ギャラリーから画像を取得する */
	private void getPcture() {
		// Camera mode starts CameraActivity explicitly; the second setAction replaces the first,
		// so the intent's action is ACTION_IMAGE_CAPTURE.
		if (is4Camera(behaviorFlag)) {
			Intent intent = new Intent( this, CameraActivity.class );
			intent.setType( "image/*" );
			intent.setAction( android.content.Intent.ACTION_GET_CONTENT );
			intent.setAction( MediaStore.ACTION_IMAGE_CAPTURE );
			startActivityForResult( intent, RQ_CODE_CAMERA );
			Toast.makeText(getApplicationContext(), R.string.toast_getpicture_camera,Toast.LENGTH_LONG).show();
		} else {
			Intent intent = new Intent();
			intent.setType("image/*");
			// Gallery mode lets any app that handles ACTION_PICK for images return a content URI.
			intent.setAction(android.content.Intent.ACTION_PICK);
			startActivityForResult(intent, RQ_CODE_GALLERY );
			Toast.makeText(getApplicationContext(), R.string.toast_getpicture_gallery,Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Bitmap bmp = null;
		int disW;
		int disH;

		// A cancelled request or missing data finishes the activity, since there is no image to
		// measure.
		if( resultCode == RESULT_OK && data != null) {
			Uri uri;
			Bundle bundle;
			byte[] byteArray;

			disW = getWindowManager().getDefaultDisplay().getWidth();
			disH = getWindowManager().getDefaultDisplay().getHeight();

			switch( requestCode ) {
			case RQ_CODE_CAMERA:
				bundle = data.getExtras();
				if( bundle != null ) {
					// The camera result is read as encoded bytes stored under the "bmp" extra.
					byteArray = bundle.getByteArray( "bmp" );
					bmp = BitmapUtil.data2bmp(byteArray, disW, disH);
				}
				break;
			case RQ_CODE_GALLERY:
				uri = data.getData();
				bmp = BitmapUtil.uri2bmp(getApplicationContext(), uri, disW, disH);

				// Galleryから画像を取得した場合に縦長の画像だと回転させる必要がある
				if(bmp != null && bmp.getHeight() > bmp.getWidth()) {
					// Portrait gallery images are turned to landscape, so the width is always at
					// least the height before scaling.
					bmp = BitmapUtil.rotateBitmap90(bmp);
				}
				break;
			}

			// 取得したBitmapを画面の幅に合致するように拡大・縮小
			int h;
			if(bmp != null) {
				// The height keeps the aspect ratio at screen width; for example, a 1200×800
				// bitmap on a 480-wide screen gives 800 × 480 / 1200 = 320. The multiplication
				// runs before the integer division.
				h = bmp.getHeight() * disW / bmp.getWidth();
				bmp = BitmapUtil.resizeBitmap(bmp,disW,h);
			}

			// 取得したBitmapを画面上端・下端を切り捨て
			if(bmp != null) {
				// Cuts equally from the top and bottom; for example, a bitmap 900 high on an
				// 800-high screen gives newy = 50 and keeps rows 50 to 849. A bitmap shorter than
				// the screen gives newy 0, disH is clamped to its height, and no cut is made.
				int newy = bmp.getHeight() / 2 - disH/2;
				if( newy <= 0) {
					newy = 0;
				}

				if(disH >= bmp.getHeight()) {
					disH = bmp.getHeight();
				}

				if(newy != 0 || disH != bmp.getHeight()) {
					bmp = BitmapUtil.cutBitmap(bmp, 0, newy, bmp.getWidth(), disH);
				}
			}

			if(bmp != null) {
				this.imageView.setImageBitmap(bmp);
				if (is4Distance(behaviorFlag)) {
					Toast.makeText(getApplicationContext(), R.string.toast_howto_distance,Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(getApplicationContext(), R.string.toast_howto_length,Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(getApplicationContext(), R.string.get_picture_fail,Toast.LENGTH_SHORT).show();
				// No usable bitmap ends the activity after the failure toast.
				finish();
			}


		} else {
			finish();
		}
	}

	/** メニューを表示するイベントハンドラ */
	public void onClickMenu(View v) {
		openOptionsMenu();
	}

	/**
	 * Toggles the lock list and tells the overlay, with the same visibility value, whether to show
	 * line numbers.
	 */
	public void onClickLock(View v) {

		int visibility;
		if (lockLayoit.getVisibility() == View.GONE) {
			visibility = View.VISIBLE;
		} else {
			visibility = View.GONE;
		}
		lockLayoit.setVisibility(visibility);
		measureOverlayView.setShowLockNo(visibility);
	}

	/**
	 * 距離計測モード判定
	 * @param flag 本アプリの起動フラグ
	 * @return true 距離計測  falseなら長さ計測
	 */
	private boolean is4Distance(int flag) {
		// Returns true only when every bit of MEASURE_DISTANCE is set in the flag.
		return  (ActionFlags.MEASURE_DISTANCE == (flag & ActionFlags.MEASURE_DISTANCE));
	}

	/** カメラから画像を取得するか判定 */
	private boolean is4Camera(int flag) {
		return (ActionFlags.TAKE_PICTURE == (flag & ActionFlags.TAKE_PICTURE));
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		// Checkbox ids map to line indices 0 to 3, the same indices the overlay uses for lockList.
		switch (buttonView.getId()) {
		case R.id.measure_lock_btn01:
			this.measureOverlayView.setLock(0,isChecked);
			break;

		case R.id.measure_lock_btn02:
			this.measureOverlayView.setLock(1,isChecked);
			break;

		case R.id.measure_lock_btn03:
			this.measureOverlayView.setLock(2,isChecked);
			break;

		case R.id.measure_lock_btn04:
			this.measureOverlayView.setLock(3,isChecked);
			break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
}
