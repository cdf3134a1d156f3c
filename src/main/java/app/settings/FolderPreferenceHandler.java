/*
 * Forwards two folder switches to AudioController as events: the show-hidden-folders switch sends
 * a HiddenFoldersEvent and the show-directory switch sends a DirectoryEvent, each carrying the new
 * checked state. One listener serves both rows and picks the event by view id; their initial
 * checked state is not set here.
 */
package app.settings;

import app.core.AudioController;

import app.event.DirectoryEvent;
import app.event.HiddenFoldersEvent;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.PreferenceItemView;

import mp3player.theme.music.player.R;

/**
 * 设置 → 文件夹：显示隐藏文件夹、显示目录偏好。
 */
public class FolderPreferenceHandler extends PreferenceHandler implements PreferenceItemView.OnPreferenceChangedListener {

    public FolderPreferenceHandler(BaseActivity activity) {
        super(activity);
        PreferenceItemView showHiddenFolders = activity.findViewById(R.id.preference_show_hidden_folders);
        showHiddenFolders.setOnPreferenceChangedListener(this);
        PreferenceItemView showDirectory = activity.findViewById(R.id.preference_show_directory);
        showDirectory.setOnPreferenceChangedListener(this);
    }

    @Override
    public void onPreferenceChanged(PreferenceItemView view, boolean isChecked) {
        // Any other view id is ignored.
        if (view.getId() == R.id.preference_show_hidden_folders) {
            AudioController.getInstance().dispatchEvent(new HiddenFoldersEvent(isChecked));
        } else if (view.getId() == R.id.preference_show_directory) {
            AudioController.getInstance().dispatchEvent(new DirectoryEvent(isChecked));
        }
    }
}
