// Stand-in for the Google Mobile Ads SDK's InterstitialAd, which no registry here serves:
// loadAd makes it loaded, show uses the loaded ad up.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
	private boolean loaded;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	/**
	 * Marks the ad loaded at once, whereas the SDK loads asynchronously over the network.
	 */
	public void loadAd(AdRequest request) {
		loaded = true;
	}

	public boolean isLoaded() {
		return loaded;
	}

	/**
	 * Only clears the flag here, whereas the SDK shows a full-screen ad.
	 */
	public void show() {
		loaded = false;
	}
}
