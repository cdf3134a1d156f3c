/*
 * Callbacks through which EdgeLightingManager forwards each edge-lighting setting change, plus a
 * general refresh, to registered observers on the main thread.
 */
package jalnetor;

public interface EdgeLightingListener {
    void onAnimationSpeedChanged(int value);

    void onEdgeWidthChanged(int value);

    void onGradientColorsChanged(int[] colors);

    void onInDownRadiiChanged(int value);

    void onInTopRadiiChanged(int value);

    void onLightingEnabledChanged(boolean enabled);

    void onOutDownRadiiChanged(int value);

    void onOutTopRadiiChanged(int value);

    void onRefresh();
}
