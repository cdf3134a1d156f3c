/*
 * Shows one vertical seek bar per equalizer band, with count rows and five by default. Each full
 * bind reads the current effect's band value from ConfigManager, converts it to a fraction with
 * MusicUtils.toProgress and scales it by the bar's max. Every seek event is forwarded to the
 * optional listener and also rewrites the row's value label. Payloads select partial updates:
 * "updateState" only toggles enabled state, while "updateAnimation" or any other payload rebinds
 * the whole row.
 */
package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.activity.ActivityEqualizer;
import com.prisario.music.view.SeekBar;

import app.math.EqualizerMath;

import java.util.Arrays;
import java.util.List;

import app.theme.ThemeManager;

import mp3player.theme.music.player.R;

import ui.equalizer.EqualizerDrawables;

import config.ConfigManager;
import equalizer.MusicUtils;

public class EqualizerAdapter extends RecyclerView.Adapter {
    private ActivityEqualizer activity;
    private LayoutInflater inflater;
    /**
     * Should stay at or below 10, the length of animated, because bind indexes that array by row
     * position.
     */
    private int count = 5;
    private boolean enabled;
    private SeekBar.SeekBarListener listener;
    /**
     * One flag per band index. The constructor and resetAnimation set every flag to true, and the
     * first bind of an index clears it; both branches in bind apply the same setProgress call.
     */
    private final boolean animated[] = new boolean[10];

    private class EqualizerViewHolder extends RecyclerView.ViewHolder implements SeekBar.SeekBarListener {
        private SeekBar seekBar;
        private TextView title, value;

        public EqualizerViewHolder(View view) {
            super(view);
            seekBar = view.findViewById(R.id.equalizer_item_seek);
            seekBar.setClickDirectly(true);
            title = view.findViewById(R.id.equalizer_item_text);
            value = view.findViewById(R.id.equalizer_item_value);
            seekBar.setOnSeekBarChangeListener(this);
            EqualizerDrawables.applyThemeToView(ThemeManager.getInstance().getCurrentTheme(), "equalizerVerticalSeekBar", seekBar);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            if (listener != null) {
                listener.onStartTrackingTouch(seekBar);
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (listener != null) {
                listener.onStopTrackingTouch(seekBar);
            }
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (listener != null) {
                listener.onProgressChanged(seekBar, progress, fromUser);
            }
            // The label shows EqualizerMath.lerp between -15 and 15 at the progress fraction; for
            // example, progress 75 on a max of 100 passes 0.75.
            float value = (float) progress / seekBar.getMax();
            this.value.setText("" + EqualizerMath.lerp(-15, 15, value));
        }

        public void updateEnabled() {
            seekBar.setEnabled(enabled);
            title.setEnabled(enabled);
            value.setEnabled(enabled);
        }

        public void bind() {
            int index = getAdapterPosition();
            // The band value is turned into a fraction by MusicUtils.toProgress, multiplied by the
            // bar's max and truncated to int. The same index selects both the band value and the
            // animated flag.
            int progress = (int) (MusicUtils.toProgress(ConfigManager.getInstance().getEqualizer().getCurrentEffect().getBandValue(index)) * seekBar.getMax());
            if (animated[index]) {
                seekBar.setProgress(progress);
                animated[index] = false;
            } else {
                seekBar.setProgress(progress);
            }
            // Tagging the bar with its band index lets a listener that receives the forwarded
            // SeekBar read which band moved.
            seekBar.setTag(R.id.seek_bar_index, index);
            title.setText(MusicUtils.getBandName(index));
            updateEnabled();
        }
    }

    public EqualizerAdapter(ActivityEqualizer activity) {
        this.activity = activity;
        this.inflater = activity.getLayoutInflater();
        // All bands start flagged, so the first bind of each index takes the animated branch.
        Arrays.fill(animated, true);
    }

    public void setCount(int count) {
        this.count = count;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return count;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        // The payload makes rows refresh only their enabled state through updateEnabled, leaving
        // progress untouched.
        notifyItemRangeChanged(0, getItemCount(), "updateState");
    }

    public void setListener(SeekBar.SeekBarListener listener) {
        this.listener = listener;
    }

    public void resetAnimation() {
        Arrays.fill(animated, true);
        // An empty-string payload matches neither known payload, so every row takes the full bind
        // path and re-reads its band value.
        notifyItemRangeChanged(0, getItemCount(), "");
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((EqualizerViewHolder) holder).bind();
        // Theme tags are reapplied on every full bind, not only at creation.
        ThemeManager.getInstance().applyThemeTags(holder.itemView, EqualizerDrawables::applyThemeToView);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new EqualizerViewHolder(inflater.inflate(R.layout.activity_equalizer_seekbar_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        // Only the first payload is inspected, although RecyclerView may merge several
        // notifications into one list.
        if (!payloads.isEmpty()) {
            Object payload = payloads.get(0);
            if ("updateAnimation".equals(payload)) {
                onBindViewHolder(holder, position);
                return;
            } else if ("updateState".equals(payload)) {
                ((EqualizerViewHolder) holder).updateEnabled();
                return;
            }
        }
        onBindViewHolder(holder, position);
    }
}
