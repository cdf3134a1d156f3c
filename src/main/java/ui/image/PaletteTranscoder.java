/*
 * Glide transcoder that turns a decoded cover bitmap into PaletteColors. It pairs the bitmap with
 * the Palette generated from it and wraps both in a PaletteResource that keeps the bitmap pool.
 */
package ui.image;

import android.graphics.Bitmap;

import androidx.palette.graphics.Palette;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.transcode.ResourceTranscoder;

/**
 * Turns a decoded cover into PaletteColors: the bitmap with its swatches.
 */
public class PaletteTranscoder implements ResourceTranscoder<Bitmap, PaletteColors> {
    private final BitmapPool bitmapPool;

    public PaletteTranscoder(BitmapPool bitmapPool) {
        this.bitmapPool = bitmapPool;
    }

    @Override
    public Resource<PaletteColors> transcode(Resource<Bitmap> toTranscode, Options options) {
        Bitmap bitmap = toTranscode.get();
        // The palette is generated synchronously here, on Glide's decode thread rather than the
        // caller's.
        return new PaletteResource(new PaletteColors(bitmap, null, Palette.from(bitmap).generate()), bitmapPool);
    }
}
