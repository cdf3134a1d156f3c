/*
 * Draws lyric lines that scroll with the playback. setLyric and the style setters mark the layouts
 * stale, and the next onDraw rebuilds one StaticLayout per line for the current width. That
 * rebuild also writes each line's vertical span back into its LyricLine. Each draw then picks a
 * target scroll and eases scrollY towards it. Timed lyrics follow the current line; untimed ones
 * follow the share of the track played, or the drag position. setCurrentTime and setTimeOffset
 * drive the timed and auto-scrolled cases, while onTouchEvent moves dragScroll only for untimed
 * lyrics without auto scroll that are taller than the view.
 */
package com.prisario.music.model.lrc.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.prisario.music.entity.Music;

import java.util.ArrayList;
import java.util.List;

import app.lyric.LyricLine;
import app.lyric.LyricText;
import util.DensityUtil;

/**
 * Shows a track's lyric. Timed lyrics keep the current line in the middle, drawn in the current
 * colour; untimed lyrics scroll with the playback when auto scroll is on and by dragging
 * otherwise. Without lyric lines the track title is shown.
 */
public class LyricView extends View {

    public interface OnLyricTextChangeListener {
        void onLyricTextChanged(LyricText lyricText);
    }

    private final TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final List<StaticLayout> layouts = new ArrayList<>();
    private final int touchSlop;
    private OnLyricTextChangeListener textChangeListener;
    private Music music;
    private LyricText lyricText;
    private int normalColor = 0x99FFFFFF;
    private int currentColor = 0xFFFFDB65;
    private int lineSpacing;
    /**
     * 1 is centred, matching setTextAlign.
     */
    private int textAlign = 1;
    private int timeOffset;
    private int currentTime;
    private boolean autoScroll;
    // The width the layouts were built for; -1 makes the next draw build them again.
    private int layoutWidth = -1;
    /**
     * The sum of all line heights and the gaps between them, with no gap after the last line.
     */
    private int contentHeight;
    /**
     * The scroll used for the last draw, moved towards the target a step at a time.
     */
    private float scrollY;
    /**
     * The scroll set by dragging, kept within 0 and getMaxScroll.
     */
    private float dragScroll;
    private float downY;
    private float lastY;
    private boolean dragging;

    public LyricView(Context context) {
        this(context, null);
    }

