// Stand-in for com.google.android.gms.ads.AdSize (Google Mobile Ads SDK): the one size the app names.
package com.google.android.gms.ads;

public class AdSize {

    public static final AdSize SMART_BANNER = new AdSize();

    private AdSize() {
    }
}
