/*
 * Defines the shared behavior of the app's color themes: subclasses supply names, gradient colors,
 * accent and icon names through abstract getters, and this base class turns them into background,
 * card, dialog and popup drawables and a pressed/default icon selector. forName maps a stored name
 * string to a new subclass instance. resolve either copies the current values into a DarkTheme or
 * rebuilds a fresh theme from the stored name. Several checks, such as isLightTheme and
 * isTenOrThirteen, compare getName() against fixed strings, so they depend on subclasses returning
 * exactly those names.
 */
package app.theme;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;

import base.BaseTheme;
import base.ThemeDrawable;

import mp3player.theme.music.player.R;

import util.AppContext;
import app.settings2.ColorBrightness;
import util.ColorUtil;
import util.ColorUtil2;
import util.DensityUtil;

import res.DrawableLoader;

import app.settings2.DrawableLayers;

public abstract class Theme extends BaseTheme {
    /**
     * resolve writes these fields on the instance it returns and reads themeName on this one;
     * every other method in this class goes through the abstract getters instead.
     */
    protected int primaryColor;
    protected String themeName;
    protected int accentColor;
    protected int highlightColor;
    protected String[] listDrawableNames;
    protected String[] normalDrawableNames;
    protected String[] pressedDrawableNames;
    protected String[] selectedDrawableNames;
    protected int textColor;
    protected boolean dark;

    /**
     * Matches exact strings only; any name that matches none of them, including null, falls
     * through to a new ThemeOne, so callers always get a usable theme. Each call builds a new
     * instance.
     */
    public static Theme forName(String name) {
        if ("theme_one".equals(name)) {
            return new ThemeOne();
        }
        if ("theme_two".equals(name)) {
            return new ThemeTwo();
        }
        if ("theme_three".equals(name)) {
            return new ThemeThree();
        }
        if ("theme_four".equals(name)) {
            return new ThemeFour();
        }
        if ("theme_fives".equals(name)) {
            return new ThemeFive();
        }
        if ("theme_six".equals(name)) {
            return new ThemeSix();
        }
        if ("theme_seven".equals(name)) {
            return new ThemeSeven();
        }
        if ("theme_eight".equals(name)) {
            return new ThemeEight();
        }
        if ("theme_nine".equals(name)) {
            return new ThemeNine();
        }
        if ("theme_ten".equals(name)) {
            return new ThemeTen();
        }
        if ("theme_eleven".equals(name)) {
            return new ThemeEleven();
        }
        if ("theme_twelve".equals(name)) {
            return new ThemeTwelve();
        }
        if ("theme_thirteen".equals(name)) {
            return new ThemeThirteen();
        }
        if ("theme_fourteen".equals(name)) {
            return new ThemeFourteen();
        }
        if ("theme_fifteen".equals(name)) {
            return new ThemeFifteen();
        }
        if ("theme_sixteen".equals(name)) {
            return new ThemeSixteen();
        }
        return new ThemeOne();
    }

    @Override
    public boolean isSupported(Context context) {
        return true;
    }

    @Override
    public Drawable createBackgroundDrawable() {
        // Diagonal gradient from the top-left start color to the bottom-right end color, wrapped
        // in a ThemeDrawable.
        return new ThemeDrawable(new GradientDrawable(
                GradientDrawable.Orientation.TL_BR,
                new int[]{getGradientStartColor(), getGradientEndColor()}
        ));
    }

    /**
     * Code 99 yields a DarkTheme carrying this theme's name, colors and icon name arrays, with
     * dark taken from isCustom(). Any other value ignores this theme's getters and builds a new
     * instance from the themeName field; if that field was never set, forName returns ThemeOne.
     */
    public Theme resolve(int i7) {
        if (i7 == 99) {
            DarkTheme darkTheme = new DarkTheme();
            darkTheme.accentColor = getAccentColor();
            darkTheme.primaryColor = getPrimaryColor();
            darkTheme.themeName = getName();
            darkTheme.highlightColor = getHighlightValue();
            darkTheme.listDrawableNames = getListIconNames();
            darkTheme.normalDrawableNames = getNormalIconNames();
            darkTheme.pressedDrawableNames = getPressedIconNames();
            darkTheme.selectedDrawableNames = getSelectedIconNames();
            darkTheme.textColor = getTextColorValue();
            darkTheme.dark = isCustom();
            return darkTheme;
        } else {
            Theme load = forName(themeName);
            // forName only constructs the instance, so the subclass's primary color is copied into
            // its field here.
            load.primaryColor = load.getPrimaryColor();
            return load;
        }
    }

