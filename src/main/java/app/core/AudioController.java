/*
 * Keeps one shared play queue and one playback engine in step, and fans every change out to
 * listeners, the widget, the notification and system broadcasts. Most public methods follow one
 * pattern: change the queue and get a QueueResult; if the cursor item changed, clear the pending
 * "previous" and pending-play state; ask the engine to play the cursor item with a priority value;
 * then pass the result to handleQueueResult. The engine reports back through the
 * FloatWindowCallback methods, and onPlaybackEvent moves the queue on when a track completes or
 * fails. Many methods re-post themselves to the main thread before they touch the queue or the
 * listener list. getInstance starts a restore of the last queue, and until LastPlayRestoreTask
 * sets ready, play() only records the request and saveQueue() does nothing.
 */
package app.core;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import app.audio.AudioEffect;
import app.balance.StereoBalance;
import audio.AudioCapture;
import app.core.PlayQueue.QueueResult;
import data.AsyncRunner;
import data.MusicDatabase;
import app.effect.MediaSessionManager;
import app.effect.WidgetUpdater;
import base.PlaybackListener;
import app.mode.AudioMode;
import playmode.PlayModeFactory;
import app.floating.FloatWindowCallback;
import app.floating.FloatWindowEvent;
import app.player.PlaybackEngine;
import app.settings2.MusicPreferences;
import app.settings2.MusicSetUtil;
import app.stats.DeskLyricManager;
import app.status.AudioStatus;
import executor.BackgroundExecutor;
import task.TaskScheduler;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.service.MusicPlayService;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import mp3player.theme.music.player.R;

import util.AppContext;
import util.FileUtils;
import app.util.FlagUtils;
import util.ListUtils;
import util.Logger;
import app.util.LyricFilter;
import util.MainThreadExecutor;
import util.StringUtils;
import util.ToastUtil;

/**
 * 音乐播放控制 Controller，向外提供控制播放相关的方法
 */
public class AudioController implements FloatWindowCallback {
    /**
     * Created on the first getInstance call, which also starts the last-played restore.
     */
    private static AudioController instance;

    /**
     * Application context from AppContext, used for toasts, string resources, broadcasts and
     * MusicPlayService actions.
     */
    private final Context context;

    /**
     * 当前的播放队列
     */
    final PlayQueue queue;

    /**
     * Raw list of PlaybackListener; addListener skips duplicates, and every notify method walks it
     * on the main thread.
     */
    private final List listeners = new LinkedList();
    /**
     * Only its cache is used here, cleared whenever the queue itself changes.
     */
    private final MediaHandler mediaHandler;
    /**
     * Receives each newly played track with its duration, and each progress update.
     */
    private final PlayCountTracker mediaBroadcaster;
    /**
     * 播放引擎
     */
    final PlaybackEngine engine;
    /**
     * Built with the queue's starting strategy, then updated on mode, play state, progress, track
     * and queue changes.
     */
    private final WidgetUpdater widgetUpdater;
    /**
     * 睡眠关闭
     */
    private boolean sleepClosePending;
    /**
     * 播放上一首
     */
    private boolean previousPending;
    /**
     * 延迟播放
     */
    private final Runnable playRunnable = this::play;
    /**
     * Set by play() while not ready; LastPlayRestoreTask consumes it and calls play();
     * resetPendingPlay clears it.
     */
    boolean playWhenReady;
    /**
     * False until LastPlayRestoreTask finishes; gates play() and saveQueue().
     */
    boolean ready;

    /**
     * When the queue is empty, loads the default tracks set and installs it at position 0 through
     * setMusicList, which uses priority 2.
     */
    private void loadDefaultListIfEmpty() {
        if (queue.size() == 0) setMusicList(loadMusicList(null), 0);
    }

    /**
     * The queue is built before widgetUpdater because the widget takes the queue's current
     * strategy; the engine callback is set to this so engine events reach onPlaybackEvent,
     * onPlayStateChanged, onAudioSettingChanged and onMusicChanged.
     */
    private AudioController() {
        queue = new PlayQueue(new MusicEqualityChecker());
        engine = new PlaybackEngine();
        engine.setCallback(this);
        this.context = AppContext.getInstance().getApplication();
        mediaHandler = new MediaHandler();
        mediaBroadcaster = new PlayCountTracker();
        widgetUpdater = new WidgetUpdater(context, queue.getStrategy());
    }

    /**
     * Double-checked creation; loadLastPlayed runs inside the lock right after assignment, so the
     * restore is scheduled once, by whichever caller creates the instance.
     */
    public static AudioController getInstance() {
        if (instance == null) {
            synchronized (AudioController.class) {
                if (instance == null) {
                    instance = new AudioController();
                    instance.loadLastPlayed();
                }
            }
        }
        return instance;
    }

    private void clearPendingPrevious() {
        if (previousPending) previousPending = false;
    }

    /**
     * 加载列表（只能在子线程调用）
     */
    final List loadMusicList(MusicSet set) {
        if (set == null) set = MusicSetUtil.createTracksSet(context);
        return MusicDatabase.getInstance().getMusicsInSet(set);
    }

    /**
     * 重新加载列表并播放
     */
    private void shuffleAndPlay(List list) {
        // Switches to the mode AudioMode.create(0, 1), lets the queue shuffle the list in, and
        // starts the cursor item with priority 5 when the replay-song preference is on, otherwise
        // 1.
        if (Logger.enabled) Log.d("AudioController", "shuffle");
        AudioMode oldMode = getAudioMode();
        AudioMode newMode = AudioMode.create(0, 1);
        QueueResult result = queue.shuffleItems(list, newMode);
        if (result.getDataChanged()) {
            clearPendingPrevious();
            resetPendingPlay();
        }
        if (MusicPreferences.getInstance().isReplaySong())
            engine.playMusic(getCurrentMusic(), 5);
        else engine.playMusic(getCurrentMusic(), 1);
        // The mode is saved and listeners told only when it actually differed, so repeated
        // shuffles send no extra mode callbacks.
        if (!StringUtils.isEqual(oldMode, newMode)) {
            PlayModeFactory.saveMode(newMode);
            notifyListeners();
        }
        handleQueueResult(result);
    }

