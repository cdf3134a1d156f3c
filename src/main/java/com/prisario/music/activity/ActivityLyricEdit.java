/*
 * Lets the user view, type, paste, clear and save the lyric text of one song. initView waits for
 * the view to be posted, captures clipboard text, then asks LyricLoader for the existing lyric.
 * The loader's onLyricLoaded callback goes through loadLyricAsync to setLyricText on the main
 * thread. inputState records whether that load has finished and whether it found a lyric. The text
 * watcher and inputState together decide when the paste button and the Delete and Save menu items
 * are visible. Save writes the file in the background, stores its path and finishes; back with
 * Save visible asks for confirmation first.
 */
package com.prisario.music.activity;

import app.core.MusicSupport;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.lb.library.AndroidUtil;

import theme.ThemeColors;
import app.theme.ThemeManager;

import mp3player.theme.music.player.R;

import app.lrc.DeskLyricListener;
import n6.LyricContentLoader;
import n6.LyricManager;
import n6.LyricPathStore;
import app.lrc.LyricRequest;

import lyric.LyricLoader;

import util.ColorUtil;
import util.DensityUtil;
import util.EditTextUtil;
import util.FileUtils;
import util.MainThreadExecutor;
import util.ToastUtil;
import util.ViewUtil;

import app.lyric.LyricText;

import r6.LyricSearcher;

import data.AsyncRunner;

import app.settings2.DialogFactory;
import app.settings2.ToolbarUtils;

import dialog.AlertDialog;
import dialog.AppDialog;

import executor.BackgroundExecutor;

