/*
 * Lets the user reorder the main screen tabs by dragging a handle and show or hide each tab with a
 * switch, then saves the result on ok. The list comes from MainTabHelper, or, after the dialog is
 * recreated, from the copy onSaveInstanceState parked in ArgumentStore. TabAdapter and
 * TabViewHolder edit that one list in place: drags swap its entries and switches change each
 * item's visible flag, with at least one tab always kept visible. Nothing reaches MainTabHelper
 * until ok is pressed, and even then only when the edited list differs from the stored one; cancel
 * drops the edits.
 */
package app.dialog;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.activity.base.BaseActivity;

import java.util.Collections;
import java.util.List;

import mp3player.theme.music.player.R;

import recycler.DragCallback;
import app.drag.DragTouchViewHolder;
import app.drag.ItemMoveListener;
import app.base.BaseDialog2;
import app.theme.ThemeManager;
import util.ArgumentStore;
import util.DensityUtil;
import util.ListUtils;
import app.util.ScreenUtil;
import ui.equalizer.MainTabHelper;
import ui.equalizer.MainTabHelper.TabItem;

public class TabManagerDialog extends BaseDialog2 implements View.OnClickListener {

    private TabAdapter tabAdapter;
    private ItemTouchHelper itemTouchHelper;

    public static TabManagerDialog newInstance() {
        return new TabManagerDialog();
    }

    /**
     * 列表有变化时才保存
     */
    private void saveTabs() {
        // Compares the edited list with a fresh load; when ListUtils reports them equal the save
        // is skipped.
        List<TabItem> items = tabAdapter.items;
        List<TabItem> oldItems = MainTabHelper.loadTabList();
        if (ListUtils.isEqual(items, oldItems)) {
            return;
        }
        MainTabHelper.saveTabList(items);
    }

    /**
     * 重建后恢复列表数据
     */
    private List<TabItem> restoreTabs(Bundle savedInstanceState) {
        // The stored list is read only when the system passes a saved state, i.e. after
        // recreation; on a first open this returns null and the caller loads from MainTabHelper.
        if (savedInstanceState != null) {
            return (List<TabItem>) ArgumentStore.get("DialogTabManagerItems", true);
        }
        return null;
    }