    /**
     * Does nothing unless the result succeeded and reports a queue change, a data change, or both.
     * A queue change clears the media cache and notifies queue listeners, which also saves the
     * queue; a data change means the cursor item changed, so the notification is refreshed (only
     * while the service runs), music listeners are told and a metadata broadcast is sent. Example:
     * a swap that leaves the current song in place reports only a queue change, so only the first
     * branch runs.
     */
    final void handleQueueResult(QueueResult result) {
        if (Logger.enabled) Log.i("AudioController", result.toString());
        if (result.getSucceed() && (result.getQueueChanged() || result.getDataChanged())) {
            if (result.getQueueChanged()) {
                mediaHandler.clearCache();
                notifyQueueChanged();
            }
            if (result.getDataChanged()) {
                Music music = getCurrentMusic();
                if (MusicPlayService.isRunning()) updateNotification(music);
                notifyMusicChanged(music);
                sendMetaChangedBroadcast(music);
            }
        }
    }

    private void loadLastPlayed() {
        // Expected to be a pair of a music id and a position; LastPlayRestoreTask checks its
        // length and treats -1 as the id for "no record".
        int[] playData = MusicPreferences.getInstance().getMusicProgress();
        // Set -9 is where saveQueue stores the queue, so this reloads that saved queue.
        MusicSet set = new MusicSet(-9);
        // Loading runs on the background executor; PlayStartTask then posts the restore back to
        // the main thread.
        BackgroundExecutor.getExecutor().execute(new PlayStartTask(this, set, playData));
    }

    /**
     * Sends the com.android.music.metachanged action with id, title, album, artist, duration and
     * this package name; called on every cursor change in handleQueueResult.
     */
    private void sendMetaChangedBroadcast(Music music) {
        Intent intent = new Intent("com.android.music.metachanged");
        intent.putExtra("id", music.getId());
        intent.putExtra("track", music.getTitle());
        intent.putExtra("album", music.getAlbum());
        intent.putExtra("artist", music.getArtist());
        intent.putExtra("duration", music.getDuration());
        intent.putExtra("package", context.getPackageName());
        context.sendBroadcast(intent);
    }

    /**
     * Same extras as the metadata broadcast plus the playing flag; sent from onPlayStateChanged.
     */
    private void sendPlayStateBroadcast(Music music, boolean playing) {
        Intent intent = new Intent("com.android.music.playstatechanged");
        intent.putExtra("id", music.getId());
        intent.putExtra("track", music.getTitle());
        intent.putExtra("album", music.getAlbum());
        intent.putExtra("artist", music.getArtist());
        intent.putExtra("duration", music.getDuration());
        intent.putExtra("package", context.getPackageName());
        intent.putExtra("playing", playing);
        context.sendBroadcast(intent);
    }

