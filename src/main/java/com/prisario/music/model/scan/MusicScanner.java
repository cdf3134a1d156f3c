package com.prisario.music.model.scan;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.settings2.MusicPreferences;
import data.MusicDatabase;
import util.FileUtils;
import util.Logger;

/**
 * Reads the device's audio from the media store into the library. Files are left out as the scan
 * settings say: too short, too small, or ringtone and notification sounds; when folders were
 * chosen, everything outside them. Runs on the calling thread, which must not be the main one.
 */
public class MusicScanner {

    /**
     * Told about the scan as it goes, on the scanning thread.
     */
    public interface ScanListener {
        /**
         * path is the file being read, index its place among total files.
         */
        void onScanProgress(String path, int index, int total);
    }

    private final Context context;
    private List<String> folders;
    private volatile boolean interrupted;

    public MusicScanner(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Limits the library to files below these folders; null or empty scans the whole device.
     */
    public void setFolders(List<String> folders) {
        this.folders = folders;
    }

    /**
     * Stops a running scan; the library is then left as it was.
     */
    public void interrupt() {
        interrupted = true;
    }

    /**
     * Scans and writes the library. Returns how many tracks it shows afterwards, or -1 when the
     * scan was interrupted or the media store could not be read.
     */
    public int scan(ScanListener listener) {
        List<ContentValues> tracks = new ArrayList<>();
        ContentResolver resolver = context.getContentResolver();
        Map<Long, String> genres = Build.VERSION.SDK_INT >= 30 ? null : readGenres(resolver);
        List<String> projection = new ArrayList<>();
        String[] base = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.YEAR,
                MediaStore.Audio.Media.TRACK, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DURATION,
                MediaStore.Audio.Media.SIZE, MediaStore.Audio.Media.DATE_ADDED, MediaStore.Audio.Media.DATE_MODIFIED,
                MediaStore.Audio.Media.IS_RINGTONE, MediaStore.Audio.Media.IS_NOTIFICATION, MediaStore.Audio.Media.IS_ALARM};
        for (String column : base) projection.add(column);
        if (genres == null) projection.add(MediaStore.Audio.Media.GENRE);
        Cursor cursor;
        try {
            cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    projection.toArray(new String[0]), null, null, null);
        } catch (RuntimeException e) {
            // No permission to read the media store, or no media store at all.
            Logger.error("MusicScanner", e);
            return -1;
        }
        if (cursor == null) return -1;
        MusicPreferences prefs = MusicPreferences.getInstance();
        int minDuration = prefs.isIgnore60secondsMusic() ? prefs.getExcludeMusicDuration() : 0;
        long minSize = prefs.isIgnore50KMusic() ? prefs.getExcludeMusicSize() : 0;
        boolean skipRingtones = prefs.isIgnoreRington();
        try {
            int total = cursor.getCount();
            int index = 0;
            while (cursor.moveToNext()) {
                if (interrupted) return -1;
                String path = string(cursor, MediaStore.Audio.Media.DATA);
                if (listener != null) listener.onScanProgress(path, index++, total);
                int duration = integer(cursor, MediaStore.Audio.Media.DURATION);
                long size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE));
                if (TextUtils.isEmpty(path) || !isInFolders(path) || duration < minDuration || size < minSize) continue;
                if (skipRingtones && (integer(cursor, MediaStore.Audio.Media.IS_RINGTONE) != 0
                        || integer(cursor, MediaStore.Audio.Media.IS_NOTIFICATION) != 0
                        || integer(cursor, MediaStore.Audio.Media.IS_ALARM) != 0)) continue;
                long id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
                ContentValues values = new ContentValues();
                values.put(MusicDatabase.COLUMN_ID, id);
                String title = string(cursor, MediaStore.Audio.Media.TITLE);
                values.put(MusicDatabase.COLUMN_TITLE, TextUtils.isEmpty(title) ? FileUtils.getNameWithoutExtension(path) : title);
                values.put(MusicDatabase.COLUMN_ARTIST, orUnknown(string(cursor, MediaStore.Audio.Media.ARTIST)));
                values.put(MusicDatabase.COLUMN_ALBUM, orUnknown(string(cursor, MediaStore.Audio.Media.ALBUM)));
                values.put(MusicDatabase.COLUMN_ALBUM_ID, cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID)));
                values.put(MusicDatabase.COLUMN_GENRE, genres == null ? string(cursor, MediaStore.Audio.Media.GENRE) : genres.get(id));
                values.put(MusicDatabase.COLUMN_YEAR, integer(cursor, MediaStore.Audio.Media.YEAR));
                // The media store counts the disc in the thousands (2005 is disc 2, track 5).
                values.put(MusicDatabase.COLUMN_TRACK, integer(cursor, MediaStore.Audio.Media.TRACK));
                values.put(MusicDatabase.COLUMN_PATH, path);
                values.put(MusicDatabase.COLUMN_FOLDER, FileUtils.getFolderPath(path));
                values.put(MusicDatabase.COLUMN_DURATION, duration);
                values.put(MusicDatabase.COLUMN_SIZE, size);
                // The media store keeps these in seconds, the library in milliseconds.
                values.put(MusicDatabase.COLUMN_DATE_ADDED, cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATE_ADDED)) * 1000L);
                values.put(MusicDatabase.COLUMN_DATE_MODIFIED, cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATE_MODIFIED)) * 1000L);
                tracks.add(values);
            }
        } finally {
            cursor.close();
        }
        if (interrupted) return -1;
        return MusicDatabase.getInstance().syncLibrary(tracks);
    }

    private boolean isInFolders(String path) {
        if (folders == null || folders.isEmpty()) return true;
        for (String folder : folders) {
            String prefix = folder.endsWith("/") ? folder : folder + "/";
            if (path.startsWith(prefix)) return true;
        }
        return false;
    }

    private static String orUnknown(String text) {
        return TextUtils.isEmpty(text) ? MediaStore.UNKNOWN_STRING : text;
    }

    private static String string(Cursor cursor, String column) {
        return cursor.getString(cursor.getColumnIndexOrThrow(column));
    }

    private static int integer(Cursor cursor, String column) {
        return cursor.getInt(cursor.getColumnIndexOrThrow(column));
    }

    /**
     * Before Android 11 the genre is no column of the audio table: it comes from the genre
     * tables, audio id by audio id.
     */
    private static Map<Long, String> readGenres(ContentResolver resolver) {
        Map<Long, String> genres = new HashMap<>();
        try {
            Cursor cursor = resolver.query(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Audio.Genres._ID, MediaStore.Audio.Genres.NAME}, null, null, null);
            if (cursor == null) return genres;
            try {
                while (cursor.moveToNext()) {
                    String name = cursor.getString(1);
                    Uri members = MediaStore.Audio.Genres.Members.getContentUri("external", cursor.getLong(0));
                    Cursor audio = resolver.query(members, new String[]{MediaStore.Audio.Genres.Members.AUDIO_ID}, null, null, null);
                    if (audio == null) continue;
                    try {
                        while (audio.moveToNext()) {
                            genres.put(audio.getLong(0), name);
                        }
                    } finally {
                        audio.close();
                    }
                }
            } finally {
                cursor.close();
            }
        } catch (RuntimeException e) {
            Logger.error("MusicScanner", e);
        }
        return genres;
    }
}