    private CharSequence buildTitle() {
        String title = ((BaseActivity) activity).getResources().getString(R.string.tab_manager_title);
        SpannableString spannableString = new SpannableString(title);
        Drawable icon = androidx.appcompat.content.res.AppCompatResources.getDrawable(activity,
                ThemeManager.getInstance().getCurrentTheme().isLightTheme() ? R.drawable.vector_item_drag_black : R.drawable.vector_item_drag_gray);
        if (icon != null) {
            int size = DensityUtil.dp2px(activity, 24f);
            icon.setBounds(0, 0, size, size);
            ImageSpan span = new ImageSpan(icon, ImageSpan.ALIGN_BOTTOM);
            // The title string is expected to contain the two characters %s; the span replaces
            // exactly those two characters with a 24dp drag icon, black on light themes and gray
            // otherwise.
            int index = title.indexOf("%s");
            spannableString.setSpan(span, index, index + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableString;
    }

    @Override
    protected int getMaxHeight(Configuration configuration) {
        if (ScreenUtil.isPortrait(activity)) {
            return super.getMaxHeight(configuration);
        }
        // In landscape, estimates the dialog's natural height as 408dp plus 20sp plus 20 px and
        // caps it at two thirds of the screen; e.g. at density 2 on a 1080 px tall screen that is
        // 816 + 40 + 20 = 876 > 720, so 720 is used.
        int dialogHeight = DensityUtil.dp2px(activity, 408) + DensityUtil.sp2px(activity, 20f) + 20;
        int maxHeight = ScreenUtil.getScreenHeight(activity) * 2 / 3;
        // When the estimate fits, the base class height applies just as in portrait.
        return dialogHeight > maxHeight ? maxHeight : super.getMaxHeight(configuration);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_button_ok:
                // Saves before closing; cancel closes without saving, so edits made only in this
                // dialog are lost.
                saveTabs();
                dismiss();
                break;
            case R.id.dialog_button_cancel:
                dismiss();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_tab_manager, null);
        view.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        view.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
        TextView title = view.findViewById(R.id.tab_manager_title);
        title.setText(buildTitle());

        RecyclerView recyclerView = view.findViewById(R.id.tab_manager_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        // Prefers the list kept across recreation so unsaved edits survive, e.g., a rotation.
        List<TabItem> items = restoreTabs(savedInstanceState);
        if (items == null) {
            items = MainTabHelper.loadTabList();
        }
        tabAdapter = new TabAdapter(inflater, items);
        recyclerView.setAdapter(tabAdapter);
        DragCallback dragCallback = new DragCallback(null);
        // Long-press dragging is off; drags start only from the handle through onTouch.
        dragCallback.setLongPressDragEnabled(false);
        itemTouchHelper = new ItemTouchHelper(dragCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (tabAdapter != null) {
            // Parks the live, edited list so restoreTabs can pick it up when the view is created
            // again.
            ArgumentStore.put("DialogTabManagerItems", tabAdapter.items);
        }
    }

    /**
     * Works directly on the list it is given, so moves and switch changes edit the same objects
     * that saveTabs later writes.
     */
    private class TabAdapter extends RecyclerView.Adapter implements ItemMoveListener {

        List<TabItem> items;
        LayoutInflater inflater;

        TabAdapter(LayoutInflater inflater, List<TabItem> items) {
            this.items = items;
            this.inflater = inflater;
        }

        @Override
        public void onItemMove(int fromPosition, int toPosition) {
            // Rejects a missing list or any position outside 0..count-1 and leaves the order
            // unchanged.
            if (items == null ||
                            fromPosition >= getItemCount() ||
                            toPosition >= getItemCount() ||
                            fromPosition <= -1 ||
                            toPosition <= -1) {
                return;
            }
            // Swaps the two entries instead of removing and reinserting, e.g. a move from 2 to 3
            // exchanges the items at 2 and 3.
            Collections.swap(items, fromPosition, toPosition);
        }

        public void bindItem(TabViewHolder holder, int position) {
            holder.bind(items.get(position));
            // Theme tags are applied to the row again on every bind, so recycled rows pick up the
            // current theme.
            ThemeManager.getInstance().applyThemeTags(holder.itemView, TabManagerDialog.this);
        }

        @NonNull
        @Override
        public TabViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new TabViewHolder(inflater.inflate(R.layout.dialog_tab_manager_item, parent, false));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            bindItem((TabViewHolder) holder, position);
        }
    }

    /**
     * Binds one tab row and enforces the at-least-one-visible rule on its switch; it also serves
     * as the drag target that ItemTouchHelper highlights.
     */
    private class TabViewHolder extends RecyclerView.ViewHolder implements CompoundButton.OnCheckedChangeListener,
            View.OnTouchListener, DragTouchViewHolder {

        ImageView dragHandle;
        TextView titleText;
        SwitchCompat enableSwitch;

        TabItem item;

        TabViewHolder(View itemView) {
            super(itemView);
            dragHandle = itemView.findViewById(R.id.tab_manager_item_drag);
            titleText = itemView.findViewById(R.id.tab_manager_item_text);
            enableSwitch = itemView.findViewById(R.id.tab_manager_item_switch);
            enableSwitch.setOnCheckedChangeListener(this);
            dragHandle.setOnTouchListener(this);
        }

        /**
         * 统计当前已开启的标签数量
         */
        private int countEnabled() {
            int count = 0;
            // Counts across the whole adapter list, not just the rows on screen, so hidden rows
            // are included.
            if (tabAdapter.items != null) {
                for (TabItem tab : tabAdapter.items) {
                    if (tab.visible) {
                        count++;
                    }
                }
            }
            return count;
        }

        /**
         * 安全地设置开关状态，不触发 onCheckedChanged 回调
         */
        private void setSwitchCheckedSilently(boolean checked) {
            // The listener is detached around setChecked so code-driven changes do not re-enter
            // onCheckedChanged.
            enableSwitch.setOnCheckedChangeListener(null);
            enableSwitch.setChecked(checked);
            enableSwitch.setOnCheckedChangeListener(this);
        }

        @Override
        public void onItemClear() {
            itemView.setAlpha(1f);
        }

        @Override
        public void onItemSelected() {
            itemView.setAlpha(0.8f);
        }

        void bind(TabItem item) {
            this.item = item;
            titleText.setText(MainTabHelper.getTabName(activity, item.id));
            setSwitchCheckedSilently(item.visible);
            // Resets the transparency a recycled row may still carry from onItemSelected during a
            // drag.
            itemView.setAlpha(1f);
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                // 始终允许开启
                setSwitchCheckedSilently(true);
                item.visible = true;
            } else {
                // 关闭前检查：至少保留一个标签
                if (countEnabled() > 1) {
                    setSwitchCheckedSilently(false);
                    item.visible = false;
                } else {
                    // 已经是最后一个开启的标签，拒绝关闭
                    setSwitchCheckedSilently(true);
                }
            }
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // Touching the handle starts the drag at once, without a long press, and consumes
                // the down event; other events return false.
                itemTouchHelper.startDrag(this);
                return true;
            } else {
                return false;
            }
        }
    }
}
