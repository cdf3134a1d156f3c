package util;

import android.content.Context;
import android.graphics.Paint;
import android.util.TypedValue;

/**
 * Converts dp and sp to pixels for the given context's display, and measures text lines.
 */
public class DensityUtil {

    /**
     * Rounded to the nearest pixel, so 0.5dp on a 1x screen still gives 1px.
     */
    public static int dp2px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    /**
     * Follows the user's font scale as well as the density.
     */
    public static int sp2px(Context context, float sp) {
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
        return (int) (px + 0.5f);
    }

    /**
     * Height of one line of the paint's text, from the top of the ascent to the bottom of the
     * descent.
     */
    public static int getLineHeight(Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        return (int) Math.ceil(fm.descent - fm.ascent);
    }

    /**
     * The baseline that puts the paint's text vertically centred on centerY.
     */
    public static float textCenterY(Paint paint, float centerY) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        return centerY - (fm.ascent + fm.descent) / 2f;
    }
}
