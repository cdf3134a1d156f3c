package playmode;

import android.graphics.Color;
import android.widget.ImageView;

import app.core.AudioController;
import app.mode.AudioMode;
import app.settings2.MusicPreferences;

import mp3player.theme.music.player.R;

/**
 * Makes, saves and steps the play modes. The order part is saved as "preference_random_mode", the
 * repeat part as "preference_loop_mode".
 */
public final class PlayModeFactory {
    public static AudioMode getDefaultMode() {
        MusicPreferences preferences = MusicPreferences.getInstance();
        return AudioMode.create(preferences.getRandomMode(), preferences.getLoopMode());
    }

    public static void saveMode(AudioMode mode) {
        MusicPreferences.getInstance().setRandomMode(mode.getOrderMode());
        MusicPreferences.getInstance().setLoopMode(mode.getRepeatMode());
    }

    /**
     * The toast for a change of mode: the part that changed, or the new repeat mode.
     */
    public static int getModeChangeMessage(AudioMode oldMode, AudioMode newMode) {
        if (oldMode == null || oldMode.getOrderMode() != newMode.getOrderMode()) {
            return newMode.isShuffle() ? R.string.play_mode_shuffle : R.string.play_mode_order;
        }
        switch (newMode.getRepeatMode()) {
            case AudioMode.REPEAT_ONE:
                return R.string.play_mode_repeat_one;
            case AudioMode.REPEAT_LIST_ONCE:
                return R.string.play_mode_list_once;
            case AudioMode.REPEAT_TRACK_ONCE:
                return R.string.play_mode_track_once;
            default:
                return R.string.play_mode_repeat_all;
        }
    }

    /**
     * The left mode button: shuffle on or off, the repeat mode kept.
     */
    public static AudioMode nextLeftMode() {
        AudioMode mode = AudioController.getInstance().getAudioMode();
        return AudioMode.create(mode.isShuffle() ? AudioMode.ORDER_LIST : AudioMode.ORDER_SHUFFLE, mode.getRepeatMode());
    }

    /**
     * The right mode button: the next repeat mode (whole list, one track, list once, track once),
     * the order kept.
     */
    public static AudioMode nextRightMode() {
        AudioMode mode = AudioController.getInstance().getAudioMode();
        int repeat;
        switch (mode.getRepeatMode()) {
            case AudioMode.REPEAT_ALL:
                repeat = AudioMode.REPEAT_ONE;
                break;
            case AudioMode.REPEAT_ONE:
                repeat = AudioMode.REPEAT_LIST_ONCE;
                break;
            case AudioMode.REPEAT_LIST_ONCE:
                repeat = AudioMode.REPEAT_TRACK_ONCE;
                break;
            default:
                repeat = AudioMode.REPEAT_ALL;
        }
        return AudioMode.create(mode.getOrderMode(), repeat);
    }

    /**
     * The icon of the left mode button for the current mode: shuffle or list order.
     */
    public static int getLeftModeIcon() {
        return AudioController.getInstance().getAudioMode().isShuffle() ? R.drawable.ic_shuffle
                : R.drawable.vector_queue_mode_order;
    }

    /**
     * The icon of the right mode button for the current repeat mode.
     */
    public static int getRightModeIcon() {
        int repeat = AudioController.getInstance().getAudioMode().getRepeatMode();
        return repeat == AudioMode.REPEAT_ONE ? R.drawable.vector_queue_mode_single
                : repeat == AudioMode.REPEAT_ALL ? R.drawable.vector_queue_mode_circle : R.drawable.widget_ic_mode_once;
    }

    /**
     * The left mode button; lightTheme asks for a dark icon.
     */
    public static void updateLeftButton(ImageView button, boolean lightTheme) {
        button.setImageResource(getLeftModeIcon());
        button.setColorFilter(lightTheme ? Color.BLACK : Color.WHITE);
    }

    /**
     * The right mode button: the repeat mode's icon.
     */
    public static void updateRightButton(ImageView button) {
        button.setImageResource(getRightModeIcon());
    }
}
