/*
 * Bridges Glide's onResourceReady to an abstract overload that subclasses implement, handing on
 * the transition only when it is an ImageTransition.
 */
package app.target;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import app.transition.ImageTransition;

/**
 * A Glide target whose subclasses receive the image with the app's ImageTransition type.
 */
public abstract class ImageTarget<R> extends CustomTarget<R> {

    public abstract void onResourceReady(R resource, ImageTransition<? super R> transition);

    @Override
    public void onResourceReady(R resource, Transition<? super R> transition) {
        // Other transition types, and null, arrive as null, so subclasses must accept a null
        // transition.
        ImageTransition<? super R> imageTransition = transition instanceof ImageTransition ? (ImageTransition<? super R>) transition : null;
        onResourceReady(resource, imageTransition);
    }
}
