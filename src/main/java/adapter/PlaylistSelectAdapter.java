package adapter;

import android.view.LayoutInflater;

import com.prisario.music.entity.MusicSet;

import java.util.Collections;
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
        setMusicSets(data != null ? data : Collections.<MusicSet>emptyList());
    }

    public void setSelectListener(SelectListener listener) {
        setListener(listener);
    }

    public void setSelectedSets(Set sets) {
        getSelectedSets().clear();
        getSelectedSets().addAll(sets);
        onSelectionChanged();
    }

    /**
     * A playlist just made in this screen comes checked, at the end of the list.
     */
    public void addSelectedSet(MusicSet set) {
        if (!getSetList().contains(set)) {
            getSetList().add(set);
        }
        getSelectedSets().add(set);
        onSelectionChanged();
    }
}
