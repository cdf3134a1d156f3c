package app.effect;

/**
 * One entry of the widget gallery: the widget's name, its cell size ("4*1"), preview icon and the
 * AppWidgetProvider to pin.
 */
public class WidgetItem {
    private final int title;
    private final String size;
    private final int iconRes;
    private final Class provider;

    public WidgetItem(int title, String size, int iconRes, Class provider) {
        this.title = title;
        this.size = size;
        this.iconRes = iconRes;
        this.provider = provider;
    }

    public int getTitle() {
        return title;
    }

    public String getSize() {
        return size;
    }

    public int getIconRes() {
        return iconRes;
    }

    public Class getProvider() {
        return provider;
    }
}
