package dialog;

import android.content.Context;

import com.lb.library.permission.PermissionDialogText;

import mp3player.theme.music.player.R;

/**
 * Texts that explain a permission request or a refusal, by what the permission is for: 1 the
 * music files, 2 the microphone (the visualizer listens to the playing sound).
 */
public class PermissionHint implements PermissionDialogText {
    public static final int TYPE_STORAGE = 1;
    public static final int TYPE_RECORD_AUDIO = 2;

    private final int type;

    public PermissionHint(int type) {
        this.type = type;
    }

    @Override
    public CharSequence getTitle(Context context) {
        return context.getString(R.string.permission_title);
    }

    @Override
    public CharSequence getMessage(Context context) {
        return context.getString(type == TYPE_RECORD_AUDIO ? R.string.permission_record_audio_tip : R.string.permission_storage_tip);
    }
}
