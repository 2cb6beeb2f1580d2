/*
 * Gallery subclass that accepts CoverAdapterView listeners. Each setter wraps the given listener
 * in the matching AdapterView listener and registers that with Gallery, so layout, scrolling and
 * selection stay with Gallery.
 */
package jp.co.talridex.camerameasure.coverflow;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.SpinnerAdapter;

/**
 * 定規の画像を横に並べ、スクロール・選択するView。
 * 並べ方とスクロールはGalleryに任せる。
 */
public class CoverFlow extends Gallery implements CoverAdapterView<SpinnerAdapter> {

	public CoverFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnItemClickListener(final CoverAdapterView.OnItemClickListener listener) {
		super.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Passes this CoverFlow as parent so the listener sees the CoverAdapterView type;
				// position and id are forwarded unchanged.
				listener.onItemClick(CoverFlow.this, view, position, id);
			}
		});
	}

	public void setOnItemSelectedListener(final CoverAdapterView.OnItemSelectedListener listener) {
		super.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				listener.onItemSelected(CoverFlow.this, view, position, id);
			}

			public void onNothingSelected(AdapterView<?> parent) {
				// Also forwarded, so the listener learns when the selection is cleared.
				listener.onNothingSelected(CoverFlow.this);
			}
		});
	}
}
