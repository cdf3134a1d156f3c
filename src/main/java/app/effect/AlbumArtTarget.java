/*
 * Receives the outcome of an album art image load and passes it to the widget updater for the
 * widget and song given at construction. A loaded image is forwarded as a bitmap, while a failed
 * or cleared load sends null so the widget can fall back to a default picture; the transition
 * argument is ignored.
 */
package app.effect;

import app.core.AudioController;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.prisario.music.entity.Music;

import app.target.ImageTarget;
import app.transition.ImageTransition;

public class AlbumArtTarget extends ImageTarget {
    private final WidgetContext widget;
    private final Music music;

    public AlbumArtTarget(WidgetContext widget, Music music) {
        this.widget = widget;
        this.music = music;
    }

    public void updateAlbumArt(Bitmap bitmap, ImageTransition transition) {
        AudioController.getInstance().getWidgetUpdater().onAlbumArtLoaded(widget, music, bitmap);
    }

    @Override
    public void onResourceReady(Object resource, ImageTransition transition) {
        // The resource must be a Bitmap; any other type throws ClassCastException here.
        this.updateAlbumArt((Bitmap) resource, transition);
    }

    @Override
    public void onLoadFailed(Drawable drawable) {
        super.onLoadFailed(drawable);
        AudioController.getInstance().getWidgetUpdater().onAlbumArtLoaded(widget, music, null);
    }

    @Override
    public void onLoadCleared(Drawable drawable) {
        AudioController.getInstance().getWidgetUpdater().onAlbumArtLoaded(widget, music, null);
    }
}
