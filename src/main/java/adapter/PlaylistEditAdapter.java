package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.entity.MusicSet;

import java.util.ArrayList;
import java.util.Set;

import image.AlbumArtLoader;
import image.ImageOptions;
import mp3player.theme.music.player.R;
import util.ListUtils;

/**
 * The playlists of the batch-edit screen: MusicSetAdapter's rows with their covers, and its
 * divider entry shown as the "My playlists (n)" header.
 */
public class PlaylistEditAdapter extends MusicSetAdapter {
    // Without a touch helper (the add-to-playlist screen) the drag handles are hidden.
    private boolean sortable;

    public PlaylistEditAdapter(LayoutInflater inflater) {
        super(inflater);
    }

    public Set getSelectedSets() {
        return getSelected();
    }

    /**
     * The entries as the screen passed them in (without the divider), to be set again on restore.
     */
    public ArrayList<MusicSet> getSetList() {
        ArrayList<MusicSet> list = dataList == null ? new ArrayList<>() : new ArrayList<MusicSet>(dataList);
        ListUtils.removeIf(list, set -> set.getId() == 0);
        return list;
    }

    @Override
    public void attachRecyclerView(RecyclerView recyclerView, ItemTouchHelper itemTouchHelper) {
        super.attachRecyclerView(recyclerView, itemTouchHelper);
        sortable = true;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            return new HeaderHolder(this, inflater.inflate(R.layout.activity_playlist_edit_header, parent, false));
        }
        return new Holder(this, inflater.inflate(R.layout.activity_playlist_edit_item, parent, false));
    }

    static class Holder extends MusicSetHolder {
        Holder(MusicSetAdapter adapter, View itemView) {
            super(adapter, itemView);
        }

        @Override
        public void bind(Object item) {
            MusicSet set = (MusicSet) item;
            bindMusicSet(set);
            if (!((PlaylistEditAdapter) getAdapter()).sortable) {
                dragHandle.setVisibility(View.GONE);
            }
            AlbumArtLoader.loadSetArt(albumArt, set, ImageOptions.getDefaultImage(set.getId(), false), true);
            // "disabled" (PlaylistSelectAdapter): the playlist already holds the songs.
            itemView.setEnabled(!"disabled".equals(set.getStatus()));
            itemView.setAlpha(itemView.isEnabled() ? 1f : 0.4f);
        }

        @Override
        public void updateCheckState() {
            super.updateCheckState();
            if (!itemView.isEnabled()) {
                checkBox.setSelected(true);
            }
        }
    }
}
