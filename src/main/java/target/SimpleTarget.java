package target;

import android.view.View;

import com.bumptech.glide.request.target.ViewTarget;
import com.bumptech.glide.request.transition.Transition;

import app.transition.ImageTransition;

/**
 * A Glide target bound to a view (the request is kept on it), for loads whose result the caller
 * applies itself, as the player does with the cover's palette colours.
 */
public abstract class SimpleTarget<T> extends ViewTarget<View, T> {

    public SimpleTarget(View view) {
        super(view);
    }

    public abstract void onResourceReady(T resource, ImageTransition<T> transition);

    @Override
    public final void onResourceReady(T resource, final Transition<? super T> transition) {
        onResourceReady(resource, transition == null ? null : new ImageTransition<T>() {
            @Override
            public boolean transition(T current, ViewAdapter adapter) {
                return transition.transition(current, adapter);
            }
        });
    }
}
