/*
 * Builds a PopupWindow around a ListView whose rows are built in code and bound from OptionItems,
 * sized from those items before it is shown. initPopup reads the theme, asks the subclass for
 * items, styles the list and then measures width and height, so decorateContentView must run
 * before getMaxHeight reads the list's padding. Clicks go through onItemClick to onItemSelected,
 * with title rows skipped, and long presses go to the overridable onItemLongClick. The popup is
 * built only once; later show calls reuse it with the same items.
 */
package menu;

import android.content.Context;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;

import com.prisario.music.activity.base.BaseActivity;

import android.content.res.ColorStateList;

import java.util.ArrayList;
import java.util.List;

import app.theme.ThemeManager;
import app.util.ScreenUtil;
import theme.ThemeColors;
import util.ColorUtil;
import util.DensityUtil;

/**
 * A popup menu: a list of OptionItems (icon, label, and a check box or sub-menu arrow where the
 * item has one) in the current theme's colours, shown at the anchor. Subclasses give the items
 * and handle the picked one; the hooks change the look and the place.
 */
public abstract class ListPopup implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    protected final BaseActivity activity;
    protected PopupWindow popupWindow;
    protected ListView listView;
    private List items = new ArrayList();
    private ThemeColors colors;

    /**
     * initNow false: the subclass calls initPopup itself once its own fields are set.
     */
    public ListPopup(BaseActivity activity, boolean initNow) {
        this.activity = activity;
        if (initNow) {
            // initPopup calls createItems and other overridable hooks, which would run before a
            // subclass's own fields are assigned; such subclasses pass false.
            initPopup();
        }
    }

    public void initPopup() {
        colors = ThemeManager.getInstance().getCurrentTheme();
        List created = createItems();
        // A null from createItems becomes an empty list, so sizing and the adapter still work and
        // the popup shows with no rows.
        items = created != null ? created : new ArrayList();
        listView = new ListView(activity);
        listView.setDivider(null);
        listView.setSelector(ColorUtil.createPressedDrawable(0, colors.getPressedColor()));
        listView.setAdapter(new ItemAdapter());
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        // Must come before the PopupWindow is made: a background can add padding, and getMaxHeight
        // adds the list's padding to the height.
        decorateContentView(listView);
        // Focusable, so the popup takes key events such as back while it is open.
        popupWindow = new PopupWindow(listView, measurePopupWidth(items), getMaxHeight(items), true);
        popupWindow.setOutsideTouchable(true);
        int animStyle = getPopupAnimStyle();
        if (animStyle != 0) {
            popupWindow.setAnimationStyle(animStyle);
        }
    }

    public void show(View anchor) {
        // Covers subclasses that passed initNow false and never called initPopup themselves.
        if (popupWindow == null) {
            initPopup();
        }
        // Without a window token the anchor is not attached to a window, and showing a popup
        // against it would fail.
        if (activity.isFinishing() || anchor.getWindowToken() == null) {
            return;
        }
        showAt(anchor);
    }

    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    protected abstract List createItems();

    protected abstract void onItemSelected(OptionItem item);

    /**
     * True when the long press was used.
     */
    protected boolean onItemLongClick(OptionItem item) {
        return false;
    }

    protected void showAt(View anchor) {
        int[] location = getLocation(anchor);
        // With the default TOP | START gravity the x and y from getLocation are offsets from the
        // screen's top-left corner.
        popupWindow.showAtLocation(anchor, getGravity(), location[0], location[1]);
    }

    protected int getGravity() {
        return Gravity.TOP | Gravity.START;
    }

    /**
     * The screen position for showAt, by default just under the anchor.
     */
    protected int[] getLocation(View anchor) {
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        // E.g. an anchor at screen (40, 300) that is 120px high puts the popup's top-left at (40,
        // 420).
        location[1] += anchor.getHeight();
        return location;
    }

    protected int getPopupAnimStyle() {
        return 0;
    }

    protected int getItemHeight(Context context) {
        return DensityUtil.dp2px(context, 48);
    }

    /**
     * The popup's height: all rows, but no more than 80% of the screen.
     */
    protected int getMaxHeight(List items) {
        // E.g. 6 items at 48dp on a density of 2 is 6 x 96 = 576px plus padding; on a 2000px
        // screen the cap is 1600, so 576 stands.
        int height = getItemHeight(activity) * items.size() + listView.getPaddingTop() + listView.getPaddingBottom();
        return Math.min(height, (int) (ScreenUtil.getScreenHeight(activity) * 0.8f));
    }

    /**
     * The popup's width: the widest label with its icon and margins, within 168dp and the screen.
     */
    protected int measurePopupWidth(List items) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(DensityUtil.sp2px(activity, 16));
        float textWidth = 0;
        boolean hasExtra = false;
        for (Object object : items) {
            OptionItem item = (OptionItem) object;
            textWidth = Math.max(textWidth, paint.measureText(item.getTitle(activity)));
            // One item with an icon, check box or arrow is enough to reserve the extra room for
            // all rows.
            hasExtra |= item.getIcon() != 0 || item.isCheckable() || item.isSubMenu();
        }
        // E.g. at density 2 a widest label of 200px with extras gives 200 + 176 = 376px; a 100px
        // label without extras gives 196px and is raised to 336px by the 168dp floor.
        int width = (int) textWidth + DensityUtil.dp2px(activity, hasExtra ? 88 : 48);
        int max = ScreenUtil.getScreenWidth(activity) - DensityUtil.dp2px(activity, 32);
        // The floor is applied last, so on a screen narrower than 200dp the 168dp minimum wins
        // over the screen cap.
        return Math.max(DensityUtil.dp2px(activity, 168), Math.min(width, max));
    }

    /**
     * Styles the list that is the popup's content; by default the theme's dialog background.
     */
    protected void decorateContentView(View view) {
        view.setBackground(colors.createDialogBackground());
    }

    protected void bindText(TextView textView, OptionItem item, ThemeColors colors) {
        textView.setText(item.getTitle(activity));
        // Title rows are headers: secondary colour and smaller text; isEnabled and onItemClick
        // keep them from acting as choices.
        textView.setTextColor(item.isTitle() ? colors.getSecondaryTextColor() : colors.getTextColor());
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.isTitle() ? 14 : 16);
    }

    protected void bindIcon(ImageView icon, OptionItem item, ThemeColors colors) {
        if (item.getIcon() != 0) {
            icon.setVisibility(View.VISIBLE);
            icon.setImageResource(item.getIcon());
            // Tinted with the text colour so icons follow the theme like the labels.
            ImageViewCompat.setImageTintList(icon, ColorStateList.valueOf(colors.getTextColor()));
        } else {
            // GONE, not INVISIBLE, so rows without an icon start their label at the padding.
            icon.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        OptionItem item = (OptionItem) items.get(position);
        // isEnabled already turns title rows off, and this check keeps a click on one from
        // reaching onItemSelected anyway.
        if (!item.isTitle()) {
            onItemSelected(item);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Returning true consumes the long press, so no item click follows it.
        return onItemLongClick((OptionItem) items.get(position));
    }

    /**
     * One row: icon, label, then a check box or an arrow.
     */
    private static class RowHolder {
        ImageView icon;
        TextView text;
        CheckBox check;
        TextView arrow;
    }

    private class ItemAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return ((OptionItem) items.get(position)).getId();
        }

        @Override
        public boolean isEnabled(int position) {
            return !((OptionItem) items.get(position)).isTitle();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RowHolder holder;
            if (convertView == null) {
                // createRow puts its RowHolder in the row's tag, so new and recycled rows both get
                // the holder from the tag.
                convertView = createRow(parent.getContext());
                holder = (RowHolder) convertView.getTag();
            } else {
                holder = (RowHolder) convertView.getTag();
            }
            OptionItem item = (OptionItem) items.get(position);
            bindIcon(holder.icon, item, colors);
            bindText(holder.text, item, colors);
            // Visibility and checked state are set on every bind because rows are reused for other
            // items.
            holder.check.setVisibility(item.isCheckable() ? View.VISIBLE : View.GONE);
            holder.check.setChecked(item.isChecked());
            holder.arrow.setVisibility(item.isSubMenu() ? View.VISIBLE : View.GONE);
            holder.arrow.setTextColor(colors.getSecondaryTextColor());
            return convertView;
        }

        private View createRow(Context context) {
            int padding = DensityUtil.dp2px(context, 16);
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(padding, 0, padding, 0);
            row.setMinimumHeight(getItemHeight(context));
            // Each row has the fixed item height, matching the per-row height getMaxHeight adds
            // up.
            row.setLayoutParams(new ListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getItemHeight(context)));
            RowHolder holder = new RowHolder();
            holder.icon = new ImageView(context);
            int iconSize = DensityUtil.dp2px(context, 24);
            LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(iconSize, iconSize);
            iconParams.setMarginEnd(padding);
            row.addView(holder.icon, iconParams);
            holder.text = new TextView(context);
            holder.text.setSingleLine(true);
            row.addView(holder.text, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            holder.check = new CheckBox(context);
            // Not clickable or focusable, so a tap on the box reaches the list's item click; its
            // state comes only from item.isChecked.
            holder.check.setClickable(false);
            holder.check.setFocusable(false);
            row.addView(holder.check);
            holder.arrow = new TextView(context);
            // The sub-menu arrow is a text character, so it takes the theme's secondary colour
            // like text.
            holder.arrow.setText("\u203A");
            holder.arrow.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            row.addView(holder.arrow);
            row.setTag(holder);
            return row;
        }
    }
}
