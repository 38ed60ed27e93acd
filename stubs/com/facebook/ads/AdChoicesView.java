// Stand-in for com.facebook.ads.AdChoicesView (Audience Network SDK): an empty LinearLayout.
package com.facebook.ads;

import android.content.Context;
import android.widget.LinearLayout;

public class AdChoicesView extends LinearLayout {

    public AdChoicesView(Context context) {
        super(context);
    }
}
