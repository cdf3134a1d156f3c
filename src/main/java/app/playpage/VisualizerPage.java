/*
 * Hosts an OpenGL visualizer in the pager page and forwards audio frames to it only while not
 * paused. The paused flag is set by onPause, by hiding the page and by release, and cleared by
 * onResume and by showing it. After release the visualizer field is null, and the null checks in
 * the lifecycle, visibility and frame methods skip it. Tapping the visualizer cycles its type and
 * saves it. The full-screen button opens the full visualizer activity.
 */
package app.playpage;

import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.prisario.music.activity.ActivityVisualizerFull;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.model.glvisualizer.OpenGLVisualizer;
import com.prisario.music.model.glvisualizer.VisualizerManager;
import com.prisario.music.view.viewpager.LoopViewPager;

import mp3player.theme.music.player.R;

import util.Logger;

import app.settings2.MusicPreferences;

import app.core.AudioController;

public class VisualizerPage extends BasePage implements View.OnClickListener {
    private BaseActivity activity3;
    private boolean paused = false;

    public FrameLayout visualizerLayout;
    public OpenGLVisualizer visualizer;

    public VisualizerPage(BaseActivity activity, LoopViewPager parent) {
        super(activity, parent, R.layout.layout_play_page_visualizer);
        activity3 = activity;
        visualizerLayout = rootView.findViewById(R.id.play_visualizer_layout);
        visualizer = new OpenGLVisualizer(activity);
        visualizer.setId(R.id.visualizer_full);
        visualizer.setOnClickListener(this);
        if (visualizer != null) {
            // Index 0 places the GL view beneath the layout's existing children.
            visualizerLayout.addView(visualizer, 0);
        }
        rootView.findViewById(R.id.glvisualizer_full).setOnClickListener(this);
    }

    public void onPause() {
        if (visualizer != null) {
            visualizer.onPause();
            paused = true;
        }
    }

    /**
     * The type is reread from preferences on each resume, so a type saved while paused takes
     * effect here.
     */
    public void onResume() {
        if (visualizer != null) {
            visualizer.onResume();
            visualizer.setType(MusicPreferences.getInstance().getGlVisualizer());
            paused = false;
        }
    }

    public void release() {
        if (visualizer != null) {
            visualizerLayout.removeView(visualizer);
            if (visualizer != null) {
                VisualizerManager.getInstance().release();
                visualizer = null;
                paused = true;
                if (Logger.enabled)
                    Log.e("kestrel", "ActivityVisualizer 删除 OpenGLVisualizer");
            }
        }
    }

    /**
     * The foreground overlay changes at once, while the GL pause or resume is posted to the
     * visualizer's queue. The runnable checks for null again because release may run before it
     * does.
     */
    public void setVisualizerVisible(final boolean visible) {
        if (visualizerLayout != null) {
            visualizerLayout.setForeground(visible ? null : new ColorDrawable(-16777216));
        }
        if (visualizer != null) visualizer.post(
                new Runnable() {
                    public void run() {
                        if (visualizer == null) return;
                        if (visible) {
                            visualizer.onResume();
                            paused = false;
                        } else {
                            visualizer.onPause();
                            paused = true;
                        }
                    }
                });
    }

    /**
     * Frames are dropped while paused or after release. The playing state is read on each call and
     * passed along with the data.
     */
    public void pushFrame(byte[] data) {
        if (visualizer != null && !paused) {
            visualizer.processFrame(AudioController.getInstance().isPlaying(), data);
        }
    }

    public void onClick(View v) {
        if (v.getId() == R.id.visualizer_full) {
            visualizer.toggle();
            MusicPreferences.getInstance().setGlVisualizer(visualizer.getType());
        } else if (v.getId() == R.id.glvisualizer_full) {
            ActivityVisualizerFull.start(activity3);
        }
    }
}
