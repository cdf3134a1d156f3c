/*
 * Static helpers used across the app's screens, none of which keep state. They build dialogs from
 * DialogFactory, create launch and service PendingIntents, and make share intents for one or many
 * tracks. They also set window and system bar flags and test MusicSet ids that mark fixed sets.
 */
package app.settings2;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Typeface;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;

import androidx.core.content.FileProvider;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.prisario.music.activity.WelcomeActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import dialog.AlertDialog;
import app.dialogkit.DialogStyle;
import app.util.DeviceUtil;
import app.util.FlagUtils;
import util.ListUtils;
import util.ResourceUtil;
import util.StringUtils;
import util.ToastUtil;
import mp3player.theme.music.player.R;

public abstract class AppUtils {
    /**
     * Only sets with id 1, -2 or -11 get a title; every other set returns an empty string. The
     * name is added straight after the "clear" text when the locale joins words without a space,
     * otherwise after a space and through toDisplayText.
     */
    public static String getClearSetTitle(Context context, MusicSet musicSet) {
        if (musicSet.getId() != 1 && musicSet.getId() != -2 && musicSet.getId() != -11) {
            return "";
        }
        String title = context.getString(R.string.clear);
        String suffix = ResourceUtil.joinsWithoutSpace(context) ? musicSet.getName() : " " + StringUtils.toDisplayText(musicSet.getName());
        return title + suffix;
    }

    public static DialogStyle.Config createDialogBuilder(Context context) {
        return DialogFactory.buildMaterialListDialog(context);
    }

    /**
     * Starts from createDialogBuilder and only fills in the title and items; the caller still has
     * to show it.
     */
    public static DialogStyle.Config createListDialog(Context context, String title, List items) {
        DialogStyle.Config builder = createDialogBuilder(context);
        builder.title = title;
        builder.items = items;
        return builder;
    }

    /**
     * Overrides the material builder so the dialog uses the default typeface instead of the app's
     * custom font.
     */
    public static AlertDialog.Builder createStyledDialog(Context context) {
        AlertDialog.Builder builder = DialogFactory.buildMaterialDialog(context);
        builder.customFont = false;
        builder.typeface = Typeface.DEFAULT;
        return builder;
    }

    public static Intent createLaunchIntent(Context context) {
        Intent intent = new Intent("android.intent.action.MAIN");
        intent.putExtra("hideEnterAd", true);
        intent.addCategory("android.intent.category.LAUNCHER");
        intent.setClass(context, WelcomeActivity.class);
        // setFlags replaces every flag on the intent with this one combined value, so flags set
        // earlier would be lost.
        intent.setFlags(270532640);
        return intent;
    }

    /**
     * Uses the same request code, intent and flags on both paths; only the factory changes, picked
     * by what DeviceUtil reports.
     */
    public static PendingIntent createServiceIntent(Context context, int requestCode, Intent intent, int flags) {
        if (DeviceUtil.supportsForegroundService()) {
            return PendingIntent.getForegroundService(context, requestCode, intent, flags);
        }
        return PendingIntent.getService(context, requestCode, intent, flags);
    }

