package folder;

import android.app.Activity;
import android.os.Environment;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.prisario.music.entity.MusicSet;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

import data.MusicDatabase;
import executor.BackgroundExecutor;

/**
 * Walks the device's folders for a folder picker, starting at the shared storage. Folders are
 * read off the main thread and shown through the FolderCallback on it. Each step down can save
 * the list's scroll position, so going back shows the parent where the user left it.
 */
public class FolderNavigator {

    /**
     * Asked before a folder opens; true cancels the open.
     */
    public interface OpenInterceptor {
        boolean intercept(FolderNode current, FolderNode target);
    }

    private static final class SavedState {
        final FolderNode folder;
        final int position;
        final int offset;

        SavedState(FolderNode folder, int position, int offset) {
            this.folder = folder;
            this.position = position;
            this.offset = offset;
        }
    }

    private final FileNodeFactory factory;
    private OpenInterceptor interceptor;
    private Activity activity;
    private FolderCallback callback;
    private FolderNode current;
    private final LinkedList<SavedState> savedStates = new LinkedList<>();
    /** The scroll position to put back once the folder gone back to is shown. */
    private SavedState pendingScroll;
    /** Library folders, read once, for song counts and covers. */
    private List<MusicSet> musicFolders;
    /** Counts loads; only the result of the latest one is shown. */
    private int loadGeneration;

    public FolderNavigator(FileNodeFactory factory) {
        this.factory = factory;
    }

    public void setOpenInterceptor(OpenInterceptor interceptor) {
        this.interceptor = interceptor;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setCallback(FolderCallback callback) {
        this.callback = callback;
    }

    public void start() {
        File storage = Environment.getExternalStorageDirectory();
        FolderNode root = new FolderNode(null);
        root.setName(storage.getName());
        root.setPath(storage.getAbsolutePath());
        load(root, false);
    }

    /**
     * Shows folder; flow tells the callback whether it was reached by going back.
     */
    public void open(FolderNode folder, boolean flow) {
        if (interceptor != null && current != null && interceptor.intercept(current, folder)) {
            // The position saved for this step is no longer needed.
            if (!savedStates.isEmpty() && savedStates.getLast().folder == current) {
                savedStates.removeLast();
            }
            return;
        }
        load(folder, flow);
    }

    private void load(final FolderNode folder, final boolean flow) {
        final int generation = ++loadGeneration;
        BackgroundExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                if (musicFolders == null) {
                    musicFolders = MusicDatabase.getInstance().getMusicSets(-6);
                }
                final List children = readChildren(folder);
                Activity host = activity;
                if (host == null) return;
                host.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (activity == null || generation != loadGeneration) return;
                        folder.setChildren(children);
                        current = folder;
                        if (callback != null) callback.onFolderChanged(folder, flow);
                    }
                });
            }
        });
    }

    /**
     * The entries of folder that the factory accepts, by name; a sub-folder also learns how many
     * entries it holds itself and what the library has in it.
     */
    private List readChildren(FolderNode folder) {
        List children = new ArrayList();
        for (File file : listSorted(new File(folder.getPath()))) {
            FileNode node = factory.createNode(folder, file);
            if (node == null) continue;
            if (node instanceof FolderNode) {
                FolderNode child = (FolderNode) node;
                int count = 0;
                for (File inner : listSorted(file)) {
                    if (factory.createNode(child, inner) != null) count++;
                }
                child.setChildCount(count);
                fillFromLibrary(child);
            }
            children.add(node);
        }
        return children;
    }

    private void fillFromLibrary(FolderNode folder) {
        String prefix = folder.getPath() + "/";
        int count = 0;
        for (MusicSet set : musicFolders) {
            String path = set.getPath();
            if (path != null && (path.equals(folder.getPath()) || path.startsWith(prefix))) {
                count += set.getMusicCount();
                if (folder.getCoverId() == 0) folder.setCoverId((int) set.getAlbumId());
            }
        }
        folder.setMusicCount(count);
    }

    private static List<File> listSorted(File folder) {
        File[] files = folder.listFiles();
        if (files == null) return new ArrayList<>();
        List<File> list = new ArrayList<>(Arrays.asList(files));
        Collections.sort(list, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return a.getName().compareToIgnoreCase(b.getName());
            }
        });
        return list;
    }

    /**
     * Remembers where the list of the current folder stands before going down.
     */
    public void saveState(LinearLayoutManager layoutManager) {
        int position = layoutManager.findFirstVisibleItemPosition();
        View first = layoutManager.findViewByPosition(position);
        savedStates.add(new SavedState(current, Math.max(position, 0), first == null ? 0 : first.getTop()));
    }

    public boolean hasSavedState() {
        return !savedStates.isEmpty();
    }

    /**
     * Going back: shows the folder last saved; called again once it is shown, it puts the scroll
     * position back.
     */
    public void restoreState(LinearLayoutManager layoutManager) {
        if (pendingScroll != null) {
            layoutManager.scrollToPositionWithOffset(pendingScroll.position, pendingScroll.offset);
            pendingScroll = null;
        } else if (!savedStates.isEmpty()) {
            pendingScroll = savedStates.removeLast();
            load(pendingScroll.folder, true);
        }
    }

    /**
     * The host is going away; results still on their way are dropped.
     */
    public void release() {
        activity = null;
        callback = null;
    }
}