    /**
     * Both icon name arrays need at least two entries: index 0 feeds the default layer and index 1
     * the pressed layer. Each name is looked up as a drawable in the app package. An unknown name
     * gives identifier 0, which getDrawable rejects with Resources.NotFoundException.
     */
    public Drawable createStateDrawable(Context context) {
        String[] normalDrawable = getNormalIconNames();
        String[] pressedDrawable = getPressedIconNames();

        Resources resources = context.getResources();
        Drawable tintPausePlayNormal = context.getResources()
                .getDrawable(resources.getIdentifier(normalDrawable[0], "drawable", context.getPackageName()));
        Drawable tintPausePlayPressed = context.getResources()
                .getDrawable(resources.getIdentifier(pressedDrawable[0], "drawable", context.getPackageName()));
        LayerDrawable pausePlayDrawable = DrawableLayers.tintLayer(
                tintPausePlayNormal,
                tintPausePlayPressed,
                getAccentColor());

        Drawable tintFullScreenNormal = context.getResources()
                .getDrawable(resources.getIdentifier(normalDrawable[1], "drawable", context.getPackageName()));
        Drawable tintFullScreenPressed = context.getResources()
                .getDrawable(resources.getIdentifier(pressedDrawable[1], "drawable", context.getPackageName()));
        LayerDrawable fullScreenDrawable = DrawableLayers.tintLayer(
                tintFullScreenNormal,
                tintFullScreenPressed,
                getAccentColor());

        // StateListDrawable uses the first state set that matches, so the pressed entry is added
        // before the default one.
        StateListDrawable primaryDrawable = new StateListDrawable();
        primaryDrawable.addState(
                ColorUtil2.STATE_PRESSED,
                fullScreenDrawable
        );
        primaryDrawable.addState(
                ColorUtil2.STATE_DEFAULT,
                pausePlayDrawable
        );

        primaryDrawable.setState(ColorUtil2.STATE_DEFAULT);
        return primaryDrawable;
    }

    @Override
    public Drawable createPopupBackground() {
        return DrawableLoader.load(AppContext.getInstance().getApplication(), R.drawable.popup_bg);
    }

    @Override
    public boolean isTenOrThirteen() {
        return "theme_ten".equals(getName()) || "theme_thirteen".equals(getName());
    }

    @Override

    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Theme)) return false;

        Theme other = (Theme) o;
        return getName().equals(other.getName());
    }

    @Override
    public int getType() {
        return 1;
    }

    @Override
    public Drawable createCardDrawable() {
        // Rounded rectangle with a 12dp radius converted to pixels, filled with the gradient end
        // color so that cards match the lower-right end of the background.
        return ColorUtil.createRoundDrawable(DensityUtil.dp2px(AppContext.getInstance().getApplication(), 12.0f),
                getGradientEndColor());
    }

    @Override
    public boolean isLightAccent() {
        // Lightness is judged by the gradient end color, not by the accent color.
        return ColorBrightness.isLightColor(getGradientEndColor());
    }

    public abstract String getName();

    public abstract int getGradientStartColor();

    public abstract int getGradientEndColor();

    public abstract int getStatusValue();

    @Override
    public abstract int getPrimaryColor();

    @Override
    public abstract int getAccentColor();

    public abstract boolean isCustom();

    public abstract int getHighlightValue();

    public abstract String[] getListIconNames();

    public abstract String[] getNormalIconNames();

    public abstract String[] getPressedIconNames();

    public abstract String[] getSelectedIconNames();

    public abstract int getTextColorValue();

    public abstract int getContainerBgRes();

    /**
     * Both this and isDarkMode return isLightTheme(), so they are true only for theme_fifteen and
     * theme_seven.
     */
    public boolean isDarkCheck() {
        return isLightTheme();
    }

    public boolean isDarkMode() {
        return isLightTheme();
    }

    @Override
    public boolean isLightTheme() {
        return "theme_fifteen".equals(getName()) || "theme_seven".equals(getName());
    }

    public abstract int getEqBackgroundRes();

    @Override
    public Drawable createDialogBackground() {
        // Starts from the gradient end color. theme_ten and theme_thirteen then get setColor with
        // one fixed value and return early; theme_sixteen gets another fixed value.
        ColorDrawable drawable = new ColorDrawable(getGradientEndColor());
        ThemeDrawable themeDrawable = new ThemeDrawable(drawable);
        if (isTenOrThirteen()) {
            themeDrawable.setColor(150994943);
            return themeDrawable;
        }
        if ("theme_sixteen".equals(getName())) {
            themeDrawable.setColor(-16532772);
        }
        return themeDrawable;
    }

    @Override
    public int getShadowColor() {
        // Chooses between two fixed colors; the first is used only for the themes named in
        // isLightTheme.
        if (isDarkCheck()) {
            return 436207616;
        }
        return 637534208;
    }
}
