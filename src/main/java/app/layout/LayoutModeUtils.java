package app.layout;

import equalizer.MusicUtils;

/**
 * The layout mode of the equalizer's band rows: 1 while the equalizer has ten bands (each band a
 * tenth of the row), 0 with five.
 */
public class LayoutModeUtils {

    public static int getLayoutMode() {
        return MusicUtils.getBands() == 10 ? 1 : 0;
    }
}
