package event;

import com.prisario.music.model.image.artwork.ArtworkRequest;

/**
 * Sent instead of writing at once when an artwork request is not immediate: the request and the
 * new artwork path (null resets the artwork), for the screen that owns the request to apply.
 */
public class ArtworkUpdateTask {
    private final ArtworkRequest request;
    private final String artworkPath;

    public ArtworkUpdateTask(ArtworkRequest request, String artworkPath) {
        this.request = request;
        this.artworkPath = artworkPath;
    }

    public ArtworkRequest getRequest() {
        return request;
    }

    public String getArtworkPath() {
        return artworkPath;
    }
}
