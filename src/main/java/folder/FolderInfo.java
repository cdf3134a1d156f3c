package folder;

/**
 * What a folder row summarises: the songs in the folder and, when it holds none, how many
 * folders it holds.
 */
public interface FolderInfo {
    int getMusicCount();

    int getFolderItemCount();
}
