/*
 * A track picker built on SearchableMusicAdapter. It keeps two sets: checkedSet, the tracks given
 * through setChecked, which rows show disabled and faded, and the inherited selection, which the
 * user toggles. selectAll adds every listed track except the checked ones, or removes all listed
 * ones. isAllChecked counts a row as covered when it is either checked or selected. Search matches
 * a keyword against title or artist. The sort key set by setItemsSortedBy decides what the extra
 * column of each row shows.
 */
package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.core.MusicSupport;
import app.settings2.TextAlignUtils;

import com.prisario.music.entity.Music;

import image.AlbumArtLoader;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import mp3player.theme.music.player.R;

import config.AppFlags;

import theme.ThemeColors;
import app.theme.ThemeManager;

import util.ColorUtil2;

public class MusicSelectAdapter extends SearchableMusicAdapter {
    /**
     * Membership relies on Music's equals and hashCode, since contains and removeAll go through
     * this HashSet.
     */
    private final Set checkedSet = new HashSet();
    private String sortKey;

    public MusicSelectAdapter(LayoutInflater inflater) {
        super(inflater);
    }

    public boolean isChecked(Music music) {
        return checkedSet.contains(music);
    }

    public boolean matchesKeyword(Music music, String keyword) {
        // The keyword is compared as given against lowercased text, so only a lowercase keyword
        // can match. A track with a null title is still matched by its artist.
        return (music.getTitle() != null && music.getTitle().toLowerCase().contains(keyword))
                || (music.getArtist() != null && music.getArtist().toLowerCase().contains(keyword));
    }

    public boolean isAllChecked() {
        // Returns false when nothing is selected or the list is empty. If all 3 rows are in
        // checkedSet but none is selected, the result is false.
        if (!selection.isEmpty() && dataList != null && !dataList.isEmpty()) {
            for (Object item : dataList) {
                if (!isChecked((Music) item) && !isSelected((Music) item)) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public MusicSelectAdapter.MusicSelectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MusicSelectAdapter.MusicSelectHolder(this, this.inflater.inflate(R.layout.activity_music_select_item, parent, false));
    }

    public void setChecked(List list) {
        // Replaces the previous contents rather than adding to them; rows reflect it only on their
        // next bind.
        checkedSet.clear();
        checkedSet.addAll(list);
    }

    public void selectAll(boolean selectAll) {
        if (dataList != null) {
            if (selectAll) {
                selection.addAll(dataList);
                // Adding and then removing keeps checked tracks out of the selection: list A, B, C
                // with B checked adds only A and C.
                selection.removeAll(checkedSet);
            } else {
                // Removes only tracks in the current list; selections outside it are kept.
                selection.removeAll(new HashSet<Music>(dataList));
            }
        }
        refresh();
    }

    public void setItemsSortedBy(List list, String sortKey) {
        // The key is stored before setMusics so any rebind it triggers already uses the new
        // column.
        this.sortKey = sortKey;
        super.setMusics(list);
    }

    @Override
    protected int getItemHeight(int position) {
        // Every row gets the same height, whatever its position.
        return AppFlags.getListItemHeight(this.inflater.getContext());
    }

    @Override
    protected void onDataChanged() {
        super.onDataChanged();
        refresh();
    }

    @Override
    public boolean matches(Object item, String filter) {
        return matchesKeyword((Music) item, filter);
    }

    public static class MusicSelectHolder extends BaseMusicAdapter.BaseMusicHolder {
        private final ImageView imageView, menuView;
        private final TextView titleView, artistView, durationView, sizeView;

        public MusicSelectHolder(BaseMusicAdapter adapter, View itemView) {
            super(adapter, itemView);
            this.imageView = itemView.findViewById(R.id.music_item_image);
            this.menuView = itemView.findViewById(R.id.music_item_menu);
            // The icon does not take clicks, so a tap on it reaches the row's own handler.
            this.menuView.setClickable(false);
            this.titleView = itemView.findViewById(R.id.music_item_title);
            this.artistView = itemView.findViewById(R.id.music_item_artist);
            this.durationView = itemView.findViewById(R.id.music_item_duration);
            this.sizeView = itemView.findViewById(R.id.music_item_size);
            TextAlignUtils.alignRtl(this.titleView, this.artistView);
            // Views tagged "selectBox" that are ImageViews get a tint list built from the theme's
            // icon colour and accent colour. Returning true marks the tag as handled; other tags
            // are left to the default theming.
            ThemeManager.getInstance().applyThemeTags(itemView, (colors, tag, view) -> {
                if ("selectBox".equals(tag)) {
                    if (view instanceof ImageView) {
                        int color = AppFlags.getIconRes(colors.isLightTheme());
                        androidx.core.widget.ImageViewCompat.setImageTintList((ImageView) view, ColorUtil2.createColorStateList(color, colors.getAccentColor(), color));
                    }
                    return true;
                }
                return false;
            });
        }

        @Override
        public void updateCheckState() {
            MusicSelectAdapter adapter = (MusicSelectAdapter) getAdapter();
            // A checked row is disabled, shown selected at 20% opacity, and cannot be toggled.
            // Other rows are enabled, fully opaque and mirror the selection.
            if (adapter.isChecked((Music) item)) {
                this.itemView.setEnabled(false);
                this.menuView.setSelected(true);
                this.menuView.setAlpha(0.2f);
            } else {
                this.itemView.setEnabled(true);
                this.menuView.setAlpha(1.0f);
                this.menuView.setSelected(adapter.isSelected((Music) item));
            }
        }

        @Override
        public void bind(Object item) {
            bindMusic((Music) item);
        }

        public void bindMusic(Music music) {
            ThemeColors colors = ThemeManager.getInstance().getCurrentTheme();
            AlbumArtLoader.loadMusicArt(this.imageView, music);
            MusicSelectAdapter adapter = (MusicSelectAdapter) getAdapter();
            // Parts of the title and artist matching the current keyword are highlighted in the
            // accent colour.
            this.titleView.setText(MusicSupport.highlight(music.getTitle(), adapter.getKeyword(), colors.getAccentColor()));
            this.artistView.setText(MusicSupport.highlight(music.getArtist(), adapter.getKeyword(), colors.getAccentColor()));
            // The layout may lack this view. The column shows size or date for those sort keys and
            // duration otherwise.
            if (this.durationView != null) {
                if ("size".equals(adapter.sortKey)) {
                    this.durationView.setText(MusicSupport.formatSize(this.durationView.getContext(), music.getSize()));
                    this.durationView.setVisibility(View.VISIBLE);
                } else if ("date".equals(adapter.sortKey)) {
                    this.durationView.setText(MusicSupport.formatDate(music.getDate()));
                    this.durationView.setVisibility(View.VISIBLE);
                } else if ("duration".equals(adapter.sortKey)) {
                    this.durationView.setText(MusicSupport.formatTime(music.getDuration()));
                    this.durationView.setVisibility(View.VISIBLE);
                } else {
                    this.durationView.setText(MusicSupport.formatTime(music.getDuration()));
                    this.durationView.setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
