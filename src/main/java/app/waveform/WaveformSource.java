/*
 * One shared source of generated waveform data. While at least one listener is registered, a
 * runnable on the Handler's looper fills a 513-byte buffer and passes it to each listener every
 * 100 ms. Adding the first listener starts the ticks, and removing the last one cancels them.
 */
package app.waveform;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class WaveformSource {
    private static WaveformSource instance;

    private List listeners = new ArrayList();
    private Handler handler = new Handler();
    private Random random = new Random();
    private Runnable ticker = new Runnable() {
        @Override
        public void run() {
            // The same array is reused on every tick, so a listener that keeps it sees its
            // contents overwritten by the next tick unless it copies them.
            byte[] buffer = generateWaveform();
            for (WaveformListener listener : (List<WaveformListener>) listeners) {
                if (listener != null)
                    listener.onWaveform(buffer);
            }
            handler.postDelayed(ticker, 100);
        }
    };

    private byte[] buffer = new byte[513];

    private WaveformSource() {
    }

    public static WaveformSource getInstance() {
        synchronized (WaveformSource.class) {
            if (instance == null) {
                instance = new WaveformSource();
            }
            return instance;
        }
    }

    // Alternates runs of random samples with runs of silence, each of random length.
    private byte[] generateWaveform() {
        byte value = 0;
        // The count can start at 0; the first sample still goes to segment 0, and the segment
        // changes right after it.
        int count = random.nextInt(20);
        int segment = 0;
        for (int i = 0, len = buffer.length; i < len; i++) {
            if (segment % 2 == 0) {
                // Samples lie in -64..63: nextInt(255) gives 0..254, taking 128 gives -128..126,
                // and halving truncates toward zero.
                value = (byte) ((random.nextInt(255) - 128) / 2);
            } else {
                value = 0;
            }
            buffer[i] = value;
            count--;
            if (count <= 0) {
                count = random.nextInt(20);
                segment++;
            }
        }
        return buffer;
    }

    public void addListener(WaveformListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
            // The ticker is posted only when the listener count goes from zero to one; after that
            // it posts itself again on each tick.
            if (listeners.size() == 1)
                handler.post(ticker);
        }
    }

    public void removeListener(WaveformListener listener) {
        // removeCallbacks cancels the pending tick, which ends the self-posting loop.
        listeners.remove(listener);
        if (listeners.isEmpty())
            handler.removeCallbacks(ticker);
    }

    public interface WaveformListener {
        void onWaveform(byte[] waveform);
    }
}
