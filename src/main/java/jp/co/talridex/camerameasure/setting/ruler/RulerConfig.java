/*
 * Stores rulers in a private SharedPreferences file with one entry per ruler, keyed by name, with
 * a value of the form number:size:unit. Thumbnails are kept as files through FileUtil under the
 * same name. Reads parse an entry back into a Ruler. Add, alter, rename and delete rewrite the
 * entry and keep the thumbnail file in step. Numbers follow the entry count, so getRulerList can
 * sort on them and deleteRuler renumbers the rest.
 */
package jp.co.talridex.camerameasure.setting.ruler;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

import java.util.Arrays;
import java.util.Map;

import jp.co.talridex.camerameasure.R;
import jp.co.talridex.camerameasure.util.BitmapUtil;
import jp.co.talridex.camerameasure.util.FileUtil;

public class RulerConfig {

	//値は「番号:サイズ:単位」の形式で保持する
	private SharedPreferences pref = null;
	private String DELI = ":";

	RulerConfig(final Context context, final String prefName) {
		this.pref = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
		// A store found empty here gets the four defaults, including one emptied by deleteRuler
		// before the next construction.
		if (this.getAll().size() == 0) {
			//初回は既定の定規を登録する
			this.addRuler(context, "A4(Long)", 29.7f, 0, BitmapUtil.resizeBitmap(BitmapUtil.res2bmp(context, R.drawable.a4_long), 107, 107));
			// Each call numbers its ruler by the current count, so the defaults become 0 for
			// A4(Long), 1 for A4(Short), 2 for Card(Long) and 3 for Card(Short).
			this.addRuler(context, "A4(Short)", 21.0f, 0, BitmapUtil.resizeBitmap(BitmapUtil.res2bmp(context, R.drawable.a4_short), 107, 107));
			this.addRuler(context, "Card(Long)", 8.6f, 0, BitmapUtil.resizeBitmap(BitmapUtil.res2bmp(context, R.drawable.card_long), 107, 107));
			this.addRuler(context, "Card(Short)", 5.4f, 0, BitmapUtil.resizeBitmap(BitmapUtil.res2bmp(context, R.drawable.card_short), 107, 107));
		}
	}

	/**
	 * Every preferences entry must be a ruler value, since each one is parsed by getRuler.
	 */
	public Ruler[] getRulerList(final Context context) {
		Map<String, ?> rulermap = this.getAll();
		Ruler[] rulers = new Ruler[rulermap.size()];
		int i = 0;
		for (Map.Entry<String, ?> e : rulermap.entrySet()) {
			rulers[i] = this.getRuler(context, e.getKey());
			i++;
		}
		Arrays.sort(rulers, new RulerNoComp());
		return rulers;
	}

	public Ruler getRuler(final Context context, final String name) {
		// The name must be a stored key.
		String preserveRuler = this.getString(name, null);
		// For example, "2:8.6:0" gives number 2, size 8.6 and unit 0.
		String[] rulerElement = preserveRuler.split(this.DELI);
		int no = Integer.parseInt(rulerElement[0]);
		float size = Float.parseFloat(rulerElement[1]);
		int unit = Integer.parseInt(rulerElement[2]);
		return new Ruler(context, name, no, size, unit);
	}

	public void addRuler(Context context, String name, float size, int unit, Bitmap thumbnail) {
		// A duplicate name changes neither the entry nor any thumbnail file.
		if (!this.containsKey(name)) {
			// The new number equals the count, so with rulers 0 to 3 the new one gets 4 and sorts
			// last.
			this.putString(
					name,
					this.getLength() + this.DELI + size + this.DELI + unit);
						// With no thumbnail saved, Ruler falls back to the noimage picture.
						if (thumbnail != null) {
							FileUtil.saveThumbnail(context, name, thumbnail);
						}
		}
	}

	/**
	 * Keeps the ruler's number and replaces its size, unit and thumbnail file.
	 */
	public void alterRuler(Context context, String name, float size, int unit, Bitmap thumbnail) {
		Ruler ruler = this.getRuler(context, name);
		this.putString(
				name,
				ruler.getNo() + this.DELI + size + this.DELI + unit);
		//thumbnail情報削除
		if (ruler.getThumbnail() != null) {
			// The old file is removed first, so a null thumbnail leaves the ruler with no file.
			FileUtil.deleteThumbnail(context, name);
		}
		//thumbnail情報更新
		if (thumbnail != null) {
			FileUtil.saveThumbnail(context, name, thumbnail);
		}
	}
	public void alterRulerName(Context context, String oldName, String newName) {
		// Read before the remove, because the old values are gone afterwards.
		Ruler old = this.getRuler(context, oldName);
		this.remove(oldName);
		this.putString(
				newName,
				old.getNo() + this.DELI + old.getSize() + this.DELI + old.getUnit());
		//thumbnail情報更新
		if (old.getThumbnail() != null) {
			FileUtil.renameThumbnail(context, oldName, newName);
		}
	}

	/**
	 * Deleting ruler 1 out of 0 to 3 leaves 0, 2 and 3, which the loop rewrites as 0, 1 and 2.
	 */
	public void deleteRuler(Context context, String name) {
		this.remove(name);
		//画像ファイルがあれば消す
		if (FileUtil.getThumbnail(context, name) != null) {
			FileUtil.deleteThumbnail(context, name);
		}
		// Read after the remove, so the deleted ruler is not renumbered.
		Ruler[] rulers = this.getRulerList(context);
		int idx = 0;
		//Mapが順序持つわけじゃないので、全件numberごとに振りなおし
		for (Ruler ruler : rulers) {
			this.putString(
					ruler.getName(),
					idx + this.DELI + ruler.getSize() + this.DELI + ruler.getUnit());
			idx++;
		}
	}

	public boolean containsKey(String key) {
		return this.pref.contains(key);
	}
	private void putString(String key, String value) {
		SharedPreferences.Editor e = this.pref.edit();
		e.putString(key, value);
		// commit writes before returning, so a following getAll sees the new count.
		e.commit();
	}
	private String getString(String key, String defaultValue) {
		return this.pref.getString(key, defaultValue);
	}
	private void remove(String key) {
		SharedPreferences.Editor e = this.pref.edit();
		e.remove(key);
		e.commit();
	}
	private Map<String, ?> getAll() {
		return this.pref.getAll();
	}
	private int getLength() {
		return this.getAll().size();
	}

}
