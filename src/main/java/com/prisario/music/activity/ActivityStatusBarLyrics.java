/*
 * Settings screen for the floating lyric overlay driven by DeskLyricManager. initView fills the
 * views from the settings object returned by getSettings, and each control writes back through a
 * DeskLyricManager setter as soon as it changes. Showing the overlay requires the permission
 * checked by PermissionHelper. When the permission is missing, the enable row shows a tip instead.
 * onRestart requests the permission with the same code, 12305, and turns the overlay on if it is
 * granted, and onResume turns the overlay off if it is shown but the permission is gone. While the
 * overlay is disabled, every other setting and the toolbar menu are hidden.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapter.ColorPickerAdapter;

import app.permission.PermissionHelper;
import app.settings2.DialogFactory;
import app.settings2.ToolbarUtils;
import app.stats.DeskLyricManager;
import app.stats.DeskLyricSettings;

import decoration.GridSpacingDecoration;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.PreferenceItemView;
import com.prisario.music.view.SeekBar;

import java.util.ArrayList;
import java.util.List;

import theme.ThemeColors;
import app.theme.ThemeManager;

import mp3player.theme.music.player.R;

import app.util.ArrayUtil;
import util.ColorUtil;
import util.DensityUtil;
import util.StatusBarUtil;
import util.ViewUtil;

import dialog.AlertDialog;
import dialog.AppDialog;
import app.dialogkit.DialogStyle;

public class ActivityStatusBarLyrics extends BaseActivity implements SeekBar.SeekBarListener {
    /**
     * Swatches offered in the color row; initView overwrites the first entry with the current
     * theme's primary color before the adapter is built.
     */
    public static final int[] COLORS = new int[] {Color.BLUE, 0xFF00C535, 0xFF026FC4, 0xFF3E6BFF, 0xFF9153FF, 0xFFE9A900, 0xFFF33A00,
            0xFFFF1181, 0xFFE30000, Color.BLACK};

    private SeekBar xSeek;
    private SeekBar ySeek;
    private SeekBar widthSeek;
    private SeekBar fontSizeSeek;
    private SeekBar alphaSeek;
    private PreferenceItemView enableItem;
    private PreferenceItemView clickableItem;
    private RecyclerView colorList;
    private LinearLayoutManager colorLayoutManager;
    private ColorPickerAdapter colorAdapter;
    private PreferenceItemView gravityItem;
    private PreferenceItemView contentItem;
    private DeskLyricSettings lyricConfig;
    private Toolbar toolbar;
    private ViewGroup container1;
    private ViewGroup container2;
    private ViewGroup container3;
    private ScrollView scrollView;

    public static void start(Context context) {
        context.startActivity(new Intent(context, ActivityStatusBarLyrics.class));
    }

    /**
     * Hides every child of the first container except the enable row, plus the other two
     * containers and all toolbar menu items, so the disabled state shows only the switch.
     */
    private void applyEnabledState(boolean enabled) {
        enableItem.setSelected(enabled);
        for (int i = 0; i < container1.getChildCount(); i++) {
            View view = container1.getChildAt(i);
            if (view != enableItem) {
                ViewUtil.setGone(view, !enabled);
            }
        }
        ViewUtil.setGone(container2, !enabled);
        ViewUtil.setGone(container3, !enabled);
        for (int i = 0; i < toolbar.getMenu().size(); i++) {
            toolbar.getMenu().getItem(i).setVisible(enabled);
        }
        // The menu items become visible again here, so the toolbar is re-themed with the current
        // theme.
        if (enabled) {
            ToolbarUtils.applyTheme(toolbar, ThemeManager.getInstance().getCurrentTheme());
        }
    }

    private void updateContentTips(int content) {
        // Content value 0 means lyric; any other value means title.
        contentItem.setTips(content == 0 ? R.string.sbar_lyric_content_lyric : R.string.sbar_lyric_content_title);
    }

    private void updateGravityTips(int gravity) {
        // Only exactly Gravity.CENTER counts as centered; anything else, including
        // START|CENTER_VERTICAL, is shown as left.
        gravityItem.setTips(gravity == Gravity.CENTER ? R.string.sbar_lyric_gravity_center : R.string.sbar_lyric_gravity_left);
    }

    /**
     * Inverse of onProgressChanged: each stored fraction is scaled by its bar's max and truncated,
     * so 0.257 on a bar with max 100 becomes 25. The pairing of bars and settings here must stay
     * identical to the one in onProgressChanged.
     */
    private void syncViews() {
        xSeek.setProgress((int) (lyricConfig.getPositionY() * xSeek.getMax()));
        ySeek.setProgress((int) (lyricConfig.getWidthRatio() * ySeek.getMax()));
        widthSeek.setProgress((int) (lyricConfig.getPositionX() * widthSeek.getMax()));
        fontSizeSeek.setProgress((int) (lyricConfig.getBackgroundAlpha() * fontSizeSeek.getMax()));
        alphaSeek.setProgress((int) (lyricConfig.getTextSize() * alphaSeek.getMax()));
        colorAdapter.setSelectedColor(lyricConfig.getTextColor());
        // A negative index means the color is not one of the swatches, and the list is then left
        // where it is.
        int index = ArrayUtil.indexOf(COLORS, lyricConfig.getTextColor());
        if (index >= 0) {
            // Posted so the scroll runs after the RecyclerView has laid out, bringing the selected
            // swatch to the start of the row.
            colorList.post(new Runnable() {
                @Override
                public void run() {
                    colorLayoutManager.scrollToPositionWithOffset(index, 0);
                }
            });
        }
    }

    private void showContentDialog() {
        List<String> dataList = new ArrayList<>();
        dataList.add(getString(R.string.sbar_lyric_content_title));
        dataList.add(getString(R.string.sbar_lyric_content_lyric));
        DialogStyle.Config builder = DialogFactory.buildMaterialListDialog(this);
        builder.title = getString(R.string.sbar_lyric_content);
        builder.items = dataList;
        // The list is ordered title, then lyric, while content 0 means lyric, so positions are
        // swapped both ways: content 0 selects row 1, and tapping row 1 stores 0.
        builder.selectedPosition = lyricConfig.getContent() == 0 ? 1 : 0;
        builder.itemClickListener = (parent, view, position, id) -> {
            AppDialog.dismiss();
            int content = position == 1 ? 0 : 1;
            DeskLyricManager.getInstance().setLyricMode(content);
            updateContentTips(content);
        };
        DialogStyle.show(this, builder);
    }

    private void showGravityDialog() {
        List<String> dataList = new ArrayList<>();
        dataList.add(getString(R.string.sbar_lyric_gravity_left));
        dataList.add(getString(R.string.sbar_lyric_gravity_center));
        DialogStyle.Config builder = DialogFactory.buildMaterialListDialog(this);
        builder.title = getString(R.string.sbar_lyric_gravity);
        builder.items = dataList;
        // Row 0 is left and row 1 is centered; left is stored as START|CENTER_VERTICAL.
        builder.selectedPosition = lyricConfig.getTextGravity() == Gravity.CENTER ? 1 : 0;
        builder.itemClickListener = (parent, view, position, id) -> {
            AppDialog.dismiss();
            int gravity = position == 0 ? Gravity.START | Gravity.CENTER_VERTICAL : Gravity.CENTER;
            DeskLyricManager.getInstance().setTextGravity(gravity);
            updateGravityTips(gravity);
        };
        DialogStyle.show(this, builder);
    }

    private void showResetDialog() {
        AlertDialog.Builder builder = DialogFactory.buildMaterialDialog(this);
        builder.title = getString(R.string.sbar_lyric_reset);
        builder.message = getString(R.string.sbar_lyric_reset_msg);
        builder.positiveText = getString(R.string.confirm);
        builder.negativeText = getString(R.string.cancel);
        builder.positiveListener = (dialog, which) -> {
            AppDialog.dismiss();
            DeskLyricManager.getInstance().reset();
            // Reset changes the stored values, so the bars and color row are read again
            // afterwards.
            syncViews();
        };
        AlertDialog.show(this, builder);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Lets the ScrollView intercept touches again once the drag ends.
        scrollView.requestDisallowInterceptTouchEvent(false);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Stops the ScrollView from taking over a drag that drifts vertically while the bar is
        // moved.
        scrollView.requestDisallowInterceptTouchEvent(true);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Updates from syncViews come with fromUser false and are ignored here, so restoring
        // values does not write them back.
        if (fromUser) {
            // Progress is normalized to a fraction of the bar's max; for example, 30 on a bar with
            // max 120 gives 0.25.
            float value = progress / (float) seekBar.getMax();
            // Each bar's identity decides which setting it writes: xSeek writes positionY, ySeek
            // widthRatio, widthSeek positionX, fontSizeSeek backgroundAlpha and alphaSeek
            // textSize.
            if (seekBar == xSeek) {
                DeskLyricManager.getInstance().setPositionY(value);
            } else if (seekBar == ySeek) {
                DeskLyricManager.getInstance().setWidthRatio(value);
            } else if (seekBar == widthSeek) {
                DeskLyricManager.getInstance().setPositionX(value);
            } else if (seekBar == fontSizeSeek) {
                DeskLyricManager.getInstance().setBackgroundAlpha(value);
            } else if (seekBar == alphaSeek) {
                DeskLyricManager.getInstance().setTextSize(value);
            }
        }
    }

    @Override
    public boolean applyThemeToView(ThemeColors colors, Object tag, View view) {
        // Views tagged seekBar, settingContent or settingGroup are styled here, and true is
        // returned to mark them handled; any other tag goes to the base class.
        if ("seekBar".equals(tag)) {
            int thumbRadius = DensityUtil.dp2px(view.getContext(), 3.0F);
            int spaceProgressColor = colors.getPrimaryColor();
            // The track color depends on whether the theme is light; the thumb and the filled part
            // use the primary color.
            int progressColor = colors.isLightTheme() ? 0x1a000000 : 0x26FFFFFF;
            SeekBar seekBar = (SeekBar) view;
            seekBar.setThumbColor(spaceProgressColor);
            seekBar.setProgressDrawable(ColorUtil.createProgressDrawable(progressColor, spaceProgressColor, thumbRadius));
            return true;
        } else if ("settingContent".equals(tag)) {
            if (colors.isLightTheme()) {
                view.setBackgroundColor(0xfff5f5f5);
            } else {
                view.setBackgroundColor(0x00000000);
            }
            return true;
        } else if ("settingGroup".equals(tag)) {
            int groupColor = colors.isLightTheme() ? 0xffffffff : 0x0fffffff;
            ViewUtil.setBackground(view, ColorUtil.createRoundDrawable(DensityUtil.dp2px(view.getContext(), 6.0F), groupColor));
            return true;
        }
        return super.applyThemeToView(colors, tag, view);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // ySeek is null until initView runs, so a configuration change before that is skipped.
        if (ySeek != null) {
            ySeek.setProgress((int) (lyricConfig.getWidthRatio() * ySeek.getMax()));
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Runs when the user comes back to this screen, for example after the permission tip;
        // 12305 must match the code passed to showPermissionTip.
        PermissionHelper.request(this, 12305, granted -> {
            if (granted) {
                applyEnabledState(true);
                DeskLyricManager.getInstance().setShown(true);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The permission can be revoked while the user is away, so a shown overlay without it is
        // switched off and the screen returns to the disabled state.
        if (lyricConfig.isShown() && !PermissionHelper.hasPermission(this)) {
            applyEnabledState(false);
            DeskLyricManager.getInstance().setShown(false);
        }
    }

    @Override
    protected void initView(View contentView, Bundle savedInstanceState) {
        StatusBarUtil.applyStatusBarHeight(findViewById(R.id.status_bar_space));
        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        toolbar.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == R.id.menu_reset) {
                showResetDialog();
            }
            // Returning false leaves the click unconsumed.
            return false;
        });

        scrollView = findViewById(R.id.setting_scroll_view);
        // Held for the activity's lifetime; later reads such as isShown and isClickable go through
        // this same object.
        lyricConfig = DeskLyricManager.getInstance().getSettings();
        container1 = findViewById(R.id.preference_sbar_lyric_container_1);
        container2 = findViewById(R.id.preference_sbar_lyric_container_2);
        container3 = findViewById(R.id.preference_sbar_lyric_container_3);
        enableItem = findViewById(R.id.preference_sbar_lyric_enable);
        clickableItem = findViewById(R.id.preference_sbar_lyric_clickable);
        gravityItem = findViewById(R.id.preference_sbar_lyric_gravity);
        contentItem = findViewById(R.id.preference_sbar_lyric_content);

        clickableItem.setSelected(lyricConfig.isClickable());
        clickableItem.setOnClickListener(v -> {
            // Toggles based on the stored value rather than the row's selected state, then copies
            // the stored result onto the row.
            DeskLyricManager.getInstance().setClickable(!lyricConfig.isClickable());
            clickableItem.setSelected(lyricConfig.isClickable());
        });
        enableItem.setOnClickListener(view -> {
            // When the overlay is already shown, enable stays false and the click turns it off.
            boolean enable = false;
            if (!lyricConfig.isShown()) {
                if (PermissionHelper.hasPermission(this)) {
                    enable = true;
                } else {
                    PermissionHelper.showPermissionTip(this, getResources().getString(R.string.float_window_permission_tip), 12305);
                    // Leaves the state unchanged; the overlay is turned on later in onRestart if
                    // the permission is granted.
                    return;
                }
            }
            applyEnabledState(enable);
            DeskLyricManager.getInstance().setShown(enable);
        });
        clickableItem.setOnPreferenceChangedListener((view, result) -> DeskLyricManager.getInstance().setClickable(result));

        updateGravityTips(lyricConfig.getTextGravity());
        gravityItem.setOnClickListener(v -> showGravityDialog());
        updateContentTips(lyricConfig.getContent());
        contentItem.setOnClickListener(v -> showContentDialog());

        xSeek = findViewById(R.id.sbar_lyric_x_seek);
        xSeek.setOnSeekBarChangeListener(this);
        ySeek = findViewById(R.id.sbar_lyric_y_seek);
        ySeek.setOnSeekBarChangeListener(this);
        widthSeek = findViewById(R.id.sbar_lyric_width_seek);
        widthSeek.setOnSeekBarChangeListener(this);
        fontSizeSeek = findViewById(R.id.sbar_lyric_font_size_seek);
        fontSizeSeek.setOnSeekBarChangeListener(this);
        alphaSeek = findViewById(R.id.sbar_lyric_alpha_seek);
        alphaSeek.setOnSeekBarChangeListener(this);

        colorList = findViewById(R.id.sbar_lyric_color_list);
        colorLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        colorList.setLayoutManager(colorLayoutManager);
        // Writes into the shared static array, so the first swatch follows the theme that is
        // current when this screen is created.
        COLORS[0] = ThemeManager.getInstance().getCurrentTheme().getPrimaryColor();
        colorAdapter = new ColorPickerAdapter(this, COLORS);
        colorList.setAdapter(colorAdapter);
        colorList.setHasFixedSize(true);
        colorList.addItemDecoration(new GridSpacingDecoration(DensityUtil.dp2px(this, 8.0F), 0));
        colorAdapter.setListener((color, view, position) -> {
            // The adapter passes the color as an Object, so it is cast back to Integer.
            DeskLyricManager.getInstance().setTextColor((Integer) color);
            colorAdapter.setSelectedColor((Integer) color);
        });

        // Visibility is set first and values second, so the controls are filled even when they
        // start hidden.
        applyEnabledState(lyricConfig.isShown());
        syncViews();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_status_bar_lyrics;
    }
}
