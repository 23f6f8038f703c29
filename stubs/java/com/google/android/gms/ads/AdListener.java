/*
 * Stand-in for Google Mobile Ads, which no registry here serves: the callback an ad view calls.
 * The stand-ins never fill, so onAdLoaded is never called by them.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }
}
