package util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import androidx.appcompat.content.res.AppCompatResources;

/**
 * State sets and the color lists and state drawables built from them. A state list picks the
 * first entry that matches, so the special states always come before the default one.
 */
public class ColorUtil2 {
    public static final int[] STATE_DEFAULT = new int[0];
    public static final int[] STATE_ENABLED = new int[]{android.R.attr.state_enabled};
    public static final int[] STATE_DISABLED = new int[]{-android.R.attr.state_enabled};
    public static final int[] STATE_PRESSED = new int[]{android.R.attr.state_pressed};
    public static final int[] STATE_SELECTED = new int[]{android.R.attr.state_selected};
    public static final int[] CHECKED_STATE = new int[]{android.R.attr.state_checked};

    /**
     * selectedColor while the view is selected or checked, normalColor otherwise.
     */
    public static ColorStateList createSelectedColorList(int normalColor, int selectedColor) {
        return new ColorStateList(new int[][]{STATE_SELECTED, CHECKED_STATE, STATE_DEFAULT},
                new int[]{selectedColor, selectedColor, normalColor});
    }

    /**
     * disabledColor while the view is disabled, otherwise selectedColor while it is selected or
     * checked, otherwise normalColor.
     */
    public static ColorStateList createColorStateList(int normalColor, int selectedColor, int disabledColor) {
        return new ColorStateList(new int[][]{STATE_DISABLED, STATE_SELECTED, CHECKED_STATE, STATE_DEFAULT},
                new int[]{disabledColor, selectedColor, selectedColor, normalColor});
    }

    /**
     * disabledColor while the view is disabled, normalColor otherwise.
     */
    public static ColorStateList createDisabledColorList(int normalColor, int disabledColor) {
        return new ColorStateList(new int[][]{STATE_DISABLED, STATE_DEFAULT},
                new int[]{disabledColor, normalColor});
    }

    /**
     * focusedColor while the view (an edit field) has focus, normalColor otherwise.
     */
    public static ColorStateList tintColor(int normalColor, int focusedColor) {
        return new ColorStateList(new int[][]{new int[]{android.R.attr.state_focused}, STATE_DEFAULT},
                new int[]{focusedColor, normalColor});
    }

    /**
     * The drawable for each state; a null one is left out, so that state shows the default.
     */
    public static Drawable createSelectedDrawable(Drawable normal, Drawable selected, Drawable disabled) {
        StateListDrawable drawable = new StateListDrawable();
        if (disabled != null) {
            drawable.addState(STATE_DISABLED, disabled);
        }
        if (selected != null) {
            drawable.addState(STATE_SELECTED, selected);
        }
        drawable.addState(STATE_DEFAULT, normal);
        return drawable;
    }

    public static Drawable createDisabledDrawable(Drawable normal, Drawable disabled) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(STATE_DISABLED, disabled);
        drawable.addState(STATE_DEFAULT, normal);
        return drawable;
    }

    /**
     * resIds holds the normal drawable and then the selected one, e.g. an empty and a filled heart.
     */
    public static Drawable createSelectorDrawable(Context context, int[] resIds) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(STATE_SELECTED, AppCompatResources.getDrawable(context, resIds[1]));
        drawable.addState(STATE_DEFAULT, AppCompatResources.getDrawable(context, resIds[0]));
        return drawable;
    }
}
