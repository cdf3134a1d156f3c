/*
 * Creates launcher shortcuts and handles the intents that they and other apps deliver.
 * addDynamicShortcuts registers four fixed app shortcuts. addToHomeScreen checks a permission
 * before loading a cover icon, and pinShortcut pins a shortcut for a music set from a given or
 * fallback bitmap, carrying the set as JSON. handleInputIntent routes the launching intent:
 * pinned-shortcut intents go back to ActivityShortcutLauncher, while shared or opened audio is
 * resolved on a background thread and played on the main thread through playExternalMusic.
 */
package app.settings2;

import app.core.AudioController;
import app.core.MusicSupport;
import app.permission.PermissionManager;
import app.permission.PermissionState;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;

import androidx.core.graphics.drawable.IconCompat;

import image.AlbumArtLoader;
import artwork.AlbumArtRequest;

import com.prisario.music.activity.ActivityShortcutLauncher;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import config.AppFlags;

import data.MusicDatabase;

import dialog.AlertDialog;
import dialog.AppDialog;

import executor.BackgroundExecutor;

import java.util.ArrayList;
import java.util.List;

import mp3player.theme.music.player.R;

import app.file.FileChooser;

import res.DrawableLoader;

import shortcut.ShortcutInfoBuilder;
import shortcut.ShortcutSupport;

import app.util.FlagUtils;
import app.util.DeviceUtil;
import util.FileUtils;
import util.ListUtils;
import util.Logger;
import util.MainThreadExecutor;
import app.util.ScreenUtil;
import util.ToastUtil;

/**
 * 桌面快捷方式相关工具
 */

