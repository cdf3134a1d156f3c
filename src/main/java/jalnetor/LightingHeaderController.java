/*
 * Builds the edge-lighting settings header: a checkbox that turns the overlay on and off, plus six
 * rows, each with an icon, a title, a value label and a SeekBar. Each SeekBar change is saved to
 * MusicPreferences as raw progress, then converted through EdgeLightingManager (speed is scaled
 * locally). The result is pushed both to FloatLightingWindow and to the manager's listeners.
 * Turning the checkbox on needs the overlay permission; without it a dialog is shown and the box
 * is reset. refreshPermissionState later re-syncs the box, preference and window with the actual
 * permission.
 */
package jalnetor;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.graphics.drawable.DrawableCompat;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.SeekBar;

import java.util.ArrayList;
import java.util.List;

import theme.ThemeColors;
import theme.ThemeListener;
import app.theme.ThemeManager;

import mp3player.theme.music.player.R;

import util.ColorUtil2;
import util.DensityUtil;
import util.MainThreadExecutor;

import app.settings2.MusicPreferences;
import app.settings2.OverlayPermission;

import dialog.AppDialog;

public class LightingHeaderController implements CompoundButton.OnCheckedChangeListener {
    /**
     * Row order fixes the meaning of each index: 0 in-top radii, 1 in-down radii, 2 out-top radii,
     * 3 out-down radii, 4 edge width, 5 animation speed. The constructor, LightingSeekBarListener
     * and resetSeekBars all switch on these indices.
     */
    private static final int[] HEADER_IDS = {R.id.lighting_header_01, R.id.lighting_header_02, R.id.lighting_header_03, R.id.lighting_header_04, R.id.lighting_header_05, R.id.lighting_header_06};
    /**
     * Icons in the same order as HEADER_IDS, so index i pairs each row with its icon.
     */
    private static final int[] HEADER_ICONS = {R.drawable.vector_radii_in_top, R.drawable.vector_radii_in_down, R.drawable.vector_radii_out_top, R.drawable.vector_radii_out_down, R.drawable.vector_radii_width, R.drawable.vector_radii_speed};
    private BaseActivity activity;
    private AppCompatCheckBox checkBox;
    private OnLightingToggleListener listener;
    private View rootView;
    /**
     * Both lists are filled in HEADER_IDS order, so index i in either list matches row i and the
     * index held by that row's LightingSeekBarListener.
     */
    private List seekBars = new ArrayList();
    private List sizeLabels = new ArrayList();
    public interface OnLightingToggleListener {
        void onEnabledChanged(boolean enabled);
    }

