/*
 * Draws an image rotating about its center inside a square area, with an optional circular shadow
 * behind it, and spins it with an endless animator. Size changes and the effect and shadow flags
 * feed updateBounds, which fixes the square that onDraw rotates and paints into. Attach, detach,
 * visibility and setRotateEnabled all pass through updateAnimation, which resumes the animator
 * only when every condition holds. Pausing saves the play time so that resuming continues from the
 * same angle, and restartAnimation resets it to zero.
 */
package com.prisario.music.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;

import com.prisario.music.entity.Music;

import app.settings2.AppUtils;
import res.DrawableLoader;
import util.DensityUtil;
import util.Logger;
import app.util.ScreenUtil;

public class RotationalView extends AppCompatImageView {
    /**
     * degrees is written by the animator through setDegrees; the two scales are the fractions of
     * the inner square that the image fills in normal and effect mode.
     */
    private float degrees, normalScale, effectScale;  //旋转角度
    private boolean effectMode, showShadow, rotateEnabled, attached;   //显示开关
    private Drawable image; //图片
    private final Rect bounds = new Rect(); //边界
    private ObjectAnimator animator;    //动画
    /**
     * Only pauseAnimation writes this, and restartAnimation resets it to 0 so the next resume
     * starts from angle zero.
     */
    private long savedPlayTime; //播放暂停時記錄動畫進度
    private int shadowOffset;
    private Paint shadowPaint;
    private Music music;

    public RotationalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        normalScale = 0.8f;
        effectScale = 0.76f;
        // The animator finds the setter by the property name "degrees" and calls setDegrees by
        // reflection, which is why that setter carries @Keep; each turn of 0 to 359 takes 20
        // seconds, repeats forever at constant speed, and is not started here.
        animator = ObjectAnimator.ofFloat(this, "degrees", 0, 359);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setDuration(20 * 1000);

        shadowOffset = DensityUtil.dp2px(context, 5);
        shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        shadowPaint.setColor(0x26ffffff);
        shadowPaint.setStyle(Paint.Style.FILL);

