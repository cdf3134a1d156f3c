/*
 * Styles views according to a tag value. applyTheme reads the tag object and the given
 * ThemeColors, which it also casts to Theme, and sets text colors, tints, backgrounds and
 * drawables to match; in many branches light themes (isLightTheme) take separate fixed colors.
 * applyToolbarChildren walks a toolbar tree: it sends tagged children back through applyTheme with
 * ThemeManager's current theme and tints untagged ones directly. tintViewTree recolors a whole
 * subtree with one color, and tintSwitch builds checked and unchecked color lists for a switch.
 * The EditText helpers combine text, hint and focus tinting through EditTextHelper.
 */
package app.theme;

import android.content.res.ColorStateList;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.view.menu.ActionMenuItemView;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.ColorUtils;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.widget.CompoundButtonCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.core.widget.TextViewCompat;

import com.google.android.material.tabs.TabLayout;
import com.prisario.appwall.AppWallAnimLayout;
import com.prisario.libfloatingbutton.FloatingActionButton;
import com.prisario.music.model.lrc.view.LyricView;
import com.prisario.music.view.CustomFloatingActionButton;
import com.prisario.music.view.CustomFloatingActionButton2;
import com.prisario.music.view.CustomImageMenu;
import com.prisario.music.view.LinearView;
import com.prisario.music.view.PlayStateView;
import com.prisario.music.view.SeekBar;
import com.prisario.music.view.index.RecyclerIndexBar;
import com.prisario.music.view.index.RecyclerLocationView;

import theme.ThemeColors;
import theme.ThemeListener;
import app.theme.ThemeManager;

import util.ColorUtil;
import util.ColorUtil2;
import util.DensityUtil;
import util.ViewUtil;

import app.settings2.EditTextHelper;
import app.settings2.ToolbarUtils;

/**
 * Maps view tags to theme colors. Every tag handled by applyTheme ends by returning true,
 * including unknown tags and views of an unexpected type, so the result cannot tell a caller
 * whether anything was styled.
 */
public class ThemeViewApplier implements ThemeListener {
    /**
     * Unselected tabs use the title color; the selected tab's text and the indicator both use the
     * accent.
     */
    private void applyTabLayout(TabLayout tabLayout, ThemeColors theme) {
        int accentColor = theme.getAccentColor();
        tabLayout.setTabTextColors(theme.getTitleColor(), accentColor);
        tabLayout.setSelectedTabIndicatorColor(accentColor);
    }

    public void applyEditTextColors(EditText editText, ThemeColors theme) {
        editText.setTextColor(theme.getTextColor());
        // The hint is the text color with its alpha forced to 128 of 255, about half opacity,
        // whatever alpha the text color had.
        editText.setHintTextColor(ColorUtils.setAlphaComponent(theme.getTextColor(), 128));
        EditTextHelper.setDefaultHighlight(editText);
    }

    public void applyEditTextTinted(EditText editText, ThemeColors theme) {
        applyEditTextColors(editText, theme);
        // Adds focus-dependent tinting on top of the plain colors, passing both the accent and the
        // text color to EditTextHelper.
        EditTextHelper.tintOnFocusChange(editText, theme.getAccentColor(), theme.getTextColor());
    }

    public void applyEditTextStyle(EditText editText, ThemeColors theme) {
        editText.setTextColor(theme.getTextColor());
        // Unlike applyEditTextColors, the hint takes the secondary text color unchanged, and focus
        // tinting is given only the accent.
        editText.setHintTextColor(theme.getSecondaryTextColor());
        EditTextHelper.setDefaultHighlight(editText);
        EditTextHelper.tintOnFocus(editText, theme.getAccentColor());
    }

