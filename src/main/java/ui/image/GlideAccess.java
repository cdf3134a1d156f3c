package ui.image;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.Glide;

import java.nio.ByteBuffer;

public abstract class GlideAccess {
    private static Glide registeredGlide;

    /**
     * Glide for this context, with the app's track-cover loader and palette transcoder registered.
     */
    public static com.bumptech.glide.RequestManager with(Context context) {
        register(Glide.get(context));
        return Glide.with(context);
    }

    /**
     * Once per Glide instance: "audio://" cover keys load the track's embedded picture, and
     * bitmaps can be had as PaletteColors.
     */
    private static synchronized void register(Glide glide) {
        if (registeredGlide == glide) return;
        registeredGlide = glide;
        glide.getRegistry().prepend(String.class, ByteBuffer.class, new AudioCoverLoader.Factory());
        glide.getRegistry().register(Bitmap.class, PaletteColors.class, new PaletteTranscoder(glide.getBitmapPool()));
    }
}
