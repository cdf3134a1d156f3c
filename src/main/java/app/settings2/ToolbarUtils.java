/*
 * Styles a Toolbar once it has been laid out. It reads the private title view to let it wrap to
 * two lines with auto-size. It applies theme colours to the title, the subtitle and, in a
 * breadth-first walk, the child views. applyTheme and applyThemeWithCallback both reach
 * applyThemeColors with the dark palette. Tagged children go to ThemeManager; the rest are styled
 * by view type.
 */
package app.settings2;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.core.widget.TextViewCompat;

import java.lang.reflect.Field;
import java.util.LinkedList;

import theme.ThemeColors;
import app.theme.ThemeManager;
import util.ColorUtil;
import util.DensityUtil;
import util.Logger;
import util.ViewUtil;

public abstract class ToolbarUtils {

    // Toolbar keeps its title view in a private field, so it is read by reflection.
    public static AppCompatTextView getTitleView(Toolbar toolbar) {
        // Returns null when the field cannot be read or the title view has not been created yet.
        // Callers must check for null.
        try {
            Field titleField = Toolbar.class.getDeclaredField("mTitleTextView");
            titleField.setAccessible(true);
            Object titleView = titleField.get(toolbar);
            if (titleView != null) {
                return (AppCompatTextView) titleView;
            }
        } catch (Exception e) {
            Logger.error("ToolbarUtils", e);
        }
        return null;
    }

    public static void limitTitleToTwoLines(Toolbar toolbar) {
        // Runs after layout so the title view and its text size are in place.
        ViewUtil.doOnLayout(toolbar, () -> {
            TextView titleView = getTitleView(toolbar);
            if (titleView != null) {
                try {
                    // Left alone when type 1 auto-size is already set, so an existing range is
                    // kept. Example: text size 20px and a 2dp step of 5px give a range of 15 to
                    // 20px with a granularity of 2 (5 / 2 in int).
                    if (TextViewCompat.getAutoSizeTextType(titleView) != 1) {
                        int maxTextSize = TextViewCompat.getAutoSizeMaxTextSize(titleView);
                        if (maxTextSize <= 0) {
                            maxTextSize = (int) titleView.getTextSize();
                        }
                        int stepSize = DensityUtil.dp2px(toolbar.getContext(), 2.0F);

                        TextViewCompat.setAutoSizeTextTypeWithDefaults(titleView, 1);
                        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(titleView, maxTextSize - stepSize, maxTextSize, stepSize / 2, TypedValue.COMPLEX_UNIT_PX);
                        // Sets the line height to the current text size so that two lines take
                        // little vertical space.
                        TextViewCompat.setLineHeight(titleView, (int) titleView.getTextSize());
                    }
                    // Two-line wrapping applies whether or not auto-size was just configured.
                    titleView.setSingleLine(false);
                    titleView.setMaxLines(2);
                } catch (Exception e) {
                    Logger.error("ToolbarUtils", e);
                }
            }
        });
    }

    public static void applyTheme(Toolbar toolbar, ThemeColors theme) {
        applyThemeWithCallback(toolbar, theme, null);
    }

    public static void applyThemeWithCallback(Toolbar toolbar, ThemeColors theme, ViewUtil.ViewFilter callback) {
        applyThemeColors(toolbar, theme, true, callback);
    }

    /**
     * Title and subtitle are coloured right away; child views wait for layout, when menu and
     * action views exist.
     */
    public static void applyThemeColors(Toolbar toolbar, ThemeColors theme, boolean isDark, ViewUtil.ViewFilter callback) {
        toolbar.setTitleTextColor(isDark ? theme.getDarkTitleColor() : theme.getLightTitleColor());
        toolbar.setSubtitleTextColor(isDark ? theme.getDarkSubtitleColor() : theme.getLightSubtitleColor());

        ViewUtil.doOnLayout(toolbar, () -> applyThemeToChildren(toolbar, theme, isDark, callback));
    }

    public static void applyThemeToChildren(Toolbar toolbar, ThemeColors theme, boolean isDark, ViewUtil.ViewFilter callback) {
        tintMenuIcons(toolbar);

        // Breadth-first queue of groups still to visit. A skipped group's children are never
        // reached.
        LinkedList<ViewGroup> queue = new LinkedList<>();
        queue.add(toolbar);

        while (!queue.isEmpty()) {
            ViewGroup parent = queue.removeFirst();
            for (int i = 0; i < parent.getChildCount(); i++) {
                View child = parent.getChildAt(i);
                Object tag = child.getTag();
                // The "ignore" tag skips both the view and its whole subtree.
                if ("ignore".equals(tag)) continue;

                boolean isGroup = child instanceof ViewGroup;
                if (callback != null && callback.shouldSkip(child, isGroup)) continue;

                // A group is queued before the tag check, so the children of a tagged group are
                // still visited.
                if (isGroup) queue.add((ViewGroup) child);

                // A tagged view is styled only by ThemeManager; the type-based rules below are
                // skipped for it.
                if (tag != null) {
                    ThemeManager.getInstance().applyByTag(child, theme, null, tag);
                    continue;
                }

                if (child instanceof ImageView) {
                    ImageView imageView = (ImageView) child;
                    ViewUtil.setBackground(child, ColorUtil.createIconBackground(0, isDark ? theme.getDarkPressedColor() : theme.getLightPressedColor()));
                    ImageViewCompat.setImageTintList(imageView, ColorStateList.valueOf(isDark ? theme.getDarkTitleColor() : theme.getLightTitleColor()));
                } else if (child instanceof TextView) {
                    TextView textView = (TextView) child;
                    // Clickable text views get a pressed background: the icon shape when the text
                    // is empty, the text shape otherwise.
                    if (child.isClickable()) {
                        if (TextUtils.isEmpty(textView.getText())) {
                            ViewUtil.setBackground(child, ColorUtil.createIconBackground(0, isDark ? theme.getDarkPressedColor() : theme.getLightPressedColor()));
                        } else {
                            ViewUtil.setBackground(child, ColorUtil.createTextBackground(0, isDark ? theme.getDarkPressedColor() : theme.getLightPressedColor()));
                        }
                    }
                    // Only text views whose id is not 0 are recoloured; the others keep their text
                    // and drawable colours.
                    if (child.getId() != 0) {
                        textView.setTextColor(isDark ? theme.getDarkTitleColor() : theme.getLightTitleColor());
                        TextViewCompat.setCompoundDrawableTintList(textView, ColorStateList.valueOf(isDark ? theme.getDarkTitleColor() : theme.getLightTitleColor()));
                    }
                }
            }
        }
    }

    /**
     * mutate gives each icon its own state, so tinting it later does not change other uses of the
     * same drawable. The icon is set back only when mutate returned a new object.
     */
    private static void tintMenuIcons(Toolbar toolbar) {
        Menu menu = toolbar.getMenu();
        if (menu != null) {
            int size = menu.size();
            for (int i = 0; i < size; i++) {
                MenuItem item = menu.getItem(i);
                Drawable icon = item.getIcon();
                if (icon != null) {
                    Drawable mutated = icon.mutate();
                    if (icon != mutated) {
                        item.setIcon(mutated);
                    }
                }
            }
        }
    }

    /**
     * Gives every menu item the same solid icon tint.
     */
    public static void tintMenu(Toolbar toolbar, int color) {
        Menu menu = toolbar.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            MenuItemCompat.setIconTintList(menu.getItem(i), ColorStateList.valueOf(color));
        }
    }
}
