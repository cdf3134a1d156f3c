/*
 * Base for one group of settings rows on a BaseActivity. Every lifecycle, event and theme hook is
 * an empty default, so a subclass overrides only the ones it needs, and the shown subclasses call
 * super before their own work.
 */
package app.settings;

import com.prisario.music.activity.base.BaseActivity;

import theme.ThemeColors;

/**
 * 偏好设置处理器基类，每个子类负责一组相关的偏好项。
 */
public abstract class PreferenceHandler {

    protected final BaseActivity activity;

    public PreferenceHandler(BaseActivity activity) {
        this.activity = activity;
    }

    /** 接收事件 */
    public void onEvent(Object event) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    /** 主题变化回调 */
    public void onThemeChanged(ThemeColors themeColors) {
    }
}
