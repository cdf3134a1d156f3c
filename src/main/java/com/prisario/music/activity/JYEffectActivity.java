/*
 * Shows a pager of visual sound effects and lets the user switch the effect on or off, or apply
 * the effect on the current page. The enabled flag and the chosen effect index are stored in
 * MusicPreferences, and refreshEffectState turns them into the toolbar toggle and button states.
 * Enabling needs RECORD_AUDIO. A click without it records the intent in applyEffectOnGrant and
 * requests the permission. Both the permission callback and the return from the settings dialog
 * then finish through enableEffect. While resumed, the activity listens to WaveformSource and
 * sends each frame only to the page at the pager's current item.
 */
package com.prisario.music.activity;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.ImageViewCompat;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.JYRotationalImageView;
import com.prisario.music.view.SelectBox;
import com.prisario.music.view.effect.EffectView;
import com.prisario.music.view.square.SquareFrameLayout;
import com.prisario.music.view.square.SquareHelper.Measurer;
import com.prisario.music.view.viewpager.RecyclePagerAdapter;
import com.prisario.music.view.viewpager.RecyclePagerAdapter.ItemHolder;
import com.prisario.music.view.viewpager.ViewPager;
import com.lb.library.permission.AppSettingsDialog;

import java.util.ArrayList;
import java.util.List;

import mp3player.theme.music.player.R;

import audio.AudioCapture;
import dialog.PermissionHint;
import ui.image.MusicImageLoader;
import app.runtimepermission.PermissionRequest;
import permissions.PermissionChecker;
import app.settings2.EffectList;
import app.settings2.MusicPreferences;
import theme.ThemeColors;
import transformer.EffectPageTransformer;
import util.ColorUtil;
import util.ColorUtil2;
import util.DensityUtil;
import util.StatusBarUtil;
import util.ViewUtil;
import app.waveform.Bounds;
import app.waveform.WaveformSource;

public class JYEffectActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener, WaveformSource.WaveformListener {

    /**
     * The single permission array is used for every check and every request, so checks and
     * requests always refer to the same permission.
     */
    private static final String[] RECORD_AUDIO_PERMISSION = {"android.permission.RECORD_AUDIO"};

    private ViewPager viewPager;
    private SelectBox soundEffectBox;
    private TextView useEffectButton;
    private EffectPagerAdapter effectAdapter;
    /**
     * Set by each permission request. True when the request came from the apply button, so
     * enableEffect also stores the current page as the effect type. False when it came from the
     * toolbar toggle, which only enables.
     */
    private boolean applyEffectOnGrant;

    /**
     * The button shows "selected" only when the effect is enabled and the visible page is the
     * stored type. For example, with type 2 enabled and page 1 showing, the toggle is on but the
     * button reads use_effect. resetPagerToEffect is passed as true only from initView, to jump to
     * the saved effect.
     */
    private void refreshEffectState(boolean resetPagerToEffect) {
        boolean enabled = MusicPreferences.getInstance().isEffectEnable();
        int effectType = MusicPreferences.getInstance().getEffectType();
        // The page is moved before the comparison below, so the button state reflects the new
        // page.
        if (resetPagerToEffect) viewPager.setCurrentItem(effectType);
        soundEffectBox.setSelected(enabled);
        useEffectButton.setSelected(enabled && viewPager.getCurrentItem() == effectType);
        useEffectButton.setText(useEffectButton.isSelected() ? R.string.not_use_effect : R.string.use_effect);
    }

    private void enableEffect() {
        AudioCapture.setEnabled(true);
        MusicPreferences.getInstance().setEffectEnable(true);
        // Reads the flag left by the last requestRecordPermission call.
        if (applyEffectOnGrant) MusicPreferences.getInstance().setEffectType(viewPager.getCurrentItem());
        refreshEffectState(false);
    }

