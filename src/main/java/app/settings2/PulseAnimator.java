/*
 * Runs a shared pop-in scale animation on views. A lazily created singleton holds one
 * ScaleAnimation that grows from half to full size about the view's center over one second, shaped
 * by ElasticInterpolator.
 */
package app.settings2;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.ScaleAnimation;

import util.ViewUtil;

/**
 * 视图缩放脉冲动画
 */
public class PulseAnimator {
    private final ScaleAnimation pulseAnimation;
    /**
     * volatile so that the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile PulseAnimator instance;

    private PulseAnimator() {
        pulseAnimation = new ScaleAnimation(
                0.5f,   // fromX
                1.0f,   // toX
                0.5f,   // fromY
                1.0f,   // toY
                Animation.RELATIVE_TO_SELF,
                0.5f,   // pivotX
                Animation.RELATIVE_TO_SELF,
                0.5f    // pivotY
        );
        pulseAnimation.setDuration(1000);
        pulseAnimation.setInterpolator(new ElasticInterpolator(0.4f));
        pulseAnimation.setRepeatMode(Animation.REVERSE);
    }

    public static PulseAnimator getInstance() {
        if (instance == null) {
            synchronized (PulseAnimator.class) {
                if (instance == null) {
                    instance = new PulseAnimator();
                }
            }
        }
        return instance;
    }

    public void startPulse(View view) {
        // The background is removed before the animation starts and restored right after;
        // clearAnimation first stops any animation already running on the view.
        final Drawable background = view.getBackground();
        ViewUtil.setBackground(view, null);
        view.clearAnimation();
        view.startAnimation(pulseAnimation);
        ViewUtil.setBackground(view, background);
    }

    /**
     * 自定义弹性插值器
     */
    public static class ElasticInterpolator implements Interpolator {
        private final float period;
        public ElasticInterpolator(float period) {
            this.period = period;
        }

        @Override
        public float getInterpolation(float input) {
            // Computes an exponentially damped sine plus 1. Input 0 gives sin(-pi/2)+1 = 0. Input
            // 0.2 with period 0.4 gives 0.25*sin(pi/2)+1 = 1.25, so the scale overshoots before
            // settling near 1.
            return (float) (Math.pow(2.0, -10.0f * input) *
                    Math.sin((input - period / 4) * (2 * Math.PI) / period) + 1);
        }
    }
}
