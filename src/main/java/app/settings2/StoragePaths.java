/*
 * Fixed directories under the external storage root, each ending in '/' so a file name can be
 * appended directly; the values are computed once when the class loads.
 */
package app.settings2;

import android.os.Environment;

public abstract class StoragePaths {
    public static final String externalRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
    public static final String lyricsDir = externalRoot + "/MusicPlayer/lyrics/";
    public static final String imagesDir = externalRoot + "/MusicPlayer/images/";
    public static final String backupsDir = externalRoot + "/MusicPlayer/backups/";
    public static final String skinDir = externalRoot + "/MusicPlayer/skin/";
}
