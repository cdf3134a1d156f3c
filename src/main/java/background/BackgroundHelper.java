package background;

import android.widget.ImageView;

import app.theme.ThemeManager;

/**
 * Puts the current theme's background picture or colour into a full-screen ImageView.
 */
public class BackgroundHelper {

    public static void applyBackground(ImageView imageView) {
        imageView.setImageDrawable(ThemeManager.getInstance().getCurrentTheme().createBackgroundDrawable());
    }
}
