/*
 * A bottom menu of actions for one track inside a MusicSet. createMenuItems builds a fixed list
 * whose last entry is Remove or Delete, depending on the set id. onMenuItemClick first dismisses
 * the menu and then dispatches on the item's title string resource. Some actions go straight to
 * AudioController or another activity, and others open CommonDialog in mode 6 (ringtone), 1
 * (delete) or 2 (remove from set). bindHeader swaps the base header for a custom one with the
 * track title, which opens the tag editor, a favorite toggle and a detail button.
 */
package app.dialog;

import app.core.AudioController;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;

import com.prisario.music.activity.ActivityAudioEditor;
import com.prisario.music.activity.ActivityEditTags;
import com.prisario.music.activity.ActivityPlaylistSelect;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.image.artwork.ArtworkRequest;

import base.MenuAdapter.MenuItem2;
import base.BaseMenuDialog;

import java.util.ArrayList;
import java.util.List;

import theme.ThemeColors;

import mp3player.theme.music.player.R;

import app.music.action.ActionParams;

import util.ColorUtil2;
import util.FeatureCheck;

import app.settings2.AccessChecker;
import app.settings2.AppUtils;
import app.settings2.PulseAnimator;

public class MusicMenuDialog extends BaseMenuDialog {
    private Music music;
    private MusicSet musicSet;

    public static MusicMenuDialog newInstance(Music music, MusicSet musicSet) {
        MusicMenuDialog dialog = new MusicMenuDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable("music", music);
        bundle.putParcelable("set", musicSet);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    protected List<MenuItem2> createMenuItems() {
        // Order here is display order. Each item needs a distinct title resource, because clicks
        // are told apart by that id.
        List<MenuItem2> items = new ArrayList<>();
        items.add(MenuItem2.create(R.string.play_next_2, R.drawable.ic_menu_next_play));
        items.add(MenuItem2.create(R.string.add_to, R.drawable.ic_menu_add));
        items.add(MenuItem2.create(R.string.operation_enqueue, R.drawable.ic_menu_enqueue));
        items.add(MenuItem2.create(R.string.dlg_ringtone_2, R.drawable.ic_menu_ringtone));
        items.add(MenuItem2.create(R.string.audio_editor_title, R.drawable.ic_audio_editor));
        items.add(MenuItem2.create(R.string.dlg_manage_artwork, R.drawable.ic_menu_artwork));
        items.add(MenuItem2.create(R.string.dlg_share_music, R.drawable.ic_menu_share));
        // A set id of -11, -2 or any positive value shows Remove, so id 5 gives Remove. Any other
        // id, such as -1, shows Delete.
        if (musicSet.getId() == -11 || musicSet.getId() == -2 || musicSet.getId() > 0) {
            items.add(MenuItem2.create(R.string.remove, R.drawable.ic_menu_remove));
        } else {
            items.add(MenuItem2.create(R.string.delete, R.drawable.ic_menu_delete));
        }
        return items;
    }

    @Override
    protected void onMenuItemClick(MenuItem2 info) {
        dismiss();
        // Dispatches on the title resource, so a new item must also get a case here or it only
        // closes the menu.
        switch (info.getTitleId()) {
            case R.string.add_to:
                // When access is not allowed, the click only closes the menu.
                if (AccessChecker.isAllowed()) {
                    ActivityPlaylistSelect.startWithMusic(activity, music);
                }
                break;
            case R.string.play_next_2:
                AudioController.getInstance().appendMusicToNext(music);
                break;
            case R.string.operation_enqueue:
                AudioController.getInstance().appendMusic(music);
                break;
            case R.string.dlg_manage_artwork:
                ArtworkManageDialog
                        .newInstance(ArtworkRequest.create(music))
                        .show(((BaseActivity) activity).getSupportFragmentManager(), null);
                break;
            case R.string.dlg_share_music:
                AppUtils.shareMusic(activity, music);
                break;
            case R.string.dlg_ringtone_2:
                CommonDialog
                        .newInstance(6, new ActionParams().setMusic(music))
                        .show(getHostFragmentManager(), null);
                break;
            case R.string.delete:
                CommonDialog
                        .newInstance(1, new ActionParams().setMusic(music))
                        .show(getHostFragmentManager(), null);
                break;
            case R.string.remove:
                // Remove passes the set as well as the track, unlike Delete, so the action knows
                // which collection to remove it from.
                CommonDialog
                        .newInstance(2,
                                new ActionParams().setMusic(music).setMusicSet(musicSet))
                        .show(((BaseActivity) activity).getSupportFragmentManager(), null);
                break;
            case R.string.audio_editor_title:
                ActivityAudioEditor.start(activity, music);
                break;
            default:
                break;
        }
    }

    @Override
    public void readArguments(Bundle bundle) {
        // Reads the two parcelables stored by newInstance. createMenuItems reads musicSet's id, so
        // the set must be present.
        music = bundle.getParcelable("music");
        musicSet = bundle.getParcelable("set");
    }

    @Override
    protected void bindHeader(View headerView, TextView titleView, ImageView iconView) {
        MusicMenuDialog dialog = this;
        ViewGroup tvParent = (ViewGroup) headerView;
        // Clears the base header's children and inflates the custom title layout into the same
        // parent.
        tvParent.removeAllViews();
        LayoutInflater.from(headerView.getContext()).inflate(R.layout.dialog_music_detail_title, tvParent, true);
        // menuTitleView is an inherited field and is reassigned here to the view in the new
        // layout.
        menuTitleView = headerView.findViewById(R.id.bottom_menu_title);
        menuTitleView.setText(music.getTitle());
        menuTitleView.setOnClickListener(v -> {
            dismiss();
            ActivityEditTags.start(activity, music);
        });
        ImageView iv = headerView.findViewById(R.id.bottom_menu_title_icon);
        Drawable favoriteDrawable = ColorUtil2.createSelectorDrawable(headerView.getContext(), new int[]{R.drawable.ic_favorite_default, R.drawable.ic_favorite_selectted});
        iv.setImageDrawable(favoriteDrawable);
        // The selector drawable shows the favorite state through the view's selected flag.
        iv.setSelected(music.isFavorite());
        iv.setOnClickListener(v -> {
            // When the feature check fails, the tap does nothing. Otherwise the selected state is
            // read again after the toggle, so the icon shows the track's resulting favorite state.
            if (FeatureCheck.isAvailable()) {
                PulseAnimator.getInstance().startPulse(iv);
                AudioController.getInstance().toggleFavorite(music);
                iv.setSelected(music.isFavorite());
            }
        });
        ImageView detailIcon = headerView.findViewById(R.id.bottom_menu_title_icon_2);
        detailIcon.setImageResource(R.drawable.ic_menu_song_detail);
        // Dismisses this menu before showing the detail dialog on the host's fragment manager.
        detailIcon.setOnClickListener(v -> {
            dismiss();
            MusicDetailDialog.newInstance(music).show(dialog.getHostFragmentManager(), null);
        });
    }

    @Override
    public boolean applyTheme(ThemeColors themeColors, Object theme, View view) {

        if ("dialogFavorite".equals(theme)) {
            // Favorite icons get a tint list that changes between the icon color and a fixed
            // opaque color according to the selected state.
            ImageViewCompat.setImageTintList((ImageView) view, ColorUtil2.createSelectedColorList(themeColors.getIconColor(), 0xFFFF5A5A));
            return true;
        } else if ("dialogTitleIcon".equals(theme)) {
            ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(themeColors.getIconColor()));
            return true;
        }
        return super.applyTheme(themeColors, theme, view);
    }
}