    /**
     * Walks the tree under a toolbar. A child with any tag is handed to applyTheme with the
     * current theme, and its own subtree is not visited here. Untagged children are tinted here
     * and, if they are groups, recursed into.
     */
    public void applyToolbarChildren(ViewGroup viewGroup, int tintColor, int pressedColor) {
        int childCount = viewGroup.getChildCount();
        for (int index = 0; index < childCount; index++) {
            View childAt = viewGroup.getChildAt(index);
            // Tagged views are left wholly to applyTheme, which receives the manager's current
            // theme. The tintColor and pressedColor passed here therefore affect only untagged
            // views, and a tagged group's children are not walked by this method.
            if (childAt.getTag() != null) {
                applyTheme(ThemeManager.getInstance().getCurrentTheme(), childAt.getTag(), childAt);
            } else {
                if (childAt instanceof ImageButton) {
                    // Every untagged ImageView, ActionMenuItemView or TextView gets the same
                    // ColorUtil pressed background built from 0 and pressedColor. The
                    // LightingColorFilter multiplies each channel by tintColor's matching channel,
                    // so white icon pixels become tintColor and black stays black; the add value
                    // of 1 shifts only the lowest byte by one step.
                    ViewUtil.setBackground(childAt, ColorUtil.createPressedDrawable(0, pressedColor));
                    ((ImageButton) childAt).setColorFilter(new LightingColorFilter(tintColor, 1));
                } else if (childAt instanceof ImageView) {
                    ViewUtil.setBackground(childAt, ColorUtil.createPressedDrawable(0, pressedColor));
                    ((ImageView) childAt).setColorFilter(new LightingColorFilter(tintColor, 1));
                } else if (childAt instanceof ActionMenuItemView) {
                    // ActionMenuItemView is a TextView, so it must be tested before the TextView
                    // branch. Only its left compound drawable is filtered, and re-setting it with
                    // nulls drops any top, right or bottom drawable.
                    ViewUtil.setBackground(childAt, ColorUtil.createPressedDrawable(0, pressedColor));
                    ActionMenuItemView actionMenuItemView = (ActionMenuItemView) childAt;
                    actionMenuItemView.setTextColor(tintColor);
                    Drawable drawable = actionMenuItemView.getCompoundDrawables()[0];
                    if (drawable != null) {
                        drawable.setColorFilter(new LightingColorFilter(tintColor, 1));
                        actionMenuItemView.setCompoundDrawables(drawable, null, null, null);
                    }
                } else if (childAt instanceof TextView) {
                    ViewUtil.setBackground(childAt, ColorUtil.createPressedDrawable(0, pressedColor));
                    Log.d("TAG", "applyToolbar: ");
                    ((TextView) childAt).setTextColor(tintColor);
                }
                // This is a separate if, so a group is recursed into after any styling above;
                // every depth uses the same tintColor and pressedColor.
                if (childAt instanceof ViewGroup) {
                    applyToolbarChildren((ViewGroup) childAt, tintColor, pressedColor);
                }
            }
        }
    }

