/*
 * Builds the themed drawables and colour lists for the equalizer and effect controls.
 * applyThemeToView dispatches on a flag string; each recognised flag styles one kind of control
 * using the helpers below, and the return value says whether the flag was handled. The two
 * progress helpers share one structure: a track layer in a fixed colour plus a state-dependent
 * layer using the current theme accent when pressed and a dim colour when disabled. All members
 * are static.
 */
package ui.equalizer;

import android.content.res.ColorStateList;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;

import app.theme.Theme;

import com.prisario.music.view.RotateStepBar;
import com.prisario.music.view.SeekBar;
import com.prisario.music.view.SelectBox;

import res.DrawableLoader;

import theme.ThemeColors;
import app.theme.ThemeManager;

import mp3player.theme.music.player.R;

import util.AppContext;
import util.ColorUtil2;
import util.DensityUtil;

public abstract class EqualizerDrawables {
    /**
     * Returns true for every flag it recognises, even when the view is not of the expected type
     * and is left untouched. It returns false for any other flag so the caller can handle it
     * elsewhere. themeColors must be a Theme, because it is cast unconditionally.
     */
    public static boolean applyThemeToView(ThemeColors themeColors, Object flag, View view) {
        Theme theme = (Theme) themeColors;
        int accentColor = themeColors.getAccentColor();
        if ("equalizerSelectBox".equals(flag)) {
            if (view instanceof SelectBox) {
                // Names stand as declared: "on" is the base, "off" is the overlay that
                // createToggleDrawable tints, and "on_2" is the drawable for the default state.
                Drawable on = DrawableLoader.load(view.getContext(), R.drawable.effect_toggle_on_bg);
                Drawable off = DrawableLoader.load(view.getContext(), R.drawable.effect_toggle_on_light);
                Drawable on_2 = DrawableLoader.load(view.getContext(), R.drawable.equalizer_toggle_off);
                LayerDrawable layerDrawable = EqualizerDrawables.createToggleDrawable(on, off, accentColor);
                StateListDrawable stateListDrawable = new StateListDrawable();
                // The selected entry is added before the default one because a StateListDrawable
                // uses the first entry whose states match.
                stateListDrawable.addState(ColorUtil2.STATE_SELECTED, layerDrawable);
                stateListDrawable.addState(ColorUtil2.STATE_DEFAULT, on_2);
                stateListDrawable.setState(ColorUtil2.STATE_DEFAULT);
                ((ImageView) view).setImageDrawable(stateListDrawable);
            }
            return true;
        }
        if ("equalizerVerticalSeekBar".equals(flag)) {
            if (view instanceof SeekBar) {
                // The thumb colour list uses the accent when enabled and a fixed colour when
                // disabled.
                ColorStateList thumbState = ColorUtil2.createDisabledColorList(themeColors.getAccentColor(), -4536101);
                ((SeekBar) view).setThumbColor(thumbState);
                ((SeekBar) view).setOverlayTextColor(-1);
                ((SeekBar) view).setProgressDrawable(EqualizerDrawables.createVerticalProgressDrawable(theme));
                StateListDrawable state = new StateListDrawable();
                Drawable light = DrawableLoader.load(view.getContext(), R.drawable.equalizer_seekbar_thumb_light_v);
                // LightingColorFilter multiplies each colour channel of the light layer by the
                // accent, tinting it before it is stacked over the plain thumb.
                light.setColorFilter(new LightingColorFilter(themeColors.getAccentColor(), 1));
                Drawable[] drawables = new Drawable[2];
                drawables[0] = DrawableLoader.load(view.getContext(), R.drawable.equalizer_seekbar_thumb_v);
                drawables[1] = light;
                LayerDrawable layerDrawable = new LayerDrawable(drawables);
                // The disabled thumb is listed first, so it wins over the layered accent thumb
                // whenever the bar is disabled.
                state.addState(ColorUtil2.STATE_DISABLED, DrawableLoader.load(view.getContext(), R.drawable.equalizer_seekbar_thumb_disable_v));
                state.addState(ColorUtil2.STATE_DEFAULT, layerDrawable);
                ((SeekBar) view).setThumb(state);
            }
            return true;
        }
        if ("effectText".equals(flag)) {
            // Text and icons share one list: the theme text colour normally and the dim colour
            // when disabled.
            if (view instanceof TextView)
                ((TextView) view).setTextColor(ColorUtil2.createDisabledColorList(themeColors.getTextColor(), EqualizerDrawables.getDimColor(theme)));
            else if (view instanceof ImageView)
                ImageViewCompat.setImageTintList((ImageView) view, ColorUtil2.createDisabledColorList(themeColors.getTextColor(), EqualizerDrawables.getDimColor(theme)));
            return true;
        }
        if ("effectTextExtra".equals(flag)) {
            // Same as effectText, but based on the secondary text colour.
            if (view instanceof TextView)
                ((TextView) view).setTextColor(ColorUtil2.createDisabledColorList(themeColors.getSecondaryTextColor(), EqualizerDrawables.getDimColor(theme)));
            else if (view instanceof ImageView)
                ImageViewCompat.setImageTintList((ImageView) view, ColorUtil2.createDisabledColorList(themeColors.getSecondaryTextColor(), EqualizerDrawables.getDimColor(theme)));
            return true;
        }
        if ("equalizerRotateStepBar".equals(flag)) {
            // Both graduation tints are built from the fixed colour of getAccentColor, the theme
            // accent and the dim colour. The indicator overlay switches between accent and dim by
            // enabled state.
            if (view instanceof RotateStepBar) {
                ((RotateStepBar) view).setMainGraduationTintList(ColorUtil2.createColorStateList(getAccentColor(theme), accentColor, getDimColor(theme)));
                ((RotateStepBar) view).setExtraGraduationTintList(ColorUtil2.createColorStateList(getAccentColor(theme), accentColor, getDimColor(theme)));
                ((RotateStepBar) view).setIndicatorOverlayTintList(ColorUtil2.createDisabledColorList(accentColor, EqualizerDrawables.getDimColor(theme)));
            }
            return true;
        }
        if ("equalizerVolumeSeekBar".equals(flag)) {
            if (view instanceof SeekBar) {
                // Unlike the vertical bar, the thumb colour here depends on the theme: the accent
                // on light themes and a fixed colour otherwise.
                ColorStateList thumbState = ColorUtil2.createDisabledColorList(themeColors.isLightTheme() ? themeColors.getAccentColor() : -1, -4536101);
                ((SeekBar) view).setThumbColor(thumbState);
                ((SeekBar) view).setProgressDrawable(EqualizerDrawables.createHorizontalProgressDrawable(theme));
                StateListDrawable state = new StateListDrawable();
                Drawable light = DrawableLoader.load(view.getContext(), R.drawable.equalizer_seekbar_thumb_light_h);
                light.setColorFilter(new LightingColorFilter(themeColors.getAccentColor(), 1));
                Drawable[] drawables = new Drawable[2];
                drawables[0] = DrawableLoader.load(view.getContext(), R.drawable.equalizer_seekbar_thumb_h);
                drawables[1] = light;
                LayerDrawable layerDrawable = new LayerDrawable(drawables);
                state.addState(ColorUtil2.STATE_DISABLED, DrawableLoader.load(view.getContext(), R.drawable.equalizer_seekbar_thumb_disable_h));
                state.addState(ColorUtil2.STATE_DEFAULT, layerDrawable);
                ((SeekBar) view).setThumb(state);
            }
            return true;
        }
        return false;
    }

