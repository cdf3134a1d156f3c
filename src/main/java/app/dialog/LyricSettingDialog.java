/*
 * Shows the lyric settings: text size, colour, auto-scroll, alignment, typeface, desktop lyrics
 * and an entry to the timing adjustment dialog. Each control writes its value to MusicPreferences
 * and then dispatches a LyricOptions event through AudioController, with one true flag for the
 * setting that changed. The TimestampError argument, and later updateFromPlayerMode, decide
 * whether the auto-scroll row or the colour and adjust rows are visible. The desktop toggle works
 * through RennoVioManager and shows its state through the listener registered in createContentView
 * and removed in onDestroy.
 */
package app.dialog;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;

import app.base.BaseDialog;
import app.core.AudioController;
import app.rennovio.RennoVioManager;
import event.LyricOptions;
import app.lyric.LyricText;
import app.permission.PermissionCallback;
import app.permission.PermissionHelper;
import app.settings2.MusicPreferences;
import theme.ThemeColorUtil;
import theme.ThemeColors;
import util.ColorUtil;
import util.ColorUtil2;
import util.DensityUtil;
import util.ToastUtil;
import util.ViewUtil;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.view.ColorSelectView;
import com.prisario.music.view.SeekBar;
import com.prisario.music.view.SelectBox;

import mp3player.theme.music.player.R;

import selection.SingleSelector;

/**
 * 歌词设置
 */
public class LyricSettingDialog extends BaseDialog implements ColorSelectView.OnColorChangedListener, SeekBar.SeekBarListener, View.OnClickListener, RennoVioManager.Listener {
    /**
     * Kept so updateSectionVisibility can reach the rows after creation; null before
     * createContentView.
     */
    private View contentView;
    private View deskSelectView;
    /**
     * Shows the current music's lyric offset; null before createContentView, and
     * updateTimeOffsetText checks for that.
     */
    private TextView adjustTextView;

    /**
     * Finds a showing dialog by the same tag that showDialog uses, updates its sections and
     * returns the flag. A null lyricText gives false.
     */
    public static boolean updateFromPlayerMode(BaseActivity baseActivity, LyricText lyricText) {
        // state 5 marks lyrics whose timestamps are off
        boolean b = lyricText != null && lyricText.getState() == 5;
        LyricSettingDialog dialog = (LyricSettingDialog) baseActivity.getSupportFragmentManager().findFragmentByTag("DialogLyricSetting");
        if (dialog != null) {
            dialog.updateSectionVisibility(b);
        }
        return b;
    }

    /**
     * The auto-scroll row gets the negated flag while the colour and adjust rows get it unchanged,
     * so the two groups are driven by opposite values. Without a content view nothing happens.
     */
    private void updateSectionVisibility(boolean lrcTimeError) {
        if (contentView != null) {
            ViewUtil.setGone(contentView.findViewById(R.id.lyric_auto_scroll_layout), !lrcTimeError);
            ViewUtil.setGone(contentView.findViewById(R.id.lyric_color_layout), lrcTimeError);
            ViewUtil.setGone(contentView.findViewById(R.id.lyric_adjust_settings), lrcTimeError);
        }
    }

    /**
     * The offset is in milliseconds and is shown in seconds by float division. For example, -1500
     * gives "-1.5s" with the sign coming from the number itself, 250 gives "+0.25s", and 0 shows
     * the normal-timing string.
     */
    private void updateTimeOffsetText(int time) {
        if (adjustTextView != null) {
            if (time == 0) {
                adjustTextView.setText(R.string.lrc_time_normal);
            } else if (time < 0) {
                adjustTextView.setText(time / 1000f + "s");
            } else {
                adjustTextView.setText("+" + time / 1000f + "s");
            }
        }
    }

    /**
     * The flag travels in the fragment arguments, so createContentView reads it from there and it
     * is kept when the fragment is recreated.
     */
    public static void showDialog(BaseActivity baseActivity, boolean lrcTimeError) {
        LyricSettingDialog lyricSettingDialog = new LyricSettingDialog();
        Bundle bundle = new Bundle();
        bundle.putBoolean("TimestampError", lrcTimeError);
        lyricSettingDialog.setArguments(bundle);
        lyricSettingDialog.show(baseActivity.getSupportFragmentManager(), "DialogLyricSetting");
    }

