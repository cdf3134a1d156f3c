package ui.image;

import android.media.MediaMetadataRetriever;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.signature.ObjectKey;
import com.prisario.music.entity.Music;

import java.io.FileNotFoundException;
import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import data.MusicDatabase;

/**
 * Loads the cover key MusicImageLoader.getCoverKey gives a track without chosen artwork
 * ("audio://[title];[artist];[album];[id];"): the picture embedded in the track's file.
 */
public class AudioCoverLoader implements ModelLoader<String, ByteBuffer> {
    private static final Pattern ID = Pattern.compile("\\[(-?\\d+)\\];$");

    @Override
    public LoadData<ByteBuffer> buildLoadData(String model, int width, int height, Options options) {
        // The key is compared as a whole string, so a changed title, artist or album gives a new
        // cache entry even for the same id.
        return new LoadData<>(new ObjectKey(model), new Fetcher(model));
    }

    @Override
    public boolean handles(String model) {
        return model.startsWith("audio://");
    }

    private static class Fetcher implements DataFetcher<ByteBuffer> {
        private final String key;

        Fetcher(String key) {
            this.key = key;
        }

        @Override
        public void loadData(Priority priority, DataCallback<? super ByteBuffer> callback) {
            byte[] picture = null;
            Matcher matcher = ID.matcher(key);
            // With no id in the key, or an id the reload does not find, found stays empty and the
            // load fails below.
            List<Music> found = matcher.find() ? MusicDatabase.getInstance().reloadMusics(
                    Collections.singletonList(new Music(Integer.parseInt(matcher.group(1))))) : Collections.<Music>emptyList();
            if (!found.isEmpty()) {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    retriever.setDataSource(found.get(0).getPath());
                    picture = retriever.getEmbeddedPicture();
                } catch (RuntimeException e) {
                    // An unreadable file has no cover.
                } finally {
                    // Release has its own try so an error while freeing the retriever does not
                    // lose a picture already read.
                    try {
                        retriever.release();
                    } catch (Exception ignored) {
                    }
                }
            }
            if (picture != null) {
                callback.onDataReady(ByteBuffer.wrap(picture));
            } else {
                // Reporting a failure, rather than passing null data, lets Glide go on to the
                // request's error handling.
                callback.onLoadFailed(new FileNotFoundException("No cover in " + key));
            }
        }

        @Override
        public void cleanup() {
        }

        @Override
        public void cancel() {
        }

        @Override
        public Class<ByteBuffer> getDataClass() {
            return ByteBuffer.class;
        }

        @Override
        public DataSource getDataSource() {
            // LOCAL tells Glide the bytes came from the device, not from a remote source.
            return DataSource.LOCAL;
        }
    }

    public static class Factory implements ModelLoaderFactory<String, ByteBuffer> {
        @Override
        public ModelLoader<String, ByteBuffer> build(MultiModelLoaderFactory multiFactory) {
            return new AudioCoverLoader();
        }

        @Override
        public void teardown() {
        }
    }
}
