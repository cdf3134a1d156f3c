// Stand-in for the maker's app-wall library view com.prisario.appwall.AppWallCountView: the small
// count badge on a gift entry. The entry sets its text and visibility.
package com.prisario.appwall;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class AppWallCountView extends TextView {

    public AppWallCountView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }
}
