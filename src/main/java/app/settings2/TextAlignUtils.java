/*
 * In a right-to-left locale, sets each given text view to start alignment, right-to-left direction
 * and start gravity centred vertically; otherwise the views are left unchanged.
 */
package app.settings2;

import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import util.ResourceUtil;

public abstract class TextAlignUtils {

    public static void alignRtl(TextView... textViews) {
        for (TextView textView : textViews) {
            // Checked per view, using each view's own context.
            if (ResourceUtil.isRtl(textView.getContext())) {
                textView.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
                textView.setTextDirection(View.TEXT_DIRECTION_RTL);
                textView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            }
        }
    }
}
