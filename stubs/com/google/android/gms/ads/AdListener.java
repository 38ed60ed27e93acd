// Stand-in for com.google.android.gms.ads.AdListener (Google Mobile Ads SDK): callbacks that the
// stand-in ads never make.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLoaded() {
    }
}
