/*
 * Holds a cover bitmap, an optional blurred copy and its Palette, and derives a bright accent
 * color from the palette. empty() returns one shared instance with all three values null.
 */
package ui.image;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.List;

public class PaletteColors {
    private static final PaletteColors EMPTY = new PaletteColors(null, null, null);
    private final Bitmap bitmap;
    private final androidx.palette.graphics.Palette swatches;
    private final Bitmap blurredBitmap;

    public PaletteColors(Bitmap bitmap, Bitmap blurredBitmap, androidx.palette.graphics.Palette swatches) {
        this.bitmap = bitmap;
        this.swatches = swatches;
        this.blurredBitmap = blurredBitmap;
    }

    /**
     * Multiplies each channel and truncates the result, so a scale of 0.8 turns 200 into 160.
     */
    private static int scaleColor(int color, float scale) {
        return Color.rgb(
                (int) (Color.red(color) * scale),
                (int) (Color.green(color) * scale),
                (int) (Color.blue(color) * scale));
    }

    public static PaletteColors empty() {
        return EMPTY;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public androidx.palette.graphics.Palette getPalette() {
        return swatches;
    }

    // Falls back to white when there is no palette or swatch
    public int getBrightColor() {
        if (swatches != null) {
            // Uses the light vibrant swatch, or the first swatch when there is none. The color is
            // then scaled by 0.8 and its HSV value forced to 1: rgb(200, 100, 50) becomes (160,
            // 80, 40), then about (255, 128, 64).
            androidx.palette.graphics.Palette.Swatch swatch = swatches.getSwatchForTarget(androidx.palette.graphics.Target.LIGHT_VIBRANT);
            if (swatch == null) {
                List list = swatches.getSwatches();
                if (list.isEmpty())
                    return Color.WHITE;
                swatch = (androidx.palette.graphics.Palette.Swatch) list.get(0);
            }
            int lightVibrantColor = swatch.getRgb();
            float[] hsv = new float[3];
            Color.colorToHSV(scaleColor(lightVibrantColor, 0.8f), hsv);
            hsv[2] = 1.0f;
            return Color.HSVToColor(hsv);
        }
        return Color.WHITE;
    }

    public Bitmap getBlurredBitmap() {
        return blurredBitmap;
    }

    public boolean hasBlurredBitmap() {
        // A recycled bitmap counts as absent, so checking this before getBlurredBitmap avoids
        // drawing a recycled bitmap.
        return blurredBitmap != null && !blurredBitmap.isRecycled();
    }

}
