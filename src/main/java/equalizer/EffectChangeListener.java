/*
 * Builds and shows the equalizer screen's dialogs and hands each confirmed choice to the equalizer
 * through ConfigManager. The name dialogs share a single-line field from createNameField. Their
 * positive buttons call readName and dismiss only when it returns a name, so an empty entry leaves
 * the dialog open with a toast. The reverb and band-count list dialogs call AppDialog.dismiss,
 * which closes the dialog shown last, before applying the choice.
 */
package equalizer;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.prisario.music.activity.ActivityEqualizer;
import com.prisario.music.entity.Effect;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.dialogkit.DialogStyle;
import app.music.popup.EffectPopup;
import app.settings2.DialogFactory;
import app.settings2.EditTextHelper;
import config.ConfigManager;
import dialog.AlertDialog;
import dialog.AppDialog;
import mp3player.theme.music.player.R;
import util.ToastUtil;

/**
 * The dialogs of the equalizer screen: saving the user-defined bands as an effect, renaming or
 * deleting a saved effect, the reverb preset and the band count.
 */
public class EffectChangeListener {
    /**
     * Hosts the dialogs and the effect popup, supplies the strings, and receives the chosen reverb
     * preset.
     */
    private final ActivityEqualizer activity;

    public EffectChangeListener(ActivityEqualizer activity) {
        this.activity = activity;
    }

    public void saveUserEffect() {
        final EditText editText = createNameField("");
        AlertDialog.Builder builder = DialogFactory.buildMaterialDialog(activity);
        builder.title = activity.getString(R.string.save);
        builder.contentView = editText;
        builder.negativeText = activity.getString(R.string.cancel);
        builder.positiveText = activity.getString(R.string.save);
        builder.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The name is checked before dismissing so the user can correct it. saveEffect
                // stores a copy of the current bands under that name and makes it the current
                // effect.
                String name = readName(editText);
                if (name != null) {
                    dialog.dismiss();
                    ConfigManager.getInstance().getEqualizer().saveEffect(name);
                }
            }
        };
        AlertDialog.show(activity, builder);
    }

    /**
     * Effects the user saved can be renamed or deleted; the built-in ones stay as they are.
     */
    public void onEditEffect(final Effect effect) {
        // Type 2 marks effects the user saved. The user-defined entry and the presets return
        // without a dialog.
        if (effect.getType() != 2) {
            return;
        }
        final EditText editText = createNameField(effect.getName());
        AlertDialog.Builder builder = DialogFactory.buildMaterialDialog(activity);
        builder.title = activity.getString(R.string.equalizer_edit);
        builder.contentView = editText;
        // Here the negative button is the delete action, and it deletes at once with no second
        // confirmation.
        builder.negativeText = activity.getString(R.string.delete);
        builder.negativeListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                ConfigManager.getInstance().getEqualizer().deleteEffect(effect);
            }
        };
        builder.positiveText = activity.getString(R.string.rename);
        builder.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String name = readName(editText);
                if (name != null) {
                    dialog.dismiss();
                    ConfigManager.getInstance().getEqualizer().renameEffect(effect, name);
                }
            }
        };
        AlertDialog.show(activity, builder);
    }

    public void showReverbDialog() {
        DialogStyle.Config builder = DialogFactory.buildMaterialListDialog(activity);
        builder.items = Arrays.asList(activity.getResources().getStringArray(R.array.equalizer_free_verb));
        // Marks the stored reverb as chosen. The reverb value is a position in the
        // equalizer_free_verb array.
        builder.selectedPosition = ConfigManager.getInstance().getReverb();
        builder.itemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AppDialog.dismiss();
                // Stores the position, then passes the same position to the screen.
                ConfigManager.getInstance().setReverb(position, true);
                activity.setReverbPreset(position);
            }
        };
        DialogStyle.show(activity, builder);
    }

    /**
     * 5 or 10 bands; onChanged runs once the choice is applied.
     */
    public static void showEqualizerTypeDialog(ActivityEqualizer activity, final Runnable onChanged) {
        final EqualizerManager equalizer = ConfigManager.getInstance().getEqualizer();
        List<String> items = new ArrayList<>();
        items.add(activity.getString(R.string.equalizer_bands_5));
        items.add(activity.getString(R.string.equalizer_bands_10));
        DialogStyle.Config builder = DialogFactory.buildMaterialListDialog(activity);
        builder.title = activity.getString(R.string.menu_title_equalizer_type);
        builder.items = items;
        // Any band count other than 10 selects the 5-band row.
        builder.selectedPosition = MusicUtils.getBands() == 10 ? 1 : 0;
        builder.itemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AppDialog.dismiss();
                // setBandCount does nothing when the count is unchanged, but onChanged still runs.
                equalizer.setBandCount(position == 1 ? 10 : 5);
                onChanged.run();
            }
        };
        DialogStyle.show(activity, builder);
    }

    /**
     * Any other toolbar item opens the effect list.
     */
    public void onOtherMenuSelected(ActivityEqualizer activity) {
        // The popup is anchored to the equalizer_effect_bg view of the activity passed in, not of
        // the field.
        new EffectPopup(activity, this).show(activity.findViewById(R.id.equalizer_effect_bg));
    }

    private EditText createNameField(String name) {
        EditText editText = new EditText(activity);
        editText.setSingleLine();
        editText.setText(name);
        // Puts the cursor after the prefilled text, so a rename can start by erasing or appending.
        editText.setSelection(name.length());
        EditTextHelper.setDefaultHighlight(editText);
        return editText;
    }

    /**
     * The trimmed name, or null (with a hint) when it is empty.
     */
    private String readName(EditText editText) {
        // Whitespace-only input trims to empty and gets the same hint. A name like "  Rock " is
        // stored as "Rock".
        String name = editText.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            ToastUtil.show(activity, R.string.equalizer_edit_input_error);
            return null;
        }
        return name;
    }
}
