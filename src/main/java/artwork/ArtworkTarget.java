package artwork;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.request.target.DrawableImageViewTarget;

import mp3player.theme.music.player.R;

/**
 * Shows a track's cover in an ImageView, and the default cover when the track has none.
 */
public class ArtworkTarget extends DrawableImageViewTarget {

    public ArtworkTarget(ImageView view) {
        super(view);
    }

    @Override
    public void onLoadFailed(Drawable errorDrawable) {
        super.onLoadFailed(errorDrawable);
        if (errorDrawable == null) view.setImageResource(R.drawable.vector_default_music);
    }
}
