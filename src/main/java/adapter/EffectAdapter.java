/*
 * Lists six sound effects under a caller-supplied top view. Position 0 is that view, with view
 * type 2, and positions 1 to 6 map to the effects list at index minus one. Each effect row has a
 * use button. The button is selected when ConfigManager's current effect index equals the row's
 * effect id. Pressing the button either picks that effect or, if it is already in use, disables
 * effects. refreshUseStates then rebinds effect rows with the "updateState" payload so only the
 * button state changes.
 */
package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import config.ConfigManager;

import java.util.ArrayList;
import java.util.List;

import mp3player.theme.music.player.R;

import theme.ThemeColors;
import app.theme.ThemeManager;

import util.ColorUtil;
import util.ColorUtil2;
import util.DensityUtil;
import util.ViewUtil;

public class EffectAdapter extends RecyclerView.Adapter {
    private final List effects;
    private LayoutInflater inflater;
    /**
     * The same View instance is wrapped by each TopViewHolder that onCreateViewHolder creates.
     */
    private View topView;

    public EffectAdapter(LayoutInflater inflater, View topView) {
        this.inflater = inflater;
        this.topView = topView;
        effects = buildEffects();
    }

    private static List buildEffects() {
        // The third argument is the effect id, 0 to 5 in list order, compared against the
        // configured effect index in updateUseState.
        List effects = new ArrayList<>();
        effects.add(new EffectItem(R.drawable.vector_sound_electronic_tube, R.string.equalizer_effect_electronic_tube, 0));
        effects.add(new EffectItem(R.drawable.vector_sound_3d_rotate, R.string.equalizer_effect_3d_rotate, 1));
        effects.add(new EffectItem(R.drawable.vector_sound_tone_low, R.string.equalizer_effect_tone_low, 2));
        effects.add(new EffectItem(R.drawable.vector_sound_surround_sound, R.string.equalizer_effect_surround_sound, 3));
        effects.add(new EffectItem(R.drawable.vector_sound_magic_sound, R.string.equalizer_effect_magic_sound, 4));
        effects.add(new EffectItem(R.drawable.vector_sound_live_treble, R.string.equalizer_effect_Live_treble, 5));
        return effects;
    }

    public void refreshUseStates() {
        // Starts at position 1 so the top view is skipped.
        notifyItemRangeChanged(1, getItemCount(), "updateState");
    }

    @Override
    public int getItemCount() {
        // One extra row for the top view: 6 effects give 7 rows.
        return effects.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            // Type 2 marks the top view; every other position keeps the default view type.
            return 2;
        }
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        // The payload path applies only to effect rows whose first payload is "updateState"; any
        // other case falls through to a full bind.
        if (holder.getItemViewType() != 2 && !payloads.isEmpty() && "updateState".equals(payloads.get(0))) {
            ((EffectHolder) holder).updateUseState();
            return;
        }
        super.onBindViewHolder(holder, position, payloads);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 2) {
            return new TopViewHolder(topView);
        }
        return new EffectHolder(inflater.inflate(R.layout.activity_effect_group_grid_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int index) {
        // The top view needs no binding. Effect rows shift by one, so position 3 binds effects[2],
        // the low-tone effect.
        if (holder.getItemViewType() == 2) {
            return;
        }
        ((EffectHolder) holder).bind((EffectItem) effects.get(index - 1));
    }

    private static class EffectItem {
        /**
         * Matched against ConfigManager's effect index to decide whether this effect is in use.
         */
        int effectId;
        int iconRes;
        int nameRes;

        public EffectItem(int icon, int name, int id) {
            iconRes = icon;
            nameRes = name;
            effectId = id;
        }
    }

    private class EffectHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final ImageView iconView;
        private final TextView useButton;
        private EffectItem effect;
        private final TextView nameView;

        public EffectHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.group_effect_item_icon);
            nameView = itemView.findViewById(R.id.group_effect_item_name);
            useButton = itemView.findViewById(R.id.group_effect_item_use);
            useButton.setOnClickListener(this);
            ThemeColors colors = ThemeManager.getInstance().getCurrentTheme();
            int themeColor = colors.getAccentColor();
            // The 100 dp corner radius rounds the button's ends; the stroke is 1.5 dp, converted
            // to pixels for this screen.
            int radius = DensityUtil.dp2px(itemView.getContext(), 100.0f);
            int strokeWidth = DensityUtil.dp2px(itemView.getContext(), 1.5f);
            // The selected state draws the stroke in the theme's accent colour and the other state
            // in a fixed colour; the text colour list follows the same two states.
            ViewUtil.setBackground(useButton, ColorUtil2.createSelectedDrawable(
                    ColorUtil.createStrokeDrawable(radius, strokeWidth, themeColor, 452984831),
                    ColorUtil.createStrokeDrawable(radius, strokeWidth, -2130706433, 452984831), null));
            useButton.setTextColor(ColorUtil2.createSelectedColorList(themeColor, -2130706433));
        }

        public void bind(EffectItem item) {
            this.effect = item;
            iconView.setImageResource(item.iconRes);
            nameView.setText(item.nameRes);
            updateUseState();
        }

        public void updateUseState() {
            // Recomputed from ConfigManager on every call rather than cached, so payload refreshes
            // see changes made by other rows.
            boolean inUse = ConfigManager.getInstance().getEffectSettings().getEffectIndex() == effect.effectId;
            useButton.setSelected(inUse);
            useButton.setText(inUse ? R.string.in_use : R.string.use);
        }

        @Override
        public void onClick(View v) {
            // A button that is not selected picks this effect; a selected one switches effects
            // off. All rows are refreshed afterwards because another row may have lost its in-use
            // state.
            if (!useButton.isSelected()) {
                ConfigManager.getInstance().setEffectIndex(effect.effectId, true);
            } else {
                ConfigManager.getInstance().setEffectEnabled(false, true);
            }
            EffectAdapter.this.refreshUseStates();
        }
    }

    private class TopViewHolder extends RecyclerView.ViewHolder {
        public TopViewHolder(View view) {
            super(view);
        }
    }
}
