package jalnetor;

import com.prisario.music.activity.base.BaseActivity;

/**
 * Lets a screen that lists the stored edges (BaseActivity.supportsEdit) reload them on
 * EdgeLightingManager.notifyRefresh, after an add, rename, recolour or delete. The lighting
 * settings themselves are not its concern.
 */
public class EdgeRefreshListener implements EdgeLightingListener {
    private final BaseActivity activity;

    public EdgeRefreshListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRefresh() {
        activity.loadEdges();
    }

    @Override
    public void onAnimationSpeedChanged(int value) {
    }

    @Override
    public void onEdgeWidthChanged(int value) {
    }

    @Override
    public void onGradientColorsChanged(int[] colors) {
    }

    @Override
    public void onInDownRadiiChanged(int value) {
    }

    @Override
    public void onInTopRadiiChanged(int value) {
    }

    @Override
    public void onLightingEnabledChanged(boolean enabled) {
    }

    @Override
    public void onOutDownRadiiChanged(int value) {
    }

    @Override
    public void onOutTopRadiiChanged(int value) {
    }
}
