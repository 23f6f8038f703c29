/*
 * Nothing needs calling after the constructor: the request is sent inside it, and the listener
 * shows the ad from onAdLoaded. If loading fails, onAdLoaded never runs and nothing is shown.
 */
package com.obrelia.droid.helpers;

import android.app.Activity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Requests a full-screen interstitial and shows it as soon as it has loaded.
 */
public class SplashAd {
	private static final String AD_UNIT_ID = "YOUR_AD_UNIT_ID";
	/**
	 * A field so that the listener can reach the ad it belongs to.
	 */
	private InterstitialAd interstitial;

	public SplashAd(Activity activity) {
		interstitial = new InterstitialAd(activity);
		interstitial.setAdUnitId(AD_UNIT_ID);
		interstitial.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				interstitial.show();
			}
		});
		interstitial.loadAd(new AdRequest.Builder().build());
	}
}
