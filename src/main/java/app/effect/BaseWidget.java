/*
 * Builds the RemoteViews for a home-screen music widget from the bit mask returned by getFlags,
 * where each bit decides whether a view is filled, colored and given a click target. buildViews
 * colors a fresh layout and wires its clicks, while each other build method returns its own
 * RemoteViews holding one kind of update (album art, mode icons, text, play state, progress or
 * queue position), or null when the mask lacks that view. Each call creates a new RemoteViews for
 * getLayoutId. Concrete subclasses must supply the layout id, key, name, type and default
 * settings, and may override getFlags, getLayoutType and getVersion.
 */
package app.effect;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.RemoteViews;

import app.mode.AudioMode;

import com.prisario.music.activity.ActivityWidgetConfig;
import com.prisario.music.entity.Music;
import com.prisario.music.model.player.widget.WidgetClickEventReceiver;
import com.prisario.music.model.player.widget.WidgetQueueService;

import mp3player.theme.music.player.R;

import util.ArgumentStore;
import app.util.FlagUtils;

import app.settings2.AppUtils;

import app.math.MathUtils;

public abstract class BaseWidget implements WidgetRenderer {

    protected final Context context;
    /**
     * Created once per renderer; bindColors reads colors through the context's renderer rather
     * than through this field directly.
     */
    private final ThemeColors settings;

    protected BaseWidget(Context context) {
        this.context = context;
        settings = new ThemeColors();
    }

    // Bit mask of the views this widget provides
    public int getFlags() {
        // 5344 sets bits 32, 64, 128, 1024 and 4096, so by default only previous, next,
        // play/pause, settings and background are handled. The other bits checked below are 1
        // album, 2 title, 4 artist, 8 combined title and artist, 16 favorite, 256 mode, 512
        // progress, 2048 queue list, 8192 visualizer and 16384 queue info.
        return 5344;
    }

    @Override
    public RemoteViews buildAlbum(WidgetContext widgetContext, Bitmap bitmap) {
        // With the default mask bit 1 is clear, so this returns null and no album update is
        // produced.
        if (!FlagUtils.hasFlag(getFlags(), 1)) {
            return null;
        }
        RemoteViews remoteViews = createRemoteViews(widgetContext);
        if (bitmap != null) {
            remoteViews.setBitmap(R.id.widget_album_image, "setImageBitmap", bitmap);
        } else {
            // A null bitmap falls back to getDefaultAlbumIcon, whose result depends on
            // getLayoutType and getVersion.
            remoteViews.setInt(R.id.widget_album_image, "setImageResource", getDefaultAlbumIcon());
        }
        return remoteViews;
    }

    @Override
    public RemoteViews buildModeView(WidgetContext widgetContext, AudioMode audioMode) {
        if (!FlagUtils.hasFlag(getFlags(), 256)) {
            return null;
        }
        RemoteViews remoteViews = createRemoteViews(widgetContext);
        remoteViews.setImageViewResource(R.id.widget_mode_loop, getModeIcon(audioMode.getRepeatMode()));
        remoteViews.setImageViewResource(R.id.widget_mode_random, getRandomIcon(audioMode.getOrderMode()));
        return remoteViews;
    }

    @Override
    public RemoteViews buildMusicInfo(WidgetContext widgetContext, Music item) {
        // Unlike the other builders this never returns null; if no text or favorite bit is set it
        // returns an update that changes nothing.
        RemoteViews remoteViews = createRemoteViews(widgetContext);
        int flags = getFlags();
        // Bit 8 takes precedence over bits 2 and 4: title "A" and artist "B" become "A - B" in
        // widget_title, and widget_artist is left as it was.
        if (FlagUtils.hasFlag(flags, 8)) {
            remoteViews.setTextViewText(R.id.widget_title, item.getTitle() + " - " + item.getArtist());
        } else {
            if (FlagUtils.hasFlag(flags, 2)) {
                remoteViews.setTextViewText(R.id.widget_title, item.getTitle());
            }
            if (FlagUtils.hasFlag(flags, 4)) {
                remoteViews.setTextViewText(R.id.widget_artist, item.getArtist());
            }
        }
        if (FlagUtils.hasFlag(flags, 16)) {
            // Child 1 of the flipper is shown for a favorite song and child 0 otherwise.
            remoteViews.setDisplayedChild(R.id.widget_flipper_favorite, item.isFavorite() ? 1 : 0);
        }
        return remoteViews;
    }

    @Override
    public RemoteViews buildPlayPause(WidgetContext widgetContext, boolean playing) {
        if (!FlagUtils.hasFlag(getFlags(), 128)) {
            return null;
        }
        RemoteViews remoteViews = createRemoteViews(widgetContext);
        remoteViews.setDisplayedChild(R.id.widget_flipper_play_pause, playing ? 1 : 0);
        return remoteViews;
    }

