/*
 * Supplies cover loading for song and set rows: songs through AlbumArtLoader.loadMusicArtwork, and
 * sets through options built by ImageOptions.createForPath from FileUtils.getPathKey of the set
 * name.
 */
package adapter;

import android.widget.ImageView;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import util.FileUtils;

import image.AlbumArtLoader;
import image.ImageOptions;

public class MusicSetListAdapter extends DimensUtils {
    public MusicSetListAdapter(BaseActivity activity) {
        super(activity);
    }

    @Override
    protected void loadMusicCover(ImageView view, Music music) {
        AlbumArtLoader.loadMusicArtwork(view, music);
    }

    @Override
    protected void loadSetCover(ImageView view, MusicSet set) {
        AlbumArtLoader.loadImage(view, ImageOptions.createForPath(FileUtils.getPathKey(set.getName())));
    }
}
