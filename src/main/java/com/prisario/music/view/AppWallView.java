/*
 * Clickable layout that opens the app wall on tap and mirrors the shared count into a badge child.
 * The badge is looked up after inflation; count changes arrive through the listener it registers
 * while attached. Each time the window turns visible again the whole view plays a scale animation.
 */
package com.prisario.music.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.constraintlayout.widget.ConstraintLayout;

import mp3player.theme.music.player.R;

import wall.AppWallManager;

import model.AppWallModel.AppWallListener;

public class AppWallView extends ConstraintLayout implements View.OnClickListener, AppWallListener {

    /**
     * Null until onFinishInflate; onDataChanged does nothing before then.
     */
    private com.prisario.appwall.AppWallCountView countView;
    private final Animation scaleAnimation;
    /**
     * Starts as GONE so the first VISIBLE change plays the animation.
     */
    private int windowVisibility = GONE;

    public AppWallView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.scaleAnimation = AnimationUtils.loadAnimation(context, R.anim.appwall_ainm_scale);
        setOnClickListener(this);
    }

    @Override
    protected void onAttachedToWindow() {
        // Shows the current count before subscribing, since no change event may follow.
        onDataChanged();
        AppWallManager.getInstance().addListener(this);
        super.onAttachedToWindow();
    }

    @Override
    public void onClick(View v) {
        AppWallManager.getInstance().open(getContext());
    }

    @Override
    public void onDataChanged() {
        if (countView == null) {
            return;
        }
        int count = AppWallManager.getInstance().getCount();
        if (count > 0) {
            countView.setText(String.valueOf(count));
            countView.setVisibility(VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the badge's slot in the constraint layout.
            countView.setVisibility(INVISIBLE);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        AppWallManager.getInstance().removeListener(this);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        countView = findViewById(R.id.main_gift_count);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Acts only on real changes, so repeated calls with the same visibility do not restart the
        // animation.
        if (windowVisibility != visibility) {
            windowVisibility = visibility;
            if (visibility == VISIBLE) {
                startAnimation(scaleAnimation);
            }
        }
    }
}
