// Stand-in for the ad SDK's AdView banner (an outside ad service, not rebuilt here): loadAd
// fetches nothing and shows a plain placeholder line where the banner would be.
package com.google.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class AdView extends TextView {
	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The request is ignored here, while the ad SDK's AdView uses it to fetch an ad.
	 */
	public void loadAd(AdRequest request) {
		setText("Ad banner");
	}
}
