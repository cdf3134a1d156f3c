package util;

import android.content.res.ColorStateList;
import android.text.Editable;
import android.text.InputFilter;
import android.widget.EditText;

import androidx.core.graphics.ColorUtils;
import androidx.core.view.ViewCompat;

/**
 * Reads, limits and colors edit fields.
 */
public class EditTextUtil {

    /**
     * The field's text, never null; with trim set, without leading and trailing blanks.
     */
    public static String getText(EditText editText, boolean trim) {
        Editable text = editText.getText();
        String value = text == null ? "" : text.toString();
        return trim ? value.trim() : value;
    }

    public static void setMaxLength(EditText editText, int maxLength) {
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
    }

    /**
     * Text in textColor; the underline and the selection highlight in accentColor.
     */
    public static void applyColors(EditText editText, int textColor, int accentColor) {
        editText.setTextColor(textColor);
        // 77 of 255 is about 30%, so the selected text stays readable.
        editText.setHighlightColor(ColorUtils.setAlphaComponent(accentColor, 77));
        ViewCompat.setBackgroundTintList(editText, ColorStateList.valueOf(accentColor));
    }
}
