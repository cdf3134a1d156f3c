package app.dialog;

import base.BaseMenuDialog;
import base.MenuAdapter.MenuItem2;

/**
 * A bottom menu of sort orders; the current order is shown checked.
 */
public abstract class BaseSortDialog extends BaseMenuDialog {

    public static class SortItem extends MenuItem2 {
        private final boolean checked;

        private SortItem(int titleId, int iconId, boolean checked) {
            super(titleId, iconId);
            this.checked = checked;
        }

        /**
         * A sort order; checked when it is the one in use.
         */
        public static SortItem create(int titleId, boolean checked) {
            return new SortItem(titleId, 0, checked);
        }

        /**
         * An action row that is never checked (such as "reverse").
         */
        public static SortItem forIndex(int titleId) {
            return new SortItem(titleId, 0, false);
        }

        public SortItem withIcon(int iconId) {
            return new SortItem(getTitleId(), iconId, checked);
        }

        @Override
        public boolean isChecked() {
            return checked;
        }
    }
}
