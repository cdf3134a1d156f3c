package ui.image;

import g3.k_2;

import m2.v_2;

/**
 * Wraps PaletteColors so it can be held as a resource.
 */
public class PaletteResource implements v_2 {

    private final PaletteColors paletteColors;
    private final n2.d_2 bitmapPool;

    public PaletteResource(PaletteColors paletteColors, n2.d_2 bitmapPool) {
        this.paletteColors = paletteColors;
        this.bitmapPool = bitmapPool;
    }

    @Override
    public void a() {
        // Returns only the main bitmap to the pool. It must not be used after this.
        bitmapPool.c(paletteColors.getBitmap());
    }

    @Override
    public int b() {
        return k_2.h(paletteColors.getBitmap());
    }

    @Override
    public Class c() {
        return PaletteColors.class;
    }

    @Override
    public PaletteColors get() {
        return paletteColors;
    }
}
