package app.drag;

/**
 * An adapter whose rows can be reordered by dragging: DragCallback reports every step of a drag
 * as a move of the row from one position to the next; the adapter moves its data.
 */
public interface ItemMoveListener {

    void onItemMove(int fromPosition, int toPosition);
}
