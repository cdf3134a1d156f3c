/*
 * Full-screen visualizer that draws captured waveform frames on an OpenGL view while the screen is
 * in the foreground. initView restores the saved visualizer type and wires both tap targets.
 * onResume resumes and resets the view, enables capture under this activity's key and registers
 * for callbacks; onPause undoes these steps in reverse order. Tapping the view cycles and saves
 * its type, and the shared visualizer manager is released on destroy.
 */
package com.prisario.music.activity;

import app.core.AudioController;
import app.settings2.MusicPreferences;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.model.glvisualizer.OpenGLVisualizer;
import com.prisario.music.model.glvisualizer.VisualizerManager;
import com.lb.library.AndroidUtil;

import theme.ThemeColors;

import mp3player.theme.music.player.R;

import util.ActivityThemeHelper;

import audio.AudioCapture;

public class ActivityVisualizerFull extends BaseActivity implements View.OnClickListener, AudioCapture.AudioListener {

    public OpenGLVisualizer visualizer;

    /**
     * Opens the screen with a scale-in enter animation; finish plays the matching scale-out exit.
     */
    public static void start(Activity activity) {
        AndroidUtil.start(activity, ActivityVisualizerFull.class);
        activity.overridePendingTransition(R.anim.b_menu_scale_in, 0);
    }

    @Override
    public void onThemeChanged(ThemeColors theme) {

    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.b_menu_scale_out);
    }

    @Override
    public void onClick(View v) {
        // Tapping the surrounding container closes the screen. Tapping the visualizer cycles its
        // type and stores the new type, so initView restores it on the next launch.
        if (v.getId() == R.id.glvisualizer_full) {
            finish();
        } else if (v.getId() == R.id.glvisualizer) {
            visualizer.toggle();
            MusicPreferences.getInstance().setGlVisualizer(visualizer.getType());
        }
    }

    @Override
    public void onDestroy() {
        VisualizerManager.getInstance().release();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The listener is removed before capture is disabled, so no waveform arrives for a paused
        // view. The key string must match the one used in onResume.
        AudioCapture.removeListener(this);
        AudioCapture.setEnabled("ActivityVisualizerFull", false);
        visualizer.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The view is resumed and reset before capture starts, so the first frame is drawn on a
        // fresh state.
        visualizer.onResume();
        visualizer.reset();
        AudioCapture.setEnabled("ActivityVisualizerFull", true);
        AudioCapture.addListener(this);
    }

    @Override
    public void onStateChanged(boolean state) {
    }

    /**
     * FFT frames are ignored; this screen draws from waveform data only.
     */
    @Override
    public void onFftData(byte[] data) {

    }

    @Override
    public void onWaveData(byte[] data) {
        // Each frame is passed along with whether playback is currently running.
        visualizer.processFrame(AudioController.getInstance().isPlaying(), data);
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        ActivityThemeHelper.applyFullScreen(this);
        visualizer = rootView.findViewById(R.id.glvisualizer);
        visualizer.setType(MusicPreferences.getInstance().getGlVisualizer());
        visualizer.setOnClickListener(this);
        findViewById(R.id.glvisualizer_full).setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_visualizer_full;
    }
}
