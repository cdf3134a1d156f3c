/*
 * Keeps the last accepted time in milliseconds. setText updates it whenever the new text parses,
 * and commitInput, run on the Done action and on losing focus, parses the typed text and checks it
 * against minTime..maxTime. It then either reports the time to the listener or rewrites the field
 * from the stored time. formatTime and parseTime convert between milliseconds and text.
 */
package com.prisario.music.model.soundclip;

import android.content.Context;
import android.text.method.DigitsKeyListener;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import java.util.Locale;

/**
 * A time field of the clip editor, "mm:ss.hh". A typed time is taken when the user confirms it
 * or leaves the field; one outside min..max, or unreadable, puts back the last accepted time.
 */
public class TimeEditText extends AppCompatEditText {

    public interface OnInputTimeChangedListener {
        void onTimeInputChanged(TimeEditText source, String text, int newTime);
    }

    private int minTime;
    /**
     * No upper limit until setMaxTime is called.
     */
    private int maxTime = Integer.MAX_VALUE;
    /**
     * The last accepted time in ms; it starts at 0.
     */
    private int time;
    private OnInputTimeChangedListener listener;

    public TimeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The time input type has no '.', which "mm:ss.hh" needs.
        setKeyListener(DigitsKeyListener.getInstance("0123456789:."));
        setImeOptions(EditorInfo.IME_ACTION_DONE);
        setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                commitInput();
                clearFocus();
                // Returning false leaves the action unconsumed, so its default handling still
                // runs.
                return false;
            }
        });
        setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(android.view.View v, boolean hasFocus) {
                if (!hasFocus) {
                    commitInput();
                }
            }
        });
    }

    public static String formatTime(int millis) {
        millis = Math.max(0, millis);
        // Minutes are not wrapped at 60 and negative input shows as zero: 3723450 ms gives
        // "62:03.45".
        return String.format(Locale.US, "%02d:%02d.%02d", millis / 60000, millis / 1000 % 60, millis / 10 % 100);
    }

    /**
     * "m:ss.hh", "m:ss" or seconds; -1 when unreadable.
     */
    static int parseTime(String text) {
        try {
            // split drops trailing empty strings, so "1:" reads as one part (1000 ms), ":" gives
            // no parts and returns -1, and "" gives one empty part that fails to parse.
            String[] parts = text.trim().split(":");
            if (parts.length > 2 || parts.length == 0) {
                return -1;
            }
            double seconds = Double.parseDouble(parts[parts.length - 1]);
            int minutes = parts.length == 2 ? Integer.parseInt(parts[0]) : 0;
            // "1:05.25" gives 60 + 5.25 = 65.25 s, which is 65250 ms; "90" alone gives 90000 ms.
            return seconds < 0 || minutes < 0 ? -1 : (int) Math.round((minutes * 60 + seconds) * 1000);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
        // Text that does not parse leaves the stored time as it was.
        if (text != null) {
            int parsed = parseTime(text.toString());
            if (parsed >= 0) {
                time = parsed;
            }
        }
    }

    public void commitInput() {
        String text = getText() == null ? "" : getText().toString();
        // An empty field keeps the stored time and still reports it. Unreadable text gives -1,
        // which is below any non-negative minTime and so is rejected.
        int newTime = text.trim().isEmpty() ? time : parseTime(text);
        if (newTime < minTime || newTime > maxTime) {
            // Formatting drops anything below a hundredth of a second, and the overridden setText
            // re-parses the text, so a stored 1005 ms becomes 1000.
            setText(formatTime(time));
            return;
        }
        time = newTime;
        if (listener != null) {
            listener.onTimeInputChanged(this, text, newTime);
        }
    }

    public int getMinTime() {
        return minTime;
    }

    public void setMinTime(int minTime) {
        this.minTime = minTime;
    }

    public int getMaxTime() {
        return maxTime;
    }

    public void setMaxTime(int maxTime) {
        this.maxTime = maxTime;
    }

    public void setOnInputTimeChangedListener(OnInputTimeChangedListener listener) {
        this.listener = listener;
    }
}
