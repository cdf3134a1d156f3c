package app.effect;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;

/**
 * One kind of home-screen widget (its classify, e.g. "4*1"): its provider and the renderer that
 * draws every placed widget of that kind.
 */
public class WidgetContext {
    private final Context context;
    private final String classify;
    private final Class provider;
    private WidgetRenderer renderer;

    public WidgetContext(Context context, String classify, Class provider, WidgetRenderer renderer) {
        this.context = context;
        this.classify = classify;
        this.provider = provider;
        this.renderer = renderer;
    }

    public String getClassify() {
        return classify;
    }

    public WidgetRenderer getRenderer() {
        return renderer;
    }

    public void setRenderer(WidgetRenderer renderer) {
        this.renderer = renderer;
    }

    /**
     * The ids of the widgets of this kind that are on the home screen now.
     */
    public int[] getWidgetIds() {
        return AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, provider));
    }
}
