/*
 * Holds one ruler's name, order number, size and unit, together with a thumbnail bitmap chosen
 * once in the constructor. The constructor asks FileUtil whether a thumbnail file exists for the
 * name and loads it if so. Otherwise it uses the bundled noimage drawable scaled to 107 by 107
 * pixels. The fields are set only in the constructor.
 */
package jp.co.talridex.camerameasure.setting.ruler;

import android.content.Context;
import android.graphics.Bitmap;

import jp.co.talridex.camerameasure.R;
import jp.co.talridex.camerameasure.util.BitmapUtil;
import jp.co.talridex.camerameasure.util.FileUtil;

public class Ruler {

	private String name;
	/**
	 * Position in the list; RulerNoComp sorts on it, and RulerConfig keeps these contiguous from
	 * 0.
	 */
	private int no;
	private float size;
	private int unit;
	private boolean hasThumbnail;
	private Bitmap thumbnail;

	/**
	 * Package-private, so rulers are built inside this package, as RulerConfig.getRuler does from
	 * a stored entry.
	 */
	Ruler(final Context context, final String name, final int no, final float size, final int unit) {
		this.name = name;
		this.no = no;
		this.size = size;
		this.unit = unit;
		this.hasThumbnail = FileUtil.existThumbnail(context, name);
		if (hasThumbnail) {
			this.thumbnail = FileUtil.getThumbnail(context, name);
		} else {
			//サムネイルが無い場合はnoimage画像を縮小して使う
			this.thumbnail = BitmapUtil.resizeBitmap(BitmapUtil.res2bmp(context, R.drawable.noimage), 107, 107);
		}
	}

	public String getName() {
		return this.name;
	}
	public int getNo() {
		return this.no;
	}
	public float getSize() {
		return this.size;
	}
	public int getUnit() {
		return this.unit;
	}
	public Bitmap getThumbnail() {
		return this.thumbnail;
	}
	public boolean hasThumbnail(Context context) {
		return this.hasThumbnail;
	}

	@Override
	public String toString() {
		return "[Name:" + this.name
				+ ",No:" + this.no
				+ ",Size:" + this.size
				+ ",Unit:" + this.unit + "]";
	}
}
