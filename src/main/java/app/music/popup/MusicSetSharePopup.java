/*
 * Offers share and, for a single set with id above 1, rename on a list of music sets, in a popup
 * placed above its anchor. Sharing resolves the sets to songs on a background executor and posts
 * the share to the main thread. It uses the multi-song share for more than one song and the
 * single-song share otherwise.
 */
package app.music.popup;

import app.core.MusicSupport;

import android.view.Gravity;
import android.view.View;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.util.ArrayList;
import java.util.List;

import mp3player.theme.music.player.R;

import app.dialog.NewPlaylistDialog;

import util.MainThreadExecutor;
import util.ResourceUtil;
import util.DensityUtil;
import util.ToastUtil;

import app.settings2.AppUtils;

import executor.BackgroundExecutor;

import menu.ListPopup;
import menu.OptionItem;

public class MusicSetSharePopup extends ListPopup {

    private List musicSets;

    public MusicSetSharePopup(BaseActivity activity, List sets) {
        super(activity, false);
        this.musicSets = sets;
        initPopup();
    }

    @Override
    protected List createItems() {
        ArrayList items = new ArrayList();
        // Rename needs exactly one selected set with id above 1; share is always present and
        // listed last.
        if (musicSets.size() == 1 && ((MusicSet) musicSets.get(0)).getId() > 1) {
            items.add(OptionItem.create(R.string.rename));
        }
        items.add(OptionItem.create(R.string.share));
        return items;
    }

    @Override
    protected void onItemSelected(OptionItem item) {
        dismiss();
        switch (item.getId()) {
            case R.string.share:
                BackgroundExecutor.getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        // MusicSupport.process turns the sets into songs off the main thread; when
                        // none come back the toast is shown and nothing is posted.
                        final List musics = MusicSupport
                                .process(musicSets, true);
                        if (musics.isEmpty()) {
                            ToastUtil.show(activity, R.string.select_musics_empty);
                            return;
                        }
                        MainThreadExecutor.getInstance().post(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        // Exactly one song goes to shareMusic and more go to
                                        // shareMusics; the empty case has already returned.
                                        if (musics.size() > 1) {
                                            AppUtils.shareMusics(activity, musics);
                                        } else {
                                            AppUtils.shareMusic(activity, (Music) musics.get(0));
                                        }
                                    }
                                });
                    }
                });
                break;
            case R.string.rename:
                // Guarded against an empty list, though createItems only adds rename for a single
                // set.
                if (!musicSets.isEmpty()) {
                    NewPlaylistDialog.newInstanceForSet((MusicSet) musicSets.get(0), 1)
                            .show(((BaseActivity) activity).getSupportFragmentManager(), null);
                }
                break;
        }

    }

    @Override
    protected int getPopupAnimStyle() {
        return R.style.EditMorePopupAnim;
    }

    @Override
    protected int getGravity() {
        return (ResourceUtil.isRtl(activity) ? Gravity.LEFT : Gravity.RIGHT)
                | Gravity.TOP;
    }

    // Places the popup above the anchor, one 48dp row per item
    @Override
    protected int[] getLocation(View anchorView) {
        // Rebuilds the item list to count rows, so the height follows the same rename rule as the
        // menu: with share and rename at 3px per dp, 144 * 2 + 10 = 298px above the anchor's top.
        List items = createItems();
        int height = DensityUtil.dp2px(activity, 48) * items.size() + 10;
        int[] location = new int[2];
        anchorView.getLocationOnScreen(location);
        location[0] = 0;
        location[1] -= height;
        return location;
    }
}
