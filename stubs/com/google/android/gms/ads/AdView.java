// Stand-in for the banner ad service's AdView: once loadAd is called it shows a plain solid box
// of the set size, labelled as an ad. No network, no ids checked.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Extends TextView here, whereas the library's AdView is a ViewGroup that holds the ad's own
 * views.
 */
public class AdView extends TextView {

	private AdSize adSize;
	private String adUnitId;
	private boolean loaded;

	public AdView(Context context) {
		super(context);
		setGravity(Gravity.CENTER);
		setTextColor(Color.BLACK);
	}

	public void setAdSize(AdSize adSize) {
		this.adSize = adSize;
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void loadAd(AdRequest request) {
		loaded = true;
		setText("Anuncio");
		setBackgroundColor(Color.rgb(0xff, 0xd5, 0x4f));
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (!loaded || adSize == null) {
			setMeasuredDimension(0, 0);
			return;
		}
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension((int) (adSize.getWidth() * density + 0.5f), (int) (adSize.getHeight() * density + 0.5f));
	}
}
