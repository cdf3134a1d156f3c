/*
 * Sets or clears one paint flag on a TextView; the two public setters pass strike-through or
 * underline.
 */
package text;

import android.graphics.Paint;
import android.widget.TextView;

/**
 * Text decorations switched on and off through the text's paint flags.
 */
public class TextViewUtil {

    public static void setStrikeThrough(TextView textView, boolean strikeThrough) {
        setFlag(textView, Paint.STRIKE_THRU_TEXT_FLAG, strikeThrough);
    }

    public static void setUnderline(TextView textView, boolean underline) {
        setFlag(textView, Paint.UNDERLINE_TEXT_FLAG, underline);
    }

    private static void setFlag(TextView textView, int flag, boolean on) {
        int flags = textView.getPaintFlags();
        // OR sets the bit and AND with its complement clears it, so the other paint flags stay as
        // they were.
        textView.setPaintFlags(on ? flags | flag : flags & ~flag);
    }
}
