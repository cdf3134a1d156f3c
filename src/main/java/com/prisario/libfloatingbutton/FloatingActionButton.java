/*
 * Draws a circular button with a shadow, an optional centered icon and a ripple overlay, and
 * slides it out of and back into view. The constructor reads shadow, color, ripple and image
 * attributes. onMeasure forces a square size, onSizeChanged works out the circle and icon
 * rectangles, and onDraw paints them. show and hide post one of two runnables that call animateTo,
 * which records the target visibility in visibilityState and skips any request that matches it.
 * attachToRecyclerView installs an inner scroll listener whose show and hide requests feed the
 * same path.
 */
package com.prisario.libfloatingbutton;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;

import androidx.recyclerview.widget.RecyclerView;

import res.DrawableLoader;

import app.util.SimpleAnimationListener;
import util.ColorUtil;
import util.DensityUtil;

import widget.RecyclerAdapter;
import widget.Styleable;

public class FloatingActionButton extends View {
    private final Runnable showAction;
    private final Runnable hideAction;
    private Drawable rippleDrawable;
    private Paint paint;
    private int shadowRadius;
    private int shadowDx;
    private int shadowDy;
    private int shadowColor;
    /**
     * Layer type in use before an animation starts; onAnimationStart saves it and onAnimationEnd
     * restores it.
     */
    private int layerType;
    private int normalColor;
    private int pressedColor;
    private Drawable imageDrawable;
    private final Rect imageBounds;
    /**
     * Icon edge length in pixels; 0 makes computeBounds fall back to a 36dp square.
     */
    private int imageSize;
    private final Interpolator interpolator;
    /**
     * Circle area left after padding, shadow offset and shadow radius are taken out; computeBounds
     * fills it, and it also serves as the ripple bounds.
     */
    private final Rect bounds;
    /**
     * Target visibility of the latest show or hide request; animateTo compares against it, so
     * repeated requests in the same direction do not restart the animation.
     */
    private int visibilityState;
    protected RecyclerView.OnScrollListener scrollListener;
    /**
     * RecyclerView that the current scrollListener was added to, so a later attach can remove it
     * from the right view.
     */
    private RecyclerView attachedRecyclerView;
    /**
     * Scroll distance handed to each new scroll listener as its threshold; 4dp.
     */
    private final int scrollThreshold;

    /**
     * Scroll listener that turns the inherited direction handling into show and hide calls on the
     * enclosing button, and passes each scroll callback on to an optional delegate.
     */
    private class ScrollListener extends ScrollDirectionListener {
        private RecyclerView.OnScrollListener delegate;

        private ScrollListener() {
        }

        private void bindAdapter(RecyclerAdapter adapter) {
        }

        @Override
        public void onShowRequested() {
            FloatingActionButton.this.show();
        }

        @Override
        public void onHideRequested() {
            FloatingActionButton.this.hide();
        }

