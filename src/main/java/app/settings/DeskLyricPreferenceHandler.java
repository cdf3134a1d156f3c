/*
 * Binds two desk-lyric rows: the item view refreshes itself on each resume, while the status-bar
 * row shows an opened or closed tip read from DeskLyricManager and opens ActivityStatusBarLyrics
 * when tapped. On start it asks PermissionHelper with request code 20, and only a grant switches
 * RennoVioManager on; a refusal leaves it as it was.
 */
package app.settings;

import android.view.View;

import app.rennovio.RennoVioManager;

import app.stats.DeskLyricManager;

import app.permission.PermissionHelper;

import com.prisario.music.activity.ActivityStatusBarLyrics;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.PreferenceRennoVioItemView;
import com.prisario.music.view.PreferenceItemView;

import mp3player.theme.music.player.R;

/**
 * 设置 → 桌面歌词：桌面歌词开关、状态栏歌词显示等偏好。
 */
public class DeskLyricPreferenceHandler extends PreferenceHandler implements View.OnClickListener {

    private final PreferenceItemView statusBarLyrics;
    private final PreferenceRennoVioItemView rennoVioItem;

    public DeskLyricPreferenceHandler(BaseActivity activity) {
        super(activity);
        rennoVioItem = activity.findViewById(R.id.preference_show_desk_lrc);
        statusBarLyrics = activity.findViewById(R.id.preference_status_bar_lyrics);
        // Only the status-bar row gets this listener, so onClick sees no other view.
        statusBarLyrics.setOnClickListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        PermissionHelper.request(
            activity, 20, granted -> {
                if (granted) {
                    RennoVioManager.getInstance().setEnabled(true);
                }
            });
    }

    @Override
    public void onResume() {
        super.onResume();
        rennoVioItem.refresh();
        // Recomputed on every resume, so after returning from ActivityStatusBarLyrics the tip
        // shows the state stored there.
        int tips = DeskLyricManager.getInstance().getSettings().isShown() ? R.string.sbar_lyric_opened : R.string.sbar_lyric_closed;
        statusBarLyrics.setTips(tips);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.preference_status_bar_lyrics) {
            ActivityStatusBarLyrics.start(activity);
        }
    }
}
