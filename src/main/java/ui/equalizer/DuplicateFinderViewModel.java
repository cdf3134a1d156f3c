/*
 * Finds songs whose file contents are byte-identical and tracks which of them the user has marked.
 * startScan cancels any earlier scan and runs an Md5ScanTask on the background executor. That task
 * hashes every song in the default set, posts a progress ScanState per song and finishes with a
 * state holding the duplicate groups. The selection lives in a separate LiveData set, and
 * autoSelected records whether that set equals the "all but the first song of each group" pattern,
 * which selectAllButFirst toggles and setSelected recomputes. refreshDuplicates prunes a finished
 * result after songs are removed.
 */
package ui.equalizer;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.provider.MediaStore;
import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.prisario.music.entity.Music;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import model.MusicGroup;

import util.AppContext;
import util.CancelToken;
import app.util.DeviceUtil;
import util.HexUtil;
import util.IoUtils;
import util.Logger;

import data.MusicDatabase;

import executor.BackgroundExecutor;

public class DuplicateFinderViewModel extends ViewModel {
    /**
     * Starts with idle true and no groups, the same value startScan posts. idle turns false only
     * in a final state, where groups carries the result.
     */
    private final MutableLiveData<ScanState> stateData = new MutableLiveData<>(new ScanState(true, null, 0, 0, null));
    /**
     * The LinkedHashSet keeps songs in the order they were selected. The same set instance is
     * changed and then set again, so observers are notified.
     */
    private final MutableLiveData<Set<Music>> selectedData = new MutableLiveData<>(new LinkedHashSet<>());
    /**
     * Token of the latest scan; cancelling it stops that task from posting further states.
     */
    private CancelToken scanTask;
    /**
     * True while the selection matches the all-but-first pattern for every group; it decides
     * whether selectAllButFirst selects or clears.
     */
    private boolean autoSelected;

    public LiveData<ScanState> getState() {
        return stateData;
    }

    public LiveData<Set<Music>> getSelected() {
        return selectedData;
    }

    public boolean isScanning() {
        return scanTask != null;
    }

    public boolean isSelected(Music music) {
        Set<Music> set = selectedData.getValue();
        if (set == null)
            return false;
        return set.contains(music);
    }

    public boolean isAutoSelected() {
        return autoSelected;
    }

    /**
     * Clears the selection first. Then, only when a finished result with groups exists, it
     * rebuilds the groups on the background executor against the songs now in the default set. It
     * uses setValue, so it must run on the main thread; the rebuilt state arrives later through
     * postValue.
     */
    public void refreshDuplicates() {
        Set<Music> selected = selectedData.getValue();
        if (selected == null)
            selected = new LinkedHashSet<>();
        selected.clear();
        autoSelected = false;
        selectedData.setValue(selected);
        ScanState state = stateData.getValue();
        if (state != null && !state.idle && state.groups != null && !state.groups.isEmpty()) {
            List<MusicGroup> groups = state.groups;
            BackgroundExecutor.getExecutor().execute(() -> {
                List<Music> allMusic = MusicDatabase.getInstance().getMusicsInSet(com.prisario.music.entity.MusicSet.getDefault());
                List<MusicGroup> result = new ArrayList<>();
                // Keep only the songs that still exist, and only groups that still hold duplicates
                for (MusicGroup group : groups) {
                    List<Music> musics = new ArrayList<>();
                    for (int i = 0; i < group.size(); i++) {
                        Music music = group.get(i);
                        if (allMusic.contains(music))
                            musics.add(music);
                    }
                    // A group that shrinks to one song is dropped. For example, [A, B, C] with B
                    // gone becomes [A, C], while [D, E] with E gone disappears.
                    if (musics.size() > 1) {
                        // The rebuilt group is seeded with the first remaining song and takes over
                        // the old group's key.
                        MusicGroup newGroup = new MusicGroup(musics.get(0));
                        newGroup.setKey(group.getKey());
                        newGroup.setMusics(musics);
                        result.add(newGroup);
                    }
                }
                stateData.postValue(new ScanState(false, null, 0, 0, result));
            });
        }
    }

    /**
     * Adds or removes one song, then recomputes autoSelected. A manual selection that happens to
     * equal the all-but-first pattern therefore also flips the toggle state.
     */
    public void setSelected(Music music, boolean select) {
        Set<Music> set = selectedData.getValue();
        if (set == null)
            set = new LinkedHashSet<>();
        if (select)
            set.add(music);
        else
            set.remove(music);
        autoSelected = isSelectionValid(set);
        selectedData.setValue(set);
    }

    /**
     * The running scan is cancelled first, so the earlier task stops at its next cancellation
     * check. Observers then see the groups cleared at once.
     */
    public void startScan() {
        if (scanTask != null)
            scanTask.cancel();
        stateData.postValue(new ScanState(true, null, 0, 0, null));
        scanTask = new CancelToken();
        BackgroundExecutor.getExecutor().execute(this.new Md5ScanTask(scanTask));
    }

