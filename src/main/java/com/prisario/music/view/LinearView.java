package com.prisario.music.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * A thin line (divider) in a row. The theme colours it with the text colour of the row
 * ("itemTextColor" tag in ThemeViewApplier) by setting its background.
 */
public class LinearView extends View {

    public LinearView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
