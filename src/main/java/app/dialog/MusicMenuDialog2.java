/*
 * Bottom menu of actions for one Music object that arrives through the arguments bundle.
 * readArguments fills the music field, createMenuItems builds the rows, and onMenuItemClick closes
 * the dialog before dispatching on the row's title string id. Album and artist lookups run on
 * AsyncRunner and switch back to the UI thread to open the set screen. Ringtone and delete are
 * handed to CommonDialog. bindHeader replaces the default header with the track title, a favourite
 * toggle and a details button.
 */
package app.dialog;

import app.core.AudioController;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;

import base.MenuAdapter.MenuItem2;

import com.prisario.music.activity.ActivityAlbumMusic;
import com.prisario.music.activity.ActivityPlaylistSelect;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import data.AsyncRunner;
import data.MusicDatabase;

import base.BaseMenuDialog;

import java.util.ArrayList;
import java.util.List;

import mp3player.theme.music.player.R;

import theme.ThemeColors;

import util.FeatureCheck;
import util.ColorUtil2;

import app.settings2.PulseAnimator;
import app.settings2.AppUtils;
import app.settings2.AccessChecker;

import app.music.action.ActionParams;

public class MusicMenuDialog2 extends BaseMenuDialog {
    /**
     * Filled by readArguments and read by every menu action and by the header views.
     */
    private Music music;

    /**
     * Stored as a Parcelable in the fragment arguments, so the track is still there after the
     * fragment is recreated.
     */
    public static MusicMenuDialog2 newInstance(Music music) {
        MusicMenuDialog2 musicMenuDialog = new MusicMenuDialog2();
        Bundle bundle = new Bundle();
        bundle.putParcelable("music", music);
        musicMenuDialog.setArguments(bundle);
        return musicMenuDialog;
    }

    @Override
    protected List createMenuItems() {
        // List order is display order only; onMenuItemClick matches on title id, not position, so
        // reordering rows does not change which action runs.
        ArrayList<MenuItem2> arrayList = new ArrayList<>();
        arrayList.add(MenuItem2.create(R.string.operation_play, R.drawable.ic_menu_play));
        arrayList.add(MenuItem2.create(R.string.add_to, R.drawable.ic_menu_add));
        arrayList.add(MenuItem2.create(R.string.album, R.drawable.ic_menu_album));
        arrayList.add(MenuItem2.create(R.string.artist, R.drawable.ic_menu_artist));
        arrayList.add(MenuItem2.create(R.string.remove_from_queue, R.drawable.ic_menu_remove));
        arrayList.add(MenuItem2.create(R.string.dlg_ringtone_2, R.drawable.ic_menu_ringtone));
        arrayList.add(MenuItem2.create(R.string.dlg_share_music, R.drawable.ic_menu_share));
        arrayList.add(MenuItem2.create(R.string.delete, R.drawable.ic_menu_delete));
        return arrayList;
    }

