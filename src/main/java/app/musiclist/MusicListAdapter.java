/*
 * Shows sections of tracks and track sets as a collapsible RecyclerView list, built on the flat
 * position mapping of SectionedAdapter. setSourceSections stores the full sections and runs filter
 * again. filter narrows each section's items, keeps only sections that still have visible rows,
 * and refreshes the whole list. Header rows switch a section's expanded flag and announce an
 * inserted or removed range of its children. Child rows highlight the filter text and report
 * clicks to one listener. Binds that carry a payload refresh only a row's play state.
 */
package app.musiclist;

import app.core.AudioController;
import app.core.MusicSupport;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.PlayStateView;
import com.prisario.music.view.SelectBox;

import java.util.ArrayList;
import java.util.List;

import mp3player.theme.music.player.R;

import util.FileUtils;
import util.ListUtils;

import theme.ThemeColors;
import app.theme.ThemeManager;

import image.AlbumArtLoader;
import image.ImageOptions;

public class MusicListAdapter extends SectionedAdapter {
    /**
     * Full list of Section objects as supplied; filtering changes each Section's own filtered list
     * but never removes entries from this list.
     */
    private List sourceSections;
    /**
     * Subset of sourceSections that still have a match, in source order; every section index used
     * by the count and bind methods points into this list.
     */
    private final List visibleSections;
    private LayoutInflater inflater;
    private final ThemeColors settings;
    /**
     * Last filter text, reused by setSourceSections and by highlighting; null until filter is
     * first called, which shows every item.
     */
    private String filterText;
    private OnItemClickListener listener;

    public MusicListAdapter(Activity listActivity) {
        this.inflater = listActivity.getLayoutInflater();
        this.visibleSections = new ArrayList();
        this.settings = ThemeManager.getInstance().getCurrentTheme();
    }

    /**
     * Announces the child range of one section after its expanded flag changes. The cache is
     * cleared first so getItemCount and position lookups use the new child count. The count comes
     * from getVisibleCount, not getChildCount, because a collapsed section reports zero children
     * yet its rows still have to be removed. Adding 1 skips the header: if section 0 is expanded
     * with 3 children, section 1's header is at 4 and its children start at 5.
     */
    private void updateSection(int section, boolean added) {
        clearCache();
        int count = ((Section) this.visibleSections.get(section)).getVisibleCount();
        if (count > 0) {
            int offset = getFlatOffset(section) + 1;
            if (added) {
                notifyItemRangeInserted(offset, count);
            } else {
                notifyItemRangeRemoved(offset, count);
            }
        }
    }

    public int getChildCount(int section) {
        // A collapsed section contributes only its header row.
        if (((Section) this.visibleSections.get(section)).getExpanded()) {
            return ((Section) this.visibleSections.get(section)).getVisibleCount();
        }
        return 0;
    }

    public int getSectionCount() {
        return ListUtils.size(this.visibleSections);
    }

    public RecyclerView.ViewHolder createSectionHeaderViewHolder(ViewGroup parent) {
        return new HeaderViewHolder(this.inflater.inflate(R.layout.activity_search_header_item, parent, false));
    }

    public RecyclerView.ViewHolder createChildViewHolder(ViewGroup parent) {
        return new MusicViewHolder(this.inflater.inflate(R.layout.fragment_music_list_item, parent, false));
    }

    public void bindSectionHeader(RecyclerView.ViewHolder viewHolder, int section, List payloads) {
        ThemeManager.getInstance().applyTheme(viewHolder.itemView);
        HeaderViewHolder headerViewHolder = (HeaderViewHolder) viewHolder;
        // A non-empty payload skips rebinding the header; only the theme is applied.
        if (ListUtils.size(payloads) > 0)
            return;
        headerViewHolder.bind((Section) this.visibleSections.get(section), section);
    }

    public void bindChildViewHolder(RecyclerView.ViewHolder viewHolder, int section, int childIndex, List payloads) {
        ThemeManager.getInstance().applyTheme(viewHolder.itemView);
        MusicViewHolder musicViewHolder = (MusicViewHolder) viewHolder;
        Section section1 = (Section) this.visibleSections.get(section);
        // A non-empty payload means only the playing track changed, so just the play indicator and
        // duration are updated.
        if (ListUtils.size(payloads) > 0) {
            musicViewHolder.updatePlayState();
            return;
        }
        musicViewHolder.bind(section1, section1.getItem(childIndex), section, childIndex);
    }

    /**
     * Filters each section in place and then refreshes the whole list. Each section keeps its
     * expanded flag across filters, but section indices shift when sections drop out. Null or
     * empty text shows every item; any other text is matched by each item's own matches method.
     */
    public void filter(String text) {
        this.filterText = text;
        this.visibleSections.clear();
        if (this.sourceSections != null) {
            for (Section section : (List<Section>) this.sourceSections) {
                section.filter(this.filterText);
                if (section.getVisibleCount() > 0) {
                    this.visibleSections.add(section);
                }
            }
        }
        refresh();
    }

