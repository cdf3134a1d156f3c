/*
 * Draws a column of letters on a rounded background and maps touches on it back to letter
 * positions. All letters share one cell height, capped at a maximum, and the block is centred
 * vertically inside the padding. getCellHeight and getLettersTop supply that geometry to both
 * drawing and hit testing, so the two always agree. A touch becomes an index through getIndexAt,
 * which updates the highlight and then notifies the listener.
 */
package com.prisario.music.view.index;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import util.DensityUtil;

/**
 * The letter bar at the side of a list: the letters of the list's sections from top to bottom.
 * Touching or dragging over a letter selects it and tells the listener, which scrolls the list.
 */
public class RecyclerIndexBar extends View {

    public interface OnLetterSelectedListener {
        void onLetterSelected(int index);
    }

    /**
     * The bar keeps its own copy of the letters, refilled by setLetters, so later changes to the
     * caller's list do not reach it.
     */
    private final List<String> letters = new ArrayList<>();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF backgroundRect = new RectF();
    private final float maxCellHeight;
    private int textColor = 0xFF888888;
    private int selectedColor = 0xFFFFFFFF;
    /**
     * -1 means no letter is highlighted; setLetters resets to it because the old index may not fit
     * the new letters.
     */
    private int selectedIndex = -1;
    private OnLetterSelectedListener listener;

    public RecyclerIndexBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        maxCellHeight = DensityUtil.dp2px(context, 20);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(DensityUtil.sp2px(context, 11));
        backgroundPaint.setColor(0x0D000000);
    }

    public void setColors(int backgroundColor, int textColor, int selectedColor) {
        backgroundPaint.setColor(backgroundColor);
        this.textColor = textColor;
        this.selectedColor = selectedColor;
        invalidate();
    }

    public void setOnLetterSelectedListener(OnLetterSelectedListener listener) {
        this.listener = listener;
    }

    public void setLetters(List<String> letters) {
        this.letters.clear();
        this.letters.addAll(letters);
        selectedIndex = -1;
        invalidate();
    }

    /**
     * Highlights the letter of the section at the top of the list.
     */
    public void setSelectedIndex(int index) {
        if (selectedIndex != index) {
            selectedIndex = index;
            invalidate();
        }
    }

    /**
     * Each letter gets the same height: the inner height split evenly, but never more than
     * maxCellHeight. With a 1000 px inner height and a 60 px cap, 26 letters get about 38.5 px
     * each and 10 letters get 60 px. No letters gives 0.
     */
    private float getCellHeight() {
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        return letters.isEmpty() ? 0 : Math.min(maxCellHeight, (float) height / letters.size());
    }

    /**
     * Centres the letter block in the inner height. Ten letters of 60 px in 1000 px make a block
     * 600 px tall that starts 200 px below the top padding.
     */
    private float getLettersTop() {
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        return getPaddingTop() + (height - getCellHeight() * letters.size()) / 2;
    }

    /**
     * The letter under y, clamped to the first and last letters.
     */
    int getIndexAt(float y) {
        float cell = getCellHeight();
        // The cell height is zero when there are no letters or no height, so nothing can be hit.
        if (cell <= 0) {
            return -1;
        }
        // With the block starting at 200 and 60 px cells, y = 350 gives 2.5, truncated to 2. y =
        // 100 gives -1.67, truncated to -1 and then clamped to 0.
        int index = (int) ((y - getLettersTop()) / cell);
        return Math.max(0, Math.min(letters.size() - 1, index));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (letters.isEmpty()) {
            return;
        }
        float cell = getCellHeight();
        float top = getLettersTop();
        // A corner radius of half the width turns the ends of the background into semicircles.
        float radius = getWidth() / 2f;
        backgroundRect.set(0, top, getWidth(), top + cell * letters.size());
        canvas.drawRoundRect(backgroundRect, radius, radius, backgroundPaint);
        float x = getWidth() / 2f;
        for (int i = 0; i < letters.size(); i++) {
            textPaint.setColor(i == selectedIndex ? selectedColor : textColor);
            // Each letter is placed at the vertical middle of its own cell through textCenterY.
            canvas.drawText(letters.get(i), x, DensityUtil.textCenterY(textPaint, top + cell * i + cell / 2), textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (letters.isEmpty()) {
            // With no letters the bar consumes no touches.
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The list must not scroll under a finger that is picking letters.
                getParent().requestDisallowInterceptTouchEvent(true);
                setPressed(true);
                // A down always reports the letter, even the one already selected, so tapping it
                // reports it again.
                selectAt(event.getY(), true);
                return true;
            case MotionEvent.ACTION_MOVE:
                // A move reports only when the finger crosses into a different letter.
                selectAt(event.getY(), false);
                return true;
            // Returning true for each action after the down keeps the rest of the gesture coming
            // to this view.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setPressed(false);
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /**
     * always forces a report for the same letter, and a -1 from getIndexAt is ignored. The
     * highlight is updated before the listener is called.
     */
    private void selectAt(float y, boolean always) {
        int index = getIndexAt(y);
        if (index >= 0 && (always || index != selectedIndex)) {
            setSelectedIndex(index);
            if (listener != null) {
                listener.onLetterSelected(index);
            }
        }
    }
}
