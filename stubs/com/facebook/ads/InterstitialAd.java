// Stand-in for com.facebook.ads.InterstitialAd (Audience Network SDK): it never loads, so
// isAdLoaded() is always false and the listener is never called.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad {

    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
    }

    public boolean isAdLoaded() {
        return false;
    }

    public void destroy() {
    }
}
