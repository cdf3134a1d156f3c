/*
 * Keeps at most one of a set of views selected, like a radio group. Views are gathered by tag, by
 * ids or passed in directly. setItems hooks a shared click listener onto each one and records it
 * under a view tag, so a later replacement unhooks only the views it owns. Clicks pass through an
 * optional interceptor before setSelectedIndex, which pushes the new state to every item through
 * the state callback.
 */
package selection;

import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import util.StringUtils;
import util.ViewUtil;

import j8.ViewTagIds;

public class SingleSelector {

    private final List items = new ArrayList();
    /**
     * -1 means nothing is selected; the index is kept across setItems, so it can point past a new,
     * shorter list.
     */
    private int selectedIndex = -1;
    private boolean allowReselect;
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int index = indexOf(view);
            // A click on the already selected view still reaches the interceptor when reselection
            // is allowed, but the interceptor's answer is then ignored and nothing changes; for a
            // different view the interceptor decides.
            boolean shouldSelect = selectedIndex != index;
            if (allowReselect || shouldSelect) {
                if (ineterceptor != null) {
                    boolean intercept = ineterceptor.shouldSelect(view, index);
                    if (shouldSelect) {
                        shouldSelect = intercept;
                    }
                }
                if (shouldSelect) {
                    setSelectedIndex(index);
                }
            }
        }
    };
    private final SelectionStateCallback stateCallback;
    private SelectionInterceptor ineterceptor;

    public SingleSelector() {
        this(new ViewSelectedSetter());
    }

    public SingleSelector(SelectionStateCallback selectionStateCallback) {
        this.stateCallback = selectionStateCallback;
    }

    public void selectByTag(View view, String str) {
        List<View> children = new ArrayList<>();
        ViewUtil.traverse(view, new ViewUtil.ViewCallback() {
            @Override
            public boolean accept(View view, boolean isGroup) {
                if (StringUtils.isEqual(str, view.getTag())) {
                    children.add(view);
                    return true;
                }
                return false;
            }
        });
        setItems(children);
    }

    public void selectByIds(View view, int... ids) {
        View[] views = new View[ids.length];
        for (int i = 0; i < ids.length; i++) {
            views[i] = view.findViewById(ids[i]);
        }
        setViews(views);
    }

    public void setItems(List views) {
        for (View view : (List<View>) items) {
            // Detaches only the listeners this selector installed, leaving views claimed by
            // another selector untouched.
            if (view.getTag(ViewTagIds.selectorTag) == clickListener) {
                view.setOnClickListener(null);
                view.setTag(ViewTagIds.selectorTag, null);
            }
        }
        items.clear();
        items.addAll(views);
        for (int i = 0; i < items.size(); i++) {
            View view = (View) items.get(i);
            view.setOnClickListener(clickListener);
            view.setTag(ViewTagIds.selectorTag, clickListener);
            // Each new item is told its state at once, so a kept selectedIndex shows on the new
            // views.
            stateCallback.onSelectionChanged(view, selectedIndex == i);
        }
    }

    public void setViews(View... views) {
        setItems(Arrays.asList(views));
    }

    public int indexOf(View view) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) == view) {
                return i;
            }
        }
        return -1;
    }

    public List getItems() {
        return items;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setInterceptor(SelectionInterceptor selectionInterceptor) {
        this.ineterceptor = selectionInterceptor;
    }

    public void setSelectedIndex(int index) {
        // The same index does nothing, so callbacks fire only on real changes; -1 clears every
        // item.
        if (selectedIndex != index) {
            selectedIndex = index;
            for (int i = 0; i < items.size(); i++) {
                stateCallback.onSelectionChanged((View) items.get(i), index == i);
            }
        }
    }
}
