package com.telnovio.infofutbol;

import android.app.Activity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class AdViewSingleton {
	private static AdView adView;

	private static final String id = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
	/**
	 * Builds and loads the banner only on the first call. Later calls return that same view
	 * whatever activity is passed. It is built on the application context, so the static view
	 * holds no activity once that activity is destroyed.
	 */
	public static AdView getInstance(Activity activity) {
		if (adView == null) {
			AdRequest adRequest = new AdRequest.Builder().build();
			adView = new AdView(activity.getApplicationContext());
			adView.setAdSize(AdSize.BANNER);
			adView.setAdUnitId(id);
			adView.loadAd(adRequest);
		}

		return adView;
	}

	/**
	 * Passing null makes the next getInstance call build and load a new banner.
	 */
	public static void setAdView(AdView adView) {
		AdViewSingleton.adView = adView;
	}

}
