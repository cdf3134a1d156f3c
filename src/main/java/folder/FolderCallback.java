package folder;

/**
 * Told by FolderNavigator when it shows another folder.
 */
public interface FolderCallback {
    /**
     * folder is now shown; flow is true when it was reached by going back, so the host puts the
     * scroll position back (FolderNavigator.restoreState).
     */
    void onFolderChanged(FolderNode folder, boolean flow);

    /**
     * The library changed, so song counts shown for folders are to be read again.
     */
    void onMusicListChanged();
}
