package util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.view.View;

import androidx.core.content.ContextCompat;

import java.util.Locale;

/**
 * Resource look-ups, layout direction and language checks, and the safe forms of starting an
 * activity and registering a receiver.
 */
public class ResourceUtil {

    public static int getColor(Context context, int resId) {
        return ContextCompat.getColor(context, resId);
    }

    public static int getDimensionPixelSize(Context context, int resId) {
        return context.getResources().getDimensionPixelSize(resId);
    }

    public static boolean isRtl(Context context) {
        return context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    /**
     * True for the languages written without spaces between words, where a name is joined to
     * the text before it directly.
     */
    public static boolean joinsWithoutSpace(Context context) {
        Locale locale = context.getResources().getConfiguration().getLocales().get(0);
        String language = locale.getLanguage();
        return "zh".equals(language) || "ja".equals(language) || "th".equals(language)
                || "lo".equals(language) || "my".equals(language) || "km".equals(language);
    }

    /**
     * exported lets other apps and the system (e.g. a widget pin callback) send to the receiver.
     */
    public static void registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter, boolean exported) {
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, filter, exported ? Context.RECEIVER_EXPORTED : Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    /**
     * A context that is no activity starts it in a new task; a missing target is logged, not
     * thrown.
     */
    public static void startActivity(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.error("ResourceUtil", e);
        }
    }
}
