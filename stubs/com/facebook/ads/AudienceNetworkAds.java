// Stand-in for com.facebook.ads.AudienceNetworkAds (Audience Network SDK): starting it does nothing.
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds {

    private AudienceNetworkAds() {
    }

    public static void initialize(Context context) {
    }
}
