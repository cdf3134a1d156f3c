package deletion;

import android.content.ContentUris;
import android.content.Context;
import android.provider.MediaStore;

import com.prisario.music.entity.LyricFile;
import com.prisario.music.entity.Music;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import callback.ItemOperationCallback;
import data.AsyncRunner;
import fileop.FileOperation;
import operation.ListItemView;
import util.AppContext;
import util.Logger;
import util.MainThreadExecutor;

/**
 * Deletes and renames files on disk: tracks (with their media store entries) and lyric files.
 * The work runs on the database thread; the final result is reported on the main thread.
 */
public final class MusicDeleteHelper {

    /**
     * Deletes each track's file and media store entry. itemCallback hears of each track on the
     * worker thread, so it may write the outcome to the database; callback gets the deleted
     * tracks at the end.
     */
    public static void delete(final List<Music> musics, final ItemOperationCallback itemCallback,
                              final FileOperation.DeleteCallback callback) {
        final Context context = AppContext.getInstance().getApplication();
        AsyncRunner.execute(new Runnable() {
            @Override
            public void run() {
                List<Music> deleted = new ArrayList<>();
                for (Music music : musics) {
                    boolean success = deleteMusic(context, music);
                    if (success) deleted.add(music);
                    if (itemCallback != null) {
                        itemCallback.onItemResult(context, new ListItemView(new MusicItemData(music)), success);
                    }
                }
                report(callback, deleted);
            }
        });
    }

    private static boolean deleteMusic(Context context, Music music) {
        File file = music.getPath() == null ? null : new File(music.getPath());
        boolean success = file != null && (!file.exists() || file.delete());
        if (success && music.getId() > 0) {
            try {
                context.getContentResolver().delete(
                        ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, music.getId()), null, null);
            } catch (RuntimeException e) {
                // The file is gone; the media store drops the entry at its next scan.
                Logger.error("MusicDeleteHelper", e);
            }
        }
        return success;
    }

    public static void delete(final LyricFile lyricFile, final FileOperation.DeleteCallback callback) {
        AsyncRunner.execute(new Runnable() {
            @Override
            public void run() {
                File file = new File(lyricFile.getPath());
                List<LyricFile> done = new ArrayList<>();
                if (!file.exists() || file.delete()) done.add(lyricFile);
                report(callback, done);
            }
        });
    }

    /**
     * Moves the lyric file to newPath; callback gets it once renamed.
     */
    public static void rename(final LyricFile lyricFile, final String newPath, final FileOperation.DeleteCallback callback) {
        AsyncRunner.execute(new Runnable() {
            @Override
            public void run() {
                List<LyricFile> done = new ArrayList<>();
                if (new File(lyricFile.getPath()).renameTo(new File(newPath))) done.add(lyricFile);
                report(callback, done);
            }
        });
    }

    private static void report(final FileOperation.DeleteCallback callback, final List done) {
        if (callback == null) return;
        MainThreadExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(done, done.size());
            }
        });
    }
}
