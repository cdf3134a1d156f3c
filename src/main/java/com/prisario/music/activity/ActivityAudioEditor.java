/*
 * Lets the user pick a start and end point in one song and save that part as a new audio file. The
 * song arrives through a bundle from start(), and initData prepares a SoundEditor to play it.
 * LoadSoundFileTask then decodes the waveform on a cached thread pool and hands it to the
 * SoundWaveView. From then on, each change from the wave view, the two time inputs, the ±10 ms
 * buttons or the mark buttons is copied to the other controls, the length label and the editor's
 * clip window. Saving reads frames and duration from the wave view into a SaveTask, may show a
 * warning dialog, then a name dialog, and writes the file, adds it to MusicDatabase and closes the
 * screen. Editing controls stay disabled until a load succeeds and while a save runs.
 */
package com.prisario.music.activity;

import app.core.AudioController;
import event.MusicChangedEvent;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Selection;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.ColorUtils;
import androidx.core.widget.ImageViewCompat;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.model.soundclip.SoundWaveView;
import com.prisario.music.model.soundclip.TimeEditText;
import com.lb.library.AndroidUtil;

import java.io.File;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import mp3player.theme.music.player.R;

import app.widget.RepeatTouchListener;
import soundedit.SoundEditor;
import soundedit.SoundFile;

import audiowriter.LegacyOutputWriter;
import audiowriter.OutputWriter;
import audiowriter.ScopedOutputWriter;

import util.ColorUtil;
import util.ColorUtil2;
import util.DensityUtil;
import util.EditTextUtil;
import util.FileUtils;
import app.util.KeyboardUtils;
import util.StatusBarUtil;
import util.ToastUtil;
import util.ViewUtil;

import app.settings2.AdManager;
import app.settings2.AppUtils;
import app.settings2.DialogFactory;
import helper.EditorPaths;
import app.settings2.MusicPreferences;

import app.theme.ThemeViewApplier;

import theme.ThemeColors;
import app.theme.ThemeManager;

import data.MusicDatabase;

import dialog.AppDialog;
import dialog.AlertDialog;

/**
 * One object serves as the editor, wave-view, click, repeat-touch and time-input listener, so
 * every control event is routed through the methods below and shares the fields here.
 */