    @Override
    public RemoteViews buildProgress(WidgetContext widgetContext, int progress, int max) {
        if (!FlagUtils.hasFlag(getFlags(), 512)) {
            return null;
        }
        RemoteViews remoteViews = createRemoteViews(widgetContext);
        // Both bars get the same values; bindColors chooses which one is visible through
        // widget_progress_flipper.
        remoteViews.setProgressBar(R.id.widget_progress, max, progress, false);
        remoteViews.setProgressBar(R.id.widget_progress_black, max, progress, false);
        return remoteViews;
    }

    @Override
    public RemoteViews buildQueueInfo(WidgetContext widgetContext, int index, int count) {
        if (!FlagUtils.hasFlag(getFlags(), 16384)) {
            return null;
        }
        RemoteViews remoteViews = createRemoteViews(widgetContext);
        // The shown position is capped at count: index 4 with count 3 gives "3/3", index 0 with
        // count 5 gives "1/5", and an empty queue with index 0 gives "0/0".
        remoteViews.setTextViewText(R.id.widget_queue_info, Math.min(count, index + 1) + "/" + count);
        return remoteViews;
    }

    @Override
    public RemoteViews buildViews(WidgetContext widgetContext) {
        RemoteViews remoteViews = createRemoteViews(widgetContext);
        // The dark flag comes from the settings of the context's renderer and picks every color
        // and button background in bindColors.
        bindColors(remoteViews, widgetContext, widgetContext.getRenderer().getSettings().isDark());
        bindClickEvents(remoteViews, widgetContext);
        return remoteViews;
    }

    /**
     * Repeat mode 1 maps to loop, 0 to single, 3 to once, and any other value, including 2 or a
     * negative, to the order icon.
     */
    protected int getModeIcon(int mode) {
        if (mode == 1) {
            return R.drawable.widget_ic_mode_loop;
        } else if (mode == 0) {
            return R.drawable.widget_ic_mode_single;
        } else if (mode == 3) {
            return R.drawable.widget_ic_mode_once;
        } else {
            return R.drawable.widget_ic_mode_order;
        }
    }

    protected int getRandomIcon(int mode) {
        // Only order mode 0 shows the random-on icon; every other value shows it as off.
        return mode == 0 ? R.drawable.widget_ic_mode_random : R.drawable.widget_ic_mode_random_off;
    }

    protected void bindClickEvents(RemoteViews remoteViews, WidgetContext widgetContext) {
        int flags = getFlags();
        // The background always opens the app, whatever bits are set.
        remoteViews.setOnClickPendingIntent(R.id.widget_background_image, activityIntent(context));
        if (FlagUtils.hasFlag(flags, 1)) {
            remoteViews.setOnClickPendingIntent(R.id.widget_album_image, activityIntent(context));
        }
        if (FlagUtils.hasFlag(flags, 16)) {
            // Every button broadcast targets the same receiver class, so the action string is the
            // only thing that tells them apart.
            remoteViews.setOnClickPendingIntent(R.id.widget_flipper_favorite, broadcastAction(context, "opraton_action_change_favourite"));
        }
        if (FlagUtils.hasFlag(flags, 32)) {
            remoteViews.setOnClickPendingIntent(R.id.widget_previous, broadcastAction(context, "music_action_previous"));
        }
        if (FlagUtils.hasFlag(flags, 64)) {
            remoteViews.setOnClickPendingIntent(R.id.widget_next, broadcastAction(context, "music_action_next"));
        }
        if (FlagUtils.hasFlag(flags, 128)) {
            remoteViews.setOnClickPendingIntent(R.id.widget_flipper_play_pause, broadcastAction(context, "music_action_play_pause"));
        }
        if (FlagUtils.hasFlag(flags, 256)) {
            remoteViews.setOnClickPendingIntent(R.id.widget_mode_random, broadcastAction(context, "ACTION_MODE_RANDOM"));
            remoteViews.setOnClickPendingIntent(R.id.widget_mode_loop, broadcastAction(context, "ACTION_MODE_LOOP"));
        }
        if (FlagUtils.hasFlag(flags, 1024)) {
            remoteViews.setOnClickPendingIntent(R.id.widget_setting, configIntent(context, widgetContext.getClassify()));
        }
        if (FlagUtils.hasFlag(flags, 2048)) {
            // The queue list is filled by a remote adapter service, shows widget_queue_empty when
            // that adapter has no rows, and uses the template intent for row clicks.
            remoteViews.setRemoteAdapter(R.id.widget_queue, queueServiceIntent(context, widgetContext.getWidgetIds()));
            remoteViews.setEmptyView(R.id.widget_queue, R.id.widget_queue_empty);
            remoteViews.setPendingIntentTemplate(R.id.widget_queue, queueTemplateIntent(context));
        }
    }

