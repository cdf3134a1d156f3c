/*
 * Lists the available widgets and, when one is tapped, asks a helper to add that widget's
 * provider. initView builds a vertical list from the widget manager's items and registers the
 * helper's result receiver, which onDestroy unregisters. The click listener is a field created
 * along with the activity, so it exists before initView, but it reads the helper only when an item
 * is tapped.
 */
package com.prisario.music.activity;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.effect.WidgetItem;
import app.effect.WidgetManager;
import app.settings2.ToolbarUtils;

import decoration.GridSpacingDecoration;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.model.player.widget.ui.AppWidgetAddHelper;

import adapter.BaseMusicAdapter;
import adapter.WidgetAdapter;

import mp3player.theme.music.player.R;

import util.DensityUtil;
import util.StatusBarUtil;

import config.AppFlags;

import listener.ItemClickListener;

public class ActivityWidget extends BaseActivity {

    private AppWidgetAddHelper addHelper;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The helper is null when initView never ran, in which case there is no receiver to
        // unregister.
        if (addHelper != null) {
            addHelper.unregisterResultReceiver();
        }
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        StatusBarUtil.applyStatusBarHeight(rootView.findViewById(R.id.status_bar_space));
        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        // The extra toolbar menu is inflated only in debug builds.
        if (AppFlags.DEBUG) {
            toolbar.inflateMenu(R.menu.menu_activity_widget);
        }
        ToolbarUtils.applyTheme(toolbar, app.theme.ThemeManager.getInstance().getCurrentTheme());
        RecyclerView recyclerView = rootView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        // The 8 dp spacing is converted to pixels for the screen density, e.g. 24 px at 3x
        // density.
        recyclerView.addItemDecoration(new GridSpacingDecoration(DensityUtil.dp2px(this, 8)));
        BaseMusicAdapter adapter = new WidgetAdapter(getLayoutInflater());
        recyclerView.setAdapter(adapter);
        adapter.setItems(WidgetManager.getWidgetItems());
        adapter.setOnItemClickListener(itemClickListener);
        // The receiver is registered after the list is wired and stays registered until onDestroy.
        addHelper = new AppWidgetAddHelper(this);
        addHelper.registerResultReceiver();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_widget;
    }

    private final ItemClickListener itemClickListener = new ItemClickListener() {
        @Override
        public void onItemClick(Object item, View view, int position) {
            // The cast holds because the adapter was filled from WidgetManager.getWidgetItems.
            onWidgetClick((WidgetItem) item, view, position);
        }

        public void onWidgetClick(WidgetItem item, View view, int pos) {
            // Only the item's provider is passed to the helper.
            addHelper.requestAddWidget(item.getProvider());
        }
    };
}
