package data;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.MediaStore;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.playlist.LimitSettings;
import app.settings2.MusicPreferences;
import app.settings2.MusicSetUtil;
import playlist.PlaylistSorter;
import util.AppContext;
import util.FileUtils;
import util.Logger;

/**
 * The library: the scanned tracks with the user's own state of each (favourite, play count and
 * last play, hidden, removed, lyric, artwork), the playlists (1 favourites, above 1 the user's)
 * and their ordered members, the saved play queue (set -9), hidden folders and set artwork.
 * Every call works on the calling thread; callers run it off the main thread.
 */
public class MusicDatabase extends SQLiteOpenHelper {
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_TITLE = "title";
    public static final String COLUMN_ARTIST = "artist";
    public static final String COLUMN_ALBUM = "album";
    public static final String COLUMN_ALBUM_ID = "album_id";
    public static final String COLUMN_GENRE = "genre";
    public static final String COLUMN_YEAR = "year";
    public static final String COLUMN_TRACK = "track";
    public static final String COLUMN_PATH = "path";
    public static final String COLUMN_FOLDER = "folder";
    public static final String COLUMN_DURATION = "duration";
    public static final String COLUMN_SIZE = "size";
    /** In milliseconds. */
    public static final String COLUMN_DATE_ADDED = "date_added";
    /** In milliseconds. */
    public static final String COLUMN_DATE_MODIFIED = "date_modified";

    private static final int SET_FAVORITE = 1;
    private static final int SET_QUEUE = -9;

    /**
     * A track shows in the lists while it is in the library, not hidden by itself and not in a
     * hidden folder or below one.
     */
    private static final String VISIBLE = "m.status = 1 AND m.hidden = 0 AND NOT EXISTS (SELECT 1 FROM hidden_folder h"
            + " WHERE m.folder = h.path OR substr(m.folder, 1, length(h.path) + 1) = h.path || '/')";
    private static final String MUSIC_COLUMNS = "m.*, EXISTS (SELECT 1 FROM member f WHERE f.set_id = 1"
            + " AND f.music_id = m._id) AS favorite";

    private static MusicDatabase instance;
    private final Context context;

    private MusicDatabase(Context context) {
        super(context, "music.db", null, 1);
        this.context = context;
    }

