/*
 * Draws a menu icon plus an optional smaller thumb image, and reports taps that are released over
 * the icon. onSizeChanged fits the icon into the largest square inside the padding and places the
 * thumb, half that size, either centred or higher up. onDraw paints both: the icon is dimmed while
 * pressed, and the thumb takes the accent colour when selected and the text colour otherwise.
 * Colours and the placement flag come from the current theme; setMenuItem can replace them and
 * recomputes the bounds. onTouchEvent tracks the pressed state and calls the listener on a release
 * inside the icon square.
 */
package com.prisario.music.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LightingColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.theme.ThemeManager;

import app.theme.Theme;

import app.resources.StyleableIds;

public class CustomImageMenu extends View {
    /**
     * Icon square inside the padding. It also serves as the hit area for clicks.
     */
    private final Rect foregroundBounds;
    private final Rect thumbBounds;
    private boolean centerVertically;
    private int normalColor;
    private OnMenuClickListener menuClickListener;
    private int selectedColor;
    private Drawable srcDrawable;
    private Drawable thumbDrawable;

    public CustomImageMenu(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomImageMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.foregroundBounds = new Rect();
        this.thumbBounds = new Rect();
        if (attrs != null) {
            // Index 1 is the icon, 2 the thumb, and 0 the placement flag, which defaults to true.
            TypedArray array = context.obtainStyledAttributes(attrs, StyleableIds.customImageMenu);
            int resourceId = array.getResourceId(1, 0);
            if (resourceId != 0) {
                this.srcDrawable = androidx.appcompat.content.res.AppCompatResources.getDrawable(context, resourceId);
            }

            resourceId = array.getResourceId(2, 0);
            if (resourceId != 0) {
                this.thumbDrawable = androidx.appcompat.content.res.AppCompatResources.getDrawable(context, resourceId);
            }

            this.centerVertically = array.getBoolean(0, true);
            array.recycle();
        }

        Theme theme = (Theme)ThemeManager.getInstance().getCurrentTheme();
        this.normalColor = theme.getTextColorValue();
        this.selectedColor = theme.getAccentColor();
        // Replaces the attribute read above, so the current theme decides the thumb placement.
        this.centerVertically = theme.isCustom();
    }

    private boolean isPointInside(float x, float y) {
        Rect bounds = this.foregroundBounds;
        boolean inside;
        // Comparisons are strict, so a point exactly on the square's edge does not count as
        // inside.
        if (x > (float)bounds.left && x < (float)bounds.right && y > (float)bounds.top && y < (float)bounds.bottom) {
            inside = true;
        } else {
            inside = false;
        }

        return inside;
    }

    private void notifyMenuClick(View view) {
        if (this.menuClickListener != null) {
            this.menuClickListener.onMenuClick(view);
        }

    }

    private void setDrawableAlpha(Drawable drawable) {
        int alpha;
        if (this.isPressed()) {
            // 204 of 255 is about 80% opacity while pressed. The alpha is set again on every draw,
            // so releasing restores full opacity.
            alpha = 204;
        } else {
            alpha = 255;
        }

        drawable.setAlpha(alpha);
    }

