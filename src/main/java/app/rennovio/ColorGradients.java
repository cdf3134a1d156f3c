/*
 * Static helpers for color gradients. One picks the color at a point along an evenly spaced list
 * of stops. The other builds a rounded left-to-right gradient drawable that is flipped for
 * right-to-left layouts.
 */
package app.rennovio;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import util.ResourceUtil;

public abstract class ColorGradients {

    // Linearly interpolates between evenly spaced gradient stops; progress runs from 0 to 1.
    public static int interpolateColor(int[] gradient, float progress) {
        int segments = gradient.length - 1;
        float step = 1.0f / segments;
        // With three stops, segments is 2 and step is 0.5. Progress 0.6 gives index 1 and local
        // 0.2, a color a fifth of the way from the second stop to the third. Progress 1.0 gives
        // index 2, which returns the last stop.
        int index = (int) (progress / step);
        if (index < 0) return gradient[0];
        if (index >= segments) return gradient[segments];
        float local = (progress - index * step) / step;
        int start = gradient[index];
        int end = gradient[index + 1];
        // Alpha is not carried over, because Color.rgb always yields an opaque color.
        return Color.rgb(blendChannel(Color.red(start), Color.red(end), local), blendChannel(Color.green(start), Color.green(end), local), blendChannel(Color.blue(start), Color.blue(end), local));
    }

    private static int blendChannel(int start, int end, float blendRatio) {
        return (int) (start + ((end - start) * blendRatio));
    }

    public static Drawable createGradient(Context context, int[] gradient) {
        if (ResourceUtil.isRtl(context)) {
            // Reverses into a new array so the caller's array is left as it was and the first stop
            // still sits at the layout's start edge.
            int[] temp = new int[gradient.length];
            for (int i = 0; i < gradient.length; i++) {
                temp[i] = gradient[gradient.length - 1 - i];
            }
            gradient = temp;
        }
        GradientDrawable drawable = new GradientDrawable();
        drawable.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
        drawable.setColors(gradient);
        drawable.setCornerRadius(16.0f);
        return drawable;
    }
}
