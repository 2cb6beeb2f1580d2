/*
 * Dialog that creates a ruler or edits an existing one, depending on whether a Ruler was passed to
 * the constructor. Image picking is handed to the host through RequestIconListener, and the host
 * sends the result back through setIcon. On confirm, addRuler checks the input, writes the ruler
 * through RulerConfig, tells AddRulerListener the old and new names, and closes the dialog. Input
 * errors go to RulerEditErrorListener and the dialog stays open. The views are looked up in
 * onCreate, so setIcon is meant for a dialog that has already been shown.
 */
package jp.co.talridex.camerameasure.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import jp.co.talridex.camerameasure.R;
import jp.co.talridex.camerameasure.setting.SettingConst;
import jp.co.talridex.camerameasure.setting.ruler.Ruler;
import jp.co.talridex.camerameasure.setting.ruler.RulerConfig;
import jp.co.talridex.camerameasure.setting.ruler.RulerConfigManager;
import jp.co.talridex.camerameasure.util.BitmapUtil;

/**
 * 定規編集ダイアログ
 *
 */
public class EditRulerDialog extends Dialog implements View.OnClickListener {

	/** 定規名 */
	private EditText name_et;

	/** 定規サイズ */
	private EditText size_et;

	/** 単位 */
	private TextView unit_tv;

	/** 定規アイコン */
	private ImageView icon_iv;

	/** 単位変更ボタン */
	private ImageButton change_unit_btn;

	/** 選択ボタン */
	private Button select_btn;

	/** クリアボタン */
	private Button clear_btn;

	/** 決定ボタン */
	private Button positive_btn;

	/** キャンセルボタン */
	private Button negative_btn;

	/** 編集定規 */
	private Ruler ruler;

	/**
	 * Told after each successful save, before the dialog is dismissed.
	 */
	private AddRulerListener addRulerListener;

	private RequestIconListener requestIconListener;

	private RulerEditErrorListener rulerEditErrorListener;

	private RulerConfig rulerConfig;

	/**
	 * Unit index cycled through 0, 1 and 2 by the unit button and shown through
	 * SettingConst.Unit.unitString.
	 */
	private int unit = 0;

	// アイコンが追加されたか確認用
	private boolean hasIcon = false;

	/**
	* コンストラクタ
	* @param context コンテキスト
	* @param addRulerListener データ変更リスナ
	* @param requestIconListener アイコン読み込み時リスナ
	* @param rulerEditErrorListener データ変更失敗リスナ
	*/
	public EditRulerDialog(Context context, AddRulerListener addRulerListener,
			RequestIconListener requestIconListener, RulerEditErrorListener rulerEditErrorListener) {
		super(context);
		this.addRulerListener = addRulerListener;
		this.requestIconListener = requestIconListener;
		this.rulerEditErrorListener = rulerEditErrorListener;
	}

	/**
	 * コンストラクタ
	 * @param context コンテキスト
	 * @param ruler 編集定規データ
	 * @param addRulerListener データ変更リスナ
	 * @param requestIconListener アイコン読み込み時リスナ
	 * @param rulerEditErrorListener データ変更失敗リスナ
	 */
	public EditRulerDialog(Context context, Ruler ruler, AddRulerListener addRulerListener,
			RequestIconListener requestIconListener, RulerEditErrorListener rulerEditErrorListener) {
		super(context);
		// A non-null ruler switches onCreate and addRuler into edit mode.
		this.ruler = ruler;
		this.addRulerListener = addRulerListener;
		this.requestIconListener = requestIconListener;
		this.rulerEditErrorListener = rulerEditErrorListener;
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.edit_ruler_dialog);

		// RulerConfig is fetched here, so addRuler can only run after the dialog has been created.
		rulerConfig = RulerConfigManager.get(getContext());
		name_et = (EditText) findViewById(R.id.dialog_edit_ruler_name);
		size_et = (EditText) findViewById(R.id.dialog_edit_ruler_size);
		unit_tv = (TextView) findViewById(R.id.dialog_edit_ruler_unit);
		icon_iv = (ImageView) findViewById(R.id.dialog_edit_ruler_icon);
		change_unit_btn = (ImageButton) findViewById(R.id.dialog_edit_unit_change);
		select_btn = (Button) findViewById(R.id.dialog_edit_select_btn);
		clear_btn = (Button) findViewById(R.id.dialog_edit_clear_btn);
		positive_btn = (Button) findViewById(R.id.dialog_edit_ruler_ok_btn);
		negative_btn = (Button) findViewById(R.id.dialog_edit_ruler_no_btn);

		change_unit_btn.setOnClickListener(this);// 単位変更ボタン
		select_btn.setOnClickListener(this);// 画像選択ボタン
		clear_btn.setOnClickListener(this);// 画像クリアボタン
		positive_btn.setOnClickListener(this);// 決定ボタン
		negative_btn.setOnClickListener(this);// キャンセルボタン

