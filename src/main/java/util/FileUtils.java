package util;

import android.app.ActivityManager;
import android.content.Context;

import java.io.File;
import java.io.IOException;

/**
 * Path and file helpers. Paths use '/' as on Android; a folder path has no trailing '/', except
 * getAppDirectory, whose result is meant to have names appended.
 */
public final class FileUtils {
    /**
     * The last path segment, e.g. "/a/b/song.mp3" gives "song.mp3".
     */
    public static String getFileName(String path) {
        if (path == null) {
            return null;
        }
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * The file name without its extension, e.g. "/a/b/song.mp3" gives "song".
     */
    public static String getNameWithoutExtension(String path) {
        String name = getFileName(path);
        if (name == null) {
            return null;
        }
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /**
     * The extension of the file name, with or without its dot ("mp3" or ".mp3"); empty when the
     * name has none.
     */
    public static String getExtension(String path, boolean withDot) {
        String name = getFileName(path);
        if (name == null) {
            return "";
        }
        int dot = name.lastIndexOf('.');
        if (dot <= 0) {
            return "";
        }
        return withDot ? name.substring(dot) : name.substring(dot + 1);
    }

    /**
     * The folder that holds path, e.g. "/a/b/song.mp3" gives "/a/b".
     */
    public static String getFolderPath(String path) {
        if (path == null) {
            return null;
        }
        int slash = path.lastIndexOf('/');
        if (slash < 0) {
            return "";
        }
        return slash == 0 ? "/" : path.substring(0, slash);
    }

    /**
     * A folder path in one form, so the same folder always gives the same key.
     */
    public static String getPathKey(String path) {
        if (path == null) {
            return "";
        }
        String key = path.trim();
        while (key.length() > 1 && key.endsWith("/")) {
            key = key.substring(0, key.length() - 1);
        }
        return key;
    }

    /**
     * path if no file has it yet; otherwise the first free name made with nameFormat from the
     * base name and a counter (e.g. "%1$s(%2$d)" gives "song(1).mp3").
     */
    public static String getUniquePath(String path, String nameFormat) {
        if (!exists(path)) {
            return path;
        }
        String folder = getFolderPath(path);
        String name = getNameWithoutExtension(path);
        String extension = getExtension(path, true);
        for (int i = 1; ; i++) {
            String candidate = folder + "/" + String.format(nameFormat, name, i) + extension;
            if (!exists(candidate)) {
                return candidate;
            }
        }
    }

    public static boolean exists(String path) {
        return path != null && new File(path).exists();
    }

    public static void delete(File file) {
        if (file != null && file.exists() && !file.delete()) {
            Logger.log("FileUtils", "delete failed: " + file);
        }
    }

    /**
     * Makes the parent folders of path, then path itself as an empty file (isFile) or a folder.
     */
    public static void createFile(String path, boolean isFile) {
        File file = new File(path);
        if (!isFile) {
            file.mkdirs();
            return;
        }
        File parent = file.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try {
            file.createNewFile();
        } catch (IOException e) {
            Logger.error("FileUtils", e);
        }
    }

    /**
     * The app's own folder on shared storage (its private files folder when there is none),
     * ending in '/'.
     */
    public static String getAppDirectory() {
        Context context = AppContext.getInstance().getApplication();
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        return dir.getAbsolutePath() + "/";
    }

    public static long getAvailableMemory(Context context) {
        return readMemoryInfo(context).availMem;
    }

    public static long getTotalMemory(Context context) {
        return readMemoryInfo(context).totalMem;
    }

    private static ActivityManager.MemoryInfo readMemoryInfo(Context context) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null) {
            manager.getMemoryInfo(info);
        }
        return info;
    }
}
