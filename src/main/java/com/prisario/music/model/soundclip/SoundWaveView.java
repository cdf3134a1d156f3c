/*
 * Clip bounds, play position and waveform all map between milliseconds and pixels through the
 * data's step duration and the scroll offset (timeToX and xToTime). setSoundFile or setEditorState
 * loads the audio into SoundWaveData and lays it out for the current size. setClipLeft and
 * setClipRight keep 0 ≤ clipLeft ≤ clipRight ≤ duration, and handle drags also keep MIN_RANGE_TIME
 * between them. onTouchEvent decides on ACTION_DOWN whether the gesture moves a handle or scrolls,
 * and reports handle moves and taps through OnClipChangedListener.
 */
package com.prisario.music.model.soundclip;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.List;

import soundedit.SoundFile;

/**
 * The clip editor's waveform: the track's frame gains (SoundWaveData) with the chosen span between
 * two handles. A handle follows a drag; a tap elsewhere plays from there; a drag elsewhere scrolls.
 * One pixel column is one waveform point; zoom changes how many frames a point stands for.
 */
public class SoundWaveView extends View {
    /**
     * Smallest span in ms that a handle drag leaves between the two handles.
     */
    private static final int MIN_RANGE_TIME = 100;

    public interface OnClipChangedListener {
        void onPlayPosition(int position);

        void onLeftClipChanged(int startMs);

        void onRightClipChanged(int endMs);
    }

    private final Paint wavePaint = new Paint();
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint overlayPaint = new Paint();
    private final Paint selectPaint = new Paint();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * 12 dp in pixels: a move farther than this from the down point counts as a drag, and a touch
     * within twice this of a handle grabs it.
     */
    private final float touchSlop;
    private SoundWaveData data = new SoundWaveData(null);
    private SoundFile soundFile;
    private OnClipChangedListener listener;
    /**
     * Clip bounds in milliseconds from the start of the track.
     */
    private int clipLeft;
    private int clipRight;
    private int progress;
    private boolean seek;
    /**
     * Horizontal scroll in pixels, that is, in waveform points; subtracted from every x, and kept
     * within 0..pointCount - width while scrolling.
     */
    private float offset;
    /**
     * 0 means no handle (scroll or tap), 1 the left handle, 2 the right handle; chosen on
     * ACTION_DOWN.
     */
    private int dragging;
    private float downX;
    private float lastX;
    /**
     * Becomes true once the finger goes farther than touchSlop from downX and stays true for the
     * gesture, so the lift is then not a tap.
     */
    private boolean moved;

