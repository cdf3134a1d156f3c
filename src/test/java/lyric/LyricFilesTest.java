/*
 * Exercises the lyric pieces on a track stored under the app's files folder. LyricManager picks
 * and writes the .lrc path, the local parse helper turns a file into a LyricText, and the results
 * are checked by play position, as editor text and in a LyricView. setUp runs first so the folder
 * exists and AppContext is initialised.
 */
package lyric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.prisario.music.entity.Music;
import com.prisario.music.model.lrc.view.LyricView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import app.lyric.LyricText;
import app.lyric.parser.LrcParser;
import app.lyric.parser.ParseResult;
import n6.LyricContentLoader;
import n6.LyricManager;
import source.LyricSource;
import util.AppContext;

/**
 * The lyric file pieces the loader is built from: where a track's .lrc is written, how it is
 * parsed into timed lines, and which line a play position shows.
 */
@RunWith(RobolectricTestRunner.class)
public class LyricFilesTest {
    private File folder;
    private Music music;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.init(app);
        folder = new File(app.getFilesDir(), "Music");
        folder.mkdirs();
        // The .mp3 path gives the lyric file its name, Song One.lrc, and the 60000 ms duration
        // reaches well past the last timed line at 6 s.
        music = new Music(7);
        music.setPath(new File(folder, "Song One.mp3").getAbsolutePath());
        music.setTitle("Song One");
        music.setDuration(60000);
    }

    /**
     * Parses in three steps: a source for the path, LrcParser run over that source, then the
     * status and lines copied into a LyricText bound to the same source.
     */
    private LyricText parse(String path) {
        LyricSource source = new LyricSource(path);
        ParseResult result = new LrcParser().parse(source);
        LyricText text = new LyricText(source);
        text.setStateAndLines(result.getStatus(), result.getLines());
        return text;
    }

    @Test
    public void savedLrcBesideTheTrackGivesTimedLinesThatFollowThePosition() throws Exception {
        String path = LyricManager.getLyricFilePath(music, folder.getAbsolutePath());
        assertEquals(new File(folder, "Song One.lrc").getAbsolutePath(), path);
        // Neither the leading byte-order mark nor the [ti:] tag yields a timed line, so three
        // lines are expected, and the editor text comes back without the mark and the final
        // newline.
        assertTrue(LyricManager.saveLyricFile("\uFEFF[ti:Song One]\n[00:01.00]first\n[00:03.50]second\n[00:06]third\n", path));

        LyricText text = parse(path);
        assertEquals(0, text.getState());
        assertEquals(3, text.getLineCount());
        // getIndexAt gives the last line starting at or before the position: 2000 falls between
        // 1000 and 3500, 3500 lands exactly on second, and 59000 is past 6000, so third.
        assertEquals("first", text.getLine(text.getIndexAt(2000)).getText());
        assertEquals("second", text.getLine(text.getIndexAt(3500)).getText());
        assertEquals("third", text.getLine(text.getIndexAt(59000)).getText());

        // The editor gets the file back as it was written.
        assertEquals("[ti:Song One]\n[00:01.00]first\n[00:03.50]second\n[00:06]third",
                LyricContentLoader.loadLyricContent(text, 0xFFFF0000).toString());

        // Passing null to setLyric clears the view's content.
        LyricView view = new LyricView(RuntimeEnvironment.getApplication());
        view.setLyric(music, text);
        assertTrue(view.hasLyricContent());
        view.setLyric(music, null);
        assertFalse(view.hasLyricContent());
    }

    @Test
    public void untaggedTextIsUntimedAndAFolderThatCannotBeWrittenFallsBackToTheLyricFolder() throws Exception {
        File file = new File(folder, "plain.lrc");
        Files.write(file.toPath(), "line one\nline two\n".getBytes(StandardCharsets.UTF_8));
        // Text with no time tags parses to state 5 and a missing file to state 3, so the two cases
        // stay distinct.
        assertEquals(5, parse(file.getPath()).getState());
        assertEquals(3, parse(new File(folder, "missing.lrc").getPath()).getState());

        // Passing the title, a bare name rather than a folder path, puts the lyric under
        // MusicPlayer/lyrics instead of beside the track.
        String path = LyricManager.getLyricFilePath(music, music.getTitle());
        assertTrue(path.endsWith("/MusicPlayer/lyrics/Song One.lrc"));
    }
}
