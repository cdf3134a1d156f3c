/*
 * Tints the top drawable in place with a multiplying color filter, then stacks it over the bottom
 * drawable in one layered drawable.
 */
package app.settings2;

import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

public abstract class DrawableLayers {
    public static LayerDrawable tintLayer(Drawable bottom, Drawable top, int color) {
        top.setColorFilter(new LightingColorFilter(color, 1));
        return new LayerDrawable(new Drawable[]{bottom, top});
    }
}
