// Stand-in for the app-wall SDK's set-up options (appwall.AppWallConfig).
package appwall;

public class AppWallConfig {
    private boolean adEnabled = true;
    private int backIcon;
    private boolean autoShow = true;

    public AppWallConfig setAdEnabled(boolean adEnabled) {
        this.adEnabled = adEnabled;
        return this;
    }

    /**
     * Drawable of the back button on the app-wall screen.
     */
    public AppWallConfig setBackIcon(int backIcon) {
        this.backIcon = backIcon;
        return this;
    }

    /**
     * Whether the wall opens by itself (e.g. at start-up) instead of only on a tap.
     */
    public AppWallConfig setAutoShow(boolean autoShow) {
        this.autoShow = autoShow;
        return this;
    }
}
