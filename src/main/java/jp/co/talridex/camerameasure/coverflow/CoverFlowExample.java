/*
 * Lets the user browse the stored rulers in a cover-flow carousel, add, edit and delete them, and
 * choose the ruler in use. The ruler list from RulerConfig feeds both the ImageAdapter and the
 * rulers array, and setRulers reloads it after every change so the two stay in step. Add and edit
 * go through EditRulerDialog, whose three listeners call back here. The icon-pick request starts a
 * gallery activity, and onActivityResult crops the chosen image and hands it to the dialog that is
 * still open. Tapping the already selected item either stores it as the "ruler" setting or returns
 * its name to the caller.
 */
package jp.co.talridex.camerameasure.coverflow;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import jp.co.talridex.camerameasure.R;
import jp.co.talridex.camerameasure.dialog.EditRulerDialog;
import jp.co.talridex.camerameasure.setting.SettingConfig;
import jp.co.talridex.camerameasure.setting.SettingConfigManager;
import jp.co.talridex.camerameasure.setting.SettingConst;
import jp.co.talridex.camerameasure.setting.ruler.Ruler;
import jp.co.talridex.camerameasure.setting.ruler.RulerConfig;
import jp.co.talridex.camerameasure.setting.ruler.RulerConfigManager;
import jp.co.talridex.camerameasure.util.BitmapUtil;

/**
 * 定規追加・削除用画面
 * 
 */
