/*
 * Keeps the ordered play list, the current position (cursor) and the item at that position
 * (cursorData), and forwards changes to the current AudioMode so it can keep its own order in
 * step. Mutators return a QueueResult: dataChanged means the current item or selection changed,
 * and queueChanged means the list changed. Most mutators call checkMainThread first and throw off
 * the main thread; shuffleItems, reset and attachStrategy do not. setCursor keeps cursor and
 * cursorData in step, falling back to index 0 when it is asked for an index out of range.
 */
package app.core;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import app.mode.AudioMode;
import playmode.PlayModeFactory;

import util.ListUtils;
import util.Logger;
import util.StringUtils;

import executor.BackgroundExecutor;

public class PlayQueue {
    private AudioMode strategy;
    private int cursor;
    private Object cursorData;
    /**
     * This is the live list handed to the strategy and returned by getItems, so edits made through
     * that reference skip the strategy callbacks.
     */
    private final List items;
    /**
     * Handed to each strategy this queue adopts: in the constructor and in shuffleItems, reset and
     * attachStrategy.
     */
    private final EqualityChecker equalityChecker;

    public PlayQueue(EqualityChecker equalityChecker) {
        this.equalityChecker = equalityChecker;
        this.items = new ArrayList();
        strategy = PlayModeFactory.getDefaultMode();
        strategy.setEqualityChecker(equalityChecker);
    }

    /**
     * An index that ListUtils.isOutOfRange rejects falls back to 0. For example, asking for 5 in a
     * 3-item list gives cursor 0 and the first item, and an empty list gives cursor 0 and null
     * data.
     */
    private void setCursor(int cursor) {
        if (ListUtils.isOutOfRange(items, cursor)) {
            this.cursor = 0;
            cursorData = items.isEmpty() ? null : items.get(0);
        } else {
            this.cursor = cursor;
            cursorData = items.get(cursor);
        }
    }

    private void checkMainThread() {
        if (!BackgroundExecutor.isMainThread()) {
            throw new IllegalThreadStateException("Cannot run in work thread!");
        }
    }

    /**
     * Empties the list, leaving cursor 0 and null data, then tells the strategy the queue was
     * cleared.
     */
    private void resetQueue() {
        items.clear();
        setCursor(0);
        strategy.onCleared(items, cursor, cursorData);
    }

    /**
     * Reports dataChanged even when index equals the current cursor. An out-of-range index selects
     * the first item.
     */
    public QueueResult selectIndex(int index) {
        checkMainThread();
        setCursor(index);
        strategy.onCursorChanged(items, cursor, cursorData);
        return QueueResult.create(true, false);
    }

    public QueueResult replaceItems(List items, int index) {
        checkMainThread();
        // If the new list has the same contents, the stored list is kept and only the selection is
        // announced; otherwise the strategy hears that the whole queue changed.
        boolean contentsEqual = ListUtils.isEqual(this.items, items);
        boolean queueChanged = !contentsEqual;
        if (!contentsEqual) {
            this.items.clear();
            this.items.addAll(items);
        }

        setCursor(index);
        Object c = cursorData;
        if (!contentsEqual) {
            strategy.onQueueChanged(this.items, cursor, c);
        } else {
            strategy.onCursorChanged(this.items, cursor, c);
        }

        return QueueResult.create(true, queueChanged);
    }

    /**
     * Adopts the given strategy and starts at a random index in [0, size). An empty list leaves
     * cursor 0 with null data, and the strategy is not notified. Both flags are always reported as
     * changed.
     */
    public QueueResult shuffleItems(List items, AudioMode strategy) {
        this.strategy = strategy;
        strategy.setEqualityChecker(equalityChecker);
        boolean isEmpty = ListUtils.size(items) == 0;
        this.items.clear();
        if (!isEmpty) {
            this.items.addAll(items);
            setCursor(new Random().nextInt(this.items.size()));
            this.strategy.onQueueChanged(this.items, cursor, cursorData);
        } else {
            setCursor(0);
        }

        if (Logger.enabled)
            Log.e("devlog", "shuffle mCursor:" + cursor + "mCursorData:" + cursorData);
        return QueueResult.create(true, true);
    }

