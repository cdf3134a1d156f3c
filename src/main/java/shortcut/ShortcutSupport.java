/*
 * Static pass-throughs to ShortcutManagerCompat that take ShortcutInfoBuilder wrappers and unwrap
 * them to ShortcutInfoCompat through their package-private info field.
 */
package shortcut;

import android.content.Context;
import android.content.IntentSender;

import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Launcher shortcuts through ShortcutManagerCompat (dynamic shortcuts and pinned ones).
 */
public class ShortcutSupport {

    /**
     * Lets callers check launcher support before offering to pin.
     */
    public static boolean isPinShortcutSupported(Context context) {
        return ShortcutManagerCompat.isRequestPinShortcutSupported(context);
    }

    public static List<ShortcutInfoCompat> getDynamicShortcuts(Context context) {
        return ShortcutManagerCompat.getDynamicShortcuts(context);
    }

    public static void addDynamicShortcuts(Context context, List<ShortcutInfoBuilder> list) {
        // Each wrapper is unwrapped into a list of matching size, and all of them are then added
        // in a single call.
        List<ShortcutInfoCompat> infos = new ArrayList<>(list.size());
        for (ShortcutInfoBuilder item : list) {
            infos.add(item.info);
        }
        ShortcutManagerCompat.addDynamicShortcuts(context, infos);
    }

    /**
     * The callback is the IntentSender fired once the pin is confirmed; the result is
     * ShortcutManagerCompat's answer.
     */
    public static boolean requestPinShortcut(Context context, ShortcutInfoBuilder shortcut, IntentSender callback) {
        return ShortcutManagerCompat.requestPinShortcut(context, shortcut.info, callback);
    }
}