    /**
     * Works as a toggle. If the auto pattern is already selected, it clears everything; otherwise
     * it selects every song except the first of each finished group. For example, groups [A, B, C]
     * and [D, E] select B, C and E. It does nothing while no finished groups exist.
     */
    public void selectAllButFirst() {
        Set<Music> selected = selectedData.getValue();
        if (selected == null)
            selected = new LinkedHashSet<>();
        if (isAutoSelected()) {
            selected.clear();
            autoSelected = false;
            selectedData.setValue(selected);
            return;
        }
        ScanState state = stateData.getValue();
        if (state == null || state.idle || state.groups == null || state.groups.isEmpty())
            return;
        selected.clear();
        for (MusicGroup group : state.groups) {
            int size = group.size();
            if (size <= 1)
                continue;
            for (int i = 1; i < size; i++)
                selected.add(group.get(i));
        }
        autoSelected = true;
        selectedData.setValue(selected);
    }

    // True when, in every group, exactly the first song is unselected and all others are selected
    private boolean isSelectionValid(Set<Music> set) {
        // Without a finished result no pattern can match, and an empty set never counts as
        // matching.
        ScanState state = stateData.getValue();
        if (state == null || state.idle || state.groups == null || state.groups.isEmpty())
            return false;
        if (set.isEmpty())
            return false;
        for (MusicGroup group : state.groups) {
            int size = group.size();
            if (size <= 0)
                continue;
            for (int i = 0; i < size; i++) {
                Music music = group.get(i);
                // Index 0 must be absent and every later index present; any other combination ends
                // the check with false.
                boolean mismatch = i == 0 ? set.contains(music) : !set.contains(music);
                if (mismatch)
                    return false;
            }
        }
        return true;
    }

    @Override
    protected void onCleared() {
        // Cancels the background scan when the ViewModel is discarded, so the scan stops posting
        // into it.
        if (scanTask != null)
            scanTask.cancel();
        super.onCleared();
    }

    /**
     * Immutable snapshot posted through stateData. While scanning, current is the song being
     * hashed, index its zero-based position and total the song count. In the final state, groups
     * holds the duplicates and total the number of songs.
     */
    public static final class ScanState {
        public final boolean idle;
        public final Music current;
        public final int index;
        public final int total;
        public final List<MusicGroup> groups;

        ScanState(boolean idle, Music current, int index, int total, List<MusicGroup> groups) {
            this.idle = idle;
            this.current = current;
            this.index = index;
            this.total = total;
            this.groups = groups;
        }
    }

    /**
     * As an inner class it posts straight into the outer stateData. It keeps its own token rather
     * than reading the field, so a later startScan that replaces the field cannot change which
     * token this task checks.
     */
    private final class Md5ScanTask implements Runnable {
        private final CancelToken cancelToken;

        private Md5ScanTask(CancelToken token) {
            this.cancelToken = token;
        }

        @Override
        public void run() {
            List<Music> allMusic = MusicDatabase.getInstance().getMusicsInSet(com.prisario.music.entity.MusicSet.getDefault());
            List<MusicGroup> result = new ArrayList<>();
            int total = allMusic.size();
            int index = 0;
            ContentResolver contentResolver = AppContext.getInstance().getApplication().getContentResolver();
            if (total > 0) {
                // Groups songs by the MD5 of their file content
                Map<String, MusicGroup> map = new HashMap<>();
                for (Music music : allMusic) {
                    if (cancelToken.isCancelled())
                        break;
                    // index++ posts the value before incrementing, so the first song shows index 0
                    // of total.
                    stateData.postValue(new ScanState(true, music, index++, total, null));
                    String md5 = computeMd5(contentResolver, music);
                    if (Logger.enabled)
                        Log.e("TAG", "process fileMD5:" + md5);
                    // Songs whose hashing failed get null and are left out of every group.
                    if (md5 != null) {
                        // The first song with a hash only creates a group in the map; the group
                        // joins result when a second song matches. So result holds only groups of
                        // two or more, ordered by when each first duplicate was found. With A, B,
                        // C where A and C match, result is [[A, C]].
                        MusicGroup group = map.get(md5);
                        if (group != null) {
                            if (Logger.enabled)
                                Log.e("TAG", "process :" + group.getFirst().getTitle());
                            if(result.contains(group)==false){
                                result.add(group);
                            }
                            group.add(music);
                        } else
                            map.put(md5, new MusicGroup(music));
                    }
                }
            }
            for (MusicGroup group : result)
                group.finish();
            if (!cancelToken.isCancelled())
                stateData.postValue(new ScanState(false, null, 0, total, result));
        }

        /**
         * Reads the whole file in 8192-byte chunks and returns the MD5 digest as hex text, or null
         * if opening or reading throws. With scoped storage the file is opened through MediaStore
         * by the song's id; otherwise it is opened from its path. The stream is passed to
         * closeQuietly in every case.
         */
        public String computeMd5(ContentResolver contentResolver, Music music) {
            InputStream inputStream = null;
            try {
                if (DeviceUtil.isScopedStorage())
                    inputStream = contentResolver.openInputStream(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, music.getId()));
                else
                    inputStream = new FileInputStream(music.getPath());
                byte[] buffer = new byte[8192];
                int len;
                MessageDigest md5 = MessageDigest.getInstance("MD5");
                while ((len = inputStream.read(buffer)) != -1)
                    md5.update(buffer, 0, len);
                return HexUtil.toHex(md5.digest());
            } catch (Exception e) {
                Logger.error("MD5Util", e);
            } finally {
                IoUtils.closeQuietly(inputStream);
            }
            return null;
        }
    }
}
