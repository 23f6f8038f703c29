/*
 * Stand-in for the Google Mobile Ads interstitial, which no registry here serves. It logs each
 * request and never fills, so its listener is never told that an ad loaded.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {
    private String adUnitId;
    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        Log.i("InterstitialAd", "interstitial requested for " + adUnitId + ": " + request
                + ", no fill");
    }

    public void show() {
        Log.i("InterstitialAd", "nothing loaded to show");
    }
}
