package event;

/**
 * Which lyric display settings changed, in the order text size, colour, auto scroll, align,
 * typeface. The new values are already stored; listeners reload only the flagged ones.
 */
public class LyricOptions {
    private final boolean textSizeChanged;
    private final boolean colorChanged;
    private final boolean autoScrollChanged;
    private final boolean alignChanged;
    private final boolean typefaceChanged;

    public LyricOptions(boolean textSizeChanged, boolean colorChanged, boolean autoScrollChanged,
                        boolean alignChanged, boolean typefaceChanged) {
        this.textSizeChanged = textSizeChanged;
        this.colorChanged = colorChanged;
        this.autoScrollChanged = autoScrollChanged;
        this.alignChanged = alignChanged;
        this.typefaceChanged = typefaceChanged;
    }

    public boolean isTextSizeChanged() {
        return textSizeChanged;
    }

    public boolean isColorChanged() {
        return colorChanged;
    }

    public boolean isAutoScrollChanged() {
        return autoScrollChanged;
    }

    public boolean isAlignChanged() {
        return alignChanged;
    }

    public boolean isTypefaceChanged() {
        return typefaceChanged;
    }
}
