/*
 * Shows a read-only summary of one Music entry (tags, file path, duration, size, modified date,
 * bitrate and sample rate) with buttons to open the tag editor or to close. onCreateView reads the
 * music and an optional title from the arguments and fills the text views. When bitrate or sample
 * rate is -1, it reads both on AsyncRunner, stores them on the Music object and posts
 * showAudioInfo back to the main thread. Otherwise it shows the stored values at once. applyTheme
 * colours the message texts and the two buttons differently for light and dark themes.
 */
package app.dialog;

import app.core.MusicSupport;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prisario.music.activity.ActivityEditTags;
import com.prisario.music.entity.Music;

import theme.ThemeColors;

import mp3player.theme.music.player.R;

import util.ColorUtil;
import util.DateUtils;
import util.DensityUtil;
import util.MainThreadExecutor;

import data.AlbumPaletteLoader;
import data.AsyncRunner;

import app.base.BaseDialog2;

public class MusicDetailDialog extends BaseDialog2 implements View.OnClickListener {


    /**
     * Taken from the "music" argument and dereferenced in onCreateView without a check, so the
     * arguments must contain it.
     */
    private Music music;
private TextView bitrateView;
    private TextView sampleRateView;

    /**
     * The operation string becomes the dialog title; null keeps the title from the layout.
     */
    public static MusicDetailDialog newInstance(Music music, String operation) {
        MusicDetailDialog dialog = new MusicDetailDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable("music", music);
        bundle.putString("title", operation);
        dialog.setArguments(bundle);
        return dialog;
    }
    /**
     * The method returns early when the views are not bound yet. Any value of 0 or below shows
     * "unknown". Bitrates under 1000 show in bps, and larger ones are divided by 1000 with integer
     * truncation. For example, 999 gives "999 bps", 1500 gives "1 kbps" and 320000 gives "320
     * kbps".
     */
    private void showAudioInfo(int bitrate, int sampleRate) {
        if (sampleRateView == null)
            return;
        if (sampleRate <= 0)
            sampleRateView.setText("unknown");
        else
            sampleRateView.setText(sampleRate + " Hz");

        if (bitrate <= 0) {
            bitrateView.setText("unknown");
        } else if (bitrate < 1000) {
            bitrateView.setText(bitrate + " bps");
        } else {
            bitrateView.setText((bitrate / 1000) + " kbps");
        }
    }
    /**
     * Convenience overload with no title, so the layout's own title stays.
     */
    public static MusicDetailDialog newInstance(Music music) {
        return newInstance(music, null);
    }

    @Override
    public boolean applyTheme(ThemeColors themeColors, Object tag, View view) {
        // Content text is set to a fixed dark colour in light themes and to white (-1) in dark
        // themes.
        if ("dialogContentMessage".equals(tag)) {
            if (view instanceof TextView) {
                int color;
                if (themeColors.isLightTheme()) {
                    color = -0xcfcfd0 | 0xff000000;
                } else {
                    color = -1;
                }
                ((TextView) view).setTextColor(color);
            }
            return true;
        }
        // Secondary message text uses translucent dark grey in light themes and translucent white
        // in dark themes.
        if ("dialogMessage".equals(tag)) {
            if (view instanceof TextView) {
                int color;
                if (themeColors.isLightTheme()) {
                    color = 0x99303030;
                } else {
                    color = 0xccffffff;
                }
                ((TextView) view).setTextColor(color);
            }
            return true;
        }
        // The edit button gets near-black text on light themes and white text otherwise. It has a
        // faint rounded fill with 8dp corners and a stroke that is dark in light themes and white
        // in dark ones.
        if ("buttonEdit".equals(tag)) {
            int color;
            if (themeColors.isLightTheme()) {
                color = 0xde000000;
            } else {
                color = -1;
            }
            ((TextView) view).setTextColor(color);

            int strokeColor;
            if (themeColors.isLightTheme()) {
                strokeColor = 0x26000000;
            } else {
                strokeColor = 0x33ffffff;
            }
            // The color variable is reused here, now as the button's fill colour rather than its
            // text colour.
            color = themeColors.isLightTheme() ? 0x0d000000 : 0x0dffffff;
            int radius = DensityUtil.dp2px(activity, 8f);
            view.setBackground(ColorUtil.createStrokedRoundDrawable(color, strokeColor, radius));
            return true;
        }

        // The cancel button always has white text on an accent-coloured fill with a translucent
        // white stroke, whatever the theme.
        if ("buttonCancel".equals(tag)) {
            ((TextView) view).setTextColor(-1);
            int color = themeColors.getAccentColor();
            int strokeColor = 0x33ffffff;
            int radius = DensityUtil.dp2px(activity, 8f);
            view.setBackground(ColorUtil.createStrokedRoundDrawable(color, strokeColor, radius));
            return true;
        }
        return super.applyTheme(themeColors, tag, view);
    }

    @Override
    public void onClick(View v) {
        // Edit closes the dialog first, then opens the tag editor for the same music object.
        if (v.getId() == R.id.dialog_button_edit) {
            dismiss();
            ActivityEditTags.start(activity, music);

        } else if (v.getId() == R.id.dialog_button_cancel) {
            dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        String title = null;
        if (getArguments() != null) {
            music = getArguments().getParcelable("music");
            title = getArguments().getString("title", null);
        }
        View view = inflater.inflate(R.layout.dialog_music_detail, container, false);
        if (title != null) {
            ((TextView) view.findViewById(R.id.dialog_title)).setText(title);
        }
        view.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
        view.findViewById(R.id.dialog_button_edit).setOnClickListener(this);

        ((TextView) view.findViewById(R.id.music_edit_name)).setText(music.getTitle());
        ((TextView) view.findViewById(R.id.music_edit_album)).setText(music.getAlbum());
        ((TextView) view.findViewById(R.id.music_edit_artist)).setText(music.getArtist());
        ((TextView) view.findViewById(R.id.music_edit_genre)).setText(music.getGenre());
        ((TextView) view.findViewById(R.id.tv_music_detail_path)).setText(music.getPath());
        ((TextView) view.findViewById(R.id.tv_music_detail_duration)).setText(MusicSupport.formatTime(music.getDuration()));
        ((TextView) view.findViewById(R.id.tv_music_detail_size)).setText(MusicSupport.formatSize(getActivity(), music.getSize()));
        ((TextView) view.findViewById(R.id.tv_music_detail_date)).setText(DateUtils.format(music.getDateModified(), "yyyy-MM-dd HH:mm"));
        bitrateView = view.findViewById(R.id.tv_music_detail_bit);
        sampleRateView=view.findViewById(R.id.tv_music_detail_sample);
        // -1 marks a value that has not been read yet. If either one is missing, both are read
        // again in the background.
        if(music.getBitrate() == -1 || music.getSampleRate() == -1) {
            AsyncRunner.execute(new Runnable() {
                @Override
                public void run() {
                    // The returned array holds the bitrate at index 0 and the sample rate at index
                    // 1; both are stored on this dialog's music object.
                    int[] audioInfo=AlbumPaletteLoader.getInstance().readAudioInfo(music);
                    music.setBitrate(audioInfo[0]);
                    music.setSampleRate(audioInfo[1]);
                    // The text views are updated from the main thread, because this Runnable runs
                    // on AsyncRunner.
                    MainThreadExecutor.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            showAudioInfo(audioInfo[0], audioInfo[1]);
                        }
                    });
                }

            });
        }else{
            // Both values are already known, so they are shown at once with no background read.
            showAudioInfo(music.getBitrate(),music.getSampleRate());
        }
        return view;
    }


}
