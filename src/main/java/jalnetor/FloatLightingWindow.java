/*
 * Shows the edge-lighting effect in a full-screen overlay window that holds an EdgeLightingView.
 * The window is attached only while four flags all hold: defaultPosition, lightingEnabled,
 * edgeEnabled and showOnMusic. Each flag setter stores its value and calls refreshVisibility,
 * which attaches the view through addWindow or detaches it through removeWindow. addWindow builds
 * the layout parameters and inflates the view once, then re-adds that same view on later
 * attachments. The styling setters reach the EdgeLightingView only after it has been inflated;
 * values sent earlier are dropped.
 */
package jalnetor;

import app.core.AudioController;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;

import com.prisario.music.entity.Music;
import com.prisario.music.view.EdgeLightingView;

import mp3player.theme.music.player.R;

import util.AppContext;
import app.util.DeviceUtil;
import util.Logger;
import util.ResourceUtil;
import app.util.ScreenUtil;

import app.settings2.MusicPreferences;

import app.floating.FloatWindowCallback;
import app.floating.FloatWindowEvent;

public class FloatLightingWindow implements FloatWindowCallback {
    private static FloatLightingWindow instance;

    private WindowManager.LayoutParams layoutParams;
    private EdgeLightingView lightingView;
    /**
     * Starts from MusicPreferences.isAllowedApps(); the settings header changes it through
     * setLightingEnabled.
     */
    private boolean lightingEnabled;
    private WindowManager windowManager;
    /**
     * True only if AppContext reports a started count of zero when the singleton is built; after
     * that it changes only through setDefaultPosition.
     */
    private boolean defaultPosition = AppContext.getInstance().getStartedCount() == 0;
    private boolean edgeEnabled;
    private View floatView;
    private boolean showOnMusic;

    /**
     * The first call creates the layout parameters, floatView and lightingView; later calls reuse
     * them and only attach the view if it has no parent.
     */
    private void addWindow(Context context) {
        if (this.floatView == null) {
            this.windowManager = (WindowManager) context.getSystemService("window");
            this.layoutParams = new WindowManager.LayoutParams();
            // 2038 = TYPE_APPLICATION_OVERLAY, 2003 = TYPE_SYSTEM_ALERT
            if (DeviceUtil.isAboveAndroidO()) {
                this.layoutParams.type = 2038;
            } else {
                this.layoutParams.type = 2003;
            }
            WindowManager.LayoutParams layoutParams = this.layoutParams;
            layoutParams.flags |= 0x9000218;
            if (Build.VERSION.SDK_INT > 30) {
                // On SDK levels above 30 the whole window is drawn at 70% opacity.
                layoutParams.alpha = 0.7f;
            }
            layoutParams.format = 1;
            layoutParams = this.layoutParams;
            // The horizontal side depends on ResourceUtil.isRtl(context) and is always combined
            // with the same vertical gravity.
            layoutParams.gravity = (ResourceUtil.isRtl(context) ? 5 : 3) | 48;
            WindowManager.LayoutParams layoutParams2 = this.layoutParams;
            layoutParams2.x = 0;
            layoutParams2.y = 0;
            if (Build.VERSION.SDK_INT >= 28) {
                // Lets the window extend into display cutout areas on the short screen edges.
                layoutParams2.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            }
            this.floatView = LayoutInflater.from(context).inflate(R.layout.layout_float_lighting, null);
            this.lightingView = this.floatView.findViewById(R.id.lighting);
            this.lightingView.setIsDrawMask(true);
        }
        // The size is measured again on every attach, so a display size change between detach and
        // attach is picked up.
        if (!isWindowAttached()) {
            try {
                Point size = getScreenSize(context);
                layoutParams.width = size.x;
                layoutParams.height = size.y;
                this.windowManager.addView(this.floatView, layoutParams);
                if (Logger.enabled) {
                    Log.e("lighting", "Add float window");
                }
            } catch (Exception e) {
                if (Logger.enabled) {
                    Log.e("lighting", e.getMessage());
                }
            }
        }
    }

    /**
     * Prefers the default display's real size. It falls back to ScreenUtil's width and height if
     * the window manager or display is missing, or if either side comes back as zero or less.
     */
    private Point getScreenSize(Context context) {
        Point point = new Point();
        WindowManager windowManager = this.windowManager;
        if (!(windowManager == null || windowManager.getDefaultDisplay() == null)) {
            this.windowManager.getDefaultDisplay().getRealSize(point);
        }
        if (point.x <= 0 || point.y <= 0) {
            point.x = ScreenUtil.getScreenWidth(context);
            point.y = ScreenUtil.getScreenHeight(context);
        }
        return point;
    }

