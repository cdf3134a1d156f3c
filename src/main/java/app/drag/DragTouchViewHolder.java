package app.drag;

/**
 * A list row that shows when it is being dragged. DragCallback calls onItemSelected when the row
 * is picked up and onItemClear once it has been dropped and has settled.
 */
public interface DragTouchViewHolder {

    void onItemSelected();

    void onItemClear();
}
