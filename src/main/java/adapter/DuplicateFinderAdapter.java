/*
 * Shows groups of duplicate tracks as a sectioned RecyclerView list: each MusicGroup becomes a
 * header row, and its tracks appear as child rows only while the group is expanded. A header click
 * flips the group's expanded flag, clears the parent adapter's cache, and notifies an inserted or
 * removed range right after the header. When the group opens, it also scrolls to the first child.
 * A child click passes the flipped check state to the view model, which owns selection.
 * refreshStates rebinds every row with the "updateState" payload so child rows re-read selection
 * without a full bind.
 */
package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.core.MusicSupport;
import app.musiclist.SectionedAdapter;

import com.prisario.music.entity.Music;

import image.AlbumArtLoader;

import java.util.List;

import model.MusicGroup;

import mp3player.theme.music.player.R;

import app.theme.ThemeManager;

import ui.equalizer.DuplicateFinderViewModel;

import util.DateUtils;
import util.FileUtils;
import util.ListUtils;

public class DuplicateFinderAdapter extends SectionedAdapter {
    private final LayoutInflater inflater;
    private final DuplicateFinderViewModel callback;
    /**
     * Holds MusicGroup instances; the list is raw-typed, so every access casts, and the count and
     * bind methods index it without a null check.
     */
    private List items;

    public DuplicateFinderAdapter(LayoutInflater inflater, DuplicateFinderViewModel callback) {
        this.inflater = inflater;
        this.callback = callback;
    }

    @Override
    public int getChildCount(int groupPosition) {
        MusicGroup group = (MusicGroup) this.items.get(groupPosition);
        if (!group.isExpanded()) {
            return 0;
        }
        return group.size();
    }

    @Override
    public int getSectionCount() {
        return ListUtils.size(this.items);
    }

    @Override
    public void bindChildViewHolder(RecyclerView.ViewHolder holder, int groupPosition, int childPosition, List payloads) {
        // childPosition indexes into the group; the row number shown is childPosition + 1, so the
        // first copy reads "1".
        MusicGroup group = (MusicGroup) this.items.get(groupPosition);
        ((ChildHolder) holder).bind(group.get(childPosition), childPosition);
    }

    @Override
    public void bindSectionHeader(RecyclerView.ViewHolder holder, int groupPosition, List payloads) {
        // Header rows are bound from the whole group, though only its first track is displayed.
        MusicGroup group = (MusicGroup) this.items.get(groupPosition);
        ((GroupHolder) holder).bind(group);
    }

    @Override
    public RecyclerView.ViewHolder createChildViewHolder(ViewGroup parent) {
        return new ChildHolder(this.inflater.inflate(R.layout.activity_duplicated_finder_child_item, parent, false));
    }

    @Override
    public RecyclerView.ViewHolder createSectionHeaderViewHolder(ViewGroup parent) {
        return new GroupHolder(this.inflater.inflate(R.layout.activity_duplicated_finder_group_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        // The "updateState" payload short-circuits binding: child rows re-read only their selected
        // flag and header rows are left untouched. Every other bind goes to the parent, which
        // picks the header or child bind.
        if (payloads.contains("updateState")) {
            if (holder instanceof ChildHolder) {
                ((ChildHolder) holder).updateSelected();
                return;
            }
            return;
        }
        super.onBindViewHolder(holder, position, payloads);
    }

    public void refreshStates() {
        // Covers every row, headers included; the payload check in onBindViewHolder makes headers
        // ignore it.
        notifyItemRangeChanged(0, getItemCount(), "updateState");
    }

    public void setItems(List list) {
        this.items = list;
        // The new list is stored first so the parent's refresh reads the new groups.
        refresh();
    }

    private final class ChildHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final TextView artistView;
        private final ImageView menuView;
        /**
         * The track bound last; updateSelected and onClick both act on it.
         */
        private Music music;
        private final TextView numberView;
        private final TextView titleView;

        public ChildHolder(View itemView) {
            super(itemView);
            this.numberView = itemView.findViewById(R.id.music_item_number);
            this.menuView = itemView.findViewById(R.id.music_item_menu);
            this.titleView = itemView.findViewById(R.id.music_item_title);
            this.artistView = itemView.findViewById(R.id.music_item_artist);
            itemView.setOnClickListener(this);
        }

        void bind(Music music, int position) {
            this.music = music;
            // Copies share the header's title, so each child row is told apart by its file name
            // and its date.
            this.titleView.setText(FileUtils.getFileName(music.getPath()));
            this.artistView.setText(DateUtils.format(music.getDate(), null));
            this.numberView.setText(String.valueOf(position + 1));
            updateSelected();
            ThemeManager.getInstance().applyTheme(this.itemView);
        }

        void updateSelected() {
            // The icon mirrors the view model's selection, so it must be re-read after each
            // selection change.
            this.menuView.setSelected(callback.isSelected(this.music));
        }

        @Override
        public void onClick(View v) {
            // Only the view model is told here; the icon changes when updateSelected runs again,
            // for example through refreshStates.
            boolean selected = !this.menuView.isSelected();
            callback.setSelected(this.music, selected);
        }
    }

    private final class GroupHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final ImageView albumView;
        private final TextView artistView;
        private MusicGroup item;
        private final ImageView menuView;
        private final TextView titleView;

        public GroupHolder(View view) {
            super(view);
            this.albumView = view.findViewById(R.id.music_item_album);
            this.titleView = view.findViewById(R.id.music_item_title);
            this.artistView = view.findViewById(R.id.music_item_artist);
            this.menuView = view.findViewById(R.id.music_item_menu);
            view.setOnClickListener(this);
        }

        /**
         * Scrolls only when the target row lies below the last fully visible row; rows already
         * visible and layout managers other than LinearLayoutManager are left alone.
         */
        private void scrollIntoView(ViewParent parent, int childPosition) {
            if (parent instanceof RecyclerView) {
                RecyclerView recyclerView = (RecyclerView) parent;
                if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    if (childPosition > layoutManager.findLastCompletelyVisibleItemPosition()) {
                        layoutManager.scrollToPosition(childPosition);
                    }
                }
            }
        }

        void bind(MusicGroup groupItem) {
            this.item = groupItem;
            Music music = groupItem.getFirst();
            this.titleView.setText(music.getTitle());
            // The second line is the size text, then a space and the artist, both taken from the
            // group's first track.
            this.artistView.setText(MusicSupport.formatSize(this.artistView.getContext(), music.getSize()));
            this.artistView.append(" " + music.getArtist());
            AlbumArtLoader.loadMusicArt(this.albumView, music);
            ThemeManager.getInstance().applyTheme(this.itemView);
        }

        @Override
        public void onClick(View v) {
            boolean isOpen = this.item.isExpanded();
            // The flag is flipped before notifying so getChildCount already returns the new count
            // when RecyclerView queries it.
            this.item.setExpanded(!isOpen);
            int groupCount = this.item.size();
            // An empty group changes its flag but sends no notification.
            if (groupCount > 0) {
                DuplicateFinderAdapter.this.clearCache();
                // Children sit right after the header: a header at adapter position 4 with 3
                // tracks inserts or removes positions 5 to 7.
                int groupPosition = getAdapterPosition() + 1;
                if (!isOpen) {
                    DuplicateFinderAdapter.this.notifyItemRangeInserted(groupPosition, groupCount);
                    scrollIntoView(this.itemView.getParent(), groupPosition);
                    return;
                }
                DuplicateFinderAdapter.this.notifyItemRangeRemoved(groupPosition, groupCount);
            }
        }
    }
}