public class CoverFlowExample extends Activity implements View.OnClickListener,
		CoverAdapterView.OnItemClickListener, CoverAdapterView.OnItemSelectedListener {

	/**
	 * Request code for the gallery pick; onActivityResult handles an image only when this code
	 * comes back together with RESULT_OK.
	 */
	private final int RQ_CODE_GALLERY = 0;// 画像選択画面遷移コード
	/**
	 * Holds a ruler's getNo() value, but edit, delete and setRulers also use it directly as an
	 * index into rulers.
	 */
	private int select_position = 0;// 選択中のアイテムポジション

	private SettingConfig settingConfig;// 設定クラス
	private RulerConfig rulerConfig;// 定規設定クラス

	private TextView name_tv;// 定規名
	private TextView size_tv;// 定規サイズ
	private Button add_btn;// 定規追加ボタン
	private Button alter_btn;// 定規編集ボタン
	private Button delete_btn;// 定規削除ボタン

	private Ruler[] rulers;// 定規リスト
	/**
	 * Always the most recently created dialog; onActivityResult passes the cropped icon to this
	 * instance.
	 */
	private EditRulerDialog editRulerDialog;

	private ImageAdapter coverImageAdapter;
	CoverFlow coverFlow;
	/**
	 * When true, picking a ruler returns its name as the activity result instead of writing the
	 * "ruler" setting.
	 */
	private boolean notConservation;

	/**
	 * 画面生成時に実行されます。
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.coverflow);

		notConservation = getIntent().getBooleanExtra("notConservation", false);

		add_btn = (Button) findViewById(R.id.ruler_add);
		alter_btn = (Button) findViewById(R.id.ruler_alter);
		delete_btn = (Button) findViewById(R.id.ruler_delete);
		add_btn.setOnClickListener(this);
		alter_btn.setOnClickListener(this);
		delete_btn.setOnClickListener(this);
		name_tv = (TextView) findViewById(R.id.rulername);
		size_tv = (TextView) findViewById(R.id.rulersize);

		// 設定クラス取得
		settingConfig = SettingConfigManager.get(getApplicationContext());
		// 設定クラス取得
		rulerConfig = RulerConfigManager.get(getApplicationContext());

		// 定規リスト取得
		rulers = rulerConfig.getRulerList(getApplicationContext());

		// 定規リストの個数描画
		coverImageAdapter = new ImageAdapter(this, rulers);
		// The reflected images are built before the adapter is attached to the cover flow further
		// down.
		coverImageAdapter.createReflectedImages();

		// 使用定規の情報設定
		String alterRuler = settingConfig.getString("ruler", "A4(Long)");
		// "A4(Long)" is the fallback name when no "ruler" setting is stored yet; the detail labels
		// and the initial selection come from this ruler.
		Ruler useRuler = rulerConfig.getRuler(getApplicationContext(),
				alterRuler);
		setDetailInformation(useRuler.getName(), useRuler.getSize(),
				useRuler.getUnit());
		select_position = useRuler.getNo();

		// ボタンの有効・無効
		setButtonEditEnable(select_position);
		// The add button depends only on the list length, so it is set once here and again after
		// each add or delete.
		setButtOnAddEnable();

		coverFlow = (CoverFlow) findViewById(R.id.coverflow);
		coverFlow.setAdapter(coverImageAdapter);
		coverFlow.setSpacing(-15);
		// setSelection runs after setAdapter so the carousel opens on the ruler in use.
		coverFlow.setSelection(select_position, true);
		coverFlow.setOnItemSelectedListener(this);
		coverFlow.setOnItemClickListener(this);
	}

	/**
	 * CoverFlowアイテムが選択された時に実行されます。
	 */
	public void onItemSelected(CoverAdapterView<?> parent, View view,
			int position, long id) {
		// The adapter position indexes rulers, but the stored value is the ruler's number; the
		// button state below uses the raw position.
		select_position = rulers[position].getNo();
		setDetailInformation(rulers[position].getName(),
				rulers[position].getSize(), rulers[position].getUnit());
		setButtonEditEnable(position);
	}

	/**
	 * CoverFlowアイテムが選択解除された時に実行されます。
	 */
	public void onNothingSelected(CoverAdapterView<?> parent) {
		// 何も処理しない
	}

	/**
	 * 定規の情報をタブに設定します。
	 * 
	 * @param name
	 *            定規名
	 * @param size
	 *            定規サイズ
	 * @param unit
	 *            単位
	 */
	private void setDetailInformation(String name, float size, int unit) {
		name_tv.setText(name);
		// The size is joined to its unit label as a float, so a size of 21 shows as "21.0"
		// followed by the unit string.
		String size_unit = size + SettingConst.Unit.unitString(unit);
		size_tv.setText(size_unit);
	}

	/**
	 * 選択アイテムによって定規編集ボタンの活性・非活性を設定します。
	 * 
	 * @param position
	 *            選択アイテム番号
	 */
	private void setButtonEditEnable(int position) {
		/*
		 * 初期定規(4つ)を選択した時は削除、変更ボタンを無効にする
		 */
		if (position < 4) {
			alter_btn.setEnabled(false);
			delete_btn.setEnabled(false);

		} else {
			alter_btn.setEnabled(true);
			delete_btn.setEnabled(true);
		}
	}

	/**
	 * 定規数によって追加ボタンを活性・非活性を設定します。
	 */
	private void setButtOnAddEnable() {
		// Caps the list at 30 rulers: with 29 the button stays enabled, with 30 it is disabled.
		if (rulers.length < 30) {
			add_btn.setEnabled(true);
		} else {
			add_btn.setEnabled(false);
		}
	}

	public void onItemClick(CoverAdapterView<?> parent, View view,
			int position, long id) {
		// A tap only finishes the screen when it hits the item already selected; a tap on another
		// item just moves the selection through onItemSelected.
		if (select_position == position) {
			if (notConservation) {
				Intent intent = new Intent();
				intent.putExtra("ruler_name", rulers[position].getName());
				setResult(RESULT_OK, intent);
			} else {
				// Persisting the name makes this ruler the one in use the next time the setting is
				// read.
				settingConfig.putString("ruler", rulers[position].getName());
			}
			finish();
		}
	}

	/**
	 * 定規リストを再取得し、カバーフローを更新します。
	 */
	private void setRulers() {
		// 定規追加前の定規数取得
		int oldNum = rulers.length;
		// 定規リスト取得
		rulers = rulerConfig.getRulerList(getApplicationContext());
		// The array is handed to the adapter again, and the adapter is re-attached so the carousel
		// redraws with the new list.
		coverImageAdapter.setRulers(rulers);
		coverFlow.setAdapter(coverImageAdapter);
		// A longer list means a ruler was added, so the last index is selected. For example, 5
		// rulers growing to 6 selects index 5.
		if (oldNum < rulers.length) {
			// 定規を追加した場合、一番後ろの定規を選択(更新)
			coverFlow.setSelection(rulers.length - 1, true);
			select_position = rulers.length - 1;
		}
		// After a delete the old index can fall past the end. For example, select_position 7 with
		// 7 rulers left selects index 6, and the field keeps the value 7.
		if (select_position < rulers.length) {
			// 選択中の定規を選択
			coverFlow.setSelection(select_position, true);
		} else {
			// 選択位置が範囲外の場合、一番後ろの定規を選択
			coverFlow.setSelection(rulers.length - 1, true);
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		// 定規追加ボタン
		case R.id.ruler_add:
			// This constructor passes no ruler, so the dialog opens in add mode.
			editRulerDialog = new EditRulerDialog(this, addRulerListener,
					requestIconListener, editErrorListener);
			editRulerDialog.setTitle(R.string.dialog_add_title);
			editRulerDialog.show();
			break;

		// 定規編集ボタン
		case R.id.ruler_alter:
			// Edit mode is given the ruler at select_position so the dialog is filled with its
			// current values.
			editRulerDialog = new EditRulerDialog(this,
					rulers[select_position], addRulerListener,
					requestIconListener, editErrorListener);
			editRulerDialog.setTitle(R.string.dialog_alter_title);
			editRulerDialog.show();
			break;

		// 定規削除ボタン
		case R.id.ruler_delete:

			// The name is captured before the dialog opens because the rulers array is replaced
			// once the delete has run.
			final String deleteName = rulers[select_position].getName();// 削除定規名
			String message = String.format(
					getResources().getString(R.string.ruler_delete_dialog_message), deleteName);

			new AlertDialog.Builder(this)
					.setTitle(R.string.ruler_delete_dialog_title)
					.setMessage(message)
					.setPositiveButton(R.string.dialog_positive,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									/*
									 * 「はい」を選択すると定規を削除します
									 */
									if (which == DialogInterface.BUTTON_POSITIVE) {
										/*
										 * =========================
										 * 1:定規一覧から定規を削除。
										 * =========================
										 */
										// 設定クラスから定規情報を削除
										rulerConfig
												.deleteRuler(
														getApplicationContext(),
														deleteName);
										String alterRuler = settingConfig
												.getString("ruler", "A4(Long)");
										/*
										 * ====================
										 * 2:削除設定定規が使用定規の場合
										 * →1つ前の定規を使用定規にする
										 * ====================
										 */
										
										if (deleteName.equals(alterRuler)) {
											// At this point rulers is still the list from before
											// the delete, so index select_position - 1 is the
											// ruler just before the deleted one.
											settingConfig
													.putString(
															"ruler",
															rulers[select_position - 1]
																	.getName());
										}
										// カバーフロー画面更新
										setRulers();
										// ボタンの有効・無効
										setButtOnAddEnable();
										
									}
								}
							})
					.setNegativeButton(R.string.dialog_negative, null).show();
			break;

		default:
			break;
		}

	}

	/**
	 * 定規データ変更の通知を受け取る
	 */
	private EditRulerDialog.AddRulerListener addRulerListener = new EditRulerDialog.AddRulerListener() {

		/**
		 * 定規データ変更の通知を受け取る
		 */
		public void addRuler(String outsetRulerName, String newRulerName) {
			/*
			 * ----------定規情報を更新--------
			 */
			// 定規リスト取得
			setRulers();
			// ボタンの有効・無効
			setButtOnAddEnable();

			/*
			 * ----------使用定規が外れるかの確認--------
			 */
			if (outsetRulerName != null) {
				// outsetRulerName is null for a new ruler, so only an edit can move the in-use
				// setting. If the edited ruler was in use, the setting follows its new name.
				String useRuler = settingConfig.getString("ruler",
						"A4(Long)");
				if (useRuler.equals(outsetRulerName)) {
					// 更新したら使用定規にかかっている場合,設定を更新させる
					settingConfig.putString("ruler", newRulerName);

				}
			}
		}
	};

	/**
	 * アイコン設定ボタンを押されたことを通知する
	 */
	private EditRulerDialog.RequestIconListener requestIconListener = new EditRulerDialog.RequestIconListener() {

		/**
		 * アイコン読み込み時にリスナー
		 */
		public void requestIcon() {
			Intent intent = new Intent();
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_PICK);
			// The result comes back in onActivityResult under RQ_CODE_GALLERY.
			startActivityForResult(intent, RQ_CODE_GALLERY); // 子画面呼び出し
		}
	};

	/**
	 * データ変更失敗を通知する
	 */
	private EditRulerDialog.RulerEditErrorListener editErrorListener = new EditRulerDialog.RulerEditErrorListener() {
		public void rulerEditError(int errorId) {
			AlertDialog.Builder builder = new AlertDialog.Builder(
					CoverFlowExample.this);
			builder.setTitle(R.string.dialog_error_title).setPositiveButton(
					R.string.dialog_positive, null);
			// An unknown errorId still shows the dialog, with the title and OK button but no
			// message.
			switch (errorId) {
			// 何も記入されていない場合
			case EditRulerDialog.RulerEditErrorListener.BLANK_ERROR:
				builder.setMessage(R.string.dialog_error_blank);
				break;
			// 同じ名前の定規がある場合
			case EditRulerDialog.RulerEditErrorListener.REPEATED_ERROR:
				builder.setMessage(R.string.dialog_error_repeated);
				break;
			default:
				break;
			}
			builder.show();
		}
	};

	/**
	 * 子画面から返ってくるインテントを処理します。
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		//変数宣言
		Uri _uri = null;				// 画像のURI
		Bitmap source = null;			// 元画像
		Bitmap resize = null;

		//子画面からの戻りの場合
		if(resultCode == Activity.RESULT_OK && requestCode == RQ_CODE_GALLERY){
			//選択された画像のURIを取得する
			_uri = data.getData();
			//画像のUriをもとに画像を読み込む
			source = BitmapUtil.uri2bmp(getApplicationContext(), _uri, 107, 107); // 元画像の取得
			// Stays false when the image cannot be loaded; the crop step uses it to pick the axis.
			boolean isPortrait = false;
			//画像の大きさが取得出来た場合
			if(source != null){
				//――――――――――――――――――――――
				//・・・縮小比の基準の大きさを判定(横>=縦:縦、横<縦:横)
				//――――――――――――――――――――――
				isPortrait = (source.getWidth() < source.getHeight());
				//――――――――――――――――――――――
				//・・・縮小横幅と縦幅のを算出
				//――――――――――――――――――――――
				int width = 0;			//横幅
				int hight = 0;			//縦幅

				//・・・横幅を算出
				if (isPortrait==true) {
					width = 107;
				} else {
					// The height is scaled to 107 and the width keeps the aspect ratio. For
					// example, 200x100 gives a width of 200*107/100 = 214.
					width = source.getWidth() * 107 / source.getHeight();
				}
				//・・・縦幅を算出
				if (isPortrait==false) {
					hight = 107;
				} else {
					// Portrait images are scaled the other way. For example, 100x300 gives a
					// height of 300*107/100 = 321 and a width of 107.
					hight = source.getHeight() * 107 / source.getWidth();
				}
				//・・・取得した大きさ、縮小比に従い画像を縮小
				resize = BitmapUtil.resizeBitmap(source, width, hight);
			}
			//画像の大きさが取得出来た場合
			if(resize != null){

				//――――――――――――――――――――――
				//・・・切り抜く開始位置を算出し、画像を切り抜く
				//――――――――――――――――――――――
				int size = 53;
				// 53 is 107/2 in integer division, so the start sits about half a crop before the
				// centre of the long side.
				int _x = 0;
				int _y = 0;

				//・・・切り抜く基準の大きさを判定(横>=縦:縦、横<縦:横)
				if (isPortrait == true) {
					_x = 0;
					// For the 107x321 example this gives y = 160 - 53 = 107, cutting rows 107 to
					// 213.
					_y = resize.getHeight()/2 - size;
				} else {
					// For the 214x107 example this gives x = 107 - 53 = 54, cutting columns 54 to
					// 160.
					_x = resize.getWidth()/2 - size;
					_y = 0;
				}
				//・・・中央の107x107の領域を切り抜く
				resize = BitmapUtil.cutBitmap(resize, _x, _y, 107, 107);
			}
			// If loading or cropping yields null, the dialog's current icon is left unchanged.
			if (resize != null) {
				editRulerDialog.setIcon(resize);
			}
		}
	}

}
