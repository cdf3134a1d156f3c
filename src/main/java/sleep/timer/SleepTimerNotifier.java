/*
 * Default SleepTipListener that toasts either a closed message or the remaining time in minutes.
 */
package sleep.timer;

import android.content.Context;

import mp3player.theme.music.player.R;

import util.ToastUtil;

/**
 * 默认实现 睡眠定时器接口
 */
public class SleepTimerNotifier implements SleepTipListener {
    @Override
    public void showTip(Context context, long millis) {
        if (millis <= 0) {
            ToastUtil.show(context, R.string.sleep_close);
        } else {
            // Gives minutes plus hundredths of a minute from whole seconds, and drops sub-second
            // parts. For example, 90000 ms gives 1 minute and 30 s, so "1.50"; 61000 ms gives
            // decimal 1, so "1.01"; 120000 ms shows just "2".
            long minute = millis / 60000;
            long second = (millis / 1000) % 60;
            long decimal = (long) (second / 60f * 100f);
            StringBuilder builder = new StringBuilder().append(minute);
            if (decimal > 0) {
                builder.append(".");
                // 小数部分为百分之一分钟，不足两位时补零
                if (decimal < 10) {
                    builder.append("0");
                }
                builder.append(decimal);
            }
            ToastUtil.showText(context, context.getString(R.string.sleep_mode_tips, builder.toString()));
        }
    }
}
