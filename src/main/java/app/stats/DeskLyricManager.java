/*
 * Keeps one floating desktop lyric overlay in step with playback. Callers pass the current song
 * with setSong and the playback time with setPosition. The manager asks LyricLoader for the song's
 * lyric, stores the result in onLyricLoaded, and shows the line for the remembered position in a
 * DeskLyricView. Each setter writes one option to the shared DeskLyricSettings, which the view
 * reads, and then asks the view to refresh only the property that changed.
 */
package app.stats;

import android.content.Context;
import android.content.res.Configuration;

import app.lyric.LyricText;

import com.prisario.music.entity.Music;

import app.lrc.DeskLyricListener;
import lyric.LyricLoader;
import app.lrc.LyricRequest;

public class DeskLyricManager implements DeskLyricListener {
    private final DeskLyricSettings settings = new DeskLyricSettings();
    private final DeskLyricView      view;

    private LyricRequest song;
    private LyricText    lyricSource;
    private int          position;

    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built
     * manager. The second null check inside the lock stops two threads that both passed the first
     * check from creating two instances.
     */
    private volatile static DeskLyricManager instance;
    public static DeskLyricManager getInstance() {
        if (instance == null) {
            synchronized (DeskLyricManager.class) {
                if (instance == null) {
                    instance = new DeskLyricManager();
                }
            }
        }
        return instance;
    }

    /**
     * Settings are loaded before the view is built because the view reads them when it creates its
     * text.
     */
    private DeskLyricManager() {
        settings.load();
        view = new DeskLyricView(settings);
    }

    /**
     * Does nothing while the overlay is detached or no song is set. In lyric mode it looks up the
     * line index for pos and touches the view only when that index differs from the selected one,
     * so repeated position updates within one line cost nothing. Index -1, as before the first
     * line, falls back to the title.
     */
    private void refreshLyric(int pos) {
        if (!view.isAttached() || song == null) {
            return;
        }
        // Mode 0 shows the current line of the loaded lyric, otherwise the song title
        if (lyricSource != null && settings.getContent() == 0) {
            int index = lyricSource.getIndexAt(pos);
            if (lyricSource.getSelectedIndex() != index) {
                lyricSource.setSelectedIndex(index);
                String text = (index != -1) ? lyricSource.getLine(index).getText() : song.getTitle();
                view.setText(text);
            }
        } else {
            if (lyricSource != null) {
                // Cleared so the current line is shown again when lyric mode returns.
                lyricSource.setSelectedIndex(-1);
            }
            view.setText(song.getTitle());
        }
    }

    private void showView() {
        if (!view.isAttached()) {
            view.addView();
            if (song == null) {
                return;
            }
            // Shows text for position 0 at once, which is the title when no lyric is held yet,
            // then starts a load whose result arrives in onLyricLoaded.
            refreshLyric(0);
            LyricLoader.load(song, this);
        }
    }

    @Override
    public void onLyricLoaded(LyricRequest request, LyricText lyricText) {
        // Results for any request other than the current song are dropped, so a slow load for a
        // previous track cannot replace the new track's lyric.
        if (request.equals(song)) {
            lyricSource = lyricText;
            // Uses the stored position rather than 0 because playback has moved on while the lyric
            // was loading.
            refreshLyric(position);
        }
    }

    @Override
    public void onLoadStart(LyricRequest request) {

    }

    @Override
    public boolean isRequestActive(LyricRequest request) {
        return true;
    }

    public void showIfEnabled() {
        if (settings.isShown()) {
            showView();
        }
    }

    public DeskLyricSettings getSettings() {
        return settings;
    }

    public void hideView() {
        if (!view.isAttached()) {
            return;
        }
        view.removeView();
    }

    @Override
    public boolean isHostedIn(Context context) {
        return false;
    }

    public void onConfigurationChanged(Configuration newConfig) {
        if (view.isAttached()) {
            view.updateLayout();
        }
    }

    /**
     * A request equal to the current one changes nothing, so the loaded lyric is kept. Otherwise
     * the old lyric is dropped, and a load starts only when the overlay is attached, leaving
     * loading for a detached overlay to showView.
     */
    public void setSong(Music music) {
        LyricRequest newSong = new LyricRequest(music);
        if (!newSong.equals(song)) {
            song = newSong;
            lyricSource = null;
            if (view.isAttached()) {
                refreshLyric(0);
                LyricLoader.load(song, this);
            }
        }
    }

    /**
     * Stored so that onLyricLoaded and setLyricMode can redraw at the latest playback time.
     */
    public void setPosition(int position) {
        this.position = position;
        refreshLyric(position);
    }

    /**
     * After the settings return to their defaults, every view property that reads them is
     * refreshed, with layout last so it uses the new text size.
     */
    public void reset() {
        settings.reset();
        view.updateColors();
        view.updateBackgroundAlpha();
        view.updateTextSize();
        view.updateGravity();
        view.updateLayout();
    }

    public void setClickable(boolean clickable) {
        settings.setClickable(clickable, true);
        view.updateLayout();
    }

    public void setLyricMode(int mode) {
        settings.setLyricMode(mode, true);
        refreshLyric(position);
    }

    public void setShown(boolean shown) {
        settings.setShown(shown, true);
        if (shown) {
            showView();
        } else {
            hideView();
        }
    }

    public void setTextGravity(int gravity) {
        settings.setTextGravity(gravity, true);
        view.updateGravity();
    }

    public void setBackgroundAlpha(float alpha) {
        settings.setBackgroundAlpha(alpha, true);
        view.updateBackgroundAlpha();
    }

    public void setTextSize(float textSize) {
        settings.setTextSize(textSize, true);
        view.updateTextSize();
    }

    public void setPositionX(float positionX) {
        settings.setPositionX(positionX, true);
        view.updateLayout();
    }

    public void setPositionY(float positionY) {
        settings.setPositionY(positionY, true);
        view.updateLayout();
    }

    public void setWidthRatio(float widthRatio) {
        settings.setWidthRatio(widthRatio, true);
        view.updateLayout();
    }

    public void setTextColor(int textColor) {
        settings.setTextColor(textColor, true);
        view.updateColors();
    }
}
