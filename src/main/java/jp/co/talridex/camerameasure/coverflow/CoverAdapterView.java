/*
 * Declares the click and selection callbacks that CoverFlow forwards to, passing the
 * CoverAdapterView itself as parent instead of an AdapterView.
 */
package jp.co.talridex.camerameasure.coverflow;

import android.view.View;
import android.widget.Adapter;

/**
 * 定規の画像を並べるViewと、その項目のクリック・選択の通知を受け取るリスナ
 */
public interface CoverAdapterView<T extends Adapter> {

	public interface OnItemClickListener {
		void onItemClick(CoverAdapterView<?> parent, View view, int position, long id);
	}

	public interface OnItemSelectedListener {
		void onItemSelected(CoverAdapterView<?> parent, View view, int position, long id);

		void onNothingSelected(CoverAdapterView<?> parent);
	}
}
