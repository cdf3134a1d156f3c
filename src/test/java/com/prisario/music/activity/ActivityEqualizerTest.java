/*
 * Drives ActivityEqualizer under Robolectric, with music started through PlaybackTestBase's
 * controller so that the effects attach to the player's audio session. Results are checked three
 * ways: through the screen's views, through the equalizer_config SharedPreferences file, and
 * through the platform audiofx objects that live() reads by reflection from ConfigManager's
 * fields. Tests press views directly or tap the custom bars at chosen coordinates, then call idle
 * or idleFor so that posted and delayed work runs before the asserts. The last test clears
 * ConfigManager's static instance with forget(), so getInstance() rebuilds it from storage as a
 * fresh process would.
 */
package com.prisario.music.activity;

import static data.MediaStoreFixture.idle;
import static data.MediaStoreFixture.idleFor;
import static data.MediaStoreFixture.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.PresetReverb;
import android.media.audiofx.Virtualizer;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.view.RotateStepBar;
import com.prisario.music.view.SeekBar;
import com.prisario.music.view.SelectBox;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import app.core.AudioEffects;
import app.core.PlaybackTestBase;
import audio.effects.SoundEffectManager;
import config.ConfigManager;
import equalizer.MusicUtils;
import mp3player.theme.music.player.R;

/**
 * The equalizer screen as the user drives it: the switch, the bands, the presets (picked, saved,
 * renamed, deleted), bass, virtualizer and reverb, each heard on the player's audio session, and
 * all of it still there when the screen (and the app) opens again.
 */
@Config(qualifiers = "w360dp-h1800dp")
public class ActivityEqualizerTest extends PlaybackTestBase {

    @Test
    public void switchTurnsTheEqualizerOnAndOff() throws Exception {
        // open() starts the library playing first, so the effects have a session to attach to.
        ActivityEqualizer activity = open().get();
        SelectBox toggle = activity.findViewById(R.id.equalizer_toggle_switch);
        assertFalse(toggle.isSelected());
        // Before the switch is turned on, no platform Equalizer object is held at all.
        assertNull(((Equalizer) live("equalizer")));

        toggle.performClick();
        // The click's effects are posted, so idle() runs them before the asserts.
        idle();
        assertTrue(toggle.isSelected());
        assertTrue(ConfigManager.getInstance().isEnabled());
        Equalizer equalizer = ((Equalizer) live("equalizer"));
        assertNotNull(equalizer);
        assertTrue(equalizer.getEnabled());
        // On the player's audio session.
        Field session = ConfigManager.class.getDeclaredField("sessionId");
        session.setAccessible(true);
        assertEquals(AudioEffects.getInstance().getAudioSessionId(), session.get(ConfigManager.getInstance()));
        // The effect group of the player's sound effect dialog is turned off with it.
        assertFalse(SoundEffectManager.getInstance().isEnabled());

        toggle.performClick();
        idle();
        assertFalse(toggle.isSelected());
        assertFalse(ConfigManager.getInstance().isEnabled());
        // Turning the switch off drops the held Equalizer, leaving the field null.
        assertNull(((Equalizer) live("equalizer")));
    }

    @Test
    public void movingABandIsStoredAndApplied() throws Exception {
        ActivityEqualizer activity = open().get();
        activity.findViewById(R.id.equalizer_toggle_switch).performClick();
        idle();

        SeekBar band = bandBar(activity, 2);
        // Tapping a fifth of the way down from the top sets the bar high, which the assertion
        // below expects to give a positive level.
        tap(band, band.getWidth() / 2f, band.getHeight() / 5f);
        idle();
        // The expected level is derived from the bar's progress as a fraction of its max,
        // converted through MusicUtils.
        int level = MusicUtils.toBandLevel((float) band.getProgress() / band.getMax());
        assertTrue(level > 0);

        // Moving a band of the preset makes it the user's own effect.
        assertEquals(activity.getString(R.string.equalizer_effect_user_defined),
                ((TextView) activity.findViewById(R.id.equalizer_effect_name)).getText().toString());
        assertEquals(level, ((Equalizer) live("equalizer")).getBandLevel((short) 2));
        String stored = preferences().getString("user_bands", "");
        // user_bands holds one comma-separated level per band, so index 2 is the band moved above.
        assertEquals(String.valueOf(level), stored.split(",")[2]);
    }