    @Override
    protected void onMenuItemClick(MenuItem2 menuItem) {
        // The menu closes before any action runs, including the actions that open another screen
        // or dialog.
        dismiss();
        int id = menuItem.getTitleId();
        if (id == R.string.operation_play) {
            // Starts this track inside the list returned by getMusicList(false).
            AudioController.getInstance().setMusicAt(AudioController.getInstance().getMusicList(false), music, 5);
        } else if (id == R.string.add_to) {
            // The playlist picker opens only when AccessChecker allows it; otherwise the tap just
            // closes the menu.
            if (AccessChecker.isAllowed()) {
                ActivityPlaylistSelect.startWithMusic(activity, music);
            }
        } else if (id == R.string.album) {
            // -5 is the album set type
            AsyncRunner.execute(new Runnable() {
                @Override
                public void run() {
                    // The set is looked up by the track's album name on the background thread.
                    MusicSet musicSet = MusicDatabase.getInstance().findMusicSet(-5, music.getAlbum());
                    ((BaseActivity) activity).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ActivityAlbumMusic.launch(activity, musicSet, true, true);
                        }
                    });
                }
            });
        } else if (id == R.string.artist) {
            // -4 is the artist set type
            AsyncRunner.execute(new Runnable() {
                @Override
                public void run() {
                    // The same flow as the album branch, but the lookup uses the artist name.
                    MusicSet musicSet = MusicDatabase.getInstance().findMusicSet(-4, music.getArtist());
                    ((BaseActivity) activity).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ActivityAlbumMusic.launch(activity, musicSet, true, true);
                        }
                    });
                }
            });
        } else if (id == R.string.remove_from_queue) {
            // Removes the track from the play queue only; the file is not touched here.
            AudioController.getInstance().removeMusic(music);
        } else if (id == R.string.dlg_ringtone_2) {
            // Ringtone setting is delegated to CommonDialog with action type 6, and the track is
            // carried in ActionParams.
            CommonDialog newInstance = CommonDialog.newInstance(6, new ActionParams().setMusic(music));
            // Uses the host fragment manager because this dialog has already been dismissed.
            newInstance.show(getHostFragmentManager(), (String) null);
        } else if (id == R.string.dlg_share_music) {
            AppUtils.shareMusic(activity, music);
        } else if (id == R.string.delete) {
            // Delete goes through a CommonDialog of type 1 instead of deleting directly.
            CommonDialog newInstance2 = CommonDialog.newInstance(1, new ActionParams().setMusic(music));
            newInstance2.show(getHostFragmentManager(), (String) null);
        }
    }

    @Override
    public void readArguments(Bundle bundle) {
        // Reads the key that newInstance writes.
        this.music = bundle.getParcelable("music");
    }

    @Override
    protected void bindHeader(View view, TextView textView, ImageView imageView) {
        // Assumes the header view is a ViewGroup. Its default children are cleared and replaced
        // with the detail title layout, so the textView and imageView parameters go unused.
        ViewGroup viewGroup = (ViewGroup) view;
        viewGroup.removeAllViews();
        LayoutInflater.from(view.getContext()).inflate(R.layout.dialog_music_detail_title, viewGroup, true);
        // Points the inherited title field at the title view inside the newly inflated layout.
        menuTitleView = view.findViewById(R.id.bottom_menu_title);
        menuTitleView.setText(music.getTitle());
        ImageView imageView2 = view.findViewById(R.id.bottom_menu_title_icon);
        // A selector drawable built from two icons, so the selected state decides which icon is
        // shown.
        imageView2.setImageDrawable(ColorUtil2.createSelectorDrawable(view.getContext(), new int[]{R.drawable.ic_favorite_default, R.drawable.ic_favorite_selectted}));
        // The initial state mirrors the track's current favourite flag.
        imageView2.setSelected(music.isFavorite());
        imageView2.setOnClickListener(view2 -> {
            // The tap is ignored unless FeatureCheck.isAvailable passes.
            if (FeatureCheck.isAvailable()) {
                PulseAnimator.getInstance().startPulse(imageView2);
                AudioController.getInstance().toggleFavorite(music);
                // Re-reads isFavorite after toggling, so the icon follows whatever state
                // toggleFavorite left on this Music object.
                imageView2.setSelected(music.isFavorite());
            }
        });
        ImageView imageView3 = view.findViewById(R.id.bottom_menu_title_icon_2);
        imageView3.setImageResource(R.drawable.ic_menu_song_detail);
        imageView3.setOnClickListener(v -> {
            // Closes this menu and then opens the detail dialog for the same track.
            MusicMenuDialog2.this.dismiss();
            MusicDetailDialog.newInstance(MusicMenuDialog2.this.music).show(MusicMenuDialog2.this.getHostFragmentManager(), (String) null);
        });
    }

    @Override
    public boolean applyTheme(ThemeColors themeColors, Object key, View view) {
        if ("dialogFavorite".equals(key)) {
            // The tint list is built from the theme accent colour and a fixed colour value, chosen
            // by the icon's selected state.
            ImageViewCompat.setImageTintList((ImageView) view, ColorUtil2.createSelectedColorList(themeColors.getAccentColor(), -42406));
            return true;
        } else if ("dialogTitleIcon".equals(key)) {
            // The details icon gets a single accent tint that ignores view state.
            ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(themeColors.getAccentColor()));
            return true;
        } else {
            return super.applyTheme(themeColors, key, view);
        }
    }
}
