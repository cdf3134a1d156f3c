/*
 * Converts between positions in a plain data list and positions in a RecyclerView adapter. The
 * adapter puts leadingCount custom views first, inserts a native ad before each data index in
 * adPositions, and puts trailingCount views last. toAdapterPosition and toDataPosition convert in
 * each direction, toTotalCount sizes the adapter, and the is... checks classify one adapter
 * position. All of them read the same enabled flag and counts, so the setters must run before
 * positions are computed. createAdContainer builds and loads ad views and keeps them for
 * destroyAds, and AdViewHolder themes the ad view it wraps.
 */
package app.settings2;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.nativead.NativeAdView;
import com.prisario.adv.NativeAdsContainer;

import java.util.ArrayList;
import java.util.List;

import theme.ThemeColors;
import theme.ThemeListener;
import app.theme.ThemeManager;

import mp3player.theme.music.player.R;

import adapter.PositionMapper;

import util.ColorUtil;
import util.DensityUtil;
import util.ResourceUtil;
import util.ViewUtil;

/**
 * 将原始列表位置与带广告的适配器位置进行互转。
 */
public class AdPositionMapper implements PositionMapper {
    /**
     * 是否启用广告。
     */
    private boolean enabled = true;
    private final Context context;
    /**
     * 插入广告的原始列表位置。
     */
    private final int[] adPositions;
    /**
     * Holds every container made by createAdContainer so that destroyAds can destroy each one; the
     * list is raw-typed.
     */
    private final List adContainers;
    /**
     * 在列表顶部自定义的View(非广告)数量
     */
    private int leadingCount;
    /**
     * Counts the custom views after the last data item; only toTotalCount and isTrailingAd read
     * it.
     */
    private int trailingCount;

    public AdPositionMapper(Context context, boolean noAds) {
        this.context = context;
        // With ads, a single ad goes before data index 12; with noAds the empty array makes every
        // mapping ignore ads.
        adPositions = noAds ? new int[0] : new int[]{12};
        adContainers = new ArrayList<>();
    }

    @Override
    public int toAdapterPosition(int originPosition) {
        // Negative positions pass through unchanged and do not get the leading offset.
        if (originPosition < 0) {
            return originPosition;
        }
        if (enabled) {
            // Each ad at or before the position pushes it down one slot, and the early break
            // relies on the array being ascending. With {12} and leadingCount 2, data 11 gives 13
            // and data 12 gives 13+2 = 15, which leaves adapter 14 for the ad.
            for (int adPos : adPositions) {
                if (originPosition >= adPos) {
                    originPosition++;
                } else {
                    break;
                }
            }
        }
        return originPosition + leadingCount;
    }

    @Override
    public int toDataPosition(int adapterPosition) {
        int extra = 0;
        if (enabled) {
            // Counts the ads whose slot comes before the position. With leadingCount 2, adapter 15
            // reaches 12+2, so one is subtracted and 15-1-2 = 12. Adapter 14, the ad slot itself,
            // gives 11, so isAdPosition is needed to tell an ad from data.
            for (int adPos : adPositions) {
                if (adapterPosition < adPos + leadingCount) {
                    break;
                }
                extra++;
            }
            adapterPosition -= extra;
        }

        return adapterPosition - leadingCount;
    }

    public int toTotalCount(int originCount) {
        {
            // An empty list yields no rows at all, not even the leading or trailing views.
            if (originCount == 0) {
                return 0;
            }
            int totalCount = originCount;
            if (enabled) {
                for (int i = 0; i < adPositions.length; i++) {
                    int adPos = adPositions[i];
                    // The i-th ad is counted once the data reaches its index minus the ads before
                    // it, so an ad at the very end still counts: 12 items give 13 and 11 items
                    // give 11. With 20 items, leading 2 and trailing 1 the total is 20+1+3 = 24.
                    if (originCount >= adPos - i) {
                        totalCount++;
                    } else {
                        break;
                    }
                }
            }
            totalCount += leadingCount + trailingCount;
            return totalCount;
        }
    }

    public int getLeadingCount() {
        return leadingCount;
    }