    @Override // base.ThemeListener
    public boolean applyTheme(ThemeColors themeColors, Object obj, View view) {
        // A themeColors object that is not a Theme throws ClassCastException here, before any tag
        // is checked.
        Theme theme = (Theme) themeColors;
        // These two tags do not return. After setting the background they fall into the next
        // chain, match none of its tags and reach the final return.
        if ("activityBackgroundColor".equals(obj)) {
            ViewUtil.setBackground(view, themeColors.createBackgroundDrawable());
        } else if ("titleBackgroundColor".equals(obj)) {
            view.setBackgroundColor(0);
        }
        if ("settingBackgroundColor".equals(obj)) {
            // Light themes get a fixed background color; other themes are made transparent with 0.
            view.setBackgroundColor(themeColors.isLightTheme() ? 218103808 : 0);
            return true;
        } else if ("settingLumpBackgroundColor".equals(obj)) {
            // Rounded block with 8dp corners converted to pixels for the view's density, filled
            // with one of two fixed colors depending on whether the theme is light.
            GradientDrawable gradientDrawable = new GradientDrawable();
            if (themeColors.isLightTheme()) {
                gradientDrawable.setColor(-1);
            } else {
                gradientDrawable.setColor(234881023);
            }
            gradientDrawable.setCornerRadius(DensityUtil.dp2px(view.getContext(), 8.0f));
            ViewUtil.setBackground(view, gradientDrawable);
            return true;
        } else if ("itemBackground".equals(obj)) {
            // Item rows get a ColorUtil pressed background built from 0 and the theme's pressed
            // color.
            ViewUtil.setBackground(view, ColorUtil.createPressedDrawable(0, themeColors.getPressedColor()));
            return true;
        } else if ("itemTextColor".equals(obj)) {
            // A TextView takes the text color, an ImageView a color filter, and a LinearView that
            // is neither takes the color as its background.
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(themeColors.getTextColor());
                return true;
            } else if (view instanceof ImageView) {
                ((ImageView) view).setColorFilter(themeColors.getTextColor());
                return true;
            } else if (view instanceof LinearView) {
                view.setBackgroundColor(themeColors.getTextColor());
                return true;
            } else {
                return true;
            }
        } else if ("itemTextExtraColor".equals(obj)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(themeColors.getSecondaryTextColor());
                return true;
            } else if (view instanceof ImageView) {
                ((ImageView) view).setColorFilter(themeColors.getSecondaryTextColor());
                return true;
            } else {
                return true;
            }
        } else if ("itemTextExtraColor2".equals(obj)) {
            // Light themes use a fixed color here; other themes fall back to the secondary text
            // color, the same as itemTextExtraColor.
            int themeColors2 = themeColors.isLightTheme() ? -1979711488 : themeColors.getSecondaryTextColor();
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(themeColors2);
                return true;
            } else if (view instanceof ImageView) {
                ((ImageView) view).setColorFilter(themeColors2);
                return true;
            } else {
                return true;
            }
        } else if ("itemTextDisableColor".equals(obj)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(themeColors.getItemTextDisableColor());
                return true;
            } else if (view instanceof ImageView) {
                ((ImageView) view).setColorFilter(themeColors.getItemTextDisableColor());
                return true;
            } else {
                return true;
            }
        } else if ("recyclerDividerColor".equals(obj)) {
            // Divider tags clear the background to transparent rather than drawing a line color.
            view.setBackgroundColor(0);
            return true;
        } else if ("toolbar".equals(obj)) {
            if (view instanceof Toolbar) {
                // All toolbar styling is delegated to ToolbarUtils with the full ThemeColors.
                ToolbarUtils.applyTheme((Toolbar) view, themeColors);
                return true;
            }
            return true;
        } else if ("toolbarSetting".equals(obj)) {
            // Only an AppWallAnimLayout is styled, recursively through tintViewTree with the title
            // color; views tagged "ignore" inside it keep their colors.
            if (view instanceof AppWallAnimLayout) {
                tintViewTree(view, themeColors.getTitleColor());
                return true;
            }
            return true;
        } else if ("tabLayout".equals(obj)) {
            if (view instanceof TabLayout) {
                applyTabLayout((TabLayout) view, themeColors);
                return true;
            }
            return true;
        } else if ("titleColor".equals(obj)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(themeColors.getTitleColor());
                return true;
            } else if (view instanceof ImageView) {
                ((ImageView) view).setColorFilter(themeColors.getTitleColor());
                return true;
            } else {
                return true;
            }
        } else if ("eqBackground".equals(obj)) {
            // Uses the subclass resource id from getEqBackgroundRes, reached through the Theme
            // cast made at the top.
            view.setBackgroundResource(theme.getEqBackgroundRes());
            return true;
        } else if ("defaultText".equals(obj)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(themeColors.getTextColor());
                return true;
            } else if (view instanceof ImageView) {
                // ImageViews here get a tint list through ImageViewCompat rather than the color
                // filter used by itemTextColor.
                ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(themeColors.getTextColor()));
                return true;
            } else {
                return true;
            }
        } else if ("themeColor".equals(obj)) {
            if (view instanceof CustomFloatingActionButton) {
                // Normal and pressed colors are both the accent, so pressing does not change the
                // fill.
                FloatingActionButton floatingActionButton = (CustomFloatingActionButton) view;
                floatingActionButton.setNormalColor(themeColors.getAccentColor());
                floatingActionButton.setPressedColor(themeColors.getAccentColor());
                return true;
            } else if (view instanceof CustomFloatingActionButton2) {
                com.google.android.material.floatingactionbutton.FloatingActionButton floatingActionButton2 = (CustomFloatingActionButton2) view;
                // The fill comes from a single-color tint list of the accent; the ripple uses a
                // fixed color.
                floatingActionButton2.setBackgroundTintList(ColorStateList.valueOf(themeColors.getAccentColor()));
                floatingActionButton2.setRippleColor(872415231);
                return true;
            } else if (view instanceof PlayStateView) {
                ((PlayStateView) view).setColor(themeColors.getAccentColor());
                return true;
            } else if (view instanceof RecyclerLocationView) {
                // RecyclerLocationView is cast to ImageView and tested before the general
                // ImageView branch, so it also gets a pressed background built with one fixed
                // color for both arguments, chosen by light or dark theme.
                ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(themeColors.getAccentColor()));
                int backgroundColor = themeColors.isLightTheme() ? 520093696 : 536870911;
                ViewUtil.setBackground(view, ColorUtil.createPressedDrawable(backgroundColor, backgroundColor));
                return true;
            } else if (view instanceof ImageView) {
                ((ImageView) view).setColorFilter(new LightingColorFilter(themeColors.getAccentColor(), 1));
                return true;
            } else if (view instanceof TextView) {
                ((TextView) view).setTextColor(themeColors.getAccentColor());
                return true;
            } else {
                return true;
            }
        } else if ("themeSelectList".equals(obj)) {
            if (view instanceof ImageView) {
                // Both ImageView and TextView get a ColorUtil2 selected-state list built from a
                // fixed color and the accent.
                ImageViewCompat.setImageTintList((ImageView) view, ColorUtil2.createSelectedColorList(-1, themeColors.getAccentColor()));
                return true;
            } else if (view instanceof TextView) {
                ((TextView) view).setTextColor(ColorUtil2.createSelectedColorList(-1, themeColors.getAccentColor()));
                return true;
            } else {
                return true;
            }
        } else {
            // Defaults shared by the branches below. switchOffColor is a local that each switch
            // branch may replace. Worked case: selectBox keeps this default on a light theme and
            // uses another value on a dark one, while soundEffectSwitch keeps the default on a
            // dark theme and uses a third value on a light one.
            int switchOffColor = -3092272;
            int lightTextColor = -1711276033;
            int lightFadedColor = 1308622847;
            if ("selectBox".equals(obj)) {
                if (view instanceof ImageView) {
                    ImageView imageView = (ImageView) view;
                    // The ImageView, checkbox and radio branches pick the same box and faded
                    // colors by light or dark theme. Each passes them with the accent, in box,
                    // accent, faded order, to ColorUtil2.createColorStateList.
                    int boxColor = themeColors.isLightTheme() ? 1711276032 : 1728053247;
                    int fadedColor = themeColors.isLightTheme() ? 1291845632 : lightFadedColor;
                    ImageViewCompat.setImageTintList(imageView, ColorUtil2.createColorStateList(boxColor, themeColors.getAccentColor(), fadedColor));
                    return true;
                } else if (view instanceof AppCompatCheckBox) {
                    int boxColor = themeColors.isLightTheme() ? 1711276032 : 1728053247;
                    // Only the checkbox also sets its label color; the radio button keeps its own
                    // text color.
                    int textColor = themeColors.isLightTheme() ? -1728053248 : lightTextColor;
                    int fadedColor = themeColors.isLightTheme() ? 1291845632 : lightFadedColor;
                    AppCompatCheckBox appCompatCheckBox = (AppCompatCheckBox) view;
                    appCompatCheckBox.setTextColor(textColor);
                    CompoundButtonCompat.setButtonTintList(appCompatCheckBox, ColorUtil2.createColorStateList(boxColor, themeColors.getAccentColor(), fadedColor));
                    return true;
                } else if (view instanceof AppCompatRadioButton) {
                    int boxColor = themeColors.isLightTheme() ? 1711276032 : 1728053247;
                    int fadedColor = themeColors.isLightTheme() ? 1291845632 : lightFadedColor;
                    CompoundButtonCompat.setButtonTintList((AppCompatRadioButton) view, ColorUtil2.createColorStateList(boxColor, themeColors.getAccentColor(), fadedColor));
                    return true;
                } else if (view instanceof SwitchCompat) {
                    SwitchCompat switchCompat = (SwitchCompat) view;
                    if (!themeColors.isLightTheme()) {
                        switchOffColor = -2829100;
                    }
                    // The thumb and track lists are built by tintSwitch from the accent and the
                    // off-color chosen above.
                    tintSwitch(switchCompat, themeColors.getAccentColor(), switchOffColor);
                    return true;
                } else {
                    return true;
                }
            } else if ("soundEffectSwitch".equals(obj)) {
                if (view instanceof SwitchCompat) {
                    SwitchCompat switchCompat2 = (SwitchCompat) view;
                    if (themeColors.isLightTheme()) {
                        switchOffColor = -6184543;
                    }
                    tintSwitch(switchCompat2, themeColors.getAccentColor(), switchOffColor);
                    return true;
                }
                return true;
            } else if ("selectBoxArtwork".equals(obj)) {
                if (view instanceof AppCompatCheckBox) {
                    // The box tint uses the text color at alpha 179 of 255, about 70 percent
                    // opacity, together with the accent and a fixed third color.
                    int fadedTextColor = ColorUtils.setAlphaComponent(themeColors.getTextColor(), 179);
                    AppCompatCheckBox appCompatCheckBox2 = (AppCompatCheckBox) view;
                    appCompatCheckBox2.setTextColor(themeColors.getTextColor());
                    CompoundButtonCompat.setButtonTintList(appCompatCheckBox2, ColorUtil2.createColorStateList(fadedTextColor, themeColors.getAccentColor(), -13421773));
                    return true;
                }
                return true;
            } else if ("strokeButton".equals(obj)) {
                if (view instanceof TextView) {
                    TextView textView = (TextView) view;
                    textView.setTextColor(themeColors.getTextColor());
                    TextViewCompat.setCompoundDrawableTintList(textView, ColorStateList.valueOf(themeColors.getTextColor()));
                    // Passes two sizes, 4dp and 1dp converted to pixels, then the text color and
                    // that color at alpha 51 of 255 (about 20 percent) to
                    // ColorUtil.createStrokeDrawable. Text and compound drawables share the text
                    // color.
                    ViewUtil.setBackground(view, ColorUtil.createStrokeDrawable(DensityUtil.dp2px(view.getContext(), 4.0f), DensityUtil.dp2px(view.getContext(), 1.0f), themeColors.getTextColor(), ColorUtils.setAlphaComponent(themeColors.getTextColor(), 51)));
                    return true;
                }
                return true;
            } else if ("emptyButton2".equals(obj)) {
                if (view instanceof TextView) {
                    TextView textView2 = (TextView) view;
                    textView2.setTextColor(themeColors.getTextColor());
                    TextViewCompat.setCompoundDrawableTintList(textView2, ColorStateList.valueOf(themeColors.getTextColor()));
                    // Same as strokeButton except that the first size is 100dp instead of 4dp.
                    ViewUtil.setBackground(view, ColorUtil.createStrokeDrawable(DensityUtil.dp2px(view.getContext(), 100.0f), DensityUtil.dp2px(view.getContext(), 1.0f), themeColors.getTextColor(), ColorUtils.setAlphaComponent(themeColors.getTextColor(), 51)));
                    return true;
                }
                return true;
            } else if ("graySelectBox".equals(obj)) {
                if (view instanceof ImageView) {
                    ImageViewCompat.setImageTintList((ImageView) view, ColorUtil2.createSelectedColorList(-6710887, themeColors.getAccentColor()));
                    return true;
                }
                return true;
            } else if ("checkBox".equals(obj)) {
                if (view instanceof ImageView) {
                    ImageViewCompat.setImageTintList((ImageView) view, ColorUtil2.createColorStateList(-2171170, themeColors.getAccentColor(), -13421773));
                    return true;
                }
                return true;
            } else if ("lyricView".equals(obj)) {
                if (view instanceof LyricView) {
                    LyricView lyricView = (LyricView) view;
                    lyricView.setCurrentTextColor(themeColors.getAccentColor());
                    // The current line uses the accent; other lines use a fixed color whether the
                    // theme is light or dark.
                    lyricView.setNormalTextColor(-1711276033);
                    return true;
                }
                return true;
            } else if ("seekBar".equals(obj)) {
                // The track color depends on the theme, the progress color is the accent and the
                // size argument is 4dp in pixels. The custom SeekBar is tested first so it also
                // gets a thumb color; any other ProgressBar only gets the progress drawable.
                int trackColor = themeColors.isLightTheme() ? -4473925 : lightFadedColor;
                int accentColor = themeColors.getAccentColor();
                int dpToPx = DensityUtil.dp2px(view.getContext(), 4.0f);
                if (view instanceof SeekBar) {
                    SeekBar seekBar = (SeekBar) view;
                    seekBar.setProgressDrawable(ColorUtil.createProgressDrawable(trackColor, accentColor, dpToPx));
                    seekBar.setThumbColor(themeColors.getAccentColor());
                    return true;
                } else if (!(view instanceof ProgressBar)) {
                    return true;
                } else {
                    ((ProgressBar) view).setProgressDrawable(ColorUtil.createProgressDrawable(trackColor, accentColor, dpToPx));
                    return true;
                }
            } else if ("soundEffectSeekBar".equals(obj)) {
                if (view instanceof SeekBar) {
                    // Same layout as seekBar but with its own pair of track colors, and only the
                    // custom SeekBar is styled.
                    int soundTrackColor = themeColors.isLightTheme() ? Integer.MIN_VALUE : -2130706433;
                    int accentColor2 = themeColors.getAccentColor();
                    int dpToPx2 = DensityUtil.dp2px(view.getContext(), 4.0f);
                    SeekBar seekBar2 = (SeekBar) view;
                    seekBar2.setProgressDrawable(ColorUtil.createProgressDrawable(soundTrackColor, accentColor2, dpToPx2));
                    seekBar2.setThumbColor(themeColors.getAccentColor());
                    return true;
                }
                return true;
            } else if ("dialogEditText".equals(obj)) {
                if (view instanceof EditText) {
                    applyEditTextColors((EditText) view, themeColors);
                    return true;
                }
                return true;
            } else if ("divider".equals(obj)) {
                view.setBackgroundColor(0);
                return true;
            } else if ("containerBackground".equals(obj)) {
                view.setBackgroundResource(theme.getContainerBgRes());
                return true;
            } else if ("controlBgColor".equals(obj)) {
                // Fixed background color that does not depend on the theme.
                view.setBackgroundColor(436207616);
                return true;
            } else if ("imageMenuLeft".equals(obj)) {
                ((CustomImageMenu) view).setMenuItem(theme, 0);
                // The cast above is unchecked: a view with an imageMenu tag that is not a
                // CustomImageMenu throws ClassCastException. The four tags pass positions 0 to 3
                // in left, top, right, bottom order, together with the Theme.
                return true;
            } else if ("imageMenuTop".equals(obj)) {
                ((CustomImageMenu) view).setMenuItem(theme, 1);
                return true;
            } else if ("imageMenuRight".equals(obj)) {
                ((CustomImageMenu) view).setMenuItem(theme, 2);
                return true;
            } else if ("imageMenuBottom".equals(obj)) {
                ((CustomImageMenu) view).setMenuItem(theme, 3);
                return true;
            } else if ("recyclerIndexBar".equals(obj)) {
                // Passes a fixed background chosen by light or dark theme, then the text color and
                // the accent.
                if (view instanceof RecyclerIndexBar) {
                    ((RecyclerIndexBar) view).setColors(themeColors.isLightTheme() ? 218103808 : 234881023, themeColors.getTextColor(), themeColors.getAccentColor());
                    return true;
                }
                return true;
            } else if ("loadingProgressBar".equals(obj)) {
                if (view instanceof ProgressBar) {
                    ProgressBar progressBar = (ProgressBar) view;
                    Drawable indeterminateDrawable = progressBar.getIndeterminateDrawable();
                    // A ProgressBar without an indeterminate drawable is left as it is; otherwise
                    // that drawable is tinted with one of two fixed colors chosen by light or dark
                    // theme.
                    if (indeterminateDrawable != null) {
                        DrawableCompat.setTintList(indeterminateDrawable, ColorStateList.valueOf(themeColors.isLightTheme() ? -16777216 : -1));
                        return true;
                    } else {
                        return true;
                    }
                } else {
                    return true;
                }
            } else {
                return true;
            }
        }
    }

    /**
     * Alpha 77 of 255 (about 30 percent) makes each track a faded version of its thumb color. Each
     * list has two entries: a spec with one state attribute first, then an empty spec that
     * ColorStateList matches for any state, so every other state falls back to the second color.
     * The switch's own thumb and track drawables are tinted in place.
     */
    public void tintSwitch(SwitchCompat switchCompat, int checkedColor, int uncheckedColor) {
        int checkedTrackColor = ColorUtils.setAlphaComponent(checkedColor, 77);
        int uncheckedTrackColor = ColorUtils.setAlphaComponent(uncheckedColor, 77);
        Drawable thumbDrawable = switchCompat.getThumbDrawable();
        int[][] states = {new int[]{16842912}, new int[0]};
        int[] thumbColors = new int[2];
        thumbColors[0] = checkedColor;
        thumbColors[1] = uncheckedColor;
        DrawableCompat.setTintList(thumbDrawable, new ColorStateList(states, thumbColors));
        Drawable trackDrawable = switchCompat.getTrackDrawable();
        int[] trackColors = new int[2];
        trackColors[0] = checkedTrackColor;
        trackColors[1] = uncheckedTrackColor;
        DrawableCompat.setTintList(trackDrawable, new ColorStateList(new int[][]{new int[]{16842912}, new int[0]}, trackColors));
    }

    public void tintViewTree(View view, int color) {
        // A view tagged "ignore" stops the walk, so nothing in its subtree is recolored.
        if ("ignore".equals(view.getTag())) {
            return;
        }
        if (view instanceof TextView) {
            ((TextView) view).setTextColor(color);
        } else if (view instanceof Button) {
            ((Button) view).setTextColor(color);
        } else if (view instanceof ImageView) {
            // The first child of the parent keeps its original colors
            if (view.equals(((ViewGroup) view.getParent()).getChildAt(0))) {
                return;
            }
            ((ImageView) view).setColorFilter(color);
        } else if (view instanceof EditText) {
            ((EditText) view).setTextColor(color);
        } else if (view instanceof ViewGroup) {
            // Groups are only descended into and their own background is left unchanged; each
            // child is checked for the ignore tag again.
            ViewGroup viewGroup = (ViewGroup) view;
            for (int index = 0; index < viewGroup.getChildCount(); index++) {
                tintViewTree(viewGroup.getChildAt(index), color);
            }
        }
    }
}
