/*
 * Dashboard that links to the distance, length and settings screens and shows an advert banner.
 * onCreate applies default values through SuccessionUtil, starts the ad view, then sets the title
 * font and wires the feature items. A focus change on an item swaps the description text, and the
 * move methods open each feature screen. The ad view is stopped in onPause and started again in
 * onResume.
 */
package jp.co.talridex.camerameasure;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.talridex.camerameasure.setting.PreferenceSetting;
import jp.co.talridex.camerameasure.setting.SuccessionUtil;

import mediba.ad.sdk.android.openx.MasAdView;

public class MainActivity extends Activity implements View.OnFocusChangeListener{

	private TextView about_tv;
	private LinearLayout featureDistance;
	private LinearLayout featureLength;
	private LinearLayout featureSetting;
	private MasAdView adView = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dashboard);

		// 必要なもののデフォルト値を設定
		SuccessionUtil.succession(getApplicationContext());

		// adView must be assigned here, because onPause and onResume call it directly without a
		// null check.
		adView = (MasAdView) findViewById(R.id.adview);
		adView.setSid("YOUR_MEDIBA_SID");
		adView.start();

		setTitle();
	}

	private void setTitle() {
		Typeface tf = Typeface.createFromAsset(getAssets(),
				"fonts/Florsn01.ttf");
		TextView mTitle = (TextView) findViewById(R.id.title_dashboard);
		mTitle.setText(R.string.app_name);
		mTitle.setTypeface(tf);

		about_tv = (TextView) findViewById(R.id.about);
		// These lookups must happen before any focus event, since onFocusChange writes through
		// about_tv.
		featureDistance = (LinearLayout) findViewById(R.id.feature_distance_item);
		featureLength = (LinearLayout) findViewById(R.id.feature_length_item);
		featureSetting = (LinearLayout) findViewById(R.id.feature_setting_item);

		featureDistance.setOnFocusChangeListener(this);
		featureLength.setOnFocusChangeListener(this);
		featureSetting.setOnFocusChangeListener(this);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Losing focus changes nothing, so the text from the most recently focused item stays
		// visible.
		if (hasFocus) {
			switch (v.getId()) {
			case R.id.feature_distance_item:
				about_tv.setText(R.string.about_distance);
				break;
			case R.id.feature_length_item:
				about_tv.setText(R.string.about_length);
				break;
			case R.id.feature_setting_item:
				about_tv.setText(R.string.about_setting);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Each move method takes a View so it fits the signature Android expects for a click handler
	 * named in a layout.
	 */
	public void moveFeatureDistance(View v) {
		Intent intent = new Intent(this, DistanceActivity.class);
		startActivity(intent);
	}

	public void moveFeatureLength(View v) {
		Intent intent = new Intent(this, LengthActivity.class);
		startActivity(intent);
	}

	public void moveFeatureSetting(View v) {
		Intent intent = new Intent(this, PreferenceSetting.class);
		startActivity(intent);
	}

	@Override
	public void onDestroy() {
			super.onDestroy();
	}

	@Override
	protected void onPause() {
		adView.stop();
		super.onPause();
	}

	@Override
	protected void onResume() {
		adView.start();
		super.onResume();
	}

}
