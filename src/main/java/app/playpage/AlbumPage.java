/*
 * Builds the album page of the player pager from its layout and passes the effect type to the
 * effect view. Callers can attach a long-click handler to the rotating album view.
 */
package app.playpage;

import android.view.View;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.RotationalView;
import com.prisario.music.view.effect.EffectView;
import com.prisario.music.view.viewpager.LoopViewPager;

import mp3player.theme.music.player.R;

public class AlbumPage extends BasePage {
    public EffectView effectView;
    public RotationalView rotationalView;

    public AlbumPage(BaseActivity activity, LoopViewPager parent, int effectType) {
        super(activity, parent, R.layout.layout_play_page_album);
        effectView = rootView.findViewById(R.id.effectView);
        effectView.setEffectDrawable(effectType);
        rotationalView = rootView.findViewById(R.id.musicplay_info_album);
        // An effectType of -1 leaves the album view's effect mode off. Any other value, such as 0,
        // turns it on.
        rotationalView.setEffectMode(effectType != -1);
    }

    public void setOnAlbumLongClickListener(View.OnLongClickListener listener) {
        rotationalView.setOnLongClickListener(listener);
    }
}
