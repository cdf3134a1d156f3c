package app.core;

/**
 * Looks after what the engine got ready ahead from the queue: the track that follows, loaded for
 * gapless play. When the queue changes that may no longer be the next one, so it is dropped; the
 * engine asks for the new one as the end of the track nears.
 */
public class MediaHandler {
    public void clearCache() {
        AudioController.getInstance().engine.prepareNext(null);
    }
}
