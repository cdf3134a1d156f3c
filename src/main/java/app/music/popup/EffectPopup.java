/*
 * Shows the equalizer's effect presets as a popup list, highlights the one in use, applies a
 * tapped preset and hands a long-pressed one to an edit callback. Items are built from
 * EqualizerManager.getEffects() starting at index 1, and each item's id is that list index. That
 * same id is passed to selectEffect, compared with getCurrentIndex for highlighting, and used to
 * look the effect back up on long press. The edit callback and the equalizer manager are fixed at
 * construction.
 */
package app.music.popup;

import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Effect;

import java.util.ArrayList;
import java.util.List;

import mp3player.theme.music.player.R;

import util.ListUtils;
import app.util.ScreenUtil;

import equalizer.EqualizerManager;
import config.ConfigManager;
import equalizer.EffectChangeListener;

import menu.ListPopup;
import menu.OptionItem;
import theme.ThemeColors;

public class EffectPopup extends ListPopup implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    private final EffectChangeListener effects;
    private final EqualizerManager equalizerManager;

    public EffectPopup(BaseActivity activity, EffectChangeListener effects) {
        super(activity, false);
        this.effects = effects;
        this.equalizerManager = ConfigManager.getInstance().getEqualizer();
        initPopup();
    }

    /**
     * Maps an effect id to its icon by subtracting 2 and indexing EFFECT_ICONS, falling back to
     * the first icon when out of range. For example id 2 gives index 0, id 23 gives 21 (the last
     * of the 22 icons), and id 1 or id 24 both land out of range and use the first icon.
     */
    public static int getEffectIcon(Effect effect) {
        int index = effect.getId();
        index = index - 2;
        if (index >= 0 && index < EFFECT_ICONS.length)
            return EFFECT_ICONS[index];
        return EFFECT_ICONS[0];
    }

    /**
     * Icon table indexed by effect id minus 2, so its order has to follow the ids getEffectIcon
     * receives.
     */
    private static final int[] EFFECT_ICONS = {
            R.drawable.vector_effect_defined, R.drawable.vector_effect_classical,
            R.drawable.vector_effect_dance, R.drawable.vector_effect_straightness,
            R.drawable.vector_effect_folk, R.drawable.vector_effect_heavymetal,
            R.drawable.vector_effect_hiphop, R.drawable.vector_effect_jazz,
            R.drawable.vector_effect_pop, R.drawable.vector_effect_rock,
            R.drawable.vector_effect_acoustic, R.drawable.vector_effect_bassboost,
            R.drawable.vector_effect_trebleboost, R.drawable.vector_effect_vocalboost,
            R.drawable.vector_effect_headphone, R.drawable.vector_effect_deep,
            R.drawable.vector_effect_electronic, R.drawable.vector_effect_latin,
            R.drawable.vector_effect_loud, R.drawable.vector_effect_lounge,
            R.drawable.vector_effect_piano, R.drawable.vector_effect_rb
    };

    private int getCurrentEffectIndex() {
        return equalizerManager.getCurrentIndex();
    }

    @Override
    protected void bindText(TextView textView, OptionItem item, ThemeColors themCtrl) {
        super.bindText(textView, item, themCtrl);
        // Highlights the row whose id equals the manager's current index; bindIcon applies the
        // same test to the icon tint, so text and icon stay in step.
        textView.setTextColor(item.getId() == getCurrentEffectIndex() ? themCtrl.getAccentColor() : themCtrl.getTextColor());
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setSingleLine();
        textView.setSelected(true);
    }

    @Override
    protected List createItems() {
        List items = new ArrayList<>();
        List<Effect> effects = equalizerManager.getEffects();
        // Starts at 1, so list entry 0 never appears; the loop index is kept as the item id, which
        // is why showAt scrolls to the current index minus 1.
        for (int i = 1; i < effects.size(); i++) {
            Effect effect = effects.get(i);
            int iconResId = getEffectIcon(effect);
            OptionItem item = OptionItem.create(i).setText(effect.getName())
                    .setIcon(iconResId);
            items.add(item);
        }
        return items;
    }

    @Override
    protected int getMaxHeight(List items) {
        // Caps the list at 66% of screen height: on a 1920px screen that is 1267px, used whenever
        // the base height is larger.
        return Math.min(super.getMaxHeight(items), (int) (ScreenUtil.getScreenHeight(activity) * 0.66f));
    }

    @Override
    protected void onItemSelected(OptionItem item) {
        // Dismisses first, then applies the preset chosen by its list index.
        dismiss();
        equalizerManager.selectEffect(item.getId());
    }

    @Override
    protected boolean onItemLongClick(OptionItem item) {
        // Returns true whether or not the id is in range, so the long press is always consumed; an
        // out-of-range id just leaves the popup open.
        List<Effect> effects = equalizerManager.getEffects();
        int position = item.getId();
        if (!ListUtils.isOutOfRange(effects, position)) {
            dismiss();
            this.effects.onEditEffect(effects.get(position));
        }
        return true;
    }

    @Override
    protected void showAt(View anchor) {
        popupWindow.showAsDropDown(anchor);
        listView.post(new Runnable() {
            @Override
            public void run() {
                // Posted so the scroll runs after the dropdown is shown. Row position is effect
                // index minus 1 because the list begins at index 1: current index 5 scrolls to row
                // 4, and index 0 clamps to row 0.
                listView.smoothScrollToPosition(Math.max(0, getCurrentEffectIndex() - 1));
            }
        });
    }

    @Override
    protected void bindIcon(ImageView icon, OptionItem item, ThemeColors themeColors) {
        super.bindIcon(icon, item, themeColors);
        ImageViewCompat.setImageTintList(icon, ColorStateList.valueOf(item.getId() == getCurrentEffectIndex() ?
                themeColors.getAccentColor() : themeColors.getTextColor()));
    }
}
