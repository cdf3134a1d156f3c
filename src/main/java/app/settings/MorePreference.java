/*
 * Runs the "more" section of the settings screen: language, share, rate, feedback, an optional
 * app-wall entry with a count badge, and the update-check options. The constructor wires every
 * click and, when AppFlags.adEnabled is set, registers with AppWallManager and fills the badge at
 * once. When the flag is off, that entry is hidden and nothing is registered. The update-check row
 * shows its select-box indicator until UpdateChecker reports a result, and onPause unregisters
 * from the app wall under the same flag that registered it.
 */
package app.settings;

import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.TextView;

import com.prisario.music.activity.ActivityFeedback;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.PreferenceItemView;

import app.update.UpdateCheckListener;
import app.update.UpdateChecker;
import app.update.UpdateResult;

import mp3player.theme.music.player.R;

import app.util.PackageUtils;
import util.ViewUtil;

import config.AppFlags;

import wall.AppWallManager;

import app.settings2.AdManager;

import model.AppWallModel;

import app.locale.LanguageManager;

public class MorePreference extends PreferenceHandler implements PreferenceItemView.OnPreferenceChangedListener, View.OnClickListener, AppWallModel.AppWallListener, UpdateCheckListener {
    /**
     * Badge showing how many app-wall entries exist; onDataChanged keeps it current.
     */
    private TextView hotAppCountView;
    private PreferenceItemView hideUpdateReminderItem;
    private PreferenceItemView checkUpdateItem;

    public MorePreference(BaseActivity activity) {
        super(activity);
        ((PreferenceItemView) activity.findViewById(R.id.preference_use_english)).setOnPreferenceChangedListener(this);
        activity.findViewById(R.id.preference_share).setOnClickListener(this);
        activity.findViewById(R.id.preference_rate_for_us).setOnClickListener(this);
        activity.findViewById(R.id.preference_feedback).setOnClickListener(this);
        hotAppCountView = activity.findViewById(R.id.preference_hot_app_count);
        // Gives the badge an oval fill in a fixed color, built in code instead of from a resource.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(0xFFFE2626);
        ViewUtil.setBackground(hotAppCountView, drawable);
        if (AppFlags.adEnabled) {
            activity.findViewById(R.id.preference_hot_app).setOnClickListener(this);
            AppWallManager.getInstance().addListener(this);
            // Called directly so the badge shows the current count before any change notification
            // arrives.
            onDataChanged();
        } else {
            activity.findViewById(R.id.preference_hot_app).setVisibility(View.GONE);
            View hotAppDividerView = activity.findViewById(R.id.preference_hot_app_divider);
            // The divider may be missing from some layouts, so it is hidden only when the lookup
            // finds it.
            if (hotAppDividerView != null) {
                hotAppDividerView.setVisibility(View.GONE);
            }
        }
        hideUpdateReminderItem = activity.findViewById(R.id.preference_hide_update_reminder);
        // The switch starts from the value UpdateChecker holds, so it matches the saved choice
        // when the screen opens.
        hideUpdateReminderItem.setSelected(UpdateChecker.getInstance().isHideUpdateReminder());
        hideUpdateReminderItem.setOnClickListener(this);
        checkUpdateItem = activity.findViewById(R.id.preference_check_update);
        checkUpdateItem.setOnClickListener(this);
        checkUpdateItem.getSelectBox().setTag(null);
        // The select box is shown from the start and hidden only after a check reports that the
        // app is already the latest version.
        ViewUtil.setVisible(checkUpdateItem.getSelectBox(), true);
        UpdateChecker.getInstance().addListener(activity, this);
    }

    @Override
    public void onPreferenceChanged(PreferenceItemView itemView, boolean newValue) {
        if (itemView.getId() == R.id.preference_use_english) {
            LanguageManager.applyLanguage(activity);
        }
    }

    @Override
    public void onUpdateCheckResult(UpdateResult result) {
        // Hides the indicator when the result is the latest version and shows it otherwise.
        ViewUtil.setVisible(checkUpdateItem.getSelectBox(), !result.isLatest());
    }

    @Override
    public void onPause() {
        if (AppFlags.adEnabled) {
            // Removed only when the flag is set, matching the registration in the constructor.
            AppWallManager.getInstance().removeListener(this);
        }
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.preference_hot_app) {
            AppWallManager.getInstance().open(activity);
        } else if (v.getId() == R.id.preference_rate_for_us) {
            AdManager.showConsentDialog(activity);
        } else if (v.getId() == R.id.preference_share) {
            PackageUtils.shareApp(activity);
        } else if (v.getId() == R.id.preference_hide_update_reminder) {
            // This row uses a click listener, not the preference-change callback, so the toggle is
            // done here: flip the view, then store the new value in UpdateChecker.
            boolean selected = !hideUpdateReminderItem.isSelected();
            hideUpdateReminderItem.setSelected(selected);
            UpdateChecker.getInstance().setHideUpdateReminder(selected);
        } else if (v.getId() == R.id.preference_check_update) {
            UpdateChecker.getInstance().checkUpdate(activity);
        } else if (v.getId() == R.id.preference_feedback) {
            ActivityFeedback.start(activity);
        }
    }

    @Override
    public void onDataChanged() {
        // A count of 0 hides the badge, and any other count is shown as plain digits.
        int appCount = AppWallManager.getInstance().getCount();
        hotAppCountView.setText(String.valueOf(appCount));
        ViewUtil.setHidden(hotAppCountView, appCount == 0);
    }
}
