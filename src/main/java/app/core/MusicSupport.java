package app.core;

import android.app.Activity;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.text.style.ForegroundColorSpan;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import data.MusicDatabase;
import mp3player.theme.music.player.R;
import util.DateUtils;
import util.IoUtils;
import util.Logger;

/**
 * Small track helpers shared by the lists and the player: time, size and date texts, finding a
 * track in a list, what a track allows, and collecting the tracks of several sets.
 */
public final class MusicSupport {

    /**
     * A length in milliseconds as the player shows it: "3:05", or "1:02:07" from an hour on.
     */
    public static String formatTime(long millis) {
        long seconds = Math.max(0, millis) / 1000;
        long hours = seconds / 3600;
        if (hours > 0) {
            return String.format(Locale.getDefault(), "%d:%02d:%02d", hours, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.getDefault(), "%d:%02d", seconds / 60, seconds % 60);
    }

    public static String formatSize(Context context, long bytes) {
        return Formatter.formatFileSize(context, bytes);
    }

    /**
     * The day a track was added (milliseconds), e.g. "2024-05-31".
     */
    public static String formatDate(long millis) {
        return DateUtils.format(millis, null);
    }

    /**
     * A count message such as "3 songs added to the queue" from a string with one %d.
     */
    public static String formatCount(Context context, int resId, int count) {
        return context.getString(resId, count);
    }

    /**
     * text with every occurrence of keyword (in any case) drawn in color.
     */
    public static CharSequence highlight(String text, String keyword, int color) {
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(keyword)) return text;
        SpannableString span = new SpannableString(text);
        String lower = text.toLowerCase(Locale.getDefault());
        String key = keyword.toLowerCase(Locale.getDefault());
        // Lower-casing can change the length of some letters; then nothing is marked.
        if (lower.length() != text.length()) return text;
        int start = lower.indexOf(key);
        while (start >= 0) {
            span.setSpan(new ForegroundColorSpan(color), start, start + key.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            start = lower.indexOf(key, start + key.length());
        }
        return span;
    }

    /**
     * Where music is in list: the very entry if it is there (a queue may hold one track more than
     * once), otherwise the first entry of the same track; -1 when absent.
     */
    public static int indexOf(List list, Music music) {
        if (list == null || music == null) return -1;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) == music) return i;
        }
        return list.indexOf(music);
    }

    /**
     * The first entry of the same track at or after from (below 0 means from the start); -1 when
     * absent.
     */
    public static int indexOfFrom(List list, Music music, int from) {
        if (list == null || music == null) return -1;
        for (int i = Math.max(0, from); i < list.size(); i++) {
            if (music.equals(list.get(i))) return i;
        }
        return -1;
    }

    /**
     * A file opened from another app (id -2) is no library track: it cannot be favoured, edited
     * or used as ringtone from here.
     */
    public static boolean isUnsupported(Music music) {
        return music != null && music.getId() == -2;
    }

    /**
     * False for the empty track that stands for "nothing to play".
     */
    public static boolean isValid(Music music) {
        return music != null && music.isValid();
    }

    /**
     * Only media store ids (above 0) have a row in the library.
     */
    public static boolean isValidId(int id) {
        return id > 0;
    }

    /**
     * The tracks of the given sets, read from the library, set after set; with distinct a track
     * that is in several sets comes once.
     */
    public static List<Music> process(List sets, boolean distinct) {
        List<Music> musics = new ArrayList<>();
        Set<Integer> seen = new HashSet<>();
        for (Object set : sets) {
            for (Music music : MusicDatabase.getInstance().getMusicsInSet((MusicSet) set)) {
                if (!distinct || seen.add(music.getId())) musics.add(music);
            }
        }
        return musics;
    }

    /**
     * Opens the system picker for one image; the result comes to the activity under requestCode.
     */
    public static void pickImage(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            try {
                activity.startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), requestCode);
            } catch (ActivityNotFoundException e2) {
                Logger.error("MusicSupport", e2);
            }
        }
    }

    /**
     * Copies a downloaded image into the user's Pictures folder, where the gallery shows it.
     * Returns where it went, or null when it could not be saved.
     */
    public static String saveImage(Application application, File image, boolean isGif) {
        String folder = application.getString(R.string.app_name);
        String name = "IMG_" + System.currentTimeMillis() + (isGif ? ".gif" : ".jpg");
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(image);
            String result;
            if (Build.VERSION.SDK_INT >= 29) {
                String relative = Environment.DIRECTORY_PICTURES + "/" + folder;
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
                values.put(MediaStore.Images.Media.MIME_TYPE, isGif ? "image/gif" : "image/jpeg");
                values.put(MediaStore.Images.Media.RELATIVE_PATH, relative);
                Uri uri = application.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                if (uri == null) return null;
                out = application.getContentResolver().openOutputStream(uri);
                if (out == null) return null;
                result = relative + "/" + name;
            } else {
                File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), folder);
                if (!dir.exists() && !dir.mkdirs()) return null;
                File target = new File(dir, name);
                out = new FileOutputStream(target);
                result = target.getAbsolutePath();
            }
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            out.flush();
            if (Build.VERSION.SDK_INT < 29) {
                MediaScannerConnection.scanFile(application, new String[]{result}, null, null);
            }
            return result;
        } catch (IOException | RuntimeException e) {
            Logger.error("MusicSupport", e);
            return null;
        } finally {
            IoUtils.closeQuietly(in);
            IoUtils.closeQuietly(out);
        }
    }
}
