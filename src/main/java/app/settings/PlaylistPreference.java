/*
 * Handles two playlist settings: where added tracks go, top or end, and the track limit. The
 * add-position choice is read and written through MusicPreferences, with index 0 meaning top and 1
 * meaning end. The list dialog's item order matches those indices, so the clicked index is stored
 * as it is. The track-limit summary is refreshed from LimitSettings whenever a LimitChangedEvent
 * reaches onEvent, and the constructor sends one itself to fill the summary the first time.
 */
package app.settings;

import android.view.View;
import android.widget.AdapterView;

import app.dialog.PlaylistLimitDialog;
import app.settings2.DialogFactory;
import app.settings2.MusicPreferences;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.PreferenceItemView;

import java.util.ArrayList;
import java.util.List;

import mp3player.theme.music.player.R;

import app.playlist.LimitSettings;

import dialog.AppDialog;
import app.dialogkit.DialogStyle;

import util.FeatureCheck;

public class PlaylistPreference extends PreferenceHandler implements View.OnClickListener {
    private PreferenceItemView trackLimitItem;
    private PreferenceItemView addPositionItem;

    public PlaylistPreference(BaseActivity activity) {
        super(activity);
        addPositionItem = activity.findViewById(R.id.preference_playlist_add_position);
        addPositionItem.setOnClickListener(this);
        updateAddPositionTips();
        trackLimitItem = activity.findViewById(R.id.preference_playlist_track_limit);
        trackLimitItem.setOnClickListener(this);
        // Reuses the event path for the first summary; trackLimitItem must already be assigned
        // because onEvent uses it.
        onEvent(new LimitSettings.LimitChangedEvent());
    }

    private void updateAddPositionTips() {
        int position = MusicPreferences.getInstance().getPlaylistAddPosition();
        // 0 shows the top text and 1 shows the end text; any other stored value leaves the tips as
        // they were.
        switch (position) {
            case 0:
                addPositionItem.setTips(R.string.add_music_position_top);
                break;
            case 1:
                addPositionItem.setTips(R.string.add_music_position_end);
                break;
            default:
                break;
        }
    }

    private void showAddPositionDialog() {
        List<String> items = new ArrayList<>(2);
        items.add(activity.getString(R.string.add_music_position_top));
        items.add(activity.getString(R.string.add_music_position_end));
        DialogStyle.Config builder = DialogFactory.buildMaterialListDialog(activity);
        builder.items = items;
        // Marks the stored position as checked; this works because list index i and stored value i
        // mean the same thing.
        builder.selectedPosition = (MusicPreferences.getInstance().getPlaylistAddPosition());
        builder.itemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The dialog is dismissed first, then the choice is saved and the tips refreshed.
                AppDialog.dismiss();
                MusicPreferences.getInstance().setPlaylistAddPosition(i);
                updateAddPositionTips();
            }
        };
        DialogStyle.show(activity, builder);
    }

    @Override
    public void onEvent(Object event) {
        // The base handler gets the event first, then this handler checks for limit changes.
        super.onEvent(event);
        if (event instanceof LimitSettings.LimitChangedEvent) {
            // The summary text comes from LimitSettings and is rebuilt on each event.
            trackLimitItem.setTips(LimitSettings.getLimitSummary(activity));
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.preference_playlist_track_limit) {
            // The limit dialog is a fragment with no tag; this handler updates only through
            // onEvent.
            PlaylistLimitDialog.newInstance().show(activity.getSupportFragmentManager(), null);
        } else if (v.getId() == R.id.preference_playlist_add_position) {
            // When FeatureCheck.isAvailable() returns false, the click does nothing.
            if (FeatureCheck.isAvailable()) {
                showAddPositionDialog();
            }
        }
    }
}
