package adapter;

import android.view.LayoutInflater;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * A selectable list filtered by a search keyword: dataList holds the items of the source list that
 * match the keyword. A tap on a row checks or unchecks its item unless another click listener is
 * set.
 */
public abstract class SearchableMusicAdapter extends BaseMusicAdapter {
    protected final Set selection = new LinkedHashSet();
    private List sourceList = new ArrayList();
    private String keyword = "";
    private SelectionListener selectionListener;

    public SearchableMusicAdapter(LayoutInflater inflater) {
        super(inflater);
        dataList = new ArrayList();
        setOnItemClickListener((item, view, position) -> {
            if (!selection.remove(item)) {
                selection.add(item);
            }
            onItemChanged(position);
            notifySelectionChanged();
        });
    }

    /**
     * Whether the item matches the keyword, which is lowercase.
     */
    public abstract boolean matches(Object item, String keyword);

    public void setMusics(List list) {
        sourceList = list != null ? list : new ArrayList();
        filter(keyword);
    }

    public void filter(String keyword) {
        this.keyword = keyword == null ? "" : keyword;
        List result = new ArrayList();
        for (Object item : sourceList) {
            if (this.keyword.isEmpty() || matches(item, this.keyword)) {
                result.add(item);
            }
        }
        dataList = result;
        onDataChanged();
    }

    protected void onDataChanged() {
        notifyDataSetChanged();
    }

    public String getKeyword() {
        return keyword;
    }

    public boolean isSelected(Object item) {
        return selection.contains(item);
    }

    public int getCheckedCount() {
        return selection.size();
    }

    public List getCheckedMusics() {
        return new ArrayList(selection);
    }

    public void setSelectionListener(SelectionListener listener) {
        selectionListener = listener;
    }

    @Override
    public void refresh() {
        super.refresh();
        notifySelectionChanged();
    }

    private void notifySelectionChanged() {
        if (selectionListener != null) {
            selectionListener.onSelectionChanged(selection.size());
        }
    }
}
