package source;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * A lyric file on disk, read as UTF-8.
 */
public class LyricSource {
    private final String path;

    public LyricSource(String path) {
        this.path = path;
    }

    /**
     * A leading byte order mark is skipped, so the first time tag still starts the line.
     */
    public BufferedReader open() throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), StandardCharsets.UTF_8));
        reader.mark(1);
        if (reader.read() != '\uFEFF') {
            reader.reset();
        }
        return reader;
    }
}
