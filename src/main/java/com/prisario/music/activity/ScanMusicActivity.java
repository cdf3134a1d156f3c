/*
 * Reads the device, or the folders picked in ScanSettingActivity, into the library on a background
 * thread. startScan keeps the running MusicScanner in scanner and shows each path being read, then
 * the song count, in statusView. When the scan returns, it announces the changed library through
 * AudioController. Back while scanner is set asks first through a dialog, and interruptScan and
 * onDestroy stop the scan and clear scanner, so any result still on its way to the views is
 * dropped.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

import androidx.appcompat.widget.Toolbar;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.model.scan.MusicScanner;

import app.core.AudioController;
import app.dialog.CommonDialog;
import app.settings2.MusicSetUtil;
import event.MusicListChangedEvent;
import executor.BackgroundExecutor;
import mp3player.theme.music.player.R;

/**
 * Reads the device's music into the library, showing the file being read and then how many songs
 * the library holds. Leaving while it runs asks first (CommonDialog mode 5, ScanStopAction).
 */
public class ScanMusicActivity extends BaseActivity {
    private TextView statusView;
    private View scanButton;
    /**
     * Non-null while a scan runs. The posted callbacks compare it with their own scanner, so
     * callbacks from a stopped or older scan change nothing.
     */
    private MusicScanner scanner;
    /** Folders chosen in ScanSettingActivity; null scans the whole device. */
    private ArrayList<String> folders;

    /**
     * autoScan starts the scan at once instead of waiting for the button.
     */
    public static void start(Context context, boolean autoScan) {
        Intent intent = new Intent(context, ScanMusicActivity.class);
        intent.putExtra("auto_scan", autoScan);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_scan_music;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.rescan_library);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        statusView = view.findViewById(R.id.empty_text);
        scanButton = view.findViewById(R.id.scan_button);
        scanButton.setOnClickListener(v -> startScan());
        view.findViewById(R.id.scan_setting_path_start).setOnClickListener(v -> ScanSettingActivity.launch(this, folders, 1));
        // A scan starts only on a fresh start, so a recreated screen does not begin a second one
        // by itself.
        if (savedInstanceState == null && getIntent().getBooleanExtra("auto_scan", false)) {
            startScan();
        }
    }

    private void startScan() {
        // Allows one scan at a time. The button is disabled during a scan, but the folder picker's
        // result can still call this while one runs.
        if (scanner != null) return;
        final MusicScanner musicScanner = new MusicScanner(this);
        scanner = musicScanner;
        musicScanner.setFolders(folders);
        scanButton.setEnabled(false);
        BackgroundExecutor.getExecutor().execute(() -> {
            // Each progress callback posts to the main thread and shows the path being read, as
            // long as this scan is still the current one.
            final int count = musicScanner.scan((path, index, total) -> runOnUiThread(() -> {
                if (scanner == musicScanner) statusView.setText(path);
            }));
            // The lists reload what the scan wrote.
            AudioController.getInstance().dispatchEvent(new MusicListChangedEvent(0));
            AudioController.getInstance().notifyQueueChanged();
            runOnUiThread(() -> {
                if (scanner != musicScanner) return;
                scanner = null;
                scanButton.setEnabled(true);
                // A negative count leaves the status empty instead of showing a song count.
                statusView.setText(count < 0 ? "" : MusicSetUtil.getSongCountText(count));
            });
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1 is the folder picker started from the path row. Its selection replaces folders
        // and starts a scan right away, unless one is already running.
        if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
            folders = data.getStringArrayListExtra("selectPaths");
            startScan();
        }
    }

    /**
     * Stops the running scan (the library stays as it was) and leaves.
     */
    public void interruptScan() {
        if (scanner != null) {
            scanner.interrupt();
            // Clearing scanner before finish makes the pending completion post skip its view
            // updates.
            scanner = null;
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        if (scanner != null) {
            // While a scan runs, Back shows the confirmation dialog instead of leaving.
            CommonDialog.newInstance(5).show(getSupportFragmentManager(), null);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (scanner != null) {
            // Stops the worker's scan when the screen goes away, and clears scanner so late posts
            // touch no views.
            scanner.interrupt();
            scanner = null;
        }
        super.onDestroy();
    }
}
