/*
 * Shuffle-play button built on the Material FloatingActionButton, with no scroll tracking. bind
 * sets the icon and music set, then shows the button when a list is given or hides it otherwise. A
 * click plays the bound set, falling back to a tracks set created on first use.
 */
package com.prisario.music.view;

import app.core.AudioController;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.prisario.music.entity.MusicSet;

import mp3player.theme.music.player.R;

import app.settings2.MusicSetUtil;

public class CustomFloatingActionButton2 extends FloatingActionButton implements View.OnClickListener, MusicSetBindable {
    private MusicSet musicSet;
    private RecyclerView recyclerView;
    public CustomFloatingActionButton2(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setOnClickListener(this);
    }

    public CustomFloatingActionButton2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.setOnClickListener(this);
    }

    @Override
    public void bind(RecyclerView view, MusicSet set) {
        // Clears any scroll listener on the previously bound list before the new one is stored.
        if (this.recyclerView != null) {
            this.recyclerView.setOnScrollListener(null);
        }
        this.setOnClickListener(this);
        this.musicSet = set;
        this.recyclerView = view;
        this.setImageResource(R.drawable.ic_shuffle);
        if (view != null) {
            this.show();
        } else {
            this.hide();
        }
    }

    @Override
    public void onClick(View view) {
        // Created lazily and kept, so later clicks reuse it until bind replaces it.
        if (this.musicSet == null) {
            this.musicSet = MusicSetUtil.createTracksSet(this.getContext());
        }

        AudioController.getInstance().playMusicSet(this.musicSet, null);
    }
}
