/*
 * Fills a horizontal list with fixed lyric color presets and applies the chosen one to a LyricView
 * and two color seek bars. Each preset stores two percentages along RennoVioUiController's
 * gradients, and its colors are computed once when the list is built. The chosen position lives in
 * MusicPreferences: a click writes it and applies that preset, and refresh reads it back, applies
 * it and scrolls to it. Items draw a check when their position equals selectedIndex.
 */
package app.rennovio;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.model.lrc.desk.RennoVioUiController;
import com.prisario.music.model.lrc.view.LyricView;
import com.prisario.music.view.SeekBar;

import java.util.ArrayList;
import java.util.List;

import mp3player.theme.music.player.R;

import app.settings2.MusicPreferences;

public class RennoVioColorPanel {
    private final PresetAdapter adapter;
    private final LinearLayoutManager layoutManager;
    private final LyricView lyricView;
    private final SeekBar currentColorBar;
    private final SeekBar normalColorBar;
    private List<PresetColor> presets;
    /**
     * -1 means no preset is selected; refresh also tolerates a stored value outside the list and
     * then applies nothing.
     */
    private int selectedIndex = -1;

    public RennoVioColorPanel(Context context, RecyclerView recyclerView, final LyricView lyricView,
                             SeekBar currentColorBar, SeekBar normalColorBar) {
        presets = createPresets();
        this.lyricView = lyricView;
        this.currentColorBar = currentColorBar;
        this.normalColorBar = normalColorBar;
        layoutManager = new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        adapter = new PresetAdapter(LayoutInflater.from(context));
        // The preset list is built once and never changed, so an item's position can serve as its
        // stable id.
        adapter.setHasStableIds(true);
        recyclerView.setAdapter(adapter);
    }

    private List<PresetColor> createPresets() {
        // List order is what the stored position refers to, so reordering or inserting entries
        // changes which preset a saved position selects.
        List<PresetColor> presets2 = new ArrayList<>();
        // Each preset: normal color progress, current color progress (percent along the gradients)
        presets2.add(new PresetColor(19, 28));
        presets2.add(new PresetColor(46, 100));
        presets2.add(new PresetColor(52, 10));
        presets2.add(new PresetColor(87, 32));
        presets2.add(new PresetColor(17, 13));

        presets2.add(new PresetColor(33, 4));
        presets2.add(new PresetColor(16, 38));
        presets2.add(new PresetColor(42, 100));

        presets2.add(new PresetColor(70, 100));
        presets2.add(new PresetColor(53, 28));
        presets2.add(new PresetColor(96, 51));
        presets2.add(new PresetColor(32, 37));
        presets2.add(new PresetColor(16, 100));

        presets2.add(new PresetColor(33, 92));
        presets2.add(new PresetColor(84, 12));
        return presets2;
    }

    private void applyPreset(PresetColor presetColor) {
        // Colors the lyric text, moves both bars to the preset's percentages and tints each thumb
        // with the matching color.
        lyricView.setNormalTextColor(presetColor.normalColor);
        lyricView.setCurrentTextColor(presetColor.currentColor);
        currentColorBar.setProgress(presetColor.currentProgress);
        normalColorBar.setProgress(presetColor.normalProgress);
        currentColorBar.setThumbOverlayColor(presetColor.currentColor);
        normalColorBar.setThumbOverlayColor(presetColor.normalColor);
    }

    public void refresh() {
        syncSelected();
        // Guards against a stored position of -1 or one beyond the list, in which case nothing is
        // applied or scrolled.
        if (selectedIndex >= 0 && selectedIndex < presets.size()) {
            applyPreset(presets.get(selectedIndex));
            // An offset of 0 puts the selected item at the start edge of the list.
            layoutManager.scrollToPositionWithOffset(selectedIndex, 0);
        }
    }

    public void syncSelected() {
        selectedIndex = MusicPreferences.getInstance().getRennoVioPresetColorPosition();
        // Rebinds every item so that only the check at the stored position shows.
        adapter.notifyDataSetChanged();
    }

    private class PresetAdapter extends RecyclerView.Adapter<PresetHolder> {
        private final LayoutInflater inflater;

        public PresetAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        public void bindItem(PresetHolder holder, int position) {
            holder.bind(presets.get(position), position);
        }

        public PresetHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new PresetHolder(inflater.inflate(R.layout.layout_desk_lrc_preset_color_item, parent, false));
        }

        public void onBindViewHolder(PresetHolder holder, int position) {
            bindItem(holder, position);
        }

        public int getItemCount() {
            return presets.size();
        }

        public long getItemId(int position) {
            return (long) position;
        }
    }

    private class PresetHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final ImageView checkIcon;
        private final ImageView image;
        private PresetColor preset;
        private int position;

        public PresetHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.itemImage);
            checkIcon = itemView.findViewById(com.google.android.material.R.id.checkbox);
            itemView.setOnClickListener(this);
        }

        public void bind(PresetColor preset2, int position2) {
            preset = preset2;
            position = position2;
            // The swatch shows the current color on top and the normal color below.
            image.setImageDrawable(new ColorCircleDrawable(preset2.currentColor, preset2.normalColor));
            checkIcon.setVisibility(selectedIndex == position2 ? View.VISIBLE : View.GONE);
        }

        public void onClick(View view) {
            // Saves, applies and then rebinds every item, so the check moves from the old item to
            // this one.
            selectedIndex = position;
            MusicPreferences.getInstance().setRennoVioPresetColorPosition(position);
            applyPreset(preset);
            adapter.notifyDataSetChanged();
        }
    }

    private class PresetColor {
        public int currentColor;
        public int currentProgress;
        public int normalColor;
        public int normalProgress;

        public PresetColor(int normalProgress2, int currentProgress2) {
            normalProgress = normalProgress2;
            currentProgress = currentProgress2;
            // The percentage becomes a 0 to 1 fraction, so 19 gives a color 0.19 of the way along
            // NORMAL_COLORS.
            normalColor = ColorGradients.interpolateColor(RennoVioUiController.NORMAL_COLORS, ((float) normalProgress2) / 100.0f);
            currentColor = ColorGradients.interpolateColor(RennoVioUiController.PRESET_COLORS, ((float) currentProgress2) / 100.0f);
        }
    }
}