    /**
     * This is the RennoVioManager callback, and it keeps the desktop-lyrics toggle in step with the
     * manager's state. deskSelectView is null until the content view exists.
     */
    @Override
    public void onEnabledChanged(boolean enabled) {
        if (deskSelectView != null)
            ViewUtil.setSelected(deskSelectView, enabled);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Paired with onStartTrackingTouch; setTouching brackets a drag of the size bar.
        setTouching(false);
    }

    @Override
    public View createContentView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        contentView = layoutInflater.inflate(R.layout.dialog_lyric_setting, null);
        SeekBar seekBar = contentView.findViewById(R.id.lyric_seek_bar);
        int size = MusicPreferences.getInstance().getLyricTextSize();
        // progress 0..8 maps to text size 14..22
        seekBar.setMax(8);
        // A stored size of 18 puts the thumb at 4.
        seekBar.setProgress(size - 14);
        seekBar.setOnSeekBarChangeListener(this);
        ColorSelectView colorSelectView = contentView.findViewById(R.id.lyric_color_select);
        colorSelectView.setColor(MusicPreferences.getInstance().getLyricColor());
        colorSelectView.setOnColorChangedListener(this);
        deskSelectView = contentView.findViewById(R.id.lyric_desk_select);
        deskSelectView.setOnClickListener(this);
        SelectBox selectBox = contentView.findViewById(R.id.lyric_auto_scroll_select);
        // Auto-scroll defaults to off. Toggling it shows a toast, stores the value and dispatches
        // the third flag.
        selectBox.setSelected(MusicPreferences.getInstance().getBoolean("lyric_auto_scroll", false));
        selectBox.setOnSelectChangedListener((box, fromUser, selected) -> {
            ToastUtil.show(activity, selected ? R.string.lyric_auto_scroll_on : R.string.lyric_auto_scroll_off);
            MusicPreferences.getInstance().putBoolean("lyric_auto_scroll", selected);
            // Flag positions used across this class are size, colour, auto-scroll, alignment and
            // typeface, in that order.
            AudioController.getInstance().dispatchEvent(new LyricOptions(false, false, true, false, false));
        });

        adjustTextView = contentView.findViewById(R.id.lyric_adjust_text);
        contentView.findViewById(R.id.lyric_adjust_settings).setOnClickListener(this);

        contentView.findViewById(R.id.lyric_feedback).setVisibility(View.GONE);

        LinearLayout alignLayout = contentView.findViewById(R.id.lyric_align_layout);
        // Alignment defaults to index 1 and typeface to 0. Both selectors find their buttons
        // inside the same layout, told apart by tag, and each interceptor stores the index and
        // dispatches its own flag.
        int align = MusicPreferences.getInstance().getInt("lyric_align", 1);
        SingleSelector singleSelector = new SingleSelector();
        singleSelector.selectByTag(alignLayout, "alignButton");
        singleSelector.setSelectedIndex(align);
        singleSelector.setInterceptor((v, index) -> {
            MusicPreferences.getInstance().putInt("lyric_align", index);
            AudioController.getInstance().dispatchEvent(new LyricOptions(false, false, false, true, false));
            return true;
        });

        int typefaceIndex = MusicPreferences.getInstance().getInt("lyric_style", 0);
        singleSelector = new SingleSelector();
        singleSelector.selectByTag(alignLayout, "typefaceButton");
        singleSelector.setSelectedIndex(typefaceIndex);
        singleSelector.setInterceptor((v, index) -> {
            MusicPreferences.getInstance().putInt("lyric_style", index);
            AudioController.getInstance().dispatchEvent(new LyricOptions(false, false, false, false, true));
            return true;
        });

