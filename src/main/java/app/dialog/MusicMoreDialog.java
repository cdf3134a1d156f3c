/*
 * Builds a four-row menu for one Music passed in the fragment arguments, so the track is restored
 * if the dialog is re-created, and routes each click by the row's title string id. Every click
 * first closes the dialog; then it runs the complete listener, opens a follow-up dialog for the
 * same track, or shares it.
 */
package app.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisario.music.entity.Music;

import java.util.ArrayList;
import java.util.List;

import app.music.action.ActionParams;
import app.settings2.AppUtils;
import base.BaseMenuDialog;
import base.MenuAdapter.MenuItem2;
import mp3player.theme.music.player.R;

/**
 * The player's "more" menu on the lyric page, for the playing song: lyric settings (handed to the
 * complete listener, which opens them), lyric search, share and ringtone.
 */
public class MusicMoreDialog extends BaseMenuDialog {
    /**
     * Read back from the "music" argument; bindHeader and every click use it.
     */
    private Music music;
    private Runnable completeListener;

    public static MusicMoreDialog newInstance(Music music) {
        MusicMoreDialog dialog = new MusicMoreDialog();
        Bundle bundle = new Bundle();
        // Stored as a Parcelable in the arguments rather than only in the field, so the framework
        // hands it back through readArguments.
        bundle.putParcelable("music", music);
        dialog.setArguments(bundle);
        return dialog;
    }

    public void setCompleteListener(Runnable completeListener) {
        this.completeListener = completeListener;
    }

    @Override
    public void readArguments(Bundle bundle) {
        music = bundle.getParcelable("music");
    }

    @Override
    protected void bindHeader(View headerView, TextView titleView, ImageView iconView) {
        titleView.setText(music.getTitle());
    }

    @Override
    protected List createMenuItems() {
        // The order added here is the order of the rows.
        List<MenuItem2> items = new ArrayList<>();
        items.add(MenuItem2.create(R.string.lyric_settings, R.drawable.ic_menu_edit_tags));
        items.add(MenuItem2.create(R.string.search_lyrics, R.drawable.ic_menu_rename));
        items.add(MenuItem2.create(R.string.dlg_share_music, R.drawable.ic_menu_share));
        items.add(MenuItem2.create(R.string.dlg_ringtone_2, R.drawable.ic_menu_ringtone));
        return items;
    }

    @Override
    protected void onMenuItemClick(MenuItem2 item) {
        // Runs before any branch, so the dialog closes even when the title matches none of them.
        dismiss();
        int titleId = item.getTitleId();
        if (titleId == R.string.lyric_settings) {
            // The listener is lost when the dialog is rebuilt after a configuration change.
            if (completeListener != null) {
                completeListener.run();
            }
        } else if (titleId == R.string.search_lyrics) {
            // Shown on the host's fragment manager because this dialog is already being dismissed.
            LyricSearchDialog.newInstance(music).show(getHostFragmentManager(), null);
        } else if (titleId == R.string.dlg_share_music) {
            AppUtils.shareMusic(activity, music);
        } else if (titleId == R.string.dlg_ringtone_2) {
            // The track reaches CommonDialog wrapped in ActionParams, the same way other dialogs
            // pass it on.
            CommonDialog.newInstance(6, new ActionParams().setMusic(music)).show(getHostFragmentManager(), null);
        }
    }
}
