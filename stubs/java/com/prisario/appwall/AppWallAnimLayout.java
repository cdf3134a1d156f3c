// Stand-in for the maker's app-wall library view com.prisario.appwall.AppWallAnimLayout: the gift
// button in a toolbar that opens the app wall (the app tints it with the toolbar colour).
package com.prisario.appwall;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AppWallAnimLayout extends FrameLayout {

    public AppWallAnimLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
