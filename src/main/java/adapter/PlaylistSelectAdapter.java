package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.entity.MusicSet;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import app.settings2.MusicSetUtil;
import image.AlbumArtLoader;
import image.ImageOptions;
import mp3player.theme.music.player.R;

/**
 * The playlists to add songs to, each with a check box. A playlist marked "disabled" already holds
 * all the songs and cannot be checked.
 */
public class PlaylistSelectAdapter extends RecyclerView.Adapter<PlaylistSelectAdapter.Holder> {

    public interface SelectListener {
        void onSelectionChanged(int selectSize);
    }

    private final LayoutInflater inflater;
    private List<MusicSet> data = new ArrayList<>();
    private final Set<MusicSet> selectedSets = new LinkedHashSet<>();
    private SelectListener selectListener;

    public PlaylistSelectAdapter(LayoutInflater inflater) {
        this.inflater = inflater;
    }

    public void setData(List<MusicSet> data) {
        this.data = data != null ? data : new ArrayList<MusicSet>();
        notifyDataSetChanged();
    }

    public void setSelectListener(SelectListener listener) {
        selectListener = listener;
    }

    public Set<MusicSet> getSelectedSets() {
        return selectedSets;
    }

    public void setSelectedSets(Set sets) {
        selectedSets.clear();
        selectedSets.addAll(sets);
        onSelectionChanged();
    }

    /**
     * A playlist just made in this screen comes checked, at the end of the list.
     */
    public void addSelectedSet(MusicSet set) {
        if (!data.contains(set)) {
            data.add(set);
        }
        selectedSets.add(set);
        onSelectionChanged();
    }

    private void onSelectionChanged() {
        notifyDataSetChanged();
        if (selectListener != null) {
            selectListener.onSelectionChanged(selectedSets.size());
        }
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(inflater.inflate(R.layout.activity_music_set_edit_item, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        holder.bind(data.get(position));
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class Holder extends RecyclerView.ViewHolder implements View.OnClickListener {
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
        }

        void bind(MusicSet set) {
            this.set = set;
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
    }
}
