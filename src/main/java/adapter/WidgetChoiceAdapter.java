/*
 * Keeps a list of items and one selected object, matched by equals, and draws each item in a view
 * made by the subclass's createView and filled by its bindView. setItems and select both redraw
 * the whole list, so each bind works out the selected flag and alpha again. Unselected rows take
 * fadedAlpha, which is 0.5 for the style list and 0.4 for the theme list. A tap passes the row's
 * item and current position to the item click listener.
 */
package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import listener.ItemClickListener;

/**
 * A row of choices of the widget settings (styles, themes): a tap goes to the item click listener,
 * and the chosen one is drawn fully opaque, the others faded.
 */
public abstract class WidgetChoiceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected final LayoutInflater inflater;
    private final float fadedAlpha;
    private List items = new ArrayList();
    private Object selected;
    private ItemClickListener listener;

    protected WidgetChoiceAdapter(LayoutInflater inflater, float fadedAlpha) {
        this.inflater = inflater;
        this.fadedAlpha = fadedAlpha;
    }

    protected abstract View createView();

    protected abstract void bindView(View view, Object item);

    public List getItems() {
        return items;
    }

    public void setItems(List items) {
        this.items = items;
        notifyDataSetChanged();
    }

    protected void select(Object item) {
        selected = item;
        notifyDataSetChanged();
    }

    public int getSelectedPosition() {
        // Returns -1 when nothing is selected or the selected object is no longer in items, since
        // indexOf compares with equals.
        return items.indexOf(selected);
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(createView()) {
        };
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final Object item = items.get(position);
        View view = holder.itemView;
        bindView(view, item);
        boolean isSelected = item.equals(selected);
        view.setSelected(isSelected);
        view.setAlpha(isSelected ? 1f : fadedAlpha);
        // A new listener is set on each bind and captures this row's item, while the position is
        // read at tap time.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(item, v, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
