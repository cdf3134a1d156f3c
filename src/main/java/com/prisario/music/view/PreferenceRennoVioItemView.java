package com.prisario.music.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import app.permission.PermissionHelper;
import app.rennovio.RennoVioManager;
import app.settings2.MusicPreferences;
import mp3player.theme.music.player.R;

/**
 * The desktop-lyrics row: switches the lyric window on and off itself. Turning it on without the
 * overlay permission first asks for it (request code 20, answered in the settings screen).
 */
public class PreferenceRennoVioItemView extends PreferenceItemView {

    public PreferenceRennoVioItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean enable = !isSelected();
                if (enable && !PermissionHelper.hasPermission(getContext())) {
                    PermissionHelper.showPermissionTip((Activity) getContext(),
                            getContext().getString(R.string.float_window_permission_tip), 20);
                    return;
                }
                RennoVioManager.getInstance().setEnabled(enable);
                refresh();
            }
        });
    }

    public void refresh() {
        super.setSelected(MusicPreferences.getInstance().isDesktopLyrics());
    }
}
