// Stand-in for com.google.android.gms.ads.MobileAds (Google Mobile Ads SDK): starting it does nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    private MobileAds() {
    }

    public static void initialize(Context context, String appId) {
    }
}
