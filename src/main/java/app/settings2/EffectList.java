/*
 * Builds the fixed list of seven effect entries in order 1 to 7. Each Bounds holds a name string,
 * an icon, a blurred icon and a color resource. Each call returns a new list.
 */
package app.settings2;

import java.util.ArrayList;
import java.util.List;

import app.waveform.Bounds;
import mp3player.theme.music.player.R;

public abstract class EffectList {
    /**
     * The add order is the list order, so index i holds effect i + 1.
     */
    public static List createEffectList() {
        List effectList = new ArrayList<>();
        effectList.add(new Bounds(R.string.effect_1, R.drawable.effect_icon_1, R.drawable.effect_icon_blur_1, R.color.effect_color_1));
        effectList.add(new Bounds(R.string.effect_2, R.drawable.effect_icon_2, R.drawable.effect_icon_blur_2, R.color.effect_color_2));
        effectList.add(new Bounds(R.string.effect_3, R.drawable.effect_icon_3, R.drawable.effect_icon_blur_3, R.color.effect_color_3));
        effectList.add(new Bounds(R.string.effect_4, R.drawable.effect_icon_4, R.drawable.effect_icon_blur_4, R.color.effect_color_4));
        effectList.add(new Bounds(R.string.effect_5, R.drawable.effect_icon_5, R.drawable.effect_icon_blur_5, R.color.effect_color_5));
        effectList.add(new Bounds(R.string.effect_6, R.drawable.effect_icon_6, R.drawable.effect_icon_blur_6, R.color.effect_color_6));
        effectList.add(new Bounds(R.string.effect_7, R.drawable.effect_icon_7, R.drawable.effect_icon_blur_7, R.color.effect_color_7));
        return effectList;
    }
}
