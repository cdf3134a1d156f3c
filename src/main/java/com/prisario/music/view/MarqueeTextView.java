package com.prisario.music.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A one-line text that scrolls sideways (marquee) when it is too long, or is cut off with an
 * ellipsis once horizontal scrolling is switched off.
 */
public class MarqueeTextView extends AppCompatTextView {
    private boolean horizontalScrollable = true;

    public MarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
        setHorizontalScrollable(true);
    }

    public void setHorizontalScrollable(boolean scrollable) {
        horizontalScrollable = scrollable;
        if (scrollable) {
            setEllipsize(TextUtils.TruncateAt.MARQUEE);
            setMarqueeRepeatLimit(-1);
        } else {
            setEllipsize(TextUtils.TruncateAt.END);
        }
        // A marquee only runs on a selected (or focused) view.
        setSelected(scrollable);
    }

    @Override
    public boolean isFocused() {
        // Lets the marquee run without taking the focus from other views.
        return horizontalScrollable || super.isFocused();
    }
}