    public int size() {
        return items.size();
    }

    /**
     * The cursor follows the moved item: with cursor 2, swapping 2 and 5 leaves the same item
     * current at 5. Equal or out-of-range indices return FAILURE.
     */
    public QueueResult swapItems(int first, int second) {
        this.checkMainThread();
        if (first != second && !ListUtils.isOutOfRange(this.items, first) && !ListUtils.isOutOfRange(this.items, second)) {
            Collections.swap(this.items, first, second);
            this.strategy.onItemsSwapped(this.items, first, second);
            if (this.cursor == first) {
                this.setCursor(second);
            } else if (this.cursor == second) {
                this.setCursor(first);
            }

            return QueueResult.create(false, true);
        } else {
            return QueueResult.FAILURE;
        }
    }

    /**
     * Calls the consumer with each list item equal to value, together with value itself. Indices
     * are gathered first, so the search ends before any consumer runs. dataChanged reports that
     * the current item matched, and queueChanged that anything matched.
     */
    public QueueResult forEachEqual(Object value, PairConsumer consumer) {
        checkMainThread();
        if (value == null || items.isEmpty()) {
            return QueueResult.FAILURE;
        }

        List indices = new ArrayList();

        for (int i = 0; i < items.size(); i++) {
            if (value.equals(items.get(i))) {
                indices.add(i);
            }
        }

        boolean cursorMatched = indices.contains(cursor);
        boolean anyPatched = !indices.isEmpty();

        for (Object index : indices) {
            int idx = (int) index;
            consumer.accept(items.get(idx), value);
        }

        if (cursorMatched) {
            // Re-reads cursorData from the list at the unchanged cursor.
            setCursor(cursor);
        }

        return QueueResult.create(cursorMatched, anyPatched);
    }

    /**
     * Pairs every list item with every update that StringUtils.isEqual matches, in an
     * items-by-updates walk, while the cursor test uses the update list's contains. queueChanged
     * is false even when items were passed to the consumer.
     */
    public QueueResult forEachContained(List updates, PairConsumer consumer) {
        this.checkMainThread();
        if (updates != null && !updates.isEmpty() && !this.items.isEmpty()) {
            Object current = this.getCursorData();
            boolean cursorMatched;
            if (current != null && updates.contains(current)) {
                cursorMatched = true;
            } else {
                cursorMatched = false;
            }

            for (int i = 0; i < this.items.size(); ++i) {
                for (int j = 0; j < updates.size(); ++j) {
                    if (StringUtils.isEqual(updates.get(j), this.items.get(i))) {
                        consumer.accept(this.items.get(i), updates.get(j));
                    }
                }
            }

            if (cursorMatched) {
                this.setCursor(this.cursor);
            }

            return QueueResult.create(cursorMatched, false);
        } else {
            return QueueResult.FAILURE;
        }
    }

    /**
     * The filter runs on every item even after the cursor matched, because it is evaluated before
     * the flag. dataChanged is set only when the item at the cursor passes.
     */
    public QueueResult forEachMatching(IndexFilter filter) {
        checkMainThread();

        boolean cursorMatched = false;

        for (int i = 0; i < items.size(); i++) {
            if (filter.test(items.get(i), i) && !cursorMatched) {
                cursorMatched = cursor == i;
            }
        }

        if (cursorMatched) {
            setCursor(cursor);
        }
        return QueueResult.create(cursorMatched, false);
    }

    /**
     * Appends the item. When the list was empty, the new item becomes current at 0 and dataChanged
     * is true.
     */
    public QueueResult add(Object item) {
        this.checkMainThread();
        boolean wasEmpty = this.items.isEmpty();
        this.items.add(item);
        if (wasEmpty) {
            this.setCursor(0);
        }

        this.strategy.onItemsAdded(this.items, ListUtils.asList(item), this.cursor, this.cursorData);
        return QueueResult.create(wasEmpty, true);
    }

