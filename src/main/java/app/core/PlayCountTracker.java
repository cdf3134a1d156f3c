/*
 * Counts a play when a track passes three quarters of its length, and records each start in the
 * database. onMusicPlayed must run first: it keeps the track in lastMusic, which onProgress reads
 * and then clears, so each start counts at most once. Database work runs through AsyncRunner, and
 * after a count the current music is announced again on the main thread.
 */
package app.core;

import event.MusicChangeEvent;

import com.prisario.music.entity.Music;

import util.MainThreadExecutor;

import data.AsyncRunner;
import data.MusicDatabase;

public class PlayCountTracker {
    private Music lastMusic;

    public void onProgress(int progress, int duration) {
        Music music = lastMusic;
        // The threshold uses the stored duration, not the argument: 200000 ms gives 150000, and a
        // stored duration of 0 lets any progress count.
        if (music != null && progress >= music.getDuration() * 3 / 4) {
            music = lastMusic;
            music.setPlayCount(music.getPlayCount() + 1);
            final Music played = lastMusic;
            lastMusic = null;
            if (MusicSupport.isValidId(played.getId())) {
                AsyncRunner.execute(new Runnable() {
                    @Override
                    public void run() {
                        MusicDatabase.getInstance().increasePlayCount(played.getId());
                        MainThreadExecutor.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                AudioController.getInstance().notifyMusicChanged(AudioController.getInstance().getCurrentMusic());
                            }
                        });
                    }
                });
            }
        }
    }

    public void onMusicPlayed(final Music music, int duration) {
        if (music.getDuration() <= 0 && duration != 0) {
            music.setDuration(duration);
            AudioController.getInstance().dispatchEvent(new MusicChangeEvent(music));
        }
        if (MusicSupport.isValidId(music.getId())) {
            AsyncRunner.execute(new Runnable() {
                @Override
                public void run() {
                    MusicDatabase.getInstance().updatePlayRecord(music.getId(), System.currentTimeMillis(), music.getDuration());
                }
            });
            // Only tracks with a valid id are remembered, so onProgress counts nothing for the
            // others.
            lastMusic = music;
        } else {
            lastMusic = null;
        }
    }
}
