/*
 * Lists saved backups in a dialog whose height wraps its content, and restores the backup the user
 * taps. createContentView attaches a RecoveryListAdapter to a vertical RecyclerView and shows a
 * loading tip. When BackupManager's loadBackups callback hands over the records, it fills the
 * adapter and replaces the tip with an empty-list message or blank text. Tapping a row dismisses
 * the dialog and passes that BackupItem to BackupManager.restore. Each RecoveryViewHolder takes
 * its colors from the theme when it is created and shows the name, date and summary of one item.
 */
package app.dialog;

import adapter.BaseMusicAdapter;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.view.recycle.WrapContentLinearLayoutManager;

import app.base.BaseDialog;

import java.util.List;

import theme.ThemeColors;
import app.theme.ThemeManager;

import mp3player.theme.music.player.R;

import util.ColorUtil;
import util.DateUtils;

import app.backup.BackupManager;
import app.backup.BackupItem;

import app.settings2.MusicSetUtil;

public class RecoveryListDialog extends BaseDialog {
    private RecoveryListAdapter adapter;
    private TextView tipView;

    public static RecoveryListDialog newInstance() {
        return new RecoveryListDialog();
    }

    @Override
    protected int getContentHeight(Configuration newConfig) {
        // The dialog is only as tall as its content, so a short list gives a short dialog.
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_recovery_list, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.recovery_recycler_view);
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(activity, RecyclerView.VERTICAL, false));

        adapter = new RecoveryListAdapter(inflater);
        adapter.setOnItemClickListener((object, itemView, position) -> {
            // The dialog is dismissed before the restore starts. The tapped object is cast to
            // BackupItem, so the adapter must hold only BackupItem objects.
            dismiss();
            BackupManager.getInstance().restore(activity, (BackupItem) object);
        });
        recyclerView.setAdapter(adapter);

        tipView = view.findViewById(R.id.recovery_tip_view);
        // The loading text stays until the loadBackups callback replaces it.
        tipView.setText(R.string.common_loading);
        BackupManager.getInstance().loadBackups(data -> {
            // The callback's data is cast to a raw List. The count is checked after setItems, so
            // an empty or missing result shows list_backup_empty.
            List records = (List) data;
            adapter.setItems(records);
            if (adapter.getItemCount() == 0) {
                tipView.setText(R.string.list_backup_empty);
            } else {
                tipView.setText("");
            }
        });
        return view;
    }

    /**
     * Supplies only the row layout and holder type; item storage and click dispatch come from
     * BaseMusicAdapter.
     */
    static class RecoveryListAdapter extends BaseMusicAdapter {
        public RecoveryListAdapter(LayoutInflater inflate) {
            super(inflate);
        }

        @Override
        public RecoveryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RecoveryViewHolder(this, inflater.inflate(R.layout.dialog_recovery_list_item, parent, false));
        }
    }

    static class RecoveryViewHolder extends BaseMusicAdapter.BaseMusicHolder {
        private final TextView titleView;
        private final TextView dateView;
        private final TextView descView;

        public RecoveryViewHolder(BaseMusicAdapter musicAdapter, View itemView) {
            super(musicAdapter, itemView);

            titleView = itemView.findViewById(R.id.item_title);
            dateView = itemView.findViewById(R.id.item_date);
            descView = itemView.findViewById(R.id.item_des);

            // Colors come from the theme that is current when the holder is created, not when it
            // is bound.
            ThemeColors themeColor = ThemeManager.getInstance().getCurrentTheme();
            titleView.setTextColor(themeColor.getTextColor());
            dateView.setTextColor(themeColor.getTextColor());
            descView.setTextColor(themeColor.getTextColor());
            // The pressed-state background has 0 as its normal color, so only presses show a fill.
            itemView.setBackground(ColorUtil.createPressedDrawable(0, themeColor.getPressedColor()));
        }

        @Override
        public void clear() {
        }

        @Override
        public void bind(Object object) {
            bindRecord((BackupItem) object);
        }

        public void bindRecord(BackupItem item) {
            titleView.setText(item.getName());
            // Shows the item's time as year-month-day; MusicSetUtil builds the summary line from
            // the item.
            dateView.setText(DateUtils.format(item.getTime(), "yyyy-MM-dd"));
            descView.setText(MusicSetUtil.getPlaylistSummary(item));
        }
    }
}
