/*
 * Keeps the user's choice and order of the six main tabs and turns it into pager fragments and
 * titles. loadTabList parses the stored preference string into TabItem entries, and saveTabList
 * writes them back in the same form. getTabFragments and getTabNames both walk the list in order
 * and skip hidden items, so the fragment and title at a given pager position belong to the same
 * tab. getVisibleTabId and getVisibleIndex convert between pager positions and tab ids.
 */
package ui.equalizer;

import android.content.Context;
import android.util.Log;

import app.fragment2.MusicListFragment;
import app.fragment2.MusicSetListFragment;
import app.fragment2.PlaylistFragment;

import java.util.ArrayList;
import java.util.List;

import mp3player.theme.music.player.R;

import base.MainFragment;

import util.AppContext;
import util.Logger;

import app.settings2.MusicPreferences;
import app.settings2.MusicSetUtil;

// Tab ids: 0 playlists, 1 tracks, 2 albums, 3 artists, 4 genres, 5 folders
public abstract class MainTabHelper {
    /**
     * Any id outside 0 to 4 falls through to the folders tab, so a stored unknown id still yields
     * a fragment.
     */
    private static MainFragment createTab(Context context, int id) {
        switch (id) {
            case 0:
                return PlaylistFragment.newInstance();
            case 1:
                return MusicListFragment.newInstance(MusicSetUtil.createTracksSet(context));
            case 2:
                return MusicSetListFragment.newInstance(-5);
            case 3:
                return MusicSetListFragment.newInstance(-4);
            case 4:
                return MusicSetListFragment.newInstance(-8);
            case 5:
            default:
                return MusicSetListFragment.newInstance(-6);
        }
    }


    /**
     * Counts only visible items. Example: with tab 0 hidden, position 0 maps to id 1 and position
     * 1 to id 2. A position past the last visible tab returns 1, the tracks tab.
     */
    public static int getVisibleTabId(List<TabItem> list, int position) {
        int pos = 0;
        for (int i = 0; i < list.size(); i++) {
            TabItem tabItem = list.get(i);
            if (tabItem.visible) {
                if (position == pos)
                    return tabItem.id;

                pos++;
            }
        }
        return 1;
    }

    /**
     * Returns 0, the first pager page, both when the id is missing and when its tab is hidden.
     */
    public static int getVisibleIndex(List<TabItem> list, int id) {
        int pos = 0;
        for (int i = 0; i < list.size(); i++) {
            TabItem tabItem = list.get(i);
            if (tabItem.id == id) {
                return tabItem.visible ? pos : 0;
            }
            if (tabItem.visible) {
                pos++;
            }
        }
        return 0;
    }

    /**
     * Six visible tabs with ids 0 to 5 in id order.
     */
    private static List<TabItem> defaultTabList() {
        List<TabItem> list = new ArrayList<>(6);
        for (int i = 0; i < 6; i++) {
            list.add(new TabItem(i, true));
        }
        return list;
    }

    public static List<MainFragment> getTabFragments(Context context, List<TabItem> list) {
        List<MainFragment> fragments = new ArrayList<>(list.size());
        for (TabItem tabItem : list) {
            if (tabItem.visible) {
                fragments.add(createTab(context, tabItem.id));
            }
        }
        return fragments;
    }

    /**
     * Joins the titles of the visible tabs in stored order with ", " and no trailing separator;
     * with no visible tabs the result is empty.
     */
    public static String getTabNamesText() {
        Context context = AppContext.getInstance().getApplication();
        StringBuilder stringBuilder = new StringBuilder();
        List<String> names = getTabNames(context, loadTabList());
        for (int i = 0; i < names.size(); i++) {
            stringBuilder.append(names.get(i));
            if (i != names.size() - 1) {
                stringBuilder.append(", ");
            }
        }
        return stringBuilder.toString();
    }

    public static String getTabName(Context context, int id) {
        switch (id) {
            case 0:
                return context.getString(R.string.playlists);
            case 1:
                return context.getString(R.string.tracks);
            case 2:
                return context.getString(R.string.albums);
            case 3:
                return context.getString(R.string.artists);
            case 4:
                return context.getString(R.string.genres);
            case 5:
            default:
                return context.getString(R.string.folders);
        }
    }

    public static List<String> getTabNames(Context context, List<TabItem> list) {
        List<String> names = new ArrayList<>(list.size());
        for (TabItem tabItem : list) {
            if (tabItem.visible) {
                names.add(getTabName(context, tabItem.id));
            }
        }
        return names;
    }

    // Stored as "id,visible;id,visible;..." with visible written as 1 or 0
    public static List<TabItem> loadTabList() {
        String tab = MusicPreferences.getInstance().getTab();
        // default
        if (tab == null) {
            return defaultTabList();
        }
        String[] tabItems = tab.split(";");
        // Any stored value that is not exactly six entries, each a pair of integers, is discarded
        // in full for the default list. Example: "0,1;1,0;2,1;3,1;4,1;5,1" keeps all tabs with
        // tracks hidden. Ids are not checked for range or duplicates, and any nonzero flag means
        // visible.
        if (tabItems.length != 6) {
            return defaultTabList();
        }
        List<TabItem> list = new ArrayList<>(6);
        for (String item : tabItems) {
            String[] split = item.split(",");
            if (split.length != 2) {
                return defaultTabList();
            }
            try {
                list.add(new TabItem(
                        Integer.parseInt(split[0]),
                        Integer.parseInt(split[1]) != 0));
            } catch (NumberFormatException e) {
                if (Logger.enabled) e.printStackTrace();
                return defaultTabList();
            }
        }
        return list;
    }

    public static void saveTabList(List<TabItem> list) {
        // Only a six-item list is written, matching the count loadTabList accepts; anything else
        // leaves the stored value unchanged.
        if (list == null || list.size() != 6) {
            if (Logger.enabled) {
                Log.e("MainTabHelper", "saveTabList failed!");
            }
            return;
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            TabItem item = list.get(i);
            builder.append(item.id);
            builder.append(",");
            builder.append(item.visible ? 1 : 0);
            if (i != list.size() - 1) {
                builder.append(";");
            }
        }
        MusicPreferences.getInstance().setTab(builder.toString());
    }

    public static final class TabItem {
        public int id;
        public boolean visible;

        public TabItem(int id, boolean visible) {
            this.id = id;
            this.visible = visible;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            // The exact-class test keeps a subclass instance from ever comparing equal.
            if (obj != null && TabItem.class == obj.getClass()) {
                TabItem o = (TabItem) obj;
                return id == o.id && visible == o.visible;
            }
            return false;
        }
    }
}
