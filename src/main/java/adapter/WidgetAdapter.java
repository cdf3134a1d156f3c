/*
 * Lists widget items, each with a title, a size line and an icon. The holder reads the title, size
 * text and icon resource from a WidgetItem and scales the icon by the last character of the size
 * string. It also registers itself as theme listener for its views, handling two tags and
 * returning false for any other.
 */
package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import mp3player.theme.music.player.R;

import app.effect.WidgetItem;

import res.DrawableLoader;

import drawable.IconDrawable;

import theme.ThemeListener;
import theme.ThemeColors;
import app.theme.ThemeManager;

import util.ColorUtil;
import util.DensityUtil;

public class WidgetAdapter extends BaseMusicAdapter {

    public WidgetAdapter(LayoutInflater inflater) {
        super(inflater);
    }

    @Override
    public WidgetViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new WidgetViewHolder(this, inflater.inflate(R.layout.activity_widget_item, parent, false));
    }

    public static class WidgetViewHolder extends BaseMusicAdapter.BaseMusicHolder implements ThemeListener {

        private final ImageView cover;
        private final TextView title;
        private final TextView size;

        public WidgetViewHolder(BaseMusicAdapter adapter, View view) {
            super(adapter, view);
            cover = view.findViewById(R.id.item_image);
            title = view.findViewById(R.id.item_title);
            size = view.findViewById(R.id.item_size);
            // Registers this holder for tagged views, so applyTheme below styles them.
            ThemeManager.getInstance().applyThemeTags(view, this);
        }

        @Override
        public void bind(Object item) {
            bindItem((WidgetItem) item);
        }

        @Override
        public void clear() {

        }

        public void bindItem(WidgetItem item) {
            title.setText(item.getTitle());
            // The size line is the localized label, then a colon, then the item's size text.
            size.setText(R.string.size);
            size.append(": ");
            size.append(item.getSize());
            IconDrawable iconDrawable = new IconDrawable(DrawableLoader.load(itemView.getContext(), item.getIconRes()));
            // Size text ending in 1 gets a 64dp icon and ending in 2 an 80dp icon; for example,
            // "2x2" gives 80dp.
            if (item.getSize().endsWith("1")) {
                iconDrawable.setSize(DensityUtil.dp2px(itemView.getContext(), 64));
            } else if (item.getSize().endsWith("2")) {
                iconDrawable.setSize(DensityUtil.dp2px(itemView.getContext(), 80));
            } else {
                // Any other suffix sets the icon size to 0.
                iconDrawable.setSize(0);
            }
            cover.setImageDrawable(iconDrawable);
        }

        @Override
        public boolean applyTheme(ThemeColors colors, Object tag, View view) {
            // Item background is a 12dp rounded fill, faint black on light themes and faint white
            // on dark themes.
            if ("itemBackgroundColor".equals(tag)) {
                view.setBackground(ColorUtil.createRoundDrawable(DensityUtil.dp2px(view.getContext(), 12), colors.isLightTheme() ? 0x0d000000 : 0x0dffffff));
                return true;
            }
            // The add control gets an accent-colored 1.5dp outline with a 50dp radius and accent
            // text; the view must be a TextView for the cast.
            if ("itemAdd".equals(tag)) {
                int stroke = DensityUtil.dp2px(view.getContext(), 1.5f);
                view.setBackground(ColorUtil.createStrokeDrawable(DensityUtil.dp2px(view.getContext(), 50), stroke, colors.getAccentColor(), 0x33ffffff));
                ((TextView) view).setTextColor(colors.getAccentColor());
                return true;
            }
            // False tells the caller this tag was not handled here.
            return false;
        }
    }
}
