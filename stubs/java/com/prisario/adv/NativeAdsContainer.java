// Stand-in for the maker's ad library view com.prisario.adv.NativeAdsContainer: a list row that
// loads a native ad of a group into the given layout. No ad loads, so the row stays empty.
package com.prisario.adv;

import android.content.Context;
import android.widget.FrameLayout;

import com.google.android.gms.ads.nativead.NativeAdView;

public class NativeAdsContainer extends FrameLayout {

    public interface OnNativeViewChangedListener {
        /**
         * A native ad view was put in (or taken out of, with null) the container.
         */
        void onNativeViewChanged(NativeAdView nativeAdView);
    }

    private String groupName;
    private boolean autoControl = true;
    private int inflateLayoutId;
    private OnNativeViewChangedListener listener;

    public NativeAdsContainer(Context context) {
        super(context);
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    /**
     * With auto control the container loads and drops its ad as it is attached and detached;
     * without it the owner calls loadAd and destroy.
     */
    public void setAutoControl(boolean autoControl) {
        this.autoControl = autoControl;
    }

    /**
     * Layout of the ad's views (a NativeAdView at its root).
     */
    public void setInflateLayoutId(int inflateLayoutId) {
        this.inflateLayoutId = inflateLayoutId;
    }

    public void setOnNativeViewChangedListener(OnNativeViewChangedListener listener) {
        this.listener = listener;
    }

    /**
     * No ad network answers, so no ad view is put in.
     */
    public void loadAd() {
    }

    public void destroy() {
        if (getChildCount() > 0) {
            removeAllViews();
            if (listener != null) {
                listener.onNativeViewChanged(null);
            }
        }
    }
}
