/*
 * Turns on each volume setting, either in AudioStatus or through the controller's effect and
 * balance calls, then plays the library. It reads the resulting volume and state straight off
 * Robolectric's player shadows. Timing checks advance the clock by set amounts around the fade
 * duration or DURATION, the length of each fixture track. The left volume stands for the player's
 * level, except in the balance check, which reads both channels.
 */
package app.core;

import static data.MediaStoreFixture.DURATION;
import static data.MediaStoreFixture.idle;
import static data.MediaStoreFixture.idleFor;
import static data.MediaStoreFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.io.FileOutputStream;
import org.robolectric.shadows.ShadowMediaPlayer;

import app.status.AudioStatus;

/**
 * The volume settings of the settings screen: volume fade, cross fade, gapless play, ReplayGain
 * and the stereo balance.
 */
public class VolumeSettingsTest extends PlaybackTestBase {

    @Test
    public void volumeFadeSoftensPlayAndPause() {
        AudioStatus status = controller.getAudioStatus();
        status.setVolumeFadeEnabled(true);
        status.setFadeDuration(2000);
        controller.setMusicList(library, 0);
        idle();
        ShadowMediaPlayer player = playerOf(library.get(0));
        // With a 2000 ms fade, playback starts near silence and reaches full volume once the fade
        // is over, checked at 2100 ms.
        assertTrue(player.getLeftVolume() < 0.1f);
        idleFor(2100);
        assertEquals(1f, player.getLeftVolume(), 0.001f);

        controller.pause();
        // Halfway through the fade-out the player is still started and below 0.6. It pauses only
        // after the whole 2000 ms.
        idleFor(1000);
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        assertTrue(player.getLeftVolume() < 0.6f);
        idleFor(1100);
        assertEquals(ShadowMediaPlayer.State.PAUSED, player.getState());
    }

    @Test
    public void crossFadeOverlapsTheEndWithTheNextSong() {
        AudioStatus status = controller.getAudioStatus();
        status.setFadeDuration(5000);
        status.setCrossFadeEnabled(true);
        controller.setMusicList(library, 0);
        idle();
        ShadowMediaPlayer first = playerOf(library.get(0));
        // The cross fade begins 5000 ms before the end. So at 4000 ms before it, the next song is
        // already current and both players run, one fading down and one up.
        idleFor(DURATION - 4000);
        assertEquals(library.get(1), current());
        ShadowMediaPlayer second = playerOf(library.get(1));
        assertEquals(ShadowMediaPlayer.State.STARTED, first.getState());
        assertEquals(ShadowMediaPlayer.State.STARTED, second.getState());
        assertTrue(first.getLeftVolume() < 1f && second.getLeftVolume() > 0f);
        idleFor(5000);
        // After the 5000 ms overlap, the first player is released (END) and the second plays at
        // full volume.
        assertEquals(ShadowMediaPlayer.State.END, first.getState());
        assertEquals(1f, second.getLeftVolume(), 0.001f);
        assertTrue(controller.isPlaying());
    }

    @Test
    public void gaplessPlayGetsTheNextSongReadyAhead() {
        controller.getAudioStatus().setGaplessEnabled(true);
        controller.setMusicList(library, 0);
        idle();
        idleFor(1000);
        ShadowMediaPlayer next = playerOf(library.get(1));
        // One second in, the next track's player is prepared but not started.
        assertEquals(ShadowMediaPlayer.State.PREPARED, next.getState());
        idleFor(DURATION);
        assertEquals(library.get(1), current());
        // At the end, that same prepared player is started rather than a new one built.
        assertEquals(ShadowMediaPlayer.State.STARTED, next.getState());
        idleFor(1000);
        assertEquals(ShadowMediaPlayer.State.PREPARED, playerOf(library.get(2)).getState());
        // A new order drops what was got ready for the old one, and the new next song is got ready.
        controller.swapMusic(2, 3);
        idle();
        assertEquals(ShadowMediaPlayer.State.END, playerOf(library.get(2)).getState());
        idleFor(1000);
        assertEquals(ShadowMediaPlayer.State.PREPARED, playerOf(library.get(3)).getState());
    }

    @Test
    public void replayGainAndBalanceSetThePlayerVolume() throws Exception {
        // Song C carries a track gain tag of -12 dB; the others have none.
        try (FileOutputStream out = new FileOutputStream(library.get(2).getPath())) {
            // Overwrites the fixture file with a minimal tag holding a ReplayGain track gain of
            // -12.04 dB, which is 0.25 in amplitude (10^(-12.04/20)).
            out.write("ID3 TXXX REPLAYGAIN_TRACK_GAIN\0-12.04 dB".getBytes("ISO-8859-1"));
        }
        controller.setMusicList(library, 0);
        idle();
        ShadowMediaPlayer player = playerOf(library.get(0));
        assertEquals(1f, player.getLeftVolume(), 0.001f);
        // As the preamp dialog and the ReplayGain mode list hand them on.
        controller.applyEffect(effect -> effect.setWithoutTagPreamp(-6.02f), false);
        controller.applyEffect(effect -> effect.matchesMode(1), false);
        assertEquals(0.5f, player.getLeftVolume(), 0.001f);
        // Balance scales each channel of the gain: left 0.5 × 1 = 0.5, right 0.5 × 0.5 = 0.25.
        controller.applyStereoBalance(1f, 0.5f, false);
        assertEquals(0.5f, player.getLeftVolume(), 0.001f);
        assertEquals(0.25f, player.getRightVolume(), 0.001f);

        controller.setStereoBalance(1f, 1f);
        // With balance back at 1 and 1, song C's tag of -12.04 dB alone sets 0.25. The wait covers
        // the volume being applied after playback starts.
        controller.setMusicList(library, 2);
        waitFor(() -> Math.abs(playerOf(library.get(2)).getLeftVolume() - 0.25f) < 0.001f);
    }
}
