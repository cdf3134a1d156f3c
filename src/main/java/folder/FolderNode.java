package folder;

import java.util.ArrayList;
import java.util.List;

/**
 * A folder in the browser. Its entries are read when it is opened; how many it holds, its song
 * count and cover are known as soon as its parent was read.
 */
public class FolderNode implements FileNode, FolderInfo {
    private final FolderNode parent;
    private String name;
    private String path;
    private List children = new ArrayList();
    private int childCount;
    private int musicCount;
    /** Album id of a track in or below the folder; 0 when it holds none. */
    private int coverId;

    public FolderNode(FolderNode parent) {
        this.parent = parent;
    }

    /**
     * The folder the browser starts in has no parent.
     */
    public boolean isRoot() {
        return parent == null;
    }

    public List getChildren() {
        return children;
    }

    void setChildren(List children) {
        this.children = children;
        this.childCount = children.size();
    }

    /**
     * The entries the browser would show inside this folder.
     */
    public int getChildCount() {
        return childCount;
    }

    void setChildCount(int childCount) {
        this.childCount = childCount;
    }

    public int getCoverId() {
        return coverId;
    }

    void setCoverId(int coverId) {
        this.coverId = coverId;
    }

    @Override
    public int getMusicCount() {
        return musicCount;
    }

    void setMusicCount(int musicCount) {
        this.musicCount = musicCount;
    }

    @Override
    public int getFolderItemCount() {
        return childCount;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getPath() {
        return path;
    }

    @Override
    public void setPath(String path) {
        this.path = path;
    }

    @Override
    public boolean isFolder() {
        return true;
    }
}
