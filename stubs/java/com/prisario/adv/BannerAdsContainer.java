// Stand-in for the maker's ad library view com.prisario.adv.BannerAdsContainer: the frame at the
// bottom of a screen that holds a banner ad. No ad loads, so it stays empty (no height).
package com.prisario.adv;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class BannerAdsContainer extends FrameLayout {
    private boolean adEnable = true;

    public BannerAdsContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A screen that must not show a banner turns it off; the container then takes no room at all,
     * even if the screen sets it visible again later.
     */
    public void setAdEnable(boolean adEnable) {
        this.adEnable = adEnable;
        super.setVisibility(adEnable ? getVisibility() : GONE);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(adEnable ? visibility : GONE);
    }
}
