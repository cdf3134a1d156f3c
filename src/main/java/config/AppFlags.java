package config;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.prisario.music.activity.MainTestActivity;
import com.prisario.music.entity.MusicSet;

import app.dialog.MusicSetSortDialog;
import app.dialog.SortMenuDialog;

import mp3player.theme.music.player.R;

import theme.ThemeColors;
import util.AppContext;

/**
 * App-wide switches and small app-level values that screens read statically.
 */
public class AppFlags {
    /**
     * Debug-only extras (such as the widget screen's test menu) stay off in this build.
     */
    public static final boolean DEBUG = false;

    /**
     * Whether ads and the app wall (cross-promotion) show. BillingManager sets it from the VIP
     * state and clears it on a purchase, then dispatches ModeChangeEvent so screens re-read it.
     */
    public static boolean adEnabled = true;

    /**
     * Whether the main screen keeps the navigation bar hidden. Nothing turns it on in this version.
     */
    public static boolean navigationBarHidden;

    /**
     * Whether the monthly subscription is offered beside the lifetime VIP; BillingManager
     * registers both products.
     */
    public static boolean subscribeEnabled = true;

    /**
     * Placeholder: the real feedback address is not part of the first commit.
     */
    private static final String FEEDBACK_EMAIL = "feedback@example.com";

    /**
     * Alpha of an unchecked or inactive icon, as Material uses for inactive icons (54%).
     */
    private static final int INACTIVE_ALPHA = 0x8A;

    public static Class<? extends Activity> getMainActivityClass() {
        return MainTestActivity.class;
    }

    public static String getFeedbackEmail() {
        return FEEDBACK_EMAIL;
    }

    /**
     * The billing period of the subscription, for the help text; the only subscription product
     * ("musicipod_subs_month") renews monthly.
     */
    public static String getPeriod() {
        return AppContext.getInstance().getApplication().getString(R.string.subscription_period);
    }

    /**
     * Text for the lyric web search: the track name, or the file name without its extension when
     * the track has no usable name ("unknown" is the search screen's last fallback).
     */
    public static String buildQuery(String musicName, String fileName) {
        if (!TextUtils.isEmpty(musicName) && !"unknown".equalsIgnoreCase(musicName) || TextUtils.isEmpty(fileName)) {
            return musicName;
        }
        int dot = fileName.lastIndexOf('.');
        return dot > 0 ? fileName.substring(0, dot) : fileName;
    }

    /**
     * Height of one row of a music list, in pixels. Adapters use it to place rows without
     * measuring them.
     */
    public static int getListItemHeight(Context context) {
        return context.getResources().getDimensionPixelSize(R.dimen.music_list_item_height);
    }

    /**
     * Normal text colour of a list item: dark on a light theme, white on a dark one.
     */
    public static int getItemTextColor(boolean lightTheme) {
        return lightTheme ? 0xDE000000 : 0xFFFFFFFF;
    }

    /**
     * Tint of an unchecked select box or icon (a colour, despite the name): dark when the theme
     * needs dark content, light otherwise.
     */
    public static int getIconRes(boolean darkContent) {
        return (INACTIVE_ALPHA << 24) | (darkContent ? 0x000000 : 0xFFFFFF);
    }

    /**
     * Colour behind the status bar of the edit screens: clear over a skin's picture background,
     * the plain background colour on the night skin.
     */
    public static int getStatusBarColor(Activity activity, ThemeColors theme) {
        return theme.isImageTheme() ? 0 : theme.getBackgroundColor();
    }

    /**
     * The given colour at the inactive alpha, for the unchecked state of icons tinted with it.
     */
    public static int toInactiveColor(int color) {
        return (INACTIVE_ALPHA << 24) | (color & 0x00FFFFFF);
    }

    /**
     * Sort menu of the folder list. The anchor is not used: the menu is a bottom dialog, and it
     * keeps a separate sort for the song picker.
     */
    public static void showFolderSortMenu(FragmentActivity activity, View anchor) {
        SortMenuDialog.newInstance(-6).show(activity.getSupportFragmentManager(), null);
    }

    /**
     * Sort menu for the songs of one set. The anchor is not used, as above.
     */
    public static void showMusicSortMenu(FragmentActivity activity, MusicSet musicSet, View anchor) {
        MusicSetSortDialog.newInstance(musicSet).show(activity.getSupportFragmentManager(), null);
    }
}
