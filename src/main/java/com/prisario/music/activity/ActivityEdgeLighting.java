/*
 * Shows the edge lighting settings: a toolbar switch turns lighting on or off. The list below
 * holds a header view from a LightingHeaderController, one row per saved edge colour and, while
 * lighting is on, a row for adding one. The switch writes the preference, pushes the value to
 * EdgeLightingManager and FloatLightingWindow, then redraws the list, whose row count and button
 * states depend on it. Row taps and the reset button act only in edit mode, which
 * onEditModeChanged records and forwards to the header's controls. Edges are read on a background
 * thread by loadEdges and handed to the adapter on the UI thread.
 */
package com.prisario.music.activity;

import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.EdgeEntity;

import java.util.List;

import recycler.BaseAdapter2;

import jalnetor.EdgeLightingManager;
import jalnetor.FloatLightingWindow;
import jalnetor.LightingHeaderController;

import theme.ThemeColors;
import app.theme.ThemeManager;

import mp3player.theme.music.player.R;

import util.FeatureCheck;
import util.StatusBarUtil;
import util.ColorUtil2;

import app.dialog.ColorPickerDialog;
import app.dialog.RenameEdgeDialog;

import app.settings2.AppUtils;
import app.settings2.EdgeColorUtils;
import app.settings2.MusicPreferences;
import app.settings2.OverlayPermission;
import app.settings2.ToolbarUtils;

import app.theme.ThemeViewApplier;

import data.AsyncRunner;
import app.data.EdgeEntityStore;

import dialog.AlertDialog;
import dialog.AppDialog;

public class ActivityEdgeLighting extends BaseActivity implements CompoundButton.OnCheckedChangeListener, LightingHeaderController.OnLightingToggleListener {

    private ImageView resetButton;
    private SwitchCompat toggle;
    private RecyclerView recyclerView;
    private LightingHeaderController edgeManager;
    private EdgeAdapter adapter;
    /**
     * Set only by onEditModeChanged; while false, every row tap and the reset button are ignored.
     */
    private boolean editMode;

    @Override
    public boolean supportsEdit() {
        return true;
    }

    /**
     * Keeps the flag for the row click handlers and enables or disables the header's controls to
     * match. The null check covers a call made before initView creates the controller.
     */
    @Override
    public void onEditModeChanged(boolean editMode) {
        super.onEditModeChanged(editMode);
        this.editMode = editMode;
        if (edgeManager != null) {
            edgeManager.setControlsEnabled(editMode);
        }
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        StatusBarUtil.applyStatusBarHeight(findViewById(R.id.status_bar_space));
        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.edge_lighting);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ToolbarUtils.limitTitleToTwoLines(toolbar);

        // The title layout holding the reset button and switch is inflated without a parent, then
        // added at the end of the toolbar and centred vertically.
        View lighting_title = getLayoutInflater().inflate(R.layout.layout_lighting_title, null);
        Toolbar.LayoutParams layoutParams = new Toolbar.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.END | Gravity.CENTER;
        toolbar.addView(lighting_title, layoutParams);

