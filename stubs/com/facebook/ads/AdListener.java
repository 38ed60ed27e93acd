// Stand-in for com.facebook.ads.AdListener (Audience Network SDK): callbacks that the stand-in ads
// never make.
package com.facebook.ads;

public interface AdListener {

    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
