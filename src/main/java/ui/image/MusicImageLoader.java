package ui.image;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import app.settings2.StoragePaths;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;

import java.io.File;

import mp3player.theme.music.player.R;

import app.util.ScreenUtil;

public abstract class MusicImageLoader {
    /**
     * Names the file by the current milliseconds, so two calls in the same millisecond with the
     * same flag return the same path.
     */
    public static File createCacheFile(boolean gif) {
        String fileName = String.valueOf(System.currentTimeMillis());
        return new File(StoragePaths.imagesDir, gif ? fileName + "_gif" : fileName);
    }

    public static String getCoverKey(Music music) {
        if (!TextUtils.isEmpty(music.getCoverPath())) {
            return music.getCoverPath();
        }
        // Without a cover path the key is built from the track's own fields
        return "audio://[" + music.getTitle() + "];[" + music.getArtist() + "];[" + music.getAlbum() + "];[" + music.getId() + "];";
    }

    public static boolean isViewLoaded(ImageView imageView) {
        Object tag = imageView.getTag(R.id.glide_custom_view_target_tag);
        return tag instanceof com.bumptech.glide.request.Request ? ((com.bumptech.glide.request.Request) tag).isComplete() : false;
    }

    /**
     * Contexts that are not a BaseActivity are treated as live.
     */
    public static boolean isActivityDestroyed(Context context) {
        return context instanceof BaseActivity ? ((BaseActivity) context).isDestroyed() : false;
    }

    public static void setImageSafely(ImageView imageView, Drawable drawable) {
        if (isActivityDestroyed(imageView.getContext()))
            return;
        // Clearing any pending Glide request first stops a load that finishes later from replacing
        // the drawable set here.
        Glide.with(imageView.getContext()).clear(imageView);
        imageView.setImageDrawable(drawable);
    }

    public static void loadRounded(ImageView imageView, int resId, int radius) {
        Context context = imageView.getContext();
        if (isActivityDestroyed(context))
            return;
        ((RequestBuilder) Glide.with(context).load(resId).transform(new com.bumptech.glide.load.resource.bitmap.RoundedCorners(radius))).into(imageView);
    }

    public static void loadCircle(ImageView imageView, int resId) {
        Context context = imageView.getContext();
        if (isActivityDestroyed(context))
            return;
        ((RequestBuilder) Glide.with(context).load(resId).transform(CircleTransformation.INSTANCE)).into(imageView);
    }

    public static void loadCover(Context context, Music music, com.bumptech.glide.request.target.Target<PaletteColors> target) {
        if (isActivityDestroyed(context))
            return;
        // The load is sized to a square of the screen width before the circle crop, so a
        // 1080-pixel-wide screen gives 1080 by 1080.
        int length = ScreenUtil.getScreenWidth(context);
        GlideAccess.with(context).as(PaletteColors.class).load(getCoverKey(music)).format(com.bumptech.glide.load.DecodeFormat.PREFER_ARGB_8888)
                .transform(CircleTransformation.INSTANCE).override(length, length).into(target);
    }

    public static void loadCoverGif(Context context, Music music, com.bumptech.glide.request.target.Target<PaletteColors> target) {
        if (isActivityDestroyed(context))
            return;
        // Unlike loadCover, there is no transform or size override here.
        GlideAccess.with(context).as(PaletteColors.class).load(getCoverKey(music)).into(target);
    }


}
