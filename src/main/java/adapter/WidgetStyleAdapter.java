package adapter;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.effect.WidgetRenderer;
import app.theme.ThemeManager;
import util.DensityUtil;

/**
 * The style choices of the widget settings, by name; the chosen one is drawn fully opaque.
 */
public class WidgetStyleAdapter extends WidgetChoiceAdapter {

    public WidgetStyleAdapter(LayoutInflater inflater) {
        super(inflater, 0.5f);
    }

    public void setSelected(WidgetRenderer renderer) {
        select(renderer);
    }

    @Override
    protected View createView() {
        TextView view = new TextView(inflater.getContext());
        int padding = DensityUtil.dp2px(inflater.getContext(), 12);
        view.setPadding(padding, padding, padding, padding);
        view.setGravity(Gravity.CENTER);
        // The page's labels take the skin's text colour; the names sit among them.
        view.setTextColor(ThemeManager.getInstance().getCurrentTheme().getTextColor());
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return view;
    }

    @Override
    protected void bindView(View view, Object item) {
        ((TextView) view).setText(((WidgetRenderer) item).getName());
    }
}
