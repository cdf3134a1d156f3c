package app.effect;

import widget.WidgetTheme;

/**
 * The theme one widget renderer draws with; starts as the dark-background theme.
 */
public class ThemeColors extends WidgetTheme {
    public ThemeColors() {
        this(WidgetManager.DEFAULT_BACKGROUND, WidgetManager.DEFAULT_ALPHA, false);
    }

    public ThemeColors(int backgroundRes, float alpha, boolean dark) {
        super(backgroundRes, alpha, dark);
    }
}
