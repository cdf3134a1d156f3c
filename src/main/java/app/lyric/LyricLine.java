/*
 * Holds one lyric entry: its start time in milliseconds, its text and an emptiness flag. It also
 * holds a lazily built LyricLayout that measures and draws the entry. updateLayout builds the
 * layout once per cache key and stores its width and height, and draw hands off to it. setText
 * clears the key, so the next updateLayout rebuilds. Positions (top, left, index) are set from
 * outside and only read back here.
 */
package app.lyric;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.TextUtils;

import util.DensityUtil;

import widget.LyricLayout;

public class LyricLine {

    private int layoutHeight;
    private int layoutWidth;
    private int top;
    private int lineHeight;
    private int index;
    private LyricLayout layout;
    private String text;
    private long beginTime;
    private int left;
    private boolean empty;
    private boolean selected;
    private String textKey;

    private LyricLine() {
    }

    /**
     * Creates a line with empty text, so isEmpty stays true until setText gives it text.
     */
    public LyricLine(long offset) {
        this(offset, "");
    }

    public LyricLine(long offset, String text) {
        this.text = text;
        this.beginTime = offset;
        this.empty = TextUtils.isEmpty(text);
    }


    @Override
    public String toString() {
        return "LyricLine{" +
                "beginTime=" + beginTime +
                ", lyricText='" + text + '\'' +
                '}';
    }

    /**
     * Joins text size, line width, row count and gravity into one string; for example size 42.0,
     * width 800, 3 rows and gravity 17 give "42.0::800:3:17". A change in any of them gives a new
     * key and forces a rebuild in updateLayout.
     */
    public static String createCacheKey(TextPaint paint, int lineWidth, int displayRows, int gravity) {
        return paint.getTextSize() + "::" + lineWidth + ":" + displayRows + ":" + gravity;
    }


    public void updateLayout(TextPaint textPaint, boolean selected, int availableHeight, int padding, int totalRows, String textKey) {
        // Skips the rebuild when a layout exists and the key matches; textKey must be non-null
        // once a layout exists. The selected flag is stored only on a rebuild, so a call with a
        // matching key keeps the old value.
        if (layout != null && textKey.equals(this.textKey)) {
            return;
        }
        lineHeight = DensityUtil.getLineHeight(textPaint);
        layout = new LyricLayout(textPaint, availableHeight, lineHeight, padding, totalRows);
        layout.setText(text);
        layoutWidth = layout.getWidth();
        layoutHeight = layout.getHeight();
        this.textKey = textKey;
        this.selected = selected;
    }

    /**
     * The copy carries index, time, text and emptiness but no layout, key or position, so draw on
     * it does nothing until updateLayout runs.
     */
    public LyricLine copy() {
        LyricLine lyricLine = new LyricLine();
        lyricLine.index = index;
        lyricLine.beginTime = beginTime;
        lyricLine.text = text;
        lyricLine.empty = empty;
        return lyricLine;
    }


    public void draw(Canvas canvas, float x, float y, Paint paint) {
        LyricLayout lyricLayout = this.layout;
        if (lyricLayout != null) {
            lyricLayout.draw(canvas, x, y, paint);
        }
    }

    public long getBeginTime() {
        return this.beginTime;
    }

    public int getTop() {
        return this.top;
    }

    public int getCenter() {
        return (this.left + this.top) / 2;
    }

    public int getCenterX() {
        return this.left + (this.lineHeight / 2);
    }

    public int getLayoutWidth() {
        return this.layoutWidth;
    }

    public int getIndex() {
        return this.index;
    }

    public int getBaseline() {
        return this.top - (this.lineHeight / 2);
    }

    public String getText() {
        return this.text;
    }

    public int getLeft() {
        return this.left;
    }

    public boolean isSelected() {
        return this.selected;
    }

    public boolean isEmpty() {
        return this.empty;
    }

    public void setBeginTime(long beginTime) {
        this.beginTime = beginTime;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setText(String text) {
        this.text = text;
        // A null key fails the equals check in updateLayout, so the new text is laid out on the
        // next call.
        this.textKey = null;
        this.empty = TextUtils.isEmpty(text);
    }

    public void setLeft(int left) {
        this.left = left;
    }


}