    protected void bindColors(RemoteViews remoteViews, WidgetContext widgetContext, boolean black) {
        int flags = getFlags();
        if (FlagUtils.hasFlag(flags, 4096)) {
            ThemeColors themeColors = widgetContext.getRenderer().getSettings();
            // A background resource of 0 leaves the layout's own background and alpha untouched.
            if (themeColors.getBackgroundRes() != 0) {
                remoteViews.setInt(R.id.widget_background_image, "setImageResource", themeColors.getBackgroundRes());
                // The float alpha is scaled to a byte and clamped: 0.5 becomes 127, 1.2 becomes
                // 306 and is clamped to 255, and a negative value becomes 0.
                remoteViews.setInt(R.id.widget_background_image, "setAlpha", MathUtils.clamp((int) (themeColors.getAlpha() * 255.0f), 0, 255));
            }
        }
        // The title is colored when either bit 8 or bit 2 is set, which matches the two ways
        // buildMusicInfo writes the title.
        if (FlagUtils.hasFlag(flags, 8) || FlagUtils.hasFlag(flags, 2)) {
            remoteViews.setInt(R.id.widget_title, "setTextColor", getTextColor(R.id.widget_title, black));
        }
        if (FlagUtils.hasFlag(flags, 4)) {
            remoteViews.setInt(R.id.widget_artist, "setTextColor", getTextColor(R.id.widget_artist, black));
        }
        if (FlagUtils.hasFlag(flags, 16384)) {
            remoteViews.setInt(R.id.widget_queue_info, "setTextColor", getTextColor(R.id.widget_queue_info, black));
        }
        if (FlagUtils.hasFlag(flags, 16)) {
            remoteViews.setInt(R.id.widget_favorite_unselected, "setColorFilter", getTextColor(R.id.widget_favorite_unselected, black));
            remoteViews.setInt(R.id.widget_flipper_favorite, "setBackgroundResource", getButtonBackground(R.id.widget_flipper_favorite, black));
        }
        if (FlagUtils.hasFlag(flags, 32)) {
            remoteViews.setInt(R.id.widget_previous, "setColorFilter", getTextColor(R.id.widget_previous, black));
            remoteViews.setInt(R.id.widget_previous, "setBackgroundResource", getButtonBackground(R.id.widget_previous, black));
        }
        if (FlagUtils.hasFlag(flags, 64)) {
            remoteViews.setInt(R.id.widget_next, "setColorFilter", getTextColor(R.id.widget_next, black));
            remoteViews.setInt(R.id.widget_next, "setBackgroundResource", getButtonBackground(R.id.widget_next, black));
        }
        if (FlagUtils.hasFlag(flags, 128)) {
            remoteViews.setInt(R.id.widget_play, "setColorFilter", getTextColor(R.id.widget_play, black));
            remoteViews.setInt(R.id.widget_pause, "setColorFilter", getTextColor(R.id.widget_pause, black));
            remoteViews.setInt(R.id.widget_flipper_play_pause, "setBackgroundResource", getButtonBackground(R.id.widget_flipper_play_pause, black));
        }
        if (FlagUtils.hasFlag(flags, 256)) {
            remoteViews.setInt(R.id.widget_mode_loop, "setColorFilter", getTextColor(R.id.widget_mode_loop, black));
            remoteViews.setInt(R.id.widget_mode_loop, "setBackgroundResource", getButtonBackground(R.id.widget_mode_loop, black));
            remoteViews.setInt(R.id.widget_mode_random, "setColorFilter", getTextColor(R.id.widget_mode_random, black));
            remoteViews.setInt(R.id.widget_mode_random, "setBackgroundResource", getButtonBackground(R.id.widget_mode_random, black));
        }
        if (FlagUtils.hasFlag(flags, 1024)) {
            remoteViews.setInt(R.id.widget_setting, "setColorFilter", getTextColor(R.id.widget_setting, black));
            remoteViews.setInt(R.id.widget_setting, "setBackgroundResource", getButtonBackground(R.id.widget_setting, black));
        }
        if (FlagUtils.hasFlag(flags, 512)) {
            // Child 1 of the progress flipper is shown on a dark theme and child 0 otherwise,
            // which selects one of the two bars buildProgress fills.
            remoteViews.setInt(R.id.widget_progress_flipper, "setDisplayedChild", black ? 1 : 0);
        }
        if (FlagUtils.hasFlag(flags, 8192)) {
            remoteViews.setInt(R.id.widget_visualizer, "setColorFilter", getTextColor(R.id.widget_visualizer, black));
        }
    }

