// Stand-in for the ad SDK (com.google.ads): ad services are not rebuilt here. It takes the
// banner's place as an empty grey box and serves no ad.
package com.google.ads;

import android.app.Activity;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;

public class AdView extends View {
	private final AdSize m_size;

	public AdView(Activity activity, AdSize size, String adUnitId) {
		super(activity);
		m_size = size;
		setBackgroundColor(Color.LTGRAY);
	}

	public void loadAd(AdRequest request) {
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(dp(m_size.width), dp(m_size.height));
	}

	private int dp(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
	}
}
