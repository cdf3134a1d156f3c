/*
 * Searchable list of music sets for selection, with one row per MusicSet. Filtering matches the
 * query against the lowercased set name. Each row highlights the adapter's current keyword in the
 * accent color and hides the duration, size and menu controls. Every row has view type 2 and the
 * fixed list item height from AppFlags.
 */
package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisario.music.entity.MusicSet;

import mp3player.theme.music.player.R;

import app.core.MusicSupport;

import app.settings2.MusicSetUtil;

import app.settings2.TextAlignUtils;

import image.AlbumArtLoader;

import theme.ThemeColors;
import app.theme.ThemeManager;

import util.FileUtils;

import config.AppFlags;

public class MusicSelectAdapter2 extends SearchableMusicAdapter {
    public MusicSelectAdapter2(LayoutInflater inflater) {
        super(inflater);
    }

    @Override
    public MusicSelectViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MusicSelectViewHolder(this, inflater.inflate(R.layout.activity_music_select_item, parent, false));
    }

    @Override
    public boolean matches(Object item, String query) {
        return matchesSearch((MusicSet) item, query);
    }

    @Override
    protected int getItemHeight(int position) {
        return AppFlags.getListItemHeight(inflater.getContext());
    }

    public boolean matchesSearch(MusicSet set, String search) {
        // Only the name is lowercased, so the query must already be lowercase to match; a set with
        // a null name never matches.
        return set.getName() != null && set.getName().toLowerCase().contains(search);
    }

    public static class MusicSelectViewHolder extends BaseMusicAdapter.BaseMusicHolder {

        private final ImageView cover, menu;
        private final TextView title, artist;

        public MusicSelectViewHolder(BaseMusicAdapter adapter, View view) {
            super(adapter, view);
            cover = view.findViewById(R.id.music_item_image);
            menu = view.findViewById(R.id.music_item_menu);
            // The menu is made non-clickable and hidden below, leaving the row without a menu
            // action.
            menu.setClickable(false);
            title = view.findViewById(R.id.music_item_title);
            artist = view.findViewById(R.id.music_item_artist);
            TextAlignUtils.alignRtl(title, artist);
            view.findViewById(R.id.music_item_duration).setVisibility(View.GONE);
            menu.setVisibility(View.GONE);
            View size = view.findViewById(R.id.music_item_size);
            // The size view may be absent from the layout, so it is null-checked, unlike the
            // duration view.
            if (size != null) {
                size.setVisibility(View.GONE);
            }
            // The theme is applied once at creation, not on each bind.
            ThemeManager.getInstance().applyTheme(view);
        }

        @Override
        public void bind(Object item) {
            bindSet((MusicSet) item);
        }

        @Override
        public void clear() {

        }

        public void bindSet(MusicSet set) {
            ThemeColors colors = ThemeManager.getInstance().getCurrentTheme();
            // Default image options are derived from the set id.
            AlbumArtLoader.loadSetArt(cover, set, image.ImageOptions.getDefaultImage(set.getId(), false), true);
            MusicSelectAdapter2 adapter = (MusicSelectAdapter2) getAdapter();
            // Sets with id -6 show the file name as title and the full path below it
            if (set.getId() == -6) {
                // Both lines highlight the keyword here. In the other branch only the title is
                // highlighted, and the subtitle comes from MusicSetUtil.getSetTitle.
                title.setText(MusicSupport.highlight(FileUtils.getFileName(set.getName()), adapter.getKeyword(), colors.getAccentColor()));
                artist.setText(MusicSupport.highlight(set.getName(), adapter.getKeyword(), colors.getAccentColor()));
            } else {
                title.setText(MusicSupport.highlight(set.getName(), adapter.getKeyword(), colors.getAccentColor()));
                artist.setText(MusicSetUtil.getSetTitle(set));
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // A single constant view type is used for every row.
        return 2;
    }
}
