package app.audio;

import com.prisario.music.entity.Music;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.settings2.MusicPreferences;

/**
 * The volume processing of the play engine: ReplayGain and stereo balance. The settings hand it
 * changes through AudioController.applyEffect; each setter returns whether something changed, so
 * the engine knows to set the player volume again.
 */
public class AudioEffect {
    // Tags as ID3v2 TXXX frames ("REPLAYGAIN_TRACK_GAIN\0-6.5 dB") or Vorbis comments
    // ("REPLAYGAIN_TRACK_GAIN=-6.5 dB") both sit near the start of the file.
    private static final Pattern GAIN_TAG = Pattern.compile("REPLAYGAIN_(TRACK|ALBUM)_GAIN[\\x00=\\s]*([-+]?\\d+(?:\\.\\d+)?)", Pattern.CASE_INSENSITIVE);
    private static final int TAG_SCAN_BYTES = 256 * 1024;

    /**
     * 0 none, 1 track gain, 2 album gain, as "replay_gain_mode" stores it.
     */
    private int replayGainMode;
    private float withTagPreamp;
    private float withoutTagPreamp;
    private float left;
    private float right;

    public AudioEffect() {
        MusicPreferences preferences = MusicPreferences.getInstance();
        replayGainMode = preferences.getInt("replay_gain_mode", 0);
        withTagPreamp = preferences.getFloat("preamp_with_tag", 0);
        withoutTagPreamp = preferences.getFloat("preamp_without_tag", 0);
        left = preferences.getFloat("stereo_balance_left", 1f);
        right = preferences.getFloat("stereo_balance_right", 1f);
    }

    /**
     * Takes the ReplayGain mode (the name is its caller's).
     */
    public boolean matchesMode(int mode) {
        if (replayGainMode == mode) return false;
        replayGainMode = mode;
        return true;
    }

    public boolean setWithTagPreamp(float db) {
        if (withTagPreamp == db) return false;
        withTagPreamp = db;
        return replayGainMode != 0;
    }

    public boolean setWithoutTagPreamp(float db) {
        if (withoutTagPreamp == db) return false;
        withoutTagPreamp = db;
        return replayGainMode != 0;
    }

    public boolean setBalance(float left, float right) {
        if (this.left == left && this.right == right) return false;
        this.left = left;
        this.right = right;
        return true;
    }

    /**
     * Stores the present settings, for changes applied without saving them first.
     */
    public void save() {
        MusicPreferences preferences = MusicPreferences.getInstance();
        preferences.putInt("replay_gain_mode", replayGainMode);
        preferences.putFloat("preamp_with_tag", withTagPreamp);
        preferences.putFloat("preamp_without_tag", withoutTagPreamp);
        preferences.putFloat("stereo_balance_left", left);
        preferences.putFloat("stereo_balance_right", right);
    }

    /**
     * The gain factor for a track whose tags gave trackGain / albumGain (NaN when absent). A
     * player cannot go above full volume, so positive gains are cut at 1.
     */
    public float getGain(float[] tagGains) {
        if (replayGainMode == 0) return 1f;
        float tag = tagGains == null ? Float.NaN : tagGains[replayGainMode == 2 && !Float.isNaN(tagGains[1]) ? 1 : 0];
        float db = Float.isNaN(tag) ? withoutTagPreamp : tag + withTagPreamp;
        return Math.min(1f, (float) Math.pow(10, db / 20));
    }

    public float getLeft() {
        return left;
    }

    public float getRight() {
        return right;
    }

    /**
     * Reads {track gain, album gain} in dB from the file's tags, NaN where missing. Reads the
     * file, so it runs off the main thread.
     */
    public static float[] readTagGains(Music music) {
        float[] gains = {Float.NaN, Float.NaN};
        if (music == null || music.getPath() == null) return gains;
        try (InputStream in = new FileInputStream(music.getPath())) {
            byte[] buffer = new byte[TAG_SCAN_BYTES];
            int length = 0;
            int read;
            while (length < buffer.length && (read = in.read(buffer, length, buffer.length - length)) > 0) {
                length += read;
            }
            Matcher matcher = GAIN_TAG.matcher(new String(buffer, 0, length, "ISO-8859-1"));
            while (matcher.find()) {
                int index = "ALBUM".equalsIgnoreCase(matcher.group(1)) ? 1 : 0;
                if (Float.isNaN(gains[index])) gains[index] = Float.parseFloat(matcher.group(2));
            }
        } catch (Exception ignored) {
            // An unreadable file has no tags; the player reports the file itself.
        }
        return gains;
    }
}
