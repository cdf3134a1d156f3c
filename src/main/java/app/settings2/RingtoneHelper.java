/*
 * Sets a library track as the default phone ringtone. setAsRingtone applies it at once when system
 * settings are writable. Otherwise it stores the track id in pendingRingtoneId and opens the
 * write-settings screen, and handlePendingRingtone, called after returning, applies the stored id
 * once permission is granted. applyRingtone does the MediaStore update and the ringtone change on
 * a background thread.
 */
package app.settings2;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;

import app.core.MusicSupport;

import com.prisario.music.entity.Music;

import executor.BackgroundExecutor;

import mp3player.theme.music.player.R;

import util.AppContext;
import app.util.DeviceUtil;
import util.Logger;
import util.ToastUtil;

public abstract class RingtoneHelper {
    /**
     * Holds the track id awaiting write permission; 0 means nothing is pending, so a track id of 0
     * can never be deferred.
     */
    private static int pendingRingtoneId;

    private static void applyRingtone(final int musicId) {
        // Cleared first so that a deferred request is applied at most once.
        pendingRingtoneId = 0;
        final Context context = AppContext.getInstance().getApplication();
        if (context == null) {
            return;
        }
        BackgroundExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                    // Flags the track's MediaStore row as a ringtone and then sets its content URI
                    // as the default ringtone; an exception in either step shows the failure toast
                    // instead of the success toast.
                    context.getContentResolver().update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values, "_id=?",
                            new String[]{String.valueOf(musicId)});
                    Uri contentUri = Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                            String.valueOf(musicId));
                    RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, contentUri);
                    ToastUtil.show(context, R.string.dlg_ringtone_success);

                } catch (Exception e) {
                    if (Logger.enabled) e.printStackTrace();
                    ToastUtil.show(context, R.string.dlg_ringtone_failed);
                }
            }
        });
    }

    public static void setAsRingtone(Activity activity, Music music) {
        if (MusicSupport.isUnsupported(music)) {
            ToastUtil.show(activity, R.string.music_unsupported);
            return;
        }
        // On M and later, writing the ringtone setting needs the write-settings permission, so the
        // id is parked and the app's own settings page is opened.
        if (DeviceUtil.isAtLeastM() && !Settings.System.canWrite(activity)) {
            try {
                pendingRingtoneId = music.getId();
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                intent.setData(Uri.parse("package:" + activity.getPackageName()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivityForResult(intent, 19263);
            } catch (Exception e) {
                if (Logger.enabled) e.printStackTrace();
                pendingRingtoneId = 0;
                ToastUtil.show(activity, R.string.dlg_ringtone_failed);
            }
            return;
        }
        applyRingtone(music.getId());
    }

    public static void handlePendingRingtone() {
        if (Logger.enabled) Log.i("RingtoneHelper", "handleRingtoneRequest");
        Application application = AppContext.getInstance().getApplication();
        // Does nothing unless a request is pending and the permission is now granted, so a call
        // after a denial keeps the id for a later attempt.
        if (pendingRingtoneId != 0 && DeviceUtil.isAtLeastM()
                && application != null && android.provider.Settings.System.canWrite(application)) {
            applyRingtone(pendingRingtoneId);
        }
    }
}
