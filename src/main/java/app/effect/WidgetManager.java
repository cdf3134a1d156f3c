/*
 * Keeps the widget kinds in two parallel arrays, CLASSIFIES and PROVIDERS, matched by index, and
 * derives the rest from them: gallery entries, lookups between kind and provider in both
 * directions, and the renderers of each kind. Each renderer is a StandardWidget whose flags are
 * sums of the feature bits listed below; its last argument, the layout type, is 1 for the List
 * kind and 2 for the others. WidgetUpdater takes the first renderer in a kind's list as that
 * kind's default.
 */
package app.effect;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;

import com.prisario.music.model.player.widget.MusicWidgetProvider;

import java.util.ArrayList;
import java.util.List;

import mp3player.theme.music.player.R;
import widget.WidgetTheme;

/**
 * The catalogue of home-screen widgets: each kind (classify) with its provider, the renderers it
 * can be drawn with, and the themes the user can pick.
 */
public class WidgetManager {
    /**
     * Also the starting background of every ThemeColors.
     */
    public static final int DEFAULT_BACKGROUND = R.drawable.widget_bg_dark;
    public static final float DEFAULT_ALPHA = 0.8f;

    // Feature bits of BaseWidget: 1 album, 2 title, 4 artist, 16 favourite, 32 previous, 64 next,
    // 128 play/pause, 256 modes, 512 progress, 1024 settings, 2048 queue, 4096 background,
    // 16384 queue position.
    private static final int FLAGS_BAR = 1 | 2 | 4 | 32 | 64 | 128 | 1024 | 4096;
    /**
     * FLAGS_BAR adds up to 5351; this set drops album (1) and artist (4), giving 5346, so it shows
     * title and controls only.
     */
    private static final int FLAGS_SMALL = 2 | 32 | 64 | 128 | 1024 | 4096;
    /**
     * FLAGS_BAR's bits plus favourite, modes, progress and queue position.
     */
    private static final int FLAGS_LARGE = 1 | 2 | 4 | 16 | 32 | 64 | 128 | 256 | 512 | 1024 | 4096 | 16384;
    /**
     * Carries the queue bit 2048 but no album bit.
     */
    private static final int FLAGS_LIST = 2 | 4 | 32 | 64 | 128 | 1024 | 2048 | 4096;

    /**
     * Must stay index-aligned with PROVIDERS, so a new kind goes into both arrays at the same
     * position.
     */
    public static final String[] CLASSIFIES = {"4*1", "2*1", "3*2", "4*2", "4*3", "4*4", "List"};
    private static final Class[] PROVIDERS = {MusicWidgetProvider.Widget4x1.class, MusicWidgetProvider.Widget2x1.class,
            MusicWidgetProvider.Widget3x2.class, MusicWidgetProvider.Widget4x2.class, MusicWidgetProvider.Widget4x3.class,
            MusicWidgetProvider.Widget4x4.class, MusicWidgetProvider.WidgetList.class};

    /**
     * An unknown or null kind falls back to the first provider, the 4*1 one.
     */
    public static Class getProvider(String classify) {
        for (int i = 0; i < CLASSIFIES.length; i++) {
            if (CLASSIFIES[i].equals(classify)) {
                return PROVIDERS[i];
            }
        }
        return PROVIDERS[0];
    }

    public static List getWidgetItems() {
        List items = new ArrayList();
        for (int i = 0; i < CLASSIFIES.length; i++) {
            // The List kind appears in the gallery with cell size "4*4"; every entry shares the
            // same title and preview icon.
            String size = "List".equals(CLASSIFIES[i]) ? "4*4" : CLASSIFIES[i];
            items.add(new WidgetItem(R.string.widget_name_music, size, R.drawable.widget_default_album, PROVIDERS[i]));
        }
        return items;
    }

    /**
     * The kind of a placed widget, from its provider; null for an id that is not one of ours.
     */
    public static String getWidgetClassify(Context context, int appWidgetId) {
        // The framework returns null info for an id that is not bound to a widget.
        AppWidgetProviderInfo info = AppWidgetManager.getInstance(context).getAppWidgetInfo(appWidgetId);
        if (info == null || info.provider == null) {
            return null;
        }
        for (int i = 0; i < PROVIDERS.length; i++) {
            // Class.getName and ComponentName.getClassName both give the binary name, so nested
            // provider classes with a '$' still match.
            if (PROVIDERS[i].getName().equals(info.provider.getClassName())) {
                return CLASSIFIES[i];
            }
        }
        return null;
    }

    /**
     * The styles a widget of this kind can be drawn in.
     */
    public static List getRenderers(Context context, String classify) {
        // Renderers are built on the application context, not on whichever context the caller
        // passed.
        Context app = context.getApplicationContext();
        List renderers = new ArrayList();
        if ("List".equals(classify)) {
            renderers.add(new StandardWidget(app, classify, R.string.widget_style_list, R.layout.widget_layout_list, FLAGS_LIST, 1));
        } else if ("4*1".equals(classify)) {
            renderers.add(new StandardWidget(app, classify, R.string.widget_style_album, R.layout.widget_layout_bar, FLAGS_BAR, 2));
            renderers.add(new StandardWidget(app, classify, R.string.widget_style_simple, R.layout.widget_layout_bar, FLAGS_SMALL, 2));
        } else if ("2*1".equals(classify)) {
            renderers.add(new StandardWidget(app, classify, R.string.widget_style_simple, R.layout.widget_layout_bar, FLAGS_SMALL, 2));
        } else {
            renderers.add(new StandardWidget(app, classify, R.string.widget_style_album, R.layout.widget_layout_large, FLAGS_LARGE, 2));
        }
        return renderers;
    }

    /**
     * Dark comes before light; with both false the list is empty.
     */
    public static List getThemes(boolean light, boolean dark) {
        List themes = new ArrayList();
        if (dark) {
            themes.add(new WidgetTheme(R.drawable.widget_bg_dark, DEFAULT_ALPHA, false));
        }
        if (light) {
            themes.add(new WidgetTheme(R.drawable.widget_bg_light, 0.9f, true));
        }
        return themes;
    }
}
