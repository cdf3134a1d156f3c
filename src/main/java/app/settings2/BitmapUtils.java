package app.settings2;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;

import util.FileUtils;
import util.IoUtils;
import util.Logger;

public abstract class BitmapUtils {
    /**
     * A null bitmap returns false without creating the file.
     */
    public static boolean saveBitmap(Bitmap bitmap, String filepath) {
        if (bitmap == null) {
            return false;
        }
        FileOutputStream os = null;
        File file = new File(filepath);
        boolean result = false;
        try {
            // The file, and presumably its folders, must exist before the stream opens it.
            FileUtils.createFile(filepath, true);
            os = new FileOutputStream(file);
            // PNG is lossless, so the quality value 100 has no effect.
            result = bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
            os.flush();
            if (result) {
                return true;
            }
        } catch (Exception e) {
            Logger.error(BitmapUtils.class.getSimpleName(), e);
        } finally {
            IoUtils.closeQuietly(os);
        }
        // Drop the partial file only when nothing was written
        if (!result) {
            // Reached after an exception or a failed compress; the finally block has already closed the stream.
            file.delete();
        }
        return false;
    }

}
