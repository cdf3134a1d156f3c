package audio;

/**
 * A decoded track as the waveform sees it: one gain value per frame of getFrameCount() samples.
 */
public class AudioSource {
    protected String path;
    protected String type;
    protected int sampleRate;
    protected int channels;
    protected int samplesPerFrame = 1024;
    protected int[] frameGains = new int[0];

    public String getPath() {
        return path;
    }

    /**
     * The MIME type of the source file.
     */
    public String getType() {
        return type;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    /**
     * Samples per channel in one frame.
     */
    public int getFrameCount() {
        return samplesPerFrame;
    }

    /**
     * The number of frames.
     */
    public int getSampleCount() {
        return frameGains.length;
    }

    public int[] getSampleValues() {
        return frameGains;
    }
}
