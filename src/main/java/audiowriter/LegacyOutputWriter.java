/*
 * Writes an edited clip straight to the file at the track's path, then asks the media scanner to
 * index that file. open prepares the folder and returns the stream, and finish is meant to follow
 * once the clip is written.
 */
package audiowriter;

import android.content.Intent;
import android.net.Uri;

import com.prisario.music.entity.Music;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import util.AppContext;

/**
 * Writes the clip to its path directly (storage permission, before Android 11) and asks the media
 * scanner to pick it up.
 */
public class LegacyOutputWriter implements OutputWriter {
    protected final Music music;

    public LegacyOutputWriter(Music music) {
        this.music = music;
    }

    @Override
    public OutputStream open() throws IOException {
        File file = new File(music.getPath());
        File parent = file.getParentFile();
        // A missing folder that cannot be created fails here with an IOException, before any file
        // is opened.
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            throw new IOException("cannot create " + parent);
        }
        // An existing file at this path is truncated and overwritten.
        return new FileOutputStream(file);
    }

    @Override
    public void finish() {
        // The scan broadcast names the same path that open wrote to.
        AppContext.getInstance().getApplication().sendBroadcast(
                new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(music.getPath()))));
    }
}
