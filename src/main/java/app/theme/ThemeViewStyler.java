/*
 * Restyles individual views when the theme is applied. applyTheme matches the string tag given for
 * a view and, for each known tag, checks the view's class before setting colors, tints or
 * RecyclerView decorations from the supplied ThemeColors. A recognised tag returns true even when
 * the view is not the expected type; any other tag returns false.
 */
package app.theme;

import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.core.graphics.ColorUtils;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.prisario.music.view.index.RecyclerLocationView;

import mp3player.theme.music.player.R;

import decoration.DividerDecoration;
import decoration.GridSpacingDecoration;
import theme.ThemeColors;
import theme.ThemeColorUtil;
import theme.ThemeListener;
import util.ColorUtil2;
import util.DensityUtil;
import util.ViewUtil;

public class ThemeViewStyler implements ThemeListener {

    /**
     * One shared instance. The only per-view state kept between calls is stored in view tags, not
     * in this object.
     */
    public static final ThemeViewStyler instance = new ThemeViewStyler();

    @Override
    public boolean applyTheme(ThemeColors themeColors, Object viewTag, View view) {
        if ("TAG_RECYCLER_LOCATION".equals(viewTag)) {
            // LightingColorFilter multiplies each channel by the accent's channel over 255, then
            // adds the matching channel of the second argument. The add value 1 is 0x00000001, so
            // only blue gains 1. For example, a white pixel becomes the accent with blue raised by
            // one, capped at 255.
            if (view instanceof RecyclerLocationView)
                ((RecyclerLocationView) view).setColorFilter(new LightingColorFilter(themeColors.getAccentColor(), 1));
            return true;
        } else if ("TAG_TAB_LAYOUT".equals(viewTag)) {
            if (view instanceof TabLayout) {
                TabLayout tabLayout = (TabLayout) view;
                // Unselected tabs use the secondary text color and the selected tab uses the
                // accent.
                tabLayout.setTabTextColors(themeColors.getSecondaryTextColor(), themeColors.getAccentColor());
                tabLayout.setSelectedTabIndicatorColor(themeColors.getAccentColor());
                // The tab views sit inside the first child of the TabLayout.
                View tabStrip = tabLayout.getChildAt(0);
                if (tabStrip instanceof ViewGroup) {
                    ViewGroup tabStripGroup = (ViewGroup) tabStrip;
                    for (int i = 0; i < tabStripGroup.getChildCount(); i++) {
                        // Every child of the strip receives the same tint list, built from the
                        // icon color.
                        ViewUtil.setTint(tabStripGroup.getChildAt(i), ColorUtil2.createSelectedColorList(0, themeColors.getIconColor()));
                    }
                }
            }
            return true;
        } else if ("TAG_RECYCLER_DIVIDER".equals(viewTag)) {
            if (view instanceof RecyclerView) {
                RecyclerView recyclerView = (RecyclerView) view;
                // The decoration added on the previous call is kept under this tag id. Removing it
                // first stops repeated theme changes from stacking decorations.
                RecyclerView.ItemDecoration oldItemDecoration = (RecyclerView.ItemDecoration) recyclerView.getTag(R.id.id_recycler_divider);
                if (oldItemDecoration != null) {
                    recyclerView.removeItemDecoration(oldItemDecoration);
                }
                RecyclerView.ItemDecoration newItemDecoration;
                // Grid layouts get 2 dp spacing. Any other layout manager, including none, gets a
                // transparent divider of size 1, inset 16 dp from the start.
                if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                    newItemDecoration = new GridSpacingDecoration(DensityUtil.dp2px(recyclerView.getContext(), 2.0F));
                } else {
                    int marginStart = DensityUtil.dp2px(recyclerView.getContext(), 16.0F);
                    newItemDecoration = new DividerDecoration.Builder(recyclerView.getContext()).setColor(Color.TRANSPARENT).setSize(1).setMarginStart(marginStart).build();
                }
                recyclerView.addItemDecoration(newItemDecoration);
                // Stored only after adding, so the next call removes exactly this instance.
                recyclerView.setTag(R.id.id_recycler_divider, newItemDecoration);
            }
            return true;
        } else if ("TAG_DIALOG_EDIT_TEXT".equals(viewTag)) {
            if (view instanceof EditText) {
                EditText editText = (EditText) view;
                // Text stays black whatever the theme, at alpha 0xDE (222 of 255, about 87%). The
                // hint uses alpha 0x8A (138, about 54%).
                editText.setTextColor(0xDE000000);
                editText.setHintTextColor(0x8A000000);
                // Alpha 77 of 255 gives the accent at about 30% opacity for the selection
                // highlight.
                editText.setHighlightColor(ColorUtils.setAlphaComponent(themeColors.getAccentColor(), 77));
                Drawable drawable = editText.getBackground();
                if (drawable != null) {
                    // Wrapping lets DrawableCompat tint the background across API levels, and the
                    // wrapped drawable must then be set back on the view. A null background is
                    // left alone.
                    drawable = DrawableCompat.wrap(drawable);
                    DrawableCompat.setTintList(drawable, ColorUtil2.tintColor(0xffe0e0e0, themeColors.getAccentColor()));
                    editText.setBackground(drawable);
                }
            }
            return true;
        } else if ("TAG_EDIT_TEXT".equals(viewTag)) {
            if (view instanceof EditText) {
                EditText editText = (EditText) view;
                // Text color follows whether the theme is light. The hint uses the same color at
                // alpha 128, about half opacity.
                editText.setTextColor(ThemeColorUtil.getTextColor(themeColors.isLightTheme()));
                editText.setHintTextColor(ColorUtils.setAlphaComponent(ThemeColorUtil.getTextColor(themeColors.isLightTheme()), 128));
                editText.setHighlightColor(ColorUtils.setAlphaComponent(themeColors.getAccentColor(), 77));
            }
            return true;
        }
        // Any tag not matched above ends here, reporting that this listener did not handle the
        // view.
        return false;
    }

}
