package helper;

import android.os.Environment;

import java.io.File;

/**
 * Where the audio editor saves its clips: a folder in the shared music directory.
 */
public class EditorPaths {
    /**
     * Ends with a separator, so a file name can be appended.
     */
    public static String getOutputDirectory() {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "AudioEditor");
        dir.mkdirs();
        return dir.getAbsolutePath() + File.separator;
    }
}
