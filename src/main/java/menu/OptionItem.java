package menu;

import android.content.Context;

/**
 * One entry of a popup menu. Its id is usually the string resource of its title, so a menu's
 * choices can be told apart by their titles; setText gives it another label.
 */
public class OptionItem {
    private static final int TYPE_NORMAL = 0;
    private static final int TYPE_CHECKABLE = 1;
    private static final int TYPE_SUB_MENU = 2;
    private static final int TYPE_TITLE = 3;

    private final int id;
    private final int type;
    private int title;
    private String text;
    private int icon;
    private boolean checked;

    private OptionItem(int id, int type) {
        this.id = id;
        this.type = type;
        this.title = id;
    }

    public static OptionItem create(int id) {
        return new OptionItem(id, TYPE_NORMAL);
    }

    /**
     * An entry with a check mark, shown checked or not.
     */
    public static OptionItem createChecked(int id, boolean checked) {
        OptionItem item = new OptionItem(id, TYPE_CHECKABLE);
        item.checked = checked;
        return item;
    }

    /**
     * An entry that opens a further menu; it is shown with an arrow.
     */
    public static OptionItem createSubMenu(int id) {
        return new OptionItem(id, TYPE_SUB_MENU);
    }

    /**
     * A heading over the entries below it; it cannot be picked.
     */
    public static OptionItem createTitle(int id) {
        return new OptionItem(id, TYPE_TITLE);
    }

    public int getId() {
        return id;
    }

    /**
     * The string resource of the title.
     */
    public int getTitle() {
        return title;
    }

    /**
     * The label: the text set with setText, or else the title resource.
     */
    public String getTitle(Context context) {
        if (text != null) {
            return text;
        }
        return title != 0 ? context.getString(title) : "";
    }

    public OptionItem setText(String text) {
        this.text = text;
        return this;
    }

    public int getIcon() {
        return icon;
    }

    public OptionItem setIcon(int icon) {
        this.icon = icon;
        return this;
    }

    public boolean isCheckable() {
        return type == TYPE_CHECKABLE;
    }

    public boolean isChecked() {
        return checked;
    }

    public boolean isSubMenu() {
        return type == TYPE_SUB_MENU;
    }

    public boolean isTitle() {
        return type == TYPE_TITLE;
    }
}