    /**
     * A null or empty argument returns a successful result with both flags false, not FAILURE.
     */
    public QueueResult addAll(List newItems) {
        this.checkMainThread();
        if (newItems != null && !newItems.isEmpty()) {
            boolean wasEmpty = this.items.isEmpty();
            this.items.addAll(newItems);
            if (wasEmpty) {
                this.setCursor(0);
            }

            this.strategy.onItemsAdded(this.items, newItems, this.cursor, this.cursorData);
            return QueueResult.create(wasEmpty, true);
        } else {
            return QueueResult.create(false, false);
        }
    }

    /**
     * Inserts right after the current item, so the cursor index stays valid: [A,B,C] with cursor 1
     * becomes [A,B,X,C]. When the cursor is on the last item, appending puts the item in that same
     * place.
     */
    public QueueResult addNext(Object item) {
        this.checkMainThread();
        if (this.items.isEmpty()) {
            this.items.add(item);
            this.setCursor(0);
            this.strategy.onItemsInserted(this.items, ListUtils.asList(item), this.cursor, this.cursorData);
            return QueueResult.create(true, true);
        } else {
            if (this.cursor == this.size() - 1) {
                this.items.add(item);
            } else {
                this.items.add(this.cursor + 1, item);
            }

            this.strategy.onItemsInserted(this.items, ListUtils.asList(item), this.cursor, this.cursorData);
            return QueueResult.create(false, true);
        }
    }

    /**
     * Same placement as addNext, for a whole list. Into an empty queue, the first new item becomes
     * current.
     */
    public QueueResult addAllNext(List newItems) {
        this.checkMainThread();
        if (this.items.isEmpty()) {
            this.items.addAll(newItems);
            this.setCursor(0);
            this.strategy.onItemsInserted(this.items, newItems, this.cursor, this.cursorData);
            return QueueResult.create(true, true);
        } else {
            if (this.cursor == this.size() - 1) {
                this.items.addAll(newItems);
            } else {
                this.items.addAll(this.cursor + 1, newItems);
            }

            this.strategy.onItemsInserted(this.items, newItems, this.cursor, this.cursorData);
            return QueueResult.create(false, true);
        }
    }

    /**
     * Removes the items not in retainItems, looked up through a HashSet so equals and hashCode
     * decide. An empty retain list returns FAILURE rather than clearing the queue.
     */
    public QueueResult retainAll(List retainItems) {
        checkMainThread();
        if (items.isEmpty() || ListUtils.size(retainItems) == 0) {
            return QueueResult.FAILURE;
        }

        Object originalCursorData = getCursorData();
        Set retainSet = new HashSet(retainItems);
        List itemsToRemove = new ArrayList();
        ListUtils.removeIf(items, itemsToRemove, item -> !retainSet.contains(item));

        boolean anyRemoved = !itemsToRemove.isEmpty();
        boolean shouldResetCursor = false;

        if (anyRemoved) {
            // The current item is found again by indexOf: [A,B,C] with the cursor on C, retaining
            // A and C, moves the cursor to 1. Retaining A and B loses C, so indexOf gives -1,
            // which is passed to setCursor and reported as dataChanged.
            int newCursorPosition = items.indexOf(originalCursorData);
            if (cursor != newCursorPosition) {
                shouldResetCursor = newCursorPosition == -1;
                setCursor(newCursorPosition);
            }
            strategy.onItemsRemoved(items, itemsToRemove, cursor, cursorData);
        }

        return QueueResult.create(shouldResetCursor, anyRemoved);
    }

    public QueueResult clear() {
        checkMainThread();
        // An empty queue returns FAILURE, so callers can tell that nothing was cleared.
        if (items.isEmpty()) {
            return QueueResult.FAILURE;
        }

        resetQueue();
        return QueueResult.create(true, true);
    }

