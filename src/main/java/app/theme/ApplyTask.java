/*
 * Calls theme.isSupported on the executing thread and ignores the result. It then posts
 * applyTheme(theme, true, true) to the main thread through MainThreadExecutor.
 * ThemeManager.switchTheme runs it on a background executor.
 */
package app.theme;

import android.content.Context;

import util.MainThreadExecutor;

class ApplyTask implements Runnable {
    final Context context;
    final Theme theme;
    final ThemeManager themeManager;

    ApplyTask(ThemeManager themeManager, Theme theme, Context context) {
        this.themeManager = themeManager;
        this.theme = theme;
        this.context = context;
    }

    @Override
    public void run() {
        this.theme.isSupported(context);
        MainThreadExecutor.getInstance().post(() -> themeManager.applyTheme(theme, true, true));
    }
}