    /**
     * Does nothing if the view is detached. floatView and lightingView are kept, so a later
     * addWindow reattaches them with the settings they already hold.
     */
    private void removeWindow() {
        if (isWindowAttached()) {
            try {
                this.windowManager.removeView(this.floatView);
                if (Logger.enabled) {
                    Log.e("lighting", "Remove float window");
                }
            } catch (Exception e) {
                if (Logger.enabled) {
                    Log.e("lighting", e.getMessage());
                }
            } finally {
                // Runs whether removeView succeeded or threw, and detaches floatView from a
                // ViewGroup parent if one remains.
                ViewParent parent = this.floatView.getParent();
                if (parent != null && (parent instanceof ViewGroup)) {
                    ((ViewGroup) parent).removeView(this.floatView);
                }
            }
        }
    }

    public static FloatLightingWindow getInstance() {
        if (instance == null) {
            synchronized (FloatLightingWindow.class) {
                if (instance == null) {
                    instance = new FloatLightingWindow();
                }
            }
        }
        return instance;
    }

    /**
     * Seeds three of the four visibility flags from preferences and current playback. It does not
     * call refreshVisibility, so nothing shows until a setter runs.
     */
    private FloatLightingWindow() {
        this.lightingEnabled = MusicPreferences.getInstance().isAllowedApps();
        this.showOnMusic = AudioController.getInstance().isPlaying();
        this.edgeEnabled = MusicPreferences.getInstance().isLightingEnable();
    }

    private boolean isWindowAttached() {
        View view = this.floatView;
        return view != null && view.getParent() != null;
    }

    @Override
    public void onMusicChanged(Music music) {
    }

    @Override
    public void onPlayStateChanged(boolean isPlaying) {
        // Ignores the isPlaying argument and asks AudioController again; the result may show or
        // hide the window.
        getInstance().setShowOnMusic(AudioController.getInstance().isPlaying());
    }

    @Override
    public void onAudioSettingChanged(int position, int duration) {
    }

    @Override
    public void onPlaybackEvent(FloatWindowEvent event) {
    }

    public void refreshVisibility() {
        if (this.defaultPosition && this.lightingEnabled && this.edgeEnabled && this.showOnMusic) {
            addWindow(AppContext.getInstance().getApplication());
        } else {
            removeWindow();
        }
    }

    /**
     * Like every styling setter here, this is a no-op until addWindow has inflated lightingView.
     */
    public void setAnimationSpeed(int speed) {
        if (this.lightingView != null) {
            this.lightingView.setAnimationSpeed(speed);
        }
    }

    /**
     * Each flag setter re-evaluates visibility immediately, even when the value is unchanged.
     */
    public void setDefaultPosition(boolean isDefaultPosition) {
        this.defaultPosition = isDefaultPosition;
        refreshVisibility();
    }

    public void setEdgeWidth(int width) {
        if (this.lightingView != null) {
            this.lightingView.setEdgeWidth(width);
        }
    }

    public void setLightingEnabled(boolean allowed) {
        this.lightingEnabled = allowed;
        refreshVisibility();
    }

    public void setGradientColors(int[] gradientColor) {
        if (this.lightingView != null) {
            this.lightingView.setGradientColor(gradientColor);
        }
    }

    public void setInDownRadii(int inDownRadii) {
        if (this.lightingView != null) {
            this.lightingView.setInDownRadii(inDownRadii);
        }
    }

    public void setInTopRadii(int inTopRadii) {
        if (this.lightingView != null) {
            this.lightingView.setInTopRadii(inTopRadii);
        }
    }

    public void setEdgeEnabled(boolean enabled) {
        this.edgeEnabled = enabled;
        refreshVisibility();
    }

    public void setOutDownRadii(int outDownRadii) {
        if (this.lightingView != null) {
            this.lightingView.setOutDownRadii(outDownRadii);
        }
    }

    public void setOutTopRadii(int outTopRadii) {
        if (this.lightingView != null) {
            this.lightingView.setOutTopRadii(outTopRadii);
        }
    }

    public void setShowOnMusic(boolean show) {
        this.showOnMusic = show;
        refreshVisibility();
    }
}
