package app.image;

/**
 * Limits for bitmaps handed to other processes.
 */
public final class ImageConfig {
    /**
     * Album art goes with the media session metadata through one Binder transaction (about 1 MB
     * in all), so art with a longer side than this is not sent: 480 x 480 x 4 bytes fits.
     */
    public static final int maxBitmapSize = 480;
}
