/*
 * Shuffle-play button that hides and reappears around scrolling in a bound list. bind sets the
 * icon and music set, then hooks a scroll listener onto the RecyclerView. When scrolling stops,
 * the button shows at once, or after a delay through showRunnable once the list can scroll no
 * further down. Every show or hide path removes showRunnable first, so a pending delayed show
 * cannot undo a later call. A click plays the bound set.
 */
package com.prisario.music.view;

import app.core.AudioController;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.libfloatingbutton.FloatingActionButton;
import com.prisario.music.entity.MusicSet;

import mp3player.theme.music.player.R;

import app.settings2.MusicSetUtil;

public class CustomFloatingActionButton extends com.prisario.libfloatingbutton.FloatingActionButton implements View.OnClickListener, MusicSetBindable {
    private MusicSet musicSet;
    private RecyclerView recyclerView;
    /**
     * Posted with a 3000 ms delay by the scroll listener, and removed again by show, hideAnimated
     * and hideAndCancelAutoShow.
     */
    private Runnable showRunnable = new Runnable() {
        @Override
        public void run() {
            CustomFloatingActionButton.this.show();
        }
    };

    public CustomFloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setOnClickListener(this);
    }

    private void attachRecyclerView(RecyclerView view) {
        if (this.recyclerView != null) {
            // Takes the listener off the previously bound list so that list stops driving this
            // button.
            this.recyclerView.setOnScrollListener(null);
        }
        this.recyclerView = view;
        if (view != null) {
            super.attachToRecyclerView(view, null, new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView scrolledView, int newState) {
                    // 0 is RecyclerView.SCROLL_STATE_IDLE; other scroll states leave the button as
                    // it is.
                    if (newState == 0) {
                        // Show at once while more content is below, otherwise after a delay
                        if (CustomFloatingActionButton.this.recyclerView != null && CustomFloatingActionButton.this.recyclerView.canScrollVertically(1)) {
                            CustomFloatingActionButton.this.show();
                        } else {
                            CustomFloatingActionButton.this.postDelayed(CustomFloatingActionButton.this.showRunnable, 3000L);
                        }

                    }
                }
            });
            // Runs after the new listener is installed and cancels any delayed show left over from
            // the previous list.
            this.hideAndCancelAutoShow();
        } else {
            // With no list there is no scroll listener, and the button is hidden.
            this.hide();
        }

    }

    private void hideAndCancelAutoShow() {
        this.removeCallbacks(this.showRunnable);
        super.showAnimated(false);
    }

    @Override
    public void bind(RecyclerView view, MusicSet set) {
        this.setImageResource(R.drawable.ic_shuffle);
        this.setOnClickListener(this);
        this.musicSet = set;
        this.attachRecyclerView(view);
    }

    @Override
    public void hideAnimated(boolean animate) {
        this.removeCallbacks(this.showRunnable);
        super.hideAnimated(animate);
    }

    @Override
    public void onClick(View view) {
        // Created on the first click when no set was bound, then reused. A later bind replaces it,
        // even with null.
        if (this.musicSet == null) {
            this.musicSet = MusicSetUtil.createTracksSet(this.getContext());
        }

        // Sets the icon before attaching, so the button has its shuffle image by the time it first
        // appears.
        AudioController.getInstance().playMusicSet(this.musicSet, null);
    }

    @Override
    public void show() {
        this.removeCallbacks(this.showRunnable);
        super.showAnimated(true);
    }
}
