package folder;

import java.io.File;

/**
 * Decides which entries of a folder the browser shows: returns the node for file, or null to
 * leave it out.
 */
public abstract class FileNodeFactory {

    public abstract FileNode createNode(FolderNode parent, File file);
}
