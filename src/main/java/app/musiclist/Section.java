/*
 * Holds one group of list rows under an int type: the full item list, a filtered view of it, and
 * an expanded flag. setMusics or setMusicSets replace the items and empty the filtered list, so
 * filter must run after them before any row is visible. filter rebuilds the filtered list from the
 * items, and getItem and getVisibleCount read only that filtered list.
 */
package app.musiclist;

import android.text.TextUtils;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Section {

    private final List items;
    private final List filteredItems;
    private final int type;
    private boolean expanded;

    public Section(int type) {
        this.type = type;
        this.items = new ArrayList();
        this.filteredItems = new ArrayList();
    }

    public void filter(String text) {
        this.filteredItems.clear();
        // Null or empty text keeps every item, in original order.
        if (TextUtils.isEmpty(text)) {
            this.filteredItems.addAll(this.items);
        } else {
            for (Iterator iterator = this.items.iterator(); iterator.hasNext(); ) {
                ListItem listItem = (ListItem) iterator.next();
                if (listItem.matches(text)) {
                    this.filteredItems.add(listItem);
                }
            }
        }
    }

    public ListItem getItem(int position) {
        return (ListItem) this.filteredItems.get(position);
    }

    public int getVisibleCount() {
        return this.filteredItems.size();
    }

    /**
     * Returns the field itself, not a copy, so changes made through it alter this section
     * directly.
     */
    public List getFilteredItems() {
        return this.filteredItems;
    }

    public List getItems() {
        return this.items;
    }

    public int getType() {
        return type;
    }

    public boolean getExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public void setMusics(List musics) {
        this.items.clear();
        this.filteredItems.clear();
        if (musics != null) {
            Music music;
            // The loop's update clause adds each wrapped track after it is read; a null element
            // fails in the MusicItem constructor when it reads the title.
            for (Iterator it = musics.iterator(); it.hasNext(); items.add(new MusicItem(music))) {
                music = (Music) it.next();
            }
        }
    }

    public void setMusicSets(List list) {
        this.items.clear();
        this.filteredItems.clear();
        if (list != null) {
            MusicSetItem musicSetItem;
            for (Iterator it = list.iterator(); it.hasNext(); items.add(musicSetItem)) {
                MusicSet musicSet = (MusicSet) it.next();
                musicSetItem = new MusicSetItem(musicSet);
            }
        }
    }

}
