package adapter;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.effect.WidgetRenderer;
import listener.ItemClickListener;
import util.DensityUtil;

/**
 * The style choices of the widget settings, by name; the chosen one is drawn fully opaque.
 */
public class WidgetStyleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final LayoutInflater inflater;
    private List items = new ArrayList();
    private WidgetRenderer selected;
    private ItemClickListener listener;

    public WidgetStyleAdapter(LayoutInflater inflater) {
        this.inflater = inflater;
    }

    public void setItems(List items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setSelected(WidgetRenderer renderer) {
        selected = renderer;
        notifyDataSetChanged();
    }

    public int getSelectedPosition() {
        return items.indexOf(selected);
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView view = new TextView(inflater.getContext());
        int padding = DensityUtil.dp2px(inflater.getContext(), 12);
        view.setPadding(padding, padding, padding, padding);
        view.setGravity(Gravity.CENTER);
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final WidgetRenderer renderer = (WidgetRenderer) items.get(position);
        TextView view = (TextView) holder.itemView;
        view.setText(renderer.getName());
        boolean isSelected = renderer.equals(selected);
        view.setSelected(isSelected);
        view.setAlpha(isSelected ? 1f : 0.5f);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(renderer, v, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
