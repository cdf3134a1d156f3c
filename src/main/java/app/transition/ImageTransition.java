package app.transition;

import com.bumptech.glide.request.transition.Transition;

/**
 * The transition that comes with an image a target has loaded (Glide's Transition).
 */
public interface ImageTransition<R> extends Transition<R> {
}