    public LyricView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        lineSpacing = DensityUtil.dp2px(context, 16);
        paint.setTextSize(DensityUtil.sp2px(context, 16));
    }

    /**
     * null while the lyric of music loads.
     */
    public void setLyric(Music music, LyricText lyricText) {
        this.music = music;
        this.lyricText = lyricText;
        // A new lyric starts at the top, not at the old lyric's scroll.
        scrollY = 0;
        dragScroll = 0;
        invalidateLayouts();
        if (textChangeListener != null) {
            // The listener is told even when lyricText is null.
            textChangeListener.onLyricTextChanged(lyricText);
        }
    }

    public boolean hasLyricContent() {
        // Only state 0 counts as timed (isTimed), so a state-5 lyric is laid out but scrolls as
        // untimed.
        return lyricText != null && (lyricText.getState() == 0 || lyricText.getState() == 5) && lyricText.getLineCount() > 0;
    }

    public void setOnLyricTextChangeListener(OnLyricTextChangeListener listener) {
        this.textChangeListener = listener;
    }

    public void setCurrentTime(int time) {
        currentTime = time;
        invalidate();
    }

    /**
     * Milliseconds added to the play position: a positive offset shows each line earlier.
     */
    public void setTimeOffset(int offset) {
        timeOffset = offset;
        invalidate();
    }

    public void setAutoScroll(boolean autoScroll) {
        this.autoScroll = autoScroll;
        invalidate();
    }

    public void setCurrentTextColor(int color) {
        currentColor = color;
        invalidate();
    }

    public void setNormalTextColor(int color) {
        normalColor = color;
        invalidate();
    }

    /**
     * In sp.
     */
    public void setTextSize(int size) {
        // A new size changes the line heights, so the layouts must be rebuilt.
        paint.setTextSize(DensityUtil.sp2px(getContext(), size));
        invalidateLayouts();
    }

    /**
     * The gap between two lines, in pixels.
     */
    public void setTextSpacing(int spacing) {
        lineSpacing = spacing;
        invalidateLayouts();
    }

    /**
     * 0 left, 1 centre, 2 right.
     */
    public void setTextAlign(int align) {
        textAlign = align;
        invalidateLayouts();
    }

    /**
     * 0 normal, 1 bold, 2 italic.
     */
    public void setTextTypeface(int style) {
        // Any other style value falls back to normal.
        paint.setTypeface(Typeface.defaultFromStyle(style == 1 ? Typeface.BOLD : style == 2 ? Typeface.ITALIC : Typeface.NORMAL));
        invalidateLayouts();
    }

    private void invalidateLayouts() {
        // -1 never equals a positive width, so the next onDraw rebuilds the layouts.
        layoutWidth = -1;
        invalidate();
    }

    private boolean isTimed() {
        return lyricText != null && lyricText.getState() == 0;
    }

    private void buildLayouts(int width) {
        layouts.clear();
        layoutWidth = width;
        contentHeight = 0;
        // With no content, layouts stay empty and onDraw shows the title instead.
        if (!hasLyricContent()) {
            return;
        }
        // Any value other than 0 or 2 centres the text.
        Layout.Alignment alignment = textAlign == 0 ? Layout.Alignment.ALIGN_NORMAL
                : textAlign == 2 ? Layout.Alignment.ALIGN_OPPOSITE : Layout.Alignment.ALIGN_CENTER;
        int y = 0;
        for (int i = 0; i < lyricText.getLineCount(); i++) {
            LyricLine line = lyricText.getLine(i);
            StaticLayout layout = new StaticLayout(line.getText().trim(), paint, width, alignment, 1f, 0f, false);
            // A line keeps its span: left is its top edge and top its bottom edge (see LyricText.findLineAt).
            line.setLeft(y);
            y += layout.getHeight();
            line.setTop(y);
            y += lineSpacing;
            layouts.add(layout);
        }
        contentHeight = y - lineSpacing;
    }

    private int getCurrentIndex() {
        // The offset shifts the lookup. For example, time 10000 with offset 500 looks up 10500. A
        // negative index highlights no line, and the scroll target becomes 0.
        return isTimed() ? lyricText.getIndexAt(currentTime + timeOffset) : -1;
    }

    private int getMaxScroll() {
        // For example, content 1000 px high in a 600 px space gives 400. Content shorter than the
        // space gives 0.
        return Math.max(0, contentHeight - (getHeight() - getPaddingTop() - getPaddingBottom()));
    }

    private float getTargetScroll(int index) {
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (isTimed()) {
            // Subtracting half the height puts the current line's centre at the middle of the
            // view.
            return index < 0 ? 0 : lyricText.getLine(index).getCenter() - height / 2f;
        }
        int duration = music == null ? 0 : music.getDuration();
        if (autoScroll && duration > 0) {
            // The played share is clamped to 0..1. For example, a max scroll of 400 at 30000 of
            // 120000 ms gives 100.
            return getMaxScroll() * Math.min(1f, Math.max(0, currentTime + timeOffset) / (float) duration);
        }
        return dragScroll;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        if (width <= 0) {
            return;
        }
        // Rebuilds when the width changes or after invalidateLayouts set layoutWidth to -1.
        if (width != layoutWidth) {
            buildLayouts(width);
        }
        paint.setColor(normalColor);
        if (layouts.isEmpty()) {
            String title = music == null ? "" : music.getTitle();
            CharSequence text = TextUtils.ellipsize(title == null ? "" : title, paint, width, TextUtils.TruncateAt.END);
            // Right alignment respects the right padding, while centring uses the whole view
            // width.
            float x = textAlign == 0 ? getPaddingLeft() : textAlign == 2 ? getWidth() - getPaddingRight() - paint.measureText(text, 0, text.length())
                    : (getWidth() - paint.measureText(text, 0, text.length())) / 2f;
            canvas.drawText(text, 0, text.length(), x, DensityUtil.textCenterY(paint, getHeight() / 2f), paint);
            return;
        }
        int index = getCurrentIndex();
        float target = getTargetScroll(index);
        // Eases towards the target, a fifth of the way per frame.
        if (dragging || Math.abs(target - scrollY) < 1) {
            // During a drag, or once within 1 px, the scroll snaps to the target and the animation
            // stops.
            scrollY = target;
        } else {
            // For example, from 0 towards 100 the steps go 20, 36, 48.8, and on until within 1 px.
            scrollY += (target - scrollY) / 5f;
            postInvalidateOnAnimation();
        }
        int height = getHeight();
        canvas.save();
        // Shifts the canvas up by the scroll, so content at y = scrollY appears at the top
        // padding.
        canvas.translate(getPaddingLeft(), getPaddingTop() - scrollY);
        for (int i = 0; i < layouts.size(); i++) {
            LyricLine line = lyricText.getLine(i);
            // Skips lines lying wholly above or below the visible range, using each line's stored
            // top and bottom edges.
            if (line.getTop() < scrollY || line.getLeft() > scrollY + height) {
                continue;
            }
            // The layouts were built with this same paint, so the colour set here is the one they
            // draw with.
            paint.setColor(i == index ? currentColor : normalColor);
            canvas.save();
            canvas.translate(0, line.getLeft());
            layouts.get(i).draw(canvas);
            canvas.restore();
        }
        canvas.restore();
    }

    /**
     * Untimed lyrics without auto scroll follow a vertical drag; a tap still clicks.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // In every other case the default View handling applies, including clicks.
        if (isTimed() || autoScroll || !hasLyricContent() || getMaxScroll() == 0) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = event.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(event.getY() - downY) > touchSlop) {
                    dragging = true;
                    // Keeps the parent from taking over the vertical drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (dragging) {
                    // Moving the finger up raises the scroll, clamped to 0..getMaxScroll.
                    dragScroll = Math.max(0, Math.min(getMaxScroll(), dragScroll + lastY - event.getY()));
                    invalidate();
                }
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                if (!dragging) {
                    // A touch that never passed the slop still clicks.
                    performClick();
                }
                dragging = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
        }
        return true;
    }
}