        public void setDelegate(RecyclerView.OnScrollListener listener) {
            this.delegate = listener;
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // The delegate gets the callback before the inherited handling, so it sees each state
            // change even when that handling shows or hides the button.
            if (this.delegate != null) {
                this.delegate.onScrollStateChanged(recyclerView, newState);
            }
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Same order as for state changes: the delegate first, then the inherited direction
            // handling.
            if (this.delegate != null) {
                this.delegate.onScrolled(recyclerView, dx, dy);
            }
            super.onScrolled(recyclerView, dx, dy);
        }
    }

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.layerType = 0;
        this.showAction = new Runnable() {
            @Override
            public void run() {
                // Starts the slide one full height plus bottom margin below the resting place, so
                // the button comes in from off its slot, and ends at offset 0 with target
                // visibility 0.
                FloatingActionButton.this.animateTo(FloatingActionButton.this.getHeight() + FloatingActionButton.this.getMarginBottom(), 0, 0);
            }
        };
        this.hideAction = new Runnable() {
            @Override
            public void run() {
                // Reverse slide, from the resting place down by the height plus bottom margin; the
                // target visibility 4 is applied when the animation ends.
                FloatingActionButton.this.animateTo(0, FloatingActionButton.this.getHeight() + FloatingActionButton.this.getMarginBottom(), 4);
            }
        };
        this.imageBounds = new Rect();
        this.interpolator = new AccelerateDecelerateInterpolator();
        this.bounds = new Rect();
        // Defaults are a 2dp shadow blur shifted 1dp down; XML attributes override them.
        this.shadowRadius = DensityUtil.dp2px(context, 2.0F);
        this.shadowDx = DensityUtil.dp2px(context, 0.0F);
        this.shadowDy = DensityUtil.dp2px(context, 1.0F);
        this.scrollThreshold = DensityUtil.dp2px(context, 4.0F);
        this.shadowColor = 855638016;
        this.normalColor = -11110404;
        int rippleColor = 872415231;
        // With no attributes the defaults above stay, and pressedColor remains 0, which onDraw
        // treats as having no pressed color.
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, Styleable.FLOATING_ACTION_BUTTON);
            try {
                this.shadowRadius = a.getDimensionPixelSize(Styleable.SHADOW_RADIUS, this.shadowRadius);
                this.shadowDx = a.getDimensionPixelSize(Styleable.SHADOW_DX, this.shadowDx);
                this.shadowDy = a.getDimensionPixelSize(Styleable.SHADOW_DY, this.shadowDy);
                this.shadowColor = a.getColor(Styleable.SHADOW_COLOR, this.shadowColor);
                this.normalColor = a.getColor(Styleable.NORMAL_COLOR, this.normalColor);
                this.pressedColor = a.getColor(Styleable.PRESSED_COLOR, this.pressedColor);
                // The ripple falls back to the same default color when the attribute is absent.
                rippleColor = a.getColor(Styleable.RIPPLE_COLOR, 872415231);
                this.imageSize = a.getDimensionPixelSize(Styleable.IMAGE_SIZE, this.imageSize);
                // Resource id 0 means no image attribute, so imageDrawable stays null and onDraw
                // skips the icon.
                int imageSource = a.getResourceId(Styleable.IMAGE_SRC, 0);
                if (imageSource != 0) {
                    this.imageDrawable = DrawableLoader.load(context, imageSource);
                }
            } finally {
                // Recycling in finally releases the TypedArray even when reading an attribute
                // throws.
                a.recycle();
            }
        }
        this.paint = new Paint(1);
        this.paint.setStyle(Paint.Style.FILL);
        // The shadow layer is set here from the final values; only setShadowColor changes it
        // later, and it is drawn with the circle in onDraw.
        this.paint.setShadowLayer(this.shadowRadius, (float) this.shadowDx, (float) this.shadowDy, this.shadowColor);
        setRippleColor(rippleColor);
        // Starting from the current visibility means animateTo skips a show request when the
        // button's visibility already equals the show target 0.
        this.visibilityState = getVisibility();
    }

    /**
     * Reads the bottom margin only from margin-aware layout params; any other params type, or
     * none, gives 0, so the slide distance is then just the height.
     */
    private int getMarginBottom() {
        int marginBottom = 0;
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            marginBottom = ((ViewGroup.MarginLayoutParams) layoutParams).bottomMargin;
        }
        return marginBottom;
    }

    /**
     * Worked example: a 60x60 view with no padding, shadowDx 0, shadowDy 2 and shadowRadius 4
     * gives (0,0,60,60). That shifts to (0,-2,60,58) and insets to (4,2,56,54), a 52px circle.
     * With imageSize 24 the icon inset is (52-24)/2 = 14, giving a centered 24px square.
     */
    private void computeBounds(int w, int h) {
        // Zero or negative sizes leave both rectangles as they were.
        if (w > 0 && h > 0) {
            int i;
            this.bounds.set(getPaddingLeft(), getPaddingTop(), w - getPaddingRight(), h - getPaddingBottom());
            // Shifting against the shadow offset and insetting by the blur radius keeps the
            // shadow, drawn at +dx,+dy around the circle, inside the view.
            this.bounds.offset(-this.shadowDx, -this.shadowDy);
            this.bounds.inset(this.shadowRadius, this.shadowRadius);
            this.imageBounds.set(this.bounds);
            if (this.imageSize == 0) {
                i = DensityUtil.dp2px(getContext(), 36.0F);
            } else {
                i = this.imageSize;
            }
            // When the icon is larger than the circle the offset is negative, so inset grows the
            // rectangle instead of shrinking it.
            int imageOffset = (this.imageBounds.width() - i) / 2;
            this.imageBounds.inset(imageOffset, imageOffset);
        }
    }

    /**
     * Only one slide runs at a time, because clearAnimation drops any running one first. This is a
     * view animation with fill-after off, so the view returns to its laid-out position at the end;
     * the final visibility is what keeps a hidden button out of sight.
     */
    private void animateTo(int fromY, int toY, final int visibility) {
        if (this.visibilityState != visibility) {
            this.visibilityState = visibility;
            clearAnimation();
            Animation animation = new TranslateAnimation((float) getTranslationX(),
                    (float) getTranslationX(), (float) fromY, (float) toY);
            animation.setDuration(200L);
            animation.setFillAfter(false);
            animation.setInterpolator(this.interpolator);
            animation.setAnimationListener(new SimpleAnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    // Reads the field at end time, so a newer request that changed visibilityState
                    // decides the final visibility.
                    setVisibility(FloatingActionButton.this.visibilityState);
                    setLayerType(FloatingActionButton.this.layerType, null);
                }

                @Override
                public void onAnimationStart(Animation animation) {
                    // The current layer type is saved and type 1 is used only for the slide;
                    // onAnimationEnd restores the saved one.
                    FloatingActionButton.this.layerType = getLayerType();
                    setLayerType(1, null);
                    // The view is made visible for the slide, so a hidden button can be seen
                    // coming in.
                    setVisibility(View.VISIBLE);
                }
            });
            startAnimation(animation);
        }
    }

    private void setRippleColor(int rippleColor) {
        // ColorUtil builds the ripple with 0 as its first color. It reacts only because
        // drawableStateChanged and drawableHotspotChanged pass the view's state and touch point to
        // it.
        this.rippleDrawable = ColorUtil.createPressedDrawable(0, rippleColor);
    }

    @Override
    public void drawableHotspotChanged(float x, float y) {
        if (this.rippleDrawable != null) {
            this.rippleDrawable.setHotspot(x, y);
        }
        super.drawableHotspotChanged(x, y);
    }

    @Override
    protected void drawableStateChanged() {
        if (this.rippleDrawable != null) {
            // Passing on the drawable state lets the ripple and the icon react to presses; without
            // it they keep their first state.
            this.rippleDrawable.setState(getDrawableState());
        }
        if (this.imageDrawable != null) {
            this.imageDrawable.setState(getDrawableState());
        }
        super.drawableStateChanged();
    }

    /**
     * Each call builds a fresh listener; the adapter and delegate are bound to it and the shared
     * threshold is set before it is added.
     */
    public void attachToRecyclerView(RecyclerView recyclerView, RecyclerAdapter adapter, RecyclerView.OnScrollListener delegate) {
        ScrollListener scrollListener = new ScrollListener();
        scrollListener.bindAdapter(adapter);
        scrollListener.setDelegate(delegate);
        scrollListener.setScrollThreshold(this.scrollThreshold);
        // Any earlier listener is removed from the RecyclerView it was attached to before the new
        // one is added.
        if (this.scrollListener != null) {
            (this.attachedRecyclerView != null ? this.attachedRecyclerView : recyclerView).removeOnScrollListener(this.scrollListener);
        }
        this.scrollListener = scrollListener;
        this.attachedRecyclerView = recyclerView;
        recyclerView.addOnScrollListener(scrollListener);
    }

    public void hide() {
        hideAnimated(true);
    }

    /**
     * Both pending runnables are removed first, so only the latest request runs. Animated requests
     * are posted to run later, and animateTo then reads the height and margin at that time.
     * Non-animated requests set the state and visibility at once and cancel a running slide.
     */
    public void hideAnimated(boolean animate) {
        removeCallbacks(this.showAction);
        removeCallbacks(this.hideAction);
        if (animate) {
            post(this.hideAction);
            return;
        }
        this.visibilityState = 4;
        clearAnimation();
        setVisibility(this.visibilityState);
    }

    public void show() {
        showAnimated(true);
    }

    public void showAnimated(boolean animate) {
        removeCallbacks(this.showAction);
        removeCallbacks(this.hideAction);
        if (animate) {
            post(this.showAction);
            return;
        }
        this.visibilityState = 0;
        clearAnimation();
        setVisibility(this.visibilityState);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The pressed color is used only while the button is pressed and the color is non-zero; a
        // pressedColor of 0 keeps the normal color.
        if (!isPressed() || this.pressedColor == 0) {
            this.paint.setColor(this.normalColor);
        } else {
            this.paint.setColor(this.pressedColor);
        }
        // The radius is half the bounds width. The bounds come from computeBounds, so before the
        // first size change they are empty and the radius is 0.
        canvas.drawCircle(this.bounds.centerX(), this.bounds.centerY(), ((float) this.bounds.width()) / 2.0F, this.paint);
        if (this.imageDrawable != null) {
            this.imageDrawable.setBounds(this.imageBounds);
            this.imageDrawable.draw(canvas);
        }
        if (this.rippleDrawable != null) {
            // The ripple is drawn last over the whole circle rectangle, so it also covers the
            // icon.
            this.rippleDrawable.setBounds(this.bounds);
            this.rippleDrawable.draw(canvas);
        }
    }

    /**
     * Worked example: exact specs of 100 and 80 px with shadowRadius 4 give min(100,80) = 80, plus
     * 8 for the shadow on both sides, so 88x88 goes on as an exact size. For the mode equal to
     * Integer.MIN_VALUE, a 56dp default replaces the spec's size.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size;
        int mode = MeasureSpec.getMode(widthMeasureSpec);
        int width = mode == Integer.MIN_VALUE ? DensityUtil.dp2px(getContext(), 56.0F)
                : MeasureSpec.getSize(widthMeasureSpec);
        mode = MeasureSpec.getMode(heightMeasureSpec);
        int height = mode == Integer.MIN_VALUE ? DensityUtil.dp2px(getContext(), 56.0F)
                : MeasureSpec.getSize(heightMeasureSpec);
        size = Math.min(width, height);
        if (this.shadowRadius > 0) {
            size += this.shadowRadius * 2;
        }
        // Both dimensions get the same exact spec, which keeps the view square so computeBounds
        // yields a circle.
        super.onMeasure(MeasureSpec.makeMeasureSpec(size, 1073741824),
                MeasureSpec.makeMeasureSpec(size, 1073741824));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        computeBounds(w, h);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The super result is returned unchanged; the pressed flag is only toggled while the
        // button is enabled and visible.
        boolean result = super.onTouchEvent(event);
        if (isEnabled() && getVisibility() == View.VISIBLE) {
            switch (event.getAction()) {
                // Action 0 marks the button pressed, and actions 1 and 3 clear it; invalidate then
                // redraws with the matching color.
                case 0:
                    setPressed(true);
                    invalidate();
                    break;
                case 1:
                case 3:
                    setPressed(false);
                    invalidate();
                    break;
            }
        }
        return result;
    }

    public void setImageDrawable(Drawable drawable) {
        this.imageDrawable = drawable;
        invalidate();
    }

    /**
     * Loads through DrawableLoader and redraws through setImageDrawable.
     */
    public void setImageResource(int resId) {
        setImageDrawable(DrawableLoader.load(getContext(), resId));
    }

    public void setNormalColor(int normalColor) {
        this.normalColor = normalColor;
        invalidate();
    }

    public void setPressedColor(int pressedColor) {
        this.pressedColor = pressedColor;
    }

    /**
     * The paint's shadow layer has to be set again because it keeps the color it was given.
     */
    public void setShadowColor(int shadowColor) {
        this.shadowColor = shadowColor;
        this.paint.setShadowLayer(this.shadowRadius, (float) this.shadowDx, (float) this.shadowDy, shadowColor);
        invalidate();
    }
}