    public LightingHeaderController(BaseActivity activity) {
        this.activity = activity;
        LayoutInflater inflater = activity.getLayoutInflater();
        // The throwaway parent only supplies layout parameters during inflation. attachToRoot is
        // false, so the header stays detached until the caller adds getView() somewhere.
        FrameLayout dummy = new FrameLayout(activity);
        this.rootView = inflater.inflate(R.layout.layout_lighting_header, dummy, false);
        this.checkBox = this.rootView.findViewById(R.id.header_checkbox);
        // The saved state is set before this controller becomes the listener, so the initial
        // setChecked does not trigger the permission check.
        this.checkBox.setChecked(MusicPreferences.getInstance().isAllowedApps());
        this.checkBox.setOnCheckedChangeListener(this);
        this.seekBars.clear();
        this.sizeLabels.clear();
        int i = 0;
        while (i < HEADER_IDS.length) {
            View itemView = this.rootView.findViewById(HEADER_IDS[i]);
            ((ImageView) itemView.findViewById(R.id.header_item_icon)).setImageResource(HEADER_ICONS[i]);
            TextView header_title = itemView.findViewById(R.id.header_item_name);


            // Rows 0 to 3 share the radian title; rows 4 and 5 get the width and speed titles.
            if(i==4){
                header_title.setText(R.string.edge_width);
            }else if(i==5){
                header_title.setText(R.string.edge_speed);
            }else {
                header_title.setText(R.string.edge_radian);
            }

            this.sizeLabels.add((TextView) itemView.findViewById(R.id.header_item_size));
            SeekBar seekBar = itemView.findViewById(R.id.header_item_seekBar);
            // The listener is attached before the saved progress is set. If the SeekBar reports
            // programmatic changes, the saved values are therefore also pushed to the window and
            // manager at construction.
            seekBar.setOnSeekBarChangeListener(new LightingSeekBarListener(i));
            if (i == 0) {
                seekBar.setProgress(MusicPreferences.getInstance().getInTopRadii());
            }else if(i==1){
                seekBar.setProgress(MusicPreferences.getInstance().getInDownRadii());
            }else if(i==2){
                seekBar.setProgress(MusicPreferences.getInstance().getOutTopRadii());
            }else if(i==3){
                seekBar.setProgress(MusicPreferences.getInstance().getOutDownRadii());
            }else if(i==4){
                seekBar.setProgress(MusicPreferences.getInstance().getEdgeWidth());
            }else{
                seekBar.setProgress(MusicPreferences.getInstance().getAnimationSpeed());
            }
            this.seekBars.add(seekBar);
            i++;
        }
        // Handles views tagged "lightingSeekBar": each such SeekBar gets a progress drawable and
        // thumb built from the theme's primary colour and a normal colour chosen by
        // isLightTheme().
        ThemeManager.getInstance().applyThemeTags(this.rootView, new ThemeListener() {
            @Override
            public boolean applyTheme(ThemeColors colors, Object tag, View view) {
                if ("lightingSeekBar".equals(tag)) {
                    if (view instanceof SeekBar) {
                        int primaryColor = colors.getPrimaryColor();
                        int stateListIconNormalColor = colors.isLightTheme() ? -3223858 : -4737097;
                        int corners = DensityUtil.dp2px(view.getContext(), 4.0F);
                        SeekBar seekBar = (SeekBar) view;
                        // The first argument is a fixed colour for the background layer; the
                        // corners are 4dp converted to pixels.
                        seekBar.setProgressDrawable(LightingHeaderController.this.createProgressDrawable(1291845632, primaryColor, stateListIconNormalColor, corners));
                        seekBar.setThumb(LightingHeaderController.this.createThumbDrawable(primaryColor, stateListIconNormalColor));
                    }
                    // The tag counts as handled even when the view is not a SeekBar; other tags
                    // return false.
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Returns a two-layer drawable. Layer 0 is a rounded solid in cornerColor. Layer 1 is a
     * StateListDrawable showing stateListIconSelectIcon for the pressed state set and
     * stateListIconNormalColor for the checked state set. Both layers get ids through setId.
     */
    private Drawable createProgressDrawable(int cornerColor, int stateListIconSelectIcon, int stateListIconNormalColor, int corners) {
        GradientDrawable progress = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{cornerColor, cornerColor});
        progress.setCornerRadius((float) corners);
        GradientDrawable secondaryProgress = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{stateListIconSelectIcon, stateListIconSelectIcon});
        secondaryProgress.setCornerRadius((float) corners);
        GradientDrawable fill = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{stateListIconNormalColor, stateListIconNormalColor});
        fill.setCornerRadius((float) corners);
        StateListDrawable progressDrawable = new StateListDrawable();
        progressDrawable.addState(ColorUtil2.STATE_PRESSED, secondaryProgress);
        progressDrawable.addState(ColorUtil2.CHECKED_STATE, fill);
        LayerDrawable sliderDrawable = new LayerDrawable(new Drawable[]{progress, progressDrawable});
        sliderDrawable.setId(0, 16908288);
        sliderDrawable.setId(1, 16908301);
        return sliderDrawable;
    }

    /**
     * Wraps the thumb_circle drawable and tints it through ColorUtil2.createColorStateList, with
     * the primary colour twice and the normal colour once.
     */
    private Drawable createThumbDrawable(int primaryColor, int normalColor) {
        Drawable sliderThumb = DrawableCompat.wrap(this.activity.getResources().getDrawable(R.drawable.thumb_circle));
        DrawableCompat.setTintList(sliderThumb, ColorUtil2.createColorStateList(primaryColor, primaryColor, normalColor));
        return sliderThumb;
    }

    /**
     * Detaches the change listener around setChecked, so a programmatic change neither opens the
     * permission dialog nor writes preferences. Does nothing if the checkbox is null.
     */
    private void setCheckedSilently(boolean checked) {
        if (this.checkBox != null) {
            this.checkBox.setOnCheckedChangeListener(null);
            this.checkBox.setChecked(checked);
            this.checkBox.setOnCheckedChangeListener(this);
        }
    }

    public View getView() {
        return this.rootView;
    }

    /**
     * If a permission request was flagged, the flag is cleared and a result check is scheduled 500
     * ms later. Independently, an immediate check turns everything off if the permission is
     * missing.
     */
    public void refreshPermissionState() {
        if (OverlayPermission.isRequested()) {

            OverlayPermission.setRequested(false);
            // If the permission was granted, it saves allowed, enables the window and ticks the
            // box silently. Otherwise it only unticks the box; the immediate check below handles
            // the preference and window when the permission is missing at that moment.
            MainThreadExecutor.getInstance().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (OverlayPermission.canDrawOverlays(LightingHeaderController.this.activity)) {
                        MusicPreferences.getInstance().setAllowedApps(true);
                        FloatLightingWindow.getInstance().setLightingEnabled(true);
                        LightingHeaderController.this.setCheckedSilently(true);
                        return;
                    }
                    LightingHeaderController.this.setCheckedSilently(false);
                }
            }, 500);
        }
        // Runs on every call, whether or not a request was flagged, and keeps the preference,
        // window and box off while the permission is absent.
        if (!OverlayPermission.canDrawOverlays(this.activity)) {
            MusicPreferences.getInstance().setAllowedApps(false);
            FloatLightingWindow.getInstance().setLightingEnabled(false);
            setCheckedSilently(false);
        }

    }

    /**
     * Restores 64 on the four radius bars, 46 on width and 36 on speed. Whether these values are
     * saved depends on the SeekBar passing programmatic progress to its listener.
     */
    public void resetSeekBars() {
        for (int i = 0; i < this.seekBars.size(); i++) {
            SeekBar seekBar = (SeekBar) this.seekBars.get(i);
            if (i == 4) {
                seekBar.setProgress(46);
            }else if(i == 5) {
                seekBar.setProgress(36);
            }else{
                seekBar.setProgress(64);
            }
        }
    }

    /**
     * Covers the checkbox and all six seek bars; progress values are left as they are.
     */
    public void setControlsEnabled(boolean enabled) {
        this.checkBox.setEnabled(enabled);
        for (SeekBar seekBar : (List<SeekBar>) seekBars) {
            seekBar.setEnabled(enabled);
        }
    }

    public void setOnToggleListener(OnLightingToggleListener listener) {
        this.listener = listener;
    }

    /**
     * Turning on without overlay permission shows the permission dialog and returns without
     * saving, so the preference and window keep their previous state. Turning off needs no
     * permission. Every other case saves the choice and forwards it to the window.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked && !OverlayPermission.canDrawOverlays(this.activity)) {
            // Both the button handler and the dismiss handler untick the box silently, so closing
            // the dialog either way leaves it unchecked.
            OverlayPermission.showPermissionDialog(this.activity, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    AppDialog.dismiss();
                    LightingHeaderController.this.setCheckedSilently(false);
                }
            }, new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    LightingHeaderController.this.setCheckedSilently(false);
                }
            });
            return;
        }
        MusicPreferences.getInstance().setAllowedApps(isChecked);
        FloatLightingWindow.getInstance().setLightingEnabled(isChecked);
    }



    /**
     * Bound to one row index; sends that row's progress to the saved preference, the overlay
     * window and the manager's listeners.
     */
    private class LightingSeekBarListener implements SeekBar.SeekBarListener {
        private int index;

        public LightingSeekBarListener(int index) {
            this.index = index;
        }

        /**
         * Tells the toggle listener onEnabledChanged(false) when a drag starts;
         * onStopTrackingTouch sends true when it ends.
         */
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            if (LightingHeaderController.this.listener != null) {
                LightingHeaderController.this.listener.onEnabledChanged(false);
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (LightingHeaderController.this.listener != null) {
                LightingHeaderController.this.listener.onEnabledChanged(true);
            }
        }

        /**
         * Raw progress goes to MusicPreferences, and the converted value goes to
         * FloatLightingWindow directly and to listeners through EdgeLightingManager. Labels use
         * integer arithmetic on seekBar.getMax(): with a max of 100, progress 64 on a radius row
         * shows 3840 / 100 = 38.
         */
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            if (this.index == 0) {
                MusicPreferences.getInstance().setInTopRadii(progress);
                int radii = EdgeLightingManager.getInstance().toInTopRadii(progress);
                FloatLightingWindow.getInstance().setInTopRadii(radii);
                EdgeLightingManager.getInstance().setInTopRadii(radii);
                ((TextView) LightingHeaderController.this.sizeLabels.get(this.index)).setText(String.valueOf((progress * 60) / seekBar.getMax()));

            }else if(this.index == 1){
                MusicPreferences.getInstance().setInDownRadii(progress);
                int radii = EdgeLightingManager.getInstance().toInDownRadii(progress);
                FloatLightingWindow.getInstance().setInDownRadii(radii);
                EdgeLightingManager.getInstance().setInDownRadii(radii);
                ((TextView) LightingHeaderController.this.sizeLabels.get(this.index)).setText(String.valueOf((progress * 60) / seekBar.getMax()));

            }else if(this.index == 2){
                MusicPreferences.getInstance().setOutTopRadii(progress);
                int radii = EdgeLightingManager.getInstance().toOutTopRadii(progress);
                FloatLightingWindow.getInstance().setOutTopRadii(radii);
                EdgeLightingManager.getInstance().setOutTopRadii(radii);
                ((TextView) LightingHeaderController.this.sizeLabels.get(this.index)).setText(String.valueOf((progress * 60) / seekBar.getMax()));

            }else if(this.index == 3){
                MusicPreferences.getInstance().setOutDownRadii(progress);
                int radii = EdgeLightingManager.getInstance().toOutDownRadii(progress);
                FloatLightingWindow.getInstance().setOutDownRadii(radii);
                EdgeLightingManager.getInstance().setOutDownRadii(radii);
                ((TextView) LightingHeaderController.this.sizeLabels.get(this.index)).setText(String.valueOf((progress * 60) / seekBar.getMax()));

            } else if (this.index == 4) {
                // The width label starts at 1: with a max of 100 it runs 1 to 11, and progress 46
                // shows 460 / 100 + 1 = 5.
                MusicPreferences.getInstance().setEdgeWidth(progress);
                int radii = EdgeLightingManager.getInstance().toEdgeWidth(progress);
                FloatLightingWindow.getInstance().setEdgeWidth(radii);
                EdgeLightingManager.getInstance().setEdgeWidth(radii);
                ((TextView) LightingHeaderController.this.sizeLabels.get(this.index)).setText(String.valueOf((progress * 10) / seekBar.getMax()+1));

            } else if (this.index == 5) {
                MusicPreferences.getInstance().setAnimationSpeed(progress);
                // Speed is scaled here, not by EdgeLightingManager. With a max of 100, progress 36
                // gives 540 / 100 = 5, and that same number goes to the window, the listeners and
                // the label.
                int speed = (progress * 15) / seekBar.getMax();
                FloatLightingWindow.getInstance().setAnimationSpeed(speed);
                EdgeLightingManager.getInstance().setAnimationSpeed(speed);
                ((TextView) LightingHeaderController.this.sizeLabels.get(this.index)).setText(String.valueOf(speed));
            }
        }
    }
}
