/*
 * Stand-in for the ad service's view: no ads are fetched or shown. It only holds the place of
 * the ad area in the main layout and marks it with a plain label once showAds is called.
 */
package com.google.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

public class GoogleAdView extends FrameLayout {

	public GoogleAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void showAds(AdSenseSpec spec) {
		TextView label = new TextView(getContext());
		label.setText("Ad area (stand-in)");
		addView(label);
	}
}
