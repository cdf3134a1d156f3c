package audiowriter;

import android.media.MediaScannerConnection;

import com.prisario.music.entity.Music;

import util.AppContext;

/**
 * Android 11 and later: an app may create media files in the shared music folders by path; the
 * scan broadcast is gone, so the file is scanned with its MIME type.
 */
public class ScopedOutputWriter extends LegacyOutputWriter {
    private final String mimeType;

    public ScopedOutputWriter(Music music, Object format) {
        super(music);
        this.mimeType = (String) format;
    }

    @Override
    public void finish() {
        MediaScannerConnection.scanFile(AppContext.getInstance().getApplication(),
                new String[]{music.getPath()}, new String[]{mimeType}, null);
    }
}