        int height = ScreenUtil.getScreenHeight(context, true);
        // Devices whose screen height is at most 1400 and that are not tablets get larger scales,
        // so the image fills more of the view.
        if (height <= 1400 && !AppUtils.isTablet(getContext())) {
            normalScale = 0.9f;
            effectScale = 0.85f;
        } else {
            normalScale = 0.8f;
            effectScale = 0.76f;
        }
    }

    //不能调用此方法获取ImageView的Drawable
    @Override
    public Drawable getDrawable() {
        // setImageDrawable stores the drawable here and does not pass it to ImageView, so this
        // returns the drawable that onDraw paints rotated.
        return image;
    }

    private void updateAnimation() {
        boolean visible = getVisibility() == VISIBLE && getWindowVisibility() == VISIBLE;
        // The animation runs only when rotation is enabled, the view is attached, and both the
        // view and its window are VISIBLE; if any check fails, it pauses.
        if (!rotateEnabled || !attached || !visible) {
            pauseAnimation();
        } else {
            resumeAnimation();
        }
    }

    /**
     * 暂停动画，保存動畫進度
     */
    private void pauseAnimation() {
        if (animator != null && animator.isRunning()) {
            //保存点为播放时間
            savedPlayTime = animator.getCurrentPlayTime();
            animator.cancel();
        }
    }

    private void updateBounds(int newWidth, int newHeight) {
        // Before layout the width and height are 0, so nothing changes here and onSizeChanged sets
        // the bounds later.
        if (newWidth > 0 && newHeight > 0) {
            int width = newWidth - getPaddingLeft() - getPaddingRight();
            int height = newHeight - getPaddingTop() - getPaddingBottom();
            int size = Math.min(width, height);
            int textureSize;
            if (effectMode) {
                textureSize = (int) (size * effectScale);
            } else {
                textureSize = (int) (size * normalScale);
                // Example: a 500x500 view with no padding and normalScale 0.8 gives 400; with a 15
                // px shadowOffset it becomes 385, and the offset puts the left edge at (500 - 385)
                // / 2 = 57.
                if (showShadow) {
                    // 視圖大小相同的設備，只有給陰影留下空間，才能達到上下左右對稱
                    textureSize = (int) (textureSize - shadowOffset + 0.5f);
                }
            }
            // Heavy padding can make textureSize zero or negative; bounds then keep their last
            // value.
            if (textureSize > 0) {
                bounds.set(0, 0, textureSize, textureSize);
                bounds.offsetTo(getPaddingLeft() + (width - textureSize) / 2, getPaddingTop() + (height - textureSize) / 2);
            }
        }
    }

    /**
     * 恢复动画偏移
     */
    private void resumeAnimation() {
        if (animator != null && !animator.isRunning()) {
            //恢復時重新定位到暂停前的点
            animator.setCurrentPlayTime(savedPlayTime);
            animator.start();
        }
    }

    public void restartAnimation() {
        if (animator != null) {
            // start() after cancel() plays again from time zero; when stopped, the saved time and
            // angle are reset instead, so the next resume begins at zero.
            if (animator.isRunning()) {
                animator.cancel();
                animator.start();
            } else {
                savedPlayTime = 0;
                setDegrees(0);
            }
        }
    }

    public void setMusic(Music music) {
        // Passing the same music again keeps the current angle; only a different value restarts
        // the rotation.
        if (!music.equals(this.music)) {
            this.music = music;
            restartAnimation();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
        updateAnimation();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attached = false;
        updateAnimation();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        // The canvas turns about the center of bounds, so the shadow circle and the image rotate
        // together; restore undoes the turn for whatever is drawn later.
        canvas.rotate(degrees, bounds.centerX(), bounds.centerY());
        if (!effectMode && showShadow) {
            // The shadow radius is half the image size plus shadowOffset, the same margin that
            // updateBounds removed from the image.
            canvas.drawCircle(bounds.centerX(), bounds.centerY(), bounds.width() / 2f + shadowOffset, shadowPaint);
        }
        if (image != null) {
            image.setBounds(bounds);
            try {
                image.draw(canvas);
            } catch (Exception e) {
                Logger.error("RotationalView", e);
            }
        }
        canvas.restore();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int size = Math.min(getMeasuredWidth(), getMeasuredHeight());
        // After the first measure pass, both sides are forced to exactly the smaller measured
        // side, e.g. 600x400 becomes 400x400, which keeps the view square.
        widthMeasureSpec = heightMeasureSpec = MeasureSpec
                .makeMeasureSpec(size, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateBounds(w, h);
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        updateAnimation();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        updateAnimation();
    }

    @Keep
    public void setDegrees(float degrees) {
        // Repeated animator frames with the same value cause no redraw; postInvalidate lets this
        // be called from any thread.
        if (this.degrees != degrees) {
            this.degrees = degrees;
            postInvalidate();
        }
    }

    /**
     * 设置特殊模式,只绘图,不绘背景
     */
    public void setEffectMode(boolean effectMode) {
        this.effectMode = effectMode;
        // The image size depends on the mode, so bounds must be recomputed before the redraw.
        updateBounds(getWidth(), getHeight());
        postInvalidate();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        this.image = drawable;
        postInvalidate();
    }

    public void setImageDrawable(int resId) {
        Drawable drawable = DrawableLoader.load(getContext(), resId);
        setImageDrawable(drawable);
    }

    public void setRotateEnabled(boolean enabled) {
        if (rotateEnabled != enabled) {
            rotateEnabled = enabled;
            updateAnimation();
        }
    }

    public void setShadowColor(int color) {
        shadowPaint.setColor(color);
        postInvalidate();
    }

    public void setShowShadow(boolean showShadow) {
        this.showShadow = showShadow;
        // The shadow margin changes the image size in normal mode, so bounds are recomputed here
        // as well.
        updateBounds(getWidth(), getHeight());
        postInvalidate();
    }
}