    @Test
    public void presetsArePickedSavedRenamedAndDeleted() throws Exception {
        ActivityEqualizer activity = open().get();
        activity.findViewById(R.id.equalizer_toggle_switch).performClick();
        idle();
        TextView name = activity.findViewById(R.id.equalizer_effect_name);

        // Pick Rock from the effect list.
        name.performClick();
        // The effect list is shown in a PopupWindow. popupList() fails the test if that window is
        // not showing.
        ListView list = popupList();
        // The position is found by text, so the test does not depend on where Rock sits in the
        // list.
        int rock = position(list, activity.getString(R.string.equalizer_preset_rock));
        // The click is sent with a null view, using the same value for the position and the id.
        list.performItemClick(null, rock, rock);
        idle();
        assertEquals(activity.getString(R.string.equalizer_preset_rock), name.getText().toString());
        // Equalizer band levels are in millibels. Rock puts band 0 at 500 and band 2 at -100.
        assertEquals(500, ((Equalizer) live("equalizer")).getBandLevel((short) 0));
        assertEquals(-100, ((Equalizer) live("equalizer")).getBandLevel((short) 2));

        // Change a band and save the result under a name.
        SeekBar band = bandBar(activity, 4);
        // Tapping 2 pixels above the bottom edge drops band 4 close to its lowest setting.
        tap(band, band.getWidth() / 2f, band.getHeight() - 2);
        idle();
        // The effect icon opens the dialog that saves the current bands under a name.
        activity.findViewById(R.id.equalizer_effect_icon).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        editText(dialog).setText("Mine");
        dialog.findViewById(R.id.dialog_button_positive).performClick();
        idle();
        assertEquals("Mine", name.getText().toString());
        // The name is matched with its quotes, so "Mine" cannot be matched by a longer name such
        // as "Mine 2".
        assertTrue(preferences().getString("saved_effects", "").contains("\"Mine\""));

        // Rename it from the list (long press).
        name.performClick();
        list = popupList();
        int mine = position(list, "Mine");
        // The long press is delivered straight to the list's listener, with a null view.
        list.getOnItemLongClickListener().onItemLongClick(list, null, mine, mine);
        dialog = ShadowDialog.getLatestDialog();
        editText(dialog).setText("Mine 2");
        dialog.findViewById(R.id.dialog_button_positive).performClick();
        idle();
        assertEquals("Mine 2", name.getText().toString());
        assertTrue(preferences().getString("saved_effects", "").contains("\"Mine 2\""));

        // Delete it: the bands stay, as the user's own effect.
        short level = ((Equalizer) live("equalizer")).getBandLevel((short) 4);
        name.performClick();
        list = popupList();
        mine = position(list, "Mine 2");
        list.getOnItemLongClickListener().onItemLongClick(list, null, mine, mine);
        dialog = ShadowDialog.getLatestDialog();
        // In this long-press dialog the negative button deletes the effect.
        dialog.findViewById(R.id.dialog_button_negative).performClick();
        idle();
        assertEquals(activity.getString(R.string.equalizer_effect_user_defined), name.getText().toString());
        // No "Mine" substring may remain, which covers both the old and the new name.
        assertFalse(preferences().getString("saved_effects", "").contains("Mine"));
        assertEquals(level, ((Equalizer) live("equalizer")).getBandLevel((short) 4));
    }

    @Test
    public void bassVirtualizerAndReverb() throws Exception {
        ActivityEqualizer activity = open().get();
        activity.findViewById(R.id.equalizer_toggle_switch).performClick();
        idle();

        // The knobs turn to where they are touched; the setting follows 150 ms later.
        RotateStepBar bass = activity.findViewById(R.id.equalizer_bass_rotate);
        // The knob turns to the touched angle: its right edge at mid height gives step 17, as
        // asserted below.
        tap(bass, bass.getWidth(), bass.getHeight() / 2f);
        // The setting follows 150 ms after the touch, so waiting 200 ms lets it land.
        idleFor(200L);
        RotateStepBar virtualizer = activity.findViewById(R.id.equalizer_virtual_rotate);
        // The top centre of the virtualizer knob gives step 10, half of the 20 steps.
        tap(virtualizer, virtualizer.getWidth() / 2f, 0);
        idleFor(200L);
        assertEquals(17, bass.getProgress());
        assertEquals(17f / 20, ConfigManager.getInstance().getBass(), 0.001f);
        // 17 of 20 steps gives 0.85, stored as the bass value. BassBoost's 0 to 1000 strength
        // scale turns that into 850.
        assertEquals(850, ((BassBoost) live("bassBoost")).getRoundedStrength());
        assertEquals(10, virtualizer.getProgress());
        // Step 10 gives 0.5, which is a strength of 500 on the same scale.
        assertEquals(500, ((Virtualizer) live("virtualizerEffect")).getRoundedStrength());

        // Reverb from its list.
        activity.findViewById(R.id.equalizer_reverb_layout).performClick();
        ListView reverbs = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list);
        // Item 5 is both the shown name names[5] and PRESET_LARGEHALL on the PresetReverb.
        reverbs.performItemClick(null, 5, 5);
        idle();
        String[] names = activity.getResources().getStringArray(R.array.equalizer_free_verb);
        assertEquals(names[5], ((TextView) activity.findViewById(R.id.equalizer_reverb)).getText().toString());
        assertEquals(PresetReverb.PRESET_LARGEHALL, ((PresetReverb) live("presetReverb")).getPreset());

