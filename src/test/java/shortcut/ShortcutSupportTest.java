package shortcut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;

import androidx.core.graphics.drawable.IconCompat;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Pinned and dynamic launcher shortcuts as ShortcutUtil builds them reach the launcher's ShortcutManager. */
@RunWith(RobolectricTestRunner.class)
public class ShortcutSupportTest {

    @Test
    public void pinsASetShortcutWithItsPayload() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(ShortcutSupport.isPinShortcutSupported(app));
        Intent intent = new Intent(Intent.ACTION_VIEW).setClassName(app, "com.prisario.music.activity.ActivityShortcutLauncher")
                .setAction("com.prisario.music.ACTION_SHORTCUT")
                .putExtra("extra_type", "music_set").putExtra("extra_data", "{\"id\":5}");
        ShortcutInfoBuilder info = new ShortcutInfoBuilder.Builder(app, "music_set5Rock")
                .setIcon(IconCompat.createWithBitmap(Bitmap.createBitmap(8, 8, Bitmap.Config.RGB_565)))
                .setShortLabel("Rock").setIntent(intent).build();
        assertTrue(ShortcutSupport.requestPinShortcut(app, info, null));

        List<ShortcutInfo> pinned = app.getSystemService(ShortcutManager.class).getPinnedShortcuts();
        assertEquals(1, pinned.size());
        assertEquals("music_set5Rock", pinned.get(0).getId());
        assertEquals("Rock", pinned.get(0).getShortLabel().toString());
        assertEquals("music_set", pinned.get(0).getIntent().getStringExtra("extra_type"));
    }

    @Test
    public void addsDynamicShortcutsOnce() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(ShortcutSupport.getDynamicShortcuts(app).isEmpty());
        List<ShortcutInfoBuilder> list = new ArrayList<>();
        list.add(new ShortcutInfoBuilder.Builder(app, "shortcut_play").setShortLabel("Play").setLongLabel("Play")
                .setIntent(new Intent("com.prisario.music.ACTION_PLAY").setClassName(app, "x.Y")).build());
        ShortcutSupport.addDynamicShortcuts(app, list);
        assertEquals(1, ShortcutSupport.getDynamicShortcuts(app).size());
    }
}
