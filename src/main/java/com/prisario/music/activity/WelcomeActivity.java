package com.prisario.music.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import app.settings2.AdManager;

/**
 * The launcher. It reads whether the enter ad is to be skipped (shortcut and notification starts
 * ask for that), then opens the main screen and closes. There is no enter ad to wait for: the ad
 * stand-in has none, so the main screen opens at once.
 */
public class WelcomeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AdManager.readHideEnterAd(getIntent());
        startActivity(new Intent(this, MainTestActivity.class));
        finish();
    }
}
