/*
 * Renames an EdgeEntity passed in the arguments, with names limited to 12 characters and the
 * current name preselected so typing replaces it. On rename, the trimmed name must be non-empty
 * and unknown to EdgeEntityStore. The dialog then dismisses, sets the name on its own entity,
 * saves it on AsyncRunner and posts EdgeLightingManager.notifyRefresh back to the main thread. The
 * keyboard is shown when the view is created and hidden on every dismiss.
 */
package app.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Selection;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.prisario.music.entity.EdgeEntity;

import jalnetor.EdgeLightingManager;

import app.base.BaseDialog2;

import mp3player.theme.music.player.R;

import util.EditTextUtil;
import app.util.KeyboardUtils;
import util.MainThreadExecutor;
import util.ToastUtil;

import data.AsyncRunner;
import app.data.EdgeEntityStore;

public class RenameEdgeDialog extends BaseDialog2 implements View.OnClickListener {

    private EdgeEntity entity;
    private EditText nameEdit;

    public static RenameEdgeDialog newInstance(EdgeEntity entity) {
        RenameEdgeDialog renameEdgeDialog = new RenameEdgeDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable("entity", entity);
        renameEdgeDialog.setArguments(bundle);
        return renameEdgeDialog;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.dialog_button_cancel) {
            dismiss();
        } else if (id == R.id.dialog_button_rename) {
            // The name is trimmed, so a name of only spaces counts as empty and is rejected with
            // the input-error toast.
            String name = nameEdit.getText().toString().trim();
            if (name.isEmpty()) {
                ToastUtil.show(activity, R.string.equalizer_edit_input_error);
                return;
            }
            if (EdgeEntityStore.getInstance().containsName(name)) {
                ToastUtil.show(activity, R.string.name_exist);
                return;
            }
            // The dialog closes before the save, which runs in the background after it is gone.
            dismiss();
            entity.setName(name);
            AsyncRunner.execute(new Runnable() {
                @Override
                public void run() {
                    // The store update runs on AsyncRunner. The refresh is posted to the main
                    // thread only after update returns, so the refresh runs after the new name is
                    // stored.
                    EdgeEntityStore.getInstance().update(entity);
                    MainThreadExecutor.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            EdgeLightingManager.getInstance().notifyRefresh();
                        }
                    });
                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without arguments, entity stays null, and the getName call below needs it.
        if (getArguments() != null) entity = getArguments().getParcelable("entity");
        View contentView = inflater.inflate(R.layout.dialog_lighting_rename, container, false);
        contentView.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
        contentView.findViewById(R.id.dialog_button_rename).setOnClickListener(this);
        nameEdit = contentView.findViewById(R.id.dialog_edittext);
        EditTextUtil.setMaxLength(nameEdit, 12);
        KeyboardUtils.showKeyboard(nameEdit, activity);
        nameEdit.setText(entity.getName());
        // Selects the whole prefilled name so the first keystroke replaces it.
        Selection.selectAll(nameEdit.getText());
        return contentView;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The keyboard is hidden before the base dismissal runs.
        KeyboardUtils.hideKeyboard(nameEdit, activity);
        super.onDismiss(dialog);
    }
}
