/*
 * Keeps one WidgetContext per kind, in CLASSIFIES order, each with the renderer chosen in saved
 * preferences. Each update method asks every kind's renderer for a RemoteViews holding only the
 * changed part and sends it with partiallyUpdateAppWidget; apply skips kinds with no placed
 * widgets and null views. draw first sends the full layout with updateAppWidget and then replays
 * every partial piece from AudioController's current state, since a full update replaces the views
 * sent before it. Album art is loaded asynchronously through Glide and applied only if the track
 * it was loaded for is still the one in the music field.
 */
package app.effect;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.widget.RemoteViews;

import com.prisario.music.entity.Music;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.core.AudioController;
import app.mode.AudioMode;
import mp3player.theme.music.player.R;
import ui.image.GlideAccess;
import ui.image.MusicImageLoader;

/**
 * Brings the home-screen widgets up to date as AudioController reports changes. Each change goes
 * to every widget kind as a partial update built by its renderer; update() draws them all anew.
 * The chosen style and theme of each kind are kept in the "widget_settings" preferences.
 */
public class WidgetUpdater {
    private final Context context;
    private final SharedPreferences prefs;
    private final Map<String, WidgetContext> contexts = new LinkedHashMap<>();
    /**
     * The last track pushed here or read in draw; loaded art is compared against it.
     */
    private Music music;

    public WidgetUpdater(Context context, AudioMode audioMode) {
        this.context = context;
        // Keys are the kind plus a suffix, for example "4*1_style", "4*1_background", "4*1_alpha"
        // and "4*1_dark".
        prefs = context.getSharedPreferences("widget_settings", Context.MODE_PRIVATE);
        for (String classify : WidgetManager.CLASSIFIES) {
            List renderers = WidgetManager.getRenderers(context, classify);
            // The first renderer is the default; a missing key, or one that matches no renderer,
            // leaves it in place.
            WidgetRenderer renderer = (WidgetRenderer) renderers.get(0);
            String key = prefs.getString(classify + "_style", null);
            // The loop does not stop at a match, so if several renderers share the saved key, the
            // last one wins.
            for (Object item : renderers) {
                if (((WidgetRenderer) item).getKey().equals(key)) {
                    renderer = (WidgetRenderer) item;
                }
            }
            // Writes the saved theme into the renderer's own settings object, which is why it runs
            // before the WidgetContext is built around that renderer.
            loadTheme(classify, renderer.getSettings());
            contexts.put(classify, new WidgetContext(context, classify, WidgetManager.getProvider(classify), renderer));
        }
    }

    private void loadTheme(String classify, ThemeColors theme) {
        // The background key decides whether a theme was saved; updateWidget writes all four keys
        // together, and alpha and dark fall back to defaults.
        if (prefs.contains(classify + "_background")) {
            theme.copyFrom(new ThemeColors(prefs.getInt(classify + "_background", WidgetManager.DEFAULT_BACKGROUND),
                    prefs.getFloat(classify + "_alpha", WidgetManager.DEFAULT_ALPHA), prefs.getBoolean(classify + "_dark", false)));
        }
    }

    public WidgetContext getWidgetContext(String classify) {
        WidgetContext widgetContext = contexts.get(classify);
        // An unknown kind gets the 4*1 context instead of null.
        return widgetContext != null ? widgetContext : contexts.get(WidgetManager.CLASSIFIES[0]);
    }

    /**
     * Saves the style and theme chosen on the settings screen and redraws that kind of widget.
     */
    public void updateWidget(WidgetContext widgetContext) {
        WidgetRenderer renderer = widgetContext.getRenderer();
        ThemeColors theme = renderer.getSettings();
        String classify = widgetContext.getClassify();
        // apply() writes the preferences in the background; the redraw that follows uses the
        // renderer in memory.
        prefs.edit().putString(classify + "_style", renderer.getKey())
                .putInt(classify + "_background", theme.getBackgroundRes())
                .putFloat(classify + "_alpha", theme.getAlpha())
                .putBoolean(classify + "_dark", theme.isDark()).apply();
        draw(widgetContext, AudioController.getInstance());
    }

    public void updateAudioMode(AudioMode audioMode) {
        for (WidgetContext widgetContext : contexts.values()) {
            // Null views from a renderer are skipped inside apply.
            apply(widgetContext, widgetContext.getRenderer().buildModeView(widgetContext, audioMode));
        }
    }

    public void updatePlayState(boolean playing) {
        for (WidgetContext widgetContext : contexts.values()) {
            apply(widgetContext, widgetContext.getRenderer().buildPlayPause(widgetContext, playing));
        }
    }

    public void updateProgress(int position, int duration) {
        for (WidgetContext widgetContext : contexts.values()) {
            apply(widgetContext, widgetContext.getRenderer().buildProgress(widgetContext, position, duration));
        }
    }

