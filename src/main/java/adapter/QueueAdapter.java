/*
 * Fills a preview of a queue widget with six fixed rows. Each row is bound with its 1-based
 * position and a hard-coded title and artist. All three texts take their colors from the
 * WidgetRenderer according to its dark setting. setQueue swaps the renderer and refreshes every
 * row, so a new color scheme shows at once.
 */
package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import mp3player.theme.music.player.R;

import app.effect.WidgetRenderer;

public class QueueAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private WidgetRenderer queue;

    @Override
    public int getCount() {
        // The row count is fixed at six, one per sample entry in QueueViewHolder.bind.
        return 6;
    }

    @Override
    public Object getItem(int i) {
        // Rows have no backing data objects, so getItem returns null and each item id is just its
        // position.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        QueueViewHolder viewHolder;
        // New rows are inflated and tagged with their holder, and recycled rows reuse the holder
        // stored in the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.widget_queue_item, parent, false);
            viewHolder = new QueueViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (QueueViewHolder) convertView.getTag();
        }
        viewHolder.bind(position, queue);
        return convertView;
    }

    public QueueAdapter(LayoutInflater inflater, WidgetRenderer queue) {
        this.inflater = inflater;
        this.queue = queue;
    }

    public void setQueue(WidgetRenderer queue) {
        this.queue = queue;
        notifyDataSetChanged();
    }

    private static class QueueViewHolder {
        private final TextView position, title, artist;

        public QueueViewHolder(View itemView) {
            position = itemView.findViewById(R.id.widget_queue_item_position);
            title = itemView.findViewById(R.id.widget_queue_item_title);
            artist = itemView.findViewById(R.id.widget_queue_item_artist);
        }

        // Fills the preview rows with fixed sample songs
        public void bind(int position, WidgetRenderer queue) {
            // The renderer must be non-null, because it is read on every bind.
            boolean isDark = queue.getSettings().isDark();
            String text = String.valueOf(position + 1);
            this.position.setText(text);
            // Colors are looked up per view id, so each text view can get its own color for the
            // dark or light setting.
            this.position.setTextColor(queue.getTextColor(this.position.getId(), isDark));
            this.title.setTextColor(queue.getTextColor(title.getId(), isDark));
            this.artist.setTextColor(queue.getTextColor(artist.getId(), isDark));
            if (position == 0) {
                title.setText("Shape of You");
                artist.setText("Ed Sheeran");
            } else if (position == 1) {
                title.setText("See You Again");
                artist.setText("Wiz Khalifa & Charlie Puth");
            } else if (position == 2) {
                title.setText("Uptown Funk");
                artist.setText("Bruno Mars");
            } else if (position == 3) {
                title.setText("Thinking Out Loud");
                artist.setText("Ed Sheeran");
            } else if (position == 4) {
                title.setText("Sorry");
                artist.setText("Justin Bieber");
            } else {
                title.setText("Sugar");
                artist.setText("Maroon 5");
            }
        }
    }
}
