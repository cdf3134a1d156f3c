/*
 * Holds a styled toast's context, text, background and position for ToastHelper to show. The
 * background and position start as default ToastBackground and ToastPosition objects, so a caller
 * that sets only the text still gets the grey bottom-centred look.
 */
package toast;

import android.content.Context;

/**
 * A styled toast's content: its text, its background and where it shows. ToastHelper shows it.
 */
public class GenericText {
    private final Context context;
    private CharSequence text;
    private ToastBackground background = new ToastBackground();
    private ToastPosition position = new ToastPosition();

    public GenericText(Context context) {
        this.context = context;
    }

    /**
     * Returns this so it can be chained onto the constructor; the other two setters return
     * nothing.
     */
    public GenericText setText(CharSequence text) {
        this.text = text;
        return this;
    }

    public void setBackgroundStyle(ToastBackground background) {
        this.background = background;
    }

    public void setPosition(ToastPosition position) {
        this.position = position;
    }

    public Context getContext() {
        return context;
    }

    public CharSequence getText() {
        return text;
    }

    public ToastBackground getBackground() {
        return background;
    }

    public ToastPosition getPosition() {
        return position;
    }
}
