package app.util;

/**
 * A step applied to one value: a result callback, an edit or an effect setting. apply returns
 * whether it took effect.
 */
public interface LyricFilter<T> {
    boolean apply(T value);
}
