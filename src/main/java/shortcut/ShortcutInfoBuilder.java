/*
 * Wraps an androidx ShortcutInfoCompat that is assembled through the fluent Builder; the
 * package-private info field is how ShortcutSupport hands the built shortcut on to
 * ShortcutManagerCompat.
 */
package shortcut;

import android.content.Context;
import android.content.Intent;

import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.graphics.drawable.IconCompat;

/**
 * A launcher shortcut as ShortcutUtil builds it; holds the androidx ShortcutInfoCompat.
 */
public class ShortcutInfoBuilder {
    /**
     * Package-private so classes in this package can unwrap it without exposing it elsewhere.
     */
    final ShortcutInfoCompat info;

    /**
     * Private, so instances come only from Builder.build.
     */
    private ShortcutInfoBuilder(ShortcutInfoCompat info) {
        this.info = info;
    }

    public static class Builder {
        private final ShortcutInfoCompat.Builder builder;

        /**
         * Each setter below forwards its value to the androidx builder and returns this for
         * chaining.
         */
        public Builder(Context context, String id) {
            builder = new ShortcutInfoCompat.Builder(context, id);
        }

        public Builder setIcon(IconCompat icon) {
            builder.setIcon(icon);
            return this;
        }

        public Builder setShortLabel(String label) {
            builder.setShortLabel(label);
            return this;
        }

        public Builder setLongLabel(String label) {
            builder.setLongLabel(label);
            return this;
        }

        public Builder setIntent(Intent intent) {
            builder.setIntent(intent);
            return this;
        }

        /**
         * Any fields the androidx builder requires must be set before this call.
         */
        public ShortcutInfoBuilder build() {
            return new ShortcutInfoBuilder(builder.build());
        }
    }
}
