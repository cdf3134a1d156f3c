// Stand-in for Google Mobile Ads' native ad view (com.google.android.gms.ads.nativead.NativeAdView):
// the frame that holds a native ad's title, icon and button. No ad ever fills it here.
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class NativeAdView extends FrameLayout {

    public NativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
