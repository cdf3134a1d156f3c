package lyric;

import android.view.WindowManager;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.model.lrc.view.LyricView;

import app.settings2.MusicPreferences;
import event.LyricOptions;

/**
 * Drives a lyric view on a screen of its own: untimed lyrics scroll by themselves only while the
 * screen is active, the music plays and auto scroll is on. In full mode the screen stays on
 * meanwhile, so the lyric can be read along.
 */
public class LyricPresenter {
    private final BaseActivity activity;
    private final LyricView lyricView;
    private boolean fullMode;
    private boolean active;
    private boolean playing;
    private boolean autoScroll;

    public LyricPresenter(BaseActivity activity, LyricView lyricView) {
        this.activity = activity;
        this.lyricView = lyricView;
        autoScroll = MusicPreferences.getInstance().getBoolean("lyric_auto_scroll", false);
    }

    public void setFullMode(boolean fullMode) {
        this.fullMode = fullMode;
        update();
    }

    public void applyOptions(LyricOptions options) {
        if (options.isAutoScrollChanged()) {
            autoScroll = MusicPreferences.getInstance().getBoolean("lyric_auto_scroll", false);
            update();
        }
    }

    public void setActive(boolean active) {
        this.active = active;
        update();
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
        update();
    }

    private void update() {
        boolean running = active && playing;
        lyricView.setAutoScroll(running && autoScroll);
        if (fullMode && running) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }
}
