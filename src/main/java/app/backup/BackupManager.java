/*
 * Writes every playlist in MusicDatabase to a JSON file in the backup directory, as its name and
 * the paths of its songs. It also lists the readable backup files with their counts and restores
 * one file into the database. All three run their file and database work through AsyncRunner;
 * backup and restore report with a toast, and loadBackups hands its result to the main thread.
 * restore looks each song up by path, so songs no longer in the library are left out, and ends by
 * telling AudioController that the queue changed.
 */
package app.backup;

import android.content.Context;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.core.AudioController;
import app.settings2.StoragePaths;
import data.AsyncRunner;
import data.MusicDatabase;
import mp3player.theme.music.player.R;
import util.AppContext;
import util.Callbacks;
import util.MainThreadExecutor;
import util.ToastUtil;

/**
 * Backs the user's playlists up to a file (their names and the paths of their songs) and restores
 * them: a restored playlist gets the songs of the backup that are in the library.
 */
public class BackupManager {
    private static final BackupManager INSTANCE = new BackupManager();

    public static BackupManager getInstance() {
        return INSTANCE;
    }

    private static File getBackupDir() {
        return new File(StoragePaths.backupsDir);
    }

    public void backup() {
        final Context context = AppContext.getInstance().getApplication();
        AsyncRunner.execute(() -> {
            try {
                JSONArray playlists = new JSONArray();
                // Each file has the form {"time": ms, "playlists": [{"name": ..., "paths":
                // [...]}]}, which loadBackups and restore read back.
                for (MusicSet set : MusicDatabase.getInstance().getPlaylists(false)) {
                    JSONArray paths = new JSONArray();
                    for (Music music : MusicDatabase.getInstance().getMusicsInSet(set)) {
                        paths.put(music.getPath());
                    }
                    playlists.put(new JSONObject().put("name", set.getName()).put("paths", paths));
                }
                long time = System.currentTimeMillis();
                File dir = getBackupDir();
                dir.mkdirs();
                // The file name carries the time, so each backup is a new file next to the older
                // ones.
                OutputStream out = new FileOutputStream(new File(dir, "playlists_" + time + ".json"));
                try {
                    out.write(new JSONObject().put("time", time).put("playlists", playlists).toString().getBytes("UTF-8"));
                } finally {
                    out.close();
                }
                ToastUtil.show(context, R.string.list_backup_success);
            } catch (IOException | JSONException e) {
                ToastUtil.show(context, R.string.failed);
            }
        });
    }

    private static JSONObject read(File file) throws IOException, JSONException {
        InputStream in = new FileInputStream(file);
        try {
            // The array is sized from the file length and filled in a loop, since one read may
            // return fewer bytes; at an early end of stream only the bytes read are parsed.
            byte[] bytes = new byte[(int) file.length()];
            int read = 0;
            while (read < bytes.length) {
                int n = in.read(bytes, read, bytes.length - read);
                if (n < 0) break;
                read += n;
            }
            return new JSONObject(new String(bytes, 0, read, "UTF-8"));
        } finally {
            in.close();
        }
    }

    /**
     * The backups, newest first, delivered to callback on the main thread as a List of BackupItem.
     */
    public void loadBackups(final Callbacks.Callback callback) {
        AsyncRunner.execute(() -> {
            final List<BackupItem> items = new ArrayList<>();
            // This is null when the directory is missing or cannot be listed, which gives an empty
            // list.
            File[] files = getBackupDir().listFiles();
            if (files != null) {
                for (File file : files) {
                    try {
                        JSONObject backup = read(file);
                        JSONArray playlists = backup.getJSONArray("playlists");
                        int musics = 0;
                        for (int i = 0; i < playlists.length(); i++) {
                            // Paths are counted per playlist, so a song in two playlists counts
                            // twice; playlists of 3 and 5 paths give 2 playlists and 8 songs.
                            musics += playlists.getJSONObject(i).getJSONArray("paths").length();
                        }
                        items.add(new BackupItem(file, backup.getLong("time"), playlists.length(), musics));
                    } catch (IOException | JSONException e) {
                        // Not a backup of ours.
                    }
                }
            }
            // Sorts by the time stored in the file, not the file date, newest first.
            Collections.sort(items, (a, b) -> Long.compare(b.getTime(), a.getTime()));
            MainThreadExecutor.getInstance().post(() -> callback.onResult(items));
        });
    }

    /**
     * Adds the backup's playlists: one of the same name gets the missing songs, others are created.
     */
    public void restore(final Object context, final BackupItem item) {
        AsyncRunner.execute(() -> {
            Context appContext = AppContext.getInstance().getApplication();
            try {
                MusicDatabase db = MusicDatabase.getInstance();
                JSONArray playlists = read(item.getFile()).getJSONArray("playlists");
                for (int i = 0; i < playlists.length(); i++) {
                    JSONObject playlist = playlists.getJSONObject(i);
                    String name = playlist.getString("name");
                    MusicSet set = null;
                    // When several playlists share the name, the last one listed is the one
                    // filled.
                    for (MusicSet existing : db.getPlaylists(false)) {
                        if (name.equals(existing.getName())) set = existing;
                    }
                    if (set == null) set = db.insertPlaylist(name);
                    List<Music> musics = new ArrayList<>();
                    JSONArray paths = playlist.getJSONArray("paths");
                    for (int j = 0; j < paths.length(); j++) {
                        // A positive id means the path is in the library and other paths are
                        // dropped, so a playlist of paths a and b, where only a is in the library,
                        // gets a alone.
                        int id = db.findMusicId(paths.getString(j));
                        if (id > 0) musics.add(new Music(id));
                    }
                    db.addMusicsToSet(musics, set.getId());
                }
                // Runs once after all playlists; a failure partway leaves the playlists already
                // added in place and shows the failure toast.
                AudioController.getInstance().notifyQueueChanged();
                ToastUtil.show(appContext, R.string.list_recovery_success);
            } catch (IOException | JSONException e) {
                ToastUtil.show(appContext, R.string.failed);
            }
        });
    }
}