    public SoundWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        touchSlop = 12 * density;
        wavePaint.setColor(Color.WHITE);
        linePaint.setStrokeWidth(2 * density);
        linePaint.setColor(Color.WHITE);
        overlayPaint.setColor(0x1A000000);
        selectPaint.setColor(Color.TRANSPARENT);
        textPaint.setColor(0xB3FFFFFF);
        textPaint.setTextSize(10 * density);
    }

    public void setSoundFile(SoundFile soundFile) {
        this.soundFile = soundFile;
        data.setAudio(soundFile);
        // Before the first layout the width is 0 and nothing is laid out; onSizeChanged does it
        // once the size is known.
        layoutData();
        clipLeft = 0;
        // The whole file is selected: clipRight becomes the duration, or 0 with a null file.
        clipRight = getDuration();
        offset = 0;
        invalidate();
        // The editor's start, end and length fields show the whole file from the start.
        if (listener != null) listener.onRightClipChanged(clipRight);
        // The right bound goes out first, so a listener already has the new end when the start
        // arrives.
        if (listener != null) listener.onLeftClipChanged(clipLeft);
    }

    public SoundFile getSoundFile() {
        return soundFile;
    }

    /**
     * Takes over the state of the view this one replaces (after a rotation).
     */
    public void setEditorState(SoundWaveView old) {
        soundFile = old.soundFile;
        // A listener already set on this view keeps priority over the old view's.
        listener = listener != null ? listener : old.listener;
        data.setAudio(soundFile);
        // The zoom level is copied before layoutData so the data is laid out at the old view's
        // level.
        data.setLevel(old.data.getZoomLevel());
        layoutData();
        clipLeft = old.clipLeft;
        clipRight = old.clipRight;
        progress = old.progress;
        seek = old.seek;
        invalidate();
    }

    public void setOnClipChangedListener(OnClipChangedListener listener) {
        this.listener = listener;
    }

    public int getDuration() {
        return soundFile == null ? 0 : soundFile.getDuration();
    }

    public int getMinRangeTime() {
        return MIN_RANGE_TIME;
    }

    public int getClipLeftMilliseconds() {
        return clipLeft;
    }

    public int getClipRightMilliseconds() {
        return clipRight;
    }

    public int getClipDuration() {
        return clipRight - clipLeft;
    }

    public int getStartFrame() {
        return soundFile == null ? 0 : soundFile.millisToFrame(clipLeft);
    }

    public int getEndFrame() {
        return soundFile == null ? 0 : soundFile.millisToFrame(clipRight);
    }

    /**
     * notify: also tell the listener, as a drag does.
     */
    public void setClipLeft(int millis, boolean notify) {
        // Clamped to 0..clipRight; a negative value gives 0, and one past the right handle lands
        // on it. The minimum gap is kept only by the drag.
        clipLeft = Math.max(0, Math.min(millis, clipRight));
        invalidate();
        if (notify && listener != null) {
            listener.onLeftClipChanged(clipLeft);
        }
    }

    public void setClipRight(int millis) {
        // Clamped to clipLeft..duration; the listener is not told here, so callers report the
        // change themselves, as the drag does.
        clipRight = Math.max(clipLeft, Math.min(millis, getDuration()));
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    /**
     * Whether the play position is shown.
     */
    public void setSeek(boolean seek) {
        this.seek = seek;
        invalidate();
    }

    public void setBaseLineColor(int color) {
        wavePaint.setColor(color);
        linePaint.setColor(color);
        invalidate();
    }

    public void setOverlayColor(int color) {
        overlayPaint.setColor(color);
        invalidate();
    }

    public void setOverlaySelectColor(int color) {
        selectPaint.setColor(color);
        invalidate();
    }

    /**
     * The data's zoom level rises with the frames that one pixel stands for, so its zoomOut shows more detail.
     */
    public boolean canZoomIn() {
        return soundFile != null && data.canZoomOut();
    }

    public boolean canZoomOut() {
        return soundFile != null && data.canZoomIn();
    }

    public void zoomIn() {
        data.zoomOut();
        // Point positions change with the level, so the scroll goes back to the start.
        offset = 0;
        invalidate();
    }

    public void zoomOut() {
        data.zoomIn();
        offset = 0;
        invalidate();
    }

    private void layoutData() {
        // Before the first layout the width is 0; the third argument is 1.5 times the label text
        // size.
        if (getWidth() > 0) {
            data.setLayout(getWidth(), getHeight(), textPaint.getTextSize() * 1.5f, 0, 0);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        layoutData();
    }

    private float timeToX(int millis) {
        // The ms value divided by ms per point gives a point index, from which the scroll is
        // subtracted; with a 50 ms step and offset 100, 10000 ms maps to 200 - 100 = 100 px.
        return millis / data.getStepDurationMs() - offset;
    }

    private int xToTime(float x) {
        // Inverse of timeToX, clamped to 0..duration; with a 50 ms step and offset 100, x = 100
        // gives (100 + 100) * 50 = 10000 ms.
        return Math.max(0, Math.min(getDuration(), (int) ((x + offset) * data.getStepDurationMs())));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (soundFile == null) {
            return;
        }
        // Only the visible points are fetched: from the first scrolled-to point up to one past the
        // width, so the last column is filled.
        int start = (int) offset;
        canvas.save();
        // The wave and labels are drawn in content coordinates, so the canvas is shifted by the
        // scroll. The handles drawn after restore use timeToX, which already subtracts the offset.
        canvas.translate(-offset, 0);
        canvas.drawLines(data.getPoints(start, start + getWidth() + 1), wavePaint);
        for (Object item : (List) data.getTimePoints()) {
            SoundWaveData.TimePoint point = (SoundWaveData.TimePoint) item;
            // Each label's baseline sits one text size below the top of the view.
            canvas.drawText(point.label, point.position, textPaint.getTextSize(), textPaint);
        }
        canvas.restore();
        float left = timeToX(clipLeft);
        float right = timeToX(clipRight);
        // Outside the clip gets the overlay colour; inside it gets the select colour, which is
        // transparent by default.
        canvas.drawRect(0, 0, left, getHeight(), overlayPaint);
        canvas.drawRect(right, 0, getWidth(), getHeight(), overlayPaint);
        canvas.drawRect(left, 0, right, getHeight(), selectPaint);
        canvas.drawLine(left, 0, left, getHeight(), linePaint);
        canvas.drawLine(right, 0, right, getHeight(), linePaint);
        if (seek) {
            float x = timeToX(progress);
            // The play line reuses the label paint, so it takes the label colour and the paint's
            // default hairline stroke.
            canvas.drawLine(x, 0, x, getHeight(), textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false declines the gesture on ACTION_DOWN, so none of its later events arrive.
        if (!isEnabled() || soundFile == null) {
            return false;
        }
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = x;
                moved = false;
                float toLeft = Math.abs(x - timeToX(clipLeft));
                float toRight = Math.abs(x - timeToX(clipRight));
                // Grabs the nearer handle if it lies within 2 × touchSlop, and the left handle
                // wins a tie. At density 2 the slop is 24 px: a touch 40 px from the left handle
                // and 90 px from the right picks 1, and a touch 60 px from both picks 0.
                dragging = Math.min(toLeft, toRight) > touchSlop * 2 ? 0 : toLeft <= toRight ? 1 : 2;
                // Keeps a scrolling parent from taking over the gesture while a handle or the wave
                // is dragged.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                moved |= Math.abs(x - downX) > touchSlop;
                if (dragging == 1) {
                    // Leaves at least MIN_RANGE_TIME before the right handle; setClipLeft then
                    // clamps the value to 0..clipRight and notifies the listener.
                    setClipLeft(Math.min(xToTime(x), clipRight - MIN_RANGE_TIME), true);
                } else if (dragging == 2) {
                    // Keeps MIN_RANGE_TIME after the left handle, but setClipRight still caps the
                    // value at the duration, so near the end the gap can be smaller.
                    setClipRight(Math.max(xToTime(x), clipLeft + MIN_RANGE_TIME));
                    if (listener != null) {
                        listener.onRightClipChanged(clipRight);
                    }
                } else if (moved) {
                    // The furthest scroll puts the last point at the right edge; it is 0 when the
                    // wave is no wider than the view.
                    float max = Math.max(0, data.getPointCount() - getWidth());
                    // Moving the finger left (x falling) raises the offset, so the wave follows
                    // the finger.
                    offset = Math.max(0, Math.min(max, offset + lastX - x));
                    invalidate();
                }
                lastX = x;
                return true;
            case MotionEvent.ACTION_UP:
                if (!moved && listener != null) {
                    // A lift that never moved past touchSlop is a tap, even on a handle, and asks
                    // to play from the touched time.
                    listener.onPlayPosition(xToTime(x));
                }
                dragging = 0;
                return true;
            default:
                return true;
        }
    }
}