    private void requestRecordPermission(boolean applyEffectOnGrant) {
        this.applyEffectOnGrant = applyEffectOnGrant;
        // Request code 12307 ties this request to the granted, denied and activity-result
        // handlers, which all test for it.
        PermissionChecker.request(new PermissionRequest.Builder(this, 12307, RECORD_AUDIO_PERMISSION).setStyle(new PermissionHint(2)).build());
    }

    @Override
    public void onPermissionsGranted(int requestCode, List perms) {
        super.onPermissionsGranted(requestCode, perms);
        if (requestCode == 12307) {
            // The permission is checked again rather than trusting the callback. If it is still
            // missing, the grant is handled as a denial, which opens the settings dialog.
            if (PermissionChecker.hasPermissions(this, RECORD_AUDIO_PERMISSION)) {
                AudioCapture.setEnabled(true);
                enableEffect();
            } else {
                onPermissionsDenied(requestCode, perms);
            }
        }
    }

    @Override
    public void onPageSettled(int index, boolean checkOffset) {
        // Only a settle with checkOffset set refreshes state. The loop then lets only the album
        // art on the current page rotate and stops rotation on every other bound holder.
        if (checkOffset) {
            refreshEffectState(false);
            List<ItemHolder> holders = effectAdapter.getItemHolders();
            for (ItemHolder holder : holders) {
                EffectItemHolder effectItemHolder = (EffectItemHolder) holder;
                if (effectItemHolder.getPosition() == viewPager.getCurrentItem()) {
                    effectItemHolder.albumView.setRotateEnabled(true);
                } else {
                    effectItemHolder.albumView.setRotateEnabled(false);
                }
            }
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List perms) {
        super.onPermissionsDenied(requestCode, perms);
        if (requestCode == 12307) {
            // The settings dialog reuses 12307, so returning from system settings arrives in
            // onActivityResult below.
            new AppSettingsDialog.Builder(this).setDialogParams(new PermissionHint(2)).setRequestCode(12307).build().show();
        }

    }

    @Override
    public boolean applyThemeToView(ThemeColors theme, Object tag, View view) {
        if ("selectAll".equals(tag)) {
            // When the primary and accent colours are equal, the selected tint uses the text
            // colour instead of the accent.
            ColorStateList colorStateList = theme.getPrimaryColor() == theme.getAccentColor() ? ColorUtil2.createSelectedColorList(theme.getIconColor(), theme.getTextColor()) : ColorUtil2.createSelectedColorList(theme.getIconColor(), theme.getAccentColor());
            ImageViewCompat.setImageTintList((ImageView) view, colorStateList);
            return true;
        }
        if ("applyButton".equals(tag)) {
            int radius = DensityUtil.dp2px(this, 20.0F);
            int strokeWidth = DensityUtil.dp2px(this, 1.0F);
            // Selected state gets a filled rounded drawable in the accent colour. Unselected state
            // gets an accent outline on the background colour. The text is white (-1) when
            // selected and accent otherwise, so it contrasts with whichever background is shown.
            Drawable drawable = ColorUtil2.createSelectedDrawable(ColorUtil.createRoundDrawable(theme.getAccentColor(), 452984831, radius),
                    ColorUtil.createStrokeDrawable(radius, strokeWidth, theme.getAccentColor(), theme.getBackgroundColor()),
                    null);
            ViewUtil.setBackground(view, drawable);
            ((TextView) view).setTextColor(ColorUtil2.createSelectedColorList(-1, theme.getAccentColor()));
            return true;
        }
        return super.applyThemeToView(theme, tag, view);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles the return from system settings. If the permission was granted, the effect is
        // enabled. Otherwise capture is turned off, and the stored preferences are left unchanged.
        if (requestCode == 12307) {
            if (PermissionChecker.hasPermissions(this, RECORD_AUDIO_PERMISSION)) {
                AudioCapture.setEnabled(true);
                enableEffect();
            } else {
                AudioCapture.setEnabled(false);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The toolbar toggle needs the permission only when switching on. Switching off always
        // writes straight to preferences.
        if (v == soundEffectBox) {
            boolean enabled = MusicPreferences.getInstance().isEffectEnable();
            if (!enabled && !PermissionChecker.hasPermissions(this, RECORD_AUDIO_PERMISSION)) {
                requestRecordPermission(false);
            } else {
                MusicPreferences.getInstance().setEffectEnable(!enabled);
                refreshEffectState(false);
            }
            return;
        }

        // Apply button. On the stored effect's page it toggles enabled. On any other page it
        // enables the effect and makes that page the effect type. For example, with type 0 enabled
        // and page 3 showing, a tap stores type 3 and the effect stays enabled.
        if (viewPager.getCurrentItem() == MusicPreferences.getInstance().getEffectType()) {
            if (MusicPreferences.getInstance().isEffectEnable()) {
                MusicPreferences.getInstance().setEffectEnable(false);
                refreshEffectState(false);
            } else {
                if (!PermissionChecker.hasPermissions(this, RECORD_AUDIO_PERMISSION)) {
                    requestRecordPermission(true);
                } else {
                    MusicPreferences.getInstance().setEffectEnable(true);
                    refreshEffectState(false);
                }
            }
        } else {
            if (!PermissionChecker.hasPermissions(this, RECORD_AUDIO_PERMISSION)) {
                requestRecordPermission(true);
            } else {
                MusicPreferences.getInstance().setEffectEnable(true);
                MusicPreferences.getInstance().setEffectType(viewPager.getCurrentItem());
                refreshEffectState(false);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The listener is registered only between onResume and onPause, so frames never arrive
        // while the activity is in the background.
        WaveformSource.getInstance().removeListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        WaveformSource.getInstance().addListener(this);
    }

    @Override
    protected void initView(View contentView, Bundle savedInstanceState) {
        StatusBarUtil.applyStatusBarHeight(contentView.findViewById(R.id.status_bar_space));

        Toolbar toolbar = contentView.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // The on/off header is added to the toolbar at match_parent (-1) in both directions.
        View onOffView = getLayoutInflater().inflate(R.layout.layout_on_off, null);
        toolbar.addView(onOffView, new Toolbar.LayoutParams(-1, -1));

        ((TextView) onOffView.findViewById(com.google.android.material.R.id.title)).setText(getString(R.string.equalizer_sound_effect));
        this.soundEffectBox = onOffView.findViewById(R.id.sound_effect_box);
        this.soundEffectBox.setOnClickListener(this);
        this.useEffectButton = contentView.findViewById(R.id.use_effect);
        this.useEffectButton.setOnClickListener(this);

        this.effectAdapter = new EffectPagerAdapter(getLayoutInflater());
        this.effectAdapter.setEffects(EffectList.createEffectList());

        this.viewPager = contentView.findViewById(R.id.viewpager);
        this.viewPager.addOnPageChangeListener(this);
        // Keeps up to two pages on each side alive. The holder loops in onPageSettled and
        // onWaveform walk every bound holder, not just the visible one.
        viewPager.setOffscreenPageLimit(2);
        this.viewPager.setPageTransformer(false, new EffectPageTransformer());
        this.viewPager.setAdapter(this.effectAdapter);
        // Touches on the pager's parent are forwarded to the pager.
        contentView.findViewById(R.id.viewpager_parent).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return viewPager != null && viewPager.onTouchEvent(motionEvent);
            }
        });

        // Runs after the adapter is set, so setCurrentItem has pages to move to.
        this.refreshEffectState(true);
        // Capture starts enabled only if the permission is already held.
        AudioCapture.setEnabled(PermissionChecker.hasPermissions(this, RECORD_AUDIO_PERMISSION));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_jyeffect;
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onWaveform(byte[] waveform) {
        // Only the holder at the current item is marked playing and receives the frame. All other
        // pages are set to not playing.
        List<ItemHolder> holders = effectAdapter.getItemHolders();
        for (ItemHolder holder : holders) {
            EffectItemHolder effectItemHolder = (EffectItemHolder) holder;
            if (effectItemHolder.getPosition() == viewPager.getCurrentItem()) {
                effectItemHolder.effectView.setPlayState(true);
                effectItemHolder.effectView.pushFrame(waveform);
            } else {
                effectItemHolder.effectView.setPlayState(false);
            }
        }
    }

    /**
     * Keeps its own copy of the effect list. The Bounds fields are used as follows: left is the
     * title, top is the album image, right is the background image and bottom is a colour
     * resource.
     */
    private class EffectPagerAdapter extends RecyclePagerAdapter {
        LayoutInflater layoutInflater;
        private List<Bounds> effects = new ArrayList<Bounds>();

        public EffectPagerAdapter(LayoutInflater inflater) {
            layoutInflater = inflater;
        }

        @Override
        public int getItemCount() {
            return effects.size();
        }

        @Override
        public boolean hasChanged(ItemHolder holder) {
            EffectItemHolder effectItemHolder = (EffectItemHolder) holder;
            // A holder is rebound when the effect stored in it no longer equals the list entry at
            // its position.
            return !this.effects.get(holder.getPosition()).equals(effectItemHolder.effect);
        }

        @Override
        public void bindItem(ItemHolder holder) {
            ((EffectItemHolder) holder).bindEffect(this.effects.get(holder.getPosition()));
        }

        @Override
        public ItemHolder createItemHolder(int viewType) {
            return new EffectItemHolder(layoutInflater.inflate(R.layout.activity_jyeffect_item, null));
        }

        /**
         * Replaces the contents rather than the list reference, then notifies the pager to rebind.
         */
        public void setEffects(List<Bounds> effects) {
            this.effects.clear();
            this.effects.addAll(effects);
            notifyDataSetChanged();
        }
    }

    private class EffectItemHolder extends ItemHolder {
        TextView titleView;
        ImageView backgroundView;
        Bounds effect;
        EffectView effectView;
        JYRotationalImageView albumView;

        public EffectItemHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(com.google.android.material.R.id.title);
            backgroundView = itemView.findViewById(R.id.effect_bg);
            effectView = itemView.findViewById(R.id.effectView);
            albumView = itemView.findViewById(R.id.album);
            SquareFrameLayout squareFrameLayout = itemView.findViewById(R.id.square_layout);
            squareFrameLayout.setSquare(new SquareMeasure(0.68f));
        }

        /**
         * Records the effect so hasChanged can compare it later.
         */
        public void bindEffect(Bounds effect) {
            this.effect = effect;
            MusicImageLoader.loadRounded(backgroundView, effect.right, DensityUtil.dp2px(JYEffectActivity.this, 8.0F));
            MusicImageLoader.loadCircle(albumView, effect.top);
            // Set at bind time as well, because a rebind can happen after onPageSettled has
            // already set rotation.
            this.albumView.setRotateEnabled(getPosition() == viewPager.getCurrentItem());
            titleView.setText(effect.left);
            // The drawable is chosen by page position, not by the Bounds value.
            effectView.setEffectDrawable(getPosition());
            effectView.setColor(getResources().getColor(effect.bottom));
        }
    }

    /**
     * Sizes the square area to a fraction of the smaller available side.
     */
    private static final class SquareMeasure implements Measurer {
        private final float ratio;

        public SquareMeasure(float ratio) {
            this.ratio = ratio;
        }

        @Override
        public int[] measure(int availableWidth, int availableHeight) {
            // For example, with 1000×800 available and ratio 0.68, min(1000, 800) × 0.68 = 544,
            // which gives an exact 544×544 measure.
            int realSize = (int) (Math.min(availableWidth, availableHeight) * ratio);
            return new int[]{
                    View.MeasureSpec.makeMeasureSpec(realSize, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(realSize, View.MeasureSpec.EXACTLY)
            };
        }
    }
}