		if (ruler != null) {
			name_et.setText(ruler.getName());
			size_et.setText(String.valueOf(ruler.getSize()));
			unit = ruler.getUnit();
			// For an edited ruler, hasIcon starts from whether it already has a thumbnail, so
			// saving without a change keeps that image.
			hasIcon = ruler.hasThumbnail(getContext());
			icon_iv.setImageBitmap(ruler.getThumbnail());
		} else {
			// 定規が存在していない場合デフォルトアイコンを設定
			icon_iv.setImageBitmap(BitmapUtil.resizeBitmap(BitmapUtil.res2bmp(getContext(), R.drawable.noimage), 107, 107));
		}
		// 単位表示変更
		unitChange();
	}

	/**
	* 単位の表示を変更します。
	*/
	private void unitChange() {
		unit_tv.setText(SettingConst.Unit.unitString(unit));
	}

	/**
	* 定規のアイコンを変更します。
	* @param icon 定規のアイコン
	*/
	public void setIcon(Bitmap icon) {
		icon_iv.setImageBitmap(icon);
		// Only while hasIcon is true does addRuler pass the displayed bitmap on to RulerConfig.
		hasIcon = true; // アイコンが追加されたことを確認
	}

	/**
	 * 定規を追加或いは変更します。
	 */
	private void addRuler() {
		String name = String.valueOf(name_et.getText());
		String size = String.valueOf(size_et.getText());
		try {
			// This parse is only a validity check. For example, "abc" fails, is turned into "",
			// and is then reported as BLANK_ERROR.
			Float.parseFloat(size);
		} catch (NumberFormatException e) {
			size = ""; // 数値として読めないサイズは未記入と同じエラーにする
		}
		if (name.equals("") || size.equals("")) {
			rulerEditErrorListener.rulerEditError(RulerEditErrorListener.BLANK_ERROR);

		} else if ((ruler == null || !name.equals(ruler.getName())) && rulerConfig.containsKey(name)) {
			rulerEditErrorListener.rulerEditError(RulerEditErrorListener.REPEATED_ERROR);

		} else {
			Bitmap icon = null;
			if (hasIcon) {
				// The cast works because setImageBitmap puts a BitmapDrawable in the ImageView.
				icon = ((BitmapDrawable)icon_iv.getDrawable()).getBitmap();
			}
			if (ruler == null) {
				rulerConfig.addRuler(getContext(), name, Float.parseFloat(size), unit, icon);
			} else {
				if (!name.equals(ruler.getName())) {
					// The rename runs first so that alterRuler finds the entry under the new name.
					rulerConfig.alterRulerName(getContext(), ruler.getName(), name);
				}
				rulerConfig.alterRuler(getContext(), name, Float.parseFloat(size), unit, icon);
			}

			// Null tells the listener that a ruler was added; otherwise it carries the name before
			// editing, for in-use tracking.
			String outsetRulerName = null;
			if (ruler != null) {
				outsetRulerName = ruler.getName();
			}
			addRulerListener.addRuler(outsetRulerName, name);
			dismiss();

		}
	}

	/**
	 * ボタンをクリックした時に実行されます。
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_edit_unit_change: // 単位ボタン変更
			// Wraps around after the last unit: 0 goes to 1, 1 to 2, and 2 back to 0.
			unit = (unit + 1) % 3;
			unitChange();
			break;

		case R.id.dialog_edit_select_btn: // 選択ボタン
			requestIconListener.requestIcon();
			break;

		case R.id.dialog_edit_clear_btn: // クリアボタン
			icon_iv.setImageBitmap(BitmapFactory.decodeResource(getContext().getResources(), R.drawable.noimage));

			// With hasIcon false, the next save passes a null icon.
			hasIcon = false; // アイコンが追加されたか否かをfalseに
			break;

		
		case R.id.dialog_edit_ruler_ok_btn: // 決定ボタン
			addRuler();
			break;

		case R.id.dialog_edit_ruler_no_btn: // キャンセルボタン
			dismiss();
			break;

		default:
			break;
		}
	}

	/**
	 * 定規データ変更の通知を受け取る
	 */
	public interface AddRulerListener {
		public void addRuler(String outsetRulerName, String newRulerName);
	}

	/**
	 * データ変更失敗を通知する
	 */
	public interface RulerEditErrorListener {
		public final static int BLANK_ERROR = 0;// 何も記入されていない場合
		public final static int REPEATED_ERROR = 1;// 同じ名前の定規がある場合

		/**
		 * errorId is BLANK_ERROR or REPEATED_ERROR as sent from addRuler.
		 */
		public void rulerEditError(int errorId);
	}

	/**
	 * アイコン設定ボタンを押されたことを通知する
	 */
	public interface RequestIconListener {
		
		/**
		 * アイコン読み込み時にリスナー
		 */
		public void requestIcon();

	}
}
