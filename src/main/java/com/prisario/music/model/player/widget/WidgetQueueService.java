/*
 * Feeds rows to the widget's queue list. The service creates one factory per request. The factory
 * snapshots the controller's music list, the current index and the theme and widget colours in
 * onDataSetChanged, which runs once from onCreate and again on each host refresh. getCount and
 * getViewAt read only that snapshot. Each row carries its position in a fill-in intent, which
 * WidgetClickEventReceiver turns into a track change.
 */
package com.prisario.music.model.player.widget;

import app.core.AudioController;

import android.content.Intent;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.prisario.music.entity.Music;

import app.effect.WidgetContext;
import app.effect.WidgetRenderer;

import java.util.List;

import app.theme.ThemeManager;

import mp3player.theme.music.player.R;

import util.Logger;
import util.ListUtils;

public class WidgetQueueService extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new QueueViewsFactory(getPackageName());
    }

    public static class QueueViewsFactory implements RemoteViewsFactory {

        private final String packageName;
        /**
         * Raw list whose entries are cast to Music in getViewAt; it is replaced on every
         * onDataSetChanged.
         */
        private List queue;
        /**
         * Queue position of the playing track at the last refresh, compared against row positions
         * to pick the highlight.
         */
        private int currentIndex;
        private int highlightColor;
        private int titleColor;
        private int artistColor;
        private int dividerColor;

        public QueueViewsFactory(String pkName) {
            super();
            this.packageName = pkName;
        }

        @Override
        public void onCreate() {
            if (Logger.enabled) {
                Log.e("WidgetRemoteFactory", "onCreate :");
            }
            onDataSetChanged();
        }

        @Override
        public void onDestroy() {
        }

        @Override
        public int getCount() {
            return ListUtils.size(queue);

        }

        @Override
        public RemoteViews getLoadingView() {
            return new RemoteViews(packageName, R.layout.widget_queue_item);
        }

        @Override
        public RemoteViews getViewAt(int position) {
            RemoteViews view = new RemoteViews(packageName, R.layout.widget_queue_item);
            // The current row uses the theme accent colour for position, title and artist; other
            // rows use the renderer's title and artist colours.
            boolean isCurrent = position == currentIndex;
            view.setInt(R.id.widget_queue_item_divider, "setBackgroundColor", dividerColor);
            view.setInt(R.id.widget_queue_item_position, "setTextColor", (isCurrent) ? highlightColor : titleColor);
            view.setInt(R.id.widget_queue_item_title, "setTextColor", (isCurrent) ? highlightColor : titleColor);
            view.setInt(R.id.widget_queue_item_artist, "setTextColor", (isCurrent) ? highlightColor : artistColor);
            // The shown number is 1-based, so position 0 displays "1".
            view.setTextViewText(R.id.widget_queue_item_position, Integer.toString(position + 1));
            // If reading the item fails, for example because the snapshot is shorter than the
            // position or an entry is not a Music, the row still renders with "unknown" text
            // instead of failing.
            try {
                Music item = (Music) queue.get(position);
                view.setTextViewText(R.id.widget_queue_item_title, item.getTitle());
                view.setTextViewText(R.id.widget_queue_item_artist, item.getArtist());

            } catch (Exception e) {
                view.setTextViewText(R.id.widget_queue_item_title, "unknown");
                view.setTextViewText(R.id.widget_queue_item_artist, "unknown");
            }

            // Its action matches the receiver's queue-row branch. The platform merges this fill-in
            // into the click template set on the collection, so tapping row 3 delivers data 3.
            final Intent fillInIntent = new Intent("music_action_change_music2");
            fillInIntent.putExtra("music_action_data", position);
            fillInIntent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);

            view.setOnClickFillInIntent(R.id.widget_queue_item, fillInIntent);
            return view;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public long getItemId(int position) {
            // Ids are plain positions, which is what lets hasStableIds report true.
            return position;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public void onDataSetChanged() {
            if (Logger.enabled) {
                Log.e("WidgetRemoteFactory", "onDataSetChanged :");
            }
            queue = AudioController.getInstance().getMusicList(true);
            currentIndex = AudioController.getInstance().getCurrentIndex();
            highlightColor = ThemeManager.getInstance().getCurrentTheme().getAccentColor();
            // The colours come from the renderer of the widget context registered under "List".
            // The dark setting is passed into getTextColor as isLightAll for each view id,
            // including the divider.
            WidgetContext context = AudioController.getInstance().getWidgetUpdater().getWidgetContext("List");
            boolean isLightAll = context.getRenderer().getSettings().isDark();
            WidgetRenderer provide = context.getRenderer();
            if (Logger.enabled) {
                Log.e("WidgetRemoteFactory", "onDataSetChanged :" + provide);
            }
            titleColor = provide.getTextColor(R.id.widget_queue_item_title, isLightAll);
            artistColor = provide.getTextColor(R.id.widget_queue_item_artist, isLightAll);
            dividerColor = provide.getTextColor(R.id.widget_queue_item_divider, isLightAll);
        }

    }
}
