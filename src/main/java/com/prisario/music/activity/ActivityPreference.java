package com.prisario.music.activity;

import android.os.Bundle;
import android.view.View;

import java.util.List;

import androidx.appcompat.widget.Toolbar;

import com.prisario.music.activity.base.BaseActivity;

import app.event.HeadsetPlugEvent;
import app.settings.PreferenceList;
import mp3player.theme.music.player.R;
import theme.ThemeColors;

/**
 * The settings screen: hosts the rows of activity_setting and hands every call to PreferenceList.
 */
public class ActivityPreference extends BaseActivity {
    private PreferenceList preferenceList;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.settings);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        preferenceList = new PreferenceList(this);
    }

    @Override
    public void onEvent(Object event) {
        super.onEvent(event);
        preferenceList.dispatchEvent(event);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> permissions) {
        super.onPermissionsGranted(requestCode, permissions);
        // The Bluetooth autoplay row asks with code 11 and turns on when the grant comes back.
        if (requestCode == 11) {
            preferenceList.dispatchEvent(new HeadsetPlugEvent());
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Back from a system settings screen: the handlers check the answers they wait for.
        preferenceList.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        preferenceList.onResume();
    }

    @Override
    protected void onDestroy() {
        preferenceList.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onThemeChanged(ThemeColors colors) {
        super.onThemeChanged(colors);
        if (preferenceList != null) {
            preferenceList.applyTheme(colors);
        }
    }
}
