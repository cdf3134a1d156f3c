package startup;

import android.Manifest;
import android.os.Build;

import com.prisario.music.activity.base.BaseActivity;

import app.runtimepermission.PermissionRequest;
import app.settings2.ActivityTaskQueue;
import app.settings2.ShortcutUtil;
import dialog.PermissionHint;
import permissions.PermissionChecker;

/**
 * First start-up step: checks what the app needs before the user can play. It asks for the
 * permission to read the audio files when it is missing, and puts the launcher shortcuts in
 * place. The queue goes on at once: the system's permission dialog is shown over what follows.
 */
public class StartupCheckTask implements ActivityTaskQueue.Task {
    public static final int REQUEST_CODE = 12301;

    /**
     * Android 13 split audio out of the storage permission.
     */
    public static final String[] PERMISSIONS = Build.VERSION.SDK_INT >= 33
            ? new String[]{Manifest.permission.READ_MEDIA_AUDIO}
            : new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};

    @Override
    public void execute(BaseActivity activity, ActivityTaskQueue.TaskDone done) {
        if (!PermissionChecker.hasPermissions(activity, PERMISSIONS)) {
            PermissionChecker.request(new PermissionRequest.Builder(activity, REQUEST_CODE, PERMISSIONS)
                    .setStyle(new PermissionHint(PermissionHint.TYPE_STORAGE))
                    .build());
        }
        ShortcutUtil.addDynamicShortcuts(activity);
        done.onDone();
    }
}