    /**
     * Returns one fixed colour for every theme; this class uses it as the disabled colour
     * throughout.
     */
    public static int getDimColor(ThemeColors themeColors) {
        return -859318811;
    }

    /**
     * Sets the colour filter on the overlay drawable itself, not on a copy, then stacks it above
     * base in a two-layer LayerDrawable.
     */
    public static LayerDrawable createToggleDrawable(Drawable base, Drawable overlay, int color) {
        overlay.setColorFilter(new LightingColorFilter(color, 1));
        Drawable[] drawables = new Drawable[2];
        drawables[0] = base;
        drawables[1] = overlay;
        return new LayerDrawable(drawables);
    }

    /**
     * Returns one fixed colour for every theme. It is used for progress tracks and graduations in
     * place of the theme accent.
     */
    public static int getAccentColor(Theme theme) {
        return 872415231;
    }

    /**
     * Layer 0 is a solid track in the fixed colour. Layer 1 shows the theme accent while pressed
     * and the dim colour while disabled; in any other state it has no matching entry, so only the
     * track shows. Each gradient repeats one colour, giving a solid fill, with 8dp corners.
     */
    public static LayerDrawable createVerticalProgressDrawable(Theme theme) {
        int accentColor = EqualizerDrawables.getAccentColor(theme);
        // The pressed colour comes from the theme ThemeManager currently applies, not from the
        // theme argument.
        int accent = ThemeManager.getInstance().getCurrentTheme().getAccentColor();
        int radius = DensityUtil.dp2px(AppContext.getInstance().getApplication(), 8.0f);
        GradientDrawable progress = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[]{accentColor, accentColor});
        progress.setCornerRadius(radius);
        GradientDrawable pressed = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[]{accent, accent});
        pressed.setCornerRadius(radius);
        GradientDrawable disable = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[]{EqualizerDrawables.getDimColor(theme), EqualizerDrawables.getDimColor(theme)});
        disable.setCornerRadius(radius);
        StateListDrawable state = new StateListDrawable();
        state.addState(ColorUtil2.STATE_PRESSED, pressed);
        state.addState(ColorUtil2.STATE_DISABLED, disable);
        Drawable[] drawables = new Drawable[2];
        drawables[0] = progress;
        drawables[1] = state;
        LayerDrawable layerDrawable = new LayerDrawable(drawables);
        layerDrawable.setId(0, 16908288);
        layerDrawable.setId(1, 16908301);
        return layerDrawable;
    }

    /**
     * Same structure as createVerticalProgressDrawable, but drawn left to right with a 2dp corner
     * radius.
     */
    public static LayerDrawable createHorizontalProgressDrawable(Theme theme) {
        int accentColor = EqualizerDrawables.getAccentColor(theme);
        int accent = ThemeManager.getInstance().getCurrentTheme().getAccentColor();
        int radius = DensityUtil.dp2px(AppContext.getInstance().getApplication(), 2.0f);
        GradientDrawable progress = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{accentColor, accentColor});
        progress.setCornerRadius(radius);
        GradientDrawable pressed = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{accent, accent});
        pressed.setCornerRadius(radius);
        GradientDrawable disable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{EqualizerDrawables.getDimColor(theme), EqualizerDrawables.getDimColor(theme)});
        disable.setCornerRadius(radius);
        StateListDrawable state = new StateListDrawable();
        state.addState(ColorUtil2.STATE_PRESSED, pressed);
        state.addState(ColorUtil2.STATE_DISABLED, disable);
        Drawable[] drawables = new Drawable[2];
        drawables[0] = progress;
        drawables[1] = state;
        LayerDrawable layerDrawable = new LayerDrawable(drawables);
        layerDrawable.setId(0, 16908288);
        layerDrawable.setId(1, 16908301);
        return layerDrawable;
    }
}
