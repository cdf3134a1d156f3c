package ui.image;

import android.content.Context;

import com.bumptech.glide.Glide;

public abstract class GlideAccess {
    /**
     * Throws ClassCastException unless Glide returns a CircleRequestManager for this context.
     */
    public static CircleRequestManager with(Context context) {
        return (CircleRequestManager) Glide.with(context);
    }
}
