/*
 * Wraps PaletteColors as a Glide Resource. Its size and recycling consider only the main bitmap:
 * getSize measures it and recycle returns it to the bitmap pool. The wrapped PaletteColors should
 * not be drawn after Glide recycles the resource.
 */
package ui.image;

import com.bumptech.glide.util.Util;

import com.bumptech.glide.load.engine.Resource;

public class PaletteResource implements Resource<PaletteColors> {

    private final PaletteColors paletteColors;
    private final com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool bitmapPool;

    public PaletteResource(PaletteColors paletteColors, com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool bitmapPool) {
        this.paletteColors = paletteColors;
        this.bitmapPool = bitmapPool;
    }

    @Override
    public void recycle() {
        bitmapPool.put(paletteColors.getBitmap());
    }

    @Override
    public int getSize() {
        return Util.getBitmapByteSize(paletteColors.getBitmap());
    }

    @Override
    public Class<PaletteColors> getResourceClass() {
        return PaletteColors.class;
    }

    @Override
    public PaletteColors get() {
        return paletteColors;
    }
}
