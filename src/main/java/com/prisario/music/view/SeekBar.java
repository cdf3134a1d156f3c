/*
 * A horizontal or vertical seek bar drawn as a track and a thumb. The constructor reads
 * orientation, max, progress and track thickness from the layout, finding each attribute by its
 * index in the sorted ATTRS array. onDraw and trackTouch both rebuild trackRect through
 * updateTrackRect, so drawing (fraction to position) and touch (position to fraction) share one
 * geometry. onTouchEvent starts tracking at once, or only after the finger passes the touch slop
 * along the bar. trackTouch then turns each position into a value and reports it through
 * setProgress with fromUser true. startTracking and stopTracking bracket the drag for the listener
 * and the pressed state.
 */
package com.prisario.music.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;

import java.util.Arrays;

import util.ColorUtil;
import util.DensityUtil;

/**
 * The app's seek bar: a track (the progress drawable, whose android.R.id.progress layer is cut to
 * the progress) and a thumb, horizontal or, with android:orientation="vertical", vertical with the
 * progress growing upwards. Reads android:max and android:progress from the layout.
 */
public class SeekBar extends View {

    /**
     * Told about progress changes (fromUser is true for touches) and about the start and end of
     * a drag. Implementers override only what they need.
     */
    public interface SeekBarListener {

        default void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }

        default void onStartTrackingTouch(SeekBar seekBar) {
        }

