package com.prisario.music.view;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.entity.MusicSet;

/**
 * A floating control that works on the list a screen currently shows (e.g. the play-all button):
 * it is bound to that list and its set, or to nulls when there is none.
 */
public interface MusicSetBindable {

    void bind(RecyclerView recyclerView, MusicSet musicSet);
}