    public AudioMode getStrategy() {
        return this.strategy;
    }

    public Object getCursorData() {
        return cursorData;
    }

    public int getCursor() {
        return this.cursor;
    }

    public List getItems() {
        return items;
    }

    public Object getNextItem() {
        // Asks the strategy which position comes next without moving the cursor here. A position
        // outside the list gives null.
        int nextPosition = this.strategy.getNext(this.items, this.cursor).getPosition();
        return ListUtils.isOutOfRange(this.items, nextPosition) ? null : this.items.get(nextPosition);
    }

    public int getCount() {
        return this.items.size();
    }

    public QueueResult moveToNext(boolean useMode) {
        this.checkMainThread();
        if (Logger.enabled) {
            Log.e("AudioPlayerQueue", "moveToNext oldCursor->" + cursor);
            Log.e("AudioPlayerQueue", "moveToNext useMode->" + useMode);
        }
        if (items.isEmpty()) {
            return QueueResult.FAILURE;
        }

        int oldCursor = this.cursor;
        // The strategy picks the next position from the old cursor. When it reports the sequence
        // finished, succeed is false, but dataChanged still says whether the cursor moved.
        AudioMode.Selection2 selection = this.strategy.next(this.items, oldCursor, useMode);
        this.setCursor(selection.getPosition());
        if (selection.isFinished()) {
            QueueResult queueResult = new QueueResult();
            queueResult.succeed = false;
            queueResult.queueChanged = false;
            queueResult.dataChanged = oldCursor != this.cursor;
            return queueResult;
        } else {
            return QueueResult.create(true, false);
        }
    }

    public QueueResult moveToPrevious() {
        checkMainThread();
        if (items.isEmpty()) {
            return QueueResult.FAILURE;
        }

        // Moves to the strategy's previous position and reports dataChanged whenever the queue is
        // non-empty, even if the position stayed the same.
        setCursor(strategy.previous(items, cursor).getPosition());
        return QueueResult.create(true, false);
    }

    /**
     * Like shuffleItems but starts at 0. The second setCursor(0) also covers an empty list,
     * leaving null data, and in that case the strategy is not notified.
     */
    public QueueResult reset(List items, AudioMode strategy) {
        this.strategy = strategy;
        strategy.setEqualityChecker(equalityChecker);
        boolean isEmpty = ListUtils.size(items) == 0;
        this.items.clear();
        if (!isEmpty) {
            this.items.addAll(items);
            setCursor(0);
            this.strategy.onQueueChanged(this.items, cursor, cursorData);
        }

        setCursor(0);
        return QueueResult.create(true, true);
    }

    public QueueResult removeAt(int index) {
        // Matches the original index, because removeWhere numbers items before any removal.
        return removeWhere((item, itemIndex) -> index == itemIndex);
    }

    public QueueResult removeWhere(IndexPredicate predicate) {
        checkMainThread();

        if (predicate == null || items.isEmpty()) {
            return QueueResult.FAILURE;
        }

        Object originalCursorData = getCursorData();
        List removedItems = new ArrayList();
        AtomicInteger currentIndex = new AtomicInteger(0);
        // Each removed item before the cursor shifts the new cursor down by one, while removing
        // the current item keeps the index so the following item takes its place. For example,
        // [A,B,C,D] with the cursor on C, removing B and C, gives [A,D] with cursor 1 on D.
        // Removing C from [A,B,C] with cursor 2 leaves index 2 for a 2-item list, which goes to
        // setCursor's fallback.
        AtomicInteger newCursorPosition = new AtomicInteger(cursor);
        AtomicBoolean cursorAffected = new AtomicBoolean(false);

        // currentIndex walks the original positions, so it is compared with the original cursor
        ListUtils.removeIf(items, removedItems, item -> {
            int index = currentIndex.get();
            boolean shouldRemove = predicate.test(item, index);

            if (shouldRemove) {
                int cursorPos = cursor;
                if (index < cursorPos) {
                    newCursorPosition.decrementAndGet();
                    cursorAffected.set(true);
                } else if (index == cursorPos && !cursorAffected.get()) {
                    cursorAffected.set(true);
                }
            }

            currentIndex.incrementAndGet();
            return shouldRemove;
        });

        if (cursorAffected.get()) {
            setCursor(newCursorPosition.get());
        }

        // The strategy is notified even when nothing was removed. dataChanged compares the current
        // item before and after with StringUtils.isEqual.
        strategy.onItemsRemoved(items, removedItems, cursor, cursorData);
        boolean cursorDataChanged = !StringUtils.isEqual(originalCursorData, getCursorData());
        boolean queueModified = !removedItems.isEmpty();

        return QueueResult.create(cursorDataChanged, queueModified);
    }

