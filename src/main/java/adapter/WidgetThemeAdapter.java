package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import util.DensityUtil;
import widget.WidgetTheme;

/**
 * The theme choices of the widget settings: one swatch of each theme's background; the chosen
 * one is drawn fully opaque, the others faded.
 */
public class WidgetThemeAdapter extends WidgetChoiceAdapter {

    public WidgetThemeAdapter(LayoutInflater inflater) {
        super(inflater, 0.4f);
    }

    public void setSelected(WidgetTheme theme) {
        select(theme);
    }

    @Override
    protected View createView() {
        ImageView view = new ImageView(inflater.getContext());
        int size = DensityUtil.dp2px(inflater.getContext(), 48);
        view.setLayoutParams(new RecyclerView.LayoutParams(size, size));
        view.setScaleType(ImageView.ScaleType.FIT_XY);
        return view;
    }

    @Override
    protected void bindView(View view, Object item) {
        ((ImageView) view).setImageResource(((WidgetTheme) item).getBackgroundRes());
    }
}
