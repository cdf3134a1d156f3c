package app.settings2;

import android.os.Looper;

import com.prisario.music.entity.EdgeEntity;

import java.util.Iterator;
import java.util.List;

import util.AppContext;
import util.StringUtils;
import mp3player.theme.music.player.R;

public abstract class EdgeColorUtils {

    public static float interpolate(int time, int maxTime, int startValue, int endValue) {
        // Linear from endValue at time 0 to startValue at maxTime. The division runs in float:
        // time 1, maxTime 3 and values 10 to 0 give 3.33. A maxTime of 0 gives no finite
        // value.
        return (float) (time * (startValue - endValue)) / maxTime + endValue;
    }

    public static String getEdgeColorName() {
        return AppContext.getInstance().getApplication().getResources().getString(R.string.edge_color);
    }

    // Next free "<name> <n>" after the highest number already used.
    public static String nextEdgeColorName(List colorList) {
        String name = getEdgeColorName();
        int maxIndex = 0;
        if (colorList != null) {
            for (Iterator it = colorList.iterator(); it.hasNext(); ) {
                EdgeEntity entity = (EdgeEntity) it.next();
                String newName = entity.getName();
                String[] split = newName.split(" ");
                if (split.length > 1 && name.equals(split[0])) {
                    // Suffixes that are not numbers parse to -1 and leave the maximum unchanged.
                    int index = StringUtils.parseInt(split[1], -1);
                    maxIndex = Math.max(maxIndex, index);
                }
            }
        }
        return name + " " + (maxIndex + 1);
    }

    public static int getEffectDuration(int progress) {
        // progress 15 gives 300, 5 gives 2100, and 0 gives 3000.
        return ((15 - progress) * 2700) / 15 + 300;
    }

    public static boolean isMainThread() {
        return Thread.currentThread() == Looper.getMainLooper().getThread();
    }
}
