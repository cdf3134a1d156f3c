/*
 * Dialog that shifts the current track's lyric timing in 100 ms steps. The back and forward
 * buttons repeat while held through RepeatTouchListener, and undo resets the offset to zero. Each
 * change goes through applyAdjust, which edits the Music object, refreshes the title, dispatches a
 * LyricChangedEvent and schedules a delayed database write. The title shows the offset in seconds
 * and is built from labels cached in createContentView.
 */
package app.dialog;

import app.core.AudioController;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.graphics.drawable.DrawableCompat;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;

import app.base.BaseDialog;

import theme.ThemeColors;

import mp3player.theme.music.player.R;

import lyric.LyricChangedEvent;

import app.widget.RepeatTouchListener;

import util.ColorUtil;
import app.util.LyricFilter;
import util.ToastUtil;
import util.ViewUtil;

import data.MusicDatabase;

import task.TaskScheduler;

public class LyricAdjustDialog extends BaseDialog implements View.OnClickListener, RepeatTouchListener.RepeatTouchCallback {
    /**
     * This is set in createContentView, and updateTitle ignores calls while it is still null.
     */
    private TextView titleView;
    private String progressText;
    private String normalText;

    public static LyricAdjustDialog newInstance() {
        return new LyricAdjustDialog();
    }

    /**
     * The filter returns false when it changed nothing, and then the title refresh, the event and
     * the save are all skipped.
     */
    private void applyAdjust(LyricFilter<Music> lyricFilter) {
        Music music = AudioController.getInstance().getCurrentMusic();
        if (!music.isValid()) {
            ToastUtil.show(activity, R.string.no_music_playing);
            return;
        }
        boolean result = lyricFilter.apply(music);
        if (!result) return;
        updateTitle(music.getLyricOffset());
        AudioController.getInstance().dispatchEvent(new LyricChangedEvent(music));
        int id = music.getId();
        // The id and offset are copied into locals, so the delayed task writes the value from this
        // adjustment and not a later read.
        int offset = music.getLyricOffset();
        // Persist the offset once repeated adjustments for this music settle
        TaskScheduler.schedule("lyric_offset_" + id, () -> MusicDatabase.getInstance().updateLyricOffset(id, offset), 1500L);
    }

    /**
     * dur is the offset in milliseconds: -300 shows as " : -0.3s", 1500 as " : +1.5s", and 0 shows
     * the normal-time label. Negative values need no added sign because the float already carries
     * the minus.
     */
    private void updateTitle(int dur) {
        if (titleView != null) {
            if (dur == 0)
                titleView.setText(progressText + " : " + normalText);
            else if (dur < 0) {
                titleView.setText(progressText + " : " + (float) dur / 1000 + "s");
            } else {
                titleView.setText(progressText + " : +" + (float) dur / 1000 + "s");
            }
        }
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.dialog_lyric_adjust, null);
        // The labels are cached here because updateTitle joins them on every change, starting with
        // the onMusicChanged call below.
        progressText = ((BaseActivity) activity).getString(R.string.lrc_progress);
        normalText = ((BaseActivity) activity).getString(R.string.lrc_time_normal);
        titleView = contentView.findViewById(R.id.lyric_adjust_title);
        contentView.findViewById(R.id.lrc_time_undo).setOnClickListener(this);
        contentView.findViewById(R.id.lyric_adjust_close).setOnClickListener(this);
        // Both step buttons share this callback, and onFastForward tells them apart by view id.
        contentView.findViewById(R.id.lrc_time_back).setOnTouchListener(new RepeatTouchListener(100, this));
        contentView.findViewById(R.id.lrc_time_forward).setOnTouchListener(new RepeatTouchListener(100, this));
        // Fills in the title for the track that is already playing when the dialog opens.
        onMusicChanged(AudioController.getInstance().getCurrentMusic());
        return contentView;
    }

    @Override
    public void onMusicChanged(Music music) {
        super.onMusicChanged(music);
        updateTitle(music.getLyricOffset());
    }

    @Override
    public boolean applyTheme(ThemeColors themeColors, Object tag, View view) {
        // Lyric buttons tint their top compound drawable (index 1) and their text with the theme
        // text colour, so the view must be an AppCompatTextView with a top drawable.
        if ("dialogLyricButton".equals(tag)) {
            TextView textView = (AppCompatTextView) view;
            DrawableCompat.setTint(textView.getCompoundDrawables()[1], themeColors.getTextColor());
            textView.setTextColor(themeColors.getTextColor());
            ViewUtil.setBackground(textView, ColorUtil.createPressedDrawable(0, themeColors.getPressedColor()));
            return true;
        } else if ("dialogButton".equals(tag)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(themeColors.getTextColor());
                ViewUtil.setBackground(view, ColorUtil.createPressedDrawable(0, themeColors.getPressedColor()));
            }
            // Returns true even when the view is not a TextView, so such views skip the base
            // theming.
            return true;
        }
        return super.applyTheme(themeColors, tag, view);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.lrc_time_undo) {
            // Returns false when the offset is already zero, and then undo leaves the title, the
            // event and the save untouched.
            applyAdjust(music -> {
                if (music.getLyricOffset() != 0) {
                    music.setLyricOffset(0);
                    return true;
                } else
                    return false;
            });
        } else if (id == R.id.lyric_adjust_close) {
            dismiss();
        }
    }

    @Override
    public void onFastForward(View v) {
        int id = v.getId();
        if (id == R.id.lrc_time_back) {
            applyAdjust(music -> {
                // Each repeat tick moves the lyrics by 100 ms: three ticks on back from 0 give
                // -300, which shows as -0.3s.
                music.setLyricOffset(music.getLyricOffset() - 100);
                return true;
            });

        } else if (id == R.id.lrc_time_forward) {
            applyAdjust(music -> {
                music.setLyricOffset(music.getLyricOffset() + 100);
                return true;
            });
        }
    }

}
