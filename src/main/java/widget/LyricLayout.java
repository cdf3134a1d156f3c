package widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;

import java.util.ArrayList;
import java.util.List;

/**
 * One lyric line broken into rows that fit a width: at most maxRows rows of lineHeight each, the
 * last row cut with an ellipsis when the text is longer. Words are kept whole where a row can
 * break at a space.
 */
public class LyricLayout {
    private final TextPaint paint;
    private final int maxWidth;
    private final int lineHeight;
    private final int padding;
    private final int maxRows;
    private final List<String> rows = new ArrayList<>();
    private int width;

    /**
     * maxWidth is the room for the text including padding on either side.
     */
    public LyricLayout(TextPaint paint, int maxWidth, int lineHeight, int padding, int maxRows) {
        this.paint = paint;
        this.maxWidth = maxWidth;
        this.lineHeight = lineHeight;
        this.padding = padding;
        this.maxRows = Math.max(1, maxRows);
    }

    public void setText(String text) {
        rows.clear();
        width = 0;
        String rest = text == null ? "" : text.trim();
        int room = Math.max(1, maxWidth - padding * 2);
        while (!rest.isEmpty() && rows.size() < maxRows) {
            int count = paint.breakText(rest, true, room, null);
            count = Math.max(1, count);
            if (count < rest.length()) {
                if (rows.size() == maxRows - 1) {
                    rows.add(ellipsize(rest, room));
                    break;
                }
                int space = rest.lastIndexOf(' ', count);
                if (space > 0) {
                    count = space;
                }
            }
            rows.add(rest.substring(0, count).trim());
            rest = rest.substring(count).trim();
        }
        for (String row : rows) {
            width = Math.max(width, (int) Math.ceil(paint.measureText(row)));
        }
        width += padding * 2;
    }

    private String ellipsize(String text, int room) {
        String ellipsis = "\u2026";
        int count = paint.breakText(text, true, Math.max(0, room - paint.measureText(ellipsis)), null);
        return text.substring(0, count).trim() + ellipsis;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return rows.size() * lineHeight;
    }

    /**
     * Draws the rows from the top left corner (x, y), each row's baseline centred in its height.
     */
    public void draw(Canvas canvas, float x, float y, Paint drawPaint) {
        Paint.FontMetrics metrics = drawPaint.getFontMetrics();
        float baselineOffset = lineHeight / 2f - (metrics.ascent + metrics.descent) / 2f;
        for (int i = 0; i < rows.size(); i++) {
            canvas.drawText(rows.get(i), x + padding, y + i * lineHeight + baselineOffset, drawPaint);
        }
    }
}
