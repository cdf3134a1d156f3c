/*
 * Holds the fixed values that WidgetManager supplies for one widget style and returns them from
 * the BaseWidget getters; the only work done here is building the key and resolving the name.
 */
package app.effect;

import android.content.Context;

/**
 * A widget renderer described by data: its kind, layout, the feature bits of BaseWidget it shows
 * and the shape of its album placeholder.
 */
public class StandardWidget extends BaseWidget {
    private final String classify;
    private final int name;
    private final int layoutId;
    private final int flags;
    private final int layoutType;

    public StandardWidget(Context context, String classify, int name, int layoutId, int flags, int layoutType) {
        super(context);
        this.classify = classify;
        this.name = name;
        this.layoutId = layoutId;
        this.flags = flags;
        this.layoutType = layoutType;
    }

    @Override
    public int getFlags() {
        return flags;
    }

    @Override
    public int getLayoutId() {
        return layoutId;
    }

    @Override
    public int getLayoutType() {
        return layoutType;
    }

    @Override
    public String getKey() {
        // Joins kind and layout id with a slash, for example "4*1/" followed by the layout id, and
        // WidgetUpdater saves this key as the chosen style.
        return classify + "/" + layoutId;
    }

    @Override
    public String getName() {
        // name is a string resource id, looked up through the context on every call.
        return context.getString(name);
    }

    @Override
    public ThemeColors getDefaultSettings() {
        // A new default theme on each call, so callers do not share one object.
        return new ThemeColors();
    }

    @Override
    public int getType() {
        // Returns the same value as getLayoutType.
        return layoutType;
    }
}
