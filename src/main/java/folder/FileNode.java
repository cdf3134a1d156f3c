package folder;

/**
 * One row of the folder browser: a file or folder with its name and absolute path.
 */
public interface FileNode {
    String getName();

    void setName(String name);

    String getPath();

    void setPath(String path);

    boolean isFolder();
}
