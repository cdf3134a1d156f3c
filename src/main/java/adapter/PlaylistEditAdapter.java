package adapter;

import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.entity.MusicSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import app.settings2.MusicSetUtil;
import image.AlbumArtLoader;
import image.ImageOptions;
import mp3player.theme.music.player.R;
import app.drag.ItemMoveListener;

/**
 * The playlists of the batch-edit screen, each with a check box; rows can be moved by dragging.
 */
public class PlaylistEditAdapter extends RecyclerView.Adapter<PlaylistEditAdapter.Holder> implements ItemMoveListener {
    private final LayoutInflater inflater;
    private final ArrayList<MusicSet> sets = new ArrayList<>();
    private final Set<MusicSet> selectedSets = new LinkedHashSet<>();
    private SelectionListener listener;
    private ItemTouchHelper touchHelper;

    public PlaylistEditAdapter(LayoutInflater inflater) {
        this.inflater = inflater;
    }

    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }

    public void setMusicSets(List<MusicSet> list) {
        sets.clear();
        sets.addAll(list);
        notifyDataSetChanged();
    }

    public ArrayList<MusicSet> getSetList() {
        return sets;
    }

    public Set<MusicSet> getSelectedSets() {
        return selectedSets;
    }

    public void setSelectedSets(List<MusicSet> list) {
        selectedSets.clear();
        selectedSets.addAll(list);
        notifyDataSetChanged();
    }

    public boolean hasSelection() {
        return !selectedSets.isEmpty();
    }

    public boolean isAllSelected() {
        return !sets.isEmpty() && selectedSets.containsAll(sets);
    }

    public void selectAll(boolean select) {
        if (select) {
            selectedSets.addAll(sets);
        } else {
            selectedSets.clear();
        }
        onSelectionChanged();
    }

    public void clearSelection() {
        selectAll(false);
    }

    public void removeSets(List<MusicSet> list) {
        sets.removeAll(list);
        selectedSets.removeAll(list);
        onSelectionChanged();
    }

    /**
     * Takes the song counts by set id, as the screen loads them.
     */
    public void updateSparseCounts(SparseIntArray counts) {
        for (MusicSet set : sets) {
            set.setMusicCount(counts.get(set.getId(), set.getMusicCount()));
        }
        notifyDataSetChanged();
    }

    public void updateSet(MusicSet set) {
        int index = sets.indexOf(set);
        if (index >= 0) {
            sets.set(index, set);
            notifyItemChanged(index);
        }
    }

    public boolean onDragItem(int position) {
        return position >= 0 && position < sets.size();
    }

    public void attachTouchHelper(RecyclerView recyclerView, ItemTouchHelper helper) {
        touchHelper = helper;
    }

    @Override
    public void onItemMove(int from, int to) {
        Collections.swap(sets, from, to);
    }

    void onSelectionChanged() {
        notifyDataSetChanged();
        if (listener != null) {
            listener.onSelectionChanged(selectedSets.size());
        }
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(inflater.inflate(R.layout.activity_music_set_edit_item, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        holder.bind(sets.get(position));
    }

    @Override
    public int getItemCount() {
        return sets.size();
    }

    class Holder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        private final ImageView image, checkBox;
        private final TextView title, count;
        private MusicSet set;

        Holder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.music_item_image);
            title = itemView.findViewById(R.id.music_item_title);
            count = itemView.findViewById(R.id.music_item_artist);
            checkBox = itemView.findViewById(R.id.music_item_checkbox);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        void bind(MusicSet set) {
            this.set = set;
            // "disabled" (PlaylistSelectAdapter): the playlist already holds the songs.
            boolean disabled = "disabled".equals(set.getStatus());
            AlbumArtLoader.loadSetArt(image, set, ImageOptions.getDefaultImage(set.getId(), false), true);
            title.setText(set.getName());
            count.setText(MusicSetUtil.getSongCountText(set.getMusicCount()));
            itemView.setEnabled(!disabled);
            itemView.setAlpha(disabled ? 0.4f : 1f);
            checkBox.setSelected(disabled || selectedSets.contains(set));
        }

        @Override
        public void onClick(View v) {
            if (!selectedSets.remove(set)) {
                selectedSets.add(set);
            }
            onSelectionChanged();
        }

        @Override
        public boolean onLongClick(View v) {
            // A long press picks the row up for dragging (the screen's callback may refuse it).
            if (touchHelper != null) {
                touchHelper.startDrag(this);
            }
            return touchHelper != null;
        }
    }
}
