// Stand-in for the ad library's banner (an ad service is not rebuilt here): a plain empty View
// that takes the calls the app makes and shows no ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {

	public AdView(Context context) {
		super(context);
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdSize(AdSize adSize) {
	}

	/**
	 * Loads nothing, unlike AdView, which fetches an ad.
	 */
	public void loadAd(AdRequest adRequest) {
	}
}
