package lyric;

import com.prisario.music.entity.Music;
import com.prisario.music.model.lrc.view.LyricView;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import app.core.AudioController;
import app.event.PlaybackEventHub;
import app.lrc.DeskLyricListener;
import app.lrc.LyricRequest;
import app.lyric.LyricText;
import app.lyric.parser.LrcParser;
import app.lyric.parser.ParseResult;
import app.settings2.StoragePaths;
import data.AsyncRunner;
import data.MusicDatabase;
import executor.BackgroundExecutor;
import source.LyricSource;
import util.AppContext;
import util.FileUtils;
import util.MainThreadExecutor;

/**
 * Finds a track's lyric (the file chosen for it, the .lrc with its base name beside it, or the one
 * in the lyric folder), parses it off the main thread and hands it to a view or listener. Each
 * gets its own copy, since each keeps its own current line and line layouts.
 */
public class LyricLoader {
    private static final LyricLoader INSTANCE = new LyricLoader();
    private static final int MAX_CACHED = 8;

    // Parsed lyrics by file path, time and size, so the screens showing one track parse it once.
    private final Map<String, LyricText> cache = new LinkedHashMap<String, LyricText>(MAX_CACHED, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, LyricText> eldest) {
            return size() > MAX_CACHED;
        }
    };
    // What each view or listener shows now (main thread only); weak, so screens are not held.
    private final Map<Object, LyricRequest> bindings = new WeakHashMap<>();

    public static LyricLoader getInstance() {
        return INSTANCE;
    }

    public static void load(LyricRequest request, DeskLyricListener listener) {
        INSTANCE.load(request, 3, listener);
    }

    public static void loadLyric(LyricView view, Music music) {
        load(view, music, null);
    }

    /**
     * statusListener, if any, is told the state of the result (0 timed, 5 untimed, 4 none, 3 unreadable).
     */
    public static void load(final LyricView view, final Music music, final PlaybackEventHub.PlaybackListener statusListener) {
        final LyricRequest request = new LyricRequest(music);
        if (!request.equals(INSTANCE.bindings.put(view, request))) {
            // The last track's lines must not stay up while this one loads.
            view.setLyric(music, null);
        }
        INSTANCE.read(request, 3, text -> {
            if (request.equals(INSTANCE.bindings.get(view))) {
                view.setLyric(music, text);
                if (statusListener != null) {
                    statusListener.onStateChanged(text.getState());
                }
            }
        });
    }

    /**
     * sources: 1 the track's own lyric (the chosen file or the .lrc beside the track), 2 the lyric
     * folder.
     */
    public void load(final LyricRequest request, int sources, final DeskLyricListener listener) {
        bindings.put(listener, request);
        listener.onLoadStart(request);
        read(request, sources, text -> {
            // A newer request for the same listener wins over this one.
            if (request.equals(bindings.get(listener)) && listener.isRequestActive(request)) {
                listener.onLyricLoaded(request, text);
            }
        });
    }

    /**
     * Loads the lyric of music again for the listeners that show it, after its file changed.
     */
    public void reload(Music music) {
        synchronized (cache) {
            cache.clear();
        }
        for (Map.Entry<Object, LyricRequest> entry : new ArrayList<>(bindings.entrySet())) {
            Music shown = entry.getValue().getMusic();
            if (entry.getKey() instanceof DeskLyricListener && shown != null && shown.getId() == music.getId()) {
                load(entry.getValue(), 3, (DeskLyricListener) entry.getKey());
            }
        }
    }

    public void onAppEvent(AppContext.AppEvent event) {
        // With no screen left the parsed lyrics are let go.
        if (event.getType() == AppContext.AppEvent.TYPE_DESTROYED && event.getAliveCount() == 0) {
            synchronized (cache) {
                cache.clear();
            }
        }
    }

    /**
     * Points every track that used the lyric file oldPath at newPath (null after a delete), then
     * runs after on the main thread.
     */
    public static void updateLyricPath(final String oldPath, final String newPath, final Runnable after) {
        AsyncRunner.execute(() -> {
            MusicDatabase.getInstance().getWritableDatabase().execSQL(
                    "UPDATE music SET lyric_path = ? WHERE lyric_path = ?", new Object[]{newPath, oldPath});
            MainThreadExecutor.getInstance().post(() -> {
                List<Music> changed = new ArrayList<>();
                for (Object item : AudioController.getInstance().getMusicList(true)) {
                    Music music = (Music) item;
                    if (oldPath != null && oldPath.equals(music.getLyricPath())) {
                        music.setLyricPath(newPath);
                        changed.add(music);
                    }
                }
                for (Music music : changed) {
                    INSTANCE.reload(music);
                    // Tells the screens showing it, which then load its lyric again.
                    AudioController.getInstance().updateMusic(music);
                }
                if (after != null) {
                    after.run();
                }
            });
        });
    }

    private void read(final LyricRequest request, final int sources, final ResultHandler handler) {
        BackgroundExecutor.getExecutor().execute(() -> {
            final LyricText text = parse(request.getMusic(), sources);
            MainThreadExecutor.getInstance().post(() -> handler.onResult(text));
        });
    }

    private LyricText parse(Music music, int sources) {
        File file = music == null ? null : findFile(music, sources);
        if (file == null) {
            LyricText none = new LyricText(null);
            none.setStateAndLines(4, null);
            return none;
        }
        String key = file.getPath() + ':' + file.lastModified() + ':' + file.length();
        LyricText parsed;
        synchronized (cache) {
            parsed = cache.get(key);
        }
        if (parsed == null) {
            LyricSource source = new LyricSource(file.getPath());
            ParseResult result = new LrcParser().parse(source);
            parsed = new LyricText(source);
            parsed.setStateAndLines(result.getStatus(), result.getLines());
            synchronized (cache) {
                cache.put(key, parsed);
            }
        }
        return parsed.copy();
    }

    private static File findFile(Music music, int sources) {
        String chosen = music.getLyricPath();
        // A path starting with "NONE" records that the user wants no lyric for this track.
        if (chosen != null && chosen.startsWith("NONE")) {
            return null;
        }
        if ((sources & 1) != 0 && chosen != null && new File(chosen).isFile()) {
            return new File(chosen);
        }
        if (music.getPath() == null) {
            return null;
        }
        String name = FileUtils.getNameWithoutExtension(music.getPath()) + ".lrc";
        File beside = new File(FileUtils.getFolderPath(music.getPath()), name);
        if ((sources & 1) != 0 && beside.isFile()) {
            return beside;
        }
        File inFolder = new File(StoragePaths.lyricsDir, name);
        return (sources & 2) != 0 && inFolder.isFile() ? inFolder : null;
    }

    private interface ResultHandler {
        void onResult(LyricText text);
    }
}