    private void notifyListeners() {
        // Off the main thread the whole method re-posts itself, so listeners and the widget are
        // only touched on the main thread.
        if (BackgroundExecutor.isMainThread()) {
            for (PlaybackListener listener : (List<PlaybackListener>) listeners)
                listener.onPlayModeChanged();
            widgetUpdater.updateAudioMode(getAudioMode());
        } else {
            MainThreadExecutor.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    notifyListeners();
                }
            });
        }
    }

    private void updateNotification(Music music) {
        // handleQueueResult calls this only while the service runs, while onPlayStateChanged calls
        // it on every state change.
        MusicPlayService.sendAction(context, "ACTION_UPDATE_NOTIFICATION");
    }

    /**
     * 有序播放：强制设置列表，重置为顺序播放
     */
    private void orderPlayList(List list) {
        // Forces the mode AudioMode.create(1, 1) and resets the queue to the list, then starts the
        // cursor item with priority 5 whatever the replay-song preference is.
        if (Logger.enabled) Log.d("AudioController", "order");
        AudioMode oldMode = getAudioMode();
        AudioMode newMode = AudioMode.create(1, 1);
        QueueResult result = queue.reset(list, newMode);
        // After the reset, an empty list leaves an empty queue, so the default tracks set is
        // loaded in its place.
        loadDefaultListIfEmpty();
        if (result.getDataChanged()) {
            clearPendingPrevious();
            resetPendingPlay();
        }
        engine.playMusic(getCurrentMusic(), 5);
        if (!StringUtils.isEqual(oldMode, newMode)) {
            PlayModeFactory.saveMode(newMode);
            notifyListeners();
        }
        handleQueueResult(result);
    }

    public void pauseWithoutSlide() {
        if (Logger.enabled) Log.d("AudioController", "pauseWithOutSlide");
        // Removing the delayed play first means a playDelayed call made earlier cannot start
        // playback again after this pause.
        MainThreadExecutor.getInstance().remove(playRunnable);
        resetPendingPlay();
        engine.pauseWithoutSlide();
    }

    /**
     * 播放
     */
    public void play() {
        if (Logger.enabled) Log.d("AudioController", "play");
        // Before the restore completes, the request is only remembered; LastPlayRestoreTask
        // replays it once the queue is in place.
        if (!ready) {
            playWhenReady = true;
            return;
        }
        resetPendingPlay();
        loadDefaultListIfEmpty();
        // Checked again after the default load because the default set itself can be empty.
        if (queue.size() == 0) {
            ToastUtil.show(context, R.string.list_is_empty);
            return;
        }
        Music music = getCurrentMusic();
        if (TextUtils.isEmpty(music.getPath())) {
            ToastUtil.show(context, R.string.invalid_music);
            return;
        }
        // Resumes only when the engine is paused on this same track; any other state, or another
        // track, starts it fresh with priority 1.
        if (engine.isPaused() && music.equals(engine.getCurrentMusic())) engine.resume();
        else engine.playMusic(music, 1);
    }

    /**
     * 延迟播放
     */
    public void playDelayed(long delayMillis) {
        // Removing before posting keeps at most one pending play: calling with 500 and then 200
        // leaves only a play 200 ms after the second call.
        MainThreadExecutor.getInstance().remove(playRunnable);
        MainThreadExecutor.getInstance().postDelayed(playRunnable, delayMillis);
    }

    /**
     * 播放/暂停
     */
    public void playOrPause() {
        if (Logger.enabled) Log.d("AudioController", "playOrPause");
        if (isPlaying()) pause();
        else play();
    }

    /**
     * 发送事件
     */
    public void dispatchEvent(Object event) {
        // Off the main thread the event is re-posted, so listeners always get onEvent on the main
        // thread.
        if (BackgroundExecutor.isMainThread()) {
            for (PlaybackListener listener : (List<PlaybackListener>) listeners)
                listener.onEvent(event);
        } else {
            MainThreadExecutor.getInstance().post(() -> dispatchEvent(event));
        }
    }

    /**
     * Saves the play queue as set -9, which loadLastPlayed restores at the next start. Nothing is
     * saved before that restore has run, so the saved queue is not replaced by an empty one.
     */
    public void saveQueue() {
        if (!ready) return;
        // Copied here, on the main thread that changes the queue.
        final List items = new ArrayList(queue.getItems());
        // AsyncRunner writes the snapshot to the database off the main thread.
        AsyncRunner.execute(() -> MusicDatabase.getInstance().saveQueue(items));
    }

    /**
     * 准备下一首歌曲
     */
    public void prepareNextMusic() {
        // Hands the engine the item from getNextItem(), not the cursor item, and only when it is
        // non-null and playable.
        Music music = (Music) queue.getNextItem();
        if (music != null && music.isPlayable()) engine.prepareNext(music);
    }

    /**
     * 播放上一首
     */
    public void previous() {
        // Moves the cursor back and plays the cursor item with priority 5 even when the move
        // changed nothing; listeners are told only when the cursor item changed.
        if (Logger.enabled) Log.d("AudioController", "previous");
        loadDefaultListIfEmpty();
        QueueResult result = queue.moveToPrevious();
        if (result.getDataChanged()) {
            // Makes the error retry in onPlaybackEvent keep moving backward; every other queue
            // action clears it through clearPendingPrevious.
            previousPending = true;
            resetPendingPlay();
        }
        engine.playMusic(getCurrentMusic(), 5);
        if (result.getDataChanged()) handleQueueResult(result);
    }

    /**
     * 删除指定位置的歌曲
     */
    public void removeMusicAt(int position) {
        if (Logger.enabled) Log.d("AudioController", "removeMusic:position=" + position);
        // When the removed item was the current one, the new cursor item is loaded while keeping
        // the play state: priority 1 if playing, 8 if not.
        QueueResult result = queue.removeAt(position);
        if (result.getDataChanged()) {
            clearPendingPrevious();
            resetPendingPlay();
            engine.playMusic(getCurrentMusic(), isPlaying() ? 1 : 8);
            // Removing the last item stops playback through stopService(false).
            if (queue.getCount() == 0) stop();
        }
        handleQueueResult(result);
        // handleQueueResult calls notifyQueueChanged only for results flagged as queue changes, so
        // this makes sure listeners, the widget and the saved queue see every other removal too.
        if (!result.getQueueChanged()) notifyQueueChanged();
    }

    public void removeMusic(Music music) {
        if (Logger.enabled) Log.d("AudioController", "removeMusic:music=" + music.getPath());
        // Re-posted before the index lookup so the position is read from the queue on the thread
        // that changes it.
        if (!BackgroundExecutor.isMainThread()) {
            MainThreadExecutor.getInstance().post(() -> removeMusic(music));
            return;
        }
        int position = MusicSupport.indexOf(queue.getItems(), music);
        removeMusicAt(position);
    }

    public void removeMusics(List musics) {
        if (Logger.enabled)
            Log.d("AudioController", "removeMusic:musics=" + ListUtils.size(musics));
        if (BackgroundExecutor.isMainThread()) {
            // Removes every queue item found in the given list, then follows the same play-state
            // and notification steps as removeMusicAt.
            QueueResult result = queue.removeAllContained(musics);
            if (result.getDataChanged()) {
                clearPendingPrevious();
                resetPendingPlay();
                engine.playMusic(getCurrentMusic(), isPlaying() ? 1 : 8);
            }
            handleQueueResult(result);
            if (!result.getQueueChanged()) notifyQueueChanged();
        } else {
            MainThreadExecutor.getInstance().post(() -> removeMusics(musics));
        }
    }

    /**
     * 移除播放回调监听实例
     */
    public void removeListener(PlaybackListener listener) {
        listeners.remove(listener);
    }

    /**
     * 设置播放回调监听实例
     */
    public void addListener(PlaybackListener listener) {
        // A listener already present is not added again, so it never gets a callback twice.
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    /**
     * 删除指定文件夹中的歌曲
     */
    public void removeMusicByPath(final String path) {
        // The path is compared with FileUtils.getFolderPath of each item, so it has to be a folder
        // path in that same form.
        removeMusicsInFolders(ListUtils.asList(path));
    }

    /**
     * 将音乐添加到播放队列
     */
    public void appendMusic(Music music) {
        if (Logger.enabled) Log.d("AudioController", "appendMusic1");
        // The toast is shown before the queue is changed and does not depend on the result.
        ToastUtil.showText(context, MusicSupport.formatCount(context, R.string.enqueue_msg_count, 1));
        QueueResult result = queue.add(music.getQueueKey());
        if (result.getDataChanged()) {
            clearPendingPrevious();
            resetPendingPlay();
            // Priority 12 is used when adding shifted the cursor item, for example when the queue
            // had no current item before.
            engine.playMusic(getCurrentMusic(), 12);
        }
        handleQueueResult(result);
    }

    public void removeMusicsInFolders(List folderPaths) {
        if (Logger.enabled) Log.d("AudioController", "removeMusicInFolders");
        if (BackgroundExecutor.isMainThread()) {
            // Keeps the items whose folder path is not in folderPaths; contains() means exact
            // string matches only.
            QueueResult result = queue.removeWhere((item, index) -> folderPaths.contains(FileUtils.getFolderPath(((Music) item).getPath())));
            if (result.getDataChanged()) {
                clearPendingPrevious();
                resetPendingPlay();
                engine.playMusic(getCurrentMusic(), isPlaying() ? 1 : 8);
            }
            handleQueueResult(result);
            if (!result.getQueueChanged()) notifyQueueChanged();
        } else {
            MainThreadExecutor.getInstance().post(() -> removeMusicsInFolders(folderPaths));
        }
    }

    /**
     * 将音乐列表添加到播放队列
     */
    public void appendMusics(List musicList) {
        if (Logger.enabled) Log.d("AudioController", "appendMusic2");
        // Queue keys are collected first so the whole batch goes in with a single addAll call and
        // produces one result.
        List keys = new ArrayList<>(musicList.size());
        for (Music music : (List<Music>) musicList) keys.add(music.getQueueKey());
        ToastUtil.showText(context, MusicSupport.formatCount(context, R.string.enqueue_msg_count, keys.size()));
        QueueResult result = queue.addAll(keys);
        if (result.getDataChanged()) {
            clearPendingPrevious();
            resetPendingPlay();
            engine.playMusic(getCurrentMusic(), 12);
        }
        handleQueueResult(result);
    }

    public void removeMusicsInList(List musicList) {
        if (Logger.enabled)
            Log.d("AudioController", "removeMusic:musics=" + ListUtils.size(musicList));
        if (BackgroundExecutor.isMainThread()) {
            // indexOfFrom with -1 returning a non-negative index is used as a membership test
            // against musicList.
            QueueResult result = queue.removeWhere((item, index) -> MusicSupport.indexOfFrom(musicList, (Music) item, -1) >= 0);
            if (result.getDataChanged()) {
                clearPendingPrevious();
                resetPendingPlay();
                engine.playMusic(getCurrentMusic(), isPlaying() ? 1 : 8);
            }
            handleQueueResult(result);
            if (!result.getQueueChanged()) notifyQueueChanged();
        } else {
            MainThreadExecutor.getInstance().post(() -> removeMusicsInList(musicList));
        }
    }

    /**
     * 添加到指定音乐的下一首播放
     */
    public void appendMusicToNext(Music music) {
        if (Logger.enabled) Log.d("AudioController", "appendMusicToNext");
        ToastUtil.showText(context, MusicSupport.formatCount(context, R.string.enqueue_msg_count, 1));
        // Adds via the track's next key, which the queue places after the current item, unlike the
        // queue key used by appendMusic.
        QueueResult result = queue.addNext(music.getNextKey());
        if (result.getDataChanged()) {
            clearPendingPrevious();
            resetPendingPlay();
            engine.playMusic(getCurrentMusic(), 12);
        }
        handleQueueResult(result);
    }

    /**
     * 添加到指定音乐列表的下一首播放
     */
    public void appendMusicsToNext(List musicList) {
        if (Logger.enabled) Log.d("AudioController", "appendMusicToNext");
        List keys = new ArrayList<>(musicList.size());
        for (Music music : (List<Music>) musicList) keys.add(music.getNextKey());
        ToastUtil.showText(context, MusicSupport.formatCount(context, R.string.enqueue_msg_count, keys.size()));
        QueueResult result = queue.addAllNext(keys);
        if (result.getDataChanged()) {
            clearPendingPrevious();
            resetPendingPlay();
            engine.playMusic(getCurrentMusic(), 12);
        }
        handleQueueResult(result);
    }

    /**
     * 播放器就绪后，若正在播放则跳转到当前进度
     */
    public void replayIfPlaying() {
        // Waits until the engine is ready, then, if it is playing, seeks to its own current
        // position so playback picks up again at the same point.
        engine.runWhenReady(() -> {
            if (isPlaying()) engine.seekTo(engine.getCurrentPosition());
        });
    }

    /**
     * 移除所有延迟任务
     */
    public void resetPendingPlay() {
        // Clears every deferred start: the play-before-ready flag and the auto-advance task
        // scheduled under TAG_PLAY_NEXT in onPlaybackEvent. A sleep close that was waiting for the
        // track to end is carried out now through executeClose, with a toast.
        if (playWhenReady) playWhenReady = false;
        TaskScheduler.cancel("TAG_PLAY_NEXT");
        if (sleepClosePending) {
            sleepClosePending = false;
            SleepTimerManager.getInstance().executeClose();
            ToastUtil.show(context, R.string.sleep_close);
        }
    }

    public void clearCache() {
        mediaHandler.clearCache();
    }

    /**
     * 移除指定集合中无效的
     */
    public void removeUnplayable(final List musicList) {
        if (Logger.enabled) Log.d("AudioController", "checkMusic");
        // musicList is the list of items to keep; the queue is cut down to them through retainAll,
        // and nothing is filtered while the current item is unsupported.
        if (BackgroundExecutor.isMainThread()) {
            if (isCurrentUnsupported()) {
                return;
            }
            boolean playing = isPlaying();
            QueueResult result = queue.retainAll(musicList);
            if (result.getDataChanged()) {
                ToastUtil.show(context, R.string.filter_playing_song_tips);
                // The OR sets flag 4 on top of the play-state choice: 1 | 4 = 5 while playing, 8 |
                // 4 = 12 while paused.
                engine.playMusic(getCurrentMusic(), (playing ? 1 : 8) | 4);
            }
            handleQueueResult(result);
            if (!result.getQueueChanged()) notifyQueueChanged();
        } else {
            MainThreadExecutor.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    removeUnplayable(musicList);
                }
            });
        }
    }

    /**
     * Seek播放进度
     */
    public void seekTo(int newPosition, boolean fromUser) {
        if (Logger.enabled) Log.d("AudioController", "seek :" + newPosition);
        engine.seek(newPosition, fromUser);
    }

    public void playMusicAt(Music music, int priority) {
        if (Logger.enabled) Log.d("AudioController", "appendMusic1");
        // With the replay-song preference on, flag 2 is replaced by flags 4 and 1, otherwise flag
        // 4 is added; setMusicInternal adjusts its priority the same way.
        if (MusicPreferences.getInstance().isReplaySong()) {
            if (FlagUtils.hasFlag(priority, 2)) {
                priority = FlagUtils.addFlag(FlagUtils.removeFlag(priority, 2), 4, 1);
            } else priority = FlagUtils.addFlag(priority, 4);
        }
        // Adds the track if it is absent or selects it if present; the engine is asked to play
        // even when the cursor did not move, so picking the current track plays it again with the
        // given priority.
        QueueResult result = queue.addOrSelect(music.getQueueKey());
        if (result.getDataChanged()) {
            clearPendingPrevious();
            resetPendingPlay();
        }
        engine.playMusic(getCurrentMusic(), priority);
        handleQueueResult(result);
    }

    /**
     * 清空播放列表
     */
    public void clearPlaylist() {
        if (Logger.enabled) Log.d("AudioController", "clearMusic");
        // Pending state is cleared before the queue is emptied; afterwards getCurrentMusic yields
        // Music.empty() if the cursor holds nothing, and that is passed to the engine with
        // priority 8.
        clearPendingPrevious();
        resetPendingPlay();
        QueueResult result = queue.clear();
        if (result.getDataChanged()) engine.playMusic(getCurrentMusic(), 8);
        handleQueueResult(result);
    }

    /**
     * 设置播放模式
     */
    public void setAudioMode(AudioMode mode) {
        if (Logger.enabled) Log.d("AudioController", "setAudioMode");
        PlayModeFactory.saveMode(mode);
        // The toast is built while the queue still holds the old strategy, so it must come before
        // attachStrategy replaces it.
        ToastUtil.show(context, PlayModeFactory.getModeChangeMessage(queue.getStrategy(), mode));
        queue.attachStrategy(mode);
        notifyListeners();
    }

    /**
     * 前进并回调
     */
    public void crossFadeToNext(Runnable callback) {
        if (Logger.enabled) Log.e("AudioController", "crossFadeToNextMedia:");
        // With a sleep close pending the crossfade is skipped, so playback ends on the current
        // track.
        if (sleepClosePending) return;
        QueueResult result = queue.moveToNext(true);
        if (result.getSucceed()) {
            // The callback reaches the engine only when the queue moved; otherwise the engine gets
            // null for both track and callback.
            engine.crossFadeTo(getCurrentMusic(), callback);
            handleQueueResult(result);
        } else engine.crossFadeTo(null, null);
    }

    /**
     * 设置歌曲集合，并指定播放的歌曲
     */
    public void setMusicSet(final MusicSet set, List musicList, Music music, int priority) {
        if (Logger.enabled) Log.d("AudioController", "setMusic5");
        // With no list given, the set is loaded on AsyncRunner and setMusicAt runs on that thread;
        // setMusicInternal then re-posts to the main thread.
        if (musicList == null)
            AsyncRunner.execute(() -> setMusicAt(loadMusicList(set), music, priority));
        else setMusicAt(musicList, music, priority);
    }

    /**
     * 取消睡眠关闭任务
     */
    public void cancelSleepClose() {
        // Clears the flag and cancels the timer only if a close was pending; otherwise nothing
        // happens.
        if (sleepClosePending) {
            sleepClosePending = false;
            SleepTimerManager.getInstance().cancel();
        }
    }

    /**
     * 强制设置列表，并在指定的位置播放歌曲
     */
    public void setMusicList(List list, int position) {
        setMusicListAt(list, position, 2);
    }

    /**
     * 切换喜爱
     */
    public boolean toggleFavorite(Music music) {
        // Unsupported tracks and tracks that fail MusicSupport.isValid are refused with a toast
        // and false.
        if (MusicSupport.isUnsupported(music)) {
            ToastUtil.show(context, R.string.music_unsupported);
            return false;
        } else if (!MusicSupport.isValid(music)) {
            ToastUtil.show(context, R.string.list_is_empty);
            return false;
        }
        final boolean favorite = !music.isFavorite();
        // The passed object is flipped at once, then the database is updated off the main thread
        // and the flag is copied onto every matching queue item. The return value true only means
        // the change was scheduled.
        music.setFavorite(favorite);
        BackgroundExecutor.getExecutor().execute(() -> {
            if (favorite) {
                MusicDatabase.getInstance().addFavorite(music.getId(), 1);
            } else {
                MusicDatabase.getInstance().removeFavorite(music.getId(), 1);
            }
            updateMusicInternal(music, (target, source) -> ((Music) target).setFavorite(((Music) source).isFavorite()), result -> {
                // The callback sends a queue notification only when handleQueueResult did not
                // already send one.
                if (!((QueueResult) result).getQueueChanged()) notifyQueueChanged();
                return true;
            });
        });
        return true;
    }

    /**
     * 强制设置列表，并在指定的位置播放歌曲
     */
    public void setMusicListAt(List list, int position, int priority) {
        setMusicInternal(list, position, priority, null);
    }

    public void setAllFavorite(boolean isFavorite) {
        // Changes favourite flags in memory only, on whatever list getItems returns; nothing is
        // written to the database here.
        List list = queue.getItems();
        // Read before the loop, because the loop also changes the current track's flag and the
        // difference would be lost.
        boolean changeRm = getCurrentMusic().isFavorite() != isFavorite;
        for (Music music : (List<Music>) list) {
            if (music.isFavorite() != isFavorite) {
                music.setFavorite(isFavorite);
            }
        }
        if (changeRm) {
            notifyMusicChanged(getCurrentMusic());
        }
        notifyQueueChanged();
    }

    /**
     * A null list only moves the cursor to index in the existing queue; a non-null list replaces
     * the queue contents with the cursor at index. The callback gets the result after
     * handleQueueResult has run.
     */
    public void setMusicInternal(List list, int index, int priority, LyricFilter callback) {
        if (Logger.enabled) Log.d("AudioController", "setMusic index :" + index);
        if (!BackgroundExecutor.isMainThread()) {
            MainThreadExecutor.getInstance().post(() -> setMusicInternal(list, index, priority, callback));
            return;
        }
        int playPriority = priority;
        if (MusicPreferences.getInstance().isReplaySong()) {
            if (FlagUtils.hasFlag(priority, 2)) {
                playPriority = FlagUtils.addFlag(FlagUtils.removeFlag(priority, 2), 4, 1);
            } else playPriority = FlagUtils.addFlag(priority, 4);
        }
        QueueResult result;
        if (list == null) {
            result = queue.selectIndex(index);
        } else {
            // The result of this clear is dropped; only the replaceItems result drives playback
            // and notifications.
            if (isCurrentUnsupported()) queue.clear();
            result = queue.replaceItems(list, index);
        }
        if (result.getDataChanged()) {
            clearPendingPrevious();
            resetPendingPlay();
            engine.playMusic(getCurrentMusic(), playPriority);
        }
        handleQueueResult(result);
        if (callback != null) callback.apply(result);
    }

    public void setMusicAt(List list, Music music, int priority) {
        if (Logger.enabled) Log.d("AudioController", "setMusic2");
        // Only a null list needs the main thread here, because the index is then read from the
        // live queue; with a list, the index comes from that list and setMusicInternal re-posts
        // later.
        if (!BackgroundExecutor.isMainThread() && list == null) {
            MainThreadExecutor.getInstance().post(() -> setMusicAt(null, music, priority));
            return;
        }
        int index = list == null
                ? MusicSupport.indexOf(queue.getItems(), music)
                : MusicSupport.indexOf(list, music);
        setMusicInternal(list, index, priority, null);
    }

    /**
     * Handles a finished or failed track. A non-failed event moves to the next item, either at
     * once or after a 1000 ms delay, unless a sleep close is pending. A failed event shows a toast
     * and, if the event asks for a retry, acts after 2000 ms.
     */
    @Override
    public void onPlaybackEvent(FloatWindowEvent state) {
        if (Logger.enabled) Log.e("AudioController", "onCompleted:" + state.toString());
        // The backward direction is kept after a failure, so a skip back over an unplayable track
        // keeps going back.
        if (!state.isFailed()) clearPendingPrevious();
        // A pending sleep close takes effect here: the timer is cancelled and the queue does not
        // advance.
        if (sleepClosePending) {
            sleepClosePending = false;
            SleepTimerManager.getInstance().cancel();
            return;
        }
        if (!state.isFailed()) {
            Runnable task = () -> {
                // A cancelled event counts as a failure, so the cursor stays and the current track
                // is handed to the engine again with priority 12.
                QueueResult result = state.isCancelled()
                        ? QueueResult.FAILURE
                        : queue.moveToNext(true);
                if (result.getSucceed()) {
                    engine.playMusic(getCurrentMusic(), 5);
                    handleQueueResult(result);
                } else {
                    engine.playMusic(getCurrentMusic(), 12);
                    handleQueueResult(QueueResult.create(true, false));
                }
            };
            if (state.needsDelay()) {
                // Scheduled under TAG_PLAY_NEXT so that resetPendingPlay, run by any user action,
                // can cancel the delayed advance.
                TaskScheduler.schedule("TAG_PLAY_NEXT", task, 1000);
            } else {
                task.run();
            }
            return;
        }
        Music music = state.getMusic();
        // No toast for a track without a title; error types 2 and 1 pick their own messages, and
        // any other type uses the generic one.
        if (!TextUtils.isEmpty(music.getTitle())) {
            if (state.getErrorType() == 2) {
                ToastUtil.showText(context, context.getString(R.string.invalid_music_format, music.getTitle()));
            } else if (state.getErrorType() == 1) {
                ToastUtil.showText(context, context.getString(R.string.invalid_music_not_exists, music.getTitle()));
            } else {
                ToastUtil.showText(context, context.getString(R.string.invalid_music, music.getTitle()));
            }
        }
        if (state.needsRetry()) {
            // Uses the same tag as the delayed advance, so a user action inside the 2000 ms wait
            // cancels the retry.
            TaskScheduler.schedule("TAG_PLAY_NEXT", new Runnable() {
                @Override
                public void run() {
                    // Error type 3 plays the same cursor item again instead of moving.
                    if (state.getErrorType() == 3) {
                        engine.playMusic(getCurrentMusic(), 5);
                        return;
                    }
                    QueueResult result = previousPending
                            ? queue.moveToPrevious()
                            : queue.moveToNext(true);
                    if (Logger.enabled) Log.e("AudioController", "onError:" + result.toString());
                    Music nextMusic = getCurrentMusic();
                    // Also compares with the failed track, so a move that lands back on it, as in
                    // a one-item queue, does not count as moving on; that branch uses priority 12.
                    if (result.getSucceed() && !StringUtils.isEqual(nextMusic, music)) {
                        engine.playMusic(nextMusic, 5);
                        handleQueueResult(result);
                    } else {
                        engine.playMusic(nextMusic, 12);
                        handleQueueResult(QueueResult.create(result.getDataChanged(), false));
                    }
                }
            }, 2000);
        }
    }

    public WidgetUpdater getWidgetUpdater() {
        return widgetUpdater;
    }

    public void setVolume(float volume, boolean save) {
        engine.setVolume(volume);
        // When saved, the volume goes through MusicPreferences.setPlayPitch.
        if (save) MusicPreferences.getInstance().setPlayPitch(volume);
        // Tells listeners the speed and volume pair, with 1 marking a volume change; setSpeed
        // sends the same pair with 2.
        dispatchEvent(new BannerHelper.SpeedPitchState(BannerHelper.encodeFirst(getSpeed()), BannerHelper.encodeSecond(volume), 1));
    }

    @Override
    public void onMusicChanged(Music music) {
        // The duration is read from the engine at the moment it reports the new track.
        mediaBroadcaster.onMusicPlayed(music, engine.getDuration());
    }

    public AudioMode getAudioMode() {
        return queue.getStrategy();
    }

    public void requestSleepClose() {
        // Only sets the flag; onPlaybackEvent, crossFadeToNext, resetPendingPlay and
        // cancelSleepClose act on it.
        sleepClosePending = true;
    }

    @Override
    public void onPlayStateChanged(boolean playing) {
        // Off the main thread the call re-posts itself; on it, capture, listeners, screen lock,
        // floating window, broadcast, notification and widget are updated in that order.
        if (BackgroundExecutor.isMainThread()) {
            AudioCapture.setPlaying(playing);
            for (PlaybackListener listener : (List<PlaybackListener>) listeners)
                listener.onPlayStateChanged(playing);
            // The lock follows the engine's own isPlaying(), not the playing argument.
            ScreenLockManager.getInstance().setLockEnabled(AudioController.getInstance().isPlaying());
            jalnetor.FloatLightingWindow.getInstance().onPlayStateChanged(playing);
            Music music = getCurrentMusic();
            sendPlayStateBroadcast(music, playing);
            updateNotification(music);
            widgetUpdater.updatePlayState(playing);
        } else {
            MainThreadExecutor.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    onPlayStateChanged(playing);
                }
            });
        }
    }

    public Music getCurrentMusic() {
        // Never returns null: an empty cursor gives Music.empty(), so callers such as the
        // broadcasts can read fields without checks.
        Music music = (Music) queue.getCursorData();
        return music == null ? Music.empty() : music;
    }

    public void setSpeed(float speed, boolean save) {
        engine.setSpeed(speed);
        // When saved, the speed is stored in MusicPreferences; the event pairs it with the
        // engine's current volume.
        if (save) MusicPreferences.getInstance().setPlaySpeed(speed);
        dispatchEvent(new BannerHelper.SpeedPitchState(BannerHelper.encodeFirst(speed), BannerHelper.encodeSecond(getVolume()), 2));
    }

    @Override
    public void onAudioSettingChanged(int position, int duration) {
        // Each progress tick goes to listeners, the play-count tracker, the media session, the
        // desk lyric and the widget, on the main thread.
        if (BackgroundExecutor.isMainThread()) {
            for (PlaybackListener listener : (List<PlaybackListener>) listeners)
                listener.onPositionChanged(position);
            mediaBroadcaster.onProgress(position, duration);
            MediaSessionManager.getInstance().setPosition(position);
            DeskLyricManager.getInstance().setPosition(position);
            widgetUpdater.updateProgress(position, duration);
        } else {
            MainThreadExecutor.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    onAudioSettingChanged(position, duration);
                }
            });
        }
    }

    public List getMusicList(boolean loaded) {
        // With loaded true the list from queue.getItems() is returned as is; with false the caller
        // gets a separate ArrayList.
        return loaded ? queue.getItems() : new ArrayList(queue.getItems());
    }

    public void setStereoBalance(float left, float right) {
        applyStereoBalance(left, right, false);
    }

    /**
     * 获取当前播放的位置
     */
    public int getCurrentIndex() {
        return queue.getCursor();
    }

    public void applyStereoBalance(float left, float right, boolean save) {
        // Wraps the two channel values in a StereoBalance; setStereoBalance passes save as false.
        engine.apply(new StereoBalance(left, right), save);
    }

    /**
     * 获取当前播放的进度
     */
    public int getCurrentPosition() {
        return engine.getCurrentPosition();
    }

    public void applyEffect(LyricFilter<AudioEffect> effect, boolean save) {
        engine.apply(effect, save);
    }

    public AudioStatus getAudioStatus() {
        return engine.getStatus();
    }

    public void playMusicSet(final MusicSet set, List musicList) {
        // A null or empty list makes the set load in the background; with no set as well, nothing
        // happens.
        if (ListUtils.size(musicList) == 0) {
            if (set != null) {
                AsyncRunner.execute(new Runnable() {
                    @Override
                    public void run() {
                        List list = loadMusicList(set);
                        // An empty result falls back to the default set, unless the requested set
                        // has id -1.
                        if (ListUtils.size(list) == 0 && set.getId() != -1) {
                            list = loadMusicList(MusicSet.getDefault());
                        }
                        final List playList = list;
                        MainThreadExecutor.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                // Shuffling happens on the main thread, where the queue is
                                // changed.
                                shuffleAndPlay(playList);
                            }
                        });
                    }
                });
            }
        } else {
            shuffleAndPlay(musicList);
        }
    }

    public List getListeners() {
        return listeners;
    }

    /**
     * 获取当前播放的速度
     */
    public float getSpeed() {
        return engine.getSpeed();
    }

    /**
     * 停止音乐
     */
    public void stop() {
        stopService(false);
    }

    /**
     * 获取播放队列中的歌曲数量
     */
    public int getQueueCount() {
        return queue.getCount();
    }

    /**
     * 停止播放，服务运行时通知其退出
     */
    public void stopService(boolean force) {
        // Clears pending work and releases audio effects before the engine stops; once the stop
        // completes, a running service is sent its exit action.
        if (Logger.enabled) Log.d("AudioController", "stop");
        resetPendingPlay();
        AudioEffects.getInstance().release();
        engine.stopPlayback(force, new Runnable() {
            @Override
            public void run() {
                if (MusicPlayService.isRunning())
                    MusicPlayService.sendAction(context, "opraton_action_exit");
            }
        });
    }

    /**
     * 获取当前播放器的音量
     */
    public float getVolume() {
        return engine.getVolume();
    }

    /**
     * 交换音乐位置
     */
    public void swapMusic(int from, int to) {
        if (Logger.enabled) Log.d("AudioController", "swapMusic");
        // The widget's queue view is refreshed even when the swap reports no change.
        handleQueueResult(queue.swapItems(from, to));
        widgetUpdater.updateQueue(getCurrentIndex(), getQueueCount(), true);
    }

    /**
     * 按条件更新队列中的歌曲
     */
    public void updateMusicWithCallback(PlayQueue.IndexFilter predicate, LyricFilter callback) {
        if (Logger.enabled) Log.d("AudioController", "updateMusic2");
        if (BackgroundExecutor.isMainThread()) {
            // Applies the predicate to the queue items on the main thread; the callback then gets
            // the same result that handleQueueResult used.
            QueueResult result = queue.forEachMatching(predicate);
            handleQueueResult(result);
            if (callback != null) callback.apply(result);
        } else {
            MainThreadExecutor.getInstance().post(() -> updateMusicWithCallback(predicate, callback));
        }
    }

    /**
     * 获取当前播放状态
     */
    public boolean isPlaying() {
        return engine.isPlaying();
    }

    /**
     * 更新一首歌曲信息
     */
    public void updateMusic(final Music music) {
        if (Logger.enabled) Log.d("AudioController", "updateMusic");
        // Every queue item matching the given track gets its fields copied from it through
        // updateFrom.
        updateMusicInternal(music, (target, source) -> ((Music) target).updateFrom((Music) source), null);
    }

    /**
     * 当前播放歌曲是否无效
     */
    public boolean isCurrentUnsupported() {
        return MusicSupport.isUnsupported(getCurrentMusic());
    }

    /**
     * 更新队列中与指定歌曲相同的歌曲
     */
    public void updateMusicInternal(final Music music, PlayQueue.PairConsumer updater, LyricFilter callback) {
        if (Logger.enabled) Log.d("AudioController", "updateMusic2");
        if (BackgroundExecutor.isMainThread()) {
            // Runs the updater with each queue item equal to music as target and music as source.
            QueueResult result = queue.forEachEqual(music, updater);
            handleQueueResult(result);
            if (callback != null) callback.apply(result);
        } else {
            MainThreadExecutor.getInstance().post(() -> updateMusicInternal(music, updater, callback));
        }
    }

    public void updateMusics(List musics) {
        if (Logger.enabled) Log.d("AudioController", "updateMusic3");
        updateMusicsInternal(musics, (target, source) -> ((Music) target).updateFrom((Music) source), null);
    }

    /**
     * 下一首
     */
    public void next() {
        if (Logger.enabled) Log.d("AudioController", "next");
        // Passes false to moveToNext, while automatic advances pass true; the cursor item is
        // played with priority 5 even when the move changed nothing.
        loadDefaultListIfEmpty();
        QueueResult result = queue.moveToNext(false);
        if (result.getDataChanged()) {
            clearPendingPrevious();
            resetPendingPlay();
        }
        engine.playMusic(getCurrentMusic(), 5);
        if (result.getDataChanged()) handleQueueResult(result);
    }

    /**
     * 根据音乐集合批量更新
     */
    public void updateMusicsInternal(List updateList, PlayQueue.PairConsumer updater, LyricFilter callback) {
        if (Logger.enabled) Log.d("AudioController", "updateMusic3");
        if (BackgroundExecutor.isMainThread()) {
            // Applies the updater to every queue item contained in updateList.
            QueueResult result = queue.forEachContained(updateList, updater);
            handleQueueResult(result);
            if (callback != null) callback.apply(result);
        } else {
            MainThreadExecutor.getInstance().post(() -> updateMusicsInternal(updateList, updater, callback));
        }
    }

    /**
     * 修改歌曲专辑
     */
    public void updateMusicAlbum(int musicId, final String albumName) {
        if (Logger.enabled) Log.d("AudioController", "updateMusicAlbum");
        // A Music built from only the id serves as the match key and carries the new cover;
        // albumName is stored as the cover path.
        Music music = new Music(musicId);
        music.setCoverPath(albumName);
        updateMusicInternal(music, (target, source) -> ((Music) target).setCoverPath(((Music) source).getCoverPath()), result -> {
            if (!((QueueResult) result).getQueueChanged()) notifyQueueChanged();
            return true;
        });
    }

    public void updateMusicSetAlbum(List musics, final String albumName) {
        if (Logger.enabled) Log.d("AudioController", "updateMusicSetAlbum");
        // albumName is taken straight from the closure, so the source item is not read.
        updateMusicsInternal(musics, (target, source) -> ((Music) target).setCoverPath(albumName), result -> {
            if (!((QueueResult) result).getQueueChanged()) notifyQueueChanged();
            return true;
        });
    }

    public void notifyMusicChanged(Music music) {
        if (BackgroundExecutor.isMainThread()) {
            // Listeners, widget track and queue position, and desk lyric all get the new track on
            // the main thread.
            for (PlaybackListener listener : (List<PlaybackListener>) listeners)
                listener.onMusicChanged(music);
            widgetUpdater.updateMusic(music);
            widgetUpdater.updateQueue(getCurrentIndex(), getQueueCount(), false);
            DeskLyricManager.getInstance().setSong(music);
        } else {
            MainThreadExecutor.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    notifyMusicChanged(music);
                }
            });
        }
    }

    public void notifyQueueChanged() {
        if (BackgroundExecutor.isMainThread()) {
            // Saving first means every queue notification also stores the queue, once ready is
            // set.
            saveQueue();
            for (PlaybackListener listener : (List<PlaybackListener>) listeners)
                listener.onQueueChanged();
            widgetUpdater.updateQueue(getCurrentIndex(), getQueueCount(), true);
        } else {
            MainThreadExecutor.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    notifyQueueChanged();
                }
            });
        }
    }

    /**
     * 刷新通知栏
     */
    public void refreshNotification() {
        // Only the widget's queue display is refreshed; listeners are not called.
        widgetUpdater.updateQueue(getCurrentIndex(), getQueueCount(), true);
    }

    /**
     * 顺序播放歌曲集合
     */
    public void playMusicSetOrdered(final MusicSet set, List musicList) {
        // Only a null list triggers loading; an empty non-null list goes straight to
        // orderPlayList, which then loads the default set.
        if (musicList == null) {
            if (set != null) {
                AsyncRunner.execute(new Runnable() {
                    @Override
                    public void run() {
                        final List list = loadMusicList(set);
                        MainThreadExecutor.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                orderPlayList(list);
                            }
                        });
                    }
                });
            }
        } else {
            orderPlayList(musicList);
        }
    }

    /**
     * 暂停
     */
    public void pause() {
        if (Logger.enabled) Log.d("AudioController", "pause");
        // The delayed play is removed first so it cannot restart playback after this pause.
        MainThreadExecutor.getInstance().remove(playRunnable);
        resetPendingPlay();
        engine.pauseNow();
    }
}
