package com.prisario.music.view.index;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import adapter.BaseMusicAdapter;
import adapter.PositionMapper;
import app.settings2.MusicPreferences;

/**
 * Links a RecyclerIndexBar to a list of songs: the bar shows the first letters of the field the
 * list is sorted by (title, artist, album or folder), in list order; a letter scrolls the list to
 * its first row, and scrolling the list highlights the letter at the top. For other sort orders
 * (date, size, custom, ...) the bar is hidden.
 */
public class IndexController implements RecyclerIndexBar.OnLetterSelectedListener {
    protected final RecyclerView recyclerView;
    protected final RecyclerIndexBar indexBar;
    private PositionMapper positionMapper;
    // Data position of the first item of each letter, in bar order.
    private final List<Integer> letterPositions = new ArrayList<>();
    // Bar index of the letter of each data position.
    private int[] itemLetters = new int[0];
    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            updateSelectedLetter();
        }
    };

    public IndexController(RecyclerView recyclerView, RecyclerIndexBar indexBar) {
        this.recyclerView = recyclerView;
        this.indexBar = indexBar;
        recyclerView.addOnScrollListener(scrollListener);
        if (indexBar != null) {
            indexBar.setOnLetterSelectedListener(this);
            indexBar.setVisibility(View.GONE);
        }
    }

    /**
     * Maps data positions to adapter positions when the list has header or ad rows.
     */
    public void setPositionMapper(PositionMapper positionMapper) {
        this.positionMapper = positionMapper;
    }

    /**
     * The songs of the set, in the order of the set's saved sort style.
     */
    public void updateIndex(MusicSet musicSet, List musics) {
        setIndex(musics, MusicPreferences.getInstance().getSortStyle(musicSet.getId()), true);
    }

    /**
     * The items shown by the list's adapter (a BaseMusicAdapter), sorted by sortStyle; shown is
     * false to keep the bar hidden.
     */
    public void updateIndex(MusicSet musicSet, String sortStyle, boolean shown) {
        updateIndexById(musicSet.getId(), sortStyle, shown);
    }

    public void updateIndexById(int setId, String sortStyle, boolean shown) {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        List items = adapter instanceof BaseMusicAdapter ? ((BaseMusicAdapter) adapter).getItems() : null;
        setIndex(items, sortStyle, shown);
    }

    /**
     * Brings the highlight up to date, e.g. after the list got a new layout manager.
     */
    public void refresh() {
        updateSelectedLetter();
    }

    public void release() {
        recyclerView.removeOnScrollListener(scrollListener);
        if (indexBar != null) {
            indexBar.setOnLetterSelectedListener(null);
            indexBar.setVisibility(View.GONE);
        }
    }

    protected void setIndex(List items, String sortStyle, boolean shown) {
        Map<String, Integer> firstPositions = new LinkedHashMap<>();
        int size = items == null ? 0 : items.size();
        itemLetters = new int[size];
        for (int i = 0; i < size; i++) {
            String key = getSortKey(items.get(i), sortStyle);
            if (key == null) {
                // Not sorted by a name: no letters at all.
                firstPositions.clear();
                break;
            }
            String letter = getLetter(key);
            Integer first = firstPositions.get(letter);
            if (first == null) {
                firstPositions.put(letter, i);
            }
            itemLetters[i] = indexOf(firstPositions, letter);
        }
        letterPositions.clear();
        letterPositions.addAll(firstPositions.values());
        if (indexBar != null) {
            indexBar.setLetters(new ArrayList<>(firstPositions.keySet()));
            indexBar.setVisibility(shown && firstPositions.size() > 1 ? View.VISIBLE : View.GONE);
        }
        updateSelectedLetter();
    }

    private static int indexOf(Map<String, Integer> map, String key) {
        int index = 0;
        for (String letter : map.keySet()) {
            if (letter.equals(key)) {
                return index;
            }
            index++;
        }
        return -1;
    }

    /**
     * The text a list of songs or sets is sorted by for this sort style, or null when the style
     * does not sort by a name.
     */
    static String getSortKey(Object item, String sortStyle) {
        String style = sortStyle == null ? "title" : sortStyle;
        if (item instanceof Music) {
            Music music = (Music) item;
            switch (style) {
                case "title":
                    return nonNull(music.getTitle());
                case "artist":
                    return nonNull(music.getArtist());
                case "album":
                    return nonNull(music.getAlbum());
                case "folder_name":
                    return nonNull(getFileName(getParent(music.getPath())));
                default:
                    return null;
            }
        }
        if (item instanceof MusicSet) {
            MusicSet set = (MusicSet) item;
            switch (style) {
                case "artist":
                    // Albums sorted by artist; an artist set's own name is its artist.
                    return nonNull(set.getArtist() != null ? set.getArtist() : set.getName());
                case "album":
                case "genres":
                case "title":
                    return nonNull(set.getName());
                case "name":
                    // Folder sets are named by their path.
                    return nonNull(set.getId() == -6 ? getFileName(set.getName()) : set.getName());
                default:
                    return null;
            }
        }
        return null;
    }

    // A missing name still sorts as a name: it goes under "#".
    private static String nonNull(String text) {
        return text != null ? text : "";
    }

    private static String getParent(String path) {
        if (path == null) {
            return null;
        }
        int slash = path.lastIndexOf('/');
        return slash > 0 ? path.substring(0, slash) : path;
    }

    private static String getFileName(String path) {
        if (path == null) {
            return null;
        }
        int slash = path.lastIndexOf('/');
        return slash >= 0 ? path.substring(slash + 1) : path;
    }

    /**
     * A to Z for names starting with a Latin letter (accents dropped), "#" for anything else.
     */
    static String getLetter(String key) {
        String trimmed = key.trim();
        if (trimmed.isEmpty()) {
            return "#";
        }
        String first = Normalizer.normalize(trimmed.substring(0, 1), Normalizer.Form.NFD);
        char c = Character.toUpperCase(first.charAt(0));
        return c >= 'A' && c <= 'Z' ? String.valueOf(c) : "#";
    }

    @Override
    public void onLetterSelected(int index) {
        if (index < 0 || index >= letterPositions.size()) {
            return;
        }
        int position = toAdapterPosition(letterPositions.get(index));
        recyclerView.stopScroll();
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(position, 0);
        } else if (layoutManager != null) {
            layoutManager.scrollToPosition(position);
        }
    }

    private int toAdapterPosition(int dataPosition) {
        return positionMapper != null ? positionMapper.toAdapterPosition(dataPosition) : dataPosition;
    }

    private int toDataPosition(int adapterPosition) {
        return positionMapper != null ? positionMapper.toDataPosition(adapterPosition) : adapterPosition;
    }

    private void updateSelectedLetter() {
        if (indexBar == null || recyclerView.getChildCount() == 0) {
            return;
        }
        int adapterPosition = recyclerView.getChildAdapterPosition(recyclerView.getChildAt(0));
        int dataPosition = Math.max(0, toDataPosition(adapterPosition));
        if (dataPosition < itemLetters.length) {
            indexBar.setSelectedIndex(itemLetters[dataPosition]);
        }
    }
}
