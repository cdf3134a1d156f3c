/*
 * Builds dialog settings from the theme current at call time: an AlertDialog builder for message
 * dialogs and a DialogStyle.Config for list dialogs. Both use the same button scheme, with white
 * positive text on an accent-colored round drawable and theme-dependent negative text on a faint
 * round drawable, so a change to one builder usually needs the same change in the other. Colors
 * are read when the builder is made, so a later theme switch needs a new call.
 */
package app.settings2;

import android.content.Context;

import config.AppFlags;

import dialog.AlertDialog;
import app.dialogkit.DialogStyle;

import mp3player.theme.music.player.R;

import theme.ThemeColors;
import app.theme.ThemeManager;

import util.ColorUtil;
import util.ColorUtil2;

public abstract class DialogFactory {

    public static AlertDialog.Builder buildMaterialDialog(Context context) {
        AlertDialog.Builder dialog = new AlertDialog.Builder();
        ThemeColors music = ThemeManager.getInstance().getCurrentTheme();
        dialog.background = music.createDialogBackground();
        dialog.cancelable = true;
        dialog.positiveTextColor = 0xffffffff;
        // 0xcc is 204, about 80 percent white for dark themes; 0xde is 222, about 87 percent black
        // for light themes.
        int color = 0xccffffff;
        if (music.isLightTheme()) {
            color = 0xde000000;
        }
        dialog.negativeTextColor = color;
        dialog.neutralTextColor = color;
        dialog.titleColor = music.getTitleColor();
        dialog.messageColor = music.getTextColor();
        dialog.layoutId = R.layout.music_material_dialog_layout;
        // color2 and color1 go to createRoundDrawable with the same values and in the same order
        // as dialog_press_color and dialog_normal_color in the list builder.
        int color1 = (music.isLightTheme() ? 0x26000000 : 0x33ffffff);
        int color2 = (music.isLightTheme() ? 0x0d000000 : 0x0dffffff);
        // The second argument is 0x33ffffff regardless of theme, unlike the negative and neutral
        // buttons.
        dialog.positiveBackground = ColorUtil.createRoundDrawable(music.getAccentColor(), 0x33ffffff, 1000);
        dialog.negativeBackground = ColorUtil.createRoundDrawable(color2, color1, 1000);
        dialog.neutralBackground = ColorUtil.createRoundDrawable(color2, color1, 1000);
        dialog.dimAmount = 0.5f;
        return dialog;
    }

    public static DialogStyle.Config buildMaterialListDialog(Context context) {
        DialogStyle.Config dialog = new DialogStyle.Config();
        ThemeColors music = ThemeManager.getInstance().getCurrentTheme();
        dialog.background = music.createDialogBackground();
        dialog.cancelable = true;
        dialog.titleColor = music.getTitleColor();
        dialog.messageColor = music.getTitleColor();
        dialog.accentColor = music.getAccentColor();
        dialog.layoutId = R.layout.music_material_list_dialog_layout;

        // The theme's item text color is passed on both sides of the accent, so the accent is the
        // only non-default color in the list.
        dialog.itemTextColors = ColorUtil2.createColorStateList(AppFlags.getItemTextColor(music.isLightTheme()), music.getAccentColor(), AppFlags.getItemTextColor(music.isLightTheme()));
        dialog.positiveTextColor = 0xffffffff;

        int bc1 = music.isLightTheme() ? 0xde000000 : 0xccffffff;
        dialog.negativeTextColor = bc1;

        int dialog_normal_color = (music.isLightTheme() ? 0x26000000 : 0x33ffffff);
        int dialog_press_color = (music.isLightTheme() ? 0x0d000000 : 0x0dffffff);

        dialog.positiveBackground = ColorUtil.createRoundDrawable(music.getAccentColor(), 0x33ffffff, 1000);
        dialog.negativeBackground = ColorUtil.createRoundDrawable(dialog_press_color, dialog_normal_color, 1000);
        dialog.dimAmount = 0.5f;
        return dialog;
    }

}
