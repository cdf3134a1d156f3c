package widget;

/**
 * A home-screen widget's look: its background image, the background opacity (0..1) and whether
 * the text and buttons are drawn dark (for light backgrounds).
 */
public class WidgetTheme {
    private int backgroundRes;
    private float alpha;
    private boolean dark;

    public WidgetTheme(int backgroundRes, float alpha, boolean dark) {
        this.backgroundRes = backgroundRes;
        this.alpha = alpha;
        this.dark = dark;
    }

    public int getBackgroundRes() {
        return backgroundRes;
    }

    public float getAlpha() {
        return alpha;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public boolean isDark() {
        return dark;
    }

    public void copyFrom(WidgetTheme theme) {
        backgroundRes = theme.backgroundRes;
        alpha = theme.alpha;
        dark = theme.dark;
    }

    /**
     * The opacity is the user's own setting on top of a theme, so it does not tell themes apart.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof WidgetTheme)) {
            return false;
        }
        WidgetTheme theme = (WidgetTheme) o;
        return backgroundRes == theme.backgroundRes && dark == theme.dark;
    }

    @Override
    public int hashCode() {
        return backgroundRes * 31 + (dark ? 1 : 0);
    }
}