        default void onStopTrackingTouch(SeekBar seekBar) {
        }
    }

    // obtainStyledAttributes needs the ids in ascending order, so the indices are looked up.
    private static final int[] ATTRS = sorted(android.R.attr.orientation, android.R.attr.max,
            android.R.attr.progress, android.R.attr.maxHeight);

    /**
     * Stays at 100 unless the layout or setMax gives another value; it is never negative.
     */
    private int max = 100;
    private int progress;
    /**
     * Fixed at construction; there is no setter.
     */
    private final boolean vertical;
    /**
     * False by default, so a touch starts a drag only after passing the slop.
     */
    private boolean clickDirectly;
    /**
     * True from startTracking until stopTracking; ACTION_MOVE and ACTION_UP read it.
     */
    private boolean tracking;
    /**
     * Where the current touch went down; ACTION_MOVE measures the slop from here.
     */
    private float downX, downY;
    private final int touchSlop;
    /**
     * The 16dp size used along and across the bar when there is no thumb drawable or it has no
     * intrinsic size.
     */
    private final int thumbSize;
    /**
     * Comes from android:maxHeight, or 4dp when the layout has none; it is also the minimum cross
     * size in onMeasure.
     */
    private final int trackThickness;
    private SeekBarListener listener;
    private Drawable progressDrawable;
    private Drawable thumb;
    private ColorStateList thumbColor;
    /**
     * 0 means no dot is drawn.
     */
    private int thumbOverlayColor;
    /**
     * 0 means no text is drawn.
     */
    private int overlayTextColor;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect trackRect = new Rect();

    public SeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        thumbSize = DensityUtil.dp2px(context, 16);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        int thickness = DensityUtil.dp2px(context, 4);
        boolean isVertical = false;
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);
            // Orientation value 1 is vertical; anything else, or a missing attribute, gives
            // horizontal.
            isVertical = a.getInt(index(android.R.attr.orientation), 0) == 1;
            max = Math.max(0, a.getInt(index(android.R.attr.max), max));
            // Read after max so the clamp uses the layout's max; for example max 50 with progress
            // 80 gives 50.
            progress = Math.min(max, Math.max(0, a.getInt(index(android.R.attr.progress), 0)));
            thickness = a.getDimensionPixelSize(index(android.R.attr.maxHeight), thickness);
            // The TypedArray is recycled after the last read.
            a.recycle();
        }
        vertical = isVertical;
        trackThickness = thickness;
        thumbColor = ColorStateList.valueOf(0xFFFFFFFF);
        progressDrawable = ColorUtil.createProgressDrawable(0x33FFFFFF, 0xFFFFFFFF, thickness / 2f);
        setFocusable(true);
        setClickable(true);
    }

    /**
     * Sorts the given array in place and returns that same array.
     */
    private static int[] sorted(int... ids) {
        Arrays.sort(ids);
        return ids;
    }

    /**
     * Because ATTRS is sorted, the binary search returns the attribute's index in the TypedArray
     * that obtainStyledAttributes built from it.
     */
    private static int index(int attr) {
        return Arrays.binarySearch(ATTRS, attr);
    }

    public void setOnSeekBarChangeListener(SeekBarListener listener) {
        this.listener = listener;
    }

    /**
     * True: a touch moves the thumb to the finger at once. False: the thumb follows only once the
     * finger drags along the bar (or on release of a tap), so a bar inside a scrolling list does
     * not jump when the list is scrolled across it.
     */
    public void setClickDirectly(boolean clickDirectly) {
        this.clickDirectly = clickDirectly;
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        // A negative max becomes 0. Progress above the new max is pulled down through setProgress,
        // so the listener hears that change with fromUser false.
        this.max = Math.max(0, max);
        if (progress > this.max) {
            setProgress(this.max);
        }
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        setProgress(progress, false);
    }

    /**
     * Every set is reported to the listener with the given fromUser, so labels that listeners
     * fill in onProgressChanged show from the first set.
     */
    public void setProgress(int progress, boolean fromUser) {
        // No check for an unchanged value, so the listener is called on every set, even a repeated
        // one.
        this.progress = Math.min(max, Math.max(0, progress));
        invalidate();
        if (listener != null) {
            listener.onProgressChanged(this, this.progress, fromUser);
        }
    }

    public void setProgressDrawable(Drawable drawable) {
        progressDrawable = drawable;
        if (drawable != null) {
            // The callback lets the drawable's own invalidations reach this view, and
            // verifyDrawable accepts them; setState gives the drawable the view's current state at
            // once.
            drawable.setCallback(this);
            drawable.setState(getDrawableState());
        }
        invalidate();
    }

    public void setThumb(Drawable drawable) {
        thumb = drawable;
        if (drawable != null) {
            drawable.setCallback(this);
            drawable.setState(getDrawableState());
        }
        invalidate();
    }

    public void setThumbColor(int color) {
        setThumbColor(ColorStateList.valueOf(color));
    }

    /**
     * Colours the plain round thumb; a thumb drawable set with setThumb keeps its own colours.
     */
    public void setThumbColor(ColorStateList color) {
        thumbColor = color;
        invalidate();
    }

    /**
     * A dot of this colour in the middle of the thumb (0: none), e.g. the picked colour.
     */
    public void setThumbOverlayColor(int color) {
        thumbOverlayColor = color;
        invalidate();
    }

    /**
     * Draws the progress value on the thumb in this colour (0: no text).
     */
    public void setOverlayTextColor(int color) {
        overlayTextColor = color;
        invalidate();
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        // Only the current progress drawable and thumb are treated as this view's drawables.
        return who == progressDrawable || who == thumb || super.verifyDrawable(who);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        int[] state = getDrawableState();
        // Only stateful drawables get the new state. The default round thumb takes the state when
        // it is built in drawThumb.
        if (progressDrawable != null && progressDrawable.isStateful()) {
            progressDrawable.setState(state);
        }
        if (thumb != null && thumb.isStateful()) {
            thumb.setState(state);
        }
        invalidate();
    }

    /**
     * The thumb's size along the bar. An intrinsic size of 0 or less falls back to 16dp.
     */
    private int getThumbExtent() {
        if (thumb != null) {
            int size = vertical ? thumb.getIntrinsicHeight() : thumb.getIntrinsicWidth();
            if (size > 0) {
                return size;
            }
        }
        return thumbSize;
    }

    /**
     * The thumb's size across the bar, with the same fallback as getThumbExtent.
     */
    private int getThumbCross() {
        if (thumb != null) {
            int size = vertical ? thumb.getIntrinsicWidth() : thumb.getIntrinsicHeight();
            if (size > 0) {
                return size;
            }
        }
        return thumbSize;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Across the bar the view needs the larger of the thumb and the track. Along the bar only
        // the suggested minimum is asked for, so the length comes from the layout.
        int cross = Math.max(getThumbCross(), trackThickness);
        if (vertical) {
            int width = resolveSize(cross + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
            int height = resolveSize(getSuggestedMinimumHeight() + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
            setMeasuredDimension(width, height);
        } else {
            int width = resolveSize(getSuggestedMinimumWidth() + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
            int height = resolveSize(cross + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
            setMeasuredDimension(width, height);
        }
    }

    /**
     * The track runs between the thumb centres at 0 and at max, so the thumb never leaves the
     * view.
     */
    private void updateTrackRect() {
        // For example, width 200 with no padding and a 16px thumb gives a track from 8 to 192.
        int half = getThumbExtent() / 2;
        if (vertical) {
            int centerX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2;
            // The far edge adds (thickness + 1) / 2, so an odd thickness keeps its full size: 5
            // gives -2 and +3.
            trackRect.set(centerX - trackThickness / 2, getPaddingTop() + half,
                    centerX + (trackThickness + 1) / 2, getHeight() - getPaddingBottom() - half);
        } else {
            int centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2;
            trackRect.set(getPaddingLeft() + half, centerY - trackThickness / 2,
                    getWidth() - getPaddingRight() - half, centerY + (trackThickness + 1) / 2);
        }
    }

    private float getFraction() {
        // With max 0 the fraction is 0, so the thumb sits at the start and nothing is divided by
        // zero.
        return max > 0 ? (float) progress / max : 0f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        updateTrackRect();
        float fraction = getFraction();
        if (progressDrawable != null) {
            progressDrawable.setBounds(trackRect);
            // Drawable levels run from 0 to 10000; progress 25 of 100 gives level 2500.
            int level = Math.round(fraction * 10000);
            Drawable progressLayer = null;
            if (progressDrawable instanceof LayerDrawable) {
                progressLayer = ((LayerDrawable) progressDrawable).findDrawableByLayerId(android.R.id.progress);
            }
            // Only the android.R.id.progress layer is cut to the level, so the other layers stay
            // full length. A drawable without that layer gets the level as a whole.
            if (progressLayer != null) {
                progressLayer.setLevel(level);
            } else {
                progressDrawable.setLevel(level);
            }
            progressDrawable.draw(canvas);
        }
        float cx;
        float cy;
        if (vertical) {
            cx = trackRect.exactCenterX();
            // Vertical progress grows upwards, so fraction 0 is the bottom of the track.
            cy = trackRect.bottom - fraction * trackRect.height();
        } else {
            cx = trackRect.left + fraction * trackRect.width();
            cy = trackRect.exactCenterY();
        }
        drawThumb(canvas, cx, cy);
    }

    private void drawThumb(Canvas canvas, float cx, float cy) {
        int halfExtent = getThumbExtent() / 2;
        int halfCross = getThumbCross() / 2;
        int halfWidth = vertical ? halfCross : halfExtent;
        int halfHeight = vertical ? halfExtent : halfCross;
        Drawable drawable = thumb;
        // With no thumb drawable, an oval in thumbColor is built for each draw and given the
        // current state, so the ColorStateList picks the colour for that state.
        if (drawable == null) {
            GradientDrawable round = new GradientDrawable();
            round.setShape(GradientDrawable.OVAL);
            round.setColor(thumbColor);
            round.setState(getDrawableState());
            drawable = round;
        }
        // The bounds are centred on the thumb position, which is cut to whole pixels.
        drawable.setBounds((int) cx - halfWidth, (int) cy - halfHeight, (int) cx + halfWidth, (int) cy + halfHeight);
        drawable.draw(canvas);
        if (thumbOverlayColor != 0) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(thumbOverlayColor);
            // The dot takes 60% of the thumb's smaller half size.
            canvas.drawCircle(cx, cy, Math.min(halfWidth, halfHeight) * 0.6f, paint);
        }
        if (overlayTextColor != 0) {
            paint.setColor(overlayTextColor);
            paint.setTextAlign(Paint.Align.CENTER);
            // The text size is 90% of the thumb's smaller half size.
            paint.setTextSize(Math.min(halfWidth, halfHeight) * 0.9f);
            canvas.drawText(String.valueOf(progress), cx, DensityUtil.textCenterY(paint, cy), paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            // While disabled, no touch is consumed.
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                // With clickDirectly the thumb jumps to the finger on the down event; otherwise
                // ACTION_MOVE or ACTION_UP decides.
                if (clickDirectly) {
                    startTracking();
                    trackTouch(event);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (tracking) {
                    trackTouch(event);
                } else {
                    // Only movement along the bar counts, so dragging across a horizontal bar in a
                    // vertical list never starts tracking.
                    float moved = vertical ? Math.abs(event.getY() - downY) : Math.abs(event.getX() - downX);
                    if (moved > touchSlop) {
                        startTracking();
                        trackTouch(event);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // A tap without a drag still moves the thumb to where it was released.
                if (!tracking) {
                    startTracking();
                }
                // The release position is always applied before tracking stops.
                trackTouch(event);
                stopTracking();
                // performClick runs any click listener and the accessibility click handling for
                // the touch.
                performClick();
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled drag keeps the last value it reached.
                if (tracking) {
                    stopTracking();
                }
                break;
            default:
                break;
        }
        // Every event is consumed while enabled, so the view gets the rest of the gesture after
        // ACTION_DOWN.
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /**
     * The listener is told after the pressed state and the parent's intercept block are set.
     */
    private void startTracking() {
        tracking = true;
        setPressed(true);
        ViewParent parent = getParent();
        if (parent != null) {
            // A drag along the bar must not become a scroll of the list or pager around it.
            parent.requestDisallowInterceptTouchEvent(true);
        }
        if (listener != null) {
            listener.onStartTrackingTouch(this);
        }
    }

    /**
     * The listener is told before the pressed state is cleared.
     */
    private void stopTracking() {
        tracking = false;
        if (listener != null) {
            listener.onStopTrackingTouch(this);
        }
        setPressed(false);
    }

    private void trackTouch(MotionEvent event) {
        // The rect is rebuilt here so a touch before the next draw still uses the current size and
        // padding.
        updateTrackRect();
        float fraction;
        if (vertical) {
            int length = trackRect.height();
            // For example, a track from 8 to 192 (height 184) with y = 100 gives (192 - 100) / 184
            // = 0.5, which is 50 when max is 100.
            fraction = length > 0 ? (trackRect.bottom - event.getY()) / length : 0f;
        } else {
            int length = trackRect.width();
            fraction = length > 0 ? (event.getX() - trackRect.left) / length : 0f;
        }
        // A finger beyond either end pins the value to 0 or max.
        fraction = Math.min(1f, Math.max(0f, fraction));
        int value = Math.round(fraction * max);
        // During a drag only real changes are reported, so a still finger does not seek again.
        if (value != progress) {
            setProgress(value, true);
        }
    }
}
