package app.effect;

import android.content.Context;

import com.prisario.music.entity.Music;

import app.mode.AudioMode;

/**
 * Brings the home-screen widgets up to date as AudioController reports changes. The widget
 * providers come with the widget step, which fills these in; until then there is no widget to
 * draw, so each call has nothing to do.
 */
public class WidgetUpdater {
    public WidgetUpdater(Context context, AudioMode audioMode) {
    }

    public void updateAudioMode(AudioMode audioMode) {
    }

    public void updatePlayState(boolean playing) {
    }

    public void updateProgress(int position, int duration) {
    }

    public void updateMusic(Music music) {
    }

    /**
     * force: the queue itself changed, not only the place in it.
     */
    public void updateQueue(int index, int count, boolean force) {
    }

    /**
     * Draws every widget anew.
     */
    public void update() {
    }
}
