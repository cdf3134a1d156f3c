/*
 * Shows the colors array as round swatches in a grid, plus one extra last cell that shows a plus.
 * setSelectedColor stores the colour to outline and redraws every cell. A tap on a swatch first
 * selects it here and then reports it through ColorPickListener. A tap on the extra cell only asks
 * the listener to show the picker page, and with no listener set every tap is ignored.
 */
package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.theme.ThemeManager;
import mp3player.theme.music.player.R;
import util.ColorUtil;
import util.DensityUtil;

/**
 * The preset accent colours as round swatches, the selected one outlined, and a last cell that
 * opens the free colour picker.
 */
public class ColorGridAdapter extends RecyclerView.Adapter<ColorGridAdapter.Holder> {

    /**
     * Receives the taps of the grid: onColorSelected gets the tapped swatch's colour value, and
     * showPickerPage comes from the last cell.
     */
    public interface ColorPickListener {
        void onColorSelected(int color);

        void showPickerPage();
    }

    private final LayoutInflater inflater;
    private final int[] colors;
    /**
     * Compared by value with each swatch in bind, so no swatch is outlined when it matches none of
     * the colours.
     */
    private int selectedColor;
    private ColorPickListener listener;

    public ColorGridAdapter(LayoutInflater inflater, int[] colors) {
        this.inflater = inflater;
        this.colors = colors;
    }

    public void setColorPickListener(ColorPickListener listener) {
        this.listener = listener;
    }

    public void setSelectedColor(int color) {
        selectedColor = color;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // One cell more than there are colours: with 8 colours, positions 0 to 7 are swatches and
        // position 8 is the add cell.
        return colors.length + 1;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(inflater.inflate(R.layout.activity_sbar_lyric_color_item, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        holder.bind(position);
    }

    class Holder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final ImageView image;

        Holder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.item_image);
            itemView.setOnClickListener(this);
        }

        void bind(int position) {
            // The add cell; the return skips the swatch drawing below.
            if (position == colors.length) {
                image.setImageResource(R.drawable.ic_menu_add);
                // The plus reads on the dialog in the skin's text colour.
                image.setColorFilter(ThemeManager.getInstance().getCurrentTheme().getTextColor());
                image.setBackground(null);
                return;
            }
            // Holders are reused between the add cell and the swatches, so the tint and background
            // set for one kind must be reset for the other.
            image.clearColorFilter();
            int color = colors[position];
            // The swatch and its outline share a 24dp radius; the outline is 2dp wide and is drawn
            // only for the selected colour.
            int radius = DensityUtil.dp2px(image.getContext(), 24);
            image.setImageDrawable(ColorUtil.createRoundDrawable(radius, color));
            image.setBackground(color == selectedColor
                    ? ColorUtil.createStrokeDrawable(radius, DensityUtil.dp2px(image.getContext(), 2), color, 0x33FFFFFF) : null);
        }

        @Override
        public void onClick(View v) {
            // Read at tap time; NO_POSITION means the cell has left the adapter, so the tap is
            // dropped.
            int position = getAdapterPosition();
            if (listener == null || position == RecyclerView.NO_POSITION) {
                return;
            }
            if (position == colors.length) {
                listener.showPickerPage();
            } else {
                // Selecting first redraws every cell, so the grid already shows the new outline
                // when the listener runs.
                setSelectedColor(colors[position]);
                listener.onColorSelected(colors[position]);
            }
        }
    }
}
