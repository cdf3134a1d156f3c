/*
 * Holds the quality-logo flag, read from preferences once when the class loads. Turning the flag
 * on when DeviceUtil does not report Android 11 disables the album palette loader, and any change
 * then calls notifyQueueChanged.
 */
package app.core;

import app.settings2.MusicPreferences;

import app.util.DeviceUtil;

import data.AlbumPaletteLoader;

public abstract class QualityLogoSettings {
    private static boolean showQualityLogo = MusicPreferences.getInstance().getBoolean("show_quality_logo", false);

    public static void setShowQualityLogo(boolean show) {
        showQualityLogo = show;
        if (!DeviceUtil.isAndroid11() && show) {
            AlbumPaletteLoader.getInstance().setEnabled(false);
        }
        AudioController.getInstance().notifyQueueChanged();
    }
}
