package n6;

import com.prisario.music.entity.Music;

import app.core.AudioController;
import data.AsyncRunner;
import data.MusicDatabase;
import lyric.LyricLoader;

/**
 * Records which lyric file a track uses; null goes back to looking for one by the track's name.
 */
public class LyricPathStore {

    public static void setLyricPath(final Music music, final String path) {
        music.setLyricPath(path);
        final int id = music.getId();
        AsyncRunner.execute(() -> MusicDatabase.getInstance().getWritableDatabase().execSQL(
                "UPDATE music SET lyric_path = ? WHERE _id = ?", new Object[]{path, id}));
        LyricLoader.getInstance().reload(music);
        // The queue's copy takes the path too, and the screens showing the track load it again.
        AudioController.getInstance().updateMusic(music);
    }
}
