package base;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.base.BaseDialog;
import app.theme.ThemeManager;
import base.MenuAdapter.MenuItem2;
import mp3player.theme.music.player.R;
import theme.ThemeColors;
import util.DensityUtil;

/**
 * A bottom menu: a header (title and an optional icon, which bindHeader fills or replaces) above
 * the rows of createMenuItems. A tapped row goes to onMenuItemClick, which closes the menu itself.
 */
public abstract class BaseMenuDialog extends BaseDialog {
    /**
     * The header's title; a subclass that replaces the header points it at its own title.
     */
    protected TextView menuTitleView;

    protected abstract List createMenuItems();

    protected abstract void onMenuItemClick(MenuItem2 item);

    /**
     * Reads the dialog's arguments; runs before the menu is built.
     */
    public void readArguments(Bundle bundle) {
    }

    /**
     * Fills the header; headerView holds titleView and iconView (hidden until given an image).
     */
    protected void bindHeader(View headerView, TextView titleView, ImageView iconView) {
    }

    /**
     * Where the menu opens follow-up dialogs: the host activity's fragment manager.
     */
    public FragmentManager getHostFragmentManager() {
        return activity.getSupportFragmentManager();
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        if (arguments != null) {
            readArguments(arguments);
        }
        Context context = inflater.getContext();
        ThemeColors colors = ThemeManager.getInstance().getCurrentTheme();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);

        LinearLayout header = new LinearLayout(context);
        header.setOrientation(LinearLayout.HORIZONTAL);
        header.setGravity(Gravity.CENTER_VERTICAL);
        header.setMinimumHeight(DensityUtil.dp2px(context, 56f));
        int padding = DensityUtil.dp2px(context, 20f);
        header.setPadding(padding, 0, padding, 0);
        TextView titleView = new TextView(context);
        titleView.setId(R.id.bottom_menu_title);
        titleView.setTextSize(17f);
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setTextColor(colors.getTitleColor());
        header.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        ImageView iconView = new ImageView(context);
        iconView.setId(R.id.bottom_menu_title_icon);
        iconView.setTag("dialogTitleIcon");
        iconView.setVisibility(View.GONE);
        int iconSize = DensityUtil.dp2px(context, 24f);
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(iconSize, iconSize);
        iconParams.leftMargin = padding;
        header.addView(iconView, iconParams);
        menuTitleView = titleView;
        bindHeader(header, titleView, iconView);
        // A menu without a title (and with its header left as built) shows no header row.
        if (header.getChildCount() == 2 && header.getChildAt(0) == titleView
                && TextUtils.isEmpty(titleView.getText()) && iconView.getVisibility() != View.VISIBLE) {
            header.setVisibility(View.GONE);
        }
        root.addView(header, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        RecyclerView list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context));
        list.setAdapter(new MenuAdapter(createMenuItems(), new MenuAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(MenuItem2 item) {
                onMenuItemClick(item);
            }
        }));
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.setPadding(0, 0, 0, DensityUtil.dp2px(context, 8f));
        return root;
    }
}
