/*
 * Lists folders (sets) followed by songs in one RecyclerView, using four view types: 0 set header,
 * 1 set row, 2 song header and 3 song row. setData counts both lists and, when both are non-empty,
 * adds one header slot to each count. getItemViewType and onBindViewHolder both work from these
 * padded counts. Subclasses supply cover loading and may replace holder creation. Tapping a row's
 * menu icon clears that folder's or song's hidden flag in MusicDatabase on a background runner,
 * then notifies AudioController of a queue change.
 */
package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.io.File;
import java.util.Collection;
import java.util.List;

import mp3player.theme.music.player.R;

import app.core.AudioController;

import app.theme.ThemeManager;

import util.ListUtils;

import data.AsyncRunner;
import data.MusicDatabase;

import model.MusicData;

public abstract class MusicListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected MusicData data;
    protected final BaseActivity activity;
    protected LayoutInflater inflater;

    /**
     * Item counts per section, each including its header slot when both sections are present. For
     * example, 3 sets and 4 songs give 4 and 5, so 9 items in total.
     */
    protected int setCount, musicCount;
    /**
     * Both are true only when both sections are non-empty, and that combination is what turns on
     * the headers.
     */
    protected boolean hasMusicHeader, hasSetHeader;

    public MusicListAdapter(BaseActivity activity) {
        this.activity = activity;
        this.inflater = activity.getLayoutInflater();
    }

    public class HeaderViewHolder extends RecyclerView.ViewHolder {

        private final TextView count;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            count = itemView.findViewById(R.id.music_item_count);
        }

        public void bindCount(int count) {
            this.count.setText("(" + count + ")");
        }
    }

    public class MusicSetViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView cover, menu;
        TextView title, artist;
        MusicSet musicSet;

        public MusicSetViewHolder(View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.music_item_album);
            menu = itemView.findViewById(R.id.music_item_menu);
            title = itemView.findViewById(R.id.music_item_title);
            artist = itemView.findViewById(R.id.music_item_artist);
            menu.setOnClickListener(this);
        }

        public void bindSet(MusicSet set) {
            this.musicSet = set;
            // The title shows the last path segment of the set name, and the second line shows the
            // full name; for example, /sdcard/Music shows the title Music.
            title.setText(new File(musicSet.getName()).getName());
            artist.setText(musicSet.getName());
            loadSetCover(cover, set);
        }

        @Override
        public void onClick(View view) {
            if (view == menu) {
                // The database write runs off the UI thread, and the queue notification follows it
                // in the same task; the list itself is not refreshed here.
                AsyncRunner.execute(() -> {
                    MusicDatabase.getInstance().setFolderHidden(musicSet, false);
                    AudioController.getInstance().notifyQueueChanged();
                });
            }
        }
    }

    public class MusicViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView cover, menu;
        TextView title, artist, description;
        Music music;

        public MusicViewHolder(View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.music_item_album);
            menu = itemView.findViewById(R.id.music_item_menu);
            title = itemView.findViewById(R.id.music_item_title);
            artist = itemView.findViewById(R.id.music_item_artist);
            description = itemView.findViewById(R.id.music_item_des);
            menu.setOnClickListener(this);
        }

        public void bindMusic(Music music) {
            this.music = music;
            title.setText(music.getTitle());
            artist.setText(music.getArtist());
            loadMusicCover(cover, music);
        }

        @Override
        public void onClick(View view) {
            if (view == menu) {
                AsyncRunner.execute(() -> {
                    MusicDatabase.getInstance().setMusicHidden(music, false);
                    AudioController.getInstance().notifyQueueChanged();
                });
            }
        }
    }

    protected abstract void loadSetCover(ImageView view, MusicSet set);

    protected abstract void loadMusicCover(ImageView view, Music music);

    protected MusicSetViewHolder createSetViewHolder(View view) {
        return new MusicSetViewHolder(view);
    }

    protected MusicViewHolder createMusicViewHolder(View view) {
        return new MusicViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return setCount + musicCount;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is the set header only when headers are on; otherwise every position below
        // setCount is a set row.
        if (position < setCount) {
            return position == 0 && hasMusicHeader && hasSetHeader ? 0 : 1;
        }
        // The first position after the set section is the song header when headers are on. With 3
        // sets and 4 songs: position 0 is the header, 1 to 3 are sets, 4 is the header and 5 to 8
        // are songs.
        return position == setCount && hasMusicHeader && hasSetHeader ? 2 : 3;
    }

    public void setData(MusicData data) {
        this.data = data;
        // data must be non-null, since it is read here without a check.
        this.setCount = ListUtils.size((Collection) data.getSets());
        this.hasSetHeader = setCount > 0;
        this.musicCount = ListUtils.size((Collection) data.getMusics());
        this.hasMusicHeader = musicCount > 0;
        // Headers are only shown when both sections have items
        if (hasSetHeader && hasMusicHeader) {
            setCount += 1;
        }
        if (hasSetHeader && hasMusicHeader) {
            musicCount += 1;
        }
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = holder.getItemViewType();
        // Shifts past the set header so set rows index getSets from 0. Song rows then subtract the
        // padded setCount, which also absorbs the song header; for example, position 5 becomes 4,
        // and 4 minus setCount 4 gives song 0.
        if (hasSetHeader && hasMusicHeader) {
            position--;
        }
        if (viewType == 1) {
            ((MusicSetViewHolder) holder).bindSet((MusicSet) ((List) data.getSets()).get(position));
        } else if (viewType == 3) {
            ((MusicViewHolder) holder).bindMusic((Music) ((List) data.getMusics()).get(position - setCount));
        } else if (viewType == 0) {
            ((HeaderViewHolder) holder).bindCount(setCount - 1);
        } else if (viewType == 2) {
            ((HeaderViewHolder) holder).bindCount(musicCount - 1);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        if (viewType == 0) {
            viewHolder = new HeaderViewHolder(inflater.inflate(R.layout.activity_hidden_folders_set_header, parent, false));
        } else if (viewType == 1) {
            viewHolder = createSetViewHolder(inflater.inflate(R.layout.activity_hidden_folders_item, parent, false));
        } else if (viewType == 2) {
            viewHolder = new HeaderViewHolder(inflater.inflate(R.layout.activity_hidden_folders_music_header, parent, false));
        } else {
            viewHolder = createMusicViewHolder(inflater.inflate(R.layout.activity_hidden_folders_music_item, parent, false));
        }
        // The activity is passed as the theme handler for each newly created row.
        ThemeManager.getInstance().applyThemeTags(viewHolder.itemView, activity);
        return viewHolder;
    }
}
