package com.prisario.music.model.glvisualizer;

/**
 * Holds what the visualizers draw: the last wave, scaled to -1..1, and bar levels that fall off
 * slowly. The player page and the full-screen visualizer share it, so the picture goes on from
 * one to the other; release drops it when a visualizer goes away.
 */
public class VisualizerManager {
    private static final int WAVE_POINTS = 128;
    private static final int BAR_COUNT = 48;
    /**
     * Share of a bar's level kept at each frame when the sound gets quieter.
     */
    private static final float DECAY = 0.85f;

    private static VisualizerManager instance;

    private float[] wave;
    private float[] levels;

    public static synchronized VisualizerManager getInstance() {
        if (instance == null) {
            instance = new VisualizerManager();
        }
        return instance;
    }

    /**
     * Takes one captured wave frame (unsigned 8-bit samples, 128 is silence). While paused the
     * wave is flat and the bars fall.
     */
    synchronized void update(boolean playing, byte[] data) {
        if (wave == null) {
            wave = new float[WAVE_POINTS];
            levels = new float[BAR_COUNT];
        }
        boolean sound = playing && data != null && data.length >= BAR_COUNT;
        for (int i = 0; i < WAVE_POINTS; i++) {
            wave[i] = sound ? sample(data, i * data.length / WAVE_POINTS) : 0f;
        }
        for (int b = 0; b < BAR_COUNT; b++) {
            float peak = 0f;
            if (sound) {
                int from = b * data.length / BAR_COUNT;
                int to = (b + 1) * data.length / BAR_COUNT;
                for (int i = from; i < to; i++) {
                    peak = Math.max(peak, Math.abs(sample(data, i)));
                }
            }
            levels[b] = Math.max(peak, levels[b] * DECAY);
        }
    }

    private static float sample(byte[] data, int index) {
        return ((data[index] & 0xff) - 128) / 128f;
    }

    synchronized float[] getWave() {
        return wave;
    }

    synchronized float[] getLevels() {
        return levels;
    }

    public synchronized void release() {
        wave = null;
        levels = null;
    }
}
