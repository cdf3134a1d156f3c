package j8;

import mp3player.theme.music.player.R;

/**
 * Keys of the tags that helpers keep on views (View.setTag needs resource ids as keys).
 */
public class ViewTagIds {
    public static final int selectorTag = R.id.selector_tag;
}
