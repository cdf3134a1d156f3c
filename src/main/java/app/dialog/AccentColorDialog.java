/*
 * Lets the user choose a theme colour, either from a grid of preset colours or from a free colour
 * picker, and hands it to the ThemeManager when OK is pressed. A ViewFlipper holds the two pages:
 * the grid shows first, showPickerPage switches to the picker, and the previous button switches
 * back. selectedColor is the shared state. Grid taps, picker drags and the default option each
 * overwrite it, and each also sets the default option's selected state to whether the colour
 * equals the current primary colour. The picker is resized to the flipper's height after layout,
 * both on start and on configuration change.
 */
package app.dialog;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.view.ColorPickerView;
import app.effect.SpacingItemDecoration;

import adapter.ColorGridAdapter;

import app.base.BaseDialog2;
import app.skin.SkinManager;
import theme.ThemeColors;
import app.theme.ThemeManager;
import util.ColorUtil2;
import util.DensityUtil;
import app.util.ScreenUtil;

import mp3player.theme.music.player.R;

public class AccentColorDialog extends BaseDialog2 implements ColorGridAdapter.ColorPickListener, View.OnClickListener, ColorPickerView.OnColorChangedListener {
    private ViewFlipper flipper;
    private RecyclerView recyclerView;
    private ColorGridAdapter colorAdapter;
    private ColorPickerView colorPicker;
    private View defaultSelectView;
    private View defaultTextView;
    private ThemeColors currentTheme;
    private int selectedColor;
    private View titleView;
    private View backButton;

    /**
     * Posted to the picker so it runs after layout, when flipper.getHeight() returns a measured
     * height; read directly during onStart it can still be zero. The picker then fills the full
     * height of the flipper page.
     */
    private void updatePickerHeight() {
        if (colorPicker != null) {
            colorPicker.post(new Runnable() {
                @Override
                public void run() {
                    ViewGroup.LayoutParams lp = colorPicker.getLayoutParams();
                    if (lp != null) {
                        lp.height = flipper.getHeight();
                        colorPicker.setLayoutParams(lp);
                    }
                }
            });
        }
    }

    @Override
    public void showPickerPage() {
        // Child 1 is the page reached from the grid. The back button replaces the title while that
        // page shows, and the previous-button branch in onClick reverses both.
        flipper.setDisplayedChild(1);
        backButton.setVisibility(View.VISIBLE);
        titleView.setVisibility(View.GONE);
    }

    @Override
    public void onColorSelected(int selected) {
        // Sets only the shared selection and the default marker; the picker itself is not moved to
        // the tapped colour here.
        selectedColor = selected;
        boolean currentSelected = selected == currentTheme.getPrimaryColor();
        defaultSelectView.setSelected(currentSelected);
        defaultTextView.setSelected(currentSelected);
    }

    @Override
    protected int getDialogWidth(Configuration configuration) {
        // Narrow landscape screens get a width based on screen height: a 720 px high screen gives
        // a 648 px wide dialog. All other cases keep the base width.
        if (ScreenUtil.isLandscape(configuration) && ScreenUtil.getSmallestWidthDp(activity) < 500) {
            return (int) (ScreenUtil.getScreenHeight(activity) * 0.9f);
        }
        return super.getDialogWidth(configuration);
    }

    @Override
    public void onColorChanged(int i) {
        selectedColor = i;
        boolean currentSelected = i == currentTheme.getPrimaryColor();
        defaultSelectView.setSelected(currentSelected);
        defaultTextView.setSelected(currentSelected);
        // Keeps the grid showing the same colour as the selection.
        colorAdapter.setSelectedColor(i);
    }

    @Override
    public boolean applyTheme(ThemeColors themeColors, Object object, View view) {
        if ("dialogSelectBox".equals(object)) {
            // The normal tint is one of two fixed values, chosen by isLightAccent. The selected
            // state uses the primary colour, so a selected default box shows in the primary
            // colour.
            int normalColor = themeColors.isLightAccent() ? 0x66000000 : 0x80FFFFFF;
            ImageViewCompat.setImageTintList((ImageView) view, ColorUtil2.createSelectedColorList(normalColor, themeColors.getPrimaryColor()));
            return true;
        }
        if ("dialogSelectMessage".equals(object)) {
            ((TextView) view).setTextColor(ColorUtil2.createSelectedColorList(themeColors.getTextColor(), themeColors.getPrimaryColor()));
            return true;
        }
        return super.applyTheme(themeColors, object, view);
    }

