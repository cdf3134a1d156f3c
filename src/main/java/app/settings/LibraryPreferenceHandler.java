/*
 * Wires the library and appearance rows: taps open the tab-order and accent-color dialogs, start
 * the feedback and subscription screens, switch the theme, or pick a lock-screen artwork style.
 * The lock style lives in MusicPreferences, and its summary is rewritten from there after
 * construction and after each choice. The dark-mode switch is driven only by onThemeChanged, not
 * by its own click.
 */
package app.settings;

import android.view.View;
import android.widget.AdapterView;

import com.prisario.music.activity.ActivityFeedback;
import com.prisario.music.activity.ActivitySubscriptionManager;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.PreferenceItemView;

import java.util.ArrayList;
import java.util.List;

import app.skin.SkinManager;
import theme.ThemeColors;

import mp3player.theme.music.player.R;

import app.dialog.AccentColorDialog;
import app.dialog.TabManagerDialog;

import dialog.AppDialog;
import app.dialogkit.DialogStyle;

import ui.equalizer.MainTabHelper;

import app.theme.DarkTheme;
import app.theme.ThemeManager;

import util.FeatureCheck;

import app.settings2.DialogFactory;
import app.settings2.MusicPreferences;

/**
 * 设置 → 媒体库：库排序、暗黑模式、强调色、锁屏样式、反馈、订阅等偏好。
 */
public class LibraryPreferenceHandler extends PreferenceHandler implements View.OnClickListener {

    /**
     * Kept as fields because onThemeChanged and updateLockStyleSummary update them after
     * construction.
     */
    private PreferenceItemView darkMode;
    private PreferenceItemView lockStyle;

    public LibraryPreferenceHandler(BaseActivity activity) {
        super(activity);
        PreferenceItemView libraryOrder = activity.findViewById(R.id.preference_library_order);
        // The summary is computed once here from MainTabHelper's tab names; this handler does not
        // refresh it after the tab dialog changes the order.
        libraryOrder.setSummeryOn(getLibraryOrderSummary());
        libraryOrder.setOnClickListener(this);
        // 暗黑模式
        darkMode = activity.findViewById(R.id.preference_dark_mode);
        darkMode.setOnClickListener(this);
        // 锁屏样式
        lockStyle = activity.findViewById(R.id.preference_lock_style);
        lockStyle.setOnClickListener(this);
        // 强调色
        activity.findViewById(R.id.preference_accent_color).setOnClickListener(this);
        // 反馈
        activity.findViewById(R.id.preference_feedback).setOnClickListener(this);
        // 订阅管理
        activity.findViewById(R.id.preference_manage_subscription).setOnClickListener(this);
        // Must run after the lockStyle lookup above, since it writes that row's summary.
        updateLockStyleSummary();
    }

    private String getLibraryOrderSummary() {
        return activity.getString(R.string.library_order_custom_tip, MainTabHelper.getTabNamesText());
    }

    private void updateLockStyleSummary() {
        // Stored value 0 means full-screen artwork; every other value shows the partial-screen
        // text.
        if (MusicPreferences.getInstance().getLockStyle() == 0) {
            lockStyle.setSummeryOn(activity.getString(R.string.full_screen_artwork));
        } else {
            lockStyle.setSummeryOn(activity.getString(R.string.partial_screen_artwork));
        }
    }

    @Override
    public void onThemeChanged(ThemeColors themeColors) {
        super.onThemeChanged(themeColors);
        // The switch is selected only when the applied theme is a DarkTheme instance, so it
        // follows the theme itself rather than the last tap.
        darkMode.setSelected(themeColors instanceof DarkTheme);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.preference_library_order) {
            TabManagerDialog.newInstance()
                .show(activity.getSupportFragmentManager(), null);
        } else if (v.getId() == R.id.preference_accent_color) {
            new AccentColorDialog().show(activity.getSupportFragmentManager(), null);
        } else if (v.getId() == R.id.preference_dark_mode) {
            ThemeManager themeManager = (ThemeManager) SkinManager.getInstance()
                .getThemeManager();
            // The flag is true whenever the current theme type is anything but 99. The switch is
            // not set here; only onThemeChanged changes it.
            themeManager.switchTheme(themeManager.getCurrentTheme().getType() != 99, activity);
        } else if (v.getId() == R.id.preference_feedback) {
            ActivityFeedback.start(activity);
        } else if (v.getId() == R.id.preference_manage_subscription) {
            ActivitySubscriptionManager.start(activity);
        } else if (v.getId() == R.id.preference_lock_style) {
            // When FeatureCheck reports unavailable, the tap does nothing.
            if (FeatureCheck.isAvailable()) {
                List<String> tab = new ArrayList<>(2);
                tab.add(activity.getString(R.string.full_screen_artwork));
                tab.add(activity.getString(R.string.partial_screen_artwork));
                DialogStyle.Config builder = DialogFactory.buildMaterialListDialog(activity);
                builder.items = tab;
                // List positions equal stored values (0 full screen, 1 partial), so the stored
                // style preselects its row directly.
                builder.selectedPosition = MusicPreferences.getInstance().getLockStyle();
                builder.itemClickListener = new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView parent, View view, int position, long id) {
                        // Stores the tapped position, for example 1 for partial-screen artwork,
                        // and rewrites the summary at once.
                        AppDialog.dismiss();
                        MusicPreferences.getInstance().setLockStyle(position);
                        updateLockStyleSummary();
                    }
                };
                DialogStyle.show(activity, builder);
            }
        }
    }

}