    public void setMenuItem(Theme theme, int index) {
        if (theme != null) {
            // Looks up the icon by drawable name from the theme's list. index must be within the
            // bounds of getListIconNames().
            int resourceId = this.getResources().getIdentifier(theme.getListIconNames()[index], "drawable", this.getContext().getPackageName());
            this.srcDrawable = androidx.appcompat.content.res.AppCompatResources.getDrawable(this.getContext(), resourceId);
            this.normalColor = theme.getTextColorValue();
            this.selectedColor = theme.getAccentColor();
            this.centerVertically = theme.isCustom();
            // Re-runs the bounds maths at the current size so the new placement flag applies.
            // Before layout the size is 0, so nothing happens until the real onSizeChanged runs.
            this.onSizeChanged(this.getWidth(), this.getHeight(), 0, 0);
            this.invalidate();
        }

    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (this.srcDrawable != null) {
            this.setDrawableAlpha(this.srcDrawable);
            this.srcDrawable.setBounds(this.foregroundBounds);
            this.srcDrawable.draw(canvas);
        }

        Drawable thumb = this.thumbDrawable;
        if (thumb != null) {
            int color;
            if (this.isSelected()) {
                color = this.selectedColor;
            } else {
                color = this.normalColor;
            }

            // LightingColorFilter multiplies each channel of the thumb by the chosen colour.
            thumb.setColorFilter(new LightingColorFilter(color, 1));
            this.thumbDrawable.setBounds(this.thumbBounds);
            this.thumbDrawable.draw(canvas);
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer.MIN_VALUE is MeasureSpec.AT_MOST and 1073741824 is EXACTLY. Under AT_MOST the
        // width becomes exactly the icon's intrinsic width plus padding, capped at the offered
        // size, and an offered size of 0 or less is ignored. Example: a 24px icon with 8px padding
        // on each side wants 40, so AT_MOST 100 gives 40 and AT_MOST 30 gives 30.
        if (MeasureSpec.getMode(widthMeasureSpec) == Integer.MIN_VALUE) {
            Drawable src = this.srcDrawable;
            if (src != null) {
                int desiredWidth = src.getIntrinsicWidth() + this.getPaddingLeft() + this.getPaddingRight();
                int width = MeasureSpec.getSize(widthMeasureSpec);
                if (width <= 0 || desiredWidth <= width) {
                    width = desiredWidth;
                }

                widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, 1073741824);
            }
        }

        // Same rule for the height. With no icon, both specs pass through unchanged.
        if (MeasureSpec.getMode(heightMeasureSpec) == Integer.MIN_VALUE) {
            Drawable src = this.srcDrawable;
            if (src != null) {
                int desiredHeight = src.getIntrinsicHeight() + this.getPaddingTop() + this.getPaddingBottom();
                int height = MeasureSpec.getSize(heightMeasureSpec);
                if (height > 0 && desiredHeight > height) {
                    desiredHeight = height;
                }

                heightMeasureSpec = MeasureSpec.makeMeasureSpec(desiredHeight, 1073741824);
            }
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        // Example with no padding at 120 by 80: size is 80, and the icon square spans x 20 to 100.
        // The thumb is 40 by 40 at x 40, with y 20 when centred or 13 when not, by integer
        // division.
        if (width > 0 && height > 0) {
            width -= this.getPaddingLeft() + this.getPaddingRight();
            height -= this.getPaddingTop() + this.getPaddingBottom();
            int size = Math.min(width, height);
            this.foregroundBounds.set(0, 0, size, size);
            Rect bounds = this.foregroundBounds;
            bounds.offsetTo(this.getPaddingLeft() + (width - size) / 2, this.getPaddingTop() + (height - size) / 2);
            bounds = this.thumbBounds;
            int half = size / 2;
            bounds.set(0, 0, half, half);
            bounds = this.thumbBounds;
            // The thumb is centred, or sits in the upper third when not centred vertically
            bounds.offsetTo(this.getPaddingLeft() + (width - bounds.width()) / 2, this.getPaddingTop() + (height - this.thumbBounds.height()) / (this.centerVertically ? 2 : 3));
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean inside = false;
        if (!this.isEnabled()) {
            return false;
        } else {
            int action = event.getAction();
            // Returns true for every event while enabled, so the whole gesture comes here. Only
            // ACTION_DOWN, ACTION_UP and ACTION_CANCEL change state.
            if (action != MotionEvent.ACTION_DOWN) {
                if (action == MotionEvent.ACTION_UP) {
                    this.setPressed(false);
                    this.invalidate();
                    // Only a release over the icon square counts as a click. Releasing in the
                    // padding or outside it only clears the pressed state.
                    if (this.isPointInside(event.getX(), event.getY())) {
                        inside = true;
                    }

                    if (inside) {
                        this.notifyMenuClick(this);
                    }
                } else if (action == MotionEvent.ACTION_CANCEL) {
                    this.setPressed(false);
                    this.invalidate();
                }
            } else {
                this.setPressed(true);
                this.invalidate();
            }

            return true;
        }
    }

    public void setOnMenuClickListener(OnMenuClickListener listener) {
        this.menuClickListener = listener;
    }

    /**
     * A resource id of 0 is ignored, and the current thumb is kept.
     */
    public void setThumbSrcDrawable(int resourceId) {
        if (resourceId != 0) {
            this.thumbDrawable = androidx.appcompat.content.res.AppCompatResources.getDrawable(this.getContext(), resourceId);
            this.invalidate();
        }

    }

    public interface OnMenuClickListener {
        void onMenuClick(View view);
    }
}