        // Initial state is filled in after all listeners are wired: the desk toggle from
        // preferences, the section visibility from the argument, and the offset text from the
        // current music.
        ViewUtil.setSelected(deskSelectView, MusicPreferences.getInstance().isDesktopLyrics());
        updateSectionVisibility(getArguments().getBoolean("TimestampError"));
        onMusicChanged(AudioController.getInstance().getCurrentMusic());
        // Registered here and removed in onDestroy, so onEnabledChanged is only delivered while
        // the dialog has created its views.
        RennoVioManager.getInstance().addListener(this);
        return contentView;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        setTouching(true);
    }

    @Override
    public void onMusicChanged(Music music) {
        super.onMusicChanged(music);
        // Refreshes the offset text on every music change, including the direct call made at
        // creation.
        updateTimeOffsetText(music.getLyricOffset());
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Acts only on the user's changes. The comparison with the stored size skips the write
        // and the event when the size is unchanged.
        if (fromUser) {
            // For example, progress 3 becomes size 17.
            int size = progress + 14;
            if (size != MusicPreferences.getInstance().getLyricTextSize()) {
                MusicPreferences.getInstance().setLyricTextSize(size);
                AudioController.getInstance().dispatchEvent(new LyricOptions(true, false, false, false, false));
            }
        }
    }

    @Override
    public void onColorChanged(int color) {
        // Every colour change is stored and dispatched, with no check for an unchanged colour.
        MusicPreferences.getInstance().setLyricColor(color);
        AudioController.getInstance().dispatchEvent(new LyricOptions(false, true, false, false, false));
    }

    @Override
    public boolean applyTheme(ThemeColors theme, Object tag, View view) {
        if ("lyricSettingsSeek".equals(tag)) {
            SeekBar seekBar = (SeekBar) view;
            seekBar.setProgressDrawable(ColorUtil.createProgressDrawable(theme.getBackgroundColor(), theme.getAccentColor(), 8));
            seekBar.setThumbColor(theme.getAccentColor());
        } else if ("dialogSelectBox".equals(tag)) {
            ImageViewCompat.setImageTintList((ImageView) view, ColorUtil2.createColorStateList(ThemeColorUtil.getNormalTint(theme.isLightTheme()), theme.getAccentColor(), ThemeColorUtil.getSelectedTint(theme.isLightTheme())));
        } else if ("alignButton".equals(tag)) {
            ImageViewCompat.setImageTintList((ImageView) view, ColorUtil2.createColorStateList(ThemeColorUtil.getNormalTint(theme.isLightTheme()), theme.getAccentColor(), ThemeColorUtil.getSelectedTint(theme.isLightTheme())));
            ViewUtil.setBackground(view, ColorUtil.createPressedDrawable(Color.TRANSPARENT, theme.getBackgroundColor()));
        } else if ("typefaceButton".equals(tag)) {
            ((TextView) view).setTextColor(ColorUtil2.createColorStateList(ThemeColorUtil.getNormalTint(theme.isLightTheme()), theme.getAccentColor(), ThemeColorUtil.getSelectedTint(theme.isLightTheme())));
            ViewUtil.setBackground(view, ColorUtil.createRoundDrawable(Color.TRANSPARENT, theme.getBackgroundColor(), DensityUtil.dp2px(view.getContext(), 4)));
        } else {
            return super.applyTheme(theme, tag, view);
        }
        return true;
    }

    @Override
    public void onClick(View view) {
        // Turning the toggle on needs the floating window permission; without it a tip is shown
        // instead. Turning it off disables directly. This handler never sets the toggle's selected
        // state itself; onEnabledChanged does that.
        if (view.getId() == R.id.lyric_desk_select) {
            if (!view.isSelected()) {
                if (PermissionHelper.hasPermission(getContext())) {
                    RennoVioManager.getInstance().setEnabled(true);
                } else {
                    // 15 is the request code of the floating window permission
                    PermissionHelper.showPermissionTip(activity, ((BaseActivity) activity).getString(R.string.float_window_permission_tip), 15);
                }
            } else {
                RennoVioManager.getInstance().setEnabled(false);
            }
        }

        // A separate if rather than else-if, so every click is also tested here. The adjust and
        // feedback entries each close this dialog before showing their own.
        if (view.getId() == R.id.lyric_adjust_settings) {
            dismiss();
            LyricAdjustDialog.newInstance().show(getDialogFragmentManager(), null);
        } else if (view.getId() == R.id.lyric_feedback) {
            dismiss();
            LyricFeedbackDialog.newInstance().show(getDialogFragmentManager(), null);
        }
    }

    @Override
    public void onShowChanged(boolean isShowing) {
    }

    @Override
    public void onDestroy() {
        // Removed before super so the manager stops calling back into a destroyed dialog.
        RennoVioManager.getInstance().removeListener(this);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume with request code 15, the same code the tip in onClick uses. A
        // granted result enables desktop lyrics.
        PermissionHelper.request(activity, 15, new PermissionCallback() {
            @Override
            public void onResult(boolean granted) {
                if (granted) {
                    RennoVioManager.getInstance().setEnabled(true);
                }
            }
        });
    }
}
