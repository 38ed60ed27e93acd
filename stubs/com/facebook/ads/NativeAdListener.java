// Stand-in for com.facebook.ads.NativeAdListener (Audience Network SDK): never called.
package com.facebook.ads;

public interface NativeAdListener extends AdListener {

    void onMediaDownloaded(Ad ad);
}