        resetButton = lighting_title.findViewById(R.id.title_reset);
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (edgeManager != null && editMode) {
                    edgeManager.resetSeekBars();
                }
            }
        });
        ThemeColors colors = ThemeManager.getInstance().getCurrentTheme();
        // The reset icon takes the icon colour when enabled and the disabled text colour
        // otherwise. Its enabled state follows the switch, here and in onCheckedChanged.
        ImageViewCompat.setImageTintList(resetButton, new ColorStateList(
                new int[][]{ColorUtil2.STATE_ENABLED, ColorUtil2.STATE_DISABLED},
                new int[]{colors.getIconColor(), colors.getItemTextDisableColor()}
        ));


        toggle = lighting_title.findViewById(R.id.title_toggle);
        // The listener is set before setChecked. If restoring the saved value changes the switch,
        // onCheckedChanged runs here while the adapter is still null, which is why that method
        // checks for it.
        toggle.setOnCheckedChangeListener(this);
        toggle.setChecked(MusicPreferences.getInstance().isLightingEnable());
        resetButton.setEnabled(toggle.isChecked());

        // The controller must exist before the adapter is attached, because onCreateViewHolder
        // takes the header row's view from it.
        edgeManager = new LightingHeaderController(this);
        edgeManager.setOnToggleListener(this);
        recyclerView = findViewById(R.id.recyclerView);
        adapter = new EdgeAdapter(getLayoutInflater());
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);

        loadEdges();
    }

    @Override
    public void loadEdges() {
        // The query runs off the main thread and the result is posted back with runOnUiThread. The
        // null check covers a load that finishes while no adapter exists.
        AsyncRunner.execute(new Runnable() {
            @Override
            public void run() {
                List<EdgeEntity> edgeEntities = EdgeEntityStore.getInstance().queryEdges();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (adapter != null)
                            adapter.setEdges(edgeEntities);
                    }
                });
            }
        });
    }

    /**
     * Removal goes through EdgeLightingManager. The adapter's list is not edited here; it changes
     * only when loadEdges supplies a new one.
     */
    private void confirmDelete(EdgeEntity edgeEntity) {
        AlertDialog.Builder builder = AppUtils.createStyledDialog(this);
        builder.title = getString(R.string.delete);
        builder.message = getString(R.string.edge_delete_hint);
        builder.positiveText = getString(R.string.delete);
        builder.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AppDialog.dismiss();
                EdgeLightingManager.getInstance().removeEdge(edgeEntity);
            }
        };
        builder.negativeText = getString(R.string.cancel);
        builder.negativeListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AppDialog.dismiss();
            }
        };
        builder.canceledOnTouchOutside = true;
        builder.cancelable = true;
        AlertDialog.show(this, builder);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_lighting;
    }

    @Override
    public boolean applyThemeToView(ThemeColors themeColors, Object tag, View view) {
        if ("selectBox3".equals(tag)) {
            ((ThemeViewApplier) ThemeManager.getInstance().getListener()).tintSwitch(toggle, themeColors.getAccentColor(), themeColors.isLightTheme() ? 0xff999999 : 0xffd4d4d4);
            return true;
        }
        return super.applyThemeToView(themeColors, tag, view);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Persists the choice first, then applies it to the lighting manager and the floating
        // window.
        MusicPreferences.getInstance().setLightingEnable(isChecked);
        EdgeLightingManager.getInstance().setLightingEnabled(isChecked);
        FloatLightingWindow.getInstance().setEdgeEnabled(isChecked);

        // A full redraw is needed because the switch changes the item count (the add row) and each
        // row's delete and update buttons.
        if (adapter != null)
            adapter.notifyDataSetChanged();
        Log.d("TAG", "onCheckedChanged: " + isChecked);
        if (resetButton != null) {
            resetButton.setEnabled(isChecked);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Drops the cached overlay permission result when the screen is left. onRestart then asks
        // the header to read the permission state again, so a change made meanwhile is picked up
        // on return.
        OverlayPermission.resetCache();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (edgeManager != null) {
            edgeManager.refreshPermissionState();
        }
    }

    @Override
    public void onThemeChanged(ThemeColors themeColors) {
        super.onThemeChanged(themeColors);
        if (resetButton != null) {
            // Clears any colour filter on the reset icon, so only the enabled/disabled tint list
            // set in initView colours it.
            resetButton.setColorFilter(null);
        }
    }

    @Override
    public void onEnabledChanged(boolean enabled) {
        if (recyclerView != null) {
            // The header's seek bars report false while dragged: then the list must not intercept
            // the touches they need.
            recyclerView.requestDisallowInterceptTouchEvent(!enabled);
        }
    }

    /**
     * Before initView creates the switch, the saved preference stands in for it, so the adapter's
     * counts still match the stored setting.
     */
    private boolean isToggleOn() {
        return toggle != null ? toggle.isChecked() : MusicPreferences.getInstance().isLightingEnable();
    }

    /**
     * Wraps the header view taken from the controller; it binds no data.
     */
    private class EmptyViewHolder extends RecyclerView.ViewHolder {
        EmptyViewHolder(View itemView) {
            super(itemView);
        }
    }

    private class EdgeViewHolder extends BaseAdapter2.BaseViewHolder implements View.OnClickListener {

        View colorView;
        TextView nameView;
        ImageView updateButton, deleteButton;
        EdgeEntity edge;

        public EdgeViewHolder(View itemView) {
            super(itemView);

            colorView = itemView.findViewById(R.id.edge_item_color);
            nameView = itemView.findViewById(R.id.edge_item_name);
            updateButton = itemView.findViewById(R.id.edge_item_update);
            deleteButton = itemView.findViewById(R.id.edge_item_delete);

            nameView.setOnClickListener(this);
            colorView.setOnClickListener(this);
            updateButton.setOnClickListener(this);
            deleteButton.setOnClickListener(this);
        }

        /**
         * The update button works only while lighting is on. The first two entries (index 0 and 1)
         * never show delete; later entries show it only while lighting is on.
         */
        public void bind(EdgeEntity edgeEntity, int position) {
            edge = edgeEntity;

            boolean enable = isToggleOn();
            updateButton.setEnabled(enable);
            colorView.setBackgroundColor(edgeEntity.getColor());
            nameView.setText(edgeEntity.getName());

            if (position > 1) {
                deleteButton.setVisibility(enable ? View.VISIBLE : View.GONE);
            } else {
                deleteButton.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View v) {
            // Taps need edit mode and FeatureCheck.isAvailable(). The colour view and the update
            // button both open the picker for this existing edge with mode 1, while a new entry
            // from the add row uses 0.
            if (!editMode) return;
            if (!FeatureCheck.isAvailable()) return;
            if (v == colorView || v == updateButton) {
                ColorPickerDialog.newInstance(edge, 1).show(getSupportFragmentManager(), null);
            } else if (v == deleteButton) {
                confirmDelete(edge);
            } else if (v == nameView) {
                RenameEdgeDialog.newInstance(edge).show(getSupportFragmentManager(), null);
            }
        }
    }

    private class AddViewHolder extends BaseAdapter2.BaseViewHolder implements View.OnClickListener {

        public AddViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (!editMode) return;
            if (!FeatureCheck.isAvailable()) return;
            // A new entry starts red, with a name derived from the current edges. It goes to the
            // picker with mode 0 and is not added to the list here.
            EdgeEntity item = new EdgeEntity();
            item.setColor(Color.RED);
            item.setName(EdgeColorUtils.nextEdgeColorName(adapter.getEdges()));
            ColorPickerDialog.newInstance(item, 0).show(getSupportFragmentManager(), null);
        }
    }

    private class EdgeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Replaced, not copied, by setEdges. It is null until the first load, which getEdgeCount
         * reports as zero, so the list then shows only the header and, if lighting is on, the add
         * row.
         */
        private List<EdgeEntity> edges;
        private LayoutInflater inflater;

        public EdgeAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        public int getEdgeCount() {
            if (edges == null) {
                return 0;
            } else {
                return edges.size();
            }
        }

        public List<EdgeEntity> getEdges() {
            return edges;
        }

        public void setEdges(List<EdgeEntity> edges) {
            this.edges = edges;
            notifyDataSetChanged();
        }


        // Header row, the edges, and an "add" row while lighting is on
        @Override
        public int getItemCount() {
            // Three edges with lighting on give 5 items (header, 3 edges, add row); with lighting
            // off they give 4.
            return getEdgeCount() + (isToggleOn() ? 2 : 1);
        }

        @Override
        public int getItemViewType(int position) {
            // Type 0 is the header at position 0, type 2 is the last position while lighting is
            // on, and type 1 is every edge row. With three edges and lighting on, position 4 is
            // type 2 and positions 1 to 3 are type 1.
            if (position == 0) {
                return 0;
            } else if (position == getItemCount() - 1 && isToggleOn()) {
                return 2;
            } else {
                return 1;
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Every row is themed on bind, but only edge rows get data. They use position - 1
            // because the header takes position 0, so position 1 binds edges.get(0).
            ThemeManager.getInstance().applyTheme(holder.itemView);
            int type = holder.getItemViewType();
            if (type != 0 && type != 2) {
                EdgeViewHolder edgeHolder = (EdgeViewHolder) holder;
                edgeHolder.bind(edges.get(position - 1), position - 1);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = null;
            if (viewType == 0) {
                // The header row uses the controller's view rather than inflating a layout.
                holder = new EmptyViewHolder(edgeManager.getView());
            } else if (viewType == 2) {
                holder = new AddViewHolder(inflater.inflate(R.layout.activity_lighting_item_add, parent, false));
            } else {
                holder = new EdgeViewHolder(inflater.inflate(R.layout.activity_lighting_item, parent, false));
            }
            return holder;
        }
    }
}
