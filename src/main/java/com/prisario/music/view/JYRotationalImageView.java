package com.prisario.music.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * A round album image that turns slowly (one turn in 20 s) while rotation is enabled and the view
 * is attached and shown. A pause keeps the angle, so it resumes where it stopped.
 */
public class JYRotationalImageView extends AppCompatImageView {
    private final ObjectAnimator animator;
    private boolean rotateEnabled;

    public JYRotationalImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        animator = ObjectAnimator.ofFloat(this, View.ROTATION, 0f, 360f);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setDuration(20000);
    }

    public void setRotateEnabled(boolean enabled) {
        rotateEnabled = enabled;
        updateAnimation();
    }

    private void updateAnimation() {
        boolean run = rotateEnabled && isAttachedToWindow() && isShown();
        if (run) {
            if (!animator.isStarted()) {
                animator.start();
            } else if (animator.isPaused()) {
                animator.resume();
            }
        } else if (animator.isRunning()) {
            animator.pause();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        updateAnimation();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Still reported as attached here, so pause directly; onAttachedToWindow resumes it.
        if (animator.isRunning()) {
            animator.pause();
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Called from the super constructor, before the animator exists.
        if (animator != null) {
            updateAnimation();
        }
    }
}
