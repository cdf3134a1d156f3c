/*
 * A TabLayout whose tabs use a custom title view, styled to match the current theme. newTab
 * inflates that view in the unselected style, addTab copies the tab's text into it, and a
 * selection listener restyles titles as tabs gain or lose selection. Colors are read from
 * ThemeManager every time a tab is styled.
 */
package com.prisario.music.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.material.tabs.TabLayout;

import theme.ThemeColors;
import app.theme.ThemeManager;

import mp3player.theme.music.player.R;

public class ScaledTextTabLayout extends TabLayout {

    private final OnTabSelectedListener tabListener = new OnTabSelectedListener() {

        @Override
        public void onTabSelected(Tab tab) {
            // Selection and unselection both go through updateTabStyle; reselecting the same tab
            // changes nothing.
            updateTabStyle(tab, true);
        }

        @Override
        public void onTabUnselected(Tab tab) {
            updateTabStyle(tab, false);
        }

        @Override
        public void onTabReselected(Tab tab) {

        }
    };

    public void updateTabStyle(Tab tab, boolean selected) {
        // Tabs built outside newTab may lack a custom view and are left alone; a custom view is
        // expected to contain tv_title.
        View view = tab.getCustomView();
        if (view != null) {
            TextView textView = view.findViewById(R.id.tv_title);
            ThemeColors colors = ThemeManager.getInstance().getCurrentTheme();
            textView.setTextColor(selected ? colors.getAccentColor() : (colors.isLightTheme() ? 0x99000000 : 0xccffffff));
            textView.setSelected(selected);
            // A selected title is shown at 20 sp in bold with the accent color; an unselected one
            // is 16 sp medium, with its color chosen by light or dark theme.
            textView.setTextSize(selected ? 20 : 16);
            textView.setTypeface(selected ? Typeface.defaultFromStyle(Typeface.BOLD) : Typeface.create("sans-serif-medium", Typeface.NORMAL));
            textView.postInvalidate();
        }
    }

    public ScaledTextTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Removing before adding makes sure the listener is registered only once.
        removeOnTabSelectedListener(tabListener);
        addOnTabSelectedListener(tabListener);
    }

    @Override
    public void addTab(@NonNull Tab tab, int position, boolean setSelected) {
        super.addTab(tab, position, setSelected);
        View view = tab.getCustomView();
        if (view != null) {
            TextView textView = view.findViewById(R.id.tv_title);
            // The custom view replaces the default label, so the tab's text must be copied into
            // tv_title or it would not show.
            textView.setText(tab.getText());
        }
    }

    public ScaledTextTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        removeOnTabSelectedListener(tabListener);
        addOnTabSelectedListener(tabListener);
    }

    @Override
    public Tab newTab() {
        Tab tab = super.newTab();
        // Each tab made here starts in the unselected style; the listener applies the selected
        // style once the tab is chosen.
        tab.setCustomView(R.layout.library_tab_custom_layout);
        TextView tabText = tab.getCustomView().findViewById(R.id.tv_title);
        ThemeColors colors = ThemeManager.getInstance().getCurrentTheme();
        tabText.setTextColor(colors.isLightTheme() ? 0x99000000 : 0xccffffff);
        tabText.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        tabText.setSelected(false);
        tabText.setTextSize(16);
        return tab;
    }

}
