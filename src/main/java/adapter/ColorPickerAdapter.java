/*
 * Lists a fixed array of colors as rounded swatches and outlines the swatch matching the selected
 * color. setSelectedColor stores the value and sends an "updateState" payload to every row. The
 * payload-aware bind turns that into a background-only refresh instead of a full rebind. Taps
 * report the row's color and adapter position to the optional ItemClickListener.
 */
package adapter;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import mp3player.theme.music.player.R;

import util.ColorUtil;
import util.DensityUtil;

import listener.ItemClickListener;

public class ColorPickerAdapter extends RecyclerView.Adapter {

    private final Context context;
    private ItemClickListener listener;
    private final int[] colors;
    /**
     * Defaults to 0, so until setSelectedColor is called, a swatch whose color value is 0 is drawn
     * as selected.
     */
    private int selectedColor;

    public ColorPickerAdapter(Context context, int[] colors) {
        this.context = context;
        this.colors = colors;
    }

    public void setSelectedColor(int selectedColor) {
        this.selectedColor = selectedColor;
        notifyItemRangeChanged(0, getItemCount(), "updateState");
    }

    @Override
    public int getItemCount() {
        return colors.length;
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        // Partial bind: the row only redraws its selection outline. Any other payload list,
        // including an empty one, goes through the superclass, which falls back to the full
        // two-argument bind.
        if (payloads.contains("updateState")) {
            ((ColorViewHolder) holder).updateSelection();
        } else {
            super.onBindViewHolder(holder, position, payloads);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ColorViewHolder(LayoutInflater.from(context).inflate(R.layout.activity_sbar_lyric_color_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((ColorViewHolder) holder).bindColor(colors[position]);
    }

    private class ColorViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final ImageView image;
        private int color;

        public ColorViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.item_image);
            itemView.setOnClickListener(this);
        }

        void bindColor(int color) {
            this.color = color;
            Drawable drawable = ColorUtil.createRoundDrawable(DensityUtil.dp2px(context, 4), color);
            image.setImageDrawable(drawable);
            updateSelection();
        }

        void updateSelection() {
            // Exact int match, so the selected value must equal an array entry, alpha included,
            // for any swatch to be outlined.
            if (selectedColor == color) {
                int radius = DensityUtil.dp2px(context, 4);
                int stroke = DensityUtil.dp2px(context, 2);
                // The selected swatch gets a 4dp-radius background with a 2dp stroke. Others get a
                // transparent background, which also clears a stale outline on recycled rows.
                Drawable drawable = ColorUtil.createStrokeDrawable(radius, stroke, color, 0x33ffffff);
                image.setBackground(drawable);
            } else {
                image.setBackground(new ColorDrawable(0));
            }
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                // The swatch's color value goes as the listener's first argument, followed by the
                // view and the current adapter position.
                listener.onItemClick(color, v, getAdapterPosition());
            }
        }
    }
}
