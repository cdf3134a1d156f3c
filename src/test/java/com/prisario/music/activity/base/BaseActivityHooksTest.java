package com.prisario.music.activity.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.prisario.music.activity.ActivityDriveRemind;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.core.AudioController;
import mp3player.theme.music.player.R;
import theme.ThemeColors;
import util.AppContext;

/**
 * The drive-mode warning (a first-commit screen) is built by BaseActivity through its hooks in
 * order, listens to the player while it lives and has its tagged buttons styled by its own hook.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityHooksTest {

    /**
     * The real screen, with each hook noting that it ran.
     */
    public static class RecordingDriveRemind extends ActivityDriveRemind {
        final List<String> calls = new ArrayList<>();

        @Override
        protected boolean onPreCreate(Bundle savedInstanceState) {
            calls.add("onPreCreate");
            return super.onPreCreate(savedInstanceState);
        }

        @Override
        protected void initView(View view, Bundle bundle) {
            calls.add("initView");
            super.initView(view, bundle);
        }

        @Override
        protected void initData() {
            calls.add("initData");
            super.initData();
        }

        @Override
        public void onThemeChanged(ThemeColors colors) {
            calls.add("onThemeChanged");
            super.onThemeChanged(colors);
        }

        @Override
        public boolean applyThemeToView(ThemeColors colors, Object tag, View view) {
            if ("dialogConfirm".equals(tag)) {
                calls.add("applyThemeToView(dialogConfirm)");
            }
            return super.applyThemeToView(colors, tag, view);
        }

        @Override
        public void onEvent(Object event) {
            calls.add("onEvent(" + event + ")");
            super.onEvent(event);
        }

        @Override
        public void onContentReady() {
            calls.add("onContentReady");
            super.onContentReady();
        }
    }

    @Test
    public void buildsThroughItsHooksInOrder() {
        if (AppContext.getInstance().getApplication() == null) {
            AppContext.init(RuntimeEnvironment.getApplication());
        }
        ActivityController<RecordingDriveRemind> controller = Robolectric.buildActivity(RecordingDriveRemind.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        RecordingDriveRemind activity = controller.get();

        assertEquals(Arrays.asList("onPreCreate", "initView", "initData", "onThemeChanged",
                "applyThemeToView(dialogConfirm)", "onContentReady"), activity.calls);
        // The confirm button got its rounded accent background from the screen's tag hook.
        assertNotNull(activity.findViewById(R.id.drive_warning_confirm).getBackground());
        assertTrue(AudioController.getInstance().getListeners().contains(activity));

        // An event sent through the player reaches the screen; closing it stops the listening.
        activity.calls.clear();
        AudioController.getInstance().dispatchEvent("event");
        assertEquals(Arrays.asList("onEvent(event)"), activity.calls);
        controller.pause().stop().destroy();
        assertFalse(AudioController.getInstance().getListeners().contains(activity));
    }
}
