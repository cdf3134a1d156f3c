/*
 * Supplies the two cover loaders that MusicListAdapter leaves abstract: a song row gets its art
 * from AlbumArtLoader.loadMusicArt, and a set row loads folder image options keyed by
 * FileUtils.getPathKey of the set name.
 */
package adapter;

import android.widget.ImageView;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import util.FileUtils;

import image.AlbumArtLoader;
import image.ImageOptions;

public class AlbumAdapter extends MusicListAdapter {

    public AlbumAdapter(BaseActivity activity) {
        super(activity);
    }

    @Override
    protected void loadMusicCover(ImageView view, Music music) {
        AlbumArtLoader.loadMusicArt(view, music);
    }

    @Override
    protected void loadSetCover(ImageView view, MusicSet set) {
        AlbumArtLoader.loadImage(view, ImageOptions.forFolder(FileUtils.getPathKey(set.getName())));
    }
}
