package com.prisario.music.view.panel;

import android.view.View;

import mp3player.theme.music.player.R;

/**
 * Cross-fades the two player bars of a sliding panel as it slides: the mini bar
 * (main_fragment_banner) shows while collapsed, the full bottom player (main_fragment_banner_2)
 * while expanded. A bar that is faded out is also hidden, so it takes no touches.
 */
public class SlidingPanelListener {
    private final SlidingUpPanelLayout panelLayout;

    public SlidingPanelListener(SlidingUpPanelLayout panelLayout) {
        this.panelLayout = panelLayout;
    }

    public void onPanelSlide(View panel, float slideOffset) {
        View collapsedBar = panelLayout.findViewById(R.id.main_fragment_banner);
        View expandedBar = panelLayout.findViewById(R.id.main_fragment_banner_2);
        if (collapsedBar != null) {
            collapsedBar.setAlpha(1f - slideOffset);
            collapsedBar.setVisibility(slideOffset >= 1f ? View.INVISIBLE : View.VISIBLE);
        }
        if (expandedBar != null) {
            expandedBar.setAlpha(slideOffset);
            expandedBar.setVisibility(slideOffset <= 0f ? View.INVISIBLE : View.VISIBLE);
        }
    }
}
