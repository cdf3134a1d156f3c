package image;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import app.settings2.ShortcutUtil;
import artwork.AlbumArtRequest;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import mp3player.theme.music.player.R;
import ui.image.GlideAccess;
import ui.image.MusicImageLoader;
import util.DensityUtil;

/**
 * Loads covers into ImageViews through Glide. A track's cover is the artwork the user chose for it,
 * else the picture embedded in its file; a set's is the artwork chosen for the set, else the media
 * store's album art. The default image shows while loading and when there is no cover.
 */
public class AlbumArtLoader {
    private static final Uri ALBUM_ART = Uri.parse("content://media/external/audio/albumart");

    private static Object coverOf(MusicSet set) {
        if (!TextUtils.isEmpty(set.getAlbumNetPath())) return set.getAlbumNetPath();
        return set.getAlbumId() > 0 ? ContentUris.withAppendedId(ALBUM_ART, set.getAlbumId()) : null;
    }

    private static boolean isDestroyed(Context context) {
        return context instanceof Activity && ((Activity) context).isDestroyed();
    }

    private static void load(ImageView view, Object model, int defaultResId, boolean rounded) {
        if (isDestroyed(view.getContext())) return;
        if (model == null) {
            // Nothing to load: drop any earlier request so it cannot replace the default image.
            GlideAccess.with(view.getContext()).clear(view);
            view.setImageResource(defaultResId);
            return;
        }
        RequestBuilder request = GlideAccess.with(view.getContext()).load(model).placeholder(defaultResId).error(defaultResId);
        if (rounded) {
            request = (RequestBuilder) request.transform(new RoundedCorners(DensityUtil.dp2px(view.getContext(), 4)));
        }
        request.into(view);
    }

    public static void loadMusicArt(ImageView imageView, Music music) {
        loadMusicArt(imageView, music, R.drawable.vector_default_music);
    }

    /**
     * The track's cover, with defaultResId while it loads and when there is none.
     */
    public static void loadMusicArt(ImageView imageView, Music music, int defaultResId) {
        load(imageView, MusicImageLoader.getCoverKey(music), defaultResId, false);
    }

    /**
     * The set's cover over the options' default image; rounded for list rows.
     */
    public static void loadSetArt(ImageView imageView, MusicSet set, ImageOptions options, boolean rounded) {
        load(imageView, coverOf(set), options.getDefaultResId(), rounded);
    }

    /**
     * Only the options' default image, for entries that have no art of their own.
     */
    public static void loadImage(ImageView imageView, ImageOptions options) {
        load(imageView, null, options.getDefaultResId(), false);
    }

    /**
     * Loads the set's cover as a size x size bitmap and pins the set's shortcut with it; with no
     * cover the shortcut gets the set's default icon.
     */
    public static void loadShortcutIcon(final Context context, AlbumArtRequest request, final MusicSet set, int size) {
        Object model = coverOf(request.getMusicSet());
        if (model == null) {
            ShortcutUtil.pinShortcut(context, set, null);
            return;
        }
        GlideAccess.with(context).asBitmap().load(model).centerCrop().into(new CustomTarget<Bitmap>(size, size) {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                ShortcutUtil.pinShortcut(context, set, resource);
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                ShortcutUtil.pinShortcut(context, set, null);
            }

            @Override
            public void onLoadCleared(Drawable placeholder) {
            }
        });
    }
}