    protected PendingIntent broadcastAction(Context context, String action) {
        // The intent names the receiver class and this package, so the broadcast is explicit.
        Intent intent = new Intent(context, WidgetClickEventReceiver.class);
        intent.setAction(action);
        intent.setPackage(context.getPackageName());
        intent.setFlags(32);
        // The request code comes from the clock, so intents built in different milliseconds get
        // different codes, while two built within the same millisecond share one.
        return PendingIntent.getBroadcast(context, (int) System.currentTimeMillis(), intent, ArgumentStore.defaultFlags());
    }

    protected PendingIntent activityIntent(Context context) {
        return PendingIntent.getActivity(context, (int) System.currentTimeMillis(), AppUtils.createLaunchIntent(context), ArgumentStore.defaultFlags());
    }

    protected Intent queueServiceIntent(Context context, int[] widgetIds) {
        Intent intent = new Intent(context, WidgetQueueService.class);
        // The data is set before the extra is added, so the URI does not carry the widget ids.
        intent.setData(Uri.parse(intent.toUri(1)));
        intent.putExtra("appWidgetId", widgetIds);
        return intent;
    }

    protected PendingIntent queueTemplateIntent(Context context) {
        Intent intent = new Intent(context, WidgetClickEventReceiver.class);
        // Collection widgets fill in each row's template when the row is clicked, and from API 31
        // a PendingIntent has to state whether it is mutable, so FLAG_MUTABLE is added there.
        return PendingIntent.getBroadcast(context, (int) System.currentTimeMillis(), intent, 134217728 | (android.os.Build.VERSION.SDK_INT >= 31 ? PendingIntent.FLAG_MUTABLE : 0));
    }

    protected PendingIntent configIntent(Context context, String classify) {
        Intent intent = new Intent(context, ActivityWidgetConfig.class);
        intent.putExtra("KEY_WIDGET_CLASSIFY", classify);
        intent.setFlags(268435488);
        return PendingIntent.getActivity(context, (int) System.currentTimeMillis(), intent, ArgumentStore.defaultFlags());
    }


    protected final RemoteViews createRemoteViews(WidgetContext widgetContext) {
        // Each call returns a new RemoteViews for the subclass's getLayoutId, so the builders
        // never share instances.
        return new RemoteViews(context.getPackageName(), getLayoutId());
    }

    @Override
    public int getTextColor(int viewId, boolean black) {
        // The artist and queue-info texts use a secondary pair of colors and all other views use a
        // primary pair; within each pair, black selects the variant for a dark theme.
        if (viewId == R.id.widget_artist || viewId == R.id.widget_queue_info) {
            if (black) {
                return -1979711488;
            }
            return -1275068417;
        } else if (black) {
            return -570425344;
        } else {
            return -1;
        }
    }

    protected int getButtonBackground(int viewId, boolean black) {
        // The settings and favorite buttons share one background style and all other buttons share
        // another, each with a dark variant.
        if (viewId == R.id.widget_setting || viewId == R.id.widget_flipper_favorite) {
            if (black) {
                return R.drawable.widget_click_bg_setting_black;
            }
            return R.drawable.widget_click_bg_setting;
        } else if (black) {
            return R.drawable.widget_click_bg_btn_black;
        } else {
            return R.drawable.widget_click_bg_btn;
        }
    }

    public int getDefaultAlbumIcon() {
        // Layout type 3 gives a circle, which is large only when the version is 2; type 2 gives a
        // corner image; anything else gives the plain image. With the defaults (type 1, version 1)
        // the plain image is used.
        int layoutType = getLayoutType();
        if (layoutType == 3) {
            if (getVersion() == 2) {
                return R.drawable.widget_default_album_circle_large;
            }
            return R.drawable.widget_default_album_circle;
        } else if (layoutType == 2) {
            return R.drawable.widget_default_album_corner;
        } else {
            return R.drawable.widget_default_album;
        }
    }

    @Override
    public int getVersion() {
        return 1;
    }

    @Override
    public boolean hasQueue() {
        // hasQueue and hasAlbumView read the same mask as the builders, so overriding getFlags
        // keeps them consistent.
        return FlagUtils.hasFlag(getFlags(), 2048);
    }

    @Override
    public boolean hasAlbumView() {
        return FlagUtils.hasFlag(getFlags(), 1);
    }

    @Override
    public int getLayoutType() {
        return 1;
    }

    @Override
    public ThemeColors getSettings() {
        return this.settings;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Renderers are equal only if they have the same runtime class and equal keys, and
        // hashCode hashes the same key; getKey must not return null, or both methods throw.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        return getKey().equals(((WidgetRenderer) obj).getKey());
    }

    @Override
    public int hashCode() {
        return getKey().hashCode();
    }
}
