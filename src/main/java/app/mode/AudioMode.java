package app.mode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Random;
import java.util.Set;

import app.core.EqualityChecker;

/**
 * A play mode: the order (shuffle or list order) and what follows a track's end. PlayQueue tells
 * it of every change to the queue, so in shuffle it keeps its own play order of the queue items.
 */
public class AudioMode {
    public static final int ORDER_SHUFFLE = 0;
    public static final int ORDER_LIST = 1;
    /**
     * Repeat modes: the current track again, the whole list round, the list once, the track once.
     */
    public static final int REPEAT_ONE = 0;
    public static final int REPEAT_ALL = 1;
    public static final int REPEAT_LIST_ONCE = 2;
    public static final int REPEAT_TRACK_ONCE = 3;

    private final int orderMode;
    private final int repeatMode;
    private final Random random = new Random();
    /**
     * The shuffled play order: the queue's own item objects, found again by identity because the
     * queue may hold one track twice ("play next" copies).
     */
    private final List playOrder = new ArrayList();
    private EqualityChecker equalityChecker;

    private AudioMode(int orderMode, int repeatMode) {
        this.orderMode = orderMode;
        this.repeatMode = repeatMode;
    }

    public static AudioMode create(int orderMode, int repeatMode) {
        return new AudioMode(orderMode == ORDER_SHUFFLE ? ORDER_SHUFFLE : ORDER_LIST, repeatMode < REPEAT_ONE || repeatMode > REPEAT_TRACK_ONCE ? REPEAT_ALL : repeatMode);
    }

    public void setEqualityChecker(EqualityChecker equalityChecker) {
        this.equalityChecker = equalityChecker;
    }

    public int getOrderMode() {
        return orderMode;
    }

    public int getRepeatMode() {
        return repeatMode;
    }

    public boolean isShuffle() {
        return orderMode == ORDER_SHUFFLE;
    }

    /**
     * The tracks in the order this mode plays them (a copy); empty when it keeps no order of its
     * own, i.e. in list order.
     */
    public List getMusicList() {
        return new ArrayList(playOrder);
    }

    public void onCleared(List items, int cursor, Object cursorData) {
        playOrder.clear();
    }

    public void onCursorChanged(List items, int cursor, Object cursorData) {
        // The shuffled order stays; play goes on from the chosen track's place in it.
        if (isShuffle() && indexOfSame(playOrder, cursorData) < 0) onQueueChanged(items, cursor, cursorData);
    }

    /**
     * A new shuffle starts with the current track, so the tracks after it are all still to come.
     */
    public void onQueueChanged(List items, int cursor, Object cursorData) {
        playOrder.clear();
        if (!isShuffle()) return;
        playOrder.addAll(items);
        Collections.shuffle(playOrder, random);
        int index = indexOfSame(playOrder, cursorData);
        if (index > 0) playOrder.add(0, playOrder.remove(index));
    }

    public void onItemsSwapped(List items, int first, int second) {
        // Moving tracks in the queue list does not change the shuffled order.
    }

    /**
     * Added tracks go to random places among those still to come.
     */
    public void onItemsAdded(List items, List added, int cursor, Object cursorData) {
        if (!isShuffle()) return;
        int from = indexOfSame(playOrder, cursorData) + 1;
        for (Object item : added) {
            playOrder.add(from + random.nextInt(playOrder.size() - from + 1), item);
        }
        syncWith(items, cursorData);
    }

    /**
     * "Play next" tracks come right after the current one, in their order.
     */
    public void onItemsInserted(List items, List inserted, int cursor, Object cursorData) {
        if (!isShuffle()) return;
        playOrder.addAll(indexOfSame(playOrder, cursorData) + 1, inserted);
        syncWith(items, cursorData);
    }

    public void onItemsRemoved(List items, List removed, int cursor, Object cursorData) {
        if (!isShuffle()) return;
        for (Object item : removed) {
            int index = indexOfSame(playOrder, item);
            if (index >= 0) playOrder.remove(index);
        }
        syncWith(items, cursorData);
    }

    /**
     * The track after the one at cursor. useMode is false for the user's "next", which always
     * moves on, and true for the end of a track, where the repeat mode decides.
     */
    public Selection2 next(List items, int cursor, boolean useMode) {
        if (items.isEmpty()) return new Selection2(0, true);
        if (useMode && repeatMode == REPEAT_ONE) return new Selection2(cursor, false);
        if (useMode && repeatMode == REPEAT_TRACK_ONCE) return new Selection2(cursor, true);
        List order = getPlayOrder(items, cursor);
        int index = indexOfSame(order, items.get(cursor)) + 1;
        if (index >= order.size()) {
            // At the end of the list: round again, or stop on its first track.
            return new Selection2(indexOfSame(items, order.get(0)), useMode && repeatMode == REPEAT_LIST_ONCE);
        }
        return new Selection2(indexOfSame(items, order.get(index)), false);
    }

    public Selection2 previous(List items, int cursor) {
        if (items.isEmpty()) return new Selection2(0, true);
        List order = getPlayOrder(items, cursor);
        int index = indexOfSame(order, items.get(cursor)) - 1;
        if (index < 0) index = order.size() - 1;
        return new Selection2(indexOfSame(items, order.get(index)), false);
    }

    /**
     * What the end of the current track will lead to, without moving.
     */
    public Selection2 getNext(List items, int cursor) {
        return next(items, cursor, true);
    }

    private List getPlayOrder(List items, int cursor) {
        if (!isShuffle()) return items;
        syncWith(items, items.get(cursor));
        return playOrder;
    }

    /**
     * Rebuilds the shuffle when the queue was changed behind its back, so that it no longer holds
     * the same items.
     */
    private void syncWith(List items, Object cursorData) {
        boolean same = playOrder.size() == items.size();
        if (same) {
            Set known = Collections.newSetFromMap(new IdentityHashMap());
            known.addAll(playOrder);
            for (int i = 0; same && i < items.size(); i++) {
                same = known.contains(items.get(i));
            }
        }
        if (!same) onQueueChanged(items, 0, cursorData);
    }

    private int indexOfSame(List list, Object item) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) == item) return i;
        }
        if (equalityChecker != null && item != null) {
            for (int i = 0; i < list.size(); i++) {
                if (equalityChecker.isEqual(list.get(i), item)) return i;
            }
        }
        return -1;
    }

    /**
     * Two modes are equal when they play alike; the shuffled order is not compared.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AudioMode)) return false;
        AudioMode mode = (AudioMode) o;
        return orderMode == mode.orderMode && repeatMode == mode.repeatMode;
    }

    @Override
    public int hashCode() {
        return orderMode * 31 + repeatMode;
    }

    @Override
    public String toString() {
        return "AudioMode{order=" + orderMode + ", repeat=" + repeatMode + "}";
    }

    /**
     * A queue position chosen by the mode. finished: playback stops there.
     */
    public static class Selection2 {
        private final int position;
        private final boolean finished;

        public Selection2(int position, boolean finished) {
            this.position = position;
            this.finished = finished;
        }

        public int getPosition() {
            return position;
        }

        public boolean isFinished() {
            return finished;
        }
    }
}