    /**
     * Returns 0 when the telephony service is missing or the call throws. TelephonyManager uses 0
     * for the idle state, so a failure looks like no call in progress.
     */
    public static int getCallState(Context context) {
        int state = 0;
        try {
            Object telephonyService = context.getSystemService("phone");
            if (telephonyService != null) {
                TelephonyManager telephonyManager = (TelephonyManager) telephonyService;
                state = telephonyManager.getCallState();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return state;
    }

    public static boolean isBlank(String str) {
        return null == str || "".equals(str.trim());
    }

    /**
     * True only while the app has never been updated since it was installed, because the two
     * timestamps are then equal. If the package lookup fails, info stays null and the result is
     * false.
     */
    public static boolean isFirstInstall(Context context) {
        PackageInfo info = null;
        try {
            info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return info != null && info.firstInstallTime == info.lastUpdateTime;
    }

    public static boolean isTablet(Context context) {
        // The mask keeps the screen size bits of the configuration; 3 and above are the large and
        // xlarge size classes.
        int layoutSize = context.getResources().getConfiguration().screenLayout & 15;
        return layoutSize >= 3;
    }

    public static boolean isSystemSet(MusicSet musicSet) {
        // Any positive id counts as a system set, plus the three listed negative ids; id 0 and
        // other negative ids do not.
        return musicSet.getId() >= 1 || musicSet.getId() == -2 || musicSet.getId() == -11 || musicSet.getId() == -3;
    }

    public static void setNavBarLight(View view) {
        if (view != null) {
            int visibility = view.getSystemUiVisibility();
            int light = FlagUtils.addFlag(visibility, 2, 4096);
            // setSystemUiVisibility is called only when adding the flag changed the value, so
            // repeated calls do not reset the view's UI state.
            if (light != visibility) {
                view.setSystemUiVisibility(light);
            }
        }
    }

    public static void setKeepScreenOn(Activity activity, boolean keepOn) {
        Window window = activity.getWindow();
        if (window != null) {
            // The same flag is added or cleared, so the two branches undo each other. A null
            // window leaves the flag as it was.
            if (keepOn) {
                window.addFlags(128);
            } else {
                window.clearFlags(128);
            }
        }
    }

    public static void shareMusic(Context context, Music music) {
        // A null track or an empty path does nothing: no chooser and no toast.
        if (music != null && !TextUtils.isEmpty(music.getPath())) {
            try {
                Intent intent = new Intent("android.intent.action.SEND");
                Uri uri = null;
                if (DeviceUtil.needsContentUri()) {
                    File file = new File(music.getPath());
                    uri = FileProvider.getUriForFile(context, context.getString(R.string.file_provider_name), file);
                }
                // Falls back to a plain file Uri when no content Uri was made. Any exception from
                // FileProvider or from starting the chooser is caught below and shows
                // share_failed.
                if (uri == null) {
                    uri = Uri.fromFile(new File(music.getPath()));
                }
                intent.putExtra("android.intent.extra.STREAM", uri);
                intent.setType("*/*");
                context.startActivity(Intent.createChooser(intent, context.getString(R.string.dlg_share_music)));
            } catch (Exception e) {
                ToastUtil.show(context, R.string.share_failed);
                e.printStackTrace();
            }
        }
    }

    public static void shareMusics(Context context, List musics) {
        try {
            // More than 300 tracks are refused with a toast before any Uri is built.
            if (ListUtils.size(musics) > 300) {
                ToastUtil.show(context, R.string.share_too_much_files);
                return;
            }
            Intent intent = new Intent("android.intent.action.SEND_MULTIPLE");
            ArrayList uris = new ArrayList();
            // Each track is converted the same way as in shareMusic. One failing path aborts the
            // whole share through the catch below.
            for (Music music : (List<Music>) musics) {
                Uri uri = null;
                if (DeviceUtil.needsContentUri()) {
                    File file = new File(music.getPath());
                    uri = FileProvider.getUriForFile(context, context.getString(R.string.file_provider_name), file);
                }
                if (uri == null) {
                    uri = Uri.fromFile(new File(music.getPath()));
                }
                uris.add(uri);
            }
            intent.putParcelableArrayListExtra("android.intent.extra.STREAM", uris);
            intent.setType("*/*");
            context.startActivity(Intent.createChooser(intent, context.getString(R.string.dlg_share_music)));
        } catch (Exception e) {
            ToastUtil.show(context, R.string.share_failed);
            e.printStackTrace();
        }
    }

    /**
     * Brings back the navigation bar that a screen hid, once the app no longer asks for it hidden.
     */
    public static void refreshSystemUi(View decorView) {
        WindowInsetsControllerCompat controller = ViewCompat.getWindowInsetsController(decorView);
        // With a null controller there is nothing to show the bar through, so the call does
        // nothing.
        if (controller != null) {
            controller.show(WindowInsetsCompat.Type.navigationBars());
        }
    }

    /**
     * Whether a set's track list starts with the play/shuffle header: every set but the play
     * queue (-9), whose own screen has those controls.
     */
    public static boolean hasHeader(MusicSet musicSet) {
        return musicSet.getId() != -9;
    }
}