public abstract class ShortcutUtil {
    public static void addDynamicShortcuts(Context context) {
        // App shortcuts need API 25. They are registered only when none exist, so repeat calls do
        // nothing, and any failure is only logged.
        if (DeviceUtil.isAtLeast(25)) {
            try {
                if (ShortcutSupport.getDynamicShortcuts(context).isEmpty()) {
                    List<ShortcutInfoBuilder> infoList = new ArrayList<>(4);
                    // setFlags replaces the intent's flags, so the shuffle and continue-play
                    // intents carry only CLEAR_TASK, while the recent-added and search intents
                    // keep the defaults; all four set hideEnterAd.
                    infoList.add(new ShortcutInfoBuilder.Builder(context, "shortcut_shuffle_all")
                            .setIcon(IconCompat.createWithResource(context, R.drawable.shortcut_shuffle_all))
                            .setShortLabel(context.getString(R.string.shortcut_shuffle_all))
                            .setLongLabel(context.getString(R.string.shortcut_shuffle_all))
                            .setIntent(new Intent(context, ActivityShortcutLauncher.class).setAction("com.prisario.music.ACTION_SHUFFLE")
                                    .putExtra("hideEnterAd", true).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK))
                            .build());
                    infoList.add(new ShortcutInfoBuilder.Builder(context, "shortcut_continue_play")
                            .setIcon(IconCompat.createWithResource(context, R.drawable.shortcut_continue_play))
                            .setShortLabel(context.getString(R.string.shortcut_continue_play))
                            .setLongLabel(context.getString(R.string.shortcut_continue_play))
                            .setIntent(new Intent(context, ActivityShortcutLauncher.class).setAction("com.prisario.music.ACTION_PLAY")
                                    .putExtra("hideEnterAd", true).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK))
                            .build());
                    infoList.add(new ShortcutInfoBuilder.Builder(context, "shortcut_recent_added")
                            .setIcon(IconCompat.createWithResource(context, R.drawable.shortcut_recent_added))
                            .setShortLabel(context.getString(R.string.shortcut_recent_added))
                            .setLongLabel(context.getString(R.string.shortcut_recent_added))
                            .setIntent(new Intent(context, ActivityShortcutLauncher.class).setAction("com.prisario.music.ACTION_RECENT_ADDED")
                                    .putExtra("hideEnterAd", true))
                            .build());
                    infoList.add(new ShortcutInfoBuilder.Builder(context, "shortcut_search_songs")
                            .setIcon(IconCompat.createWithResource(context, R.drawable.shortcut_search_songs))
                            .setShortLabel(context.getString(R.string.shortcut_search_songs))
                            .setLongLabel(context.getString(R.string.shortcut_search_songs))
                            .setIntent(new Intent(context, ActivityShortcutLauncher.class).setAction("com.prisario.music.ACTION_SEARCH")
                                    .putExtra("hideEnterAd", true))
                            .build());
                    ShortcutSupport.addDynamicShortcuts(context, infoList);
                }
            } catch (Exception e) {
                Logger.error("ShortcutUtil", e);
            }
        }
    }

    public static void addToHomeScreen(final Activity activity, MusicSet musicSet) {
        if (Logger.enabled) {
            Log.e("ShortcutUtil", "addToHomeScreen:" + musicSet.getName());
        }
        // The icon loads unless the status is 1, or the status is 2 while the shortcut-permission
        // preference is true; those cases show the settings dialog instead. The dialog's positive
        // button clears that preference, so on a later call a status of 2 goes on to load the
        // icon.
        final PermissionState permissionState = PermissionManager.getInstance().getState(activity, 16);
        if (permissionState.getStatus() != 1
                && (permissionState.getStatus() != 2 || !MusicPreferences.getInstance().isShortcutPermission())) {
            // The icon size is one fifth of the screen width.
            int dimension = ScreenUtil.getScreenWidth(activity) / 5;
            AlbumArtRequest builder = new AlbumArtRequest(musicSet);
            AlbumArtLoader.loadShortcutIcon(activity.getApplicationContext(), builder, musicSet, dimension);
        } else {
            showPermissionDialog(activity, PermissionManager.getPermissionNames(activity, 16));
        }
    }

    public static void pinShortcut(Context context, MusicSet musicSet, Bitmap bitmap) {
        // Without a bitmap, a fallback icon is drawn from the set id; if that also yields null, a
        // failure toast ends the call.
        if (bitmap == null) {
            int dimension = ScreenUtil.getScreenWidth(context) / 5;
            bitmap = createIconBitmap(context, getIconResource(musicSet.getId()), dimension);
        }
        if (bitmap == null) {
            ToastUtil.show(context, R.string.failed);
            return;
        }
        IconCompat icon = IconCompat.createWithBitmap(bitmap);
        Intent intent = new Intent(context, ActivityShortcutLauncher.class);
        intent.putExtra("hideEnterAd", true);
        intent.putExtra("extra_type", "music_set");
        intent.putExtra("extra_data", MusicSetUtil.toJson(musicSet));
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        try {
            // For set id -6 the label is the file name taken from the set's name; every other set
            // uses its name unchanged.
            String title = musicSet.getId() == -6 ? FileUtils.getFileName(musicSet.getName()) : musicSet.getName();
            intent.setAction("com.prisario.music.ACTION_SHORTCUT");
            // The shortcut id joins the set's id, name and extra, so sets that differ in any of
            // these pin separately. A false result shows a failure toast, while an exception is
            // only logged.
            if (!ShortcutSupport.requestPinShortcut(context, new ShortcutInfoBuilder.Builder(context, "music_set" + musicSet.getId() + musicSet.getName() + musicSet.getExtra())
                    .setIcon(icon)
                    .setShortLabel(title)
                    .setIntent(intent)
                    .build(), null)) {
                ToastUtil.show(context, R.string.failed);
            }
        } catch (Exception e) {
            Logger.error("ShortcutUtil", e);
        }
    }

    public static void playIfSupported() {
        // Clears the whole playlist when the current track is unsupported and otherwise does
        // nothing.
        if (MusicSupport.isUnsupported(AudioController.getInstance().getCurrentMusic())) {
            AudioController.getInstance().clearPlaylist();
        }
    }

    private static Bitmap createIconBitmap(Context context, int resId, int size) {
        Bitmap bitmap = null;
        try {
            // RGB_565 has no alpha, so the drawable is painted over a solid fill. If the bitmap is
            // created but loading or drawing then fails, the filled bitmap is still returned; only
            // a failure in createBitmap itself returns null.
            bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.RGB_565);
            Drawable drawable = DrawableLoader.load(context, resId);
            drawable.setBounds(0, 0, size, size);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(0xFF252525);
            drawable.draw(canvas);
        } catch (Exception e) {
            Logger.error("ShortcutUtil", e);
        } catch (OutOfMemoryError e) {
            Logger.error("ShortcutUtil", e);
        }
        return bitmap;
    }

    private static int getIconResource(int pos) {
        // Maps a set id to a fallback icon, and any id not listed gets the list icon.
        switch (pos) {
            case 1:
                return R.drawable.ic_favourite_night;
            case -8:
                return R.drawable.th_genres_night;
            case -6:
                return R.drawable.th_folder_night;
            case -2:
                return R.drawable.ic_recent_play_night;
            case -4:
                return R.drawable.th_artist_night;
            case -5:
                return R.drawable.th_album_night;
            case -3:
                return R.drawable.ic_recent_add_night;
            case -11:
                return R.drawable.ic_most_play_night;
            case -1:
                return R.drawable.th_music_night;
            case -14:
                return R.drawable.th_hidden_folder_night;
            default:
                return R.drawable.th_list_night;
        }
    }

    /**
     * 处理快捷方式及外部打开的启动事件
     *
     * @param activity 启动页面
     * @param intent   待处理的事件
     */
    public static void handleInputIntent(Activity activity, Intent intent) {
        // Ignores a missing intent or action, the plain launcher MAIN action, and relaunches from
        // the recents list, whose old action would otherwise be handled again.
        if (intent == null || intent.getAction() == null || Intent.ACTION_MAIN.equals(intent.getAction())
                || FlagUtils.hasFlag(intent.getFlags(), Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY)) {
            if (Logger.enabled) {
                Log.e("ShortcutUtil", "handleInputIntent : invalid intent!");
            }
            return;
        }
        if (Logger.enabled) {
            Log.e("ShortcutUtil", "handleInputIntent :" + intent);
        }
        if ("com.prisario.music.ACTION_SHORTCUT".equals(intent.getAction())) {
            String type = intent.getStringExtra("extra_type");
            String data = intent.getStringExtra("extra_data");
            // Both extras written by pinShortcut must be present; the set is then opened through
            // ActivityShortcutLauncher and the pending interstitial flag is cleared.
            if (type != null && data != null) {
                ActivityShortcutLauncher.startWithExtras(activity, type, data);
                AdManager.setPendingInterstitial(false);
            }
        } else if (Intent.ACTION_SEND.equals(intent.getAction()) || Intent.ACTION_VIEW.equals(intent.getAction())
                || "android.intent.action.MUSIC_PLAYER".equals(intent.getAction())) {
            if (Logger.enabled) {
                Log.e("ShortcutUtil", "handleInputIntent uri: " + FileChooser.getDefaultSource().getUri(intent));
            }
            Context context = activity.getApplicationContext();
            // File parsing and the database lookup run off the main thread, and the application
            // context is captured for the toast and for playback.
            BackgroundExecutor.getExecutor().execute(() -> {
                FileChooser.Result result = FileChooser.parse(activity, intent,
                        new FileChooser.Options().setSource(FileChooser.getDefaultSource()).setMode(2).setQueryPath(true));
                Uri uri = result.getUri();
                if (uri == null) {
                    if (Logger.enabled) {
                        Log.e("ShortcutUtil", "handleInputIntent path: null!");
                    }
                    ToastUtil.show(context, R.string.failed);
                    return;
                }
                Music music = new Music();
                // id stays -1 when the result has no path, and a lookup result of -1 takes the
                // same branch. A path found in the library reuses its id; otherwise a placeholder
                // track with id -2 and Unknown tags points at the URI string, and
                // playExternalMusic treats -2 as an external file.
                int id = -1;
                if (result.hasPath()) {
                    id = MusicDatabase.getInstance().findMusicId(result.getPath());
                }
                if (id != -1) {
                    music.setId(id);
                } else {
                    music.setId(-2);
                    music.setAlbum("Unknown");
                    music.setArtist("Unknown");
                    music.setGenre("Unknown");
                    music.setPath(uri.toString());
                    music.setTitle(result.getDisplayName());
                }
                // Playback is posted back to the main thread.
                MainThreadExecutor.getInstance().post(() -> playExternalMusic(context, music));
            });
        }
    }

    public static boolean isShortcutIntent(Intent intent) {
        // Matches only the send, view and music-player actions, not the pinned-shortcut action,
        // and rejects any launch from recents.
        if (intent == null || intent.getAction() == null) {
            return false;
        }
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0) {
            if (Logger.enabled) {
                Log.e("ShortcutUtil", "isActionMatched error: Start from recent");
            }
            return false;
        }
        return Intent.ACTION_SEND.equals(intent.getAction())
                || Intent.ACTION_VIEW.equals(intent.getAction())
                || "android.intent.action.MUSIC_PLAYER".equals(intent.getAction());
    }

    private static void showPermissionDialog(final Activity activity, String permissions) {
        AlertDialog.Builder builder = AppUtils.createStyledDialog(activity);
        builder.title = activity.getString(R.string.permission_title);
        builder.message = activity.getString(R.string.permission_shortcut, permissions);
        builder.positiveText = activity.getString(R.string.permission_open);
        builder.negativeText = activity.getString(R.string.cancel);
        // Opens the settings screen for permission 16, clears the shortcut-permission preference
        // that addToHomeScreen reads, and closes every open dialog.
        builder.positiveListener = (dialog, which) -> {
            PermissionManager.getInstance().openSettings(activity, PermissionManager.getInstance().getState(activity, 16));
            MusicPreferences.getInstance().setShortcutPermission(false);
            AppDialog.dismissAll();
        };
        AlertDialog.show(activity, builder);
    }

    private static void playExternalMusic(Context context, Music music) {
        // An external track plays alone from index 0, and the main activity is started with
        // NEW_TASK because the context is the application context. A library track, carrying only
        // its id, is played within the set built by MusicSetUtil.createTracksSet.
        if (music.getId() == -2) {
            AudioController.getInstance().setMusicListAt(ListUtils.asList(music), 0, 5);
            Intent intent = new Intent(context, AppFlags.getMainActivityClass());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else {
            AudioController.getInstance().setMusicSet(MusicSetUtil.createTracksSet(context), null, music, 5);
        }
    }
}
