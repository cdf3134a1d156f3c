/*
 * Contract for a home-screen widget renderer. The build methods return RemoteViews, either for the
 * full setup or for a single update, and the other methods describe the layout, identity, colors
 * and features.
 */
package app.effect;

import android.graphics.Bitmap;
import android.widget.RemoteViews;

import app.mode.AudioMode;

import com.prisario.music.entity.Music;

public interface WidgetRenderer {
    RemoteViews buildViews(WidgetContext widgetContext);

    RemoteViews buildAlbum(WidgetContext widgetContext, Bitmap bitmap);

    RemoteViews buildModeView(WidgetContext widgetContext, AudioMode audioMode);

    RemoteViews buildMusicInfo(WidgetContext widgetContext, Music item);

    RemoteViews buildPlayPause(WidgetContext widgetContext, boolean playing);

    RemoteViews buildProgress(WidgetContext widgetContext, int progress, int max);

    RemoteViews buildQueueInfo(WidgetContext widgetContext, int index, int count);

    int getLayoutId();

    int getLayoutType();

    /**
     * BaseWidget bases equals and hashCode on this key, so it must not be null.
     */
    String getKey();

    String getName();

    ThemeColors getSettings();

    ThemeColors getDefaultSettings();

    int getTextColor(int viewId, boolean black);

    int getType();

    int getVersion();

    boolean hasAlbumView();

    boolean hasQueue();
}
