/*
 * Concrete set adapter whose rows load set artwork. In grid mode each cell's height is computed
 * from the screen width and span count, and each cell gets a rounded translucent background.
 */
package adapter;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.activity.ActivityMusicSetEdit;
import com.prisario.music.entity.MusicSet;

import java.util.List;

import image.AlbumArtLoader;
import image.ImageOptions;
import mp3player.theme.music.player.R;
import app.theme.ThemeManager;
import util.ColorUtil;
import util.DensityUtil;
import util.FileUtils;
import app.util.ScreenUtil;
import util.ViewUtil;

public class MusicSetGridAdapter extends MusicSetAdapter2 {

    public MusicSetGridAdapter( ActivityMusicSetEdit activity, RecyclerView recyclerView, List musicSets, List selectedMusicSet) {
        super(activity, recyclerView, musicSets, selectedMusicSet);
    }

    @Override
    protected int getItemHeight(int idx) {
        if (idx == 2) {
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager instanceof GridLayoutManager) {
                int externalMargin;
                int internalPadding;
                if (ScreenUtil.isLandscape(activity)) {
                    externalMargin = DensityUtil.dp2px(activity, 16.0F);
                    internalPadding = DensityUtil.dp2px(activity, 8.0F);
                } else {
                    externalMargin = DensityUtil.dp2px(activity, 2.0F);
                    internalPadding = DensityUtil.dp2px(activity, 2.0F);
                }

                int spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
                int itemWidth = ScreenUtil.getScreenWidth(activity) / spanCount - (2 * externalMargin);
                int itemHeight = (int) (itemWidth * 1.13F);
                return itemHeight + (2 * internalPadding);
            }
        }

        return DensityUtil.dp2px(activity, 76.0F);
    }

    @Override
    protected SetHolder createViewHolder(View view) {
        return new GridHolder(view);
    }


    public class GridHolder extends SetHolder {
        ImageView background;
        public GridHolder(View view) {
            super(view);
            // The background is looked up only in grid mode, so gridMode must be set before
            // holders are created; list rows keep a null background and skip the fill.
            if (gridMode) {
                this.background = view.findViewById(R.id.music_item_bg);
            }

        }


        @Override
        public void bindExtra(MusicSet set, int position) {
            // Sets with id -6 get folder image options built from their file name; all others get
            // the default image for their id and mode.
            if (set.getId() == -6) {
                AlbumArtLoader.loadSetArt(image, set, ImageOptions.forFolder(FileUtils.getFileName(set.getName())), true);
            } else {
                AlbumArtLoader.loadSetArt(image, set, ImageOptions.getDefaultImage(set.getId(), gridMode), true);
            }

            if (background != null) {
                // A rounded fill with a 4 dp radius, black at 0x1A alpha on light themes and white
                // at 0x1A alpha on dark ones.
                ViewUtil.setBackground(background, ColorUtil.createRoundDrawable(DensityUtil.dp2px(activity, 4.0F), ThemeManager.getInstance().getCurrentTheme().isLightTheme() ? 0x1A000000 : 0x1AFFFFFF));
            }

        }

    }
}
