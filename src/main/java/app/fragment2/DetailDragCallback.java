package app.fragment2;

import com.google.android.material.appbar.AppBarLayout;

/**
 * Set by updateBehaviors while the set is empty; cleared once it has music.
 */
class DetailDragCallback extends AppBarLayout.Behavior.DragCallback {

    DetailDragCallback(MusicSetDetailFragment fragment) {
        this.fragment = fragment;
    }

    final MusicSetDetailFragment fragment;

    // The app bar never reacts to drags while this callback is set
    @Override
    public boolean canDrag(AppBarLayout appBarLayout) {
        return false;
    }
}
