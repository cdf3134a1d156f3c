/*
 * Holds the track list and the playing track; setItems and setPlayingMusic each replace one of
 * them and redraw every row. onBindViewHolder fills a row and picks its title colour by comparing
 * its track with the playing one, and each Holder forwards taps on the row, the favourite button
 * and the remove button to the single ItemClickListener. The listener gets the tapped view, so it
 * can tell a row tap from a button tap.
 */
package lockscreen;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.entity.Music;

import java.util.List;

import app.theme.ThemeManager;
import listener.ItemClickListener;
import mp3player.theme.music.player.R;

/**
 * The queue on the lock screen: title and artist per track, the playing one in the accent
 * colour, with favourite and remove buttons. Taps on a row or its buttons go to the listener
 * with the tapped view.
 */
public class QueueAdapter extends RecyclerView.Adapter<QueueAdapter.Holder> {
    private final LayoutInflater inflater;
    private final int playingColor;
    private List<Music> items;
    private Music playingMusic;
    private ItemClickListener listener;

    public QueueAdapter(Activity activity, LayoutInflater inflater) {
        this.inflater = inflater;
        // Read once here and kept in a final field, so a later theme change does not recolour this
        // adapter.
        playingColor = ThemeManager.getInstance().getCurrentTheme().getAccentColor();
    }

    public void setItems(List<Music> items) {
        this.items = items;
        // A full redraw, since the new list may differ at any position.
        notifyDataSetChanged();
    }

    public void setPlayingMusic(Music music) {
        playingMusic = music;
        // The highlight can move between any two rows, so every row is rebound rather than just
        // the old and new ones.
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // Before setItems the list is null and the queue shows no rows, so onBindViewHolder never
        // reads a null list.
        return items == null ? 0 : items.size();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(inflater.inflate(R.layout.dialog_lock_screen_queue_item, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        Music music = items.get(position);
        // With no playing track set, equals gets null and no row is coloured.
        boolean playing = music.equals(playingMusic);
        holder.titleText.setText(music.getTitle());
        // White is set on purpose: a recycled holder may still carry the accent colour from the
        // row it showed before.
        holder.titleText.setTextColor(playing ? playingColor : Color.WHITE);
        holder.artistText.setText(music.getArtist());
        holder.favoriteButton.setSelected(music.isFavorite());
    }

    class Holder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView titleText, artistText;
        final View favoriteButton;

        Holder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.music_item_title);
            artistText = itemView.findViewById(R.id.music_item_artist);
            favoriteButton = itemView.findViewById(R.id.music_item_favorite);
            itemView.setOnClickListener(this);
            favoriteButton.setOnClickListener(this);
            itemView.findViewById(R.id.music_item_remove).setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // NO_POSITION comes while the row is being removed or the data just changed; skipping
            // it keeps items.get from being called with -1.
            int position = getAdapterPosition();
            if (listener != null && position != RecyclerView.NO_POSITION) {
                listener.onItemClick(items.get(position), v, position);
            }
        }
    }
}
