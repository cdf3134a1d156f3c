package com.prisario.music.activity;

import static data.MediaStoreFixture.findEditText;
import static data.MediaStoreFixture.findText;
import static data.MediaStoreFixture.idle;
import static data.MediaStoreFixture.swipe;
import static data.MediaStoreFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.prisario.music.entity.Music;
import com.prisario.music.model.soundclip.SoundWaveView;
import com.prisario.music.model.soundclip.TimeEditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;

import data.MediaStoreFixture;
import data.MusicDatabase;
import helper.EditorPaths;
import mp3player.theme.music.player.R;
import soundedit.SoundFile;

/**
 * The clip editor's jobs on a 3 s WAV the test writes and enters in the library: open from the
 * song menu's call, move the span, preview, save (the open songs tab lists the clip), and refuse
 * another file type.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioEditorJobsTest {

    private Music music;

    @Before
    public void enterTrack() throws Exception {
        MediaStoreFixture.install();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        music = tone(7, 3);
        assertEquals(7, MusicDatabase.getInstance().insertMusic(music));
    }

    /** A 16-bit mono 8 kHz tone of the given length, under shared storage. */
    private static Music tone(int id, int seconds) throws Exception {
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "tone" + id + ".wav");
        file.getParentFile().mkdirs();
        int size = seconds * 16000;
        ByteBuffer b = ByteBuffer.allocate(44 + size).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + size).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes()).putInt(size);
        for (int i = 0; i < size / 2; i++) b.putShort((short) (Math.sin(i * 0.05) * 8000));
        FileOutputStream out = new FileOutputStream(file);
        out.write(b.array());
        out.close();
        Music music = new Music(id);
        music.setTitle("tone");
        music.setPath(file.getAbsolutePath());
        music.setDuration(seconds * 1000);
        return music;
    }

    @Test
    public void opensMovesPreviewsAndSaves() throws Exception {
        // The library's songs tab (the first shown) stands open behind the editor.
        MainTestActivity main = Robolectric.buildActivity(MainTestActivity.class).setup().get();
        ((app.fragment2.PlayerFragment) main.getCurrentFragment()).onMenuClick(main.findViewById(R.id.control_menu_list));
        waitFor(() -> findText(main.findViewById(R.id.view_pager), "tone") != null);
        ActivityAudioEditor editor = open(music);
        SoundWaveView wave = editor.findViewById(R.id.audio_editor_wave);
        TimeEditText start = editor.findViewById(R.id.audio_editor_start_time);
        TimeEditText end = editor.findViewById(R.id.audio_editor_end_time);
        TextView length = editor.findViewById(R.id.audio_editor_length);
        View play = editor.findViewById(R.id.audio_editor_play);
        waitFor(play::isEnabled);

        // Opened on the track: its waveform, title and length.
        assertNotNull(wave.getSoundFile());
        assertEquals(3000, wave.getDuration());
        assertEquals(3000, wave.getClipDuration());
        assertTrue(((TextView) editor.findViewById(R.id.audio_editor_info)).getText().toString().startsWith("WAV"));

        // The nudge buttons move each edge by 10 ms.
        editor.findViewById(R.id.audio_editor_start_plus).performClick();
        assertEquals(10, wave.getClipLeftMilliseconds());
        assertEquals("00:00.01", start.getText().toString());
        assertEquals("00:02.99", length.getText().toString());
        editor.findViewById(R.id.audio_editor_start_minus).performClick();
        assertEquals(0, wave.getClipLeftMilliseconds());
        editor.findViewById(R.id.audio_editor_end_minus).performClick();
        assertEquals(2990, wave.getClipRightMilliseconds());
        assertEquals("00:02.99", end.getText().toString());
        editor.findViewById(R.id.audio_editor_end_plus).performClick();
        editor.findViewById(R.id.audio_editor_end_plus).performClick();
        assertEquals(3000, wave.getClipRightMilliseconds());

        // Typed times; an end past the track's end is refused and the last end comes back.
        type(start, "00:01.00");
        assertEquals(1000, wave.getClipLeftMilliseconds());
        type(end, "00:02.00");
        assertEquals(2000, wave.getClipRightMilliseconds());
        assertEquals("00:01.00", length.getText().toString());
        type(end, "00:05.00");
        assertEquals(2000, wave.getClipRightMilliseconds());
        assertEquals("00:02.00", end.getText().toString());

        // Preview plays the span from its start and stops at its end.
        play.performClick();
        idle();
        assertTrue(play.isSelected());
        ShadowMediaPlayer player = shadowOf(mediaPlayer(editor));
        assertTrue(player.getCurrentPositionRaw() >= 1000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
        assertFalse(play.isSelected());
        assertEquals(1000, player.getCurrentPositionRaw());

        // Save under a name: a 1 s clip, in the library.
        editor.findViewById(R.id.menu_save).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (editText(dialog) == null) {
            // The short-clip warning comes first; "no" goes on to the name.
            dialog.findViewById(R.id.dialog_button_negative).performClick();
            dialog = ShadowDialog.getLatestDialog();
        }
        editText(dialog).setText("My clip");
        dialog.findViewById(R.id.dialog_button_positive).performClick();
        String path = EditorPaths.getOutputDirectory() + "My clip.wav";
        waitFor(() -> MusicDatabase.getInstance().findMusicId(path) > 0);
        idle();
        assertEquals(editor.getString(R.string.audio_editor_succeed), ShadowToast.getTextOfLatestToast());
        assertTrue(editor.isFinishing());
        Music saved = new Music();
        saved.setPath(path);
        SoundFile clip = SoundFile.create(saved);
        assertNotNull(clip);
        assertTrue(Math.abs(clip.getDuration() - 1000) < 130);
        waitFor(() -> findText(main.findViewById(R.id.view_pager), "My clip") != null);
    }

    @Test
    public void zoomsOutAndBackIn() throws Exception {
        // 90 s give 704 frames of 128 ms, enough to fill the 320 px screen twice: one step out.
        ActivityAudioEditor editor = open(tone(9, 90));
        SoundWaveView wave = editor.findViewById(R.id.audio_editor_wave);
        View zoomIn = editor.findViewById(R.id.audio_editor_zoom_in);
        View zoomOut = editor.findViewById(R.id.audio_editor_zoom_out);
        waitFor(() -> wave.getSoundFile() != null);
        assertEquals(320, wave.getWidth());
        // Opened at full detail: one pixel is one frame.
        assertFalse(zoomIn.isEnabled());
        assertTrue(zoomOut.isEnabled());
        assertEquals(12800, dragStart(wave, 0, 100));

        zoomOut.performClick();
        assertTrue(zoomIn.isEnabled());
        assertFalse(zoomOut.isEnabled());
        // The same 100 px now span twice the time; the start handle stands at half the distance.
        assertEquals(25600, dragStart(wave, 50, 100));
        assertEquals("00:25.60", ((TextView) editor.findViewById(R.id.audio_editor_start_time)).getText().toString());

        zoomIn.performClick();
        assertFalse(zoomIn.isEnabled());
        assertTrue(zoomOut.isEnabled());
        assertEquals(12800, dragStart(wave, 200, 100));
    }

    @Test
    public void aLoneColonTypedAsATimeIsRefused() throws Exception {
        ActivityAudioEditor editor = open(music);
        TimeEditText start = editor.findViewById(R.id.audio_editor_start_time);
        waitFor(editor.findViewById(R.id.audio_editor_play)::isEnabled);
        type(start, ":");
        assertEquals("00:00.00", start.getText().toString());
    }

    /** Drags the start handle as a finger would; returns where it ends, in ms. */
    private static int dragStart(SoundWaveView wave, float from, float to) {
        swipe(wave, from, to, wave.getHeight() / 2f);
        return wave.getClipLeftMilliseconds();
    }

    @Test
    public void refusesAnUnsupportedType() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Music flac = new Music(8);
        flac.setPath("/sdcard/Music/song.flac");
        ActivityAudioEditor.start(host, flac);
        idle();
        assertNull(shadowOf(host).getNextStartedActivity());
        assertEquals(host.getString(R.string.format_not_support, "flac"), ShadowToast.getTextOfLatestToast());
    }

    /** Opens the editor with the intent that the song menu's call (MusicMenuDialog) starts. */
    private static ActivityAudioEditor open(Music music) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityAudioEditor.start(host, music);
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertNotNull(intent);
        return Robolectric.buildActivity(ActivityAudioEditor.class, intent).setup().get();
    }

    private static void type(TimeEditText field, String text) {
        // As the keyboard types: into the field's text, then "done".
        field.requestFocus();
        field.getText().replace(0, field.getText().length(), text);
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    private static android.media.MediaPlayer mediaPlayer(ActivityAudioEditor editor) throws Exception {
        java.lang.reflect.Field f = ActivityAudioEditor.class.getDeclaredField("soundEditor");
        f.setAccessible(true);
        Object soundEditor = f.get(editor);
        java.lang.reflect.Field p = soundEditor.getClass().getDeclaredField("player");
        p.setAccessible(true);
        return (android.media.MediaPlayer) p.get(soundEditor);
    }

    private static EditText editText(Dialog dialog) {
        return findEditText(dialog.getWindow().getDecorView());
    }
}
