/*
 * Shows an AlertDialog built from a Config, fills the ListView with id dialog_list through an
 * adapter that draws each row as a CheckedTextView, and marks config.selectedPosition as the one
 * checked row. Config extends AlertDialog.Builder, so one object carries both the dialog's own
 * settings and the list's. show() reads the settings once, and ItemAdapter keeps the same Config
 * and reads it again each time it builds a new row.
 */
package app.dialogkit;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;

import java.util.List;

import dialog.AlertDialog;
import dialog.AppDialog;
import mp3player.theme.music.player.R;
import util.DensityUtil;

/**
 * The app's single-choice list dialog. It is an AlertDialog whose content is the list; a click goes
 * to itemClickListener, which closes the dialog itself (AppDialog.dismiss()).
 */
public class DialogStyle {

    /**
     * Its fields are public and are set directly before show() is called.
     */
    public static class Config extends AlertDialog.Builder {
        /**
         * The texts of the rows.
         */
        public List items;
        /**
         * The row shown checked; -1 for none.
         */
        public int selectedPosition = -1;
        /**
         * Check mark drawn at the end of each row (a checked-state selector); 0 for none.
         */
        public int checkedIconRes;
        /**
         * Handed to the ListView as it is, so it receives the parent, row view, position and id of
         * the clicked row.
         */
        public AdapterView.OnItemClickListener itemClickListener;
        /**
         * Tint of the check mark.
         */
        public int accentColor;
        /**
         * When set, it takes precedence over messageColor and the black fallback.
         */
        public ColorStateList itemTextColors;
    }

    public static void show(Activity activity, final Config config) {
        // Only fills in a layout the caller left at 0; a custom layout still needs a ListView with
        // id dialog_list for the lookup below.
        if (config.layoutId == 0) {
            config.layoutId = R.layout.music_material_list_dialog_layout;
        }
        AppDialog dialog = AlertDialog.create(activity, config);
        ListView listView = dialog.getWindow().findViewById(R.id.dialog_list);
        // In single-choice mode the ListView sets the checked state on Checkable rows, so the
        // CheckedTextView check mark follows setItemChecked and later clicks.
        listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(new ItemAdapter(activity, config));
        // Out-of-range values are skipped: with three items, selectedPosition 3 checks nothing,
        // and so does any value with a null list.
        if (config.selectedPosition >= 0 && config.items != null && config.selectedPosition < config.items.size()) {
            listView.setItemChecked(config.selectedPosition, true);
            // Scrolls so the checked row is in view when the dialog opens.
            listView.setSelection(config.selectedPosition);
        }
        listView.setOnItemClickListener(config.itemClickListener);
        dialog.show();
    }

    private static class ItemAdapter extends BaseAdapter {
        private final Activity activity;
        private final Config config;

        ItemAdapter(Activity activity, Config config) {
            this.activity = activity;
            this.config = config;
        }

        @Override
        public int getCount() {
            // A null list shows as an empty list rather than throwing.
            return config.items == null ? 0 : config.items.size();
        }

        @Override
        public Object getItem(int position) {
            return config.items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row keeps the styling it got when it was created; only its text is set
            // again below.
            CheckedTextView row = (CheckedTextView) convertView;
            if (row == null) {
                row = new CheckedTextView(activity);
                int padding = DensityUtil.dp2px(activity, 24f);
                row.setPadding(padding, 0, padding, 0);
                row.setMinHeight(DensityUtil.dp2px(activity, 48f));
                row.setGravity(Gravity.CENTER_VERTICAL);
                row.setTextSize(15f);
                if (config.checkedIconRes != 0) {
                    row.setCheckMarkDrawable(config.checkedIconRes);
                    // The tint is applied only for a non-zero colour, so 0 leaves the drawable's
                    // own colours.
                    if (config.accentColor != 0) {
                        row.setCheckMarkTintList(ColorStateList.valueOf(config.accentColor));
                    }
                }
                if (config.itemTextColors != null) {
                    row.setTextColor(config.itemTextColors);
                } else {
                    // The order is itemTextColors, then the builder's messageColor, then black.
                    row.setTextColor(config.messageColor != 0 ? config.messageColor : Color.BLACK);
                }
                if (config.typeface != null) {
                    row.setTypeface(config.typeface);
                }
            }
            // String.valueOf lets any item type be shown through toString, and a null item shows
            // as "null".
            row.setText(String.valueOf(getItem(position)));
            return row;
        }
    }
}
