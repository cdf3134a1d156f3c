/*
 * Builds the ordered list of requests that AutoSwitchInterceptor tries. A request naming either
 * mirror host gets a twin aimed at the other host. A region flag computed once at construction
 * decides which of the pair comes first. Requests for any other host come back alone.
 */
package net.misarex;

import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;

import la.d0_2;
import la.x_2;
import la.y_2;

import util.AppContext;
import util.ListUtils;
import util.ToastUtil;

public class ServerSwitcher {

    private final boolean useHuaweiFirst = RegionChecker.isInRegion(AppContext.getInstance().getApplication());

    private long lastToastTime;

    private boolean toastShown;

    private void showToast(String message) {
        long now = SystemClock.elapsedRealtime();
        // Toasts less than 300 ms apart on the elapsed-since-boot clock are dropped.
        if (now - lastToastTime > 300) {
            lastToastTime = now;
            ToastUtil.showText(AppContext.getInstance().getApplication(), message);
        }
    }

    // 按主机名生成另一台服务器的请求，返回按优先级排列的请求列表
    public List selectServers(y_2.a_2 chain) {
        List<d0_2> list;
        d0_2 original = chain.e(), huawei, aliyun;
        x_2 url = original.h();
        String urlString = url.l();
        // Every occurrence of the matched host text in the URL string is replaced, and the rest of
        // the URL is kept.
        if (urlString.contains("mirror-one.example")) {
            aliyun = original;
            huawei = original.g().h(url.o().e(urlString.replace("mirror-one.example", "mirror-two.example")).a()).b();
        } else if (urlString.contains("mirror-two.example")) {
            huawei = original;
            aliyun = original.g().h(url.o().e(urlString.replace("mirror-two.example", "mirror-one.example")).a()).b();
        } else {
            return ListUtils.asList(original);
        }
        list = new ArrayList(2);
        if (useHuaweiFirst) {
            list.add(huawei);
            // When toastShown is set, only the preferred request is returned, with a throttled
            // toast; otherwise both are returned, preferred first.
            if (toastShown) {
                showToast("华为云:" + huawei.h());
            } else {
                list.add(aliyun);
            }
        } else {
            list.add(aliyun);
            if (toastShown) {
                showToast("阿里云:" + huawei.h());
            } else {
                list.add(huawei);
            }
        }
        return list;
    }

}
