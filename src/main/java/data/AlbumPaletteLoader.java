package data;

import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;

import com.prisario.music.entity.Music;

import util.Logger;

/**
 * Reads what the tags don't tell about a track's audio (bit rate, sample rate) from the file, and
 * keeps the result in the library so the file is read once.
 */
public class AlbumPaletteLoader {
    private static final AlbumPaletteLoader instance = new AlbumPaletteLoader();
    /** Off on devices where loading album palettes alongside the quality logo is too slow. */
    private volatile boolean enabled = true;

    private AlbumPaletteLoader() {
    }

    public static AlbumPaletteLoader getInstance() {
        return instance;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * {bit rate in bits per second, sample rate in Hz}; -1 where the file does not tell. Runs off
     * the main thread.
     */
    public int[] readAudioInfo(Music music) {
        int[] info = {-1, -1};
        if (music.getPath() == null) return info;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(music.getPath());
            String bitrate = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
            if (bitrate != null) info[0] = Integer.parseInt(bitrate);
        } catch (RuntimeException e) {
            Logger.error("AlbumPaletteLoader", e);
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                Logger.error("AlbumPaletteLoader", e);
            }
        }
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(music.getPath());
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith("audio/")) {
                    if (format.containsKey(MediaFormat.KEY_SAMPLE_RATE)) info[1] = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                    if (info[0] <= 0 && format.containsKey(MediaFormat.KEY_BIT_RATE)) info[0] = format.getInteger(MediaFormat.KEY_BIT_RATE);
                    break;
                }
            }
        } catch (Exception e) {
            Logger.error("AlbumPaletteLoader", e);
        } finally {
            extractor.release();
        }
        if (music.getId() > 0) MusicDatabase.getInstance().updateAudioInfo(music.getId(), info[0], info[1]);
        return info;
    }
}
