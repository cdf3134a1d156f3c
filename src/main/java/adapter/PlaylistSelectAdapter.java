package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.dialog.NewPlaylistDialog;
import app.theme.ThemeManager;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.MusicSet;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import mp3player.theme.music.player.R;
import util.ViewUtil;

/**
 * The playlists to add songs to, each with a check box. A playlist marked "disabled" already holds
 * all the songs and cannot be checked. A last row, after the playlists, makes a new one.
 */
public class PlaylistSelectAdapter extends PlaylistEditAdapter {

    public interface SelectListener extends SelectionListener {
    }

    public PlaylistSelectAdapter(LayoutInflater inflater) {
        super(inflater);
    }

    public void setData(List<MusicSet> data) {
        setItems(data != null ? data : new ArrayList<MusicSet>());
    }

    public void setSelectListener(SelectListener listener) {
        setSelectionListener(listener);
    }

    public void setSelectedSets(Set sets) {
        selected.clear();
        selected.addAll(sets);
        refresh();
    }

    /**
     * A playlist just made in this screen comes checked, at the end of the list.
     */
    public void addSelectedSet(MusicSet set) {
        if (dataList != null && !dataList.contains(set)) {
            dataList.add(set);
            notifyDataSetChanged();
        }
        selected.add(set);
        refresh();
    }

    @Override
    public int getItemCount() {
        return dataList == null ? 0 : dataList.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position == dataList.size() ? 2 : super.getItemViewType(position);
    }

    /**
     * The new-playlist row: NewPlaylistDialog (target 0) hands the playlist to the screen's
     * selectPlaylist, which adds it here checked.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType != 2) return super.onCreateViewHolder(parent, viewType);
        View view = inflater.inflate(R.layout.activity_playlist_edit_item, parent, false);
        ((TextView) view.findViewById(R.id.music_item_title)).setText(R.string.new_list);
        ((ImageView) view.findViewById(R.id.music_item_album)).setImageResource(R.drawable.vector_music_item_add);
        ViewUtil.setGone(view.findViewById(R.id.music_item_drag), true);
        ViewUtil.setGone(view.findViewById(R.id.music_item_checkbox), true);
        ViewUtil.setGone(view.findViewById(R.id.music_item_extra), true);
        ThemeManager.getInstance().applyThemeTags(view, this);
        view.setOnClickListener(v -> NewPlaylistDialog.newInstanceForTarget(0)
                .show(((BaseActivity) parent.getContext()).getSupportFragmentManager(), null));
        return new RecyclerView.ViewHolder(view) {
        };
    }
}
