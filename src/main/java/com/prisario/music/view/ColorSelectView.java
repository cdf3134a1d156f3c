/*
 * Shows a horizontal row of fixed colour swatches and lets the user pick one. The constructor
 * builds one ImageView per entry of PRESET_COLORS, keeps it in colorViews at the same index, and
 * puts a spacer between neighbours. A click selects only the tapped swatch, stores its preset
 * colour and reports it to the listener. setColor selects a swatch from code without reporting it.
 * Selection is shown only through each swatch's selected state.
 */
package com.prisario.music.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;

import androidx.core.widget.ImageViewCompat;

import java.util.ArrayList;
import java.util.List;

import app.settings2.ColorBrightness;

import mp3player.theme.music.player.R;

import util.ColorUtil;
import util.ColorUtil2;
import util.DensityUtil;
import util.ViewUtil;

public class ColorSelectView extends LinearLayout implements View.OnClickListener {
    /**
     * Order matters: colorViews and the click lookup share this index, and setShowWhiteColor
     * relies on -1 being the last entry.
     */
    private static final int[] PRESET_COLORS = new int[] { -45747, -16714366, -12669697, -16715530, -9371, -40448, -1 };
    /**
     * Holds swatch views only, in PRESET_COLORS order; spacers go into the layout but not into
     * this list.
     */
    private final List colorViews = new ArrayList();
    private OnColorChangedListener colorListener;
    /**
     * Last picked or set colour. setColor may store a value that matches no preset, which leaves
     * every swatch unselected.
     */
    private int selectedColor;

    public ColorSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setOrientation(0);
        int radius = DensityUtil.dp2px(context, 4.0F);

        for(int index = 0; index < PRESET_COLORS.length; ++index) {
            ImageView colorView = new ImageView(context);
            colorView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            colorView.setImageDrawable(ColorUtil2.createSelectorDrawable(context, new int[]{R.drawable.vector_color_unselect, R.drawable.vector_color_select}));
            if (PRESET_COLORS[index] == -1) {
                // White gets a thin border so it stays visible
                ViewUtil.setBackground(colorView,
                        ColorUtil.createStrokeRoundDrawable(radius, DensityUtil.dp2px(context, 1.0F), 436207616, PRESET_COLORS[index], 436207616));
            } else {
                ViewUtil.setBackground(colorView, ColorUtil.createRoundDrawable(PRESET_COLORS[index], 452984831, radius));
            }

            colorView.setOnClickListener(this);
            // Light presets get a fixed tint on the selector image; the others keep the image's
            // own colours.
            if (ColorBrightness.isLightColor(PRESET_COLORS[index])) {
                ImageViewCompat.setImageTintList(colorView, ColorStateList.valueOf(-6710887));
            }

            // Width comes from weight: swatches weigh 5 and spacers 1. With 7 swatches and 6
            // spacers, each swatch gets 5/41 of the width and each gap 1/41. Height fills the
            // parent.
            LayoutParams params = new LayoutParams(0, -1);
            params.weight = 5.0F;
            this.addView(colorView, params);
            this.colorViews.add(colorView);
            // No spacer follows the last swatch, so the row ends flush with it.
            if (index != PRESET_COLORS.length - 1) {
                Space space = new Space(context);
                params = new LayoutParams(0, -1);
                params.weight = 1.0F;
                this.addView(space, params);
            }
        }

    }

    @Override
    public void onClick(View view) {
        // Tapping the swatch that is already selected changes nothing and fires no callback.
        if (!view.isSelected()) {
            // Walks every swatch so only the tapped one stays selected, and takes the colour from
            // the preset at the matching index.
            for(int index = 0; index < this.colorViews.size(); ++index) {
                View colorView = (View)this.colorViews.get(index);
                colorView.setSelected(colorView == view);
                if (colorView.isSelected()) {
                    this.selectedColor = PRESET_COLORS[index];
                }
            }

            if (this.colorListener != null) {
                this.colorListener.onColorChanged(this.selectedColor);
            }
        }

    }

    /**
     * Selects the swatch whose preset equals color, or none at all. Unlike a click, it never calls
     * the listener.
     */
    public void setColor(int color) {
        this.selectedColor = color;

        for(int index = 0; index < this.colorViews.size(); ++index) {
            ((View)this.colorViews.get(index)).setSelected(color == PRESET_COLORS[index]);
        }

    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        // Each swatch has its own click listener, so each must be disabled too, or picks would
        // still go through.
        for(int index = 0; index < this.colorViews.size(); ++index) {
            ((View)this.colorViews.get(index)).setEnabled(enabled);
        }

    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        this.colorListener = listener;
    }

    public void setShowWhiteColor(boolean show) {
        int childCount = this.getChildCount();
        // With the seven presets the row has 13 children. Hiding only changes visibility: a
        // selected white swatch stays selected, and selectedColor keeps -1.
        if (childCount > 2) {
            // The last two children are the spacer and the white swatch
            for(int index = childCount - 2; index < childCount; ++index) {
                ViewUtil.setGone(this.getChildAt(index), !show);
            }
        }

    }

    public interface OnColorChangedListener {
        void onColorChanged(int color);
    }
}
