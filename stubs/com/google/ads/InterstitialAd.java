// Stand-in for the ad SDK (com.google.ads): ad services are not rebuilt here. No ad is ever
// served, so every load fails.
package com.google.ads;

import android.app.Activity;

public class InterstitialAd implements Ad {
	private AdListener m_listener = null;

	public InterstitialAd(Activity activity, String adUnitId) {
	}

	public void setAdListener(AdListener listener) {
		m_listener = listener;
	}

	public void loadAd(AdRequest request) {
		if (m_listener != null)
			m_listener.onFailedToReceiveAd(this, AdRequest.ErrorCode.NO_FILL);
	}

	public void show() {
	}
}