    public void updateMusic(Music music) {
        // A null track is replaced by Music.empty(), so the renderers and the art comparison
        // always get an object.
        this.music = music != null ? music : Music.empty();
        for (WidgetContext widgetContext : contexts.values()) {
            // apply returns false when this kind has no placed widgets, so art is only loaded for
            // kinds on the home screen.
            if (apply(widgetContext, widgetContext.getRenderer().buildMusicInfo(widgetContext, this.music))) {
                loadAlbumArt(widgetContext);
            }
        }
    }

    /**
     * force: the queue itself changed, not only the place in it.
     */
    public void updateQueue(int index, int count, boolean force) {
        for (WidgetContext widgetContext : contexts.values()) {
            WidgetRenderer renderer = widgetContext.getRenderer();
            apply(widgetContext, renderer.buildQueueInfo(widgetContext, index, count));
            int[] ids = widgetContext.getWidgetIds();
            // The list rows show the current track too, so a new index also reloads them.
            if (renderer.hasQueue() && ids.length > 0) {
                // Called only when widgets exist, so the list service is not asked to reload for
                // nothing.
                AppWidgetManager.getInstance(context).notifyAppWidgetViewDataChanged(ids, R.id.widget_queue);
            }
        }
    }

    /**
     * Draws every widget anew.
     */
    public void update() {
        AudioController controller = AudioController.getInstance();
        for (WidgetContext widgetContext : contexts.values()) {
            draw(widgetContext, controller);
        }
    }

    private void draw(WidgetContext widgetContext, AudioController controller) {
        int[] ids = widgetContext.getWidgetIds();
        // With no placed widgets of this kind, nothing is built and the music field stays as it
        // was.
        if (ids.length == 0) {
            return;
        }
        WidgetRenderer renderer = widgetContext.getRenderer();
        // Overwrites the shared music field, so pending art for an older track is dropped when it
        // arrives.
        music = controller.getCurrentMusic();
        // The full layout must go first; the partial updates below fill it in.
        AppWidgetManager.getInstance(context).updateAppWidget(ids, renderer.buildViews(widgetContext));
        apply(widgetContext, renderer.buildMusicInfo(widgetContext, music));
        apply(widgetContext, renderer.buildPlayPause(widgetContext, controller.isPlaying()));
        apply(widgetContext, renderer.buildModeView(widgetContext, controller.getAudioMode()));
        apply(widgetContext, renderer.buildQueueInfo(widgetContext, controller.getCurrentIndex(), controller.getQueueCount()));
        // The duration comes from the track, while the position comes from the controller.
        apply(widgetContext, renderer.buildProgress(widgetContext, controller.getCurrentPosition(), music.getDuration()));
        if (renderer.hasQueue()) {
            AppWidgetManager.getInstance(context).notifyAppWidgetViewDataChanged(ids, R.id.widget_queue);
        }
        loadAlbumArt(widgetContext);
    }

    private void loadAlbumArt(WidgetContext widgetContext) {
        // Skipped for styles with no album view and for kinds with no placed widgets.
        if (!widgetContext.getRenderer().hasAlbumView() || widgetContext.getWidgetIds().length == 0) {
            return;
        }
        Object model = MusicImageLoader.getCoverKey(music);
        // With no cover key, a null bitmap is passed on at once instead of starting a load.
        if (model == null) {
            onAlbumArtLoaded(widgetContext, music, null);
            return;
        }
        // Every kind decodes to a square as wide as the 4x1 widget height, cropped from the
        // centre.
        int size = context.getResources().getDimensionPixelSize(R.dimen.widget_4x1_height);
        GlideAccess.with(context).asBitmap().load(model).override(size, size).centerCrop()
                .into(new AlbumArtTarget(widgetContext, music));
    }

    /**
     * Art that arrives after the track has changed again is dropped.
     */
    public void onAlbumArtLoaded(WidgetContext widgetContext, Music music, Bitmap bitmap) {
        // For example, art for track A that arrives after updateMusic(B) fails this check and is
        // not applied.
        if (music != null && music.equals(this.music)) {
            apply(widgetContext, widgetContext.getRenderer().buildAlbum(widgetContext, bitmap));
        }
    }

    /**
     * Returns whether there is a widget of this kind to update.
     */
    private boolean apply(WidgetContext widgetContext, RemoteViews views) {
        // The ids are read anew on each call, so draw queries AppWidgetManager once per piece.
        int[] ids = widgetContext.getWidgetIds();
        if (ids.length == 0) {
            return false;
        }
        if (views != null) {
            AppWidgetManager.getInstance(context).partiallyUpdateAppWidget(ids, views);
        }
        // Returns true whenever widgets exist, even when the views were null and nothing was sent.
        return true;
    }
}
