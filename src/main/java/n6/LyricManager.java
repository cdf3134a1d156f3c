package n6;

import android.text.TextUtils;

import com.prisario.music.entity.Music;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

import app.settings2.StoragePaths;
import util.FileUtils;
import util.IoUtils;
import util.Logger;

/**
 * Where lyric files live and how their numbers and text are read and written.
 */
public class LyricManager {

    /**
     * The decimal value of c, or -1 when it is no digit.
     */
    public static int digitValue(char c) {
        return c >= '0' && c <= '9' ? c - '0' : -1;
    }

    /**
     * A whole non-negative number such as "07"; -1 for anything else, so callers can skip a bad tag.
     */
    public static int parseNumber(String text) {
        String value = text == null ? "" : text.trim();
        if (value.isEmpty() || value.length() > 9) {
            return -1;
        }
        int number = 0;
        for (int i = 0; i < value.length(); i++) {
            int digit = digitValue(value.charAt(i));
            if (digit < 0) {
                return -1;
            }
            number = number * 10 + digit;
        }
        return number;
    }

    /**
     * The .lrc with the track's base name in folder when that is a writable folder, otherwise in
     * the app's lyric folder (tracks on shared storage are often read-only to the app).
     */
    public static String getLyricFilePath(Music music, String folder) {
        String name = FileUtils.getNameWithoutExtension(music.getPath());
        if (TextUtils.isEmpty(name)) {
            name = music.getTitle();
        }
        File dir = folder == null ? null : new File(folder);
        if (dir == null || !dir.isDirectory() || !dir.canWrite()) {
            return StoragePaths.lyricsDir + name + ".lrc";
        }
        return new File(dir, name + ".lrc").getAbsolutePath();
    }

    /**
     * Writes text as UTF-8, replacing the file; false when it cannot be written.
     */
    public static boolean saveLyricFile(String text, String path) {
        Writer writer = null;
        try {
            File file = new File(path);
            File parent = file.getParentFile();
            if (parent != null && !parent.exists() && !parent.mkdirs()) {
                return false;
            }
            writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8);
            writer.write(text);
            writer.flush();
            return true;
        } catch (Exception e) {
            Logger.error("LyricManager", e);
            return false;
        } finally {
            IoUtils.closeQuietly(writer);
        }
    }
}
