package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import listener.ItemClickListener;
import util.DensityUtil;
import widget.WidgetTheme;

/**
 * The theme choices of the widget settings: one swatch of each theme's background; the chosen
 * one is drawn fully opaque, the others faded.
 */
public class WidgetThemeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final LayoutInflater inflater;
    private List items = new ArrayList();
    private WidgetTheme selected;
    private ItemClickListener listener;

    public WidgetThemeAdapter(LayoutInflater inflater) {
        this.inflater = inflater;
    }

    public List getItems() {
        return items;
    }

    public void setItems(List items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setSelected(WidgetTheme theme) {
        selected = theme;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView view = new ImageView(inflater.getContext());
        int size = DensityUtil.dp2px(inflater.getContext(), 48);
        view.setLayoutParams(new RecyclerView.LayoutParams(size, size));
        view.setScaleType(ImageView.ScaleType.FIT_XY);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final WidgetTheme theme = (WidgetTheme) items.get(position);
        ImageView view = (ImageView) holder.itemView;
        view.setImageResource(theme.getBackgroundRes());
        boolean isSelected = theme.equals(selected);
        view.setSelected(isSelected);
        view.setAlpha(isSelected ? 1f : 0.4f);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(theme, v, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
