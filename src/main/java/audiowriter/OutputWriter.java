package audiowriter;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Where the audio editor writes a new clip.
 */
public interface OutputWriter {
    OutputStream open() throws IOException;

    /**
     * Called once the clip is written, to make it known to the system's media library.
     */
    void finish();
}
