package audio;

/**
 * The visualizer's capture of the playing sound. The player tells it whether it plays, since
 * there is nothing to capture while it does not; the visualizer step adds the capture itself.
 */
public final class AudioCapture {
    private static boolean playing;

    private AudioCapture() {
    }

    public static void setPlaying(boolean playing) {
        AudioCapture.playing = playing;
    }
}
