/*
 * Widget providers that hand every system update request to the player's WidgetUpdater. The nested
 * subclasses add no behaviour; they only give each widget kind its own receiver class to register.
 */
package com.prisario.music.model.player.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;

import app.core.AudioController;

/**
 * The home-screen widget providers, one per widget kind; WidgetUpdater draws them all from the
 * player's state.
 */
public class MusicWidgetProvider extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // The manager and the widget ids passed in are not used; one update() call with no
        // arguments is made for any kind and any id.
        AudioController.getInstance().getWidgetUpdater().update();
    }

    public static class Widget4x1 extends MusicWidgetProvider {
    }

    public static class Widget2x1 extends MusicWidgetProvider {
    }

    public static class Widget3x2 extends MusicWidgetProvider {
    }

    public static class Widget4x2 extends MusicWidgetProvider {
    }

    public static class Widget4x3 extends MusicWidgetProvider {
    }

    public static class Widget4x4 extends MusicWidgetProvider {
    }

    public static class WidgetList extends MusicWidgetProvider {
    }
}
