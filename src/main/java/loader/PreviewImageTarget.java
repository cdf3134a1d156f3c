package loader;

import android.widget.ImageView;

import com.bumptech.glide.request.target.BitmapImageViewTarget;

/**
 * Shows the downloaded web image in the preview, at the image's own aspect ratio.
 */
public class PreviewImageTarget extends BitmapImageViewTarget {

    public PreviewImageTarget(ImageView view) {
        super(view);
        view.setAdjustViewBounds(true);
    }
}
