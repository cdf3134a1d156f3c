package operation;

/**
 * One item of a batch operation as its callbacks see it: the data it was made for.
 */
public class ListItemView {
    private final Object data;

    public ListItemView(Object data) {
        this.data = data;
    }

    public Object getData() {
        return data;
    }
}