    public QueueResult removeAllContained(List elements) {
        // Uses contains, so items are matched by equals.
        return removeWhere((item, index) -> elements.contains(item));
    }

    /**
     * Selects an existing equal item, or appends a new one and selects it. With [A,B] and cursor
     * 0, adding B selects index 1 (dataChanged only), adding A again changes nothing, and a new C
     * is appended and selected, reporting both flags.
     */
    public QueueResult addOrSelect(Object item) {
        this.checkMainThread();
        boolean queueChanged = this.items.isEmpty();
        int index = this.items.indexOf(item);
        boolean selectionChanged = false;
        boolean select = true;
        if (index == -1) {
            this.items.add(item);
            queueChanged = true;
            index = this.items.size() - 1;
        }

        if (queueChanged || this.cursor != index) {
            selectionChanged = select;
        }

        if (selectionChanged) {
            this.setCursor(index);
        }

        if (queueChanged) {
            this.strategy.onItemsAdded(this.items, ListUtils.asList(item), this.cursor, this.cursorData);
        }

        return QueueResult.create(selectionChanged, queueChanged);
    }

    /**
     * Replaces the strategy and, for a non-empty queue, replays the whole queue so the strategy
     * starts in step. Items and cursor are left as they are.
     */
    public void attachStrategy(AudioMode strategy) {
        this.strategy = strategy;
        strategy.setEqualityChecker(equalityChecker);
        if (!this.items.isEmpty()) {
            this.strategy.onQueueChanged(this.items, cursor, cursorData);
        }
    }

    /**
     * Tested with each item and its index before any removal.
     */
    public interface IndexPredicate {
        boolean test(Object item, int index);
    }

    /**
     * Tested by forEachMatching with each item and its index.
     */
    public interface IndexFilter {
        boolean test(Object item, int index);
    }

    /**
     * Receives a list item and the value or update it matched, in forEachEqual and
     * forEachContained.
     */
    public interface PairConsumer {
        void accept(Object item, Object cursorData);
    }

    /**
     * Outcome of a queue operation. FAILURE is one shared instance with all three flags false,
     * while create always marks success.
     */
    public static class QueueResult {
        public static final QueueResult FAILURE = new QueueResult();
        private boolean succeed;
        private boolean dataChanged;
        private boolean queueChanged;

        public QueueResult() {
        }

        public static QueueResult create(boolean dataChanged, boolean queueChanged) {
            QueueResult result = new QueueResult();
            result.succeed = true;
            result.dataChanged = dataChanged;
            result.queueChanged = queueChanged;
            return result;
        }

        public boolean getDataChanged() {
            return this.dataChanged;
        }

        public boolean getQueueChanged() {
            return this.queueChanged;
        }

        public boolean getSucceed() {
            return this.succeed;
        }

        @Override
        public String toString() {
            return "QueueResult{succeed=" + this.succeed + ", dataChanged=" + this.dataChanged + ", queueChanged=" + this.queueChanged + "}";
        }
    }
}