        // They play with the equalizer only.
        activity.findViewById(R.id.equalizer_toggle_switch).performClick();
        idle();
        // Turning the equalizer off drops all three extra effects as well.
        assertNull(((BassBoost) live("bassBoost")));
        assertNull(((Virtualizer) live("virtualizerEffect")));
        assertNull(((PresetReverb) live("presetReverb")));
    }

    @Test
    public void settingsSurviveARestartOfTheScreen() throws Exception {
        ActivityController<ActivityEqualizer> screen = open();
        ActivityEqualizer activity = screen.get();
        activity.findViewById(R.id.equalizer_toggle_switch).performClick();
        idle();
        RotateStepBar bass = activity.findViewById(R.id.equalizer_bass_rotate);
        tap(bass, bass.getWidth(), bass.getHeight() / 2f);
        SeekBar band = bandBar(activity, 1);
        tap(band, band.getWidth() / 2f, band.getHeight() / 4f);
        // A single 200 ms wait covers the knob's delayed setting and the band tap together.
        idleFor(200L);
        int bandProgress = band.getProgress();
        // The band level is read from the current effect, so it can be compared after the restart.
        int level = ConfigManager.getInstance().getEqualizer().getCurrentEffect().getBandValue(1);
        // Full teardown, so the next open() builds the screen from stored settings.
        screen.pause().stop().destroy();

        activity = open().get();
        assertTrue(((SelectBox) activity.findViewById(R.id.equalizer_toggle_switch)).isSelected());
        assertEquals(17, ((RotateStepBar) activity.findViewById(R.id.equalizer_bass_rotate)).getProgress());
        // A tolerance of 1 allows for rounding when the restored level is turned back into
        // progress.
        assertEquals(bandProgress, bandBar(activity, 1).getProgress(), 1);
        assertEquals(activity.getString(R.string.equalizer_effect_user_defined),
                ((TextView) activity.findViewById(R.id.equalizer_effect_name)).getText().toString());
        assertEquals(level, ((Equalizer) live("equalizer")).getBandLevel((short) 1));
        assertEquals(850, ((BassBoost) live("bassBoost")).getRoundedStrength());

        // A new start of the app reads them back from storage.
        forget(ConfigManager.class);
        ConfigManager settings = ConfigManager.getInstance();
        assertTrue(settings.isEnabled());
        assertEquals(0.85f, settings.getBass(), 0.001f);
        assertEquals(1, settings.getEqualizer().getCurrentEffect().getType());
        assertEquals(level, settings.getEqualizer().getCurrentEffect().getBandValue(1));
    }

    /**
     * Music plays (the effects work on the player's session) and the user opens the equalizer.
     */
    private ActivityController<ActivityEqualizer> open() {
        // Playback starts only when it is not already running, so a second open() does not restart
        // the track.
        if (!controller.isPlaying()) {
            controller.setMusicList(library, 0);
            idle();
        }
        ActivityController<ActivityEqualizer> screen = Robolectric.buildActivity(ActivityEqualizer.class).setup();
        idle();
        return screen;
    }

    private static SharedPreferences preferences() {
        // This name has to match the preferences file that the app writes.
        return RuntimeEnvironment.getApplication().getSharedPreferences("equalizer_config", Context.MODE_PRIVATE);
    }

    private static SeekBar bandBar(ActivityEqualizer activity, int band) {
        RecyclerView recycler = activity.findViewById(R.id.equalizer_recycler);
        // The holder is present only for a laid-out row. The tall screen set in @Config leaves
        // room for the bands.
        return recycler.findViewHolderForAdapterPosition(band).itemView.findViewById(R.id.equalizer_item_seek);
    }

    /**
     * The platform effect that plays a setting now (null when none does). Robolectric's audiofx
     * shadows do not keep a list of effects on SDK 35, so it is read where the app holds it.
     */
    private static Object live(String name) throws Exception {
        Object owner = ConfigManager.getInstance();
        // The Equalizer is held by the object that getEqualizer returns, while the other effects
        // are fields of ConfigManager itself.
        if ("equalizer".equals(name)) {
            owner = ConfigManager.getInstance().getEqualizer();
        }
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    private static ListView popupList() {
        // The application shadow remembers the most recent popup window shown anywhere in the app.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return (ListView) popup.getContentView();
    }

    private static int position(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built fresh from the adapter with no view to reuse, so rows off screen
            // are searched too.
            View row = list.getAdapter().getView(i, null, list);
            if (text.equals(textOf(row))) {
                return i;
            }
        }
        // Throwing AssertionError fails the test with the missing text named in the message.
        throw new AssertionError("not in the list: " + text);
    }

    /**
     * Searches depth first and returns the first non-empty text found, or null when the row has
     * none.
     */
    private static String textOf(View row) {
        if (row instanceof TextView) {
            return ((TextView) row).getText().toString();
        }
        if (row instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) row;
            for (int i = 0; i < group.getChildCount(); i++) {
                String text = textOf(group.getChildAt(i));
                if (text != null && !text.isEmpty()) {
                    return text;
                }
            }
        }
        return null;
    }

    private static EditText editText(Dialog dialog) {
        // The text field is taken to be the first child of dialog_content.
        return (EditText) ((android.view.ViewGroup) dialog.findViewById(R.id.dialog_content)).getChildAt(0);
    }

    private static void forget(Class<?> singleton) throws Exception {
        Field instance = singleton.getDeclaredField("instance");
        instance.setAccessible(true);
        // A static field is set with a null receiver, so this clears the shared instance.
        instance.set(null, null);
    }
}
