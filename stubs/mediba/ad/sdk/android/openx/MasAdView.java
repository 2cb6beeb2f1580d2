/*
 * 広告サービス mediba ad の MasAdView の代役 (stand-in)。
 * 本物の SDK はここでは入手できないため、レイアウトから生成でき、
 * アプリが呼ぶ setSid / start / stop を受け付けるだけの空の View。広告は表示しない。
 */
package mediba.ad.sdk.android.openx;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class MasAdView extends View {

	public MasAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSid(String sid) {
	}

	public void start() {
	}

	public void stop() {
	}
}
