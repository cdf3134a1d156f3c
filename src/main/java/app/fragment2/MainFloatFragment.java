/*
 * Player screen in a floating layout, with an edge-lighting frame drawn around it. initViews sizes
 * the layout by orientation and sets the frame's geometry through EdgeLightingManager converters.
 * The fragment registers as a listener in onResume and unregisters in onDestroyView, applying
 * speed and colour changes live. The frame is visible only while the lighting preference is on and
 * audio is playing.
 */
package app.fragment2;

import app.core.AudioController;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.EdgeLightingView;

import mp3player.theme.music.player.R;

import app.util.ScreenUtil;

import app.settings2.LandscapeLayout;
import app.settings2.MusicPreferences;

import jalnetor.EdgeLightingListener;
import jalnetor.EdgeLightingManager;

public class MainFloatFragment extends PlayerFragment implements EdgeLightingListener {
    private EdgeLightingView edgeLighting;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_main_float;
    }

    @Override
    protected void initViews(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        super.initViews(view, inflater, savedInstanceState);
        // Landscape uses sizeLandscapeRoot; portrait uses the ratio-based variant.
        View float_layout = view.findViewById(R.id.float_layout);
        if (ScreenUtil.isLandscape(activity)) {
            LandscapeLayout.sizeLandscapeRoot(activity, float_layout);
        } else {
            LandscapeLayout.sizeLandscapeRootWithRatios(activity, float_layout);
        }
        edgeLighting = view.findViewById(R.id.float_lighting);
        // Each raw value passes through the manager's converter before being set. All four corner
        // radii start from the same input, 28.
        edgeLighting.setEdgeWidth(EdgeLightingManager.getInstance().toEdgeWidth(38));
        edgeLighting.setInTopRadii(EdgeLightingManager.getInstance().toInTopRadii(28));
        edgeLighting.setInDownRadii(EdgeLightingManager.getInstance().toInDownRadii(28));
        edgeLighting.setOutTopRadii(EdgeLightingManager.getInstance().toOutTopRadii(28));
        edgeLighting.setOutDownRadii(EdgeLightingManager.getInstance().toOutDownRadii(28));
        edgeLighting.setIsDrawMask(false);
    }

    /**
     * initWindow runs on the host before super.onCreate, so the host must be a BaseActivity or the
     * cast throws.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        ((BaseActivity) activity).initWindow();
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EdgeLightingManager.getInstance().removeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Visibility is recomputed from the current preference and playback state each time the
        // fragment resumes.
        EdgeLightingManager.getInstance().addListener(this);
        updateEdgeVisibility(MusicPreferences.getInstance().isLightingEnable(), AudioController.getInstance().isPlaying());
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
        // The visibility flag is combined with the playing state, so the frame also hides whenever
        // the fragment is not visible.
        updateEdgeVisibility(MusicPreferences.getInstance().isLightingEnable(), visible && AudioController.getInstance().isPlaying());
    }

    /**
     * edgeLighting is null until initViews runs, so early callbacks are ignored.
     */
    private void updateEdgeVisibility(boolean enable, boolean playing) {
        if (edgeLighting != null) {
            edgeLighting.setVisibility(enable && playing ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onRefresh() {
    }

    /**
     * Geometry callbacks are ignored, so the frame keeps the radii and width set in initViews.
     */
    @Override
    public void onInTopRadiiChanged(int radius) {
    }

    @Override
    public void onOutTopRadiiChanged(int radius) {
    }

    @Override
    public void onInDownRadiiChanged(int radius) {
    }

    @Override
    public void onOutDownRadiiChanged(int radius) {
    }

    @Override
    public void onEdgeWidthChanged(int width) {
    }

    @Override
    public void onAnimationSpeedChanged(int speed) {
        if (edgeLighting != null) {
            edgeLighting.setAnimationSpeed(speed);
        }
    }

    @Override
    public void onGradientColorsChanged(int[] colors) {
        if (edgeLighting != null) {
            edgeLighting.setGradientColor(colors);
        }
    }

    @Override
    public void onLightingEnabledChanged(boolean enable) {
        // Uses the new enable flag with the live playing state, not the fragment's visibility.
        updateEdgeVisibility(enable, AudioController.getInstance().isPlaying());
    }
}