public class ActivityLyricEdit extends BaseActivity implements DeskLyricListener {
    private EditText editText;
    private LyricText lyricInfo;
    private View pasteButton;
    private String clipboardText;
    private MenuItem deleteItem;
    private MenuItem saveItem;
    private Music music;
    /**
     * Paste shows only while the field is empty and clipboard text is held. Delete shows whenever
     * there is text. Save is managed only after the load completes: it shows with text, or with an
     * empty field when a lyric existed (inputState 2), so a cleared lyric can still be saved as
     * empty text.
     */
    private final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            boolean empty = TextUtils.isEmpty(s);
            ViewUtil.setGone(pasteButton, !empty || clipboardText == null);
            deleteItem.setVisible(!empty);
            if (inputState != 0) {
                saveItem.setVisible(!empty || inputState == 2);
            }
        }
    };
    // 0: lyric not loaded yet, 1: no existing lyric, 2: existing lyric loaded
    private int inputState = 0;

    /**
     * Confirming only empties the field, which hides Delete through the watcher; no file changes
     * until Save is pressed.
     */
    private void showDeleteConfirm() {
        AlertDialog.Builder builder = DialogFactory.buildMaterialDialog(this);
        builder.title = getString(R.string.delete);
        builder.message = getString(R.string.lyric_edit_delete_msg);
        builder.positiveText = getString(R.string.delete);
        builder.negativeText = getString(R.string.cancel);
        builder.positiveListener = (dialog, which) -> {
            AppDialog.dismiss(ActivityLyricEdit.this, builder);
            editText.setText("");
        };
        AlertDialog.show(this, builder);
    }

    /**
     * A null result from EditTextUtil becomes "". Empty text is refused only when no lyric existed
     * (inputState 1); with a loaded lyric, empty text is written. The file path comes from the
     * song and the folder of its audio file. On success the path is stored and the activity
     * finishes.
     */
    private void saveLyric() {
        String value = EditTextUtil.getText(editText, true);
        if (value == null) {
            value = "";
        }
        if (TextUtils.isEmpty(value) && 1 == inputState) {
            ToastUtil.show(this, R.string.equalizer_edit_input_error, Toast.LENGTH_SHORT);
            return;
        }
        String lyricText = value;
        BackgroundExecutor.getExecutor().execute(() -> {
            Music current = music;
            String path = LyricManager.getLyricFilePath(current, FileUtils.getFolderPath(current.getPath()));
            boolean saved = LyricManager.saveLyricFile(lyricText, path);
            MainThreadExecutor.getInstance().post(() -> {
                if (saved) {
                    ToastUtil.show(ActivityLyricEdit.this, R.string.audio_editor_succeed);
                    LyricPathStore.setLyricPath(music, path);
                    finish();
                } else {
                    ToastUtil.show(ActivityLyricEdit.this, R.string.save_lyric_failed);
                }
            });
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_lryic_edit;
    }

    private void loadLyricAsync(LyricText lyric, int textColor) {
        AsyncRunner.execute(() -> {
            // The lyric is formatted off the main thread using the given text color, and only the
            // result is posted back.
            CharSequence charSequence = LyricContentLoader.loadLyricContent(lyric, textColor);
            MainThreadExecutor.getInstance().post(() -> setLyricText(charSequence));
        });
    }

    private void setLyricText(CharSequence charSequence) {
        // The background load can return after the activity is destroyed, so the result is dropped
        // in that case.
        if (isDestroyed()) {
            return;
        }
        // If the field already holds text (typed or pasted first), the loaded lyric and hint are
        // left out: the first load only sets inputState, and Save is shown for that text.
        if (TextUtils.isEmpty(editText.getText())) {
            editText.setText(charSequence);
            editText.setHint(getString(R.string.add_lyric_hint) + "\n\nExample:\n\n[04:18.14]Michael Jackson - Beat It " + "\n[00:38.36]They told him\n" +
                    "[00:39.38]Don't you ever come around here\n" +
                    "[00:41.38]Don't wanna see your face\n" +
                    "[00:42.87]You better disappear\n" +
                    "[00:44.88]The fire's in their eyes\n" +
                    "[00:46.37]And their words are really clear\n" +
                    "[00:48.12]So beat it, just beat it" + "\n\n\n\n\n");
            boolean empty = TextUtils.isEmpty(charSequence);
            // Empty content gives 1 and loaded content gives 2. With 2, clearing every character
            // still leaves Save visible through the watcher.
            inputState = empty ? 1 : 2;
            if (!empty) {
                // Posting lets setText and layout finish first, so the cursor ends up at the start
                // of the loaded lyric.
                editText.post(() -> editText.setSelection(0));
            }
        } else if (inputState == 0) {
            inputState = TextUtils.isEmpty(charSequence) ? 1 : 2;
            saveItem.setVisible(true);
        }
    }


    /**
     * The song goes in under the "music" key, which initView reads; a missing song makes initView
     * finish right away.
     */
    public static void start(Context context, Music music) {
        if (MusicSupport.isUnsupported(music)) {
            ToastUtil.show(context, R.string.music_unsupported);
            return;
        }
        Intent intent = new Intent(context, ActivityLyricEdit.class);
        intent.putExtra("music", music);
        context.startActivity(intent);
    }

    private void showBackConfirm() {

        AlertDialog.Builder builder = DialogFactory.buildMaterialDialog(this);
        builder.title = getString(R.string.lyric_edit_back_title);
        builder.message = getString(R.string.lyric_edit_back_msg);
        builder.positiveText = getString(R.string.lyric_edit_back_title);
        builder.negativeText = getString(R.string.cancel);
        // Confirming leaves through AndroidUtil.end without saving, so edits are discarded.
        builder.positiveListener = (dialog, which) -> {
            AppDialog.dismiss(ActivityLyricEdit.this, builder);
            AndroidUtil.end(ActivityLyricEdit.this);
        };
        AlertDialog.show(this, builder);
    }

    @Override
    public void onLyricLoaded(LyricRequest request, LyricText lyricText) {
        // Only states 0 and 5 replace lyricInfo. Other states reuse a lyric from an earlier
        // callback if there is one; with none, setLyricText(null) records that no lyric exists.
        if (lyricText.getState() == 0 || lyricText.getState() == 5) {
            lyricInfo = lyricText;
        }
        if (lyricInfo != null) {
            loadLyricAsync(lyricInfo, ThemeManager.getInstance().getCurrentTheme().getAccentColor());
        } else {
            setLyricText(null);
        }
    }

    @Override
    public void onLoadStart(LyricRequest request) {

    }

    @Override
    public boolean isHostedIn(Context context) {
        // This method and isRequestActive answer true for every context and request.
        return true;
    }

    @Override
    public boolean isRequestActive(LyricRequest request) {
        return true;
    }

    @Override
    protected boolean isLightStatusBar(ThemeColors themeColors) {
        return themeColors.isLightTheme();
    }

    @Override
    public boolean applyThemeToView(ThemeColors themeColors, Object tag, View view) {
        if ("toolbar".equals(tag)) {
            Toolbar toolbar = (Toolbar) view;
            ToolbarUtils.applyThemeColors(toolbar, themeColors, false, null);
            ToolbarUtils.tintMenu(toolbar, themeColors.getTextColor());
            return true;
        } else if ("dialogEditText".equals(tag)) {
            EditText editText = (EditText) view;
            editText.setTextColor(themeColors.getTextColor());
            editText.setHintTextColor(themeColors.getSecondaryTextColor());
            // This second call replaces the hint color set on the line before, so the hint color
            // depends only on light versus dark theme.
            editText.setHintTextColor(themeColors.isLightTheme() ? 0x4D000000 : 0x4DFFFFFF);
            ViewUtil.setBackground(view, new ColorDrawable(Color.TRANSPARENT));
            return true;
        } else if ("pasteBackground".equals(tag)) {
            view.setBackground(ColorUtil.createStrokedRoundDrawable(themeColors.isLightTheme() ? 0x1A000000 : 0x1AFFFFFF, themeColors.getAccentColor(), DensityUtil.dp2px(this, 50)));

            return true;
        } else {
            return super.applyThemeToView(themeColors, tag, view);
        }
    }

    @Override
    public void onBackPressed() {
        // A visible Save item means there is text that could be saved, so back asks for
        // confirmation before leaving.
        if (saveItem != null && saveItem.isVisible()) {
            showBackConfirm();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The editor takes focus on every resume, not only the first.
        editText.requestFocus();
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        Intent intent = getIntent();
        if (intent != null) {
            music = intent.getParcelableExtra("music");
        }
        // Without a song there is nothing to load or save, so the activity closes before any view
        // is set up.
        if (music == null) {
            finish();
            return;
        }
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(view1 -> onBackPressed());
        toolbar.inflateMenu(R.menu.menu_activity_lyric_edit);
        toolbar.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == R.id.menu_lyric_delete) {
                showDeleteConfirm();
            } else if (item.getItemId() == R.id.menu_lyric_save) {
                saveLyric();
            }
            return true;
        });
        deleteItem = toolbar.getMenu().findItem(R.id.menu_lyric_delete);
        saveItem = toolbar.getMenu().findItem(R.id.menu_lyric_save);
        // Both items stay hidden until typed text or the load result makes them visible.
        deleteItem.setVisible(false);
        saveItem.setVisible(false);
        editText = view.findViewById(R.id.lrc_edit_input);
        editText.addTextChangedListener(textWatcher);
        pasteButton = findViewById(R.id.btn_paste);
        pasteButton.setOnClickListener(v -> {
            if (clipboardText != null) {
                editText.setText(clipboardText);
                editText.setSelection(clipboardText.length());
                clipboardText = null;
            }
        });
        // Clipboard text is captured only on a fresh start, not after recreation. A LyricSearcher
        // is built here only to read the clipboard, and the lyric request reports back to this
        // activity.
        editText.post(() -> {
            if (null == savedInstanceState) {
                clipboardText = new LyricSearcher(this).getClipboardText();
            }
            LyricLoader.getInstance().load(new LyricRequest(music), 3, this);
        });

    }


}