public class ActivityAudioEditor extends BaseActivity implements SoundEditor.Listener,
        SoundWaveView.OnClipChangedListener, View.OnClickListener, RepeatTouchListener.RepeatTouchCallback, TimeEditText.OnInputTimeChangedListener {

    /**
     * Song being trimmed; after initData it is never null, because a missing or unreadable extra
     * falls back to Music.empty().
     */
    private Music music;
    /**
     * Cached thread pool given to both AsyncTasks through executeOnExecutor, so loading and saving
     * do not queue on AsyncTask's default serial executor.
     */
    private Executor executor;

    // UI elements
    private Toolbar toolbar;
    private TextView titleText;
    /**
     * Plays the song; the clip start and end set on it bound the span it plays, and callers reset
     * them whenever the selection or seek position changes.
     */
    private SoundEditor soundEditor;
    private SoundWaveView waveView;
    private TextView lengthText;
    private ImageView playButton;

    /**
     * The start and end inputs mirror the wave view's left and right clip bounds in milliseconds
     * and are written back on every bound change.
     */
    private TimeEditText startTimeInput;
    private TimeEditText endTimeInput;

    private ImageView startPlusButton, startMinusButton, endPlusButton, endMinusButton;
    private ImageView zoomInButton, zoomOutButton;
    private TextView startLabel, endLabel;
    private ImageView previousButton, nextButton;
    /**
     * Shows the loaded SoundFile's info text; its text is carried over when the layout is
     * re-inflated.
     */
    private TextView infoText;

    @Override
    protected int getLayoutId() {
        // isLandscape comes from the base activity, so a display-mode change can pick the other
        // layout.
        return isLandscape ? R.layout.activity_audio_editor_land : R.layout.activity_audio_editor;
    }

    @Override
    protected void initData() {
        // titleText is used below, so initView must already have bound the views before this runs.
        super.initData();

        // The bundle and parcel keys must match those written by start().
        Bundle bundle = getIntent().getBundleExtra("music_bundle");
        if (bundle != null) {
            music = bundle.getParcelable("music");
        }
        if (music == null) {
            music = Music.empty();
        }
        executor = Executors.newCachedThreadPool();
        // Stays false unless the editor prepares, a non-zero duration is known and the load task
        // is started; any other path ends in the error toast.
        boolean fileExists = false;
        if (music != null) {
            titleText.setText(music.getTitle());
            soundEditor = new SoundEditor(music);
            soundEditor.setListener(this);
            fileExists = soundEditor.prepare();
            if (fileExists) {
                // A duration of 0 is filled from the editor; if it is still 0 the song is treated
                // as unreadable and no waveform load is started.
                if (music.getDuration() == 0) {
                    music.setDuration(soundEditor.getDuration());
                }
                if (music.getDuration() != 0) {
                    new LoadSoundFileTask().executeOnExecutor(executor, music);
                } else {
                    fileExists = false;
                }
            }
        }
        if (!fileExists) {
            // On failure the editing controls stay disabled, since initView always turns them off.
            ToastUtil.show(getApplicationContext(), R.string.audio_editor_error);
        }
    }

    @Override
    protected void onDisplayModeChanged(boolean p1) {
        super.onDisplayModeChanged(p1);

        // Cache old views before setContentView
        SoundWaveView waveSnapshot = waveView;
        View playSnapshot = playButton;
        TimeEditText startSnapshot = startTimeInput;
        TimeEditText endSnapshot = endTimeInput;
        TextView infoSnapshot = infoText;

        // Re-inflate layout
        setContentView(createContentView());
        initView(contentView, new Bundle());
        super.initData();

        if (music != null) {
            titleText.setText(music.getTitle());
        }

        // Restore waveform state
        if (waveSnapshot != null) {
            startTimeInput.setMinTime(startSnapshot.getMinTime());
            startTimeInput.setMaxTime(startSnapshot.getMaxTime());
            endTimeInput.setMinTime(endSnapshot.getMinTime());
            endTimeInput.setMaxTime(endSnapshot.getMaxTime());

            // The old play button's enabled flag stands in for "loaded and not saving", which is
            // the same flag setEditingEnabled sets.
            setEditingEnabled(playSnapshot.isEnabled());
            playButton.setSelected(playSnapshot.isSelected());

            waveView.setEditorState(waveSnapshot);
            updateZoomButtons();
        }
        if (infoSnapshot != null) {
            CharSequence text = infoSnapshot.getText();
            if (text != null) {
                infoText.setText(text);
            }
        }
    }

    @Override
    public void onPlayPosition(int position) {
        int leftBound = waveView.getClipLeftMilliseconds();
        int rightBound = waveView.getClipRightMilliseconds();
        if (position < leftBound) {
            soundEditor.setClipStart(0);
            soundEditor.setClipEnd(leftBound);
        } else if (position < rightBound) {
            soundEditor.setClipStart(leftBound);
            soundEditor.setClipEnd(rightBound);
        } else {
            soundEditor.setClipStart(rightBound);
            soundEditor.setClipEnd(Integer.MAX_VALUE);
        }
        soundEditor.seekTo(position);
    }

    @Override
    public void onPlayStateChanged(boolean playing) {
        if (!playing) {
            int leftBound = waveView.getClipLeftMilliseconds();
            int rightBound = waveView.getClipRightMilliseconds();
            soundEditor.setClipStart(leftBound);
            soundEditor.setClipEnd(rightBound);
        } else {
            AudioController.getInstance().stop();
        }
        playButton.setSelected(playing);
        waveView.setSeek(true);
    }

    @Override
    public void onLeftClipChanged(int startMs) {
        if (startMs < 0) {
            startMs = 0;
        }
        startTimeInput.setText(TimeEditText.formatTime(startMs));
        soundEditor.setClipStart(startMs);
        int duration = waveView.getClipRightMilliseconds() - startMs;
        lengthText.setText(TimeEditText.formatTime((int) Math.max(waveView.getMinRangeTime(), duration)));
    }

    @Override
    public void onRightClipChanged(int endMs) {
        if (endMs < 0) {
            endMs = 0;
        }
        endTimeInput.setText(TimeEditText.formatTime(endMs));
        soundEditor.setClipEnd(endMs);
        int duration = endMs - waveView.getClipLeftMilliseconds();
        lengthText.setText(TimeEditText.formatTime((int) Math.max(waveView.getMinRangeTime(), duration)));
    }

    @Override
    public void onProgressChanged(int progress) {
        waveView.setProgress(progress);
    }

    @Override
    public boolean applyThemeToView(ThemeColors colors, Object tag, View view) {
        if ("soundWaveView".equals(tag)) {
            view.setBackgroundColor(0x1A000000);
            SoundWaveView wave = (SoundWaveView) view;
            wave.setBaseLineColor(colors.getAccentColor());
            wave.setOverlayColor(0x1A000000);
            wave.setOverlaySelectColor(Color.TRANSPARENT);
            return true;
        }
        if ("soundInfoView".equals(tag)) {
            view.setBackgroundColor(ColorUtils.compositeColors(0x1A000000, 0x1A000000));
            return true;
        }
        if ("inputText".equals(tag)) {
            if (view instanceof EditText) {
                ((EditText) view).setTextColor(colors.getAccentColor());
                view.getBackground().setColorFilter(new LightingColorFilter(colors.getAccentColor(), 1));
            }
            return true;
        }
        return super.applyThemeToView(colors, tag, view);
    }

    @Override
    public void onTimeInputChanged(TimeEditText source, String text, int newTime) {
        if (startTimeInput == source) {
            if (newTime > waveView.getClipRightMilliseconds()) {
                newTime = waveView.getClipRightMilliseconds();
                source.setText(TimeEditText.formatTime(newTime));
            }
            waveView.setClipLeft(newTime, false);
            soundEditor.setClipStart(newTime);
        } else if (endTimeInput == source) {
            if (TextUtils.isEmpty(text)) {
                newTime = waveView.getClipLeftMilliseconds();
                source.setText(TimeEditText.formatTime(newTime));
            } else if (newTime < waveView.getClipLeftMilliseconds()) {
                newTime = waveView.getClipLeftMilliseconds();
                source.setText(TimeEditText.formatTime(newTime));
            }
            waveView.setClipRight(newTime);
            soundEditor.setClipEnd(newTime);
        }
        int clipDuration = waveView.getClipRightMilliseconds() - waveView.getClipLeftMilliseconds();
        lengthText.setText(TimeEditText.formatTime((int) Math.max(waveView.getMinRangeTime(), clipDuration)));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.audio_editor_start_plus: {
                int newStart = Math.min(waveView.getClipRightMilliseconds(), waveView.getClipLeftMilliseconds() + 10);
                waveView.setClipLeft(newStart, false);
                onLeftClipChanged(waveView.getClipLeftMilliseconds());
                break;
            }
            case R.id.audio_editor_start_minus: {
                int newStart = Math.max(0, waveView.getClipLeftMilliseconds() - 10);
                waveView.setClipLeft(newStart, false);
                onLeftClipChanged(waveView.getClipLeftMilliseconds());
                break;
            }
            case R.id.audio_editor_end_plus: {
                int newEnd = Math.min(waveView.getDuration(), waveView.getClipRightMilliseconds() + 10);
                waveView.setClipRight(newEnd);
                onRightClipChanged(waveView.getClipRightMilliseconds());
                break;
            }
            case R.id.audio_editor_end_minus: {
                int newEnd = Math.max(waveView.getClipLeftMilliseconds(), waveView.getClipRightMilliseconds() - 10);
                waveView.setClipRight(newEnd);
                onRightClipChanged(waveView.getClipRightMilliseconds());
                break;
            }
            case R.id.audio_editor_zoom_in:
                waveView.zoomIn();
                updateZoomButtons();
                break;
            case R.id.audio_editor_zoom_out:
                waveView.zoomOut();
                updateZoomButtons();
                break;
            case R.id.audio_editor_start:
                if (soundEditor.isPlaying()) {
                    int playPos = soundEditor.getCurrentPosition();
                    // A negative position is ignored silently; a position at or after the right
                    // bound would invert the selection, so it is refused with a toast.
                    if (playPos >= 0) {
                        if (playPos < waveView.getClipRightMilliseconds()) {
                            waveView.setClipLeft(playPos, false);
                            soundEditor.setClipStart(playPos);
                            soundEditor.setClipEnd(waveView.getClipRightMilliseconds());
                            startTimeInput.setText(TimeEditText.formatTime(playPos));
                            lengthText.setText(TimeEditText.formatTime(waveView.getClipDuration()));
                        } else {
                            ToastUtil.show(this, R.string.audio_editor_start_error);
                        }
                    }
                } else {
                    ToastUtil.show(this, R.string.audio_editor_no_playing);
                }
                break;
            case R.id.audio_editor_end:
                if (soundEditor.isPlaying()) {
                    int playPos = soundEditor.getCurrentPosition();
                    if (playPos >= 0) {
                        // Strictly greater than the left bound, so the end can never equal or
                        // precede the start through this path.
                        if (playPos > waveView.getClipLeftMilliseconds()) {
                            waveView.setClipRight(playPos);
                            soundEditor.setClipEnd(playPos);
                            endTimeInput.setText(TimeEditText.formatTime(playPos));
                            lengthText.setText(TimeEditText.formatTime(waveView.getClipDuration()));
                        } else {
                            ToastUtil.show(this, R.string.audio_editor_end_error);
                        }
                    }
                } else {
                    ToastUtil.show(this, R.string.audio_editor_no_playing);
                }
                break;
            case R.id.audio_editor_play:
                // The editor reports the resulting state through onPlayStateChanged, which updates
                // the play button.
                soundEditor.togglePlay();
                break;
        }
    }

    @Override
    public void onFastForward(View view) {
        if (view == previousButton) {
            if (soundEditor.isPlaying()) {
                soundEditor.rewind();
            } else {
                ToastUtil.show(this, R.string.audio_editor_no_playing);
            }
        } else if (view == nextButton) {
            if (soundEditor.isPlaying()) {
                soundEditor.fastForward();
            } else {
                ToastUtil.show(this, R.string.audio_editor_no_playing);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        soundEditor.pause();
    }

    @Override
    protected void onDestroy() {
        // Null check because onDestroy can run even if initData never created the editor.
        if (soundEditor != null) {
            soundEditor.release();
        }
        super.onDestroy();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        if (hidden) {
            soundEditor.pause();
        }
    }

    @Override
    protected void initView(View root, Bundle savedInstanceState) {
        if (AudioController.getInstance().isPlaying()) {
            AudioController.getInstance().pause();
        }
        StatusBarUtil.applyStatusBarHeight(findViewById(R.id.status_bar_space));

        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Save is refused while the play button is disabled, which means the waveform is not
        // loaded or a save is already running. The frames and duration are read from the wave view
        // at click time.
        toolbar.findViewById(R.id.menu_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                soundEditor.pause();
                if (!playButton.isEnabled()) {
                    return;
                }
                SaveTask task = new SaveTask(waveView.getSoundFile());
                task.setStartFrame(waveView.getStartFrame());
                task.setEndFrame(waveView.getEndFrame());
                task.setDuration(waveView.getClipDuration());
                doSaveOperation(task);
            }
        });
        titleText = toolbar.findViewById(com.google.android.material.R.id.title);
        // Placeholder title; initData and onDisplayModeChanged replace it with the song title.
        titleText.setText(R.string.batch_edit);

        // UI bindings
        waveView = findViewById(R.id.audio_editor_wave);
        lengthText = findViewById(R.id.audio_editor_length);
        startTimeInput = findViewById(R.id.audio_editor_start_time);
        endTimeInput = findViewById(R.id.audio_editor_end_time);
        playButton = findViewById(R.id.audio_editor_play);
        startPlusButton = findViewById(R.id.audio_editor_start_plus);
        startMinusButton = findViewById(R.id.audio_editor_start_minus);
        endPlusButton = findViewById(R.id.audio_editor_end_plus);
        endMinusButton = findViewById(R.id.audio_editor_end_minus);
        zoomInButton = findViewById(R.id.audio_editor_zoom_in);
        zoomOutButton = findViewById(R.id.audio_editor_zoom_out);
        startLabel = findViewById(R.id.audio_editor_start);
        endLabel = findViewById(R.id.audio_editor_end);
        previousButton = findViewById(R.id.audio_editor_previous);
        nextButton = findViewById(R.id.audio_editor_next);
        infoText = findViewById(R.id.audio_editor_info);

        startPlusButton.setOnClickListener(this);
        startMinusButton.setOnClickListener(this);
        endPlusButton.setOnClickListener(this);
        endMinusButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        zoomInButton.setOnClickListener(this);
        zoomOutButton.setOnClickListener(this);
        startLabel.setOnClickListener(this);
        endLabel.setOnClickListener(this);

        // Each button gets its own RepeatTouchListener, and both report to onFastForward, which
        // tells them apart by view identity.
        previousButton.setOnTouchListener(new RepeatTouchListener(this));
        nextButton.setOnTouchListener(new RepeatTouchListener(this));

        // Style buttons
        int radius = DensityUtil.dp2px(this, 4.0F);
        int strokeWidth = DensityUtil.dp2px(this, 1.0F);
        ViewUtil.setBackground(startLabel, ColorUtil.createStrokeDrawable(radius, strokeWidth, Color.WHITE, 0x33FFFFFF));
        ViewUtil.setBackground(endLabel, ColorUtil.createStrokeDrawable(radius, strokeWidth, Color.WHITE, 0x33FFFFFF));

        // The zoom buttons take their tint from a selector so that their disabled state shows;
        // updateZoomButtons sets that state.
        ImageViewCompat.setImageTintList(zoomInButton, getResources().getColorStateList(R.drawable.selector_image_disable));
        ImageViewCompat.setImageTintList(zoomOutButton, getResources().getColorStateList(R.drawable.selector_image_disable));

        startTimeInput.setOnInputTimeChangedListener(this);
        endTimeInput.setOnInputTimeChangedListener(this);

        waveView.setOnClipChangedListener(this);

        playButton.setImageDrawable(ColorUtil2.createSelectorDrawable(this,
                new int[]{R.drawable.vector_trim_play, R.drawable.vector_trim_pause}));
        // Controls stay off until LoadSoundFileTask succeeds or a re-inflation restores the
        // earlier state.
        setEditingEnabled(false);
        // A saved state that is not null, including the empty Bundle from onDisplayModeChanged,
        // skips the interstitial.
        if (savedInstanceState == null) {
            AdManager.showInterstitial(this, false);
        }
    }

    /**
     * Opens the editor for a song, but only if SoundFile supports its file extension; otherwise it
     * shows a toast naming the extension and returns without starting anything.
     */
    public static void start(Context context, Music music) {
        String extension = FileUtils.getExtension(music.getPath(), false);
        if (!SoundFile.isSupported(extension)) {
            ToastUtil.showText(context, context.getString(R.string.format_not_support, extension));
            return;
        }
        Intent intent = new Intent(context, ActivityAudioEditor.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("music", music);
        intent.putExtra("music_bundle", bundle);
        context.startActivity(intent);
    }

    /**
     * Turns on or off every control that can change or play the selection, but not the zoom
     * buttons, which follow the wave view's zoom limits instead. The play button's enabled state
     * is later read as the editor's ready flag.
     */
    private void setEditingEnabled(boolean enabled) {
        previousButton.setEnabled(enabled);
        nextButton.setEnabled(enabled);
        startLabel.setEnabled(enabled);
        endLabel.setEnabled(enabled);
        waveView.setEnabled(enabled);
        playButton.setEnabled(enabled);
        startPlusButton.setEnabled(enabled);
        startMinusButton.setEnabled(enabled);
        endPlusButton.setEnabled(enabled);
        endMinusButton.setEnabled(enabled);
        startTimeInput.setEnabled(enabled);
        endTimeInput.setEnabled(enabled);
    }

    /**
     * Enables each zoom button only while the wave view can zoom further in that direction.
     */
    private void updateZoomButtons() {
        zoomOutButton.setEnabled(waveView.canZoomOut());
        zoomInButton.setEnabled(waveView.canZoomIn());
    }

    /**
     * Checks the captured range before any dialog opens. It rejects an empty or inverted frame
     * range, and any duration of 39 ms or less. A focused time input is then committed. Clips at
     * least as long as the warning duration, or any clip when warnings are off, go straight to the
     * name dialog; shorter clips first get the warning dialog. Example: with warnings on and a
     * 30000 ms threshold, a 10000 ms clip shows the warning.
     */
    private void doSaveOperation(SaveTask task) {
        Log.d("TAG", "doSaveOperation: " + task.duration);
        if (task.startFrame >= task.endFrame || task.duration <= 39) {
            showErrorDialog();
            return;
        }
        if (startTimeInput.isFocused()) {
            startTimeInput.commitInput();
        } else if (endTimeInput.isFocused()) {
            endTimeInput.commitInput();
        }
        long duration = task.duration;
        boolean isEnable = MusicPreferences.getInstance().isClipWarningEnabled();
        if (duration >= MusicPreferences.getInstance().getClipWarningDuration() || !isEnable) {
            showSaveDialog(task);
        } else {
            showOverwriteDialog(task, true);
        }
    }

    private void showErrorDialog() {
        AlertDialog.Builder builder = DialogFactory.buildMaterialDialog(this);
        builder.title = getString(R.string.error);
        builder.message = getString(R.string.song_clip_error);
        builder.positiveText = getString(R.string.ok);
        AlertDialog.show(this, builder);
    }

    /**
     * Asks for the output file name, offering a name derived with getUniquePath from the song
     * title in the editor output directory, fully selected. Save keeps the dialog open when the
     * name is blank or the file already exists. Otherwise it runs the task with the full path and
     * closes the dialog. The output keeps the source file's extension.
     */
    private void showSaveDialog(SaveTask saveTask) {
        EditText editText = (EditText) getLayoutInflater().inflate(R.layout.layout_edittext, null);
        ((ThemeViewApplier) ThemeManager.getInstance().getListener())
                .applyEditTextColors(editText, ThemeManager.getInstance().getCurrentTheme());
        EditTextUtil.setMaxLength(editText, 120);
        KeyboardUtils.showKeyboard(editText, this);
        String extension = FileUtils.getExtension(music.getPath(), true);
        editText.setText(FileUtils.getNameWithoutExtension(FileUtils.getUniquePath(
                EditorPaths.getOutputDirectory() + music.getTitle() + extension,
                getString(R.string.audio_editor_extension))));
        Selection.selectAll(editText.getText());
        AlertDialog.Builder dialogBuilder = AppUtils.createStyledDialog(this);
        DialogInterface.OnClickListener onPositiveClick = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String enteredName = EditTextUtil.getText(editText, false);
                if (AppUtils.isBlank(enteredName)) {
                    ToastUtil.show(getApplicationContext(), R.string.input_error);
                    return;
                }
                String fullPath = EditorPaths.getOutputDirectory() + enteredName + extension;
                if (FileUtils.exists(fullPath)) {
                    ToastUtil.show(getApplicationContext(), R.string.name_exist);
                } else {
                    saveTask.executeOnExecutor(executor, new String[]{fullPath});
                    AppDialog.dismiss(ActivityAudioEditor.this, dialogBuilder);
                }
            }
        };
        DialogInterface.OnClickListener onNegativeClick = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AppDialog.dismiss(ActivityAudioEditor.this, dialogBuilder);
            }
        };
        dialogBuilder.title = getString(R.string.save);
        dialogBuilder.contentView = editText;
        dialogBuilder.positiveText = getString(R.string.save).toUpperCase();
        dialogBuilder.positiveListener = onPositiveClick;
        dialogBuilder.negativeText = getString(R.string.cancel).toUpperCase();
        dialogBuilder.negativeListener = onNegativeClick;
        dialogBuilder.dismissListener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                KeyboardUtils.hideKeyboard(editText, ActivityAudioEditor.this);
            }
        };
        AlertDialog.show(this, dialogBuilder);
    }

    /**
     * Shows the clip warning; both answers lead on to the name dialog. "Yes" also turns the
     * warning off for later saves when skipEnabledCheck is set, which is true from the only
     * caller.
     */
    private void showOverwriteDialog(SaveTask saveTask, boolean skipEnabledCheck) {
        AlertDialog.Builder dialogBuilder = AppUtils.createStyledDialog(this);
        DialogInterface.OnClickListener onPositiveClick = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (skipEnabledCheck) {
                    MusicPreferences.getInstance().setClipWarningEnabled(false);
                }
                showSaveDialog(saveTask);
                AppDialog.dismiss(ActivityAudioEditor.this, dialogBuilder);
            }
        };
        DialogInterface.OnClickListener onNegativeClick = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showSaveDialog(saveTask);
                AppDialog.dismiss(ActivityAudioEditor.this, dialogBuilder);
            }
        };
        dialogBuilder.title = getString(R.string.audio_editor_title);
        dialogBuilder.message = getString(R.string.audio_editor_warning);
        dialogBuilder.positiveText = getString(android.R.string.yes).toUpperCase();
        dialogBuilder.positiveListener = onPositiveClick;
        dialogBuilder.negativeText = getString(android.R.string.no).toUpperCase();
        dialogBuilder.negativeListener = onNegativeClick;
        AlertDialog.show(this, dialogBuilder);
    }

    // --- Async tasks ---

    private class LoadSoundFileTask extends AsyncTask<Music, Object, SoundFile> {

        /**
         * Decodes the song into a SoundFile on the executor thread; a null result means decoding
         * failed.
         */
        @Override
        protected SoundFile doInBackground(Music... params) {
            return SoundFile.create(params[0]);
        }

        @Override
        protected void onPostExecute(SoundFile soundFile) {
            // The activity's views may no longer be bound by the time this finishes, and then the
            // result is dropped.
            if (waveView == null) {
                return;
            }
            // The time inputs get their upper limit from the loaded duration; editing is enabled
            // only here, so a failed load leaves the screen read-only with a toast.
            if (soundFile != null) {
                infoText.setText(soundFile.getInfo());
                waveView.setSoundFile(soundFile);
                updateZoomButtons();
                setEditingEnabled(true);
                startTimeInput.setMaxTime(waveView.getDuration());
                endTimeInput.setMaxTime(waveView.getDuration());
            } else {
                ToastUtil.show(getApplicationContext(), R.string.audio_editor_error);
            }
        }
    }

    /**
     * Untyped AsyncTask whose single parameter is a one-element array holding the output path, as
     * passed in showSaveDialog. Its frame range and duration are set from the wave view before it
     * runs.
     */
    private class SaveTask extends AsyncTask {
        int endFrame;
        int startFrame;
        int duration;
        SoundFile soundFile;

        public SaveTask(SoundFile soundFile) {
            this.soundFile = soundFile;
        }

        public void setEndFrame(int endFrame) {
            this.endFrame = endFrame;
        }

        public void setStartFrame(int startFrame) {
            this.startFrame = startFrame;
        }

        public void setDuration(int duration) {
            this.duration = duration;
        }

        @Override
        protected Boolean doInBackground(Object[] objects) {
            return saveInBackground((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object result) {
            onSaveFinished((Boolean) result);
        }

        @Override
        protected void onPreExecute() {
            setEditingEnabled(false);
        }

        /**
         * Builds the database entry for the new file. Album, artist, year and genre are copied
         * from the source song. The title comes from the file name, the duration is the clip
         * length in milliseconds, and the size and date are read from the file.
         */
        private Music buildMusic(File savedFile, Music originMusic) {
            Music music = new Music();
            music.setTitle(FileUtils.getNameWithoutExtension(savedFile.getAbsolutePath()));
            music.setAlbum(originMusic.getAlbum());
            music.setArtist(originMusic.getArtist());
            music.setYear(originMusic.getYear());
            music.setGenre(originMusic.getGenre());
            music.setDuration(duration);
            music.setSize(savedFile.length());
            music.setDateModified(savedFile.lastModified());
            music.setPath(savedFile.getAbsolutePath());
            return music;
        }

        /**
         * Writes frames startFrame up to startFrame + frameCount through a writer chosen by API
         * level: scoped storage on API 30 and later, the legacy writer before that. frameCount is
         * raised to at least 1. The result is true only when the write succeeds and MusicDatabase
         * returns an id other than -1. Any exception, a failed write or a failed insert deletes
         * whatever was created at the target path.
         */
        protected Boolean saveInBackground(String... paths) {
            int frameCount = endFrame - startFrame;
            if (frameCount <= 0) {
                frameCount = 1;
            }
            boolean success = false;
            File delFile = new File(paths[0]);
            try {
                Music newMusic = buildMusic(delFile, ActivityAudioEditor.this.music);
                OutputWriter writer;
                if (Build.VERSION.SDK_INT >= 30) {
                    writer = new ScopedOutputWriter(newMusic, soundFile.getFormat());
                } else {
                    writer = new LegacyOutputWriter(newMusic);
                }
                if (soundFile.write(writer, startFrame, frameCount)) {
                    if (MusicDatabase.getInstance().insertMusic(newMusic) == -1) {
                        success = false;
                    } else {
                        success = true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!success) {
                FileUtils.delete(delFile);
            }
            return success;
        }

        /**
         * Runs on the main thread: it re-enables the controls if the views still exist and reports
         * the result. On success it tells listeners that the music list changed and closes the
         * editor.
         */
        protected void onSaveFinished(Boolean ok) {
            if (waveView != null) {
                setEditingEnabled(true);
            }
            ToastUtil.show(getApplicationContext(), ok ? R.string.audio_editor_succeed : R.string.audio_editor_failed);
            if (ok) {
                AudioController.getInstance().dispatchEvent(new MusicChangedEvent());
                AndroidUtil.end(ActivityAudioEditor.this);
            }
        }
    }
}
