/*
 * Finds duplicate songs through a DuplicateFinderViewModel and shows either a scan-progress page
 * or a grouped result list, switching a ViewFlipper between them. initView wires the views, then
 * observes two LiveData values. The scan state drives the flipper, the progress ring, the
 * percentage and the adapter's groups. The selection set drives the select-all label, its selected
 * look and whether delete is enabled. A scan starts from initView only when the view model is not
 * already scanning, and onMusicDeleted asks the view model to rebuild the duplicates after songs
 * are removed.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.ImageViewCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.model.scan.MusicScanProgressView;
import com.prisario.music.view.square.SquareFrameLayout;
import com.prisario.music.view.square.SquareRatio;

import java.util.ArrayList;
import java.util.Set;

import app.math.EqualizerMath;

import theme.ThemeColors;

import util.ColorUtil;
import util.ColorUtil2;
import app.util.ScreenUtil;
import util.StatusBarUtil;

import config.AppFlags;

import ui.equalizer.DuplicateFinderViewModel;
import ui.equalizer.EmptyViewHelper;

import adapter.DuplicateFinderAdapter;

import app.dialog.CommonDialog;

import app.music.action.ActionParams;

import app.settings2.DialogFactory;

import dialog.AlertDialog;
import dialog.AppDialog;

import mp3player.theme.music.player.R;

public class ActivityDuplicatedFinder extends BaseActivity {

    /**
     * Launches the screen with a plain explicit intent and no extras.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, ActivityDuplicatedFinder.class));
    }

    /**
     * Obtained from ViewModelProvider in initView, so it outlives configuration changes and keeps
     * the scan state and selection across them.
     */
    private DuplicateFinderViewModel viewModel;

    private RecyclerView recyclerView;
    private DuplicateFinderAdapter adapter;
    private EmptyViewHelper listEmptyView;
    private View selectAllView, deleteView, selectLayout;
    private TextView selectText;

    private ViewFlipper flipper;
    private MusicScanProgressView scanProgress;
    private TextView currentFileText, percentText;

    /**
     * Rebuilds the duplicate groups after songs are removed; the refreshed state reaches the list
     * through the state observer registered in initView.
     */
    public void onMusicDeleted() {
        viewModel.refreshDuplicates();
    }

    @Override
    public void onBackPressed() {
        // While the state's idle flag is set (the branch in which the observer shows scan
        // progress), back asks for confirmation instead of leaving. A null state, before any value
        // is posted, leaves at once.
        DuplicateFinderViewModel.ScanState scanState = (DuplicateFinderViewModel.ScanState) viewModel.getState().getValue();
        if (scanState != null && scanState.idle) {
            showExitDialog();
        } else {
            super.onBackPressed();
        }
    }

    private void showExitDialog() {
        AlertDialog.Builder builder = DialogFactory.buildMaterialDialog(this);
        builder.title = getString(R.string.exit);
        builder.message = getString(R.string.scan_interrupt);
        builder.negativeText = getString(R.string.cancel);
        builder.positiveText = getString(R.string.exit);
        // Only the positive button closes the screen; the negative one just closes the dialog.
        builder.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                ActivityDuplicatedFinder.this.finish();
            }
        };
        AlertDialog.show(this, builder);
    }

    @Override
    protected void onDestroy() {
        // Dismisses any dialogs this activity still shows before the base class tears it down.
        AppDialog.dismissAll(this);

        super.onDestroy();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_duplicated_finder;
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        viewModel = new ViewModelProvider(this).get(DuplicateFinderViewModel.class);


        StatusBarUtil.applyStatusBarHeight(findViewById(R.id.status_bar_space));
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        // The adapter gets the view model itself, so row taps can change the selection directly.
        recyclerView.setAdapter(adapter = new DuplicateFinderAdapter(getLayoutInflater(), viewModel));
        listEmptyView = new EmptyViewHelper(recyclerView, rootView.findViewById(R.id.layout_list_empty));
        listEmptyView.setEmptyText(getString(R.string.music_empty));

        selectLayout = rootView.findViewById(R.id.duplicated_finder_select_layout);

        (selectAllView = rootView.findViewById(R.id.duplicated_finder_select_all)).setOnClickListener(v -> viewModel.selectAllButFirst());
        selectText = rootView.findViewById(R.id.duplicated_finder_select_text);

        (deleteView = rootView.findViewById(R.id.duplicated_finder_delete)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The selection is copied into a new list for the dialog's ActionParams. A null or
                // empty selection does nothing, which matches the disabled state the selection
                // observer gives the delete view.
                Set<Music> selected = (Set<Music>) viewModel.getSelected().getValue();
                if (selected != null && !selected.isEmpty()) {
                    CommonDialog.newInstance(1,
                            new ActionParams().setMusicList(new ArrayList<>(selected)))
                            .show(getSupportFragmentManager(), null);
                }
            }
        });

        flipper = rootView.findViewById(R.id.duplicated_finder_flipper);
        currentFileText = rootView.findViewById(R.id.duplicated_finder_text);
        percentText = rootView.findViewById(R.id.duplicated_finder_percent);
        scanProgress = rootView.findViewById(R.id.duplicated_finder_progress);

        // Scale the progress ring down on wider screens
        if (scanProgress.getParent() instanceof SquareFrameLayout) {
            SquareFrameLayout layout = ((SquareFrameLayout) scanProgress.getParent());
            // Widths up to 320dp keep the full ring (ratio 1) and widths over 600dp use 0.6.
            // Widths in between are blended toward 0.6 by lerp with the eased factor 1 - (1 - p)²;
            // for p = 0.5 that factor is 0.75.
            int sw = ScreenUtil.getScreenWidthDp(this);
            float r;
            if (sw > 320) {
                if (sw > 600) {
                    r = 0.6f;
                } else {
                    float p = EqualizerMath.normalize(320, 600, sw);
                    r = EqualizerMath.lerp(1, 0.6f, 1 - (1 - p) * (1 - p));
                }
            } else r = 1;
            layout.setSquare(new SquareRatio(r));
        }


        // The idle branch is the scanning page (child 0) and the other is the result page (child
        // 1). The displayed child is changed only when it differs.
        viewModel.getState().observe(this, value -> {
            DuplicateFinderViewModel.ScanState scanState = (DuplicateFinderViewModel.ScanState) value;
            if (scanState.idle) {
                if (flipper.getDisplayedChild() != 0)
                    flipper.setDisplayedChild(0);

                scanProgress.startScanAnim();
                // The percentage is shown one-based and truncated: index 4 of 10 gives 5/10, so
                // 50%, and index 0 of 3 gives 33%. The guard skips the update once index reaches
                // total, which also keeps a zero total out of the division.
                if (scanState.index < scanState.total) {
                    percentText.setText((int) (((float) (scanState.index + 1) / scanState.total) * 100) + "%");
                }
                if (scanState.current != null) {
                    currentFileText.setText(scanState.current.getFileName());
                }
            } else {
                if (flipper.getDisplayedChild() != 1)
                    flipper.setDisplayedChild(1);
                scanProgress.stopScanAnim();
                // On the result page the animation stops and the adapter takes the groups carried
                // by this state.
                adapter.setItems(scanState.groups);

                // With no groups the empty view replaces the list, and the select bar and delete
                // button are hidden so neither can act on nothing.
                if (adapter.getItemCount() == 0) {
                    listEmptyView.showEmpty();
                    selectLayout.setVisibility(View.GONE);
                    deleteView.setVisibility(View.GONE);
                } else {
                    listEmptyView.showRecycler();
                    selectLayout.setVisibility(View.VISIBLE);
                    deleteView.setVisibility(View.VISIBLE);
                }
            }
        });

        // Runs on every selection change. The label shows the selected count, and the select-all
        // view looks selected only when the view model reports its automatic selection. Rows
        // redraw their checked state, and delete is enabled only for a non-empty set.
        viewModel.getSelected().observe(this, value -> {
            int size = ((Set) value).size();
            selectText.setText(getString(R.string.duplicated_finder_select_all, size));
            selectAllView.setSelected(viewModel.isAutoSelected());
            adapter.refreshStates();

            deleteView.setEnabled(size > 0);
        });

        // Because the view model survives recreation, this check keeps a rotation from restarting
        // a scan that is already running.
        if (!viewModel.isScanning()) {
            viewModel.startScan();
        }
    }


    @Override
    public boolean applyThemeToView(ThemeColors themeColors, Object tag, View view) {
        // Views are matched by their theme tag. Returning true marks the view as handled, and
        // unknown tags fall through to the base class.
        if ("MusicScanProgressView".equals(tag)) {
            ((MusicScanProgressView) view).setColor(themeColors.getAccentColor());
            return true;
        } else if ("buttonConfirm".equals(tag)) {
            ((TextView) view).setTextColor(ColorUtil2.createDisabledColorList(-1, 0x80ffffff));

            int colorPressed = themeColors.getAccentColor();
            Drawable pressed = ColorUtil.createRoundDrawable(colorPressed, 0x33ffffff, 1000);

            Drawable normal;
            if (themeColors.isLightTheme()) {
                normal = ColorUtil.createRoundDrawable(1000, 0x26000000);
            } else {
                normal = ColorUtil.createRoundDrawable(1000, 0x33ffffff);
            }

            // StateListDrawable uses the first entry whose states match, so the disabled entry
            // must be added before the default one or it would never be picked.
            StateListDrawable listDrawable = new StateListDrawable();
            listDrawable.addState(ColorUtil2.STATE_DISABLED, normal);
            listDrawable.addState(ColorUtil2.STATE_DEFAULT, pressed);

            // Sets an initial state so the drawable shows the default entry before the view pushes
            // its own state.
            listDrawable.setState(ColorUtil2.STATE_DEFAULT);

            view.setBackground(listDrawable);
            return true;
        } else if ("selectAll".equals(tag)) {
            // Both branches use the same inactive text colour. They differ only in the second
            // colour, which is the icon colour when primary and accent are equal and the accent
            // otherwise.
            if (themeColors.getPrimaryColor() == themeColors.getAccentColor()) {
                int textColor = AppFlags.toInactiveColor(themeColors.getTextColor());
                ImageViewCompat.setImageTintList(((ImageView) view), ColorUtil2.createColorStateList(textColor, themeColors.getIconColor(), textColor));
            } else {
                int textColor = AppFlags.toInactiveColor(themeColors.getTextColor());
                ImageViewCompat.setImageTintList(((ImageView) view), ColorUtil2.createColorStateList(textColor, themeColors.getAccentColor(), textColor));
            }
            return true;
        }
        return super.applyThemeToView(themeColors, tag, view);
    }

}
