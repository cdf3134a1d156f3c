/*
 * Chains edit fields so that typing Enter in one moves focus to the next field, and in the last
 * field hides the keyboard instead.
 */
package app.settings2;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import app.util.KeyboardUtils;

/**
 * 设置多种文本输入框回车可以跳转到下一条.
 */
public abstract class EditTextLinker {

    /**
     * 接收一组编辑框，设置监听器.
     */
    public static void linkEditTexts(EditText ... fields) {
        // size is the last index; an empty array gives -1, so the loop adds no listeners.
        int size = fields.length - 1;
        for(int i=0; i<=size; i++) {
            final EditText current = fields[i];
            // Only the final field gets a null next, which sends it down the hide-keyboard branch
            // below.
            final EditText next = i < size ? fields[i +1] : null;
            current.addTextChangedListener(new TextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    String text = s.toString();
                    if(!text.contains("\r") && !text.contains("\n")) {
                        return; // 只处理回车键
                    }
                    text = text.replace("\r", "").replace("\n", "");
                    // Rewriting the text fires this watcher again, but the stripped text has no
                    // line break, so the check above returns at once and the loop ends.
                    current.setText(text);
                    current.clearFocus();
                    View nextView = next;
                    if(nextView != null) {
                        nextView.requestFocus();
                        next.setSelection(next.getText().length());
                    } else {
                        KeyboardUtils.hideKeyboard(current, current.getContext());
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {}
            });
        }
    }

}
