package app.file;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.File;

/**
 * Reads the file that an intent hands to the app (a file opened with the player, or shared to
 * it): its uri, its path on the device and its display name.
 */
public class FileChooser {
    /**
     * Mode flag: read the display name as well.
     */
    public static final int MODE_DISPLAY_NAME = 2;

    private static final Source DEFAULT_SOURCE = new Source();

    /**
     * The intent's extras; empty, never null, when it has none.
     */
    public static Bundle getExtras(Intent intent) {
        Bundle extras = intent == null ? null : intent.getExtras();
        return extras != null ? extras : Bundle.EMPTY;
    }

    public static Source getDefaultSource() {
        return DEFAULT_SOURCE;
    }

    /**
     * Reads on the calling thread; the content queries may take a while, so callers run it in
     * the background.
     */
    public static Result parse(Context context, Intent intent, Options options) {
        Result result = new Result();
        result.uri = options.source.getUri(intent);
        if (result.uri == null) {
            return result;
        }
        if (ContentResolver.SCHEME_FILE.equals(result.uri.getScheme())) {
            result.path = result.uri.getPath();
            if ((options.mode & MODE_DISPLAY_NAME) != 0 && result.path != null) {
                result.displayName = new File(result.path).getName();
            }
            return result;
        }
        if (options.queryPath) {
            result.path = query(context, result.uri, MediaStore.MediaColumns.DATA);
        }
        if ((options.mode & MODE_DISPLAY_NAME) != 0) {
            result.displayName = query(context, result.uri, OpenableColumns.DISPLAY_NAME);
            if (result.displayName == null) {
                result.displayName = result.uri.getLastPathSegment();
            }
        }
        return result;
    }

    private static String query(Context context, Uri uri, String column) {
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{column}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            // Providers that lack the column (a file manager's own uris) throw; there is just no value.
        }
        return null;
    }

    /**
     * Where an intent carries its file: the data of a VIEW intent, the stream of a SEND intent.
     */
    public static class Source {
        public Uri getUri(Intent intent) {
            if (intent == null) {
                return null;
            }
            if (Intent.ACTION_SEND.equals(intent.getAction())) {
                return intent.getParcelableExtra(Intent.EXTRA_STREAM);
            }
            return intent.getData();
        }
    }

    public static class Options {
        private Source source = DEFAULT_SOURCE;
        private int mode;
        private boolean queryPath;

        public Options setSource(Source source) {
            this.source = source;
            return this;
        }

        /**
         * Flags of what to read besides the uri (MODE_DISPLAY_NAME).
         */
        public Options setMode(int mode) {
            this.mode = mode;
            return this;
        }

        /**
         * Whether to look the file's path up from a content uri.
         */
        public Options setQueryPath(boolean queryPath) {
            this.queryPath = queryPath;
            return this;
        }
    }

    public static class Result {
        private Uri uri;
        private String path;
        private String displayName;

        public Uri getUri() {
            return uri;
        }

        public boolean hasPath() {
            return path != null;
        }

        public String getPath() {
            return path;
        }

        public String getDisplayName() {
            return displayName;
        }
    }
}