    /**
     * Child row view. The item is stored at bind time, so a click on the row and a click on its
     * menu icon both report the same ListItem together with the clicked view, which lets the
     * listener tell them apart.
     */
    private class MusicViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView albumView;
        private TextView titleView;
        private TextView artistView;
        private TextView durationView;
        private ImageView menuView;
        private int position;
        private int childIndex;
        private Section section;
        private ListItem item;
        private PlayStateView playStateView;

        public MusicViewHolder(View itemView) {
            super(itemView);
            this.albumView = itemView.findViewById(R.id.music_item_album);
            this.titleView = itemView.findViewById(R.id.music_item_title);
            this.artistView = itemView.findViewById(R.id.music_item_artist);
            this.durationView = itemView.findViewById(R.id.music_item_duration);
            this.menuView = itemView.findViewById(R.id.music_item_menu);
            this.playStateView = itemView.findViewById(R.id.music_item_state);
            // Hidden until updatePlayState finds that this row is the current track.
            this.playStateView.setVisibility(View.GONE);
            itemView.setOnClickListener(this);
            this.menuView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onItemClick(v, item);
            }
        }

        /**
         * The title is always highlighted against the filter; the artist is highlighted only for
         * tracks. Set rows show a plain description. Sets with id -6 load art from a folder image
         * taken from the set name; other sets use a default image for their id.
         */
        public void bind(Section section, ListItem item, int position, int childIndex) {
            this.position = position;
            this.childIndex = childIndex;
            this.section = section;
            this.item = item;
            this.titleView.setText(MusicSupport.highlight(item.getName(), filterText, settings.getAccentColor()));
            if (this.item.isMusic()) {
                this.artistView.setText(MusicSupport.highlight(item.getDescription(), filterText, settings.getAccentColor()));
                // These casts rely on isMusic being true only for MusicItem and false only for
                // MusicSetItem.
                Music music = ((MusicItem) this.item).getMusic();
                AlbumArtLoader.loadMusicArt(albumView, music);
            } else {
                this.artistView.setText(item.getDescription());
                MusicSet musicSet = ((MusicSetItem) this.item).getMusicSet();
                if (musicSet.getId() == -6) {
                    AlbumArtLoader.loadSetArt(albumView, musicSet, ImageOptions.forFolder(FileUtils.getFolderPath(musicSet.getName())), false);
                } else {
                    AlbumArtLoader.loadSetArt(albumView, musicSet, ImageOptions.getDefaultImage(musicSet.getId(), false), true);
                }
            }
            updatePlayState();
        }

        /**
         * The current track shows the play-state view in place of its duration, and set rows show
         * neither. The check uses Music.equals, so an equal but distinct Music object also counts
         * as playing.
         */
        public void updatePlayState() {
            if (this.item.isMusic()) {
                Music music = ((MusicItem) this.item).getMusic();
                if (music.equals(AudioController.getInstance().getCurrentMusic())) {
                    this.playStateView.setVisibility(View.VISIBLE);
                    this.durationView.setVisibility(View.GONE);
                } else {
                    this.playStateView.setVisibility(View.GONE);
                    this.durationView.setVisibility(View.VISIBLE);
                    this.durationView.setText(MusicSupport.formatTime(music.getDuration()));
                }
            } else {
                this.playStateView.setVisibility(View.GONE);
                this.durationView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Section header row; a click anywhere on the row is passed to the select box, so the row and
     * the box toggle the same way.
     */
    private class HeaderViewHolder extends RecyclerView.ViewHolder implements SelectBox.OnSelectChangedListener {
        private SelectBox selectBox;
        private TextView titleView;
        private int position;
        private Section section;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            this.selectBox = itemView.findViewById(R.id.music_item_expanded);
            this.titleView = itemView.findViewById(R.id.music_item_title);
            this.selectBox.setOnSelectChangedListener(this);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectBox.onClick(selectBox);
                }
            });
        }

        @Override
        public void onSelectChanged(SelectBox selectBox, boolean isTouching, boolean isSelect) {
            // Only changes reported as touches act; other change notices leave the section and the
            // list alone.
            if (isTouching) {
                this.section.setExpanded(isSelect);
                // position is the index in visibleSections stored at bind time, used to find the
                // section's child range.
                updateSection(this.position, this.section.getExpanded());
            }
        }

        /**
         * A section with no visible rows shows as collapsed with its box disabled, whatever its
         * expanded flag says.
         */
        public void bind(Section section, int position) {
            this.section = section;
            this.position = position;
            boolean visible = section.getVisibleCount() > 0;
            this.selectBox.setSelected(visible && section.getExpanded());
            // The int type is passed to TextView.setText(int), which treats it as a string
            // resource id.
            this.titleView.setText(section.getType());
            this.selectBox.setEnabled(visible);
        }

    }

    public List getSourceSections() {
        return sourceSections;
    }

    /**
     * Replaces the source and applies the current filter again right away, which also refreshes
     * the list.
     */
    public void setSourceSections(List sourceSections) {
        this.sourceSections = sourceSections;
        filter(filterText);
    }

    /**
     * Only one listener is kept; null turns off click reporting.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, ListItem item);
    }

}
