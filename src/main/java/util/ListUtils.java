package util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Null-safe list helpers; a null list counts as empty.
 */
public final class ListUtils {
    public interface Filter<T> {
        boolean accept(T item);
    }

    public interface Mapper<T, R> {
        R map(T item);
    }

    public static int size(Collection collection) {
        return collection == null ? 0 : collection.size();
    }

    public static boolean isEmpty(Collection collection) {
        return size(collection) == 0;
    }

    public static boolean isOutOfRange(List list, int index) {
        return index < 0 || index >= size(list);
    }

    /**
     * A new modifiable list holding just the item.
     */
    public static <T> List<T> asList(T item) {
        List<T> list = new ArrayList<>(1);
        list.add(item);
        return list;
    }

    /**
     * Same items in the same order, compared with equals.
     */
    public static boolean isEqual(List first, List second) {
        if (size(first) != size(second)) {
            return false;
        }
        for (int i = 0; i < size(first); i++) {
            if (!StringUtils.isEqual(first.get(i), second.get(i))) {
                return false;
            }
        }
        return true;
    }

    public static <T> int indexOf(List<T> list, Filter<? super T> filter) {
        for (int i = 0; i < size(list); i++) {
            if (filter.accept(list.get(i))) {
                return i;
            }
        }
        return -1;
    }

    public static <T> T find(List<T> list, Filter<? super T> filter) {
        int index = indexOf(list, filter);
        return index == -1 ? null : list.get(index);
    }

    public static <T, R> List<R> map(List<T> list, Mapper<? super T, ? extends R> mapper) {
        List<R> result = new ArrayList<>(size(list));
        for (int i = 0; i < size(list); i++) {
            result.add(mapper.map(list.get(i)));
        }
        return result;
    }

    /**
     * Removes the items the filter accepts and returns how many went.
     */
    public static <T> int removeIf(Collection<T> collection, Filter<? super T> filter) {
        return removeIf(collection, null, filter);
    }

    /**
     * Removes the items the filter accepts, visiting them in order, and adds each removed item to
     * removed when that is not null.
     */
    public static <T> int removeIf(Collection<T> collection, Collection<? super T> removed, Filter<? super T> filter) {
        if (collection == null) {
            return 0;
        }
        int count = 0;
        Iterator<T> iterator = collection.iterator();
        while (iterator.hasNext()) {
            T item = iterator.next();
            if (filter.accept(item)) {
                iterator.remove();
                if (removed != null) {
                    removed.add(item);
                }
                count++;
            }
        }
        return count;
    }
}
