/*
 * Stand-in for the Facebook Audience Network banner, which no registry here serves. An empty
 * view that logs each request and never fills, so it takes no room.
 */
package com.facebook.ads;

import android.content.Context;
import android.util.Log;
import android.widget.RelativeLayout;

public class AdView extends RelativeLayout {
    private final String placementId;
    private final AdSize adSize;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.placementId = placementId;
        this.adSize = adSize;
    }

    public void loadAd() {
        Log.i("FacebookAdView", "banner " + adSize + " requested for " + placementId
                + ", no fill");
    }
}