    public static MusicDatabase getInstance() {
        Application application = AppContext.getInstance().getApplication();
        synchronized (MusicDatabase.class) {
            // A new Application (the app started again in the same process) opens its own file.
            if (instance == null || instance.context != application) {
                if (instance != null) instance.close();
                instance = new MusicDatabase(application);
            }
            return instance;
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE music (_id INTEGER PRIMARY KEY, title TEXT, artist TEXT, album TEXT,"
                + " album_id INTEGER DEFAULT 0, genre TEXT, year INTEGER DEFAULT 0, track INTEGER DEFAULT 0,"
                + " path TEXT, folder TEXT, duration INTEGER DEFAULT 0, size INTEGER DEFAULT 0,"
                + " date_added INTEGER DEFAULT 0, date_modified INTEGER DEFAULT 0, cover_path TEXT,"
                + " lyric_path TEXT, lyric_offset INTEGER DEFAULT 0, bitrate INTEGER DEFAULT -1,"
                + " sample_rate INTEGER DEFAULT -1, status INTEGER DEFAULT 1, status_time INTEGER DEFAULT 0,"
                + " hidden INTEGER DEFAULT 0, play_count INTEGER DEFAULT 0, last_play INTEGER DEFAULT 0,"
                + " shuffle INTEGER DEFAULT 0, scan_mark INTEGER DEFAULT 0)");
        db.execSQL("CREATE INDEX music_path ON music (path)");
        db.execSQL("CREATE TABLE playlist (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT,"
                + " sort INTEGER DEFAULT 0, cover_path TEXT, date INTEGER DEFAULT 0)");
        // Row 1 is the favourites list, so user playlists get ids from 2 on.
        db.execSQL("INSERT INTO playlist (_id, name) VALUES (1, NULL)");
        db.execSQL("CREATE TABLE member (set_id INTEGER, music_id INTEGER, position INTEGER)");
        db.execSQL("CREATE INDEX member_set ON member (set_id, position)");
        db.execSQL("CREATE TABLE hidden_folder (path TEXT PRIMARY KEY)");
        db.execSQL("CREATE TABLE set_cover (type INTEGER, name TEXT, cover_path TEXT, PRIMARY KEY (type, name))");
        app.data.EdgeEntityStore.createTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    // ---------------------------------------------------------------- tracks of a set

    /**
     * A query over "music m" for the tracks of one set, in the order the set shows them.
     */
    private static final class Query {
        final String sql;
        final String[] args;

        Query(String sql, String... args) {
            this.sql = sql;
            this.args = args;
        }
    }

    private static boolean isMemberSet(int setId) {
        return setId >= SET_FAVORITE || setId == SET_QUEUE;
    }

    /**
     * A folder set names its folder by path (or by name when it has none); the trailing "/" some
     * screens add is dropped.
     */
    private static String folderOf(MusicSet set) {
        String path = set.getPath() != null ? set.getPath() : set.getName();
        if (path != null && path.length() > 1 && path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        return path;
    }

    private Query musicQuery(MusicSet set) {
        int id = set.getId();
        String limit = String.valueOf(LimitSettings.getLimit());
        String select = "SELECT " + MUSIC_COLUMNS + " FROM music m";
        switch (id) {
            case -1:
            case -16:
                return new Query(select + " WHERE " + VISIBLE + " ORDER BY " + musicOrder(id, false));
            case -2:
                return new Query(select + " WHERE " + VISIBLE + " AND m.last_play > 0 ORDER BY m.last_play DESC LIMIT ?", limit);
            case -3:
                // The newest tracks up to the limit, then in the set's own order.
                return new Query("SELECT * FROM (" + select + " WHERE " + VISIBLE
                        + " ORDER BY m.date_added DESC LIMIT ?) m ORDER BY " + musicOrder(id, false), limit);
            case -11:
                return new Query(select + " WHERE " + VISIBLE
                        + " AND m.play_count > 0 ORDER BY m.play_count DESC, m.last_play DESC LIMIT ?", limit);
            case -4:
                return new Query(select + " WHERE " + VISIBLE + " AND m.artist = ? ORDER BY " + musicOrder(id, false), nameArg(set.getName()));
            case -5:
                return new Query(select + " WHERE " + VISIBLE + " AND m.album = ? ORDER BY " + musicOrder(id, false), nameArg(set.getName()));
            case -8:
                return new Query(select + " WHERE " + VISIBLE + " AND m.genre = ? ORDER BY " + musicOrder(id, false), nameArg(set.getName()));
            case -6:
                return new Query(select + " WHERE " + VISIBLE + " AND m.folder = ? ORDER BY " + musicOrder(id, false), nameArg(folderOf(set)));
            case -14:
                return new Query(select + " WHERE m.status = 1 AND m.hidden = 1 ORDER BY m.title COLLATE NOCASE");
            case -15:
                return new Query(select + " WHERE m.status = 0 ORDER BY m.status_time DESC");
            case SET_QUEUE:
                return new Query("SELECT " + MUSIC_COLUMNS + " FROM member s JOIN music m ON m._id = s.music_id"
                        + " WHERE s.set_id = ? AND m.status = 1 ORDER BY s.position", String.valueOf(id));
            default:
                if (id >= SET_FAVORITE) {
                    return new Query("SELECT " + MUSIC_COLUMNS + " FROM member s JOIN music m ON m._id = s.music_id"
                            + " WHERE s.set_id = ? AND " + VISIBLE + " ORDER BY " + musicOrder(id, true), String.valueOf(id));
                }
                return null;
        }
    }

    /**
     * A set without a name matches nothing (a null argument cannot be bound).
     */
    private static String nameArg(String name) {
        return name == null ? "" : name;
    }

    /**
     * The ORDER BY for the set's saved sort style. Styles are matched against a fixed list, so no
     * stored text reaches the SQL. "custom" (dragged) and "sort" (shuffled) keep the stored order
     * and ignore the reverse flag.
     */
    private static String musicOrder(int setId, boolean member) {
        String style = MusicPreferences.getInstance().getSortStyle(setId);
        String dir = MusicPreferences.getInstance().isSortReverse(setId, false) ? " DESC" : "";
        String title = "m.title COLLATE NOCASE";
        if ("custom".equals(style)) return member ? "s.position" : title;
        if ("sort".equals(style)) return member ? "s.position" : "m.shuffle";
        if ("artist".equals(style)) return "m.artist COLLATE NOCASE" + dir + ", " + title;
        if ("album".equals(style)) return "m.album COLLATE NOCASE" + dir + ", m.track, " + title;
        if ("year".equals(style)) return "m.year" + dir + ", " + title;
        if ("folder_name".equals(style)) return "m.folder COLLATE NOCASE" + dir + ", " + title;
        if ("date".equals(style)) return "m.date_added" + dir;
        if ("size".equals(style)) return "m.size" + dir;
        if ("duration".equals(style)) return "m.duration" + dir;
        if ("track".equals(style)) return "m.track" + dir + ", " + title;
        return title + dir;
    }

    private ArrayList<Music> readMusics(String sql, String[] args) {
        ArrayList<Music> list = new ArrayList<>();
        Cursor cursor = getReadableDatabase().rawQuery(sql, args);
        try {
            MusicReader reader = new MusicReader(cursor);
            while (cursor.moveToNext()) {
                list.add(reader.read());
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /**
     * Column positions looked up once per cursor.
     */
    private static final class MusicReader {
        final Cursor c;
        final int id, title, artist, album, albumId, genre, year, path, duration, size, date, dateModified,
                cover, lyric, lyricOffset, bitrate, sampleRate, status, statusTime, playCount, favorite;

        MusicReader(Cursor c) {
            this.c = c;
            id = c.getColumnIndexOrThrow("_id");
            title = c.getColumnIndexOrThrow("title");
            artist = c.getColumnIndexOrThrow("artist");
            album = c.getColumnIndexOrThrow("album");
            albumId = c.getColumnIndexOrThrow("album_id");
            genre = c.getColumnIndexOrThrow("genre");
            year = c.getColumnIndexOrThrow("year");
            path = c.getColumnIndexOrThrow("path");
            duration = c.getColumnIndexOrThrow("duration");
            size = c.getColumnIndexOrThrow("size");
            date = c.getColumnIndexOrThrow("date_added");
            dateModified = c.getColumnIndexOrThrow("date_modified");
            cover = c.getColumnIndexOrThrow("cover_path");
            lyric = c.getColumnIndexOrThrow("lyric_path");
            lyricOffset = c.getColumnIndexOrThrow("lyric_offset");
            bitrate = c.getColumnIndexOrThrow("bitrate");
            sampleRate = c.getColumnIndexOrThrow("sample_rate");
            status = c.getColumnIndexOrThrow("status");
            statusTime = c.getColumnIndexOrThrow("status_time");
            playCount = c.getColumnIndexOrThrow("play_count");
            favorite = c.getColumnIndexOrThrow("favorite");
        }

        Music read() {
            Music music = new Music(c.getInt(id));
            music.setTitle(c.getString(title));
            music.setArtist(c.getString(artist));
            music.setAlbum(c.getString(album));
            music.setAlbumId(c.getInt(albumId));
            music.setGenre(c.getString(genre));
            music.setYear(c.getInt(year));
            music.setPath(c.getString(path));
            music.setDuration(c.getInt(duration));
            music.setSize(c.getLong(size));
            music.setDate(c.getLong(date));
            music.setDateModified(c.getLong(dateModified));
            music.setCoverPath(c.getString(cover));
            music.setLyricPath(c.getString(lyric));
            music.setLyricOffset(c.getInt(lyricOffset));
            music.setBitrate(c.getInt(bitrate));
            music.setSampleRate(c.getInt(sampleRate));
            music.setStatus(c.getInt(status));
            music.setStatusTime(c.getLong(statusTime));
            music.setPlayCount(c.getInt(playCount));
            music.setFavorite(c.getInt(favorite) != 0);
            return music;
        }
    }

    /**
     * The tracks of the set in the order it shows them. Folder sets (-6) are named by path.
     */
    public ArrayList<Music> getMusicsInSet(MusicSet set) {
        Query query = set == null ? null : musicQuery(set);
        if (query == null) return new ArrayList<>();
        return readMusics(query.sql, query.args);
    }

    /**
     * How many tracks the set with this id holds (for sets named by artist, album, folder or
     * genre, use getMusicsInSet with the named set).
     */
    public int getSetCount(int setId) {
        return count(new MusicSet(setId));
    }

    private int count(MusicSet set) {
        Query query = musicQuery(set);
        if (query == null) return 0;
        return queryInt("SELECT COUNT(*) FROM (" + query.sql + ")", query.args, 0);
    }

    private int queryInt(String sql, String[] args, int defaultValue) {
        Cursor cursor = getReadableDatabase().rawQuery(sql, args);
        try {
            return cursor.moveToFirst() && !cursor.isNull(0) ? cursor.getInt(0) : defaultValue;
        } finally {
            cursor.close();
        }
    }

    private String queryString(String sql, String... args) {
        Cursor cursor = getReadableDatabase().rawQuery(sql, args);
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * The same tracks read again, in the same order; those gone from the library are left out.
     */
    public List<Music> reloadMusics(List<Music> musics) {
        List<Music> result = new ArrayList<>(musics.size());
        for (Music music : musics) {
            List<Music> found = readMusics("SELECT " + MUSIC_COLUMNS + " FROM music m WHERE m._id = ? AND m.status = 1",
                    new String[]{String.valueOf(music.getId())});
            result.addAll(found);
        }
        return result;
    }

    /**
     * The library id of the file at path, or -1 when it is not in the library.
     */
    public int findMusicId(String path) {
        return queryInt("SELECT _id FROM music WHERE path = ? AND status = 1", new String[]{path}, -1);
    }

    // ---------------------------------------------------------------- sets

    /**
     * The artists (-4), albums (-5), folders (-6), genres (-8) or hidden folders (-14) of the
     * library, each with its track count, in the saved order of that list.
     */
    public ArrayList<MusicSet> getMusicSets(int setId) {
        if (setId == -14) return getHiddenFolders();
        return querySets(setId, null, null);
    }

    /**
     * The albums of one artist, for the artist page's header.
     */
    public List<MusicSet> queryByName(String artist) {
        return querySets(-5, "m.artist = ?", nameArg(artist));
    }

    private ArrayList<MusicSet> querySets(int setId, String where, String arg) {
        ArrayList<MusicSet> sets = new ArrayList<>();
        String group;
        String order;
        boolean reverse;
        MusicPreferences prefs = MusicPreferences.getInstance();
        if (setId == -4) {
            group = "m.artist";
            String style = prefs.getArtistSortStyle();
            order = "music_count".equals(style) ? "music_count" : "album_count".equals(style) ? "album_count" : "name COLLATE NOCASE";
            reverse = prefs.isArtistSortReverse();
        } else if (setId == -5) {
            group = "m.album";
            String style = prefs.getAlbumSortStyle();
            order = "year".equals(style) ? "year" : "artist".equals(style) ? "artist COLLATE NOCASE"
                    : "music_count".equals(style) ? "music_count" : "max(date)".equals(style) ? "date" : "name COLLATE NOCASE";
            reverse = prefs.isAlbumSortReverse();
        } else if (setId == -6) {
            group = "m.folder";
            String style = prefs.getFolderSortStyle(false);
            order = "amount".equals(style) ? "music_count" : "date".equals(style) ? "date" : "name COLLATE NOCASE";
            reverse = prefs.isFolderSortReverse(false);
        } else if (setId == -8) {
            group = "m.genre";
            order = "music_count".equals(prefs.getString("genre_sort", "genres")) ? "music_count" : "name COLLATE NOCASE";
            reverse = prefs.getBoolean("genre_sort_reverse", false);
        } else {
            return sets;
        }
        String sql = "SELECT " + group + " AS name, COUNT(*) AS music_count, COUNT(DISTINCT m.album) AS album_count,"
                + " MAX(m.artist) AS artist, MIN(m.album_id) AS album_id, MAX(m.year) AS year, MAX(m.date_added) AS date"
                + " FROM music m WHERE " + VISIBLE + " AND " + group + " IS NOT NULL AND " + group + " != ''"
                + (where != null ? " AND " + where : "") + " GROUP BY " + group
                + " ORDER BY " + order + (reverse ? " DESC" : "");
        Map<String, String> covers = getSetCovers(setId);
        Cursor cursor = getReadableDatabase().rawQuery(sql, where != null ? new String[]{arg} : null);
        try {
            while (cursor.moveToNext()) {
                String name = cursor.getString(0);
                MusicSet set = new MusicSet(setId, name, cursor.getInt(1));
                set.setAlbumCount(cursor.getInt(2));
                if (setId == -5) set.setArtist(cursor.getString(3));
                set.setAlbumId(cursor.getLong(4));
                if (setId == -6) set.setPath(name);
                set.setAlbumNetPath(covers.get(name));
                sets.add(set);
            }
        } finally {
            cursor.close();
        }
        return sets;
    }

    private Map<String, String> getSetCovers(int setId) {
        Map<String, String> covers = new HashMap<>();
        Cursor cursor = getReadableDatabase().rawQuery("SELECT name, cover_path FROM set_cover WHERE type = ?",
                new String[]{String.valueOf(setId)});
        try {
            while (cursor.moveToNext()) {
                covers.put(cursor.getString(0), cursor.getString(1));
            }
        } finally {
            cursor.close();
        }
        return covers;
    }

    /**
     * Hidden folders as folder sets (name and path are the folder), with the tracks they hold.
     */
    private ArrayList<MusicSet> getHiddenFolders() {
        ArrayList<MusicSet> sets = new ArrayList<>();
        Cursor cursor = getReadableDatabase().rawQuery("SELECT h.path, (SELECT COUNT(*) FROM music m WHERE m.status = 1"
                + " AND (m.folder = h.path OR substr(m.folder, 1, length(h.path) + 1) = h.path || '/'))"
                + " FROM hidden_folder h ORDER BY h.path COLLATE NOCASE", null);
        try {
            while (cursor.moveToNext()) {
                MusicSet set = new MusicSet(-6, cursor.getString(0), cursor.getInt(1));
                set.setPath(cursor.getString(0));
                sets.add(set);
            }
        } finally {
            cursor.close();
        }
        return sets;
    }

    /**
     * The user's playlists with their track counts, in the order the playlist sort setting gives;
     * with withFavorite the favourites list comes first.
     */
    public ArrayList<MusicSet> getPlaylists(boolean withFavorite) {
        ArrayList<MusicSet> sets = new ArrayList<>();
        Cursor cursor = getReadableDatabase().rawQuery("SELECT p._id, p.name, p.sort, p.cover_path,"
                + " (SELECT COUNT(*) FROM member s JOIN music m ON m._id = s.music_id WHERE s.set_id = p._id AND " + VISIBLE + "),"
                + " (SELECT m.album_id FROM member s JOIN music m ON m._id = s.music_id WHERE s.set_id = p._id AND " + VISIBLE
                + " ORDER BY s.position LIMIT 1) FROM playlist p WHERE p._id > 1", null);
        try {
            while (cursor.moveToNext()) {
                MusicSet set = new MusicSet(cursor.getInt(0), cursor.getString(1), cursor.getInt(4));
                set.setSort(cursor.getInt(2));
                set.setAlbumNetPath(cursor.getString(3));
                set.setAlbumId(cursor.getLong(5));
                sets.add(set);
            }
        } finally {
            cursor.close();
        }
        PlaylistSorter sorter = PlaylistSorter.createSorter(1);
        if (sorter != null) sorter.sortList(sets);
        if (withFavorite) {
            MusicSet favorite = MusicSetUtil.createFavoriteSet(context);
            refreshMusicSet(favorite);
            sets.add(0, favorite);
        }
        return sets;
    }

    /**
     * Fills in the set's track count, album count, cover track and the artwork the user chose.
     */
    public void refreshMusicSet(MusicSet set) {
        List<Music> musics = getMusicsInSet(set);
        set.setMusicCount(musics.size());
        Set<String> albums = new HashSet<>();
        for (Music music : musics) {
            albums.add(music.getAlbum());
        }
        set.setAlbumCount(albums.size());
        set.setAlbumId(musics.isEmpty() ? 0 : musics.get(0).getAlbumId());
        if (set.getId() == -5 && !musics.isEmpty()) set.setArtist(musics.get(0).getArtist());
        if (set.getId() > 1) {
            set.setAlbumNetPath(queryString("SELECT cover_path FROM playlist WHERE _id = ?", String.valueOf(set.getId())));
        } else {
            set.setAlbumNetPath(findAlbumArtwork(set.getId(), set.getId() == -6 ? folderOf(set) : set.getName()));
        }
    }

    /**
     * The artist (-4), album (-5), folder (-6) or genre (-8) set of that name, filled in.
     */
    public MusicSet findMusicSet(int setId, String name) {
        MusicSet set = new MusicSet(setId, name, 0);
        if (setId == -6) set.setPath(name);
        refreshMusicSet(set);
        return set;
    }

    /**
     * False for a playlist that was deleted or a named set that no longer has tracks (a pinned
     * shortcut may outlive it).
     */
    public boolean isMusicSetExist(MusicSet set) {
        int id = set.getId();
        if (id > 1) {
            return queryInt("SELECT COUNT(*) FROM playlist WHERE _id = ?", new String[]{String.valueOf(id)}, 0) > 0;
        }
        if (id == -4 || id == -5 || id == -6 || id == -8) {
            return count(set) > 0;
        }
        return true;
    }

    public boolean containsPlaylist(String name) {
        return queryInt("SELECT COUNT(*) FROM playlist WHERE _id > 1 AND name = ?", new String[]{name}, 0) > 0;
    }

    /**
     * A new empty playlist, placed after the others in the default order.
     */
    public MusicSet insertPlaylist(String name) {
        SQLiteDatabase db = getWritableDatabase();
        int sort = queryInt("SELECT MAX(sort) FROM playlist", null, 0) + 1;
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("sort", sort);
        values.put("date", System.currentTimeMillis());
        long id = db.insert("playlist", null, values);
        MusicSet set = new MusicSet((int) id, name, 0);
        set.setSort(sort);
        return set;
    }

    /**
     * Renames a playlist; for an album, artist or genre every track carrying the old name gets the
     * new one.
     */
    public void renameMusicSet(MusicSet set, String name) {
        SQLiteDatabase db = getWritableDatabase();
        int id = set.getId();
        String column = id == -4 ? "artist" : id == -5 ? "album" : id == -8 ? "genre" : null;
        if (id > 1) {
            db.execSQL("UPDATE playlist SET name = ? WHERE _id = ?", new Object[]{name, id});
        } else if (column != null) {
            db.beginTransaction();
            try {
                db.execSQL("UPDATE music SET " + column + " = ? WHERE " + column + " = ?", new Object[]{name, nameArg(set.getName())});
                db.execSQL("UPDATE OR REPLACE set_cover SET name = ? WHERE type = ? AND name = ?", new Object[]{name, id, nameArg(set.getName())});
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
    }

    public void deleteMusicSet(MusicSet set) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            db.execSQL("DELETE FROM member WHERE set_id = ?", new Object[]{set.getId()});
            if (set.getId() > 1) db.execSQL("DELETE FROM playlist WHERE _id = ?", new Object[]{set.getId()});
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void deleteMusicSets(List<MusicSet> sets) {
        for (MusicSet set : sets) {
            deleteMusicSet(set);
        }
    }

    /**
     * Empties a playlist, the favourites or the queue; for recent play (-2) and most played (-11)
     * it forgets the play history instead.
     */
    public void clearMusicSet(MusicSet set) {
        int id = set.getId();
        if (isMemberSet(id)) {
            getWritableDatabase().execSQL("DELETE FROM member WHERE set_id = ?", new Object[]{id});
        } else if (id == -2) {
            getWritableDatabase().execSQL("UPDATE music SET last_play = 0");
        } else if (id == -11) {
            getWritableDatabase().execSQL("UPDATE music SET play_count = 0");
        }
    }

    /**
     * Saves the new playlist order (each set's sort value) after the user dragged one.
     */
    public void updatePlaylistSort(List sets) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (MusicSet set : (List<MusicSet>) sets) {
                if (set.getId() > 1) {
                    db.execSQL("UPDATE playlist SET sort = ? WHERE _id = ?", new Object[]{set.getSort(), set.getId()});
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    // ---------------------------------------------------------------- members

    /**
     * Adds the tracks that the set does not hold yet, at the top or the end as the settings say.
     * False when every track was there already.
     */
    public boolean addMusicsToSet(List<Music> musics, int setId) {
        SQLiteDatabase db = getWritableDatabase();
        boolean added = false;
        db.beginTransaction();
        try {
            String[] args = {String.valueOf(setId)};
            Set<Integer> present = new HashSet<>(memberIds(setId));
            List<Integer> fresh = new ArrayList<>();
            for (Music music : musics) {
                if (music.getId() > 0 && present.add(music.getId())) fresh.add(music.getId());
            }
            boolean top = MusicPreferences.getInstance().getPlaylistAddPosition() == 0;
            int position = top ? queryInt("SELECT MIN(position) FROM member WHERE set_id = ?", args, 0) - fresh.size()
                    : queryInt("SELECT MAX(position) FROM member WHERE set_id = ?", args, -1) + 1;
            for (int musicId : fresh) {
                insertMember(db, setId, musicId, position++);
                added = true;
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return added;
    }

    /**
     * True when at least one track went into at least one of the sets.
     */
    public boolean addMusicsToSets(List musics, List sets) {
        boolean added = false;
        for (MusicSet set : (List<MusicSet>) sets) {
            added |= addMusicsToSet((List<Music>) musics, set.getId());
        }
        return added;
    }

    public void addFavorite(int musicId, int setId) {
        addMusicsToSet(Collections.singletonList(new Music(musicId)), setId);
    }

    public void removeFavorite(int musicId, int setId) {
        getWritableDatabase().execSQL("DELETE FROM member WHERE set_id = ? AND music_id = ?", new Object[]{setId, musicId});
    }

    public void removeFromSet(List<Music> musics, int setId) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (Music music : musics) {
                db.execSQL("DELETE FROM member WHERE set_id = ? AND music_id = ?", new Object[]{setId, music.getId()});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Takes the tracks out of most played (-11) by forgetting their play counts.
     */
    public void removeFromHistory(List<Music> musics) {
        updateEach("UPDATE music SET play_count = 0 WHERE _id = ?", musics);
    }

    /**
     * Takes the tracks out of recently played (-2) by forgetting when they were played.
     */
    public void removeFromFolder(List<Music> musics) {
        updateEach("UPDATE music SET last_play = 0 WHERE _id = ?", musics);
    }

    private void updateEach(String sql, List<Music> musics) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (Music music : musics) {
                db.execSQL(sql, new Object[]{music.getId()});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Makes the set hold exactly these tracks: the ones it keeps stay where they were, the new
     * ones are added as addMusicsToSet adds them.
     */
    public void updateMusicSet(List musics, MusicSet set) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            Set<Integer> wanted = new HashSet<>();
            for (Music music : (List<Music>) musics) {
                wanted.add(music.getId());
            }
            for (int musicId : memberIds(set.getId())) {
                if (!wanted.contains(musicId)) {
                    db.execSQL("DELETE FROM member WHERE set_id = ? AND music_id = ?", new Object[]{set.getId(), musicId});
                }
            }
            addMusicsToSet((List<Music>) musics, set.getId());
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Stores this order of the set's tracks (a drag, or a sort the user picked for a playlist).
     */
    public void updateSetMusicOrder(List<Music> musics, int setId) {
        if (!isMemberSet(setId)) return;
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (int i = 0; i < musics.size(); i++) {
                db.execSQL("UPDATE member SET position = ? WHERE set_id = ? AND music_id = ?",
                        new Object[]{i, setId, musics.get(i).getId()});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Deals the set's tracks into a new random order, which the "sort" style shows. False when the
     * set has no tracks.
     */
    public boolean shuffleSetMusic(int setId) {
        SQLiteDatabase db = getWritableDatabase();
        if (isMemberSet(setId)) {
            List<Integer> ids = memberIds(setId);
            if (ids.isEmpty()) return false;
            Collections.shuffle(ids);
            List<Music> shuffled = new ArrayList<>();
            for (int id : ids) {
                shuffled.add(new Music(id));
            }
            updateSetMusicOrder(shuffled, setId);
            return true;
        }
        // Sets drawn from the whole library share one random order.
        if (count(new MusicSet(-1)) == 0) return false;
        db.execSQL("UPDATE music SET shuffle = abs(random() % 1000000)");
        return true;
    }

    private List<Integer> memberIds(int setId) {
        List<Integer> ids = new ArrayList<>();
        Cursor cursor = getReadableDatabase().rawQuery("SELECT music_id FROM member WHERE set_id = ? ORDER BY position",
                new String[]{String.valueOf(setId)});
        try {
            while (cursor.moveToNext()) {
                ids.add(cursor.getInt(0));
            }
        } finally {
            cursor.close();
        }
        return ids;
    }

    private static void insertMember(SQLiteDatabase db, int setId, int musicId, int position) {
        db.execSQL("INSERT INTO member (set_id, music_id, position) VALUES (?, ?, ?)", new Object[]{setId, musicId, position});
    }

    /**
     * Saves the play queue (set -9) as it stands, entries repeated as often as they are queued.
     */
    public void saveQueue(List musics) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            db.execSQL("DELETE FROM member WHERE set_id = ?", new Object[]{SET_QUEUE});
            int position = 0;
            for (Music music : (List<Music>) musics) {
                if (music.getId() > 0) insertMember(db, SET_QUEUE, music.getId(), position++);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    // ---------------------------------------------------------------- the user's state of a track

    /**
     * Saves the user's state of the track: library status (with when it changed), lyric and
     * artwork. Tags come from the device's media store and are left alone.
     */
    public void updateMusic(Music music) {
        long statusTime = music.getStatusTime();
        // A track leaving the library is stamped, so the removed list can show the latest first.
        if (music.getStatus() != 1 && statusTime <= 0) statusTime = System.currentTimeMillis();
        getWritableDatabase().execSQL("UPDATE music SET status = ?, status_time = ?, lyric_path = ?, lyric_offset = ?,"
                        + " cover_path = ? WHERE _id = ?",
                new Object[]{music.getStatus(), statusTime, music.getLyricPath(), music.getLyricOffset(),
                        music.getCoverPath(), music.getId()});
    }

    /**
     * Saves tags edited by the user over those the media store gave.
     */
    public void updateMusicTags(Music music) {
        getWritableDatabase().execSQL("UPDATE music SET title = ?, artist = ?, album = ?, genre = ? WHERE _id = ?",
                new Object[]{music.getTitle(), music.getArtist(), music.getAlbum(), music.getGenre(), music.getId()});
    }

    public void updateMusicList(List<Music> musics) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (Music music : musics) {
                updateMusic(music);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void updateLyricOffset(int musicId, int offset) {
        getWritableDatabase().execSQL("UPDATE music SET lyric_offset = ? WHERE _id = ?", new Object[]{offset, musicId});
    }

    public void updateMusicArtwork(Music music, String path) {
        getWritableDatabase().execSQL("UPDATE music SET cover_path = ? WHERE _id = ?", new Object[]{path, music.getId()});
    }

    /**
     * Sets (or with a null path removes) the artwork of a set; with applyAll each of its tracks
     * takes it too.
     */
    public void updateMusicSetArtwork(MusicSet set, String path, boolean applyAll) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            if (set.getId() > 1) {
                db.execSQL("UPDATE playlist SET cover_path = ? WHERE _id = ?", new Object[]{path, set.getId()});
            } else {
                String name = nameArg(set.getId() == -6 ? folderOf(set) : set.getName());
                db.execSQL("DELETE FROM set_cover WHERE type = ? AND name = ?", new Object[]{set.getId(), name});
                if (path != null) {
                    db.execSQL("INSERT INTO set_cover (type, name, cover_path) VALUES (?, ?, ?)", new Object[]{set.getId(), name, path});
                }
            }
            if (applyAll) {
                for (Music music : getMusicsInSet(set)) {
                    db.execSQL("UPDATE music SET cover_path = ? WHERE _id = ?", new Object[]{path, music.getId()});
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * The artwork the user chose for the set of that kind and name, or null.
     */
    public String findAlbumArtwork(int setId, String name) {
        return queryString("SELECT cover_path FROM set_cover WHERE type = ? AND name = ?", String.valueOf(setId), nameArg(name));
    }

    /**
     * Whether a track or set still shows the artwork file, so an unused one can be deleted.
     */
    public boolean isArtworkUsed(String path) {
        return queryInt("SELECT (SELECT COUNT(*) FROM music WHERE cover_path = ?) + (SELECT COUNT(*) FROM set_cover"
                + " WHERE cover_path = ?) + (SELECT COUNT(*) FROM playlist WHERE cover_path = ?)", new String[]{path, path, path}, 0) > 0;
    }

    /**
     * Keeps the bit rate and sample rate read from the file (AlbumPaletteLoader).
     */
    public void updateAudioInfo(int musicId, int bitrate, int sampleRate) {
        getWritableDatabase().execSQL("UPDATE music SET bitrate = ?, sample_rate = ? WHERE _id = ?",
                new Object[]{bitrate, sampleRate, musicId});
    }

    public void increasePlayCount(int musicId) {
        getWritableDatabase().execSQL("UPDATE music SET play_count = play_count + 1 WHERE _id = ?", new Object[]{musicId});
    }

    /**
     * Notes when the track started playing (recently played) and fills in a length the media store
     * did not know.
     */
    public void updatePlayRecord(int musicId, long time, int duration) {
        getWritableDatabase().execSQL("UPDATE music SET last_play = ?, duration = CASE WHEN duration <= 0 AND ? > 0"
                + " THEN ? ELSE duration END WHERE _id = ?", new Object[]{time, duration, duration, musicId});
    }

    public void setHidden(List<Music> musics, boolean hidden) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (Music music : musics) {
                setMusicHidden(music, hidden);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void setMusicHidden(Music music, boolean hidden) {
        getWritableDatabase().execSQL("UPDATE music SET hidden = ? WHERE _id = ?", new Object[]{hidden ? 1 : 0, music.getId()});
    }

    /**
     * Hides the folder (with the folders below it) from every list, or shows it again.
     */
    public void setFolderHidden(MusicSet set, boolean hidden) {
        String path = folderOf(set);
        if (path == null) return;
        if (hidden) {
            getWritableDatabase().execSQL("INSERT OR IGNORE INTO hidden_folder (path) VALUES (?)", new Object[]{path});
        } else {
            getWritableDatabase().execSQL("DELETE FROM hidden_folder WHERE path = ?", new Object[]{path});
        }
    }

    // ---------------------------------------------------------------- the library scan

    /**
     * Adds a file the app wrote itself (a cut clip) to the library under its media store id.
     * Returns that id, or -1 when the file could not be entered.
     */
    public int insertMusic(Music music) {
        int id = music.getId() > 0 ? music.getId() : findMediaStoreId(music);
        if (id <= 0) return -1;
        music.setId(id);
        ContentValues values = new ContentValues();
        values.put(COLUMN_ID, id);
        values.put(COLUMN_TITLE, music.getTitle());
        values.put(COLUMN_ARTIST, music.getArtist());
        values.put(COLUMN_ALBUM, music.getAlbum());
        values.put(COLUMN_ALBUM_ID, music.getAlbumId());
        values.put(COLUMN_GENRE, music.getGenre());
        values.put(COLUMN_YEAR, music.getYear());
        values.put(COLUMN_PATH, music.getPath());
        values.put(COLUMN_FOLDER, FileUtils.getFolderPath(music.getPath()));
        values.put(COLUMN_DURATION, music.getDuration());
        values.put(COLUMN_SIZE, music.getSize());
        values.put(COLUMN_DATE_ADDED, System.currentTimeMillis());
        values.put(COLUMN_DATE_MODIFIED, music.getDateModified());
        return getWritableDatabase().insertWithOnConflict("music", null, values, SQLiteDatabase.CONFLICT_REPLACE) == -1 ? -1 : id;
    }

    /**
     * The media store id of the file, entering the file there when it is not listed yet.
     */
    private int findMediaStoreId(Music music) {
        if (music.getPath() == null) return -1;
        ContentResolver resolver = context.getContentResolver();
        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        try {
            Cursor cursor = resolver.query(uri, new String[]{MediaStore.Audio.Media._ID},
                    MediaStore.Audio.Media.DATA + " = ?", new String[]{music.getPath()}, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) return cursor.getInt(0);
                } finally {
                    cursor.close();
                }
            }
            ContentValues values = new ContentValues();
            values.put(MediaStore.Audio.Media.DATA, music.getPath());
            values.put(MediaStore.Audio.Media.TITLE, music.getTitle());
            values.put(MediaStore.Audio.Media.ARTIST, music.getArtist());
            values.put(MediaStore.Audio.Media.ALBUM, music.getAlbum());
            values.put(MediaStore.Audio.Media.DURATION, music.getDuration());
            values.put(MediaStore.Audio.Media.IS_MUSIC, 1);
            Uri inserted = resolver.insert(uri, values);
            return inserted == null ? -1 : (int) ContentUris.parseId(inserted);
        } catch (RuntimeException e) {
            Logger.error("MusicDatabase", e);
            return -1;
        }
    }

    /**
     * Makes the library the scanned tracks: new ones are added, known ones take the new tags and
     * keep the user's state, and tracks no longer found leave the library with their playlist and
     * queue entries. Returns how many tracks the library shows afterwards.
     */
    public int syncLibrary(List<ContentValues> tracks) {
        SQLiteDatabase db = getWritableDatabase();
        int mark = queryInt("SELECT MAX(scan_mark) FROM music", null, 0) + 1;
        db.beginTransaction();
        try {
            for (ContentValues track : tracks) {
                ContentValues values = new ContentValues(track);
                values.put("scan_mark", mark);
                String[] id = {values.getAsString(COLUMN_ID)};
                if (db.update("music", values, "_id = ?", id) == 0) {
                    db.insert("music", null, values);
                }
            }
            db.execSQL("DELETE FROM music WHERE scan_mark != ?", new Object[]{mark});
            db.execSQL("DELETE FROM member WHERE music_id NOT IN (SELECT _id FROM music)");
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return getSetCount(-1);
    }
}