    @Override
    public void onClick(View v) {
        // OK dismisses first and then passes the chosen colour to the ThemeManager. Cancel only
        // dismisses, so nothing is stored.
        if (v.getId() == R.id.dialog_button_ok) {
            dismiss();
            ((ThemeManager) SkinManager.getInstance().getThemeManager()).setThemeColor(selectedColor);
        } else if (v.getId() == R.id.dialog_button_cancel) {
            dismiss();
        } else if (v.getId() == R.id.dialog_button_previous) {
            backButton.setVisibility(View.GONE);
            titleView.setVisibility(View.VISIBLE);
            flipper.setDisplayedChild(0);
        } else {
            // Choosing the default resets the selection to the primary colour and moves both
            // picker and grid to it. If the default is already selected, nothing changes.
            if (!defaultSelectView.isSelected()) {
                selectedColor = currentTheme.getPrimaryColor();
                colorPicker.setColor(selectedColor);
                colorAdapter.setSelectedColor(selectedColor);
                defaultSelectView.setSelected(true);
                defaultTextView.setSelected(true);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updatePickerHeight();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View contentView = layoutInflater.inflate(R.layout.dialog_accent_color_picker, null);
        currentTheme = SkinManager.getInstance().getCurrentTheme();
        flipper = contentView.findViewById(R.id.accent_color_flipper);
        // 150 ms fades in and out when flipping between grid and picker.
        AlphaAnimation inAnimation = new AlphaAnimation(0f, 1f);
        inAnimation.setDuration(150);
        flipper.setInAnimation(inAnimation);
        AlphaAnimation outAnimation = new AlphaAnimation(1f, 0f);
        outAnimation.setDuration(150);
        flipper.setOutAnimation(outAnimation);
        colorPicker = contentView.findViewById(R.id.accent_color_picker);
        colorPicker.setOnColorChangedListener(this);
        recyclerView = contentView.findViewById(R.id.accent_color_recycler);
        recyclerView.addItemDecoration(new SpacingItemDecoration(DensityUtil.dp2px(activity, 4), DensityUtil.dp2px(activity, 4), false));
        // Grid of ThemeManager.PRESET_COLORS, four per row, with 4 dp spacing from the decoration
        // added above.
        colorAdapter = new ColorGridAdapter(layoutInflater, ThemeManager.PRESET_COLORS);
        colorAdapter.setColorPickListener(this);
        recyclerView.setLayoutManager(new GridLayoutManager(activity, 4));
        recyclerView.setAdapter(colorAdapter);
        defaultSelectView = contentView.findViewById(R.id.accent_color_default_select);
        defaultTextView = contentView.findViewById(R.id.accent_color_default_text);
        defaultSelectView.setOnClickListener(this);
        defaultTextView.setOnClickListener(this);
        contentView.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
        contentView.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        backButton = contentView.findViewById(R.id.dialog_button_previous);
        backButton.setOnClickListener(this);
        backButton.setVisibility(View.GONE);
        titleView = contentView.findViewById(R.id.dialog_picker_title);
        titleView.setVisibility(View.VISIBLE);
        // Starts from the current accent colour, so OK with no change passes the accent colour to
        // setThemeColor. The default marker starts on only when accent and primary are already
        // equal.
        selectedColor = currentTheme.getAccentColor();
        boolean currentSelected = currentTheme.getAccentColor() == currentTheme.getPrimaryColor();
        defaultSelectView.setSelected(currentSelected);
        defaultTextView.setSelected(currentSelected);
        colorPicker.setColor(selectedColor);
        colorAdapter.setSelectedColor(currentTheme.getAccentColor());
        return contentView;
    }

    @Override
    public void onStart() {
        super.onStart();
        updatePickerHeight();
    }
}
