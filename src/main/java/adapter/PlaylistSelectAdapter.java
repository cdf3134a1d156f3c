package adapter;

import android.view.LayoutInflater;

import com.prisario.music.entity.MusicSet;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * The playlists to add songs to, each with a check box. A playlist marked "disabled" already holds
 * all the songs and cannot be checked.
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
}