    /**
     * Turns automatic control off, starts loading at once and records the container for
     * destroyAds; the caller places the returned view in the list.
     */
    public NativeAdsContainer createAdContainer(int layoutId) {
        NativeAdsContainer nativeAdsContainer = new NativeAdsContainer(context);
        nativeAdsContainer.setGroupName("ADMOB_NATIVE_BANNER");
        nativeAdsContainer.setAutoControl(false);
        nativeAdsContainer.setInflateLayoutId(layoutId);
        nativeAdsContainer.loadAd();
        adContainers.add(nativeAdsContainer);
        return nativeAdsContainer;
    }

    /**
     * @param position  当前适配器的位置
     * @param itemCount 原列表未插入自定义View时的长度(不包括trailingCount 和 leadingCount)
     */
    public boolean isTrailingAd(int position, int itemCount) {
        // True for the last trailingCount adapter rows, counted back from toTotalCount of the raw
        // item count.
        return trailingCount > 0 && position >= toTotalCount(itemCount) - trailingCount;
    }

    /**
     * @param position 当前适配器的位置
     */
    public boolean isLeadingAd(int position) {
        return position < leadingCount;
    }

    public boolean isAdPosition(int position) {
        // Leading views are never ads, even when enabled is false.
        if (position < leadingCount) {
            return false;
        }
        if (enabled) {
            position -= leadingCount;
            // Compares the offset past the leading views with each ad index directly; with {12}
            // and leadingCount 2, only adapter 14 is an ad.
            for (int pos : adPositions) {
                if (position < pos) {
                    return false;
                }
                if (position == pos) {
                    return true;
                }
            }
        }
        return false;
    }

    public void destroyAds() {
        // Each item is cast back from the raw list, and destroyed containers stay in the list.
        for (Object item : adContainers) {
            ((NativeAdsContainer) item).destroy();
        }
    }

    /**
     * @param trailingCount 在列表底部自定义的View数量
     */
    public void setTrailingCount(int trailingCount) {
        this.trailingCount = trailingCount;
    }

    public void setLeadingCount(int leadingCount) {
        this.leadingCount = leadingCount;
    }


    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }


    /**
     * Wraps a NativeAdsContainer item view, and the constructor cast fails for any other view
     * type. It themes the container and, through the listener, each native ad view placed in it
     * later.
     */
    public static class AdViewHolder extends RecyclerView.ViewHolder implements ThemeListener, NativeAdsContainer.OnNativeViewChangedListener {
        private ThemeColors style;

        public AdViewHolder(View itemView) {
            super(itemView);
            style = ThemeManager.getInstance().getCurrentTheme();
            ((NativeAdsContainer) itemView).setOnNativeViewChangedListener(this);
        }

        /**
         * A null style keeps the one already held, which starts as the current theme. This holder
         * is passed as the listener so that applyTheme handles the ad-specific tags.
         */
        public void bindStyle(ThemeColors style) {
            if (style != null) {
                this.style = style;
            }
            ThemeManager.getInstance().applyTheme(itemView, this.style, this);
        }

        @Override
        public void onNativeViewChanged(NativeAdView nativeAdView) {
            // Themes again when the container swaps in a new ad view, because that view did not
            // exist when bindStyle ran.
            if (nativeAdView != null) {
                ThemeManager.getInstance().applyTheme(nativeAdView, style, this);
            }
        }

        @Override
        public boolean applyTheme(ThemeColors theme, Object tag, View target) {
            // Handles four view tags with fixed ARGB values chosen by theme type and returns true
            // for them; any other tag returns false.
            if ("nativeAdButton".equals(tag)) {
                int radius = DensityUtil.dp2px(target.getContext(), 2f);
                ViewUtil.setBackground(target, ColorUtil.createRoundDrawable(ResourceUtil.getColor(target.getContext(), R.color.appwall_color_install_green), 0x1affffff, radius));
                return true;
            }
            if ("nativeAdBackground".equals(tag)) {
                target.setBackgroundColor(theme.isLightTheme() ? 0x0d000000 : 0x0dffffff);
                return true;
            }
            if ("nativeAdDivider".equals(tag)) {
                target.setBackgroundColor(theme.isLightTheme() ? 0x0d000000 : theme.isNightTheme() || theme.isImageTheme() ? 0x1affffff : 0x33ffffff);
                return true;
            }
            if ("nativeAdFlag".equals(tag)) {
                TextView textView = (TextView) target;
                textView.setTextColor(theme.getTextColor());
                textView.setBackgroundColor(theme.isLightTheme() ? 0x1a000000 : 0x33ffffff);
                return true;
            }
            return false;
        }
    }

}
